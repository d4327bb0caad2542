/*
 * Shows one fill-in-the-blank question: the stem, the optional audio and the analysis go into
 * WebViews, the correct answer is parsed from the topic's JSON answer list, and the learner's
 * typed answer is compared with it. onCreateView reads the page arguments, looks up views, binds
 * the topic and then sets up the bottom buttons. This order matters because bindData and ensureUI
 * use views found by findViews, and setAnswer needs the rightAnswerStr built in bindData. Answers
 * and navigation leave through the inherited callback, and the inherited isTest flag suppresses
 * correct/wrong feedback.
 */
package com.alvalor.meenginechallenge.fragment.course;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.utils.CheckImgTag;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.SpecialWordConvertUtil;
import com.alvalor.meenginechallenge.utils.VoiceResolveUtil;
import com.alvalor.meenginechallenge.widget.MyVoice;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Fill-in-the-blank question page. The host puts the topic and the analysis flag into the
 * arguments Bundle ("topic", "showAnalysis"), so a fragment rebuilt through the no-argument
 * constructor reads them back in onCreate.
 */
@SuppressLint("ValidFragment")
@SuppressWarnings("deprecation")
public class Fragment_Content_Fill extends FragmentContentBase {

	private WebView contentWebView;// 题目内容
	private ScrollForeverTextView show_resolve;// 显示答案及答案解析的入口
	private ScrollView scrollView;// 详情滚动控件
	private LinearLayout content_rootlayout;// 详情布局
	private LinearLayout resolve_rootlayout;// 答案解析提示布局
	private TextView resolve_qanswer;// 答案
	private WebView resolveWebView;// 答案解析
	private WebView analysisWebView;// 题干
	private MyVoice content_mp3_btn;// 音频
	/**
	 * Set by the two-argument constructor but replaced in onCreate by the "topic" argument, so the
	 * arguments Bundle always wins.
	 */
	Topic topic;// 题
	private boolean hasVoice = false;// 是否有音频
	private boolean hasResolve = false;// 是否有答案解析
	/**
	 * Correct answers joined by single spaces, built in bindData and read by checkFillList; empty
	 * means there is no answer to reveal.
	 */
	private String rightAnswerStr = "";
	private int screenDensity;
	private LinearLayout analysisLayout;
	private TextView reply_text;

	private TextView qtypeTest;

	// 底部操作
	private Button btn_previous;
	private Button btn_next;
	// 底部退出
	private LinearLayout content_action_operate_root;
	private LinearLayout content_action_return_root;
	// 退出按钮
	private Button btn_return;

	private ImageView reply_img_correct;
	private ImageView reply_img_wrong;

	View fragView;

	private EditText mAnswerAreaET; // 填空题答案区
	private Button mConfirmAnswerBtn; // 填空题确定答案按钮

	/**
	 * Read in findViews to show or hide the analysis block; onCreate overwrites it with the
	 * "showAnalysis" argument, which is false when the key is absent.
	 */
	public boolean showAnalysis = false;

	public Fragment_Content_Fill() {
		super();
	}

	/**
	 * Both values are overwritten in onCreate from the arguments, so the host must also put them
	 * in the Bundle or topic becomes null and the activity is finished.
	 */
	public Fragment_Content_Fill(Topic topic, boolean showAnalysis) {
		super();
		this.topic = topic;
		this.showAnalysis = showAnalysis;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, or this line throws; a missing key yields a null
		// topic.
		topic = (Topic) getArguments().getSerializable("topic");
		showAnalysis = getArguments().getBoolean("showAnalysis");

		// Without a topic there is nothing to show, so the hosting activity is closed.
		if (topic == null) {
			getActivity().finish();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_content_fill, container,
				false);
		initArguments();
		findViews();
		bindData();
		ensureUI();

		// Runs after bindData because checkFillList compares against rightAnswerStr, which
		// bindData fills in; it replays an earlier answer passed in through "myAnswer".
		if (isSetAnswer) {
			setAnswer(myAnswer);
		}

		// isCancelNextAndPrevious comes from FragmentContentBase; when true, the previous/next bar
		// is replaced by the single return button.
		if (isCancelNextAndPrevious()) {
			content_action_operate_root.setVisibility(View.GONE);
			content_action_return_root.setVisibility(View.VISIBLE);
		}

		// Lets the host override the disabled state that ensureUI gives the next button on
		// multi-page sets.
		if (isEnableNext) {
			btn_next.setEnabled(true);
		}

		return fragView;
	}

	private ArrayList<String> myAnswer;

	/**
	 * Only the first list element is used, since a fill question has one text box; a null or empty
	 * list leaves the "（___）" placeholder and no correct/wrong icon.
	 */
	private void setAnswer(ArrayList<String> mAnswer) {
		if (mAnswer == null) {
			return;
		}

		if (mAnswer.size() == 0) {
			return;
		}

		String ansStr = mAnswer.get(0);
		reply_text.setText("我的答案：（ " + ansStr + " ）");

		mAnswerAreaET.setText(ansStr);
		checkFillList();
	}

	/**
	 * Example: pageCount 5, pageIndex 4 gives previous enabled, next labelled "提交" (or "完成" when
	 * isSetAnswer) and next disabled; pageCount 0 hides the next button.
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

		// Only a single-page set starts with next enabled; otherwise it waits for the confirm
		// button, a tap on the type label, or isEnableNext.
		if (pageCount == 1) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
		}

	}

	private int pageIndex;
	private int pageCount;
	private boolean isSetAnswer;

	/**
	 * Missing int keys read as 0, so a Bundle without "pageCount" hides the next button in
	 * ensureUI.
	 */
	private void initArguments() {
		Bundle b = getArguments();
		pageIndex = b.getInt("pageIndex");
		pageCount = b.getInt("pageCount");
		isTest = b.getBoolean("isTest", false);

		isSetAnswer = b.getBoolean("isSetAnswer", false);
		myAnswer = b.getStringArrayList("myAnswer");

		isAlwaysShowResovleAnswer = b.getBoolean("isAlwaysShowResovleAnswer",
				false);

		isEnableNext = b.getBoolean("isEnableNext", false);

		L.i("当前fragment参数:" + pageIndex + "  " + pageCount);
	}

	private void bindData() {
		// 题干
		String qContent_tv = topic.QCONTENT_TV;

		qContent_tv = CheckImgTag.conventQContentTV2(qContent_tv);

		// 填充题干
		contentWebView.loadDataWithBaseURL(null, qContent_tv, "text/html",
				"utf-8", null);

		// 音频
		String qcontent = topic.QCONTENT;
		// The primary audio URL is tried first; getMp3UrlExtend is only a fallback when it is
		// empty, and the audio button stays hidden if both are empty.
		String mp3Url = VoiceResolveUtil.getMp3Url(qcontent);
		if (TextUtils.isEmpty(mp3Url)) {

			L.i("mp3 not exist----------------");
			hasVoice = false;
			content_mp3_btn.setVisibility(View.GONE);

			String mp3UrlExtend = VoiceResolveUtil.getMp3UrlExtend(qcontent);
			if (!TextUtils.isEmpty(mp3UrlExtend)) {
				// Uri.decode turns percent escapes back into characters before the URL is handed
				// to the player widget.
				mp3UrlExtend = Uri.decode(mp3UrlExtend);
				L.i("otherVoiceUrl  decode---" + mp3UrlExtend);
			}

			if (!TextUtils.isEmpty(mp3UrlExtend)) {
				L.i("otherVoiceUrl voice--->" + mp3UrlExtend);
				hasVoice = true;
				content_mp3_btn.setVisibility(View.VISIBLE);
				// 获取音频
				content_mp3_btn.setVoiceUrl(mp3UrlExtend);
			}

		} else {

			mp3Url = Uri.decode(mp3Url);
			L.i("mp3 exist--->" + mp3Url);
			hasVoice = true;
			content_mp3_btn.setVisibility(View.VISIBLE);
			// 获取音频
			content_mp3_btn.setVoiceUrl(mp3Url);
		}

		// 解析
		resolve_rootlayout.setVisibility(View.GONE);
		// Placeholder text only; it is replaced further down by "正确答案：" plus the joined answer
		// list.
		resolve_qanswer.setText("qanswer : " + topic.QANSWER.toString());

		String analytic = topic.ANALYTIC_TV;

		L.i("解析--->" + analytic);

		// The same analysis HTML goes into two views: analysisWebView inside the block shown by
		// showAnalysis, and resolveWebView inside the resolve layout revealed after answering.
		if (!TextUtils.isEmpty(analytic)) {
			analysisWebView.loadDataWithBaseURL(null, analytic, "text/html",
					"utf-8", null);
		}

		if (TextUtils.isEmpty(analytic)) {
			resolveWebView.setVisibility(View.GONE);
		} else {
			resolveWebView.setVisibility(View.VISIBLE);
			resolveWebView.loadDataWithBaseURL(null, analytic, "text/html",
					"utf-8", null);
		}

		qtypeTest.setText("题目类型:" + topic.QTYPE + " " + "答案数: "
				+ topic.OPTIONSNUM + " " + "分值: " + topic.SCORE);

		reply_img_correct.setVisibility(View.GONE);
		reply_img_wrong.setVisibility(View.GONE);
		show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));
		show_resolve.setVisibility(View.GONE);
		reply_text.setText("我的答案：（___）");

		Gson gson = new Gson();
		ArrayList<String> qanswerList = null;
		if (topic.QANSWER != null) {
			try {
				// Gson with a raw ArrayList parses a JSON array such as ["3","5"]; malformed JSON
				// leaves an empty list, so rightAnswerStr ends up empty and hasResolve false.
				qanswerList = gson.fromJson(topic.QANSWER, ArrayList.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				qanswerList = new ArrayList<>();
			}
		}

		rightAnswerStr = "";
		// Example: ["a","b"] builds "a b " here and "a b" after the trim, so a two-blank answer
		// must be typed as both values with one space between them.
		for (int i = 0; i < qanswerList.size(); i++) {
			String record = qanswerList.get(i);

			record = SpecialWordConvertUtil.replaceSpecialCharacter(record);

			rightAnswerStr += record + " ";
		}

		rightAnswerStr = rightAnswerStr.trim();

		resolve_qanswer.setText("正确答案：" + rightAnswerStr);
		L.i("正确答案：" + rightAnswerStr);
		// hasResolve gates every reveal of the resolve layout, both from the "查看正确答案" touch and
		// after checking an answer.
		if (TextUtils.isEmpty(rightAnswerStr)) {
			hasResolve = false;
		} else {
			hasResolve = true;
		}

	}

	private void findViews() {
		// scrollViews
		scrollView = (ScrollView) fragView
				.findViewById(R.id.topic_content_rootscrollview);

		content_rootlayout = (LinearLayout) fragView
				.findViewById(R.id.topic_content_rootlayout);

		// 答案解析总布局
		resolve_rootlayout = (LinearLayout) fragView
				.findViewById(R.id.topic_resolve_rootlayout);

		// 解析题干的总布局
		analysisLayout = (LinearLayout) fragView
				.findViewById(R.id.analysis_ll);

		// 解析题干WebView
		analysisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);

		// webview 设置
		screenDensity = getResources().getDisplayMetrics().densityDpi;
		// The same density setup is repeated for the analysis, content and resolve WebViews.
		WebSettings analysisWebViewSettings = analysisWebView.getSettings();
		WebSettings.ZoomDensity analysisZoomDensity = WebSettings.ZoomDensity.MEDIUM;

		// Low and medium densities choose a ZoomDensity; high and above instead set an initial
		// scale in percent (50, 95, 130, 130, 150); any other density keeps MEDIUM and the default
		// scale.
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
		}
		// 设置支持缩放
		analysisWebViewSettings.setBuiltInZoomControls(true);
		// 启用支持JavaScript
		analysisWebViewSettings.setJavaScriptEnabled(true);
		// 下面方法是控制webview 自带放大缩小效果 是否显示
		analysisWebViewSettings.setSupportZoom(false);
		analysisWebViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		analysisWebViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// This second setDefaultZoom replaces the MEDIUM set two lines earlier with the
		// density-chosen value.
		analysisWebView.getSettings().setDefaultZoom(analysisZoomDensity);

		analysisWebView.setBackgroundColor(this.getResources().getColor(
				R.color.transparent));

		if (showAnalysis) {
			analysisLayout.setVisibility(View.VISIBLE);
		} else {
			analysisLayout.setVisibility(View.GONE);
		}

		contentWebView = (WebView) fragView.findViewById(R.id.content_webview);
		WebSettings webViewSettings = contentWebView.getSettings();
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			Log.i("mymmym", "1");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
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
		}
		// 设置支持缩放
		webViewSettings.setBuiltInZoomControls(true);
		// 启用支持JavaScript
		webViewSettings.setJavaScriptEnabled(true);
		// 下面方法是控制webview 自带放大缩小效果 是否显示
		webViewSettings.setSupportZoom(false);
		webViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDefaultZoom(zoomDensity);

		contentWebView.setBackgroundColor(this.getResources().getColor(
				R.color.transparent));

		// 声音
		content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);

		// 解析答案
		resolve_qanswer = (TextView) fragView
				.findViewById(R.id.resolve_qanswer);

		// 解析题干
		resolveWebView = (WebView) fragView
				.findViewById(R.id.resolve_qanswer_webview);

		WebSettings resolveWebViewSettings = resolveWebView.getSettings();
		// zoomDensity is reused from the content WebView, so it is reset to MEDIUM first;
		// otherwise a low-density CLOSE value would carry over unchanged.
		zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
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
		}
		// 设置支持缩放
		resolveWebViewSettings.setBuiltInZoomControls(true);
		// 启用支持JavaScript
		resolveWebViewSettings.setJavaScriptEnabled(true);
		// 下面方法是控制webview 自带放大缩小效果 是否显示
		resolveWebViewSettings.setSupportZoom(false);
		resolveWebViewSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		resolveWebViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		resolveWebView.getSettings().setDefaultZoom(zoomDensity);

		resolveWebView.setBackgroundColor(this.getResources().getColor(
				R.color.transparent));

		// 我的答案
		reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);
		// 正确、错误
		reply_img_correct = (ImageView) fragView
				.findViewById(R.id.reply_img_correct);
		reply_img_wrong = (ImageView) fragView
				.findViewById(R.id.reply_img_wrong);

		show_resolve = (ScrollForeverTextView) fragView
				.findViewById(R.id.show_resolve);
		// Returning false lets the touch continue to the view's own handling; the listener fires
		// on every touch event, so one tap can schedule several delayed scrolls.
		show_resolve.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (hasResolve) {
					resolve_rootlayout.setVisibility(View.VISIBLE);
					scrollToResolveCorrect();
				}

				return false;
			}
		});

		mAnswerAreaET = (EditText) fragView
				.findViewById(R.id.content_fill_answer_edittext);

		mConfirmAnswerBtn = (Button) fragView
				.findViewById(R.id.content_fill_answer_ok_btn);
		// Confirming enables the next button even for an empty answer, so the learner can move on.
		mConfirmAnswerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_next.setEnabled(true);

				final String ansStr = mAnswerAreaET.getText().toString();
				reply_text.setText("我的答案：(" + ansStr + ")");

				// callback is inherited; it receives the raw typed text, before any
				// special-character replacement.
				callback.onCallbackResult(ansStr);
				if (!isTest) {
					// Correct/wrong feedback only appears when the "myAnswer" argument held a
					// non-empty list, because checkFillList returns early otherwise.
					checkFillList();
				}

			}
		});

		// 上一题
		btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
		// 下一题
		btn_next = (Button) fragView.findViewById(R.id.content_next_btn);

		content_action_return_root = (LinearLayout) fragView
				.findViewById(R.id.content_action_return_root);
		content_action_operate_root = (LinearLayout) fragView
				.findViewById(R.id.content_action_operate_root);
		btn_return = (Button) fragView.findViewById(R.id.return_btn);

		btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		btn_previous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callback.onPrevious();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callback.onNext();
			}
		});

		qtypeTest = (TextView) fragView.findViewById(R.id.content_qtype);

		// Tapping the type label enables next without answering.
		qtypeTest.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_next.setEnabled(true);
			}
		});

	}

	/**
	 * 移动到答案解析
	 */
	private void scrollToResolveCorrect() {
		scrollToBottom(scrollView, content_rootlayout);
	}

	/**
	 * Scrolls the given view to the measured height of its inner layout after 500 ms, giving a
	 * layout that was just made visible time to be measured.
	 */
	public void scrollToBottom(final View scroll, final View inner) {

		Handler mHandler = new Handler();

		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}

				// The height of the whole content layout is used as the target, which lands at or
				// near the bottom, where the resolve layout sits.
				int offset = inner.getMeasuredHeight();
				if (offset < 0) {
					offset = 0;
				}

				if (scroll instanceof ScrollView) {
					((ScrollView) scroll).smoothScrollTo(0, offset);
				} else {
					scroll.scrollTo(0, offset);
				}
			}
		}, 500);
	}

	/**
	 * 检查选项集合与答案集合
	 */
	private boolean checkFillList() {
		// Compares the typed text, after special-character replacement, with the URL-decoded correct
		// answer. Empty input never counts as correct. If decoding throws, qanswer stays
		// null and the answer is treated as wrong.
		if (myAnswer == null) {
			return false;
		}
		if (myAnswer.size() == 0) {
			return false;
		}

		// The typed text is not trimmed, so "a " does not match "a".
		String recordString = mAnswerAreaET.getText().toString();

		recordString = SpecialWordConvertUtil
				.replaceSpecialCharacter(recordString);

		String qanswer = null;
		try {
			// URLDecoder turns "+" into a space and %XX escapes into characters; for example a
			// stored "x%2By" matches typed "x+y".
			qanswer = URLDecoder.decode(rightAnswerStr, "UTF-8");
			L.i("填空文本--->" + recordString + "--正解decode--" + qanswer);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 答案正常匹配
		if (!TextUtils.isEmpty(recordString)
				&& recordString.equals(qanswer)) {
			// 对
			if (!isTest) {
				reply_img_correct.setVisibility(View.VISIBLE);
				reply_img_wrong.setVisibility(View.GONE);
			}

		} else {
			// 错  isTest直接结束,无界面反馈,
			if (isTest) {
				// Only a wrong answer in test mode stops here, leaving icons and the resolve
				// layout untouched; a correct answer in test mode still reveals the resolve layout
				// and returns true.
				return false;
			}
			reply_img_correct.setVisibility(View.GONE);
			reply_img_wrong.setVisibility(View.VISIBLE);
		}

		// Outside the test-mode wrong case, any checked answer reveals the answer and analysis
		// when there is one.
		if (hasResolve) {
			resolve_rootlayout.setVisibility(View.VISIBLE);
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService page tracking is paired, onResume here and onPause below, so each visible
		// period of the page is counted.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
