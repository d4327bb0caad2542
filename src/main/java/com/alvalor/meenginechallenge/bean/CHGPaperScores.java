/*
 * Holds paper challenge scores, each a use time, score and nickname as strings, plus a total that
 * nothing here ties to the list length.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class CHGPaperScores {

	public ArrayList<CHGPaperScore> CHGPaperScore; // 试卷挑战成绩集合
	public int total;
	
	public int size() {
		return CHGPaperScore == null ? 0 : CHGPaperScore.size();
	}
	
	/**
	 * A null list or a position outside 0..size()-1 yields a new blank entry. For example, with
	 * size 3, get(3) returns an entry whose fields are all null, so callers need no null check.
	 */
	public CHGPaperScore get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new CHGPaperScore() : CHGPaperScore.get(position);
	}

	@Override
	public String toString() {
		return "CHGPaperScores [total=" + total + ", CHGPaperScore=" + CHGPaperScore + "]";
	}

	public class CHGPaperScore {
		public String USETIME; // 用时
		public String SCORE; // 分数
		public String NICKNAME; // 用户昵称

		public CHGPaperScore() {

		}

		public CHGPaperScore(String USETIME, String SCORE, String NICKNAME) {
			this.USETIME = USETIME;
			this.SCORE = SCORE;
			this.NICKNAME = NICKNAME;
		}

		@Override
		public String toString() {
			return "CHGPaperScore [USETIME=" + USETIME + ", SCORE=" + SCORE
                    + ", NICKNAME=" + NICKNAME + "]";
		}
	}
}
