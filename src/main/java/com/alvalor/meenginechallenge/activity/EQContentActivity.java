/*
 * Runs a timed test. It reads the paper ids from the intent, fetches that paper's questions, maps
 * server question-type codes to local ones and builds one pager page per valid question. The
 * action bar shows progress and a seconds counter, which ticks only between onResume and onPause.
 * Pages report answers and next/previous actions through MyOnContentActionCallback, and answers
 * collect in questionRecordMap. On "next" from the last page, the answers are turned into
 * QuestionRecord JSON and uploaded with the elapsed seconds. After a successful upload it requests
 * points and opens ResultShowActivity.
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
import android.util.Log;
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
import com.alvalor.meenginechallenge.bean.QuestionRecord;
import com.alvalor.meenginechallenge.bean.SJResult;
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
import com.alvalor.meenginechallenge.utils.FormatDate;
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

/**
* 测试题详情页
*/
public class EQContentActivity extends
		com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase {

	/**
	 * Set only in bindData, so the action bar update and the page callbacks need bindData to have
	 * run first.
	 */
	CustomViewPager pager;
	Topics topics;
	/**
	 * Left empty unless the intent carries the value. Missing BMID, PSID or PID finishes the
	 * activity before any request.
	 */
	String bmid = "";
	String psid = "";
	String pid = "";
	ProgressDialog progressDialog;
	String pstitle;
	TextView mActionBarPercent, mActionBarTimes, mActionBarCurrentQuestionPos;
	ActionBar actionBar;
	ProgressBar mActionBarProgressBar;
	/**
	 * Elapsed seconds; restored across recreation and sent as the test duration on upload.
	 */
	int secondCount = 0;
	/**
	 * Each what==1 message adds a second and reposts timeRunnable 1000 ms later; timeRunnable
	 * sends that message back, so the two keep a loop of about one tick per second.
	 */
	Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				secondCount++;
				mActionBarTimes.setText("用时：" + secondCount + "秒");
				timeHandler.postDelayed(timeRunnable, 1000);
			}
		};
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
	 * Index in this list equals pager position and index in topics once bindData has dropped
	 * invalid topics.
	 */
	ArrayList<FragmentBase> allFragments = new ArrayList<FragmentBase>();

	/**
	 * Answers keyed "PID_EQID", for example "P1_E7"; answering the same question again overwrites
	 * the earlier value.
	 */
	HashMap<String, String> questionRecordMap = new HashMap<String, String>();
	/**
	 * Scratch list rebuilt from questionRecordMap on every upload.
	 */
	LinkedList<QuestionRecord> list = new LinkedList<QuestionRecord>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the answers and the time keeps a recreated activity from losing progress.
		if (savedInstanceState != null) {
			questionRecordMap = (HashMap<String, String>) savedInstanceState
					.getSerializable("questionRecordMap");
			secondCount = savedInstanceState.getInt("secondCount");
		}
		setContentView(R.layout.activity_eqcontent);
		actionBar = getSupportActionBar();
		actionBar
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_view_eqtitle);
		findActionBarCustomView(); // 实例化自定义ActionBar布局
		// 获取传递过来的值
		Intent mIntent = getIntent();
		// PSTITLE is optional and only sets the title; the other three are required.
		if (mIntent.hasExtra(Constant.INTENT_KEY.BMID)) {
			bmid = mIntent.getStringExtra(Constant.INTENT_KEY.BMID);
			if (mIntent.hasExtra(Constant.INTENT_KEY.PSID)) {
				psid = mIntent.getStringExtra(Constant.INTENT_KEY.PSID);
				if (mIntent.hasExtra(Constant.INTENT_KEY.PID)) {
					pid = mIntent.getStringExtra(Constant.INTENT_KEY.PID);
					if (mIntent.hasExtra(Constant.INTENT_KEY.PSTITLE)) {
						pstitle = mIntent.getStringExtra(Constant.INTENT_KEY.PSTITLE);
						actionBar.setTitle(pstitle);
					}
					getEQLIST();
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * 根据试卷ID获取试题
	 */
	private void getEQLIST() {
		mainApp.getToken();
		Api api = new Api(this, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				L.i("生成试卷");
				// The null check keeps a repeated onStart from stacking a second dialog.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(
							EQContentActivity.this, "生成试卷中", "请稍等...");
				}
			}

			@Override
			public void onSuccess(Object t) {
				System.out.println("**************" + t.toString());
				super.onSuccess(t);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// An empty response leaves no questions to show, so the activity closes.
				if (!TextUtils.isEmpty(t.toString())) {
					bindData(t.toString());
				} else {
					finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (progressDialog != null) {
					progressDialog.dismiss();
					finish();
				}
			}
		});
		api.getExamQuestionInfo(pid);
	}

	private void bindData(String eqlist) {
		// Unparseable or empty question data closes the activity.
		topics = JSONUtils.fromJson(eqlist.toString(), Topics.class);
		if (topics == null || topics.size() == 0) {
			finish();
			return;
		}
		for (int i = 0; i < topics.size(); i++) {
			Topic t = topics.get(i); // topic
			L.i(i + " topic--->" + t.toString());
			// 将服务端题型代码映射为本地题型
			if (t.QTYPE == 10)
				t.QTYPE = 4;
			if (t.QTYPE == 11)
				t.QTYPE = 3;
			if (t.QTYPE == 12)
				t.QTYPE = 1;
			if (t.QTYPE == 8)
				t.QTYPE = 6;
			if (t.QTYPE == 9)
				t.QTYPE = 7;
			// Topics that fail isValidTopic get no page and are dropped from topics, so topic i is
			// the topic of page i.
			if (t.isValidTopic()) {
				FragmentContentBase cur = new Fragment_Content_Text(t, false);
				switch (t.QTYPE) {
				case 1: // 单选
					cur = new Fragment_Content_SingleChoose(t, false);
					break;
				case 2: // 多选
					cur = new Fragment_Content_MultipleChoose(t, false);
					break;
				case 4: // 填空
					cur = new Fragment_Content_Fill(t, false);
					break;
				case 3: // 判断
					cur = new Fragment_Content_Whether(t, false);
					break;
				case 7: // 主观
					cur = new Fragment_Content_Subjective(t, false);
					break;
				case 6: // 说明文
					cur = new Fragment_Content_Text(t, false);
					break;
				}
				Bundle bundle = new Bundle();
				// Because invalid topics are removed in place, i is the topic's index in the
				// trimmed list. With topics A, B, C and B invalid, C shifts to index 1 and gets
				// pageIndex 1.
				bundle.putInt("pageIndex", i);
				bundle.putBoolean("isTest", true);
				// The page reads its topic back from here when the system recreates it.
				bundle.putSerializable("topic", t);
				cur.setArguments(bundle);
				cur.setCallback(new MyOnContentActionCallback());
				allFragments.add(cur);
			} else {
				// The i-- makes the loop revisit index i, which now holds the next topic; without
				// it that topic would be skipped.
				topics.EQLIST.remove(i--);
			}
		}
		// Every topic was invalid, so there is nothing to page through.
		if (topics.size() == 0) {
			finish();
			return;
		}
		// pageCount can only be set after the loop, once removals have fixed the final size.
		for (FragmentBase page : allFragments) {
			page.getArguments().putInt("pageCount", topics.size());
		}
		FragmentStatePagerAdapter adapter = new EQContentAdapter(
				getSupportFragmentManager());
		pager = (CustomViewPager) findViewById(R.id.eqcontent_viewpager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());
		// With the limit equal to the page count, every page stays created once the pager has
		// loaded.
		pager.setOffscreenPageLimit(topics.size()); // 左右两边各加载多少条
		setActionBarCustomViewData();
	}

	/**
	 * 实例化 自定义 actionbar
	 */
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

	/**
	 * 设置 自定义 actionbar 内容 1、进度 2、当前题目数及所有题目数
	 */
	private void setActionBarCustomViewData() {
		// Integer percentage counting the shown question as reached: on position 2 of 8 questions,
		// (3*100)/8 = 37.
		int percentage = ((pager.getCurrentItem() + 1) * 100) / topics.size();
		mActionBarPercent.setText("进度:" + percentage + "%");
		mActionBarCurrentQuestionPos.setText("题目：" + (pager.getCurrentItem() + 1)
				+ "/" + topics.size());
		mActionBarProgressBar.setProgress(percentage);
	}

	/**
	 * 启动 时间线程
	 */
	private void startTimeHandler() {
		// Posting runs the first tick at once, then the handler keeps it going every 1000 ms.
		timeHandler.post(timeRunnable);
	}

	/**
	 * 停止 时间线程
	 */
	private void cancelTimeHandler() {
		timeHandler.removeCallbacks(timeRunnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		// Removing the pending runnable stops the count while the page is hidden. onResume
		// resumes it from the current total.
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

	/********************************************** 内部类 *****************************************************/

	/********** Pager Adapter ********************/
	class EQContentAdapter extends FragmentStatePagerAdapter {
		public EQContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			L.i(position + " position");
			// Returns the prebuilt page for this position rather than creating a new one.
			return allFragments.get(position);
		}

		@Override
		public int getCount() {
			return allFragments.size();
		}
	}

	/**********PageChangerLisntener******************/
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
			// Reaching the last page calls setIsCanScroll(true); nothing in this class sets it
			// back to false.
			if (pos == topics.size() - 1) {
				pager.setIsCanScroll(true);
			}
			setActionBarCustomViewData();
		}
	}

	/********** Callback When Page Changed ********************/
	class MyOnContentActionCallback implements OnContentActionCallback {
		@Override
		public void onPrevious() {
			int curPager = pager.getCurrentItem();
			// On the first page "previous" does nothing. Otherwise the pager moves back and the
			// page just left is paused directly.
			if (curPager != 0) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				allFragments.get(curPager).onPause();
			}
		}

		@Override
		public void onNext() {
			int curPager = pager.getCurrentItem();
			// "Next" on the last question submits instead of moving, and isUploading blocks a
			// second submit while one is pending.
			if (curPager != topics.size() - 1) { // 如果不是最后一题
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				allFragments.get(curPager).onPause();
			} else {
				if (!isUploading)
					uploadQuestionRecord();
			}

		}

		@Override
		public void onCallbackResult(String answer) {
			// The answer is stored against whichever page is current when the callback fires.
			saveQuestionRecord(answer);
		}

	}

	/**********************************************************************************/
	/**
	 * 存储 问题 答案
	 * 
	 * @param answer
	 */
	private void saveQuestionRecord(String answer) {
		int pos = pager.getCurrentItem();
		// This local pid shadows the field: the key uses the first topic's PID, not the intent's
		// pid.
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

	/*********************** 上传测试题 ************************/

	private void conventMap2List(HashMap<String, String> map) {
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			String val = entry.getValue();
			// Concatenating with "" turns a null key or value into the text "null".
			QuestionRecord p = new QuestionRecord(key + "", val + "");
			list.add(p);
			L.i("key:" + key + "   val:" + val);
		}
	}

	/**
	 * Set when an upload starts and cleared on both success and failure, so a failed upload can be
	 * retried.
	 */
	private boolean isUploading = false;

	private void uploadQuestionRecord() {
		isUploading = true;
		if (list != null) {
			// Clearing first keeps a retried upload from sending the same records twice.
			list.clear();
		}
		conventMap2List(questionRecordMap);
		Gson gson = new Gson();
		final String result = gson.toJson(list);
		L.i("result json--->" + result);

		Api api = new Api(this, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				isUploading = false;
				SJResult result = JSONUtils.fromJson(t.toString(),
						SJResult.class);
				L.i("试卷结果--" + t.toString());
				L.i("试卷结果转换--" + result);
				/**
				 * 完成测试后增加积分
				 */
				AddIntergral();
				Intent mIntent = new Intent(EQContentActivity.this,
						ResultShowActivity.class);
				mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
				// If the response fails to parse, or has no SJResult, the exception is caught and
				// the result page opens without a SEQID.
				try {
					mIntent.putExtra(Constant.INTENT_KEY.SEQID, result.SJResult.SEQID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startActivity(mIntent);
				// Finishing after starting the result page removes the test from the back stack.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isUploading = false;
				L.i(strMsg);
			}
		});
		String token = mainApp.getToken();
		// Sends the token, bmid, psid, the answer JSON, pid, the fixed "1", the elapsed seconds as
		// text and the current time.
		api.saveSJResult_TTS(token, bmid, psid, result, pid, "1", secondCount
				+ "", FormatDate.getCurrentTime());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bool = false;
		switch (item.getItemId()) {
		// The action-bar home button abandons the test without uploading.
		case android.R.id.home:
			finish();
			bool = true;
			break;
		default:
			bool = super.onOptionsItemSelected(item);
		}
		return bool;
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 百度统计：页面开始
		 */
		StatService.onResume(this);
		startTimeHandler();
	}

	/**
	 * 完成测试后增加积分
	 */
	public void AddIntergral() {
		Api api = new Api(this, new CallBack() {

			@Override
			public void onSuccess(String response) {
				Log.i("addsuccess", response);
			}

			@Override
			public void onFailure(String message) {
				Log.i("addfail", message);
			}
		});
		// Sends type code "24" with the stored username as the id; success and failure are only
		// logged.
		String type = "24";
		String id = mainApp.getPreference(Constant.LOCAL.JXT_USERNAME);
		api.B_Intergral_Interf(type, id);
	}

}
