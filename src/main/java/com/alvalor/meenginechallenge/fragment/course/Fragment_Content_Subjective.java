/*
 * Shows one subjective question as a page: the question HTML in a WebView, an optional audio
 * button, a hidden correct-answer section, an analysis WebView, a text field for the learner's
 * answer, and previous/next/return controls. onCreateView runs initArguments, findViews, bindData
 * and ensureUI in that order. Arguments must be read first because findViews uses showAnaylsis,
 * and the views must exist before bindData fills them. Answers and navigation are passed to the
 * inherited callback through onCallbackResult, onPrevious and onNext, so the host decides what a
 * page change or a submitted answer means.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.utils.CheckImgTag;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.VoiceResolveUtil;
import com.alvalor.meenginechallenge.widget.MyVoice;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

/**
 * The lint check is suppressed because this fragment takes its topic through a non-default
 * constructor; the host also puts it into the arguments Bundle, which initArguments reads.
 */
@SuppressLint("ValidFragment")
public class Fragment_Content_Subjective extends FragmentContentBase {


	/**
	 * Set by the two-argument constructor, and read back from the arguments ("topic",
	 * "showAnalysis") by initArguments when the system recreates the fragment.
	 */
	Topic topic;
	/**
	 * Chooses in findViews whether the analysis layout is shown (true) or removed from layout
	 * (false).
	 */
	private boolean showAnaylsis;

	public Fragment_Content_Subjective() {
	}

	public Fragment_Content_Subjective(Topic topic, boolean showAnaylsis) {
		this.topic = topic;
		this.showAnaylsis = showAnaylsis;
	}

	/**
	 * Root of the inflated layout; findViews looks up every widget in it, so it must be assigned
	 * before findViews runs.
	 */
	View fragView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		fragView = inflater.inflate(R.layout.fragment_content_subjective, container, false);
		// Replaces any values given to the constructor with those in the arguments Bundle, so the
		// Bundle must hold "topic" even when the two-argument constructor was used.
		initArguments();
		findViews();
		bindData();

		ensureUI();
		// In this mode the previous/next row is swapped for the row holding only the return
		// button.
		if(isCancelNextAndPrevious() == true){
			content_action_operate_root.setVisibility(View.GONE);
			content_action_return_root.setVisibility(View.VISIBLE);
		}
		
		// Runs after ensureUI because ensureUI disables next on multi-page sets; the argument can
		// turn it back on.
		if (isEnableNext == true) {
			btn_next.setEnabled(true);
		}
		return fragView;
	}

	/**
	 * Sets up the navigation buttons from pageIndex and pageCount. Example with 5 pages: at index
	 * 0 previous is disabled and next is disabled; at index 4 next is relabelled "提交" (submit).
	 * With pageCount 0 next is hidden entirely, and with pageCount 1 next starts enabled.
	 */
	private void ensureUI() {
		L.i("topics----" + pageCount + "   " + pageIndex);
		if (pageCount > 0) {

			// 设置前一题是否只读
			if (pageIndex <= 0) {
				btn_previous.setEnabled(false);
			} else {
				btn_previous.setEnabled(true);
			}

			// 设置最后一题按钮为提交
			if (pageIndex >= pageCount - 1) {
				btn_next.setText("提交");
			}

		} else {
			L.i("topics----gone");

			btn_next.setVisibility(View.GONE);
		}

		// Only a single-page set starts with next enabled; otherwise next waits for an answer
		// button or the type label to enable it.
		if (pageCount == 1) {
			btn_next.setEnabled(true);
		} else {
			btn_next.setEnabled(false);
		}
	}

	/**
	 * 初始化参数
	 */
	private void initArguments() {
		// getArguments returns null when no Bundle was set, and the following reads would then
		// throw, so the host must always supply arguments.
		Bundle bundle = getArguments();
		// A missing "topic" key leaves topic null, and bindData would then fail on its first field
		// access.
		topic = (Topic) bundle.getSerializable("topic");
		showAnaylsis = bundle.getBoolean("showAnalysis");
		pageIndex = bundle.getInt("pageIndex");
		pageCount = bundle.getInt("pageCount");
		// Defaults to false, so next stays as ensureUI leaves it unless the host asks otherwise.
		isEnableNext = bundle.getBoolean("isEnableNext",false);
		L.i("当前fragment参数:" + pageIndex + "  " + pageCount);

	}

	/**
	 * Fills the views from topic: question HTML, audio URL, hidden correct answer, analysis HTML,
	 * type/count/score label and an empty "my answer" line. It also sets hasVoice and hasResolve
	 * for later use.
	 */
	private void bindData() {
		// 题干：
		String htmlText = topic.QCONTENT_TV;
		// The question HTML is converted by CheckImgTag before loading; the WebView gets the
		// converted text, not the raw field.
		htmlText = CheckImgTag.conventQContentTV2(htmlText);
		// A null base URL means relative links and images in the HTML have no base to resolve
		// against.
		contentWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

		// 声音：
		String newVoiceUrl = VoiceResolveUtil.getMp3Url(topic.QCONTENT);
		// When no primary MP3 URL is found, the button is hidden first and shown again only if the
		// extended lookup finds one.
		if(TextUtils.isEmpty(newVoiceUrl)){
			L.i("mp3 not exist----------------");
			hasVoice = false;
			content_mp3_btn.setVisibility(View.GONE);
			String otherVoiceUrl = VoiceResolveUtil.getMp3UrlExtend(topic.QCONTENT);
			if(TextUtils.isEmpty(otherVoiceUrl) == false){
				//先解码
				otherVoiceUrl = Uri.decode(otherVoiceUrl);
				L.i("otherVoiceUrl  decode---" + otherVoiceUrl);
			}
			// Checked again after decoding, since the value handed to the button is the decoded
			// one.
			if (TextUtils.isEmpty(otherVoiceUrl) == false) {
				L.i("otherVoiceUrl voice--->" + otherVoiceUrl);
				hasVoice = true;
				content_mp3_btn.setVisibility(View.VISIBLE);
				content_mp3_btn.setVoiceUrl(otherVoiceUrl);
			}
		}else{
			//先解码
			newVoiceUrl = Uri.decode(newVoiceUrl);
			L.i("mp3 exist--->" + newVoiceUrl);
			hasVoice = true;
			content_mp3_btn.setVisibility(View.VISIBLE);
			content_mp3_btn.setVoiceUrl(newVoiceUrl);
		}
		
		//解析及正确答案
		resolve_rootlayout.setVisibility(View.GONE);
		// topic.QANSWER must be non-null here; toString on null would throw.
		resolve_qanswer.setText("正确答案: " + topic.QANSWER.toString());
		String topicAnalytic = topic.ANALYTIC_TV;
		L.i("解析--->" + topicAnalytic);
		// An empty analysis leaves the analysis WebView with nothing loaded.
		if(!TextUtils.isEmpty(topicAnalytic)){
			anaylsisWebView.loadDataWithBaseURL(null, topicAnalytic, "text/html", "utf-8", null);
		}
		
		qtypeTest.setText("题目类型:" + topic.QTYPE + " " + "答案数: " + topic.OPTIONSNUM + " 分值: " + topic.SCORE);

		reply_img_correct.setVisibility(View.GONE);
		reply_img_wrong.setVisibility(View.GONE);
		show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));
		show_resolve.setVisibility(View.GONE);
		reply_text.setText("我的答案：（___）");		
		// hasResolve gates the show_resolve touch listener: with an empty answer, touching it
		// reveals nothing.
		if(TextUtils.isEmpty(topic.QANSWER.toString())){
			hasResolve = false;
		}else{
			hasResolve = true;
		}
		
	}

	/**
	 * 是否有声音内容
	 */
	private boolean hasVoice = false;
	/**
	 * 是否有解析内容
	 */
	private boolean hasResolve = false;

	private TextView resolve_qanswer;
	private WebView contentWebView;
	
	private ScrollView scrollView;
	private LinearLayout content_rootlayout;
	private LinearLayout resolve_rootlayout;
	private LinearLayout anaylsisLayout;
	private WebView anaylsisWebView;
	private WebView resolveWebView;
	/**
	 * Holds densityDpi, e.g. 320 on an xhdpi screen, used to choose WebView scaling.
	 */
	private int screenDensity;// 屏幕密度

	/**
	 * 回复状态图布局
	 */
	private ImageView reply_img_correct, reply_img_wrong;
	/**
	 * 回复文字
	 */
	private TextView reply_text;
	private ScrollForeverTextView show_resolve;

	private EditText mAnswerAreaET;
	private Button mSubjectiveCorrectBtn;
	private Button mSubjectiveWrongBtn;

	private void findViews() {
		scrollView = (ScrollView) fragView.findViewById(R.id.topic_content_rootscrollview);
		content_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_content_rootlayout);
		resolve_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_resolve_rootlayout);
		
		// 解析
		anaylsisLayout = (LinearLayout) fragView.findViewById(R.id.analysis_ll);
		anaylsisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);
		screenDensity= getResources().getDisplayMetrics().densityDpi;
		WebSettings settings = anaylsisWebView.getSettings();

		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Low and medium densities choose a default zoom; higher densities instead fix the initial
		// scale as a percentage. Example: 320 dpi gives setInitialScale(95), 480 gives 130.
		// Densities not listed keep MEDIUM zoom with no initial scale.
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;// 120
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;// 160
		case DisplayMetrics.DENSITY_HIGH:
			anaylsisWebView.setInitialScale(50);
			break;// 240
		case DisplayMetrics.DENSITY_XHIGH:
			anaylsisWebView.setInitialScale(95);
			break;// 320
		case DisplayMetrics.DENSITY_400:
			anaylsisWebView.setInitialScale(130);
			break;// 400
		case DisplayMetrics.DENSITY_XXHIGH:
			anaylsisWebView.setInitialScale(130);
			break;// 480
		case DisplayMetrics.DENSITY_XXXHIGH:
			anaylsisWebView.setInitialScale(150);
			break;// 640
		default:
			break;
		}
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		// The density-based value set just below replaces this MEDIUM default, so the later call
		// decides the final zoom.
		settings.setDefaultZoom(ZoomDensity.MEDIUM);
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		anaylsisWebView.getSettings().setDefaultZoom(zoomDensity);
		anaylsisWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
		
		if(showAnaylsis){
			anaylsisLayout.setVisibility(View.VISIBLE);
		}else{
			anaylsisLayout.setVisibility(View.GONE);
		}
		
		//题干
		contentWebView = (WebView) fragView.findViewById(R.id.content_webview);

		// The question WebView gets the same density mapping as the analysis WebView, with its own
		// zoom variable.
		WebSettings contentSettings = contentWebView.getSettings();

		ZoomDensity contentZoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
		    contentZoomDensity = ZoomDensity.CLOSE;
		    Log.i("mymmym", "1");
		    break;// 120
		case DisplayMetrics.DENSITY_MEDIUM:
		    contentZoomDensity = ZoomDensity.MEDIUM;
		    Log.i("mymmym", "2");
		    break;// 160
		case DisplayMetrics.DENSITY_HIGH:
		    contentWebView.setInitialScale(50);
		    Log.i("mymmym", "3");
		    break;// 240
		case DisplayMetrics.DENSITY_XHIGH:
		    contentWebView.setInitialScale(95);
		    Log.i("mymmym", "4");
		    break;// 320
		case DisplayMetrics.DENSITY_400:
		    contentWebView.setInitialScale(130);
		    break;// 400
		case DisplayMetrics.DENSITY_XXHIGH:
		    contentWebView.setInitialScale(130);
		    Log.i("mymmym", "5");
		    break;// 480
		case DisplayMetrics.DENSITY_XXXHIGH:
		    contentWebView.setInitialScale(150);
		    break;// 640
		default:
		    break;
		}
		contentSettings.setBuiltInZoomControls(true);
		contentSettings.setJavaScriptEnabled(true);
		contentSettings.setSupportZoom(false);
		contentSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		contentSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		contentWebView.getSettings().setDefaultZoom(contentZoomDensity);
		contentWebView.setBackgroundColor(getResources().getColor(R.color.transparent));

		content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);
		resolve_qanswer = (TextView) fragView.findViewById(R.id.resolve_qanswer);

		//解析及正确答案
		resolveWebView = (WebView) fragView.findViewById(R.id.resolve_qanswer_webview);
		WebSettings resolveSettings = resolveWebView.getSettings();

		ZoomDensity resolveZoomDensity = ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			resolveZoomDensity = ZoomDensity.CLOSE;
			break;// 120
		case DisplayMetrics.DENSITY_MEDIUM:
			resolveZoomDensity = ZoomDensity.MEDIUM;
			break;// 160
		case DisplayMetrics.DENSITY_HIGH:
			resolveWebView.setInitialScale(50);
			break;// 240
		case DisplayMetrics.DENSITY_XHIGH:
			resolveWebView.setInitialScale(95);
			break;// 320
		case DisplayMetrics.DENSITY_400:
			Log.i("realsize", "400");
			resolveWebView.setInitialScale(130);
			break;// 400
		case DisplayMetrics.DENSITY_XXHIGH:
			resolveWebView.setInitialScale(130);
			break;// 480
		case DisplayMetrics.DENSITY_XXXHIGH:
			resolveWebView.setInitialScale(150);
			break;// 640
		default:
			break;
		}
		resolveSettings.setBuiltInZoomControls(true);
		resolveSettings.setJavaScriptEnabled(true);
		resolveSettings.setSupportZoom(false);
		resolveSettings.setDefaultZoom(ZoomDensity.MEDIUM);
		resolveSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// Uses the question view's zoom value; it equals resolveZoomDensity because both come from
		// the same mapping of the same density.
		resolveWebView.getSettings().setDefaultZoom(contentZoomDensity);
		resolveWebView.setBackgroundColor(getResources().getColor(R.color.transparent));

		reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);
		reply_img_correct = (ImageView) fragView.findViewById(R.id.reply_img_correct);
		reply_img_wrong = (ImageView) fragView.findViewById(R.id.reply_img_wrong);

		show_resolve = (ScrollForeverTextView) fragView.findViewById(R.id.show_resolve);
		// Returning false lets the touch event go on to the view's own handling after the section
		// is revealed.
		show_resolve.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(hasResolve){
					resolve_rootlayout.setVisibility(View.VISIBLE);
					scrollToResolveCorrect();
				}
				return false;
			}
		});

		mAnswerAreaET = (EditText) fragView.findViewById(R.id.content_subjective_answer_edittext);
		mSubjectiveCorrectBtn = (Button) fragView.findViewById(R.id.content_subjective_answer_correct_btn);
		mSubjectiveWrongBtn = (Button) fragView.findViewById(R.id.content_subjective_answer_wrong_btn);

		// Shared by both answer buttons, so each reports the same typed text and neither tells the
		// callback which button was pressed. Any press enables next and echoes the answer into the
		// "my answer" line.
		OnClickListener myOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				btn_next.setEnabled(true);

				String answer = mAnswerAreaET.getText().toString();
				reply_text.setText("我的答案：(" + answer + ")");
				callback.onCallbackResult(answer);

			}
		};
		mSubjectiveCorrectBtn.setOnClickListener(myOnClickListener);
		mSubjectiveWrongBtn.setOnClickListener(myOnClickListener);

		btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
		btn_next = (Button) fragView.findViewById(R.id.content_next_btn);
		
		content_action_return_root = (LinearLayout) fragView.findViewById(R.id.content_action_return_root);
		content_action_operate_root = (LinearLayout) fragView.findViewById(R.id.content_action_operate_root);

		
		btn_return= (Button) fragView.findViewById(R.id.return_btn);
		btn_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the whole host activity, not just this page.
				getActivity().finish();
			}
		});

		btn_previous.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onPrevious();
			}
		});

		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onNext();
			}
		});
		
		qtypeTest = (TextView) fragView.findViewById(R.id.content_qtype);
		// Tapping the type label is a second way to enable next without answering.
		qtypeTest.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_next.setEnabled(true);
			}
		});

	}


	private Button btn_previous;
	private Button btn_next;
	private Button btn_return;
	private LinearLayout content_action_return_root;
	private LinearLayout content_action_operate_root;

	/**
	 * test
	 */
	private TextView qtypeTest;

	private MyVoice content_mp3_btn;


	private int pageCount, pageIndex;

	/**
	 * 滚动到正确答案
	 */
	private  void scrollToResolveCorrect() { 
		// Scrolls to the full measured height of the content layout, i.e. its bottom, where the
		// revealed answer sits.
		scrollToBottom(scrollView, content_rootlayout);
	}
	
	  /**
	   * Waits 500 ms so the newly visible section has been laid out and measured before its height
	   * is read. The Handler is bound to the calling thread's Looper, so this must be called from
	   * a thread that has one, such as the UI thread in the touch listener.
	   */
	  public void scrollToBottom(final View scroll, final View inner) { 

          Handler mHandler = new Handler();
          mHandler.postDelayed(new Runnable() {
              public void run() { 
                  if (scroll == null || inner == null) {
                      return;
                  }
 
                  int offset = inner.getMeasuredHeight();
                  // Clamps a negative height to 0 so the scroll never targets a position above the
                  // top.
                  if (offset < 0) {
                      offset = 0;
                  }
 
                  // A ScrollView scrolls smoothly; any other view jumps straight to the offset.
                  if (scroll instanceof ScrollView) {
                      ((ScrollView) scroll).smoothScrollTo(0, offset);
                  } else {
                      scroll.scrollTo(0, offset);
                  }
              }
          }, 500); 
      }

      @Override
		public void onResume() {
			super.onResume();
			// Baidu Mobile Stats page tracking; each onResume report is paired with the onPause
			// report below.
			StatService.onResume(this);
		}
		 public void onPause() {
			super.onPause();
			StatService.onPause(this);
			
		}
}
