/*
 * Picks the registration fragment from the launching intent: with a "jxtInfo" bundle extra it
 * hosts Fragment_Register_JXT_New built from that bundle, otherwise Fragment_Register_New. Resume
 * and pause forward to StatService.
 */
package com.alvalor.meenginechallenge.activity;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.base.SlidingMenuSimpleActivityExtend;
import com.alvalor.meenginechallenge.fragment.Fragment_Register_JXT_New;
import com.alvalor.meenginechallenge.fragment.Fragment_Register_New;
import com.alvalor.meenginechallenge.utils.L;

public class RegisterActivity extends SlidingMenuSimpleActivityExtend {
	private Bundle jxtInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		if (mIntent.hasExtra("jxtInfo")) {
			jxtInfo = mIntent.getBundleExtra("jxtInfo");
		}
		L.i("RegisterActivity fragment impl");
		// The choice is made on every onCreate, recreation included, because savedInstanceState is
		// not consulted.
		if (jxtInfo == null) {
			transFragment(new Fragment_Register_New());
		} else {
			transFragment(new Fragment_Register_JXT_New(jxtInfo));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
