/*
 * Hosts Fragment_StarLevel under a styled action bar with an up arrow, and finishes when that
 * arrow is tapped.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.Fragment_StarLevel;

/**
 * 星级排行
 */
public class StarLevelActivity extends SherlockFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		// setDisplayHomeAsUpEnabled makes the bar send android.R.id.home, which
		// onOptionsItemSelected answers.
		actionBar.setDisplayHomeAsUpEnabled(true);
		transFragment(new Fragment_StarLevel());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow is handled here; any other item goes to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
