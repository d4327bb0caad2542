/*
 * Shows the result of a finished paper. onCreateView reads the five ids from the arguments,
 * inflates the result layout with the review button disabled, and asks the server for the score by
 * pid with the app token. When a score comes back, bindInfo writes the formatted text and icon and
 * chooses where the review button leads, based on whether any answers were wrong. An empty or
 * failed reply shows a toast and closes the hosting activity. Every button finishes the activity
 * after it acts, so the user never comes back to this screen.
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
public class Fragment_ResultShow extends FragmentBase {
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
	/**
	 * The HTML result text starts with one of these two tips and is followed by the filled
	 * template below; Html.fromHtml in bindInfo renders the breaks and the red font.
	 */
	String isPassTip = "恭喜您闯关成功！<br><br>";
	String isFailedTip = "您闯关未成功！<br><br>";
	/**
	 * The placeholders {0} to {4} hold, in order, the score, the wrong-answer count, the time used
	 * in seconds, the number of takers and the user's rank.
	 */
	String infoTemp = "成绩:<font color='#ff0000'>{0}</font>分<br>错题数<font color='#ff0000'>{1}</font>题<br>答卷用时:<font color='#ff0000'>{2}</font>秒<br>答卷人数:<font color='#ff0000'>{3}</font>人<br>我的排名:第<font color='#ff0000'>{4}</font>名";

	ImageView ppIcon;

	public Fragment_ResultShow() {
	}

	public Fragment_ResultShow(String bmid, String psid, String pid, String pstitle, String seqid) {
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
	 * MessageFormat puts the five strings into infoTemp's {0} to {4} in argument order, and a null
	 * value appears as the text null.
	 */
	public String formatInfoValue(String value1, String value2, String value3, String value4, String value5) {
		return MessageFormat.format(infoTemp, value1, value2, value3, value4, value5);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		pid = args.getString("pid");
		bmid = args.getString("bmid");
		psid = args.getString("psid");
		pstitle = args.getString("pstitle");
		seqid = args.getString("seqid");
		fragView = inflater.inflate(R.layout.fragment_resultshow, container, false);
		ppIcon = (ImageView) fragView.findViewById(R.id.pp_icon);
		mInfo = (TextView) fragView.findViewById(R.id.result_score);

		// This lets any link in the HTML that bindInfo later sets on the score text respond to
		// taps.
		mInfo.setMovementMethod(LinkMovementMethod.getInstance());
		mReviewPaper = (Button) fragView.findViewById(R.id.review_paper);
		mBackBtn = (Button) fragView.findViewById(R.id.back_action);
		mAnaylsisBtn = (Button) fragView.findViewById(R.id.anaylsis_btn);
		// The button stays disabled until the score request answers. bindInfo replaces the
		// listener below whenever a score arrives, so this one only opens the answers without the
		// sequence id or the analysis flag.
		mReviewPaper.setEnabled(false);
		mReviewPaper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), EQContentActivity_WithAnswer.class);
				mIntent.putExtra(Constant.INTENT_KEY.PID, pid);
				mIntent.putExtra(Constant.INTENT_KEY.BMID, bmid);
				mIntent.putExtra(Constant.INTENT_KEY.PSID, psid);
				mIntent.putExtra(Constant.INTENT_KEY.PSTITLE, pstitle);
				startActivity(mIntent);
				// The result screen is closed so that Back from the answers does not return to it.
				getActivity().finish();
			}
		});
		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The request is asynchronous, so the view is returned first and filled in later by the
		// callback.
		getResult();
		return fragView;
	}

	private void getResult() {
		// The token identifies the user, and together with pid it selects whose score on which
		// paper comes back.
		String token = mainApp.getToken();
		new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("结果1" + t.toString());
				// The button is enabled before the reply is parsed. When no score is found, the
				// activity is closed right after, so the placeholder listener is not reached.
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
				// The null check skips the toast and finish if the fragment has already left its
				// activity when the reply arrives.
				if (getActivity() != null) {
					ToastUtil.ToastMessage(getActivity(), "获取成绩失败");
					getActivity().finish();
				}
			}
		}).getPaperScoreByPidAfterTest(token, pid);
	}

	public void bindInfo(ScoreAfterTest score) {
		String isPassStr = "";

		// This local variable hides the field of the same name, so the field keeps the raw
		// template while the local holds the filled text.
		String infoTemp = formatInfoValue(score.SCORE, score.ERRORCOUNT, score.USETIME, score.ALLCOUNT, score.POSITION);
		// Any non-empty count other than "0" counts as a failed challenge. For example, "3" shows
		// the failed tip and icon and turns the button into a retry, while "0", an empty string or
		// null counts as a pass.
		if (!TextUtils.isEmpty(score.ERRORCOUNT) && !"0".equals(score.ERRORCOUNT)) {
			isPassStr = isFailedTip + infoTemp;
			ppIcon.setImageResource(R.drawable.score_aftertest_icon_failed);
			mReviewPaper.setText("错题再战");
			mReviewPaper.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The retry screen gets the seqid as well as the four paper ids.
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
					// This flag is sent only on the pass path, where the button opens the answers
					// together with their analysis.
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
		// This call must stay paired with StatService.onPause in onPause so that each visible
		// period is measured from resume to pause.
		StatService.onResume(this);// 统计Fragment页面时长
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	};

}
