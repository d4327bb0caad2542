/*
 * Holds one attendance result string, which toString() prints with the class name.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class AttendResult implements Serializable {
	
	public String AttendResult;

	@Override
	public String toString() {
		return "AttendResult [AttendResult=" + AttendResult + "]";
	}
}
