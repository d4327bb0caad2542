/*
 * Activity shell for adding an account alias: after the base setup in super.onCreate, it hands a
 * new Fragment_AlterName to transFragment.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_AlterName;

/**
 * 添加账号别名
 */
public class AlterNameActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transFragment(new Fragment_AlterName());
	}
}
