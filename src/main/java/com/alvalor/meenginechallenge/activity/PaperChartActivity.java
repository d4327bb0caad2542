/*
 * Shows a chart for one paper. onCreate sets up the action bar with a custom redo view, copies
 * five string identifiers from the launching intent into fields, and hosts a Fragment_PaperChart
 * built from pid. The redo button forwards the same five values, plus a showAnaylsis flag of true,
 * to EQContentActivity_WithAnswer. The home item finishes the activity, and AddIntergral sends a
 * request through Api and ignores its outcome.
 */
package com.alvalor.meenginechallenge.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.fragment.Fragment_PaperChart;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * 画图activity
 * 
 * 
 */
public class PaperChartActivity extends SherlockFragmentActivityBase {

	ActionBar actionBar;

	/**
	 * Each of these five is copied from the intent in onCreate and is null if that extra is
	 * absent; they are passed on unchanged.
	 */
	String pid;
	String psid;
	String bmid;
	String pstitle;
	String seqid;

	Button mRedoPaper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_paperchart_redo_question);
		// Must come after setCustomView, because it looks up the redo button inside the custom
		// view just installed.
		findActionBarCustomView();

		Intent mIntent = getIntent();
		pid = mIntent.getStringExtra(Constant.INTENT_KEY.PID);
		psid = mIntent.getStringExtra(Constant.INTENT_KEY.PSID);
		bmid = mIntent.getStringExtra(Constant.INTENT_KEY.BMID);
		pstitle = mIntent.getStringExtra(Constant.INTENT_KEY.PSTITLE);
		seqid = mIntent.getStringExtra(Constant.INTENT_KEY.SEQID);

		Fragment_PaperChart fragment = new Fragment_PaperChart(pid);
		transFragment(fragment);
	}

	private void findActionBarCustomView() {
		mRedoPaper = (Button) actionBar.getCustomView().findViewById(
				R.id.redo_paper);
		// The listener reads the fields at click time, so it sees the values that onCreate assigns
		// after this method returns.
		mRedoPaper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(PaperChartActivity.this,
						EQContentActivity_WithAnswer.class);
				mIntent.putExtra(Constant.INTENT_KEY.PID, pid);//pid是试卷id
				mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
				mIntent.putExtra(Constant.INTENT_KEY.SEQID, seqid);
				mIntent.putExtra("showAnaylsis", true);
				startActivity(mIntent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity and consumes the event; any other item goes to the
		// superclass, and its result is returned.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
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

	/**
	 * 查看答案分析积分
	 * 
	 */
	public void AddIntergral() {
		// Both callbacks are empty, so neither a result nor a failure reaches the user.
		new Api(PaperChartActivity.this, new CallBack() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFailure(String errorInfo) {
			}
		}).B_Intergral_Interf("25", mainApp.getToken());

	}

}
