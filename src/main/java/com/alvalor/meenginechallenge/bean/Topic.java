/*
 * Models one question with its stem, option count, answer, analysis and score, and supports Java
 * serialization despite its Gson answer field. writeObject and readObject wrap default
 * serialization with the answer's JSON text, and the two must write and read in the same order.
 */
package com.alvalor.meenginechallenge.bean;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Topic implements Serializable {
	
	public String PID; // 本题ID
	public String EQID; // 题目ID
	public int QTYPE; // 题型
	public String QCONTENT; // 题干
	public String QCONTENT_TV; // 题干预览
	public int OPTIONSNUM; // 选项数量
	/**
	 * Kept as a raw JsonElement with no conversion; callers decide how to read it. JsonElement is
	 * not Serializable, so writeObject writes it as its JSON text and readObject parses it back.
	 */
	public JsonElement QANSWER; // 题目答案
	public String ANALYTIC; // 解析
	public String ANALYTIC_TV; // 解析预览
	public String BKNOWLEDGE; // 知识点描述
	/**
	 * Defaults to "0", so a Topic built with the no-argument constructor still has a score string.
	 */
	public String SCORE = "0"; // 分数
	public String QNUM; // 题目序号P
	public String QNUMTMP; // 题目序号Q
	public String PREVIEW; // 本题相关Url

	public Topic() {
		
	}

	public Topic(String PID, String EQID, int QTYPE, String QCONTENT,
			String QCONTENT_TV, int OPTIONSNUM, JsonElement QANSWER, String ANALYTIC,
			String ANALYTIC_TV, String BKNOWLEDGE, String SCORE, String QNUM, String QNUMTMP) {
		this.PID = PID;
		this.EQID = EQID;
		this.QTYPE = QTYPE;
		this.QCONTENT = QCONTENT;
		this.QCONTENT_TV = QCONTENT_TV;
		this.OPTIONSNUM = OPTIONSNUM;
		this.QANSWER = QANSWER;
		this.ANALYTIC = ANALYTIC;
		this.ANALYTIC_TV = ANALYTIC_TV;
		this.BKNOWLEDGE = BKNOWLEDGE;
		this.SCORE = SCORE;
		this.QNUM = QNUM;
		this.QNUMTMP = QNUMTMP; 
	}
	
	/**
	 * Valid only when QTYPE is 1 to 7 inclusive. The default 0 of a blank Topic, such as the one
	 * Topics.get returns for an out-of-range position, is invalid.
	 */
	public boolean isValidTopic() {
		return QTYPE > 0 && QTYPE <= 7;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		JsonElement answer = QANSWER;
		// Nulled so that defaultWriteObject skips it, since leaving it set would throw
		// NotSerializableException. The finally block restores the field even if writing fails, so
		// the live object is left unchanged.
		QANSWER = null;
		try {
			out.defaultWriteObject();
		} finally {
			QANSWER = answer;
		}
		// Written after the default fields, so readObject must read it second; a null answer
		// round-trips as null.
		out.writeObject(answer == null ? null : answer.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String answer = (String) in.readObject();
		QANSWER = answer == null ? null : JsonParser.parseString(answer);
	}

	@Override
	public String toString() {
		return "Topic [PID=" + PID + ", EQID=" + EQID + ", QTYPE=" + QTYPE
				+ ", QCONTENT=" + QCONTENT + ", QCONTENT_TV=" + QCONTENT_TV
				+ ", OPTIONSNUM=" + OPTIONSNUM + ", QANSWER=" + QANSWER
				+ ", ANALYTIC=" + ANALYTIC + ", ANALYTIC_TV=" + ANALYTIC_TV
				+ ", BKNOWLEDGE=" + BKNOWLEDGE + ", SCORE=" + SCORE
				+ ", QNUM=" + QNUM + ", QNUMTMP=" + QNUMTMP + "]";
	}
}
