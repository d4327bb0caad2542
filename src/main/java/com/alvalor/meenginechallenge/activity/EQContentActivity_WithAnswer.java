/*
 * Displays an already answered exercise set with the stored answers, one pager page per question.
 * onCreate needs BMID, PSID and PID extras, then getEQLIST requests the questions and answers and
 * passes the response to bindData. bindData normalizes each question's type code, builds that
 * page's fragment and argument bundle, drops invalid questions, and only then attaches the adapter
 * and page listener. allFragments, topics and pager are shared by the adapter, the page listener
 * and the navigation callback, which all index pages by position. The action bar shows position
 * and percentage, refreshed on each page change.
 */
package com.alvalor.meenginechallenge.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.alvalor.meenginechallenge.bean.TopicExtend;
import com.alvalor.meenginechallenge.bean.TopicsExtend;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Fill;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_MultipleChoose;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_SingleChoose;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Subjective;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Text;
import com.alvalor.meenginechallenge.fragment.course.Fragment_Content_Whether;
import com.alvalor.meenginechallenge.fragment.course.OnContentActionCallback;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.SpecialWordConvertUtil;
import com.alvalor.meenginechallenge.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * 查看已做练习的页面
 *
 */

public class EQContentActivity_WithAnswer extends SherlockFragmentActivityBase {

	ActionBar actionBar;

	CustomViewPager pager;
	/**
	 * Pages in pager order, filled once by bindData. The adapter, onPrevious and onNext all look
	 * pages up by position here, so its size must equal topics after filtering.
	 */
	ArrayList<FragmentBase> allFragments = new ArrayList<FragmentBase>();

	HashMap<String, String> questionRecordMap = new HashMap<String, String>();

	LinkedList<QuestionRecord> list = new LinkedList<QuestionRecord>();

	TextView mActionBarPercent;
	TextView mActionBarCurrentQuestionPos;
	TextView mActionBarTimes;
	ProgressBar mActionBarProgressBar;

	ProgressDialog progressDialog;
	/**
	 * Identifiers read from the intent and passed to the record request. seqid stays empty when
	 * the intent carries none.
	 */
	String bmid = "";
	String psid = "";
	String pid = "";
	String seqid = "";
	String pstitle;
	/**
	 * Parsed response. After bindData removes invalid entries, its size is the page count used for
	 * progress and the last-page checks.
	 */
	TopicsExtend topics;
	/**
	 * Read from the intent key "showAnaylsis" and passed to every page constructor and bundle;
	 * false when the extra is absent.
	 */
	private boolean showAnalysis = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_eqcontent);
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_view_eqtitle);
		// Must run after setCustomView, because it looks up views inside that custom layout.
		findActionBarCustomView();

		Intent mIntent = getIntent();
		// BMID, PSID and PID are checked in a nested chain, and a missing one finishes the
		// activity before any request is made. PSTITLE, SEQID and the analysis flag are optional.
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
					if (mIntent.hasExtra(Constant.INTENT_KEY.SEQID)) {
						seqid = mIntent.getStringExtra(Constant.INTENT_KEY.SEQID);
					}
					if (mIntent.hasExtra("showAnaylsis")) {
						showAnalysis = mIntent.getBooleanExtra(
								"showAnaylsis", false);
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
	 * 获取试题及答案
	 */
	private void getEQLIST() {

		// The dialog is created in onStart only if none exists yet; a successful response flows on
		// to bindData.
		String token = mainApp.getToken();
		Api api = new Api(this, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				L.i("试卷及");
				if (progressDialog == null)
					progressDialog = ProgressDialog.show(
							EQContentActivity_WithAnswer.this,
							"获取试卷及答案中", "请稍等...");

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progressDialog != null)
					progressDialog.dismiss();
				// An empty response body closes the activity instead of showing an empty pager.
				if (!TextUtils.isEmpty(t.toString()))
					bindData(t.toString());
				else
					finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Both the dismiss and the finish run only when a loading dialog exists.
				if (progressDialog != null) {
					progressDialog.dismiss();
					finish();
				}
			}
		});
		api.getMyErrorRecordByBmidAndPsidExtend(token, bmid, psid, seqid,
				pid);

	}

	private void bindData(String eqlist) {
		// A null result means the JSON could not be mapped to TopicsExtend; null or zero topics
		// both finish the activity.
		topics = JSONUtils.fromJson(eqlist.toString(), TopicsExtend.class);
		if (topics == null || topics.size() == 0) {
			finish();
		} else {
			for (int i = 0; i < topics.size(); i++) {
				TopicExtend t = topics.get(i);
				L.i(i + " topic--->" + t.toString());
				// Server codes are folded onto the page types handled below: 10 to fill-in (4), 11
				// to true/false (3), 12 to single choice (1), 8 to reading (6), 9 to subjective
				// (7). No target code is also a source code, so each topic is remapped at most
				// once; for example 12 becomes 1 and no later check matches it.
				if (t.QTYPE == 10)
					t.QTYPE = 4;
				if (t.QTYPE == 11)
					t.QTYPE = 3;
				if (t.QTYPE == 12) // 单选
					t.QTYPE = 1;
				if (t.QTYPE == 8) // 阅读
					t.QTYPE = 6;
				if (t.QTYPE == 9) // 主观
					t.QTYPE = 7;

				// Only valid topics get a page; the others are dropped from topics, so topic i is
				// the topic of page i.
				if (t.isValidTopic()) {
					Bundle bundle = new Bundle();
					bundle.putInt("pageIndex", i);
					// The page reads these back when the system recreates it.
					bundle.putSerializable("topic", t);
					bundle.putBoolean("showAnalysis", showAnalysis);
					// The text page is the default, kept for type 5 and for any code the switch
					// does not list.
					FragmentContentBase cur = new Fragment_Content_Text(t,
							showAnalysis);
					switch (t.QTYPE) {
					case 1:// 单选
						cur = new Fragment_Content_SingleChoose(t,
								showAnalysis);
						// Only single choice ties isSetAnswer to showAnalysis; types 2, 3, 4 and 7
						// always put true.
						bundle.putBoolean("isSetAnswer", showAnalysis);
						String answer = "";
						// When getAsString throws, for example on a null UANSWER, the page keeps
						// the empty answer.
						try {
							answer = t.UANSWER.getAsString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putString("myAnswer", answer);
						break;
					case 2:// 多选

						cur = new Fragment_Content_MultipleChoose(t,
								showAnalysis);
						bundle.putBoolean("isSetAnswer", true);
						Gson json = new Gson();
						// Gson reads the stored answer, a JSON array, into an untyped list of its
						// elements.
						ArrayList<String> list = json.fromJson(t.UANSWER,
								ArrayList.class);
						// A missing answer (JSON null) is an empty list: nothing was chosen.
						if (list == null) {
							list = new ArrayList<String>();
						}
						L.i("answer--->" + list.toString());
						bundle.putStringArrayList("myAnswer", list);
						break;
					case 3:// 判断
						cur = new Fragment_Content_Whether(t, showAnalysis);
						bundle.putBoolean("isSetAnswer", true);
						String answer1 = "";
						try {
							answer1 = t.UANSWER.getAsString();
						} catch (Exception e) {
							e.printStackTrace();
						}
						bundle.putString("myAnswer", answer1);
						break;
					case 4:// 填空
						cur = new Fragment_Content_Fill(t, showAnalysis);
						bundle.putBoolean("isSetAnswer", true);
						Gson json1 = new Gson();
						ArrayList<String> list1 = json1.fromJson(t.UANSWER,
								ArrayList.class);
						// A missing or empty answer list is padded with one empty string, so the fill
						// page always gets at least one entry.
						if (list1 == null) {
							list1 = new ArrayList<String>();
						}
						// An empty list becomes [""], the same as a missing one.
						if(list1.size()==0){
							list1.add("");
						}
						bundle.putStringArrayList("myAnswer",list1);
						break;
					case 5:// 简答
						break;
					case 6:// 阅读
						cur = new Fragment_Content_Text(t, showAnalysis);
						break;
					case 7:// 主观
						cur = new Fragment_Content_Subjective(t, showAnalysis);
						bundle.putBoolean("isSetAnswer", true);
						break;
					}

					if (("1").equals((t.QTYPE + ""))) {
						try {
							String qAnswer = SpecialWordConvertUtil
									.replaceSpecialCharacter(t.QANSWER
											.getAsString().trim());
							String myAnswer = SpecialWordConvertUtil
									.replaceSpecialCharacter(t.UANSWER
											.getAsString().trim());
							L.i("QTYPE 1 时判定--" + qAnswer + "---" + myAnswer);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {

						String qAnswer = SpecialWordConvertUtil
								.replaceSpecialCharacter(t.QANSWER.toString()
										.trim());
						String myAnswer = SpecialWordConvertUtil
								.replaceSpecialCharacter(t.UANSWER.toString()
										.trim());
						L.i("QTYPE 其他时判定--" + qAnswer + "---" + myAnswer);

					}

					bundle.putBoolean("isAlwaysShowResovleAnswer", true);// 是否总是显示解析答案
					bundle.putBoolean("isEnableNext", true);// 在查看已做习题时可用此设置是否可点下一题

					cur.setArguments(bundle);
					// Each page reports Next and Previous through this callback, which moves the
					// pager.
					cur.setCallback(new MyOnContentActionCallback());
					allFragments.add(cur);
				} else {
					// remove(i--) deletes the invalid record and steps i back, so the topic that
					// shifts into slot i is checked next. With A, B, C and B invalid at i = 1, C
					// moves to index 1 and is checked when the loop returns i to 1; C's pageIndex
					// is then 1, matching its page position.
					topics.SubjectErrorRecord.remove(i--);
				}
			}
			// Every topic was invalid, so there is no page to show.
			if (topics.size() == 0) {
				finish();
				return;
			}
			// pageCount is added only after the loop, because the final count is known only once
			// invalid topics have been removed.
			for (FragmentBase page : allFragments) {
				page.getArguments().putInt("pageCount", topics.size());
			}

			FragmentStatePagerAdapter adapter = new EQContentAdapter(
					getSupportFragmentManager());
			pager = (CustomViewPager) findViewById(R.id.eqcontent_viewpager);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new PageChangeListener());
			pager.setIsCanScroll(true);
			// An offscreen limit equal to the page count keeps every page alive, so swiping does
			// not destroy and rebuild pages.
			pager.setOffscreenPageLimit(topics.size());
			// Needs pager and topics in place, so it runs last.
			setActionBarCustomViewData();
		}
	}

	private void findActionBarCustomView() {
		View view = actionBar.getCustomView();
		mActionBarPercent = (TextView) view
				.findViewById(R.id.actionbar_tv_percentage);
		mActionBarCurrentQuestionPos = (TextView) view
				.findViewById(R.id.actionbar_tv_current_question);
		mActionBarTimes = (TextView) view.findViewById(R.id.actionbar_tv_times);
		// The timer field stays hidden.
		mActionBarTimes.setVisibility(View.INVISIBLE);

		mActionBarProgressBar = (ProgressBar) view
				.findViewById(R.id.actionbar_progressBar);
	}

	private void setActionBarCustomViewData() {
		// Integer percentage of the 1-based position: index 0 of 3 gives 1*100/3 = 33, and index 2
		// of 3 gives 100. topics is non-empty here, because bindData finishes before this point
		// when none are left.
		int percentage = (pager.getCurrentItem() + 1) * 100 / topics.size();
		mActionBarPercent.setText("进度:" + percentage + "%");
		mActionBarCurrentQuestionPos.setText("题目："
				+ (pager.getCurrentItem() + 1) + "/" + topics.size());
		mActionBarProgressBar.setProgress(percentage);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// The up arrow just closes the activity.
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度移动统计
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度移动统计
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
			// 到最后一道后允许滑动
			if (pos == topics.size() - 1) {
				pager.setIsCanScroll(true);
			}
			// Runs for every selected page, whether it was reached by swipe or by the callback, so
			// the counters stay in step with the pager.
			setActionBarCustomViewData();

		}

	}

	/**
	 * 实现“下一题”“上一题”等点击时的功能
	 * 
	 * 
	 */
	class MyOnContentActionCallback implements OnContentActionCallback {

		@Override
		public void onPrevious() {

			int curPager = pager.getCurrentItem();
			// On the first page nothing happens. Otherwise the pager moves back, and the page just
			// left, found by its old index in allFragments, gets onPause called directly.
			if (curPager != 0) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				allFragments.get(curPager).onPause();
			}

		}

		@Override
		public void onNext() {
			L.i("1");
			int curPager = pager.getCurrentItem();
			// On the last page Next closes the activity instead of moving.
			if (curPager != topics.size() - 1) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				allFragments.get(curPager).onPause();
			} else {

				finish();
			}
		}

		/**
		 * Empty: a reported answer has no effect on this screen.
		 */
		@Override
		public void onCallbackResult(String answer) {

		}

	}

	class EQContentAdapter extends FragmentStatePagerAdapter {

		public EQContentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			L.i(position + " position");
			// Called when the adapter needs a fragment for a position; it returns the page
			// bindData built for that index instead of creating a new one.
			return allFragments.get(position);
		}

		@Override
		public int getCount() {
			// Equals topics.size() after filtering, since bindData adds exactly one page per kept
			// topic.
			return allFragments.size();
		}

	}
}
