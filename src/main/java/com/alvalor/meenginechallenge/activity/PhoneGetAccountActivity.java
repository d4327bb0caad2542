/*
 * Hosts Fragment_PhoneGetAccount as the whole screen, passing a new instance to transFragment on
 * every onCreate, recreation included.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_PhoneGetAccount;

/**
 * 通过手机获取账号
 * 
 * 
 */
public class PhoneGetAccountActivity extends SherlockFragmentActivityBase {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment_PhoneGetAccount fragement = new Fragment_PhoneGetAccount();
		transFragment(fragement);
	}
}
