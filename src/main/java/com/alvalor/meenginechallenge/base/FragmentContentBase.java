/*
 * A base for content fragments that keeps display flags (test mode, hiding the previous and next
 * buttons, always showing answer explanations, enabling next) and an action callback. Subclasses
 * and callers read and set these through public fields or the getters and setters; the flags start
 * false and the callback starts null.
 */
package com.alvalor.meenginechallenge.base;

import com.alvalor.meenginechallenge.fragment.course.OnContentActionCallback;

public class FragmentContentBase extends FragmentBase{
	
	/*
	 * 是否是测试
	 */
	public boolean isTest = false;
	
	/*
	 * 取消上一步，下一步按钮
	 */
	private boolean isCancelNextAndPrevious = false;
	
	/*
	 * 是否一直显示答案解析的按钮
	 */
	public boolean isAlwaysShowResovleAnswer = false;
	
	/*
	 * 是否可以点击下一步
	 */
	public boolean isEnableNext = false;
	
	public OnContentActionCallback callback;
	
	public void setCallback(OnContentActionCallback callback){
		this.callback = callback;
	}

	public boolean isTest() {
		return isTest;
	}

	public void setTest(boolean isTest) {
		this.isTest = isTest;
	}

	public boolean isCancelNextAndPrevious() {
		return isCancelNextAndPrevious;
	}

	public void setCancelNextAndPrevious(boolean isCancelNextAndPrevious) {
		this.isCancelNextAndPrevious = isCancelNextAndPrevious;
	}

	/**
	 * Only forwards to the superclass.
	 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
}
