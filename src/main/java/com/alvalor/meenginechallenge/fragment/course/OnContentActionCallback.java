package com.alvalor.meenginechallenge.fragment.course;

/** 内容界面操作回调 */
public interface OnContentActionCallback {
	/** 回调结果字符串 */
	public void onCallbackResult(String result);
	
	/** 上一步 */
	public void onPrevious();
	
	/** 下一步 */
	public void onNext();
}
