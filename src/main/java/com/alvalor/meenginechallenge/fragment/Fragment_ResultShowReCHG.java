/*
 * Shows the result of a retry of wrong answers, using the same result layout as the first-attempt
 * screen. onCreateView reads the five ids from the arguments, sets up the buttons with the review
 * button disabled, and requests the retry score by pid and seqid with the app token. When a score
 * arrives, bindInfo decides whether the analysis button is shown, writes the starting score, this
 * round's wrong count and the time used, and points the review button either to another retry or
 * to the answers with analysis. An empty or failed reply shows a toast and closes the activity,
 * and every button finishes the activity after it acts.
 */
package com.alvalor.meenginechallenge.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.EQContentActivity_WithAnswer;
import com.alvalor.meenginechallenge.activity.EQContentReCHGActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.CHGScoreAfterTest;
import com.alvalor.meenginechallenge.bean.CHGScoreAfterTest.ScoreAfterTest;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import java.text.MessageFormat;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * The argument constructor keeps the five ids in the arguments Bundle, so a fragment the system
 * recreates through the no-argument constructor still has them; onCreateView reads them into the
 * fields. Lint's check for the argument constructor is silenced here.
 */
@SuppressLint("ValidFragment")
public class Fragment_ResultShowReCHG extends FragmentBase {
	View fragView;
	Button mReviewPaper;
	Button mBackBtn;
	String pid;
	String bmid;
	String psid;
	String pstitle;
	String seqid;
	TextView mInfo;
	Button mAnaylsisBtn;
	String isPassTip = "恭喜您闯关成功！<br><br>";
	String isFailedTip = "您闯关未成功！<br><br>";
	/**
	 * Unlike the first-attempt screen, this template has only three placeholders: {0} is the
	 * starting score, {1} is this round's wrong count and {2} is the time used in seconds.
	 */
	String infoTemp = "初始成绩:<font color='#ff0000'>{0}</font>分<br>本次错题数:<font color='#ff0000'>{1}</font>题<br>答卷用时:<font color='#ff0000'>{2}</font>秒";

	ImageView ppIcon;

	public Fragment_ResultShowReCHG() {
	}

	public Fragment_ResultShowReCHG(String bmid, String psid, String pid, String pstitle, String seqid) {
		super();
		Bundle args = new Bundle();
		args.putString("pid", pid);
		args.putString("bmid", bmid);
		args.putString("psid", psid);
		args.putString("pstitle", pstitle);
		args.putString("seqid", seqid);
		setArguments(args);
	}

	/**
	 * The three strings fill {0} to {2} in argument order, and a null value appears as the text
	 * null.
	 */
	public String formatInfoValue(String value1, String value2, String value3) {
		return MessageFormat.format(infoTemp, value1, value2, value3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		pid = args.getString("pid");
		bmid = args.getString("bmid");
		psid = args.getString("psid");
		pstitle = args.getString("pstitle");
		seqid = args.getString("seqid");
		// This screen reuses the first-attempt layout, so it has the same score text, icon and
		// buttons.
		fragView = inflater.inflate(R.layout.fragment_resultshow, container, false);
		ppIcon = (ImageView) fragView.findViewById(R.id.pp_icon);
		mInfo = (TextView) fragView.findViewById(R.id.result_score);

		mInfo.setMovementMethod(LinkMovementMethod.getInstance());
		mReviewPaper = (Button) fragView.findViewById(R.id.review_paper);
		// The button stays disabled until the retry score answers. The listener set below only
		// matters until bindInfo replaces it, and it passes neither seqid nor the analysis flag.
		mReviewPaper.setEnabled(false);
		mBackBtn = (Button) fragView.findViewById(R.id.back_action);
		mAnaylsisBtn = (Button) fragView.findViewById(R.id.anaylsis_btn);
		mReviewPaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), EQContentActivity_WithAnswer.class);
				mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
				startActivity(mIntent);
				getActivity().finish();
			}
		});
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The request runs asynchronously, and the view is returned before any score is bound.
		getResult();
		return fragView;
	}

	private void getResult() {
		// Unlike the first-attempt screen, the request also sends seqid, so the reply is scoped to
		// this retry sequence.
		String token = mainApp.getToken();
		new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("xyz" + t.toString());
				// The button is enabled before the reply is checked. With no score, the activity
				// closes immediately after, so the placeholder listener goes unused.
				mReviewPaper.setEnabled(true);
				CHGScoreAfterTest score = JSONUtils.fromJson(t.toString(), CHGScoreAfterTest.class);
				ArrayList<ScoreAfterTest> scoreList = score == null ? null : score.CHGPaperScoreAfterTest;
				// Only the first entry is shown. An unreadable reply or a null or empty list is
				// handled like a failed request, and likewise shows nothing once the fragment is
				// detached.
				if (scoreList != null && scoreList.size() > 0) {
					ScoreAfterTest cur = scoreList.get(0);
					bindInfo(cur);
				} else if (getActivity() != null) {
					ToastUtil.ToastMessage(getActivity(), "获取成绩失败");
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i("结果2" + strMsg.toString());
				// If the fragment is already detached when the request fails, the toast and finish
				// are skipped.
				if (getActivity() != null) {
					ToastUtil.ToastMessage(getActivity(), "获取成绩失败");
					getActivity().finish();
				}
			}
		}).getPaperScoreByPidAndSeqidForReCHG(token, pid, seqid);
	}

	public void bindInfo(ScoreAfterTest score) {

		// The analysis button appears only when CHGERRORTIME is true and the count is not the
		// string "0". For example, true with "2" shows it, and true with "0" hides it; because the
		// check is not an emptiness test, true with a null count also shows it.
		if (score.CHGERRORTIME && !"0".equals(score.ERRORCOUNT)) {
			mAnaylsisBtn.setVisibility(View.VISIBLE);
		} else {
			mAnaylsisBtn.setVisibility(View.GONE);
		}
		// The listener is attached whether or not the button is visible, so a hidden button keeps
		// one ready.
		mAnaylsisBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), EQContentActivity_WithAnswer.class);
				mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
				mIntent.putExtra(Constant.INTENT_KEY.SEQID, seqid);
				mIntent.putExtra("showAnaylsis", true);
				startActivity(mIntent);
				getActivity().finish();
			}
		});
		String isPassStr = "";
		// This local variable hides the template field, which stays unfilled for later calls.
		String infoTemp = formatInfoValue(score.STARTSCORE, score.ERRORCOUNT, score.USETIME);
		// The pass or fail decision uses only ERRORCOUNT, with the same rule as the first-attempt
		// screen: a non-empty value other than "0" means some answers were still wrong this round.
		if (!TextUtils.isEmpty(score.ERRORCOUNT) && !"0".equals(score.ERRORCOUNT)) {
			isPassStr = isFailedTip + infoTemp;
			ppIcon.setImageResource(R.drawable.score_aftertest_icon_failed);

			mReviewPaper.setText("错题再战");
			mReviewPaper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Another retry is started with the same seqid, so it continues the same retry
					// sequence.
					Intent mIntent = new Intent(getActivity(), EQContentReCHGActivity.class);
					mIntent.putExtra(Constant.INTENT_KEY.SEQID, seqid);
					mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
					mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
					mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
					mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
					startActivity(mIntent);
					getActivity().finish();
				}
			});
		} else {
			isPassStr = isPassTip + infoTemp;
			ppIcon.setImageResource(R.drawable.score_aftertest_icon);
			mReviewPaper.setText("查看答案与解析");
			mReviewPaper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(getActivity(), EQContentActivity_WithAnswer.class);
					mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
					mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
					mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
					mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
					mIntent.putExtra(Constant.INTENT_KEY.SEQID, seqid);
					// The pass path opens the answers with analysis, the same target as the
					// analysis button above.
					mIntent.putExtra("showAnaylsis", true);
					startActivity(mIntent);
					getActivity().finish();
				}
			});
		}
		mInfo.setText(Html.fromHtml(isPassStr));
	}

	@Override
	public void onResume() {
		super.onResume();
		// This pairs with StatService.onPause below to measure the time from resume to pause.
		StatService.onResume(this);// 统计Fragment页面时长
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

}
