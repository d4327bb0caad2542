/*
 * Wraps a single paper result holding score, mastery rate, error count, use time, submit time and
 * a sequence id, all as strings.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;

public class SJResult implements Serializable {
	
	public SJResultBean SJResult;

	@Override
	public String toString() {
		return "SJResult [SJResult=" + SJResult + "]";
	}
	
	/**
	 * This is a non-static inner class, so serializing a bean also writes its enclosing SJResult
	 * through the hidden outer reference. Both classes must be Serializable for that to succeed.
	 */
	public class SJResultBean implements Serializable {
		public String SCORE; // 分数
		public String MFRATE; // 掌握率
		public String ERRORCOUNT; // 错题数
		public String UTIME; // 用时
		public String SUBMITTIME; // 上传时间
		public String SEQID;

		public SJResultBean() {

		}

		public SJResultBean(String SCORE, String MFRATE, String ERRORCOUNT,
				String UTIME, String SUBMITTIME) {
			this.SCORE = SCORE;
			this.MFRATE = MFRATE;
			this.ERRORCOUNT = ERRORCOUNT;
			this.UTIME = UTIME;
			this.SUBMITTIME = SUBMITTIME;
		}

		@Override
		public String toString() {
			return "SJResultBean [SCORE=" + SCORE + ", MFRATE=" + MFRATE
					+ ", ERRORCOUNT=" + ERRORCOUNT + ", UTIME=" + UTIME
					+ ", SUBMITTIME=" + SUBMITTIME + ", SEQID=" + SEQID + "]";
		}	
	}
}
