/*
 * Shows Fragment_Feedback as the only content, through the base class's transFragment.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_Feedback;

public class FeedbackActivity extends SherlockFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transFragment(new Fragment_Feedback());
	}
}
