package com.alvalor.meenginechallenge.bean;

import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Adds PSNAME, TITLE and UANSWER, a raw JsonElement like QANSWER.
 */
public class TopicExtend extends Topic implements Serializable {
	
	public String PSNAME;
	public String TITLE;
	public JsonElement UANSWER;
}
