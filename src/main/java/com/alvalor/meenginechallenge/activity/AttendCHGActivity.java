/*
 * Shows Fragment_AttendCHG as this screen's only content, placed by transFragment into the
 * container that the base's onCreate has just set as the layout.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_AttendCHG;

/**
 * 挑战赛规则与参赛
 */
public class AttendCHGActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transFragment(new Fragment_AttendCHG());
	}
}
