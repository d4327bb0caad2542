/*
 * Shows one text-type quiz topic: its HTML body in a WebView, an optional audio button, a hidden
 * correct-answer section, an optional analysis section, and previous/next/return buttons.
 * onCreateView runs initArguments, findViews, bindData and ensureUI in that order. Arguments must
 * be read before views are configured, because findViews uses showAnalysis. Views must be looked
 * up before bindData writes into them. Previous and next are passed to the inherited callback, and
 * the resume and pause hooks report the page to StatService.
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
 * 文字类知识点
 * 
 */
@SuppressLint("ValidFragment")
public class Fragment_Content_Text extends FragmentContentBase
{
	/**
	 * Shown only when showAnalysis is true; findViews decides this once.
	 */
	private LinearLayout analysisLayout;
	private WebView analysisWebView;
	/**
	 * The screen's densityDpi, used to choose the initial scale and default zoom of each of the
	 * three web views.
	 */
	private int screenDensity;
	private ScrollView scrollView;
	private WebView contentWebView;// 当前内容的
	private WebView resolveWebView;// 解析内容的
	private MyVoice content_mp3_btn;
	/** 正确答案 */
	private TextView resolve_qanswer;
	/** 查看答案 */
	private ScrollForeverTextView show_resolve;
	private LinearLayout resolve_rootlayout;
	private LinearLayout content_rootlayout;
	private ImageView reply_img_correct;// 回复的时候的正错
	private ImageView reply_img_wrong;
	private TextView reply_text;
	private TextView qtypeTest;
	private LinearLayout content_action_return_root;
	private LinearLayout content_action_operate_root;
	private Button btn_return;
	private Button btn_previous;
	private Button btn_next;
	/**
	 * True when the topic's answer string is non-empty; a touch on show_resolve reveals the answer
	 * section only when this is set.
	 */
	private boolean hasResolve = false;
	View fragView;
	private boolean hasVoice = false;
	/**
	 * Overwritten by initArguments with the "showAnalysis" argument, which reads as false when the
	 * key is missing, so a value passed only to the constructor does not survive.
	 */
	public boolean showAnalysis = false;
	/** Fragment的页数 */
	private int pageCount;
	/** Fragment的索引 */
	private int pageIndex;
	/**
	 * Replaced by the "topic" argument in initArguments; bindData dereferences it, so the
	 * arguments must carry a Topic under that key.
	 */
	Topic topic;

	/**
	 * Used when the system recreates the fragment; all state then comes from the arguments Bundle.
	 */
	public Fragment_Content_Text()
	{
	}

	/**
	 * The system recreates fragments through the no-argument constructor and restores only the
	 * arguments Bundle, so the host puts topic and showAnalysis there too and initArguments reads
	 * them back.
	 */
	public Fragment_Content_Text(Topic t, boolean showAnalysis)
	{
		this.topic = t;

		this.showAnalysis = showAnalysis;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The third argument is false because the fragment returns the view and the container
		// attaches it.
		fragView = inflater.inflate(R.layout.fragment_content_text, container, false);

		initArguments();// 初始化参数
		findViews();// 初始化view
		bindData();// 初始化data
		ensureUI();
		
		
		// In this mode the previous/next bar is swapped for the bar holding only the return
		// button.
		if (isCancelNextAndPrevious())
		{
			content_action_operate_root.setVisibility(View.GONE);
			content_action_return_root.setVisibility(View.VISIBLE);
		}
		if (isEnableNext)
		{
			btn_next.setEnabled(true);
		}
		

		return fragView;
	}

	/** 确保UI显示的状况 */
	private void ensureUI()
	{

		// With pageCount 5, pageIndex 0 disables previous, and pageIndex 4 (the last page)
		// relabels next as submit; with pageCount 0, next is hidden and previous keeps its layout
		// state.
		L.i("topics----" + pageCount + "   " + pageIndex);
		if (pageCount > 0)
		{

			// 初始化UI
			if (pageIndex <= 0)
			{
				btn_previous.setEnabled(false);
			}
			else
			{
				btn_previous.setEnabled(true);
			}
			/* 最后一个显示提交 */
			if (pageIndex >= pageCount - 1)
			{
				btn_next.setText("提交");
			}
		}
		else
		{
			L.i("topics----gone");
			btn_next.setVisibility(View.GONE);
		}
		// Next ends up enabled in every case, including the last page, so that submit can be
		// tapped.
		btn_next.setEnabled(true);
	}

	private void initArguments()
	{
		// getArguments must not be null here; missing int keys read as 0 and missing boolean keys
		// as false.
		Bundle bundle = this.getArguments();
		topic = (Topic) bundle.getSerializable("topic");
		showAnalysis = bundle.getBoolean("showAnalysis");
		/* 当前是Fragment的索引 */
		this.pageIndex = bundle.getInt("pageIndex");
		/* 当前是Fragment的总页数 */
		this.pageCount = bundle.getInt("pageCount");

		isEnableNext = bundle.getBoolean("isEnableNext", false);

		L.i("当前fragment参数:" + pageIndex + "  " + pageCount);
	}

	private void bindData()
	{
		// The topic HTML is rewritten by CheckImgTag before it is loaded.
		String htmlText = topic.QCONTENT_TV;
		htmlText = CheckImgTag.conventQContentTV2(htmlText);

		L.i("content_tv--->" + htmlText);

		// With a null base URL, relative links in the HTML have nothing to resolve against; the
		// string is treated as UTF-8 text/html.
		contentWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

		/** 读取音频 */

		String voiceUrl = VoiceResolveUtil.getMp3Url(topic.QCONTENT);// 拿到对应的mp3 voiceUrl

		// If the primary lookup on QCONTENT finds nothing, the button is hidden first and shown
		// again only if the extended lookup returns a URL. Uri.decode turns percent-escapes back
		// into characters before the URL reaches the player.
		if (TextUtils.isEmpty(voiceUrl))
		{

			L.i("mp3 not exist----------------");

			hasVoice = false;

			content_mp3_btn.setVisibility(View.GONE);

			voiceUrl = VoiceResolveUtil.getMp3UrlExtend(topic.QCONTENT);

			if (!TextUtils.isEmpty(voiceUrl))
			{

				voiceUrl = Uri.decode(voiceUrl);

				L.i("otherVoiceUrl  decode---" + voiceUrl);
			}
			if (!TextUtils.isEmpty(voiceUrl))
			{

				L.i("otherVoiceUrl voice--->" + voiceUrl);

				hasVoice = true;

				content_mp3_btn.setVisibility(View.VISIBLE);

				content_mp3_btn.setVoiceUrl(voiceUrl);
			}

		}
		else
		{

			voiceUrl = Uri.decode(voiceUrl);// 切换去除干扰的字符编码

			L.i("mp3 exist--->" + voiceUrl);

			hasVoice = true;

			content_mp3_btn.setVisibility(View.VISIBLE);

			content_mp3_btn.setVoiceUrl(voiceUrl);
		}

		// 题目的解析【这块先放在这里等待添加】

		resolve_rootlayout.setVisibility(View.GONE);

		// QANSWER must be non-null, because toString is called on it here and again below.
		resolve_qanswer.setText("正确答案: " + topic.QANSWER.toString());// 这里需要修改

		String anasysis = topic.ANALYTIC_TV;

		L.i("解析--->" + anasysis);

		// When the analysis is empty, nothing is loaded and the analysis view stays blank.
		if (!TextUtils.isEmpty(anasysis))
		{

			analysisWebView.loadDataWithBaseURL(null, anasysis, "text/html", "utf-8", null);
		}

		// 回复分析
		qtypeTest.setText("题目类型:" + topic.QTYPE + " 答案数: " + topic.OPTIONSNUM + " 分值: " + topic.SCORE);
		reply_img_correct.setVisibility(View.GONE);
		reply_img_wrong.setVisibility(View.GONE);
		show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));
		show_resolve.setVisibility(View.GONE);
		reply_text.setText("我的答案：（___）");// 回复没有在这里显示，先保留位置

		// An empty answer leaves hasResolve false, so touching show_resolve then does nothing.
		if (TextUtils.isEmpty(topic.QANSWER.toString()))
		{
			hasResolve = false;
		}
		else
		{
			hasResolve = true;
		}
	}

	private void findViews()
	{
		scrollView = (ScrollView) fragView.findViewById(R.id.topic_content_rootscrollview);
		content_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_content_rootlayout);
		resolve_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_resolve_rootlayout);

		analysisLayout = (LinearLayout) fragView.findViewById(R.id.analysis_ll);
		analysisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);
		screenDensity = getResources().getDisplayMetrics().densityDpi;

		WebSettings analysisSettings = analysisWebView.getSettings();
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		// Low density picks CLOSE zoom and medium keeps MEDIUM. Higher buckets instead set an
		// initial scale in percent, for example 95 for 320 dpi. Any other density, such as 213
		// dpi, matches no case and keeps MEDIUM with no initial scale.
		switch (screenDensity)
		{
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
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

		analysisSettings.setBuiltInZoomControls(true);
		// JavaScript is enabled so scripts inside the analysis HTML can run.
		analysisSettings.setJavaScriptEnabled(true);
		// Zoom support is off, so the built-in zoom controls enabled above have no gesture to act
		// on.
		analysisSettings.setSupportZoom(false);
		// This MEDIUM default is replaced two lines below by the density choice; the later call
		// wins.
		analysisSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		analysisSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		analysisWebView.getSettings().setDefaultZoom(zoomDensity);
		// A transparent background lets the fragment's layout show behind the HTML.
		analysisWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Relies on initArguments having already set showAnalysis.
		if(showAnalysis)
		{
			analysisLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			analysisLayout.setVisibility(View.GONE);
		}
		

		
		// The content view gets the same density-based scale and settings as the analysis view.
		contentWebView = (WebView) fragView.findViewById(R.id.content_webview);
		WebSettings contentSettings = contentWebView.getSettings();
		WebSettings.ZoomDensity contentZoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity)
		{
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
		}

		contentSettings.setBuiltInZoomControls(true);
		contentSettings.setJavaScriptEnabled(true);
		contentSettings.setSupportZoom(false);
		contentSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		contentSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		contentWebView.getSettings().setDefaultZoom(contentZoomDensity);
		contentWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
		content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);

		resolve_qanswer = (TextView) fragView.findViewById(R.id.resolve_qanswer);
		resolveWebView = (WebView) fragView.findViewById(R.id.resolve_qanswer_webview);

		WebSettings resolveSettings = resolveWebView.getSettings();
		WebSettings.ZoomDensity resolveZoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity)
		{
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
		}

		resolveSettings.setBuiltInZoomControls(true);
		resolveSettings.setJavaScriptEnabled(true);
		resolveSettings.setSupportZoom(false);
		resolveSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		resolveSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		resolveWebView.getSettings().setDefaultZoom(contentZoomDensity);
		resolveWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
		reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);
		reply_img_correct = (ImageView) fragView.findViewById(R.id.reply_img_correct);
		reply_img_wrong = (ImageView) fragView.findViewById(R.id.reply_img_wrong);
		show_resolve = (ScrollForeverTextView) fragView.findViewById(R.id.show_resolve);

		// Returning false leaves the touch unconsumed, and the handler runs for every touch event.
		// A single tap can therefore schedule more than one delayed scroll.
		show_resolve.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (hasResolve)
				{
					resolve_rootlayout.setVisibility(View.VISIBLE);
					scrollToResolveCorrect();
				}

				return false;
			}
		});

		btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
		btn_next = (Button) fragView.findViewById(R.id.content_next_btn);
		
		content_action_return_root = (LinearLayout) fragView.findViewById(R.id.content_action_return_root);
		content_action_operate_root = (LinearLayout) fragView.findViewById(R.id.content_action_operate_root);
		btn_return = (Button) fragView.findViewById(R.id.return_btn);
		// Return closes the whole host activity, not just this fragment.
		btn_return.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});

		btn_previous.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The host decides what previous and next do, including submitting on the last
				// page.
				callback.onPrevious();
			}
		});

		btn_next.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callback.onNext();
			}
		});

		qtypeTest = (TextView) fragView.findViewById(R.id.content_qtype);
		// Tapping the type label also re-enables next.
		qtypeTest.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				btn_next.setEnabled(true);
			}
		});
	}

	/**
	 * Scrolls to a y offset equal to the measured height of the content layout.
	 */
	private void scrollToResolveCorrect()
	{
		scrollToBottom(scrollView, content_rootlayout);
	}

	public void scrollToBottom(final View scroll, final View inner)

	{
		// The Handler is bound to the calling thread's looper. The 500 ms delay leaves time for a
		// layout pass after the visibility change, so the measured height is current when it is
		// read.
		Handler mHandler = new Handler();

		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (scroll == null || inner == null)
				{
					return;
				}
				int offset = inner.getMeasuredHeight();
				// Clamps a negative height to 0, so the scroll never targets a position above the
				// top.
				if (offset < 0)
				{
					offset = 0;
				}

				// A ScrollView gets an animated scroll, and any other view jumps straight to the
				// offset.
				if (scroll instanceof ScrollView)
				{
					((ScrollView) scroll).smoothScrollTo(0, offset);
				}
				else
				{
					scroll.scrollTo(0, offset);
				}
			}
		}, 500);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with the StatService.onPause call below so the statistics service sees when this
		// page is visible.
		StatService.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
}
