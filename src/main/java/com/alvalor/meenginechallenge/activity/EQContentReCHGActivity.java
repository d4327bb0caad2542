/*
 * Loads the missed questions for the ids passed in the Intent, shows one page per valid question
 * in a ViewPager, collects each page's answer and uploads all answers with the elapsed seconds
 * when Next is pressed on the last page. onCreate checks the required extras and calls getEQLIST,
 * whose success handler hands the JSON to bindData, which builds allFragments and the adapter.
 * MyOnContentActionCallback moves between pages and stores answers in questionRecordMap through
 * saveQuestionRecord. A Handler/Runnable pair counts seconds while the screen is resumed, and
 * onSaveInstanceState keeps both the answers and the count for onCreate to restore.
 */
package com.alvalor.meenginechallenge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.bean.QuestionRecord;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.bean.Topics;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Fill;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_MultipleChoose;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_SingleChoose;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Subjective;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Text;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Whether;
import com.alvalor.meenginechallenge.fragment.course.OnContentActionCallback;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

public class EQContentReCHGActivity extends SherlockFragmentActivityBase {

	/**
	 * bmid, psid, pid and seqid must all come from the Intent, or onCreate closes the screen; all
	 * four are sent with the upload and passed on to the result screen, while pstitle is optional
	 * and only sets the title.
	 */
	String bmid = "", psid = "", pid = "", seqid, pstitle;
	int secondCount = 0;
	ActionBar actionBar;
	TextView mActionBarPercent, mActionBarCurrentQuestionPos, mActionBarTimes;
	ProgressBar mActionBarProgressBar;
	CustomViewPager pager;
	Topics topics;
	ProgressDialog progressDialog;

	/**
	 * Together with timeRunnable this forms a one-second loop: the runnable sends message 1, and
	 * the handler adds a second, updates the label and posts the runnable again after 1000 ms.
	 */
	Handler timeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				secondCount++;
				mActionBarTimes.setText("用时：" + secondCount + "秒");
				timeHandler.postDelayed(timeRunnable, 1000);
			}
		}

	};

	Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {

			Message message = new Message();
			message.what = 1;
			timeHandler.sendMessage(message);
		}
	};

	/**
	 * These page fragments are built once in bindData and handed back as they are by the adapter.
	 * Topics rejected by isValidTopic get no entry and are dropped from topics.
	 */
	ArrayList<FragmentBase> allFragments = new ArrayList<FragmentBase>();

	// 当前 用户作答数据
	HashMap<String, String> questionRecordMap = new HashMap<String, String>();
	/**
	 * Rebuilt from questionRecordMap on each upload attempt; uploadQuestionRecord clears it first
	 * so a retry does not send the same records twice.
	 */
	LinkedList<QuestionRecord> list = new LinkedList<QuestionRecord>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores answers and elapsed seconds so a recreated screen keeps counting from where it
		// stopped.
		if (savedInstanceState != null) {
			questionRecordMap = (HashMap<String, String>) savedInstanceState
					.getSerializable("questionRecordMap");
			secondCount = savedInstanceState.getInt("secondCount");
		}
		setContentView(R.layout.activity_eqcontent);
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_view_eqtitle);
		findActionBarCustomView();

		Intent mIntent = getIntent();
		// Each of the four ids is checked in turn, and the first missing one finishes the activity
		// and returns before the request is sent.
		if (mIntent.hasExtra(Constant.INTENT_KEY.BMID)) {
			bmid = mIntent.getStringExtra(Constant.INTENT_KEY.BMID);
		} else {
			finish();
			return;
		}
		if (mIntent.hasExtra(Constant.INTENT_KEY.PSID)) {
			psid = mIntent.getStringExtra(Constant.INTENT_KEY.PSID);
		} else {
			finish();
			return;
		}
		if (mIntent.hasExtra(Constant.INTENT_KEY.PID)) {
			pid = mIntent.getStringExtra(Constant.INTENT_KEY.PID);
		} else {
			finish();
			return;
		}
		if (mIntent.hasExtra(Constant.INTENT_KEY.SEQID)) {
			seqid = mIntent.getStringExtra(Constant.INTENT_KEY.SEQID);
		} else {
			finish();
			return;
		}

		if (mIntent.hasExtra(Constant.INTENT_KEY.PSTITLE)) {
			pstitle = mIntent.getStringExtra(Constant.INTENT_KEY.PSTITLE);
			actionBar.setTitle("错题再战-" + pstitle);
		}

		// Read before getEQLIST so that bindData can pass the flag to every page it builds.
		if (mIntent.hasExtra("showAnaylsis")) {
			showAnalysis = mIntent.getBooleanExtra("showAnaylsis", false);
		}

		getEQLIST();

	}

	private void getEQLIST() {
		mainApp.getToken();
		Api api = new Api(this, new AjaxCallBack<Object>() {

			public void onStart() {
				super.onStart();
				L.i("生成试卷");
				// Only one dialog is created, even if onStart runs again while a dialog already
				// exists.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(
							EQContentReCHGActivity.this, "生成试卷中", "请稍等...");
				}
			}

			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// An empty response body closes the screen instead of building pages.
				if (!TextUtils.isEmpty(t.toString())) {
					bindData(t.toString());
				} else {
					finish();
				}
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The screen is closed on failure only when the dialog exists, which is the case
				// once onStart has run.
				if (progressDialog != null) {
					progressDialog.dismiss();
					finish();
				}
			}

		});
		api.getExamQuestionInfoReCHG(mainApp.getToken(), pid);
	}

	private void bindData(String eqlist) {
		// A null or empty topic list, or one with no valid topic, closes the screen, so
		// topics.size() is non-zero in every later use.
		topics = JSONUtils.fromJson(eqlist.toString(), Topics.class);
		if (null == topics || topics.size() == 0) {
			finish();
			return;
		}
		for (int i = 0; i < topics.size(); i++) {
			Topic t = topics.get(i);
			L.i(i + " topic--->" + t.toString());
			// Maps the types 10, 11, 12, 8 and 9 onto 4, 3, 1, 6 and 7, which the switch below
			// handles; for example a topic with QTYPE 11 becomes 3 and gets a
			// Fragment_Content_Whether page.
			if (t.QTYPE == 10) {
				t.QTYPE = 4;
			}
			if (t.QTYPE == 11) {
				t.QTYPE = 3;
			}

			if (t.QTYPE == 12) {
				t.QTYPE = 1;
			}
			if (t.QTYPE == 8) {
				t.QTYPE = 6;
			}
			if (t.QTYPE == 9) {
				t.QTYPE = 7;
			}

			// Removing at i and then decrementing i makes the next pass test the element that has
			// shifted into slot i; with five topics and topic 2 invalid, the old topic 3 is tested
			// at index 2.
			if (!t.isValidTopic()) {
				topics.EQLIST.remove(i--);
				continue;
			}
			// Fragment_Content_Text is the default for any QTYPE the switch does not list, such as
			// 5.
			FragmentContentBase cur = new Fragment_Content_Text(t, showAnalysis);
			switch (t.QTYPE) {
			case 1:
				cur = new Fragment_Content_SingleChoose(t, showAnalysis);
				break;
			case 2:
				cur = new Fragment_Content_MultipleChoose(t, showAnalysis);
				break;
			case 3:
				cur = new Fragment_Content_Whether(t, showAnalysis);
				break;
			case 4:
				cur = new Fragment_Content_Fill(t, showAnalysis);
				break;
			case 6:
				cur = new Fragment_Content_Text(t, showAnalysis);
				break;
			case 7:
				cur = new Fragment_Content_Subjective(t, showAnalysis);
				break;
			}

			Bundle bundle = new Bundle();
			// Skipped topics are dropped from topics, so i is the pager position of this page.
			bundle.putInt("pageIndex", i);
			bundle.putBoolean("isTest", true);
			// The page reads these back when the system recreates it.
			bundle.putSerializable("topic", t);
			bundle.putBoolean("showAnalysis", showAnalysis);
			cur.setArguments(bundle);
			cur.setCallback(new MyOnContentActionCallback());
			allFragments.add(cur);
		}
		// Every topic may have been removed as invalid, which leaves nothing to show.
		if (topics.size() == 0) {
			finish();
			return;
		}
		// pageCount is added only after the loop, because the number of valid topics is known only
		// once all removals are done.
		for (FragmentBase page : allFragments) {
			page.getArguments().putInt("pageCount", topics.size());
		}
		FragmentStatePagerAdapter adapter = new EQContentAdapter(
				getSupportFragmentManager());
		pager = (CustomViewPager) findViewById(R.id.eqcontent_viewpager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());
		// A limit equal to the page count keeps every page alive, so the prebuilt fragments are
		// not torn down while the user swipes.
		pager.setOffscreenPageLimit(topics.size());

		setActionBarCustomViewData();
	}

	private void findActionBarCustomView() {
		View view = actionBar.getCustomView();
		mActionBarPercent = (TextView) view
				.findViewById(R.id.actionbar_tv_percentage);
		mActionBarCurrentQuestionPos = (TextView) view
				.findViewById(R.id.actionbar_tv_current_question);
		mActionBarTimes = (TextView) view.findViewById(R.id.actionbar_tv_times);
		mActionBarProgressBar = (ProgressBar) view
				.findViewById(R.id.actionbar_progressBar);
	}

	private void setActionBarCustomViewData() {
		// Integer division rounds down; on the third of seven pages, (2 + 1) * 100 / 7 gives 42.
		int percentage = (pager.getCurrentItem() + 1) * 100 / topics.size();
		mActionBarPercent.setText("进度:" + percentage + "%");
		mActionBarCurrentQuestionPos.setText("题目："
				+ (pager.getCurrentItem() + 1) + "/" + topics.size() + "总错题数");
		mActionBarProgressBar.setProgress(percentage);
	}

	/**
	 * Counting restarts on each onResume and stops in onPause. secondCount is never reset, so the
	 * time adds up across pauses.
	 */
	private void startTimeHandler() {
		// post runs the runnable at once, so the count rises by one as soon as the screen resumes
		// and then once per second.
		timeHandler.post(timeRunnable);
	}

	private void cancelTimeHandler() {
		timeHandler.removeCallbacks(timeRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The stats pause call pairs with the StatService.onResume call in onResume.
		com.baidu.mobstat.StatService.onPause(this);
		cancelTimeHandler();
	}

	/** The answers and the time so far outlive the activity when the system recreates it. */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("questionRecordMap", questionRecordMap);
		outState.putInt("secondCount", secondCount);
	}

	/**
	 * Pages that the system recreates from the saved state are not the ones bindData builds, so
	 * each page gets its callback here as it is attached.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		((FragmentContentBase) fragment).setCallback(new MyOnContentActionCallback());
	}

	/*
	 * 保存 提交数据
	 */
	private void saveQuestionRecord(String answer) {

		// The key is the PID of the first topic, an underscore and the EQID of the current page's
		// topic; the local pid hides the field. With PID "7" and EQID "15" the key is "7_15", and
		// a second answer on that page replaces the first.
		int pos = pager.getCurrentItem();
		String pid = "";
		if (topics.size() > 0) {
			Topic topic = topics.get(0);
			pid = topic.PID;
			L.i("topic_pid:" + pid);

		}
		String k = pid + "_" + topics.get(pos).EQID;
		String v = answer;
		questionRecordMap.put(k, v);

	}

	/*
	 * questionRecordMap 转 QuestionRecord 列表
	 */
	private void conventMap2List(HashMap<String, String> map) {
		// Each map entry becomes one QuestionRecord built from its key and value, in the map's
		// iteration order.
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Object key = entry.getKey();
			Object val = entry.getValue();
			QuestionRecord p = new QuestionRecord("" + key, "" + val);
			list.add(p);
			L.i("key:" + key + "   val:" + val);
		}
	}

	private boolean isUploading = false;

	/**
	 * 提交本次 作答记录
	 */
	private void uploadQuestionRecord() {
		// Set before the request so onNext does not start a second upload; both callbacks clear
		// it, so after a failure pressing Next on the last page sends again.
		isUploading = true;
		if (null != list) {
			list.clear();
		}

		conventMap2List(questionRecordMap);
		Gson gson = new Gson();
		String result = gson.toJson(list); // 数据格式为 string 的Json 串
		L.i("result json--->" + result);

		Api api = new Api(EQContentReCHGActivity.this,
				new AjaxCallBack<Object>() {

					public void onSuccess(Object t) {
						super.onSuccess(t);
						isUploading = false;
						//提交成功 跳转状态
						
						Intent mIntent = new Intent(EQContentReCHGActivity.this, ResultShowReCHGActivity.class);
						mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
						mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
						mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
						mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
						mIntent.putExtra(Constant.INTENT_KEY.SEQID, seqid);
						startActivity(mIntent);
						
						EQContentReCHGActivity.this.finish();
						
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);					
						isUploading = false;
					}

				});

		// Sends the answers as a JSON array together with the ids, the fixed value "1" and the
		// elapsed seconds as a string.
		String token = mainApp.getToken();
		// 上传数据
		api.saveSJResultReCHG(token, bmid, psid, result, pid, "1", secondCount
				+ "", seqid);
	}
	

	
	
	/**
	 * Sends the code "22" with the current token; both callbacks are empty, so the outcome does
	 * not change anything on this screen.
	 */
	public void AddIntergral() {

		new Api(EQContentReCHGActivity.this, new CallBack() {
			@Override
			public void onSuccess(String response) {

			}

			@Override
			public void onFailure(String message) {
			}

		}).B_Intergral_Interf("22", mainApp.getToken());

	}

	/**
	 * Hands out the fragments built in bindData rather than creating pages, so the page count is
	 * fixed once bindData has finished.
	 */
	class EQContentAdapter extends FragmentStatePagerAdapter {

		public EQContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			L.i(position + " position");
			return allFragments.get(position);
		}

		@Override
		public int getCount() {
			return allFragments.size();
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int pos) {
			L.i("onPageSelected --- " + pos);

			// Reaching the last page calls setIsCanScroll(true) on the pager, and nothing here
			// sets it back.
			if (pos == topics.size() - 1) {
				pager.setIsCanScroll(true);
			}
			setActionBarCustomViewData();

		}

	}

	class MyOnContentActionCallback implements OnContentActionCallback {
		@Override
		public void onPrevious() {
			// On the first page Previous does nothing; otherwise the pager moves back and the page
			// just left gets onPause called directly.
			int curPager = pager.getCurrentItem();
			if (curPager == 0) {
				return;
			}
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			allFragments.get(curPager).onPause();
		}

		@Override
		public void onNext() {
			int curPager = pager.getCurrentItem();
			// On the last page Next uploads instead of moving, and does nothing while an upload is
			// still running.
			if (curPager == topics.size() - 1) {
				if (!isUploading) {
					uploadQuestionRecord();
				}

				return;
			}
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			allFragments.get(curPager).onPause();
		}

		// 提交 用户作答数据
		@Override
		public void onCallbackResult(String answer) {
			saveQuestionRecord(answer);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;
		switch (item.getItemId()) {
		// The home button closes the screen without uploading the answers collected so far.
		case android.R.id.home:
			finish();
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.baidu.mobstat.StatService.onResume(this);
		startTimeHandler();
	}
	
	/**
	 * Set from the Intent in onCreate and passed to each page both in its constructor and in its
	 * arguments.
	 */
	private boolean showAnalysis = false;

}
