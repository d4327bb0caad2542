/*
 * Shows one single-choice question and records the option the user taps. onCreate reads the topic
 * and the analysis flag from the arguments. onCreateView then inflates the layout and calls
 * initArguments, findViews, bindData and ensureUI in that order, and replays a saved answer
 * through setAnswer. Tapping an option sends its label to the host callback and, outside test
 * mode, marks it right or wrong at once. The previous, next and return buttons either call the
 * host callback or finish the activity. The flags isSetAnswer, hasResolve and hasVoice are set in
 * one step and read in later steps.
 */
package com.alvalor.meenginechallenge.fragment.course;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.adapter.SingleChooseGridAdapter;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.utils.CheckImgTag;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.alvalor.meenginechallenge.utils.VoiceResolveUtil;
import com.alvalor.meenginechallenge.widget.MyVoice;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

import java.util.ArrayList;

/**
 * 单项选择题
 * 
 */
@SuppressLint("ValidFragment")
public class Fragment_Content_SingleChoose extends FragmentContentBase {

	private LinearLayout content_rootlayout;// 根布局
	private LinearLayout resolve_rootlayout;// 解析根布局
	private LinearLayout analysisLayout;// 题目解析根布局
	private WebView analysisWebView;// 题目解析内容
	private ScrollView scrollView;
	private WebView contentWebView;
	private WebView resolveWebView;
	private MyVoice content_mp3_btn;
	private TextView resolve_qanswer;// 答案解析内容
	private TextView reply_text;// 考生答案 （TextView）
	private ImageView reply_img_correct;// 考生答案（Image）
	private ImageView reply_img_wrong;// 考生答案（Image）
	private LinearLayout contentLoadingLayout;
	private ScrollForeverTextView show_resolve;
	private Button btn_previous, btn_next;
	/**
	 * 单选题的按钮组
	 */
	private GridView mReplyGridView;

	private Button btn_return;
	private LinearLayout content_action_return_root;
	private LinearLayout content_action_operate_root;
	/**
	 * Zero-based position of this question and the total count, both taken from the arguments; a
	 * pageCount of 0 hides the next button in ensureUI.
	 */
	private int pageIndex, pageCount;
	/**
	 * True when the host passes an answer given earlier; it makes onCreateView replay that answer
	 * and changes the last page's button label.
	 */
	private boolean isSetAnswer;
	private boolean showAnalysis;
	/**
	 * Never null once initArguments has run; a missing or empty argument becomes the empty string.
	 */
	private String myAnswer;
	/**
	 * Holds one label per option, built from StringFormatters.getAnswer(index) for indexes 0 to
	 * OPTIONSNUM-1.
	 */
	public ArrayList<String> mChooseItems;
	/**
	 * 是否有音频，有些试题可能没有音频
	 */
	private boolean hasVoice = false;
	/**
	 * 是否有解析
	 */
	private boolean hasResolve = false;
	private SingleChooseGridAdapter mReplyBtnsAdapter;
	View fragView;
	Topic topic;
	private TextView qtypeTest;
	/**
	 * Screen densityDpi, read in findViews to choose the zoom or initial scale of each WebView.
	 */
	private int screenDensity;

	/**
	 * Used when the fragment is recreated; onCreate then relies on the arguments bundle alone, so
	 * it must have been set.
	 */
	public Fragment_Content_SingleChoose() {

	}

	/**
	 * The host also puts the topic and the analysis flag into the arguments ("topic",
	 * "showAnalysis"), so they survive fragment recreation: onCreate reads them back.
	 */
	public Fragment_Content_SingleChoose(Topic topic, boolean analysis) {
		this.topic = topic;
		this.showAnalysis = analysis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be present before onCreate, because both fields are
		// overwritten from it even if the other constructor already set them.
		topic = (Topic) getArguments().getSerializable("topic");
		showAnalysis = getArguments().getBoolean("showAnalysis");
		// Without a topic in the arguments the host activity is closed instead of showing an
		// empty question.
		if (topic == null) {
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: findViews must run before bindData because bindData fills those
		// views, and bindData must run before setAnswer because setAnswer reads hasResolve, which
		// bindData sets.
		fragView = inflater.inflate(R.layout.fragment_content_singlechoose,
				container, false);
		Log.i("work", "work");
		initArguments();
		findViews();
		bindData();
		ensureUI();
		if (isSetAnswer) {
			setAnswer(myAnswer);
		}
		// When the base class reports that navigation is cancelled, the previous/next row is
		// replaced by the single return button.
		if (isCancelNextAndPrevious()) {
			content_action_operate_root.setVisibility(View.GONE);
			content_action_return_root.setVisibility(View.VISIBLE);
		}
		// isEnableNext comes from the arguments and runs after ensureUI, so it overrides
		// ensureUI's disabling of the next button.
		if (isEnableNext) {
			btn_next.setEnabled(true);
		}
		return fragView;
	}

	/**
	 * Example: with pageCount 5 and pageIndex 0, previous is disabled; with pageIndex 4 (the last
	 * page), next reads 提交, or 完成 when an earlier answer was passed in. On other pages the label
	 * stays as the layout defines it.
	 */
	private void ensureUI() {
		L.i("topics----" + pageCount + "   " + pageIndex);
		if (pageCount > 0) {
			if (pageIndex <= 0) {
				btn_previous.setEnabled(false);
			} else {
				btn_previous.setEnabled(true);
			}

			if (pageIndex >= pageCount - 1) {
				if (isSetAnswer) {
					btn_next.setText("完成");
				} else {
					btn_next.setText("提交");
				}
			}
			
		} else {
			L.i("topics----gone");
			btn_next.setVisibility(View.GONE);
		}
		
		// 只有单选时，如果无答案则不能提交答案。
		if(topic.OPTIONSNUM>0){
			btn_next.setEnabled(false);
		}else{
			btn_next.setEnabled(true);
		}
	}

	/**
	 * 获取传递过来的值
	 */
	private void initArguments() {
		Bundle bundle = getArguments();
		pageIndex = bundle.getInt("pageIndex");
		pageCount = bundle.getInt("pageCount");
		// isTest and isAlwaysShowResovleAnswer are fields of the base class; isTest decides later
		// whether a tap shows right or wrong.
		isTest = bundle.getBoolean("isTest", false);
		isSetAnswer = bundle.getBoolean("isSetAnswer", false);
		myAnswer = bundle.getString("myAnswer");
		if (TextUtils.isEmpty(myAnswer)) {
			myAnswer = "";
		}
		isAlwaysShowResovleAnswer = bundle.getBoolean(
				"isAlwaysShowResovleAnswer", false);
		isEnableNext = bundle.getBoolean("isEnableNext", false);
		L.i("当前fragment参数:" + pageIndex + "  " + pageCount);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		if (topic != null) {
			String htmlText = topic.QCONTENT_TV;//TextView
			// The question HTML goes through CheckImgTag and is then wrapped in a body before
			// loading. A null base URL means relative links in the HTML have no base to resolve
			// against.
			htmlText = CheckImgTag.conventQContentTV2(htmlText);
			// 题目内容
			htmlText ="<html><body>" +htmlText+"</body></html>";
			L.i("htmlText----->"+htmlText);
			contentWebView.loadDataWithBaseURL(null, htmlText, "text/html",
					"utf-8", null);
			// 题目的音频
			String newVoiceUrl = VoiceResolveUtil
					.getMp3Url(topic.QCONTENT);// 获取音频地址
			if (TextUtils.isEmpty(newVoiceUrl)) {
				L.i("mp3 not exist----------------");
				hasVoice = false;
				content_mp3_btn.setVisibility(View.GONE);
				String otherVoiceUrl = VoiceResolveUtil
						.getMp3UrlExtend(topic.QCONTENT);
				if (!TextUtils.isEmpty(otherVoiceUrl)) {
					otherVoiceUrl = Uri.decode(otherVoiceUrl);
					L.i("otherVoiceUrl  decode---" + otherVoiceUrl);
				}
				if (!TextUtils.isEmpty(otherVoiceUrl)) {
					L.i("otherVoiceUrl voice--->" + otherVoiceUrl);
					hasVoice = true;
					content_mp3_btn.setVisibility(View.VISIBLE);
					content_mp3_btn.setVoiceUrl(otherVoiceUrl);
				}
			} else {
				newVoiceUrl = Uri.decode(newVoiceUrl);
				L.i("mp3 exist--->" + newVoiceUrl);
				hasVoice = true;
				content_mp3_btn.setVisibility(View.VISIBLE);
				content_mp3_btn.setVoiceUrl(newVoiceUrl);
			}
			// The answer explanation starts hidden; only setAnswer or a touch on show_resolve
			// makes it visible, and both do so only when hasResolve is true.
			resolve_rootlayout.setVisibility(View.GONE);
			// 题目解析
			
			String topicAnalytic = topic.ANALYTIC_TV;
			L.i("解析-->"+topicAnalytic);
			// The analysis page loads only when there is text. Whether its layout is visible was
			// already set in findViews from showAnalysis.
			if (!TextUtils.isEmpty(topicAnalytic)) {
				analysisWebView.loadDataWithBaseURL(null, topicAnalytic,
						"text/html", "utf-8", null);
			}
			qtypeTest.setText("题目类型:" + topic.QTYPE + " 答案数: "
					+ topic.OPTIONSNUM + " 分值: " + topic.SCORE);
			reply_img_correct.setVisibility(View.GONE);
			reply_img_wrong.setVisibility(View.GONE);
			show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));
			show_resolve.setVisibility(View.GONE);
			reply_text.setText("我的答案：（___）");
			/**
			 * 设置网格状（单选题）
			 */
			mChooseItems = new ArrayList<String>();
			// An OPTIONSNUM of 0 leaves the grid empty and, through ensureUI, leaves next enabled.
			for (int i = 0; i < topic.OPTIONSNUM; i++) {
				mChooseItems.add(StringFormatters.getAnswer(i));
			}
			mReplyBtnsAdapter = new SingleChooseGridAdapter(getActivity(),
					mChooseItems,
					new SingleChooseGridAdapter.OnSingleChooseCallback() {
						@Override
						public void onSingleChooseClick(int pos) {
							btn_next.setEnabled(true);
							String myAnswer = StringFormatters.getAnswer(pos);
							reply_text.setText("我的答案：(" + myAnswer + ")");
							callback.onCallbackResult(myAnswer);
							if (!isTest) {
								boolean isCorrect = checkChooseList(pos);
								if (isCorrect) {
									reply_img_correct.setVisibility(View.VISIBLE);
									reply_img_wrong.setVisibility(View.GONE);
								} else {
									reply_img_correct.setVisibility(View.GONE);
									reply_img_wrong.setVisibility(View.VISIBLE);
								}
							}
						}
					});
			mReplyGridView.setAdapter(mReplyBtnsAdapter);
			mReplyGridView.setSelector(android.R.color.transparent);
			// QANSWER holds a JSON string literal, which Gson decodes to plain text; for example
			// the stored text "B" in quotes becomes B. hasResolve is true exactly when the decoded
			// answer is non-empty.
			Gson json = new Gson();
			String answer=json.fromJson(topic.QANSWER, String.class);
			resolve_qanswer.setText("正确答案："+answer);
			if(TextUtils.isEmpty(answer)){
				hasResolve=false;
			}else{
				hasResolve=true;
			}
		} else {
			getActivity().finish();
		}
	}

	/**
	 * 将试题答案解析的布局滑到显示出来
	 */
	private void scrollToResolveCorrect() {
		// Scrolls to the measured height of the whole content layout, which brings the explanation
		// at its bottom into view.
		scrollToBottom(scrollView, content_rootlayout);
	}

	/**
	 * 滑动到指定位置，自动使用常用的两种方法
	 * 
	 * @param scroll
	 *            滑动容器对象
	 * @param inner
	 *            滑动区域对象（跟滑动容器同高时可以滑不动）
	 */
	public void scrollToBottom(final View scroll, final View inner) {

		// The 500 ms delay lets a layout that was just made visible be measured before its height
		// is read. The Handler attaches to the calling thread's Looper, so this must be called
		// from a thread that has one, such as the UI thread.
		Handler mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				int offset = inner.getMeasuredHeight();
				if (offset < 0) {
					offset = 0;
				}

				// A ScrollView gets an animated scroll; any other view jumps straight to the
				// offset.
				if (scroll instanceof ScrollView) {
					((ScrollView) scroll).smoothScrollTo(0, offset);
				} else {
					scroll.scrollTo(0, offset);
				}
			}
		}, 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Statistics pause is paired with StatService.onResume in onResume.
		StatService.onPause(this);
		if (hasVoice) {
			content_mp3_btn.Stop();
		}
	}

	/**
	 * 获取界面对象
	 */
	private void findViews() {
		scrollView = (ScrollView) fragView
				.findViewById(R.id.topic_content_rootscrollview);
		content_rootlayout = (LinearLayout) fragView
				.findViewById(R.id.topic_content_rootlayout);
		resolve_rootlayout = (LinearLayout) fragView
				.findViewById(R.id.topic_resolve_rootlayout);
		/**
		 * 题目解析
		 */
		analysisLayout = (LinearLayout) fragView.findViewById(R.id.analysis_ll);
		// 题目解析内容
		analysisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);
		// Low and medium densities pick a ZoomDensity, while high and denser screens set a fixed
		// initial scale in percent, for example 95 on xhigh. Any other density keeps MEDIUM and
		// sets no initial scale.
		screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings analysisSettings = analysisWebView.getSettings();
		WebSettings.ZoomDensity analysisZoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			analysisZoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			analysisZoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			analysisWebView.setInitialScale(50);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			analysisWebView.setInitialScale(95);
			break;
		case DisplayMetrics.DENSITY_400:
			analysisWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			analysisWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			analysisWebView.setInitialScale(150);
			break;

		default:
			break;
		}
		analysisSettings.setBuiltInZoomControls(true);
		analysisSettings.setJavaScriptEnabled(true);
		analysisSettings.setSupportZoom(false);
		analysisSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认缩放大小
		analysisSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// This call comes after setDefaultZoom(MEDIUM) on the same settings, so the density-based
		// value chosen above is the one that stays.
		analysisWebView.getSettings().setDefaultZoom(analysisZoomDensity);
		analysisWebView.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		if (showAnalysis) {
			analysisLayout.setVisibility(View.VISIBLE);
		} else {
			analysisLayout.setVisibility(View.GONE);
		}
		/**
		 * 题目内容
		 */
		contentWebView = (WebView) fragView.findViewById(R.id.content_webview);
		contentLoadingLayout = (LinearLayout) fragView
				.findViewById(R.id.data_load);
		// The loading overlay covers the gap between the start and the finish of each page load in
		// the question WebView.
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				contentLoadingLayout.setVisibility(View.VISIBLE);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				contentLoadingLayout.setVisibility(View.GONE);
			}

		});
		// This repeats the analysis WebView setup for the question WebView, with the same
		// density-to-scale table.
		WebSettings contentSettings = contentWebView.getSettings();
		WebSettings.ZoomDensity contentZoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			contentZoomDensity = WebSettings.ZoomDensity.CLOSE;
			Log.i("mymmym", "1");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			contentZoomDensity = WebSettings.ZoomDensity.MEDIUM;
			Log.i("mymmym", "2");
			break;
		case DisplayMetrics.DENSITY_HIGH:
			contentWebView.setInitialScale(50);
			Log.i("mymmym", "3");
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			contentWebView.setInitialScale(95);
			Log.i("mymmym", "4");
			break;
		case DisplayMetrics.DENSITY_400:
			contentWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			contentWebView.setInitialScale(130);
			Log.i("mymmym", "5");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			contentWebView.setInitialScale(150);
			break;

		default:
			break;
		}
		contentSettings.setBuiltInZoomControls(true);
		contentSettings.setJavaScriptEnabled(true);
		contentSettings.setSupportZoom(false);
		contentSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认缩放大小
		contentSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDefaultZoom(contentZoomDensity);
		contentWebView.getSettings().setLayoutAlgorithm(
				LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);
		/**
		 * 考生答案分析
		 */
		// 考试答案 （TextView）
		resolve_qanswer = (TextView) fragView.findViewById(R.id.resolve_qanswer);
		resolveWebView = (WebView) fragView
				.findViewById(R.id.resolve_qanswer_webview);
		// The answer WebView gets the same density table for its initial scale.
		WebSettings resolveSettings = resolveWebView.getSettings();
		WebSettings.ZoomDensity resolveZoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			resolveZoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			resolveZoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			resolveWebView.setInitialScale(50);
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			resolveWebView.setInitialScale(95);
			break;
		case DisplayMetrics.DENSITY_400:
			Log.i("realsize", "400");
			resolveWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			resolveWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			resolveWebView.setInitialScale(150);
			break;

		default:
			break;
		}
		resolveSettings.setBuiltInZoomControls(true);
		resolveSettings.setJavaScriptEnabled(true);
		resolveSettings.setSupportZoom(false);
		resolveSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); // 设置默认缩放大小
		resolveSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		resolveWebView.getSettings().setDefaultZoom(contentZoomDensity);
		resolveWebView.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);
		reply_img_correct = (ImageView) fragView
				.findViewById(R.id.reply_img_correct);
		reply_img_wrong = (ImageView) fragView
				.findViewById(R.id.reply_img_wrong);
		show_resolve = (ScrollForeverTextView) fragView
				.findViewById(R.id.show_resolve);
		// Returning false does not consume the touch, so the view still handles the event itself.
		// The explanation opens only when a correct answer exists.
		show_resolve.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (hasResolve) {// 如果试题有解析答案
					resolve_rootlayout.setVisibility(View.VISIBLE);
					scrollToResolveCorrect();
				}
				return false;
			}
		});
		/**
		 * 操作按钮
		 */
		mReplyGridView = (GridView) fragView
				.findViewById(R.id.content_singlechoose_answer_area);
		btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
		btn_next = (Button) fragView.findViewById(R.id.content_next_btn);
		content_action_return_root = (LinearLayout) fragView
				.findViewById(R.id.content_action_return_root);
		content_action_operate_root = (LinearLayout) fragView
				.findViewById(R.id.content_action_operate_root);
		btn_return = (Button) fragView.findViewById(R.id.return_btn);
		btn_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		btn_previous.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving between questions is left to the host through the base class callback.
				callback.onPrevious();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onNext();
			}
		});
		// --------------统计信息--------------
		// 试题类型，答案数目，分值
		qtypeTest = (TextView) fragView.findViewById(R.id.content_qtype);
		// Tapping the type and score line enables next, even when no option has been chosen.
		qtypeTest.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_next.setEnabled(true);
			}
		});
	}

	/**
	 * 单选题检测
	 * 
	 * @return 布尔值，检测结果
	 */
	private boolean checkChooseList(int i) {
		// The answer is decoded again on every call, and the label for index i is compared to it
		// after trimming and ignoring case. For example, a stored " b " becomes "b", which matches
		// the label "B".
		Gson json = new Gson();
		String answer = json.fromJson(topic.QANSWER, String.class);
		String alpha=StringFormatters.getAnswer(i);
		if (!TextUtils.isEmpty(answer) &&answer.trim().equalsIgnoreCase(alpha)) {
			return true;
		}
		return false;
	}

	/**
	 * Used by setAnswer when the saved answer is not a number.
	 */
	private boolean checkChooseList(String answer) {
		Gson json = new Gson();
		String Qanswer = json.fromJson(topic.QANSWER, String.class);
		// Here the saved text is compared directly with the trimmed stored answer; an empty saved
		// or stored answer always counts as wrong.
		if (!TextUtils.isEmpty(answer) && !TextUtils.isEmpty(Qanswer)
				&& answer.equalsIgnoreCase(Qanswer.trim())) {
			return true;
		}
		return false;
	}

	public void setAnswer(String answer) {
		// str2int turns the saved answer into a one-based option number, which is shifted to a
		// zero-based index. For example, "2" gives i = 1, and the label for index 1 is shown and
		// checked. A result of -1 (str2int returned 0) makes the method show and compare the raw
		// text instead.
		int i = StringFormatters.str2int(answer) - 1;
		L.i("got answer" + answer + " i=" + i);
		if (i != -1) {
			reply_text.setText("我的答案：（ " + StringFormatters.getAnswer(i) + " ）");
			if (checkChooseList(i)) {
				reply_img_correct.setVisibility(View.VISIBLE);
				reply_img_wrong.setVisibility(View.GONE);
			} else {
				reply_img_correct.setVisibility(View.GONE);
				reply_img_wrong.setVisibility(View.VISIBLE);
			}
			// Both branches open the explanation only when bindData found a correct answer, which
			// is why bindData has to run first.
			if (hasResolve) {
				resolve_rootlayout.setVisibility(View.VISIBLE);
			}
			L.i("1hasResolve---->"+hasResolve+"  layout_resolve---->"+resolve_rootlayout.isShown()+"  show_resolve--->"+show_resolve.isShown());
		} else {
			reply_text.setText("我的答案：（ " + answer + " ）");
			if (checkChooseList(answer)) {
				reply_img_correct.setVisibility(View.VISIBLE);
				reply_img_wrong.setVisibility(View.GONE);
			} else {
				reply_img_correct.setVisibility(View.GONE);
				reply_img_wrong.setVisibility(View.VISIBLE);
			}
			if (hasResolve) {
				resolve_rootlayout.setVisibility(View.VISIBLE);
			}
			L.i("2hasResolve---->"+hasResolve+"  layout_resolve---->"+resolve_rootlayout.isShown()+"  show_resolve--->"+show_resolve.isShown());
			L.i("048---->"+resolve_rootlayout.getVisibility() );
		}
	}

	/**
	 * Hides the "查看正确答案?" link and changes nothing else.
	 */
	public void disableBtnsAndShowResolve() {
		show_resolve.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics resume is paired with StatService.onPause in onPause.
		StatService.onResume(this);
	}
}
