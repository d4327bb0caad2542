package com.alvalor.meenginechallenge.client;

/**
 * Receives the raw reply of the calls that Api posts with its handler.
 */
public interface CallBack {
	void onSuccess(String result);

	void onFailure(String errorInfo);
}
