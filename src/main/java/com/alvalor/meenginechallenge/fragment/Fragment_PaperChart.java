/*
 * Shows the score list for the paper id passed in the fragment arguments. onCreateView builds a
 * pull-to-refresh list whose adapter shares mData, inflates separate loading, failed and
 * empty-data views, and starts the first request. getPaperChart sends the token and pid, and its
 * callbacks either refill mData in place or switch the list's empty view between those three state
 * views. Pulling down and tapping the failed view both call getPaperChart again with isRefresh
 * set.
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
import com.alvalor.meenginechallenge.adapter.PaperChartListAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.CHGPaperScores;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class Fragment_PaperChart extends FragmentBase {
	View fragView;
	PullToRefreshListView mPTRListview;
	PaperChartListAdapter mAdapter;
	ArrayList<CHGPaperScores.CHGPaperScore> mData;
	ListView actualListView;
	ImageView mBackTop;
	View loadFailed;
	View loading;
	View loadEmptyData;
	TextView loadFailedText;
	String pid;

	public Fragment_PaperChart() {
	}

	/**
	 * The pid goes into the argument bundle rather than a field, so onCreateView can read it back
	 * from getArguments(); a fragment made with the empty constructor has no arguments to read.
	 */
	public Fragment_PaperChart(String pid) {
		Bundle args = new Bundle();
		args.putString("pid", pid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pid = getArguments().getString("pid");
		fragView = inflater
				.inflate(R.layout.fragment_paperchart, container, false);
		listViewImpl(inflater, container);
		// These state views are inflated without a parent and appear only when a callback passes
		// one of them to setEmptyView.
		loading = inflater.inflate(R.layout.list_loading_with_text, null);
		loadFailed = inflater.inflate(R.layout.empty_error, null);
		loadFailedText = (TextView) loadFailed.findViewById(R.id.message);
		loadEmptyData = inflater.inflate(
				R.layout.list_loading_dataempty_with_text, null);

		// First load: with isRefresh false, onRefreshComplete is not called, because no pull
		// gesture is in progress.
		getPaperChart(false, false);
		return fragView;
	}

	private void listViewImpl(LayoutInflater inflater, ViewGroup container) {
		// 实例化
		mPTRListview = (PullToRefreshListView) fragView
				.findViewById(R.id.paperchart_listview);
		// 数据、适配器
		mData = new ArrayList<>();
		actualListView = mPTRListview.getRefreshableView();
		// The adapter holds this same mData list, and the callbacks only clear and refill it and
		// never reassign it, so notifyDataSetChanged is enough to update the rows.
		mAdapter = new PaperChartListAdapter(getActivity(), mData);
		actualListView.setAdapter(mAdapter);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// 下拉刷新监听
		mPTRListview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Builds the current date and time in abbreviated form, which is shown as
						// the last-updated text in the pull header.
						String label = DateUtils.formatDateTime(
								getActivity().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// isRefresh true makes both callbacks call onRefreshComplete, which closes
						// the pulled header when the response arrives.
						getPaperChart(true, false);
					}
				});
		// 回到顶部按钮
		mBackTop = (ImageView) fragView.findViewById(R.id.listview_back_top);
		mBackTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actualListView.setSelection(0);
			}
		});
		// 滑动监听
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 判断滚动到顶部
				if (firstVisibleItem == 0) {
					LogUtils.e("滑到顶部");
					mBackTop.setVisibility(View.GONE);
				} else {
					// 判断滚动到底部
					if (visibleItemCount + firstVisibleItem == totalItemCount) {
						LogUtils.e("滑到底部");
					}
					mBackTop.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 系统考试成绩
	 * @param isRefresh
	 */
	public void getPaperChart(final boolean isRefresh,
			final boolean isGetMore) {
		String token = mainApp.getToken();
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				// Every call in this file passes false for isGetMore, so each request shows the
				// loading view as the list's empty view.
				if (!isGetMore) {
					// 默认开始加载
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
				CHGPaperScores data = JSONUtils.fromJson(t.toString(),
						CHGPaperScores.class);
				// Only a non-empty parsed result replaces the rows. If 5 rows are shown and the
				// reply parses to null or to 0 scores, the 5 rows stay.
				if (data != null && data.size() > 0) {
					mData.clear();
					mData.addAll(data.CHGPaperScore);
					mAdapter.notifyDataSetChanged();
				}
				if (isRefresh) {
					mPTRListview.onRefreshComplete();
				}
				// The empty-data view is used only when no rows are held, whether from this reply
				// or an earlier one.
				if (mData.size() == 0) {
					// 显示暂无数据
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.GONE);
					loadEmptyData.setVisibility(View.VISIBLE);
					mPTRListview.setEmptyView(loadEmptyData);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (isRefresh) {
					mPTRListview.onRefreshComplete();
				}
				// A failed request keeps any rows already shown; the tap-to-retry view is used
				// only when the list is empty.
				if (mData.size() == 0) {
					loadFailed.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getPaperChart(true, false);
						}
					});
					// 显示加载失败，点击重试
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.VISIBLE);
					loadEmptyData.setVisibility(View.GONE);
					mPTRListview.setEmptyView(loadFailed);
				}
			}
		});
		api.getPaperScoreByPid(token, pid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// StatService is told when the page resumes and pauses, and these two calls are paired.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
