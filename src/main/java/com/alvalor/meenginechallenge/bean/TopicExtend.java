/*
 * Extends a question with a paper name, a title and a user answer. Java serialization calls
 * Topic's writeObject and readObject before these, so each class converts only its own
 * JsonElement. The stream order is Topic's fields, the QANSWER text, these fields, then the
 * UANSWER text.
 */
package com.alvalor.meenginechallenge.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Adds PSNAME, TITLE and UANSWER, a raw JsonElement like QANSWER, and serialized like it as its
 * JSON text.
 */
public class TopicExtend extends Topic implements Serializable {
	
	public String PSNAME;
	public String TITLE;
	public JsonElement UANSWER;

	private void writeObject(ObjectOutputStream out) throws IOException {
		JsonElement answer = UANSWER;
		UANSWER = null;
		try {
			out.defaultWriteObject();
		} finally {
			UANSWER = answer;
		}
		out.writeObject(answer == null ? null : answer.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String answer = (String) in.readObject();
		UANSWER = answer == null ? null : JsonParser.parseString(answer);
	}
}
