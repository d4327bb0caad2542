/*
 * Wraps a list of user profiles with null-safe size() and get(), and turns raw profile codes into
 * display text. It produces a sex label, a grade name looked up in StringFormatters.grades, and a
 * class label.
 */
package com.alvalor.meenginechallenge.bean;

import android.text.TextUtils;

import com.alvalor.meenginechallenge.utils.StringFormatters;

import java.io.Serializable;
import java.util.ArrayList;

public class Users implements Serializable {

	public ArrayList<User> user; // 用户信息集合
	public int size() {
		return user == null ? 0 : user.size();
	}
	
	public User get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new User() : user.get(position);
	}

	/**
	 * This is a non-static inner class, so serializing a User also writes its enclosing Users
	 * through the hidden outer reference.
	 */
	public class User implements Serializable {
		public String UID; // 用户ID
		public String UNAME; // 真实姓名
		public String NICKNAME; // 用户昵称
		public String SEX; // 用户性别
		public String AREANAME; // 区域名称
		public String SCHNAME; // 学校名称
		public String AREAID; // 区域id
		public String GRADEID; // 年级id
		public String CLASSCODE; // 班级代码
		public String SCHID; // 学校id
		public String MOBILE; // 手机号码
		public String TEL; // 固定电话
		public String ADDRESS; // 联系地址
		public String BIRTHDAY; // 出生日期
		public String EMAIL; // 电子邮箱
		public String POSTCODE; // 邮政编码
		public String HEADIMG; // 头像地址
		public String VSNO; // 教材版本
		public String JFVALUE; // 积分
		
		public String getMOBILE() {
			return MOBILE;
		}

		public void setMOBILE(String mOBILE) {
			MOBILE = mOBILE;
		}
		
		public String getSEX() {
			// Only a non-null value other than "2" gives "男"; both "2" and a null SEX give "女".
			return SEX != null && !SEX.equalsIgnoreCase("2") ? "男" : "女";
		}
		
		public String getGRADE() {
			// GRADEID is treated as 1-based: if str2int yields 3, the index is 2 and grades[2] is
			// returned. An index below zero or past the end of the array returns an empty string.
			int ID = StringFormatters.str2int(GRADEID) - 1;
			if (ID >= 0 && ID < StringFormatters.grades.length) {
				return StringFormatters.grades[ID]; 
			}
			return "";
		}
		
		public String getCLASS() {
			// A null or empty CLASSCODE gives ""; otherwise the suffix is appended, so "5" becomes
			// "5班".
			return TextUtils.isEmpty(CLASSCODE) ? "" : CLASSCODE + "班";
		}

		@Override
		public String toString() {
			return "User [UID=" + UID + ", UNAME=" + UNAME + ", NICKNAME="
					+ NICKNAME + ", SEX=" + SEX + ", AREANAME=" + AREANAME
					+ ", SCHNAME=" + SCHNAME + ", AREAID=" + AREAID
					+ ", GRADEID=" + GRADEID + ", CLASSCODE=" + CLASSCODE
					+ ", SCHID=" + SCHID + ", MOBILE=" + MOBILE + ", TEL="
					+ TEL + ", ADDRESS=" + ADDRESS + ", BIRTHDAY=" + BIRTHDAY
					+ ", EMAIL=" + EMAIL + ", POSTCODE=" + POSTCODE
					+ ", HEADIMG=" + HEADIMG + ", VSNO=" + VSNO + "]";
		}	
	}
}
