/*
 * Shows a pull-to-refresh list of star-level entries fetched from the server, and swaps loading,
 * failure and empty placeholders in as the list's empty view. onCreateView inflates the layout,
 * wires the list through listViewImpl and inflates the placeholders, then starts the first fetch;
 * getStarLevel has to run after that because its callbacks touch those views. Fetched entries
 * replace the contents of mData, the list the adapter reads, and then the adapter is notified. A
 * back-to-top button shows once the list scrolls past its first row.
 */
package com.alvalor.meenginechallenge.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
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
import com.alvalor.meenginechallenge.adapter.StarLevelListAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.CHGStarLevels;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_StarLevel extends FragmentBase {
	
	View fragView;
	PullToRefreshListView mPTRListview;
	ListView actualListView;
	/**
	 * Same list object the adapter was built with, so it is always changed in place (clear and
	 * addAll); assigning a new list would leave the adapter showing the old one.
	 */
	ArrayList<CHGStarLevels.CHGStarLevel> mData;
	StarLevelListAdapter mAdapter;
	
	View loading; // 正在加载中
	View loadFailed; // 加载失败，点击这里重新加载
	TextView loadFailedText; // 加载失败文本显示
	View loadEmptyData; // 数据为空
	
	ImageView mBackTop;  //回到头部

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_starlevel, container, false);
		listViewImpl(inflater,container);
		
		// Inflated without a parent because these views are only ever attached as the list's empty
		// view through setEmptyView.
		loading = inflater.inflate(R.layout.list_loading_with_text, null);
		loadFailed = inflater.inflate(R.layout.empty_error, null);
		loadFailedText = (TextView)loadFailed.findViewById(R.id.message);
		loadEmptyData = inflater.inflate(R.layout.list_loading_dataempty_with_text, null);
		
		// isRefresh is false here, so the callbacks skip onRefreshComplete since no pull gesture
		// is running.
		getStarLevel(false,false);
		return fragView;
	}
	
	private void listViewImpl(LayoutInflater inflater,ViewGroup container){
		// Set a listener to be invoked when the list should be refreshed.
		mPTRListview = (PullToRefreshListView) fragView.findViewById(R.id.starlevel_listview);
		mData = new ArrayList<CHGStarLevels.CHGStarLevel>();
		actualListView = mPTRListview.getRefreshableView();
		mAdapter = new StarLevelListAdapter(this.getActivity(), mData);
		actualListView.setAdapter(mAdapter);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		mPTRListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// isRefresh is true so both success and failure end the pull-to-refresh animation.
				getStarLevel(true,false);
				
			}
		});
		
		mBackTop = (ImageView)fragView.findViewById(R.id.listview_back_top);
		mBackTop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actualListView.setSelection(0);
			}
		});
		
		actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Any first visible row other than 0 shows the button. For the bottom check, first
				// 10 plus visible 5 equals a total of 15, so only the log line runs.
				if(firstVisibleItem==0){//滑到顶部
					LogUtils.e("滑到顶部");
					mBackTop.setVisibility(View.GONE);
				}else{
					if(visibleItemCount+firstVisibleItem==totalItemCount){//滑到底部
						LogUtils.e("滑到底部");
					}
					mBackTop.setVisibility(View.VISIBLE);
				}
				
			}
		});

	}
	
	public void getStarLevel(boolean isRefresh,final boolean isGetMore){
		String token=mainApp.getToken();
		Api api=new Api(getActivity(), new AjaxCallBack<Object>() {
			
			@Override
			public void onStart() {
				super.onStart();
				// Every call shown passes isGetMore as false, so each fetch starts by making the
				// loading placeholder the empty view.
				if (!isGetMore) {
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
				CHGStarLevels levels = JSONUtils.fromJson(t.toString(), CHGStarLevels.class);
				// A response with no entries leaves mData untouched, so a refresh that returns
				// nothing keeps the rows already shown.
				if(levels.size()>0){
					mData.clear();
					mData.addAll(levels.CHGStarLevel);
					mAdapter.notifyDataSetChanged();
				}
				if (isRefresh) {
					mPTRListview.onRefreshComplete();
				}
				
				// The empty placeholder appears only if nothing has ever loaded, which also
				// replaces the loading view left by onStart.
				if(mData.size() == 0){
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
				// With rows already listed, a failure leaves them visible and shows no error.
				// Otherwise the error view becomes the empty view, and tapping it retries as a
				// refresh.
				if (mData.size()==0) {
					loadFailed.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							getStarLevel(true,false);
						}
					});
					loading.setVisibility(View.GONE);
					loadFailed.setVisibility(View.VISIBLE);
					loadEmptyData.setVisibility(View.GONE);
					mPTRListview.setEmptyView(loadFailed);
				}
			}
		});
		Log.i("grade", mainApp.getIntPreference(Constant.LOCAL.GRADE)+"");
		// The request sends the stored Constant.LOCAL.GRADE preference plus one as a string, so a stored
		// 2 goes out as "3".
		api.getStarChart(token, ""+(mainApp.getIntPreference(Constant.LOCAL.GRADE)+1));
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired: onResume starts it and onPause ends it for this fragment.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
