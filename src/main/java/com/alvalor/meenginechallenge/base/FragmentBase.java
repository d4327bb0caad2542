package com.alvalor.meenginechallenge.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.alvalor.meenginechallenge.MyApplication;

/**
 * Base of the app's fragments: mainApp is set when the fragment is attached, before
 * onCreateView.
 */
public class FragmentBase extends Fragment {
	public MyApplication mainApp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainApp = (MyApplication) activity.getApplication();
	}
}
