/*
 * Activity shell for the ad page: after the base setup in super.onCreate, it hands a new
 * Fragment_Adver to the inherited transFragment.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_Adver;

/**
* 广告页
*/
public class AdverActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transFragment(new Fragment_Adver());
	}
}
