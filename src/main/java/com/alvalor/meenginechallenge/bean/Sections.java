/*
 * Holds a list of papers or question sections with a separate total, accessed null-safely through
 * size() and get(). Each Section carries textbook, unit and paper ids, a type code and a challenge
 * flag as strings.
 */
package com.alvalor.meenginechallenge.bean;

import java.util.ArrayList;

public class Sections {
	
	public ArrayList<Section> SECTIONS; // 题目(试卷)集合
	public int total;

	public int size() {
		return SECTIONS == null ? 0 : SECTIONS.size();
	}
	
	/**
	 * Any position outside the list, such as -1 or size(), yields a new Section with every field
	 * null.
	 */
	public Section get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new Section() : SECTIONS.get(position);
	}
	
	@Override
	public String toString() {
		return "Sections_New [total=" + total + ", SECTIONS=" + SECTIONS + "]";
	}

	public class Section {
		public String PSID; // 试卷、试题组编号，如果不为空时 表示属于试题组
		public String TYPECODE; // 1课后作业，2单元测试；3 专项练习；4阶段检测
		public String TITLE; // 标题
		public String BMID; // 教材目录ID
		public String PID; // 题目ID
		public String BKID; // 教材ID
		public String UNITCODE; // 单元代码
		public String ISCHG; // 0加入挑战 1未加入挑战
		public String SEQID;
		public String QERROR;

		public Section() {

		}

		/**
		 * This eight-argument form leaves SEQID and QERROR null, while the ten-argument form below
		 * sets every field. In both, the arguments start with BMID and BKID rather than following
		 * the field order.
		 */
		public Section(String BMID, String BKID, String PSID, String TYPECODE,
				String TITLE, String UNITCODE, String PID, String ISCHG) {
			this.BMID = BMID;
			this.BKID = BKID;
			this.PSID = PSID;
			this.TYPECODE = TYPECODE;
			this.TITLE = TITLE;
			this.UNITCODE = UNITCODE;
			this.PID = PID;
			this.ISCHG = ISCHG;
		}
		
		
		public Section(String BMID, String BKID, String PSID, String TYPECODE,
				String TITLE, String UNITCODE, String PID, String ISCHG, String SEQID, String QERROR) {
			this.BMID = BMID;
			this.BKID = BKID;
			this.PSID = PSID;
			this.TYPECODE = TYPECODE;
			this.TITLE = TITLE;
			this.UNITCODE = UNITCODE;
			this.PID = PID;
			this.ISCHG = ISCHG;
			this.SEQID = SEQID;
			this.QERROR = QERROR;
		}

		@Override
		public String toString() {
			return "Section [BMID=" + BMID + ", BKID=" + BKID + ", PSID="
					+ PSID + ", TYPECODE=" + TYPECODE + ", TITLE=" + TITLE
					+ ", UNITCODE=" + UNITCODE + ", PID=" + PID + ", ISCHG="
					+ ISCHG + ", SEQID=" + SEQID + ", QERROR=" + QERROR + "]";
		}
	}

}
