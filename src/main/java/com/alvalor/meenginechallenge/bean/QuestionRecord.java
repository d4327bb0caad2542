package com.alvalor.meenginechallenge.bean;

/**
 * One answer of a paper: key is "PID_EQID", value the answer. The field names are the names of
 * the submitted result's JSON members.
 */
public class QuestionRecord {
	public String key;
	public String value;

	public QuestionRecord(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
