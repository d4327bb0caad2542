/*
 * Shows the score ranking for one book, identified by bkid, in a pull-to-refresh list.
 * onCreateView first wires the list, adapter, pull listener and back-to-top button in
 * listViewImpl. It then inflates three standby views (loading, failed and empty) and calls
 * getBookChart. getBookChart sends one Api request, refills mData in place for the adapter, and
 * swaps a standby view in as the list's empty view. The standby views must exist before
 * getBookChart runs, because its onStart touches them.
 */
package com.alvalor.meenginechallenge.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.adapter.BookChartListAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.CHGTotalScores;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
* 类名称：Fragment_BookChart
* 类描述：成绩排行榜
 */
public class Fragment_BookChart extends FragmentBase{

	/**
	 * Public no-argument constructor that the framework uses when it re-creates the fragment. An
	 * instance made this way reads bkid back from the arguments that the other constructor set.
	 */
	public Fragment_BookChart(){}
	
	/**
	 * Book id sent with each score request; onCreateView re-reads it from the arguments.
	 */
	String bkid;
	
	PullToRefreshListView mPTRListview;
	ListView actualListView;
	BookChartListAdapter mAdapter;
	ImageView mBackTop;
	
	/**
	 * Shared with mAdapter and only refilled in place after listViewImpl creates it, so
	 * notifyDataSetChanged is enough to redraw.
	 */
	ArrayList<CHGTotalScores.CHGTotalScore> mData;

	View fragView, loading, loadFailed, loadEmptyData;
	TextView loadFailedText;
	

	/**
	 * Copies bkid into the arguments under "bkid", which is where onCreateView reads it from.
	 */
	public Fragment_BookChart(String bkid){
		this.bkid = bkid;
		Bundle bundle = new Bundle();
		bundle.putString("bkid", bkid);
		setArguments(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		bkid = getArguments().getString("bkid");
		fragView = inflater.inflate(R.layout.fragment_bookchart, container, false);

		listViewImpl(inflater, container);

		// Inflated without a parent so each one can be handed to setEmptyView; the list shows
		// whichever was set last while mData is empty.
		loading = inflater.inflate(R.layout.list_loading_with_text, null);
		loadFailed = inflater.inflate(R.layout.empty_error, null);
		loadFailedText = (TextView) loadFailed.findViewById(R.id.message);
		loadEmptyData = inflater.inflate(R.layout.list_loading_dataempty_with_text, null);
		
		// Initial load: false, false shows the loading view and skips onRefreshComplete, since no
		// pull is in progress.
		getBookChart(false, false);
		
		return fragView;
	}

	private void listViewImpl(LayoutInflater inflater, ViewGroup container) {
		mPTRListview = (PullToRefreshListView) fragView.findViewById(R.id.bookchart_listview);

		mData = new ArrayList<CHGTotalScores.CHGTotalScore>();

		actualListView = mPTRListview.getRefreshableView();
		mAdapter = new BookChartListAdapter(getActivity(), mData);
		actualListView.setAdapter(mAdapter);
		
		actualListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mPTRListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Abbreviated current date and time, shown as the last-updated text in the pull
				// header.
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getBookChart(true, false);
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
					// Example: first 10, visible 5, total 15 gives 15 == 15, so the bottom is
					// logged; the button shows whenever row 0 is off the top.
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						LogUtils.e("滑到底部");
					}
					mBackTop.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 获得排行榜数据
	 * @param isRefresh -- 是否是下拉刷新
	 * @param isGetMore -- 是否是继续获取更多
	 */
	public void getBookChart(final boolean isRefresh, final boolean isGetMore){
		String token = mainApp.getToken();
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
				L.i(t.toString());
				CHGTotalScores entity = JSONUtils.fromJson(t.toString(),
						CHGTotalScores.class);
				// An empty response leaves earlier rows untouched, so a refresh that returns
				// nothing keeps the old ranking on screen.
				if (entity.size()>0){
					mData.clear();
					mData.addAll(entity.CHGTotalScore);
					mAdapter.notifyDataSetChanged();
				}
				
				if (isRefresh){
					mPTRListview.onRefreshComplete();
				}
				
				// The empty-data view replaces the loading view only when no rows exist at all,
				// old or new.
				if (mData.size() == 0) {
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
				// When rows are already shown, a failure only ends the pull; an empty list
				// switches to the failed view, which retries when tapped.
				if (mData.size() == 0) {
					loadFailed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The retry passes isRefresh true, so its completion also calls
							// onRefreshComplete.
							getBookChart(true, false);
						}
					});
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.VISIBLE);
					loadEmptyData.setVisibility(View.GONE);
					mPTRListview.setEmptyView(loadFailed);
				}
			}
		});
		api.getTotalScoreByBookId(token, bkid);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below, so the statistics library sees the span during
		// which this fragment is resumed.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
