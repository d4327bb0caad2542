/*
 * A base activity that shows one fragment at a time in a simple container. It also keeps a bound
 * heart-API service while in the foreground. onCreate builds the service connection, onResume
 * binds it and onPause unbinds it, so each resume and pause forms a pair. Once connected, the
 * service receives this activity through setCt. myService is null before connection and after
 * disconnection.
 */
package com.alvalor.meenginechallenge.base;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.alvalor.meenginechallenge.MyApplication;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.HeartApiService;

public class SherlockFragmentActivityBase_Section extends SherlockFragmentActivity {
	public MyApplication mainApp;
	/**
	 * Set only by the connection callbacks; null outside a live binding.
	 */
	private HeartApiService myService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = (MyApplication) getApplication();
		setContentView(R.layout.activity_simple_container);
		
		// Created in onCreate so it exists before onResume binds with it; the same object must be
		// passed to unbindService.
		sc = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				myService = ((HeartApiService.MyBinder) service).getService();
				myService.setCt(SherlockFragmentActivityBase_Section.this);
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				myService = null;
			}
		};
		
	}

	ServiceConnection sc;

	/**
	 * Uses commit, which throws IllegalStateException if called after the activity has saved its
	 * state.
	 */
	public void transFragment(Fragment fragment) {
		FragmentTransaction ft;

		ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.simple_container, fragment);
		ft.commit();
	}

	/**
	 * Confirming dismisses the dialog and finishes the activity; cancelling only dismisses it.
	 */
	public void confirmExit() {
		// 用户退出Dialog
		AlertDialog isExit = new AlertDialog.Builder(this).setTitle("确认退出?")
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭dialog
						dialog.dismiss();
						// 关闭Activity
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		isExit.show();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// BIND_AUTO_CREATE starts the service if it is not running, for as long as the binding
		// lasts.
		Intent i = new Intent(this, HeartApiService.class);
		// 绑定启动服务   
		 bindService(i, sc, BIND_AUTO_CREATE);  
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Releases the binding made in onResume, so this must stay paired with that bind.
		unbindService(sc);
	}
}
