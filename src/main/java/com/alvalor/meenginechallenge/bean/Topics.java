/*
 * Holds a question list with null-safe access: size() counts a null list as empty, and get()
 * returns a blank, invalid Topic for any position outside it.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Topics implements Serializable {

	public ArrayList<Topic> EQLIST; // 题目集合
	public int size() {
		return EQLIST == null ? 0 : EQLIST.size();
	}
	
	public Topic get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new Topic() : EQLIST.get(position);
	}

	@Override
	public String toString() {
		return "Topics [EQLIST=" + EQLIST + "]";
	}
	
}
