/*
 * Wraps a list of books with a separate total; a null list counts as empty, and any position
 * outside the list yields a blank Book.
 */
package com.alvalor.meenginechallenge.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Books {
	
	public ArrayList<Book> BOOKS; // 科目信息集合
	public int total;

	public int size() {
		return BOOKS == null ? 0 : BOOKS.size();
	}
	
	public Book get(int position) {
		return position < 0 || size() == 0 || position >= size() ? new Book() : BOOKS.get(position);
	}
	
	/**
	 * Book is a static nested class, so unlike the inner entry classes elsewhere it holds no
	 * reference to a Books instance.
	 */
	public static class Book implements Serializable {
		public String BKNAME; // 教材名称
		public String VSNO; // 教材版本
		public String BKID; // 教材ID
		public String BKIMG; // 教材封面图片URL
		public String SUBJECTCODE;
		public String UPDATEDTIME;
		
		@Override
        public String toString() {
            return BKNAME;
		}
	}
}
