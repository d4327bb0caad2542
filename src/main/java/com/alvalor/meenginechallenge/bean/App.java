/*
 * Holds an install package path, an app code and a force flag as public strings; both constructors
 * only assign fields.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class App implements Serializable {
	
	public String url; // 安装包路径
	public String appcode;
	public String isforce;
	
	public App() {}
	
	public App(String url, String appcode, String isforce) {
		this.url = url;
		this.appcode = appcode;
		this.isforce = isforce;
	}
}
