/*
 * Holds ranking and score entries for each challenged paper after a test, with null-safe size()
 * and get() access. Each entry keeps its rank, ids, score, time, nickname and question counts as
 * strings, plus a latest-error flag.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class CHGScoreAfterTest {

	public ArrayList<ScoreAfterTest> CHGPaperScoreAfterTest; // 每套试卷挑战的名次及分数信息

	public int size() {
		return CHGPaperScoreAfterTest == null ? 0 : CHGPaperScoreAfterTest.size();
	}
	
	public ScoreAfterTest get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new ScoreAfterTest() : CHGPaperScoreAfterTest.get(position);
	}
	
	@Override
	public String toString() {
		return "CHGScoreAfterTest [CHGPaperScoreAfterTest="
				+ CHGPaperScoreAfterTest + "]";
	}

	/**
	 * ScoreAfterTest is a non-static inner class, so each instance carries a hidden reference to
	 * its enclosing CHGScoreAfterTest; get() builds its blank entry on this instance.
	 */
	public class ScoreAfterTest {
		public String POSITION; // 名次
		public String USERID; // 用户ID
		public String PID; // 试卷ID
		public String SCORE; // 分数
		public String USETIME; // 用时
		public String NICKNAME; // 用户昵称
		public String ALLCOUNT; // 试卷总题数
		public String ERRORCOUNT; // 试卷答错题数
		public String STARTSCORE; // 试卷初始分数
		public boolean CHGERRORTIME; // 我的答错是否为最新答错

		public ScoreAfterTest() {

		}

		/**
		 * ERRORCOUNT and STARTSCORE are not parameters, so they stay null until assigned directly;
		 * toString() still prints them.
		 */
		public ScoreAfterTest(String POSITION, String USERID, String PID,
				String SCORE, String USETIME, String NICKNAME, String ALLCOUNT,
				boolean CHGERRORTIME) {
			this.POSITION = POSITION;
			this.USERID = USERID;
			this.PID = PID;
			this.SCORE = SCORE;
			this.USETIME = USETIME;
			this.NICKNAME = NICKNAME;
			this.ALLCOUNT = ALLCOUNT;
			this.CHGERRORTIME = CHGERRORTIME;
		}

		@Override
		public String toString() {
			return "ScoreAfterTest [POSITION=" + POSITION + ", USERID="
					+ USERID + ", PID=" + PID + ", SCORE=" + SCORE
					+ ", USETIME=" + USETIME + ", NICKNAME=" + NICKNAME
					+ ", ALLCOUNT=" + ALLCOUNT + ", ERRORCOUNT=" + ERRORCOUNT
					+ ", STARTSCORE=" + STARTSCORE + ", CHGERRORTIME="
					+ CHGERRORTIME + "]";
		}
	}
}
