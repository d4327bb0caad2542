/*
 * Holds error-record questions; size() counts a null list as empty, while get() returns a blank
 * TopicExtend only for a null list and otherwise indexes the list directly.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicsExtend implements Serializable {

	public ArrayList<TopicExtend> SubjectErrorRecord; // 题目集合
	public int size() {
		return SubjectErrorRecord == null ? 0 : SubjectErrorRecord.size();
	}
	
	public TopicExtend get(int position) {
		return SubjectErrorRecord == null ? new TopicExtend() : SubjectErrorRecord.get(position);
	}

	@Override
	public String toString() {
		return "TopicsExtend [SubjectErrorRecord=" + SubjectErrorRecord + "]";
	}
	
}
