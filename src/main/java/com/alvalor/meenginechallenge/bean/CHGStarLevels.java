/*
 * Holds star-level ranking entries as strings, each with the level before and after a challenge
 * plus the month's time, count and score totals. A total field is kept apart from the list.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class CHGStarLevels {

	public ArrayList<CHGStarLevel> CHGStarLevel; // 星级排名集合
	public int total;
	
	public int size() {
		return CHGStarLevel == null ? 0 : CHGStarLevel.size();
	}
	
	/**
	 * Returns a new blank CHGStarLevel rather than null when the list is null or the position is
	 * negative or at least size(). Its fields then read as null, and the entry is tied to this
	 * enclosing instance.
	 */
	public CHGStarLevel get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new CHGStarLevel() : CHGStarLevel.get(position);
	}

	@Override
	public String toString() {
		return "CHGStarLevels [total=" + total + ", CHGStarLevel=" + CHGStarLevel + "]";
	}

	public class CHGStarLevel {
		public String OLEVEL; // 当前用户挑战前星级等级
		public String NLEVEL; // 当前用户挑战后星级等级
		public String TOTALTIME; // 星级月排名 用时
		public String TOTALPNUM; // 星级月排名 次数
		public String TOTALSCORE; // 星级月排名 分数
		public String NICKNAME; // 用户昵称

		public CHGStarLevel() {

		}

		public CHGStarLevel(String OLEVEL, String NLEVEL, String TOTALTIME,
				String TOTALPNUM, String TOTALSCORE, String NICKNAME) {
			this.OLEVEL = OLEVEL;
			this.NLEVEL = NLEVEL;
			this.TOTALTIME = TOTALTIME;
			this.TOTALPNUM = TOTALPNUM;
			this.TOTALSCORE = TOTALSCORE;
			this.NICKNAME = NICKNAME;
		}

		@Override
		public String toString() {
			return "CHGStarLevel [OLEVEL=" + OLEVEL + ", NLEVEL=" + NLEVEL
					+ ", TOTALTIME=" + TOTALTIME + ", TOTALPNUM=" + TOTALPNUM
					+ ", TOTALSCORE=" + TOTALSCORE + ", NICKNAME=" + NICKNAME
					+ "]";
		}
		
		
	}
}
