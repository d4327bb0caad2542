/*
 * Holds today's per-user total time, paper count, score and nickname, all as strings, with a
 * separate total and null-safe list access.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class CHGTotalScores {

	public ArrayList<CHGTotalScore> CHGTotalScore; // 今日所有用户的信息集合
	public int total;
	
	public int size() {
		return CHGTotalScore == null ? 0 : CHGTotalScore.size();
	}
	
	/**
	 * A null list counts as zero entries, so any call here on an unset list returns a fresh
	 * CHGTotalScore with null fields instead of throwing.
	 */
	public CHGTotalScore get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new CHGTotalScore() : CHGTotalScore.get(position);
	}
	
	@Override
	public String toString() {
		return "CHGTotalScores [total=" + total + ", CHGTotalScore=" + CHGTotalScore + "]";
	}

	public class CHGTotalScore {
		public String TOTALTIME; // 总用时
		public String PAPERNUM; // 提交试卷次数
		public String TOTALSCORE; // 总积分
		public String NICKNAME;

		public CHGTotalScore() {

		}

		public CHGTotalScore(String TOTALTIME, String PAPERNUM,
				String TOTALSCORE, String NICKNAME) {
			this.TOTALTIME = TOTALTIME;
			this.PAPERNUM = PAPERNUM;
			this.TOTALSCORE = TOTALSCORE;
			this.NICKNAME = NICKNAME;
		}

		@Override
		public String toString() {
			return "CHGTotalScore [TOTALTIME=" + TOTALTIME + ", PAPERNUM="
					+ PAPERNUM + ", TOTALSCORE=" + TOTALSCORE + ", NICKNAME="
					+ NICKNAME + "]";
		}
	}
}
