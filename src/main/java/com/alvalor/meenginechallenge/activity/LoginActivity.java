/*
 * Hosts the login screen. On creation it picks a login fragment from the launching intent's extras
 * and registers a receiver, so another component can close this screen by broadcasting the
 * finish-login action. Each resume checks for an active network and, when there is none, offers a
 * dialog that leads to the Wi-Fi settings. The receiver registered in onCreate is unregistered in
 * onDestroy, so the two calls must stay paired. Resume and pause forward to the StatService
 * analytics calls.
 */
package com.alvalor.meenginechallenge.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.base.SherlockFragmentActivityBase;
import com.alvalor.meenginechallenge.fragment.patch.Fragment_Login_ByJXT_RadioImpl;
import com.alvalor.meenginechallenge.fragment.patch.Fragment_Login_RadioImpl;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * 登录
 * 
 */
public class LoginActivity extends SherlockFragmentActivityBase {
	/**
	 * Set only when the launching intent carries a "jxtInfo" bundle extra; onCreate never sets
	 * both this and hjyInfo.
	 */
	Bundle jxtInfo;
	/**
	 * Holds the intent's whole extras bundle when it has extras but no "jxtInfo" entry.
	 */
	Bundle hjyInfo;
	/**
	 * Created in initBroadcasrReceiver and set back to null once onDestroy unregisters it.
	 */
	private BroadcastReceiver receiver;
	private IntentFilter intentFilter;

	/**
	 * Reads the default display size twice, once from Display width and height and once from
	 * DisplayMetrics, and passes each to L.i; nothing else reads the values.
	 */
	private void getDisplayInfo() {
		Display display = this.getWindowManager().getDefaultDisplay();
		String info = "手机的屏幕分辨率为：" + display.getWidth() + "x"
				+ display.getHeight();
		L.i(info);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		L.i(dm.heightPixels + " " + dm.widthPixels);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getDisplayInfo();

		Intent mIntent = getIntent();
		// The jxtInfo extra wins: an intent with both it and other extras sets only jxtInfo, so
		// hjyInfo stays null.
		if (mIntent.hasExtra("jxtInfo")) {
			jxtInfo = mIntent.getBundleExtra("jxtInfo");
		} else if (mIntent.getExtras() != null) {
			hjyInfo = mIntent.getExtras();

		}
		// A fragment is chosen only on a fresh launch: with no extras the plain login fragment,
		// otherwise the JXT fragment with the bundle and a source flag.
		if (savedInstanceState != null) {
			// Recreated: the fragment the system restored, with its arguments, stays.
		} else if (jxtInfo == null && hjyInfo == null) {
			Log.i("where", "notjxt");
			transFragment(new Fragment_Login_RadioImpl());
		} else if (jxtInfo != null) {
			Log.i("where", "jxt");
			// A flag of 1 tells the fragment that the bundle came from the "jxtInfo" extra.
			transFragment(new Fragment_Login_ByJXT_RadioImpl(jxtInfo, 1));
		} else if (hjyInfo != null) {
			// A flag of 2 marks the bundle as the intent's whole extras.
			transFragment(new Fragment_Login_ByJXT_RadioImpl(hjyInfo, 2));
		}

		// Runs on every onCreate, recreation included, to match the unconditional unregister in
		// onDestroy.
		initBroadcasrReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Because this runs on each resume, coming back from settings still without a network
		// brings the dialog up again.
		if (!preCheckNetwork()) {
			showGotoSystemNetworkSetting();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first asks for confirmation through confirmExit, and the event still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns false both when there is no active network (getActiveNetworkInfo gives null) and
	 * when the active one reports it is unavailable.
	 */
	private boolean preCheckNetwork() {
		ConnectivityManager conManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	/**
	 * Builds a new dialog on each call. The positive button opens the system Wi-Fi settings and
	 * then dismisses; the negative button only dismisses.
	 */
	private void showGotoSystemNetworkSetting() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.prompt)
				.setMessage(R.string.wifi_unavailable_confirm)
				.setPositiveButton(R.string.wifi_setting,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intentToNetwork = new Intent(
										Settings.ACTION_WIFI_SETTINGS);
								startActivity(intentToNetwork);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel, new OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void initBroadcasrReceiver() {
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The finish-login action closes this activity, so a later screen can end the
				// login screen without holding a reference to it.
				if (Constant.INTENT_ACTION.FINISH_LOGINACTIVITY.equals(intent.getAction())) {
					finish();
				}
			}
		};
		intentFilter = new IntentFilter(Constant.INTENT_ACTION.FINISH_LOGINACTIVITY);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null guard keeps unregisterReceiver from running twice, which would throw
		// IllegalArgumentException for a receiver that is no longer registered.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 存储账号密码
	 */
	private void storeDefaultAccount() {
		// Saves a remembered login in preferences. The password goes under Constant.LOCAL.PWD as Base64
		// of its bytes.
		mainApp.setPreference(Constant.LOCAL.TOKEN, "YOUR_ACCOUNT");
		mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);
		mainApp.setPreference(Constant.LOCAL.PWD,
				Base64.encodeToString("YOUR_PASSWORD".getBytes(), Base64.DEFAULT));
	}

	/**
	 * Paired with StatService.onResume in onResume, so each visible span is reported to the
	 * analytics service.
	 */
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
