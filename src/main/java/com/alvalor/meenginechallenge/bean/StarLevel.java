/*
 * Holds a single star level string, which toString() prints with the class name.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class StarLevel implements Serializable {
	
	public String StarLevel;
	
	@Override
	public String toString() {
		return "StarLevel [StarLevel=" + StarLevel + "]";
	}
}
