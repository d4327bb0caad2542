/*
 * Lists one book's sections under a subject heading in a pull-to-refresh list, using
 * SectionsListAdapter and the getSectionForChallenge request. onCreateView wires views and
 * buttons. The section request runs from onResume, so it repeats on each resume and always after
 * the standby views are inflated. getSections refills mSectionData in place and shows the loading,
 * empty or failed view as the list's empty view. The adapter receives only the context and the
 * data list.
 */
package com.alvalor.meenginechallenge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.BookChartActivity;
import com.alvalor.meenginechallenge.adapter.SectionsListAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.Sections;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Course_0508Backup extends FragmentBase{

	/**
	 * Framework constructor; subjectCode and bkid stay unset unless the two-argument constructor
	 * is used.
	 */
	public Fragment_Course_0508Backup(){}
	
	String subjectCode, bkid;
	
	PullToRefreshListView mPTRListview;
	ListView actualListView;
	SectionsListAdapter mSectionsAdapter;
	ImageView mBackTop, mBack;
	Button allScoreChart;
	TextView subjectTV;
	
	ArrayList<Sections.Section> mSectionData;

	View fragView, loading, loadFailed, loadEmptyData;
	TextView loadFailedText;
	

	/**
	 * code picks the heading text; bkid is sent with the section request and forwarded to the
	 * ranking screen.
	 */
	public Fragment_Course_0508Backup(String code, String bkid){
		this.subjectCode = code;
		this.bkid = bkid;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_course, container, false);

		subjectTV = (TextView) fragView.findViewById(R.id.subject_tv);
		// Runs after subjectTV is found, because setSubjectText writes into it.
		setSubjectText();
		
		listViewImpl(inflater, container);

		loading = inflater.inflate(R.layout.list_loading_with_text, null);
		loadFailed = inflater.inflate(R.layout.empty_error, null);
		loadFailedText = (TextView) loadFailed.findViewById(R.id.message);
		loadEmptyData = inflater.inflate(R.layout.list_loading_dataempty_with_text, null);
		
		mBack = (ImageView) fragView.findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the host activity, not only this fragment.
				getActivity().finish();
			}
		});
		
		allScoreChart = (Button) fragView.findViewById(R.id.all_score_chart);
		allScoreChart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bkid is passed to BookChartActivity under the Constant.INTENT_KEY.BKID key.
				startActivity(new Intent(getActivity(),BookChartActivity.class).putExtra(Constant.INTENT_KEY.BKID, bkid));
			}
		});
		
		return fragView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Each resume reloads with isRefresh true, so onRefreshComplete is called whether or not a
		// pull is showing.
		getSections(true, false);
	}

	/**
	 * Codes "1" to "5" pick a subject name, e.g. "5" gives 化学; an unknown or null code keeps the
	 * layout's text without throwing.
	 */
	private void setSubjectText() {
		if ("1".equals(subjectCode)){
			subjectTV.setText("语文");
		}else if ("2".equals(subjectCode)){
			subjectTV.setText("数学");
		}else if ("3".equals(subjectCode)){
			subjectTV.setText("英语");
		}else if ("4".equals(subjectCode)){
			subjectTV.setText("物理");
		}else if ("5".equals(subjectCode)){
			subjectTV.setText("化学");
		}
	}

	private void getSections(final boolean isRefresh, final boolean isGetMore) {
		// The token comes from stored preferences under Constant.LOCAL.TOKEN.
		String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				if (!isGetMore){
					loading.setVisibility(View.VISIBLE);
					loadFailed.setVisibility(View.GONE);
					loadEmptyData.setVisibility(View.GONE);
					mPTRListview.setEmptyView(loading);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Sections sectionEntity = JSONUtils.fromJson(t.toString(),
						Sections.class);
				// Old sections are replaced only when the response has any; an empty response
				// keeps them.
				if (sectionEntity.size()>0){
					mSectionData.clear();
					mSectionData.addAll(sectionEntity.SECTIONS);
					mSectionsAdapter.notifyDataSetChanged();
				}
				
				if (isRefresh){
					mPTRListview.onRefreshComplete();
				}
				
				// The empty-data view shows only when no section is listed at all after this
				// response.
				if (mSectionData.size() == 0) {
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.GONE);
					loadEmptyData.setVisibility(View.VISIBLE);
					mPTRListview.setEmptyView(loadEmptyData);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isRefresh){
					mPTRListview.onRefreshComplete();
				}
				// Failures are surfaced only when nothing is listed; otherwise the existing
				// sections remain and only the pull ends.
				if (mSectionData.size() == 0) {
					loadFailed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the failed view reloads as a refresh, so onRefreshComplete
							// runs when it finishes.
							getSections(true, false);
						}
					});
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.VISIBLE);
					loadEmptyData.setVisibility(View.GONE);
					mPTRListview.setEmptyView(loadFailed);
				}
			}
		});
		api.getSectionForChallenge(token, bkid);
	}
	
	private void listViewImpl(LayoutInflater inflater, ViewGroup container) {
		mPTRListview = (PullToRefreshListView) fragView.findViewById(R.id.course_listview);

		mSectionData = new ArrayList<Sections.Section>();

		actualListView = mPTRListview.getRefreshableView();
		// Shares mSectionData with the adapter, so later in-place changes plus
		// notifyDataSetChanged redraw the list.
		mSectionsAdapter = new SectionsListAdapter(getActivity(),mSectionData);
		actualListView.setAdapter(mSectionsAdapter);
		
		actualListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mPTRListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				// Shows the abbreviated current date and time as the last-updated text before
				// reloading.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getSections(true, false);
			}
		});

		// Back to Top
		mBackTop = (ImageView) fragView.findViewById(R.id.listview_back_top);
		mBackTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actualListView.setSelection(0);
			}
		});
		// 监听ListView的滚动事件
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 控制backtop显隐
				if (firstVisibleItem == 0) {
					LogUtils.e("滑到顶部");
					mBackTop.setVisibility(View.GONE);
				} else {
					// Example: first 3, visible 7, total 10 gives 10 == 10, so the bottom is
					// logged and the button is visible.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						LogUtils.e("滑到底部");
					}
					mBackTop.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the statistics span begun in onResume.
		StatService.onPause(this);
	}
}
