/*
 * Holds a single UserNum string, which toString() prints with the class name.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class UserNum implements Serializable {
	public String UserNum;

	@Override
	public String toString() {
		return "UserNum [UserNum=" + UserNum + "]";
	}	
}
