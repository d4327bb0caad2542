/*
 * Gives an activity a left sliding menu and a styled action bar with up navigation. It also swaps
 * fragments into a simple container. Opening the left menu works as a back gesture: the activity
 * finishes and fades out. Layout, menu and action bar are set up in onCreate in that order, after
 * the base onCreate.
 */
package com.alvalor.meenginechallenge.base;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.alvalor.meenginechallenge.R;

public class SlidingMenuSimpleActivityExtend extends SlidingMenuSimpleActivityBase{

	public SlidingMenu sm;
	public ActionBar actionBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_container);
		setBehindContentView(R.layout.fragment_transport);
		initSlidingMenu();
		initActionBar();
	}
	

	private void initSlidingMenu() {
		sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// A fade degree of 0 means the content is not dimmed while the menu slides.
		sm.setFadeDegree(0.0f);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset_left_noneoffset);
		
		// Lets the action bar slide along with the content.
		setSlidingActionBarEnabled(true);
		
		// opening the menu closes this activity
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// Only the primary menu finishes the activity; if the secondary menu is showing,
				// opening is ignored.
				if (!sm.isSecondaryMenuShowing()) {
					finish();
					SlidingMenuSimpleActivityExtend.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
	}
	
	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	public void transFragment(FragmentBase f) {
		FragmentTransaction ft;

		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.simple_container, f);
		// commitAllowingStateLoss does not throw after state is saved, but the replacement may be
		// lost if the activity is later restored.
		ft.commitAllowingStateLoss();
	}
	
	

}
