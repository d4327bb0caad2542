package com.alvalor.meenginechallenge;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
