/*
 * Shows one true/false question and grades the learner's choice. It renders the question's HTML,
 * an optional analysis and a correct-answer panel in density-scaled WebViews, and shows an audio
 * button when a voice URL is found in the content. onCreate reads the topic from the arguments.
 * onCreateView then inflates the layout, reads the paging arguments, finds and configures the
 * views, binds the data, sets the button states and replays any saved answer, in that order,
 * because each step uses views or flags set by the one before. The two answer images report "A" or
 * "B" through callback, and previous/next hand navigation to it. correctValue, hasResolve and the
 * reply views are shared by bindData, setAnswer, checkReply and the click listeners.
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
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.utils.CheckImgTag;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.alvalor.meenginechallenge.utils.VoiceResolveUtil;
import com.alvalor.meenginechallenge.widget.MyVoice;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

/** 判断题内容Fragment */
@SuppressLint("ValidFragment")
public class Fragment_Content_Whether extends FragmentContentBase {

	private Button btn_previous;// 上一步按钮
	private Button btn_next;// 下一步按钮

	private Button btn_return;// 返回按钮

	ImageView mCorrectIV;
	ImageView mWrongIV;

	private LinearLayout content_rootlayout;
	private LinearLayout resolve_rootlayout;// 解析根布局
	private boolean hasVoice = false;// 是否有声音
	/**
	 * Set in bindData and read by setAnswer and the show_resolve touch listener; only when it is
	 * true can the answer panel resolve_rootlayout be made visible.
	 */
	private boolean hasResolve = false;// 是否有效,有没解析，有没正确答案，有没都无法查看。
	private LinearLayout content_action_operate_root;
	private LinearLayout content_action_return_root;
	private WebView contentWebView;
	private WebView analysisWebView;
	private LinearLayout analysisLayout;
	private WebView resolveWebView;
	private MyVoice content_mp3_btn;
	private TextView resolve_qanswer;// 正确答案

	private TextView qtypeTest;

	private TextView reply_text;
	private ImageView reply_img_correct, reply_img_wrong;
	private ScrollForeverTextView show_resolve;

	/**
	 * Raw densityDpi, such as 240 or 480, matched against the DisplayMetrics constants in
	 * findViews to pick each WebView's zoom.
	 */
	private int screenDensity;// 屏幕密度

	Topic topic;// 对象

	View fragView;

	/**
	 * Expected answer parsed in bindData: true when the stored answer reads as "correct".
	 * checkReply compares every tap or replayed answer against it.
	 */
	public boolean correctValue;

	private ScrollView scrollView;

	public Fragment_Content_Whether() {
	}

	/**
	 * Values passed here are replaced in onCreate by the "topic" and "showAnalysis" arguments, so
	 * they must also be put in the arguments.
	 */
	public Fragment_Content_Whether(Topic topic, boolean showAnalysis) {
		this.topic = topic;
		this.showAnalysis = showAnalysis;
	}

	private boolean showAnalysis;
	private boolean isSetAnswer;
	/**
	 * Never null after initArguments, which turns a missing or empty value into "" so setAnswer
	 * can call equals on it.
	 */
	private String myAnswer;
	private int pageCount;
	private int pageIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment recreated by the system reads its topic back from the arguments.
		topic = (Topic) getArguments().getSerializable("topic");
		showAnalysis = getArguments().getBoolean("showAnalysis");
		// 没有题目时直接关闭界面
		if (topic == null) {
			// finish only asks the activity to close; onCreateView can still run afterwards with
			// topic null.
			getActivity().finish();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragView = inflater.inflate(R.layout.fragment_content_whether, container, false);// 初始化根View
		initArguments();
		findViews();// 必须先查找View再绑定数据
		bindData();
		ensureUI();
		// Runs after bindData because setAnswer needs correctValue and hasResolve, which bindData
		// computes.
		if (isSetAnswer) {
			setAnswer(myAnswer);
		}
		if (isCancelNextAndPrevious()) { //考试预览模式以及老是展示正确答案
			content_action_operate_root.setVisibility(View.GONE);
			content_action_return_root.setVisibility(View.VISIBLE);
		}
		// Runs after ensureUI, so this flag can re-enable next even when ensureUI disabled it for
		// a multi-question set.
		if(isEnableNext){//允许下一步
			btn_next.setEnabled(true);
		}
		return fragView;
	}

	/**
	 * Maps a stored answer to a boolean: "1" or "a"/"A" mean true, and anything else, such as "B"
	 * from the wrong-answer tap, means false. For example, "A" with correctValue true shows the
	 * correct mark and, when hasResolve is set, opens the answer panel.
	 */
	public void setAnswer(String myAnswer) {
		boolean value = false;
		if (myAnswer.equals("1")) {
			value = true;
		}
		if ("a".equalsIgnoreCase(myAnswer)) {
			value = true;
		}
		boolean isCorrect = checkReply(value);
		if (isCorrect) {
			reply_img_correct.setVisibility(View.VISIBLE);
			reply_img_wrong.setVisibility(View.GONE);
		} else {
			reply_img_correct.setVisibility(View.GONE);
			reply_img_wrong.setVisibility(View.VISIBLE);
		}
		if (hasResolve) { // 有正确答案时显示解析
			resolve_rootlayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the navigation buttons from pageIndex and pageCount. For example, with 5 pages at index
	 * 4, previous is enabled and next reads "完成" when an answer is being replayed, otherwise "提交".
	 * With pageCount 0, next is hidden.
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
		// This runs last, so it decides next's enabled state whatever the paging branch above did:
		// for example, pageCount 0 leaves next hidden and disabled.
		if (pageCount == 1) {// 单一题目，直接下一步
										// 允许按下一步
			btn_next.setEnabled(true);
		} else {// 多个题目
				// 在作答之后才允许按下一步
			btn_next.setEnabled(false);
		}
	}

	private void initArguments() {
		Bundle bundle = getArguments();
		// Missing keys read as 0, which sends ensureUI into its pageCount <= 0 branch and hides
		// next.
		pageIndex = bundle.getInt("pageIndex");
		pageCount = bundle.getInt("pageCount");
		isTest = bundle.getBoolean("isTest", false);
		isSetAnswer = bundle.getBoolean("isSetAnswer", false);
		myAnswer = bundle.getString("myAnswer");
		if (TextUtils.isEmpty(myAnswer)) {
			myAnswer = "";
		}
		isAlwaysShowResovleAnswer = bundle.getBoolean("isAlwaysShowResovleAnswer", false);
		isEnableNext = bundle.getBoolean("isEnableNext", false);
		
		L.i("当前fragment参数:" + pageIndex + "  " + pageCount);
	}

	private void bindData() {
		String htmlText = topic.QCONTENT_TV;
		htmlText = CheckImgTag.conventQContentTV2(htmlText);
		contentWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

		// Audio lookup tries getMp3Url first and falls back to getMp3UrlExtend only when that is
		// empty. A URL that is found is Uri-decoded before use, and the button stays hidden when
		// neither yields one.
		String newVoiceUrl = VoiceResolveUtil.getMp3Url(topic.QCONTENT);
		if (TextUtils.isEmpty(newVoiceUrl)) {
			L.i("mp3 not exist----------------");
			hasVoice = false;
			content_mp3_btn.setVisibility(View.GONE);
			String otherVoiceUrl = VoiceResolveUtil.getMp3UrlExtend(topic.QCONTENT);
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

		// Hidden until a tap, a replayed answer or the show_resolve touch reveals it, provided
		// hasResolve is true.
		resolve_rootlayout.setVisibility(View.GONE);// 默认无法显示
		// Replaced further down by the label built from the parsed answer.
		resolve_qanswer.setText("qanswer : " + topic.QANSWER.toString());
		String topicAnalytic = topic.ANALYTIC_TV;
		L.i("解析--->" + topicAnalytic);
		if (!TextUtils.isEmpty(topicAnalytic)) {
			analysisWebView.loadDataWithBaseURL(null, topicAnalytic, "text/html", "utf-8", null);
		}
		
		// 题目信息
		qtypeTest.setText("题目类型:" + topic.QTYPE + " 答案数: " + topic.OPTIONSNUM + " 分值: " + topic.SCORE);
		
		reply_img_correct.setVisibility(View.GONE);
		reply_img_wrong.setVisibility(View.GONE);
		// 查看正确答案
		show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));
		show_resolve.setVisibility(View.GONE);
		reply_text.setText("我的答案：（___）");

		// 获取答案
		Gson json = new Gson();
		// QANSWER is parsed as a JSON string, which removes the surrounding quotes, before
		// StringFormatters.getBoolean decides whether the expected answer is true.
		String answer = json.fromJson(topic.QANSWER, String.class);// 内容
		// Reset before parsing, so a rebind never keeps a previous true value.
		correctValue = false;
		String answerStr = "(错误)";
		if (StringFormatters.getBoolean(answer)) {
			correctValue = true;
			answerStr = "(正确)";
			L.i("answerStr---->" + answerStr);
		}

		// 显示答案
		resolve_qanswer.setText("正确答案：" + answerStr);

		if (TextUtils.isEmpty(answerStr)) {
			hasResolve = false;
		} else {
			hasResolve = true;
		}

	}

	private void findViews() {
		scrollView = (ScrollView) fragView.findViewById(R.id.topic_content_rootscrollview);
		content_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_content_rootlayout);
		resolve_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_resolve_rootlayout);

		// Read again further down before the first switch uses it; the value is the same both
		// times.
		screenDensity = getResources().getDisplayMetrics().densityDpi;

		// 内容设置
		contentWebView = (WebView) fragView.findViewById(R.id.content_webview);

		analysisLayout = (LinearLayout) fragView.findViewById(R.id.analysis_ll);
		analysisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);
		screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings analysisSettings = analysisWebView.getSettings();
		// 根据屏幕密度设置显示大小.
		ZoomDensity analysisZoomDensity = ZoomDensity.MEDIUM;
		// Low density uses the CLOSE default zoom and medium uses MEDIUM. The higher buckets keep
		// MEDIUM but set an initial scale in percent (50, 95, 130, 130, 150). A density not listed
		// keeps MEDIUM with no initial scale.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:// 120
			analysisZoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			analysisZoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH://240
			analysisWebView.setInitialScale(50);
			break;
		case DisplayMetrics.DENSITY_XHIGH://320
			analysisWebView.setInitialScale(95);
			break;
		case DisplayMetrics.DENSITY_400:// 400
			analysisWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:// 480
			analysisWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:// 640
			analysisWebView.setInitialScale(150);
			break;
		}
		analysisSettings.setBuiltInZoomControls(true);
		analysisSettings.setJavaScriptEnabled(true);
		analysisSettings.setSupportZoom(false);// 不支持缩放
		analysisSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		// 基于窗口自适应展示问题
		analysisSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Replaces the MEDIUM default set a few lines above with the zoom chosen by density.
		analysisWebView.getSettings().setDefaultZoom(analysisZoomDensity);
		analysisWebView.setBackgroundColor(this.getResources().getColor(R.color.transparent));
		if (showAnalysis) {
			analysisLayout.setVisibility(View.VISIBLE);
		} else {
			analysisLayout.setVisibility(View.GONE);
		}

		WebSettings settings = contentWebView.getSettings();

		// 根据屏幕密度设置显示大小.
		ZoomDensity contentZoomDensity = ZoomDensity.MEDIUM;
		// Same density table as for the analysis view, applied to the question content.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:// 120
			contentZoomDensity = ZoomDensity.CLOSE;
			Log.i("mymmym", "1");
			break;
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			contentZoomDensity = ZoomDensity.MEDIUM;
			Log.i("mymmym", "2");
			break;
		case DisplayMetrics.DENSITY_HIGH:// 240
			contentWebView.setInitialScale(50);
			Log.i("mymmym", "3");
			break;
		case DisplayMetrics.DENSITY_XHIGH:// 320
			contentWebView.setInitialScale(95);
			Log.i("mymmym", "4");
			break;
		case DisplayMetrics.DENSITY_400:// 400
			contentWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:// 480
			contentWebView.setInitialScale(130);
			Log.i("mymmym", "5");
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:// 640
			contentWebView.setInitialScale(150);
			break;
		}

		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);// 不支持缩放
		settings.setDefaultZoom(ZoomDensity.MEDIUM);
		// 基于窗口自适应展示问题
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDefaultZoom(contentZoomDensity);
		contentWebView.setBackgroundColor(this.getResources().getColor(R.color.transparent));

		content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);

		resolve_qanswer = (TextView) fragView.findViewById(R.id.resolve_qanswer);
		resolveWebView = (WebView) fragView.findViewById(R.id.resolve_qanswer_webview);
		WebSettings resolveSettings = resolveWebView.getSettings();
		// 根据屏幕密度设置显示大小.
		ZoomDensity resolveZoomDensity = ZoomDensity.MEDIUM;
		// Same density table again, this time for the answer WebView's initial scale.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:// 120
			resolveZoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:// 160
			resolveZoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH://240
			resolveWebView.setInitialScale(50);
			break;
		case DisplayMetrics.DENSITY_XHIGH://320
			resolveWebView.setInitialScale(95);
			break;
		case DisplayMetrics.DENSITY_400:// 400
			Log.i("realsize", "400");
			resolveWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXHIGH:// 480
			resolveWebView.setInitialScale(130);
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:// 640
			resolveWebView.setInitialScale(150);
			break;
		}
		resolveSettings.setBuiltInZoomControls(true);
		resolveSettings.setJavaScriptEnabled(true);
		resolveSettings.setSupportZoom(false);// 不支持缩放
		resolveSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		// 基于窗口自适应展示问题
		resolveSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		resolveWebView.getSettings().setDefaultZoom(contentZoomDensity);
		resolveWebView.setBackgroundColor(this.getResources().getColor(R.color.transparent));

		// 回复信息
		reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);// 输入我的回复
		reply_img_correct = (ImageView) fragView.findViewById(R.id.reply_img_correct);
		reply_img_wrong = (ImageView) fragView.findViewById(R.id.reply_img_wrong);
		// 查看解析按钮
		show_resolve = (ScrollForeverTextView) fragView.findViewById(R.id.show_resolve);
		// Runs for every touch event on the link, not once per click. Returning false leaves the
		// event unconsumed, so the view still gets its normal touch handling.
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

		mCorrectIV = (ImageView) fragView.findViewById(R.id.content_whether_answer_correct); // 选项A
		mWrongIV = (ImageView) fragView.findViewById(R.id.content_whether_answer_wrong); // 选项B

		// Tapping the "correct" image enables next and reports "A". In test mode it shows only the
		// chosen answer text. Otherwise checkReply rewrites that text and the correct or wrong
		// mark is shown.
		mCorrectIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 允许按下一步
				btn_next.setEnabled(true);
				// 正确
				reply_text.setText("我的答案：(正确)");
				// The callback is notified even in test mode, so the host records the choice
				// whether or not it is graded here.
				callback.onCallbackResult("A");
				if (!isTest) {
					boolean isCorrect = checkReply(true);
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
		// Mirror of the correct-answer handler: reports "B" and grades the choice as false.
		mWrongIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 允许按下一步
				btn_next.setEnabled(true);
				// 错误
				reply_text.setText("我的答案：(错误)");
				callback.onCallbackResult("B");
				if (!isTest) {
					boolean isCorrect = checkReply(false);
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
		// 上一步按钮
		btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
		// 下一步按钮
		btn_next = (Button) fragView.findViewById(R.id.content_next_btn);

		content_action_return_root = (LinearLayout) fragView.findViewById(R.id.content_action_return_root);
		content_action_operate_root = (LinearLayout) fragView.findViewById(R.id.content_action_operate_root);
		// 返回键
		btn_return = (Button) fragView.findViewById(R.id.return_btn);
		// Closes the whole activity, not just this page.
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

		// 答案设置
		qtypeTest = (TextView) fragView.findViewById(R.id.content_qtype);

		// test ui
		qtypeTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_next.setEnabled(true);
			}
		});
	}

	/**
	 * Scrolls the root ScrollView by the full measured height of the content layout, which brings
	 * the newly shown answer panel into view.
	 */
	private void scrollToResolveCorrect() {
		scrollToBottom(scrollView, content_rootlayout);
	}

	// 指定View滚动的方法
	public void scrollToBottom(final View scroll, final View inner) {
		// Creates a Handler on the calling thread's looper; the callers here run on the UI thread,
		// so the Runnable does too.
		Handler mHandler = new Handler();

		// The 500 ms delay lets the layout pass that follows the visibility change run, so
		// getMeasuredHeight includes the panel just shown.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (scroll == null || inner == null) {
					return;
				}
				int offset = inner.getMeasuredHeight() ;
				if (offset < 0) {
					offset = 0;
				}

				// smoothScrollTo is used only for a ScrollView; any other view jumps straight to
				// the offset.
				if (scroll instanceof ScrollView) {
					((ScrollView) scroll).smoothScrollTo(0, offset);
				} else {
					scroll.scrollTo(0, offset);
				}

			}
		}, 500); // delay 500 ms
	}

	/**
	 * Writes the chosen answer into reply_text and returns whether it matches correctValue. For
	 * example, correctValue true and a "wrong" tap (value false) return false, so the callers show
	 * the wrong mark.
	 */
	private boolean checkReply(boolean value) {
		if (value) {
			reply_text.setText("我的答案：（ 正确 ）");
		} else {
			reply_text.setText("我的答案：（ 错误 ）");
		}
		return correctValue == value;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the statistics service can measure how long this
		// page is shown.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
