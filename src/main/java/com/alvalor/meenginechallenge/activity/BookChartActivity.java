/*
 * Hosts Fragment_BookChart for one book under a styled action bar, and closes when the up arrow is
 * tapped.
 */
package com.alvalor.meenginechallenge.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.constant.Constant;
import com.alvalor.meenginechallenge.fragment.Fragment_BookChart;

/**
 * 课本成绩排行榜
 */
public class BookChartActivity extends SherlockFragmentActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		// The book id comes from the starting intent's BKID extra and is passed on as is, so it is
		// null when the extra was not given.
		transFragment(new Fragment_BookChart(getIntent().getStringExtra(Constant.INTENT_KEY.BKID)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is the up arrow enabled above; finishing returns to the screen that
		// started this one.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
