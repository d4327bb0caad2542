/*
 * Shows one multiple-choice question and checks the options the user picks against the stored
 * answer. The question HTML goes into a WebView, with an optional audio button and an analysis
 * WebView. A grid of option checkboxes sits below them. onCreateView reads the arguments, finds
 * and configures the views, and binds the topic data. It then sets up the navigation buttons and,
 * when isSetAnswer is true, replays a saved answer. All of these steps share mChooseItems:
 * bindData builds it and marks the correct options in isChoose, while hasChoose holds the user's
 * picks, which setAnswer also writes. checkChooseList compares the two flags, and
 * getAnswerForInsert turns the picks into letters for the inherited callback.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.adapter.MultipleChooseGridAdapter;
import com.alvalor.meenginechallenge.base.FragmentContentBase;
import com.alvalor.meenginechallenge.bean.ChooseM;
import com.alvalor.meenginechallenge.bean.Topic;
import com.alvalor.meenginechallenge.utils.CheckImgTag;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.alvalor.meenginechallenge.utils.VoiceResolveUtil;
import com.alvalor.meenginechallenge.widget.MyVoice;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;

import java.util.ArrayList;

/**
 * Lint is silenced because the fragment is built through a constructor with arguments. The host
 * also puts topic and showAnalysis into the arguments, so a fragment the system re-creates through
 * the empty constructor reads them back in onCreate.
 */
@SuppressLint("ValidFragment")
public class Fragment_Content_MultipleChoose extends FragmentContentBase {

    private GridView mReplyGridView;
    private MultipleChooseGridAdapter mReplyCheckBoxsAdapter;
    private Button mConfirmAnswerBtn;
    /**
     * One entry per option, in order, so index j stands for letter 'A'+j. It is rebuilt in
     * bindData each time the view is created, and the adapter receives this same list instance.
     */
    public ArrayList<ChooseM> mChooseItems;

    private ScrollView scrollView;
    private LinearLayout content_rootlayout, resolve_rootlayout, content_action_return_root,
            content_action_operate_root, analysisLayout;

    private WebView resolveWebView, contentWebView, analysisWebView;
    private MyVoice content_mp3_btn;
    private TextView resolve_qanswer, reply_text, qtypeTest;
    private ImageView reply_img_correct, reply_img_wrong;
    private Button btn_previous, btn_next, btn_return;
    private ScrollForeverTextView show_resolve; //显示正确答案的文本框
    /**
     * Both come from the arguments. A pageCount of zero hides the next button in ensureUI, and
     * pageIndex decides whether "previous" is enabled and whether "next" gets the last-page label.
     */
    private int pageIndex, pageCount;
    /**
     * When isSetAnswer is true, onCreateView replays myAnswer through setAnswer, and the last
     * page's next button reads "完成" instead of "提交".
     */
    private boolean isSetAnswer, hasVoice = false;
    /**
     * Saved answer entries, either letters A to G or 1-based option numbers. setAnswer accepts
     * both forms.
     */
    private ArrayList<String> myAnswer;
    /**
     * densityDpi, used by the three switches in findViews to choose each WebView's initial scale.
     */
    private int screenDensity;

    /**
     * bindData sets this to true only when at least one answer letter falls inside the option
     * range, so an empty or out-of-range answer never reveals the resolve section.
     */
    boolean hasResolve = false; //正确答案上面的icon跳转 是否能定位到 正确答案部分

    Topic topic;
    View fragView;
    private boolean showAnalysis; //是否显示解析

    public Fragment_Content_MultipleChoose() {
    }

    public Fragment_Content_MultipleChoose(Topic topic, boolean showAnalysis) {
        this.topic = topic;
        this.showAnalysis = showAnalysis;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. These values replace whatever the constructor
        // stored.
        topic = (Topic) getArguments().getSerializable("topic");
        showAnalysis = getArguments().getBoolean("showAnalysis");
        // Without a topic in the arguments the hosting activity is closed.
        if (topic == null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_content_multiplechoose, container, false);
        // The order matters. findViews must run before bindData, which writes into the views, and
        // bindData must run before setAnswer, which needs mChooseItems and the adapter.
        initArguments();
        findViews();
        bindData();
        ensureUI();
        // Restoring a saved answer marks the chosen options, shows the correct or wrong icon, and
        // can open the resolve section.
        if (isSetAnswer)
            setAnswer(myAnswer);

        // When navigation is cancelled, the return-only bar replaces the previous/next bar.
        if (isCancelNextAndPrevious()) {
            content_action_operate_root.setVisibility(View.GONE);
            content_action_return_root.setVisibility(View.VISIBLE);
        }
        // This runs after ensureUI, so isEnableNext re-enables "next" even when the question has
        // options.
        if (isEnableNext)
            btn_next.setEnabled(true);
        return fragView;
    }

    /**
     * Converts each saved entry to a zero-based index and sets hasChoose on that option. For
     * example, "C" becomes "3", which becomes index 2, the third option. An entry outside A to G
     * is parsed as a number as it stands. Any index below zero or past the last option is skipped.
     * After that, the method refreshes the grid, the answer text and the correctness icon. Unlike
     * the confirm button, it shows the icon even in test mode.
     */
    private void setAnswer(ArrayList<String> test) {
        for (int i = 0; i < test.size(); i++) {
            String temp = test.get(i);
            if ("A".equals(temp.trim())) {
                temp = "1";
            } else if ("B".equals(temp.trim())) {
                temp = "2";
            } else if ("C".equals(temp.trim())) {
                temp = "3";
            } else if ("D".equals(temp.trim())) {
                temp = "4";
            } else if ("E".equals(temp.trim())) {
                temp = "5";
            } else if ("F".equals(temp.trim())) {
                temp = "6";
            } else if ("G".equals(temp.trim())) {
                temp = "7";
            }
            int index = StringFormatters.str2int(temp) - 1;
            L.i("index-->" + index);
            L.i("mChooseItems.size()-->" + mChooseItems.size());
            if (index >= 0 && index < mChooseItems.size()) {
                mChooseItems.get(index).hasChoose = true;
                L.i("answer set index--->" + index);
            }
        }
        // The adapter shares mChooseItems, so this refresh draws the newly set hasChoose flags.
        mReplyCheckBoxsAdapter.notifyDataSetChanged();

        for (int i = 0; i < mChooseItems.size(); i++) {
            L.i("index--->" + i + "   " + String.valueOf(mChooseItems.get(i)));
        }

        String answer = getAnswerForInsert();
        reply_text.setText("我的答案：(" + answer + ")");
        if (checkChooseList()) {
            reply_img_correct.setVisibility(View.VISIBLE);
            reply_img_wrong.setVisibility(View.GONE);
        } else {
            reply_img_correct.setVisibility(View.GONE);
            reply_img_wrong.setVisibility(View.VISIBLE);
        }
        // The resolve section only opens when bindData found a usable correct answer.
        if (hasResolve)
            resolve_rootlayout.setVisibility(View.VISIBLE);

        L.i("hasResolve---->" + hasResolve + "  layout_resolve---->" + resolve_rootlayout.isShown());
    }

    /**
     * Sets up the navigation bar from the page position. For example, with pageCount 5, page 0
     * disables "previous" and page 4 relabels "next". A pageCount of zero hides "next" entirely.
     * The final block only changes the enabled state, not visibility.
     */
    private void ensureUI() {
        L.i("topics----" + pageCount + "   " + pageIndex);
        if (pageCount > 0) {
            if (pageIndex <= 0) {
                btn_previous.setEnabled(false);
            } else {
                btn_previous.setEnabled(true);
            }
            // Any index at or past the last page gets the finishing label. The label depends on
            // whether this page replays a saved answer.
            if (pageIndex >= (pageCount - 1)) {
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
        // A question with options starts with "next" disabled until the confirm button, the type
        // label or isEnableNext enables it. A question with zero options can move on at once.
        if (topic.OPTIONSNUM > 0) {
            btn_next.setEnabled(false);
        } else {
            btn_next.setEnabled(true);
        }
    }

    /**
     * Reads the per-page arguments. Missing booleans default to false, and missing ints default to
     * 0. myAnswer stays null when absent, which is fine because it is only used when isSetAnswer
     * is true.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        pageIndex = bundle.getInt("pageIndex");
        pageCount = bundle.getInt("pageCount");
        isTest = bundle.getBoolean("isTest", false);
        isSetAnswer = bundle.getBoolean("isSetAnswer", false);
        myAnswer = bundle.getStringArrayList("myAnswer");
        isAlwaysShowResovleAnswer = bundle.getBoolean("isAlwaysShowResovleAnswer", false);
        isEnableNext = bundle.getBoolean("isEnableNext", false);
        L.i("当前fragment参数:" + pageIndex + "  " + pageCount);
    }

    /**
     * Fills the views from the topic: question HTML, audio, analysis and type line. It then builds
     * one unchecked ChooseM per option and marks the correct ones from QANSWER. It also sets
     * hasResolve, which later decides whether the correct-answer section may be shown.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindData() {
        String htmlText = topic.QCONTENT_TV;
        htmlText = CheckImgTag.conventQContentTV2(htmlText);
        contentWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

        // 获取MP3地址的位置
        String newVoiceUrl = VoiceResolveUtil.getMp3Url(topic.QCONTENT);
        // The primary audio URL is looked up first. Only when it is empty is the extended lookup
        // tried, and the audio button stays hidden if both come back empty.
        if (TextUtils.isEmpty(newVoiceUrl)) {
            L.i("mp3 not exist----------------");
            hasVoice = false;
            content_mp3_btn.setVisibility(View.GONE);

            // 如果在QCONTENT 中没有得到对应的Mp3地址，那么他会试着从另一个地方得到
            String otherVoiceUrl = VoiceResolveUtil.getMp3UrlExtend(topic.QCONTENT);
            if (!TextUtils.isEmpty(otherVoiceUrl)) {
                // Both URL paths are percent-decoded before being handed to the voice button.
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

        // The resolve section starts hidden and is opened only by setAnswer or a touch on
        // show_resolve, and both check hasResolve first.
        resolve_rootlayout.setVisibility(View.GONE);
        resolve_qanswer.setText("qanswer : " + topic.QANSWER.toString());
        String topicAnalytic = topic.ANALYTIC_TV;

        // The analysis WebView is loaded only when there is analysis HTML. Whether it is visible
        // at all was already decided by showAnalysis in findViews.
        if (!TextUtils.isEmpty(topicAnalytic))
            analysisWebView.loadDataWithBaseURL(null, topicAnalytic, "text/html", "utf-8", null);

        qtypeTest.setText("题目类型:" + topic.QTYPE + " 答案数: " + topic.OPTIONSNUM + " 分值: "
                + topic.SCORE);

        reply_img_correct.setVisibility(View.GONE);
        reply_img_wrong.setVisibility(View.GONE);

        show_resolve.setText(Html.fromHtml("<u>查看正确答案?</u>"));

        show_resolve.setVisibility(View.GONE);
        reply_text.setText("我的答案：（___）");
        // 初始化数据
        mChooseItems = new ArrayList<ChooseM>();
        // OPTIONSNUM sets the option count. Zero or a negative value leaves the list empty, and
        // then checkChooseList returns true and getAnswerForInsert returns an empty string.
        for (int j = 0; j < topic.OPTIONSNUM; j++) {
            mChooseItems.add(new ChooseM(j, false, false));
        }
        mReplyCheckBoxsAdapter = new MultipleChooseGridAdapter(getActivity(), mChooseItems,
                new MultipleChooseGridAdapter.OnMultipleChooseCallback() {
                    // 选择的答案数据会一直返回
                    @Override
                    public void onMultipleChooseClick(ArrayList<ChooseM> nowAnswer) {
                        L.i("now Answer--->" + nowAnswer.toString());
                        btn_next.setEnabled(false);
                    }
                });
        mReplyGridView.setAdapter(mReplyCheckBoxsAdapter);
        Gson json = new Gson();
        // QANSWER is read as a JSON array, and each element is cast to String, so the elements
        // must be JSON strings.
        ArrayList<?> answer = json.fromJson(topic.QANSWER, ArrayList.class);
        String answerStr = "";
        for (int i = 0; i < answer.size(); i++) {
            String x = (String) answer.get(i);
            // Quote characters are stripped, and then only the first character counts. Subtracting
            // 65 ('A') gives the index: "B" gives 66-65 = 1, which marks the second option
            // correct. With four options, "H" gives 7, which is out of range and ignored.
            x = x.replaceAll("\"", "");
            L.i("答案中" + i + "  " + x);
            if (!TextUtils.isEmpty(x)) {
                if (x.length() >= 1) {
                    char alpha = x.charAt(0);
                    int y = alpha - 65; // 'A'-'65' 'B'-'66' 'C'-'67'
                    if (y >= 0 && y < topic.OPTIONSNUM) {
                        L.i("y=" + y);
                        mChooseItems.get(y).isChoose = true;
                        // Only letters that marked an option are collected, each followed by a
                        // space. This text replaces the earlier "qanswer :" label.
                        answerStr += x + " ";
                    }
                }
            }
        }
        resolve_qanswer.setText("正确答案：" + answerStr);
        // An empty collected string means no option was marked correct.
        if (TextUtils.isEmpty(answerStr)) {
            hasResolve = false;
        } else {
            hasResolve = true;
        }

    }

    /**
     * Finds the views and wires their listeners. The analysis, content and resolve WebViews each
     * get the same density-based setup. Densities not listed in a switch keep the MEDIUM default
     * zoom and no initial scale. For example, a densityDpi of 480 (XXHIGH) gives an initial scale
     * of 130 percent.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void findViews() {
        scrollView = (ScrollView) fragView.findViewById(R.id.topic_content_rootscrollview);
        content_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_content_rootlayout);
        resolve_rootlayout = (LinearLayout) fragView.findViewById(R.id.topic_resolve_rootlayout);

        analysisLayout = (LinearLayout) fragView.findViewById(R.id.analysis_ll);
        analysisWebView = (WebView) fragView.findViewById(R.id.analysis_webview);

        screenDensity = getResources().getDisplayMetrics().densityDpi;
        WebSettings analysisSettings = analysisWebView.getSettings();
        WebSettings.ZoomDensity analysisZoomDensity = WebSettings.ZoomDensity.MEDIUM;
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
        analysisSettings.setBuiltInZoomControls(true);
        analysisSettings.setJavaScriptEnabled(true);
        analysisSettings.setSupportZoom(false);
        analysisSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        analysisSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This call comes after the fixed MEDIUM call two lines up, so the density-specific value
        // is the one that stays.
        analysisWebView.getSettings().setDefaultZoom(analysisZoomDensity);
        analysisWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // The analysis block shows only when the host asked for it through showAnalysis.
        if (showAnalysis) {
            analysisLayout.setVisibility(View.VISIBLE);
        } else {
            analysisLayout.setVisibility(View.GONE);
        }

        contentWebView = (WebView) fragView.findViewById(R.id.content_webview);
        WebSettings contentSettings = contentWebView.getSettings();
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
        contentSettings.setBuiltInZoomControls(true);
        contentSettings.setJavaScriptEnabled(true);
        contentSettings.setSupportZoom(false);
        contentSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        contentSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        contentWebView.getSettings().setDefaultZoom(zoomDensity);
        contentWebView.setBackgroundColor(getResources().getColor(R.color.transparent));

        content_mp3_btn = (MyVoice) fragView.findViewById(R.id.content_mp3_btn);
        resolve_qanswer = (TextView) fragView.findViewById(R.id.resolve_qanswer);

        resolveWebView = (WebView) fragView.findViewById(R.id.resolve_qanswer_webview);

        WebSettings settings = resolveWebView.getSettings();
        WebSettings.ZoomDensity resolveZoomDensity = WebSettings.ZoomDensity.MEDIUM;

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

        }

        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // This takes the content WebView's zoomDensity, which holds the same value as
        // resolveZoomDensity because both switches read the same screenDensity.
        resolveWebView.getSettings().setDefaultZoom(zoomDensity);
        resolveWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        reply_text = (TextView) fragView.findViewById(R.id.content_myanswer);
        reply_img_correct = (ImageView) fragView.findViewById(R.id.reply_img_correct);
        reply_img_wrong = (ImageView) fragView.findViewById(R.id.reply_img_wrong);
        show_resolve = (ScrollForeverTextView) fragView.findViewById(R.id.show_resolve);
        // This runs on every touch event, such as down, move and up, not just on a tap. Returning
        // false lets the view keep handling the event.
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
        mReplyGridView = (GridView) fragView.findViewById(R.id.content_multiplechoose_answer_area);
        mConfirmAnswerBtn = (Button) fragView.findViewById(R.id.content_multiplechoose_answer_ok_btn);
        // Confirm enables "next", shows the picked letters, and passes the letters to the
        // inherited callback. The correct or wrong icon is shown only outside test mode, so in
        // test mode the user never sees whether the answer is right.
        mConfirmAnswerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_next.setEnabled(true);
                String answer = getAnswerForInsert();
                reply_text.setText("我的答案：(" + answer + ")");
                callback.onCallbackResult(answer);

                // isTest comes from the arguments through initArguments and defaults to false.
                if (!isTest) {
                    boolean isCorrect = checkChooseList();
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

        btn_previous = (Button) fragView.findViewById(R.id.content_previous_btn);
        btn_next = (Button) fragView.findViewById(R.id.content_next_btn);
        content_action_return_root = (LinearLayout) fragView
                .findViewById(R.id.content_action_return_root);
        content_action_operate_root = (LinearLayout) fragView
                .findViewById(R.id.content_action_operate_root);
        btn_return = (Button) fragView.findViewById(R.id.return_btn);
        // Return closes the whole hosting activity, not just this page.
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
        // Tapping the type line enables "next" without confirming an answer.
        qtypeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_next.setEnabled(true);
            }
        });
    }

    //滚到到正确答案处
    private void scrollToResolveCorrect() {
        // Scrolls down to the end of the content, where the resolve section sits, once it has been
        // made visible.
        scrollToBottom(scrollView, content_rootlayout);
    }

    /**
     * 延时滚动到内容底部
     *
     * @param scroll
     * @param inner
     */
    public void scrollToBottom(final View scroll, final View inner) {
        // Handler() binds to the calling thread's looper, so this must be called from a thread
        // with a looper; here that is the UI thread through the touch listener.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }
                // The target offset is the inner view's full measured height, clamped to at least
                // zero. For a ScrollView the target is past the bottom and smoothScrollTo clamps
                // it, so the view lands at the end.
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
     * 检测答案是否正确
     *
     * @return
     */
    private boolean checkChooseList() {
        boolean checkok = true;
        for (int i = 0; i < mChooseItems.size(); i++) {
            ChooseM chooseM = mChooseItems.get(i);
            L.i("检查选项" + chooseM.toString());
            if (!(chooseM.isChoose == chooseM.hasChoose)) {
                checkok = false;
                break;
            }
        }
        return checkok;
    }

    /**
     * 获得已选的答案
     *
     * @return 已选的答案，以逗号分隔
     */
    protected String getAnswerForInsert() {
        ArrayList<String> myAnswer = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mChooseItems.size(); i++) {
            if (mChooseItems.get(i).hasChoose) {
                if (i == 0) {
                    myAnswer.add("A");
                } else if (i == 1) {
                    myAnswer.add("B");
                } else if (i == 2) {
                    myAnswer.add("C");
                } else if (i == 3) {
                    myAnswer.add("D");
                } else if (i == 4) {
                    myAnswer.add("E");
                } else if (i == 5) {
                    myAnswer.add("F");
                } else if (i == 6) {
                    myAnswer.add("G");
                }
            }
        }
        for (int i = 0; i < myAnswer.size(); i++) {
            sb.append(myAnswer.get(i)).append(",");
        }
        String ret = "";
        // Removes the trailing comma left by the join loop, but only when at least one letter was
        // appended.
        if (sb.length() > 0) {
            ret = sb.deleteCharAt(sb.length() - 1).toString();
        } else {
            ret = sb.toString();
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        // StatService page tracking is paired here with onPause so that each visible period of the
        // fragment is counted.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPause(this);
    }
}
