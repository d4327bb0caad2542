/*
 * Passes the five ids and the title of a finished challenge from the starting intent to
 * Fragment_ResultShow, which fills the screen.
 */
package com.alvalor.meenginechallenge.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.constant.Constant;
import com.alvalor.meenginechallenge.fragment.Fragment_ResultShow;

/**
 * 挑战成绩
 */
public class ResultShowActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		// The order is BMID, PSID, PID, PSTITLE, SEQID and must match the fragment's constructor,
		// since all five are Strings; a missing extra is passed as null.
		transFragment(new Fragment_ResultShow(mIntent.getStringExtra(Constant.INTENT_KEY.BMID),
				mIntent.getStringExtra(Constant.INTENT_KEY.PSID),
				mIntent.getStringExtra(Constant.INTENT_KEY.PID),
				mIntent.getStringExtra(Constant.INTENT_KEY.PSTITLE),
				mIntent.getStringExtra(Constant.INTENT_KEY.SEQID)));
	}
}
