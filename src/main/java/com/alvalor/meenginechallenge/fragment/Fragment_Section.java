/*
 * Builds the home screen: a rotating image carousel loaded from the server, a pull-to-refresh grid
 * of books filtered by grade and term spinners, a welcome line with nickname and participant
 * count, and the user's star rating. onCreateView sets it up in a fixed order: gridViewImpl starts
 * the carousel request and wires the grid, refreshGridview loads the first books, initSpinnerViews
 * restores saved selections, initOtherViews wires the menu and listeners and starts the carousel
 * timer, initDownloadProgress prepares the progress dialog, and checkUpdate asks the server for a
 * newer version. The spinner positions persist in app preferences, and getBooks reads them back
 * for each request. onResume refetches the rating, participant count and nickname.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.AdverActivity;
import com.alvalor.meenginechallenge.activity.AlterNameActivity;
import com.alvalor.meenginechallenge.activity.CourseActivity;
import com.alvalor.meenginechallenge.activity.FeedbackActivity;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.StarLevelActivity;
import com.alvalor.meenginechallenge.adapter.BooksGridAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.App;
import com.alvalor.meenginechallenge.bean.Books;
import com.alvalor.meenginechallenge.bean.StarLevel;
import com.alvalor.meenginechallenge.bean.UserNum;
import com.alvalor.meenginechallenge.bean.Users;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.navigation.PopMenu;
import com.alvalor.meenginechallenge.switcher.GuideGallery;
import com.alvalor.meenginechallenge.switcher.ImageAdapter;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.alvalor.meenginechallenge.utils.ToastUtil;
import com.alvalor.meenginechallenge.widget.ScrollForeverTextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Section extends FragmentBase {
	GuideGallery guideGallery;
	ArrayAdapter<String> gradeAdapter;
	ArrayAdapter<String> termAdapter;
	Spinner spinnerGrade;
	Spinner spinnerTerm;
	ImageButton mLogout;
	PopMenu popMenu;
	ImageView mBack;
	TextView mGradeInfo;
	TextView mTermInfo;
	View fragView;
	ScrollForeverTextView attendUserInfo;
	RatingBar starRatingbar;
	TextView sectionStarLevel;
	/**
	 * MessageFormat template whose {0} receives the nickname and {1} the participant count; the
	 * result is rendered through Html.fromHtml in getNickName.
	 */
	String infoTemp = "亲爱的<font color='#ff0000'>{0}</font>，欢迎登录挑战赛！ 目前已有：<font color='#ff0000'>{1}</font>人参加比赛";

	/**
	 * Substitutes the arguments in order, so ("Tom", "12") puts Tom in the first red span and 12
	 * in the second.
	 */
	public String formatInfoValue(String value1, String value2) {
		return MessageFormat.format(infoTemp, value1, value2);
	}

	PullToRefreshGridView mPTRGridview;
	GridView actualGridView;

	ArrayList<Books.Book> mBookData;
	BooksGridAdapter mBooksGridAdapter;
	ProgressDialog m_pDialog;

	ImageAdapter imageAdapter;
	/**
	 * True while the update check runs silently; the menu's check item sets it false so a "no
	 * update" toast is shown once, after which the check callback sets it back to true.
	 */
	boolean isAutoUpgrade = true;
	/**
	 * Child index of the indicator dot that is currently highlighted; changePoint moves the
	 * highlight away from this child.
	 */
	int position = 0;
	/**
	 * imageUrls, urls, aid and flags are parallel lists filled in one loop in getImageActivity, so
	 * entry i in each describes the same carousel item, and the click handler reads them with the
	 * same position.
	 */
	List<String> imageUrls = new ArrayList<String>();
	List<String> urls = new ArrayList<String>();
	List<String> aid = new ArrayList<String>();
	List<String> flags = new ArrayList<String>();
	FinalHttp fh = new FinalHttp();
	/**
	 * Next carousel position, written by the timer task on the timer thread and read by the
	 * handler.
	 */
	int index;
	Timer timer;

	/**
	 *
	 * 显示图片自动轮转
	 *
	 */
	private class CarouselTask extends TimerTask {
		public boolean timeCondition = true;

		/**
		 * Computes the next position from the gallery's current selection and posts message 2, so
		 * setSelection runs on the handler's thread rather than the timer thread.
		 */
		public void run() {
			Message message = new Message();
			message.what = 2;
			index = guideGallery.getSelectedItemPosition();
			index++;
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Wraps around: with 3 images and selection 2, index becomes 3, which is not below
				// the size, so the gallery returns to item 0.
				if (index >= imageUrls.size()) {
					guideGallery.setSelection(0);
				} else {
					guideGallery.setSelection(index);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// fragView must be set first, because every init method looks up its views through it.
		fragView = inflater.inflate(R.layout.fragment_section, container, false);
		// Must run before initOtherViews, which attaches a click listener to guideGallery, the
		// field this call assigns.
		gridViewImpl(inflater, container);
		refreshGridview();
		initSpinnerViews();
		initOtherViews();
		// The progress dialog must exist before checkUpdate, because the update dialog's confirm
		// button calls m_pDialog.show().
		initDownloadProgress();
		checkUpdate();
		return fragView;
	}

	// 更新个人排名星级和Nickname
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so values changed while another screen was open are shown on
		// return.
		getCHGInfo();
		StatService.onResume(this);
	}

	@SuppressWarnings("null")
	private void getCHGInfo() {
		String token = mainApp.getToken();
		// 获取当前用户星级
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("星级 =" + t.toString());
				StarLevel levelStr = JSONUtils.fromJson(t.toString(),StarLevel.class);
				if(levelStr != null){
					try {
						// StarLevel arrives as text; text that Float cannot parse resets the
						// rating bar to 0 instead of leaving the old value.
						float level = Float.valueOf(levelStr.StarLevel);
						starRatingbar.setRating(level);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						starRatingbar.setRating(0);
					}
				}
			}
		});
		api.getUserStarLevel(token);

		// 获取当前参加挑战赛人数
		Api api2 = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("人数 " + t.toString());
				UserNum num = JSONUtils.fromJson(t.toString(), UserNum.class);
				// Placeholder shown as the count when the response cannot be parsed into UserNum.
				String count = "未知";
				if(num != null){
					count = num.UserNum;
				}
				getNickName(count);
			};
		});
		api2.getNumOfChallengeUsers();
	}

	private void getNickName(final String count) {
		String token = mainApp.getToken();
		// 获取用户昵称并显示欢迎信息
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("USER--->" + t);
				Users users = JSONUtils.fromJson(t.toString(), Users.class);
				// Only the first user in the result is used.
				if (users != null && users.size() > 0) {
					Users.User user = users.get(0);
					L.i("USERBEAN--->" + user);
					// Skips the update when the fragment is no longer attached; mainApp.user is
					// stored only in that case too.
					if (getActivity() != null) {
						mainApp.user = user;
						String info = formatInfoValue(mainApp.user.NICKNAME,
								count);
						attendUserInfo.setText(Html.fromHtml(info));
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
		api.getUserProfile(token);
	}

	private void initOtherViews() {
		popMenu = new PopMenu(getActivity());
		// The position of each label in this array is the index the switch below receives: 0 edits
		// the profile, 1 checks for updates, 2 opens feedback, 3 logs out.
		popMenu.addItems(new String[] { "修改资料", "检查更新", "咨询反馈", "注销" });
		popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				switch (index) {
				case 0:
					Intent mIntent = new Intent(getActivity(),
							AlterNameActivity.class);
					startActivity(mIntent);
					break;
				case 1:
					// Marks the check as manual, so the callback toasts when no update is found.
					isAutoUpgrade = false;
					checkUpdate();
					break;
				case 2:
					Intent intent = new Intent(getActivity(),
							FeedbackActivity.class);
					startActivity(intent);
					break;
				case 3:
					new AlertDialog.Builder(getActivity())
							.setTitle("注销堂堂挑战赛?")
							.setPositiveButton(R.string.confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Logout turns off auto login and re-enables the rules
											// screen before opening LoginActivity and finishing
											// the host activity.
											mainApp.setPreference(
													Constant.LOCAL.AUTO_LOGIN, false);
											mainApp.setPreference(
													Constant.INIT.IS_SHOW_RULE, true);
											Intent intent = new Intent(
													getActivity(),
													LoginActivity.class);
											startActivity(intent);
											getActivity().finish();
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
					break;
				default:
					break;
				}
			}
		});

		mBack = (ImageView) fragView.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow asks for confirmation and then finishes the host activity.
				new AlertDialog.Builder(getActivity()).setTitle("退出堂堂挑战赛?")
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								getActivity().finish();
							}
						})
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
			}
		});
		mLogout = (ImageButton) fragView
				.findViewById(R.id.navigationButton);
		mLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.navigationButton) {
					popMenu.showAsDropDown(v);
				}
			}
		});

		guideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The flag decides the target: "0" opens AdverActivity with the item's link and
				// activity id, "1" opens AlterNameActivity. The position is reduced modulo each
				// list's size, so it indexes within the lists whatever range the gallery reports.
				if ("0".equals(flags.get(position % flags.size()))) {
					intent.setClass(getActivity(), AdverActivity.class);
					intent.putExtra("url",
							urls.get(position % urls.size()));
					intent.putExtra("aid",
							aid.get(position % aid.size()));
				} else if ("1".equals(flags.get(position % flags.size()))) {
					intent.setClass(getActivity(), AlterNameActivity.class);
				}
				startActivity(intent);
			}
		});

		int g = mainApp.getIntPreference(Constant.LOCAL.GRADE);
		int t = mainApp.getIntPreference(Constant.LOCAL.TERM);
		String grade = "";
		// Stored indices outside the label arrays give an empty label instead of an exception.
		if (g >= 0 && g < StringFormatters.grades.length) {
			grade = StringFormatters.grades[g];
		}
		String term = "";
		if (t >= 0 && t < StringFormatters.terms.length) {
			term = StringFormatters.terms[t];
		}

		String s = "年级:<font color='#ff0000'>" + grade + "</font>";
		String s1 = "学期:<font color='#ff0000'>" + term + "</font>";
		attendUserInfo = (ScrollForeverTextView) fragView
				.findViewById(R.id.attend_user_info);
		starRatingbar = (RatingBar) fragView.findViewById(R.id.star_ratingbar);
		sectionStarLevel = (TextView) fragView
				.findViewById(R.id.section_star_level);
		sectionStarLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						StarLevelActivity.class);
				startActivity(intent);
			}
		});

		// A new timer is created on each view creation and cancelled in onDestroyView; the first
		// switch happens 5 seconds after start.
		timer = new Timer();
		timer.schedule(new CarouselTask(), 5000, 5000); // 轮播图切换时间间隔

	}

	private void gridViewImpl(LayoutInflater inflater, ViewGroup container) {
		// 加载轮播活动图片
		getImageActivity();

		guideGallery = (GuideGallery) fragView.findViewById(R.id.guideGallery);
		guideGallery.setImageActivity(this);

		mPTRGridview = (PullToRefreshGridView) fragView
				.findViewById(R.id.subjects_gridview);
		mPTRGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Label shows the date and time of this refresh in abbreviated form.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				LogUtils.i("刷新书本");
				// A pull reloads with isFresh true, so the refresh header is closed whether the
				// request succeeds or fails.
				getBooks(true);
			}
		});

		// getBooks refills this list in place and calls notifyDataSetChanged on the adapter built
		// from it.
		mBookData = new ArrayList<Books.Book>();
		mBooksGridAdapter = new BooksGridAdapter(getActivity(), mBookData);
		actualGridView = mPTRGridview.getRefreshableView();
		actualGridView.setAdapter(mBooksGridAdapter);
		actualGridView.setSelector(android.R.color.transparent);

		actualGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent mIntent = new Intent(getActivity(),
						CourseActivity.class);
				// pos indexes mBookData directly; the book id and subject code are passed to
				// CourseActivity.
				mIntent.putExtra(Constant.INTENT_KEY.BKID, mBookData.get(pos).BKID);
				mIntent.putExtra(Constant.INTENT_KEY.SUBJECT_CODE,
						mBookData.get(pos).SUBJECTCODE);
				startActivity(mIntent);
			}
		});

	}

	private void getImageActivity() {
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i(t.toString());
				try {
					// Expected shape: RESULT is an array whose first element holds "activities",
					// an array whose first element is the array of items carrying PHOTOURL, ID,
					// LINKURL and FLAG. A missing key throws JSONException, which is logged; items
					// added before it stay in the lists, but no adapter is set.
					JSONObject object = new JSONObject(t.toString());
					JSONArray result = object.getJSONArray("RESULT");

					JSONObject object1 = result.getJSONObject(0);
					JSONArray ja = object1.getJSONArray("activities");
					JSONArray ja3 = ja.getJSONArray(0);

					for (int i = 0; i < ja3.length(); i++) {
						String imageUrl = ja3.getJSONObject(i).getString(
								"PHOTOURL");
						String id = ja3.getJSONObject(i).getString("ID");
						String url = ja3.getJSONObject(i).getString("LINKURL");
						String flag = ja3.getJSONObject(i).getString("FLAG");
						L.i(imageUrl);
						imageUrls.add(imageUrl);
						aid.add(id);
						urls.add(url);
						flags.add(flag);
					}
					// The adapter and dots are created only when at least one image arrived; dot 0
					// starts highlighted to match the initial value of position.
					if (imageUrls.size() > 0) {
						imageAdapter = new ImageAdapter(imageUrls,
								getActivity());
						imageAdapter.setImageFragment(Fragment_Section.this);
						guideGallery.setAdapter(imageAdapter);
						LinearLayout gallery_point_linear = (LinearLayout) fragView
								.findViewById(R.id.gallery_point_linear);
						for (int i = 0; i < imageUrls.size(); i++) {
							ImageView imageView = new ImageView(getActivity());
							if (i == 0) {
								imageView
										.setBackgroundResource(R.drawable.feature_point_cur);
							} else {
								imageView
										.setBackgroundResource(R.drawable.feature_point);
							}
							gallery_point_linear.addView(imageView);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
		api.getActivity("getActivity");

	}

	/**
	 * isFresh says whether the pull-to-refresh header must be closed when the response comes back;
	 * every call here passes true.
	 */
	private void getBooks(final boolean isFresh) {
		String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
		String version = "1";
		// Stored values are 0-based spinner positions while the server takes 1-based numbers, so
		// grade index 2 is sent as "3".
		String grade = mainApp.getIntPreference(Constant.LOCAL.GRADE) + 1 + "";
		String term = mainApp.getIntPreference(Constant.LOCAL.TERM) + 1 + "";

		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i("books" + t);
				Books books = JSONUtils.fromJson(t.toString(), Books.class);
				// On an empty or unparseable response the books already shown stay on screen.
				if (books != null && books.size() > 0) {
					mBookData.clear();
					mBookData.addAll(books.BOOKS);
					mBooksGridAdapter.notifyDataSetChanged();
					if (isFresh) {
						mPTRGridview.onRefreshComplete();
					}
				} else if (isFresh) {
					mPTRGridview.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isFresh) {
					mPTRGridview.onRefreshComplete();
				}
			}
		});
		api.getTTTZSStudyBook("1", token, version, grade, term);
		L.i(token + version + grade + term);
	}

	private void initSpinnerViews() {
		fragView.findViewById(R.id.spinner_root).setVisibility(View.VISIBLE);
		spinnerGrade = (Spinner) fragView.findViewById(R.id.menu_grade_spinner);
		spinnerTerm = (Spinner) fragView.findViewById(R.id.menu_term_spinner);
		gradeAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_text_style, StringFormatters.grades);
		gradeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		termAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.spinner_text_style, StringFormatters.terms);
		termAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGrade.setAdapter(gradeAdapter);
		spinnerTerm.setAdapter(termAdapter);

		int g = mainApp.getIntPreference(Constant.LOCAL.GRADE);
		int t = mainApp.getIntPreference(Constant.LOCAL.TERM);
		// Saved positions are restored before the listeners are attached.
		spinnerGrade.setSelection(g);
		spinnerTerm.setSelection(t);

		spinnerGrade
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						LogUtils.i("position:" + position);
						// Either spinner saves both positions and then reloads, so getBooks reads
						// the new grade and term from preferences.
						savePreference();
						refreshGridview();
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		spinnerTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				LogUtils.i("position:" + position);
				savePreference();
				refreshGridview();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void refreshGridview() {
		getBooks(true);
	}

	/**
	 * Writes the positions that getBooks and initOtherViews read back.
	 */
	private void savePreference() {
		int g = spinnerGrade.getSelectedItemPosition();
		int t = spinnerTerm.getSelectedItemPosition();

		mainApp.setPreference(Constant.LOCAL.GRADE, g);
		mainApp.setPreference(Constant.LOCAL.TERM, t);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the carousel ticks once the view is gone, because the task reads guideGallery.
		timer.cancel();
	}

	// 检测更新回来的逻辑 弹出更新对话框
	private void checkUpdate() {
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				L.i("" + response);

				App app = getRemoteAppBean("" + response);
				// app is null when the response cannot be parsed; a missing or empty isforce is
				// treated as "0", not forced.
				final String url = app != null ? app.url : null;
				String isforceValue = app != null ? app.isforce : null;
				if(TextUtils.isEmpty(isforceValue)){
					isforceValue = "0";
				}
				final String isForce = isforceValue;
				if (app != null) {
					int remoteCode = 0;
					try{
						// A non-numeric appcode leaves remoteCode at 0, which prompts only if the
						// local code is negative, as getAppCode returns -1 when its lookup fails.
						remoteCode = Integer.valueOf(app.appcode);
					}catch(NumberFormatException e){
						e.printStackTrace();
					}
					
					int localCode = getAppCode();
					L.i(localCode + "   " + remoteCode);
					// For example, remote 12 against local 11 shows the dialog; equal codes fall
					// through to the no-update branch.
					if (remoteCode > localCode) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								getActivity()).setTitle("提示").setMessage("有更新，是否下载？\n如果您不更新到最新版本，可能会影响您的使用.");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										m_pDialog.show();
										downloadApk(isForce, url);
									}
								});
						// A forced update ("1") gets no cancel button, leaving only the confirm
						// action.
						if (!"1".equals(isForce)) {
							builder.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
						}
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						L.i("**************1");
						// Only a manual check reports that there is no update, and the flag is
						// reset for the next silent check.
						if (!isAutoUpgrade) {
							ToastUtil.ToastMessage(getActivity(), "暂时没有更新");
							isAutoUpgrade = true;
						}
					}
				} else {
					if (!isAutoUpgrade) {
						ToastUtil.ToastMessage(getActivity(), "暂时没有更新");
						isAutoUpgrade = true;
					}
				}
			}
		});
		api.appUpgrade();
	}

	HttpHandler<File> httpHandler;
	
	/**
	 * 下载升级软件
	 * 
	 * @param url
	 */
	private void downloadApk(final String isforce, String url) {
		HttpUtils httpUtils = new HttpUtils();
		String target = mainApp.getCachePath() + "/" + "tttzs.apk";
		httpHandler = httpUtils.download(url, target, new RequestCallBack<File>() {
			@Override
			public void onStart() {
				super.onStart();

				// For a forced update the progress dialog cannot be dismissed with the back key.
				if ("1".equals(isforce)) {
					m_pDialog.setCancelable(false);
				} else {
					m_pDialog.setCancelable(true);

				}
				ToastUtil.ToastMessage(getActivity(), "开始下载");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Percent of bytes received: 512 of 2048 gives 25.
				int progress = (int) (((float) current / (float) total) * 100);
				if (m_pDialog != null) {
					m_pDialog.setProgress(progress);
				}
				Log.i("dev", total + " " + current + " " + progress);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				L.i("路径--->" + responseInfo.result.getAbsolutePath());
				// The progress dialog is closed before deciding whether to install.
				if (m_pDialog.isShowing()) {
					m_pDialog.dismiss();
				}
				if (responseInfo.result.exists()) {
					// Installs only when the downloaded package matches this app's package name
					// and signatures; otherwise a failure toast is shown.
					if (isSignedAsThisApp(responseInfo.result)) {
						startInstallApk(responseInfo.result);
					} else {
						ToastUtil.ToastMessage(getActivity(), "下载失败");
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.ToastMessage(getActivity(), "下载失败");
				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
			}
		});
	}

	private void initDownloadProgress() {
		if (m_pDialog == null) {
			m_pDialog = new ProgressDialog(getActivity());
		}
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_pDialog.setTitle("下载进度");
		m_pDialog.setProgress(0);
		m_pDialog.setIndeterminate(false);
		m_pDialog.setCancelable(false);
		// The dialog's cancel button aborts the running download through the handle stored by
		// downloadApk.
		m_pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (httpHandler != null) {
					httpHandler.cancel(true);
				}
			}
		});
	}

	// 校验安装包与当前app包名及签名一致
	private boolean isSignedAsThisApp(File apkFile) {
		try {
			PackageManager manager = getActivity().getPackageManager();
			String packageName = getActivity().getPackageName();
			PackageInfo archive = manager.getPackageArchiveInfo(
					apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// archive is null when the file cannot be read as a package; a wrong package name or
			// an empty signature list also rejects it.
			if (archive == null || !packageName.equals(archive.packageName)
					|| archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares signatures element by element, so the count and the order
			// must both match the installed app.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void startInstallApk(File apkFile) {
		Intent install = new Intent();
		// NEW_TASK lets the installer start from this context; ACTION_VIEW with the
		// package-archive MIME type opens the system installer on the file.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		startActivity(install);
	}

	// 获取当前app版本号
	private int getAppCode() {
		// Stays -1 if the package lookup fails.
		int appCode = -1;
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			appCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appCode;
	}

	// 获取升级内容中的url信息
	private App getRemoteAppBean(String json) {
		// Returns null when the JSON is invalid or the upgrade object lacks url, appcode or
		// isforce.
		App app = null;
		try {
			JSONObject object = new JSONObject(json);
			JSONObject object2 = object.getJSONObject("upgrade");
			String url = object2.getString("url");
			String appcode = object2.getString("appcode");
			String isforce = object2.getString("isforce");
			app = new App(url, appcode, isforce);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return app;
	}

	/**
	 * Moves the highlight from the dot at position to the dot at cur, then records cur. If either
	 * child is missing, for example before the dots are added, nothing changes and position keeps
	 * its old value.
	 */
	public void changePoint(int cur) {
		LinearLayout gallery_point_linear = (LinearLayout) fragView
				.findViewById(R.id.gallery_point_linear);
		View view = gallery_point_linear.getChildAt(position);
		View curView = gallery_point_linear.getChildAt(cur);
		if (view == null || curView == null) {
			return;
		}
		ImageView imageView = (ImageView) view;
		ImageView curImageView = (ImageView) curView;
		imageView.setBackgroundResource(R.drawable.feature_point);
		curImageView.setBackgroundResource(R.drawable.feature_point_cur);
		position = cur;
	}

}
