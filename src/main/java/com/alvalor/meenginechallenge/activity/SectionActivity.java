package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase_Section;
import com.alvalor.meenginechallenge.fragment.Fragment_Section;

/**
 * 首页: books, carousel and menus. The base keeps HeartApiService bound while it is shown.
 */
public class SectionActivity extends SherlockFragmentActivityBase_Section {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transFragment(new Fragment_Section());
	}
}
