/*
 * Login screen that signs a user in through one of two account modes and then opens the next
 * screen. On creation it builds the views, restores saved credentials from the app preferences
 * (possibly logging in at once), and records the device's IPv4 address. Both the login button and
 * auto-login end in login() or thirdPartyLogin(). Each writes its results back to preferences and,
 * on success, calls isAutoAttendCHG(), whose server check picks AttendCHGActivity or
 * SectionActivity before the host activity finishes. Token, passwords and response values live in
 * fields shared by these callbacks.
 */
package com.alvalor.meenginechallenge.fragment.patch;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.HeartApiService;
import com.alvalor.meenginechallenge.activity.PhoneGetAccountActivity;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.AttendResult;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Login_RadioImpl extends FragmentBase {
	View fragView;
	RadioButton modeJXTRadioButton;
	private Button mLoginBtn;
	private EditText mUsernameET;
	private EditText mPasswordET;
	/**
	 * Token sent by login(); thirdPartyLogin() overwrites it with the STUDYNO value from its
	 * response.
	 */
	protected String token;
	protected String password;
	protected String jxtUsername;
	protected String jxtPassword;
	private CheckBox mRememberAccountCB;
	private TextView registerAndGet;
	/**
	 * jxtCode, jianquan and jianquanTime hold the JXTCODE, TOKEN and TOKENTIME values of the
	 * third-party response and are persisted under matching preference keys.
	 */
	protected String jxtCode;
	protected String jianquan;
	protected String jianquanTime;
	protected String clientIp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_login_radioimpl,
				container, false);
		Log.i("init", "init");
		// initViews must run before setLoginData, because setLoginData fills these views and may
		// disable the login button and start an automatic login.
		initViews();
		setLoginData();
		// Stored under CLIENTIP; it is an empty string when no suitable address is found.
		clientIp = getLocalHostIp();
		Log.i("clintIp", clientIp);
		mainApp.setPreference(Constant.LOCAL.CLIENTIP, clientIp);
		// Runs last so that an "account" fragment argument replaces the user name restored from
		// preferences.
		setAccount();
		return fragView;
	}

	private void setAccount() {
		Bundle b = getArguments();
		if (b != null) {
			if (b.getString("account") != null) {
				mUsernameET.setText((b.getString("account")));
			}

		}

	}

	/**
	 * Filled by initToast: the toast, plus show and hide methods reached by reflection on its
	 * internal mTN object, so the toast can be shown and hidden directly instead of by its
	 * duration; showToast and hideToast only print exceptions.
	 */
	private Toast toast;
	private Field field;
	private Object obj;
	private Method showMethod;
	private Method hideMethod;

	/**
	 * 创建toast对象，并通过反射取得其显示和隐藏方法
	 */
	private void initToast() {
		toast = Toast.makeText(getActivity(), R.string.error_login_info,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		try {
			field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			obj = field.get(toast);
			showMethod = obj.getClass().getDeclaredMethod("show");
			hideMethod = obj.getClass().getDeclaredMethod("hide");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showToast() {
		try {
			showMethod.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void hideToast() {
		try {
			hideMethod.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A delay of 0 falls back to 3000 ms; any other value is used as given, e.g. 1500 hides after
	 * 1.5 s. new Handler() binds to the calling thread's Looper, so this must be called from such
	 * a thread.
	 */
	public void delayHideToast(int delayTime) {
		int tempDelay = 3000;
		if (delayTime == 0) {
			tempDelay = 3000;
		} else {
			tempDelay = delayTime;
		}

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				hideToast();
			}
		}, tempDelay);// 延迟后隐藏

	}

	public void showErrorToast() {
		showToast();
		delayHideToast(3000);
	}

	public void initViews() {

		registerAndGet = (TextView) fragView
				.findViewById(R.id.register_and_get);
		registerAndGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						PhoneGetAccountActivity.class);
				// Request code 0; onActivityResult reacts only to the result code.
				startActivityForResult(intent, 0);
			}
		});

		modeJXTRadioButton = (RadioButton) fragView
				.findViewById(R.id.mode_studywebaccount);
		mUsernameET = (EditText) fragView.findViewById(R.id.login_username_et);
		mPasswordET = (EditText) fragView.findViewById(R.id.login_password_et);
		mRememberAccountCB = (CheckBox) fragView
				.findViewById(R.id.rememberkey_checkbox);

		mRememberAccountCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mainApp == null) {
							L.i(isChecked + " null");
						} else {
							// The checkbox state is persisted immediately because both login paths
							// read REMEMBER_PWD to decide whether to store passwords.
							mainApp.setPreference(
									Constant.LOCAL.REMEMBER_PWD,
									isChecked);
							if (isChecked) {
								L.i(isChecked + " 勾中");
							} else {
								L.i(isChecked + " 取消勾中");
							}
						}
					}
				});

		mLoginBtn = (Button) fragView.findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled while a request runs so it cannot be submitted twice; the
				// failure callbacks and login()'s success re-enable it.
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);
				jxtUsername = mUsernameET.getText().toString();
				jxtPassword = mPasswordET.getText().toString();
				thirdPartyLogin();// 调用第三方登录

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: 20 carries a user name, and the password is
		// cleared because it belonged to the previous account.
		switch (resultCode) {
		case 20:
			if (data != null)
				if (data.getStringExtra("userName") != null) {
					mUsernameET.setText(data.getStringExtra("userName"));
					mPasswordET.setText("");
				}
			break;

		default:
			break;
		}
	}

	private void setLoginData() {
		String mode = mainApp.getModePreference();
		String jxtUsername = mainApp
				.getPreference(Constant.LOCAL.JXT_USERNAME);
		String jxtPwd = "";
		try {
			// Saved passwords are Base64 text; any exception while decoding leaves jxtPwd empty,
			// which then blocks auto-login below.
			jxtPwd = new String(Base64.decode(mainApp.getPreference(
					Constant.LOCAL.JXT_PWD).getBytes(),
					Base64.DEFAULT));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// These locals shadow the fields of the same names, so the auto-login branches copy them
		// into the fields explicitly.
		String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
		String password = "";
		try {
			if (mainApp.getPreference(Constant.LOCAL.PWD) != null)
				password = new String(Base64.decode(mainApp.getPreference(
						Constant.LOCAL.PWD).getBytes(),
						Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Constant.LOCAL.MODE_JXT.equals(mode)) { // 采用学网帐号
			modeJXTRadioButton.setChecked(true);
			if (!TextUtils.isEmpty(jxtUsername)) {
				mUsernameET.setText(jxtUsername);
			}
		}

		boolean rememberPwd = mainApp
				.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD);
		boolean autoLogin = mainApp
				.getBooleanPreference(Constant.LOCAL.AUTO_LOGIN);

		mRememberAccountCB.setChecked(rememberPwd);

		// 如果采用学网登录
		if (Constant.LOCAL.MODE_JXT.equals(mode)) { // 采用学网帐号

			// 初始化密码信息
			if (rememberPwd && !TextUtils.isEmpty(jxtPwd))
				mPasswordET.setText(jxtPwd);

			// Example: mode JXT, REMEMBER_PWD and AUTO_LOGIN true, saved user "abc" and a
			// decodable saved password fill both fields and start thirdPartyLogin right away.
			if (autoLogin && !TextUtils.isEmpty(jxtUsername)
					&& !TextUtils.isEmpty(jxtPwd)) {
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);
				this.jxtUsername = mUsernameET.getText().toString();
				this.jxtPassword = mPasswordET.getText().toString();
				thirdPartyLogin();// 调用第三方登录
			}

		} else { // 采用米奇帐号
			// 初始化密码信息
			if (rememberPwd && !TextUtils.isEmpty(password))
				mPasswordET.setText(password);
			// Normal-mode auto-login needs both a saved token and a saved password.
			if (autoLogin && !TextUtils.isEmpty(token)
					&& !TextUtils.isEmpty(password)) {
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);
				this.token = token;
				this.password = mPasswordET.getText().toString();
				login();
			}
		}
	}

	public void login() {
		Log.i("myimtag", "myimtag");
		// PWD2 is written as plain text before the request, whatever its outcome, whenever
		// REMEMBER_PWD is set.
		if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD))
			mainApp.setPreference(Constant.LOCAL.PWD2, password);
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				// A dialog is created only when none exists; success dismisses it but keeps the
				// reference, so a later onStart shows no new one.
				if (progressDialog == null) {
					progressDialog = ProgressDialog
							.show(getActivity(), "提示", "正在登录中...");
					progressDialog.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progressDialog != null)
					progressDialog.dismiss();
				Log.i("token",
						t.toString() + "/"
								+ mainApp.getToken());
				mLoginBtn.setClickable(true);
				L.i(t.toString());
				mainApp.setPreference(Constant.LOCAL.LOGIN_MODE,
						Constant.LOCAL.MODE_NORMAL);
				// The JXT values are cleared so the next launch restores normal mode instead of
				// the third-party account.
				mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, "");
				mainApp.setPreference(Constant.LOCAL.JXT_PWD, "");
				mainApp.setPreference(Constant.LOCAL.TOKEN, token);

				if (mainApp
						.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
					mainApp.setPreference(Constant.LOCAL.PWD,
							Base64.encodeToString(password.getBytes(),
									Base64.DEFAULT));
				}

				isAutoAttendCHG();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i("failed~~");
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				ToastUtil.ToastLongMessage(getActivity(),
						R.string.error_login_info);

				mLoginBtn.setClickable(true);
				mLoginBtn.setText(R.string.login_tip1);
			}
		});
		api.setErrorOff();
		api.loginChallenge(token, password);
	}

	ProgressDialog progressDialog;

	public void thirdPartyLogin() {
		Log.i("thirtytag", "thirtytag");
		if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD))
			mainApp.setPreference(Constant.LOCAL.PWD2, jxtPassword);

		// This callback has no onStart, so this path shows no progress dialog; one is dismissed on
		// failure only if left from an earlier call.
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);

				try {
					// The response must contain STUDYNO, JXTCODE, TOKEN and TOKENTIME; a missing
					// key throws and ends in onFailure, while mobiletype is optional.
					JSONObject object = new JSONObject(t.toString());
					token = object.getString("STUDYNO");
					jxtCode = object.getString("JXTCODE");
					jianquan = object.getString("TOKEN");
					jianquanTime = object.getString("TOKENTIME");
					if (object.has("mobiletype"))
						mainApp.setPreference("mobiletype",
								object.getString("mobiletype"));

					mUsernameET.setText(jxtUsername);
					mPasswordET.setText(jxtPassword);
					mainApp.setPreference(Constant.LOCAL.LOGIN_MODE,
							Constant.LOCAL.MODE_JXT);
					mainApp.setPreference(Constant.LOCAL.JXT_USERNAME,
							jxtUsername);
					if (mainApp
							.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
						mainApp.setPreference(Constant.LOCAL.JXT_PWD,
								Base64.encodeToString(jxtPassword.getBytes(),
										Base64.DEFAULT));
					}
					mainApp.setPreference(Constant.LOCAL.TOKEN, token);
					mainApp.setPreference(Constant.LOCAL.PWD, "");
					mainApp.setPreference(Constant.LOCAL.JXTCODE,
							jxtCode);
					mainApp.setPreference(Constant.LOCAL.JIANQUAN,
							jianquan);
					mainApp.setPreference(Constant.LOCAL.JIANQUANTIME,
							jianquanTime);
					Log.i("mainapppreference",
							mainApp.getPreference(Constant.LOCAL.JXTCODE));

					// The heartbeat service starts only when JIANQUAN reads back as non-null after
					// being written just above.
					if (mainApp
							.getPreference(Constant.LOCAL.JIANQUAN) != null) {
						Intent intent = new Intent(getActivity(),
								HeartApiService.class);
						getActivity().startService(intent);
					}

					isAutoAttendCHG();

				} catch (JSONException e) {
					e.printStackTrace();
					// Parse errors go through the failure handler with errorNo 2, so the dialog,
					// toast and button are reset as for a network failure.
					onFailure(e, 2, e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i("failed~~");
				Log.i("devtagoooo", t.toString() + "," + errorNo + ","
						+ strMsg);

				if (progressDialog != null)
					progressDialog.dismiss();
				ToastUtil.ToastLongMessage(getActivity(),
						R.string.error_login_info);

				mLoginBtn.setClickable(true);
				mLoginBtn.setText(R.string.login_tip1);
			}
		});
		api.setErrorOff();
		api.thirdPartyLoginChallenge(jxtUsername, jxtPassword);
	}

	/**
	 * 登录后进行是否已阅题验证
	 */
	public void isAutoAttendCHG() {

		// 是否需要多读题
		boolean isShowRule = mainApp
				.getBooleanPreference_true(Constant.INIT.IS_SHOW_RULE);
		checkIsAttend(isShowRule);
	}

	private void checkIsAttend(final boolean isShowRule) {
		// Uses the token held by the app, not this fragment's field.
		String token = mainApp.getToken();
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i(t.toString());
				AttendResult bean = JSONUtils.fromJson(t.toString(),
						AttendResult.class);
				L.i(String.valueOf(bean));
				// When the response cannot be parsed into a bean, nothing navigates and the button
				// stays as it is.
				if (bean != null) {
					Intent mIntent = new Intent();
					// "true" with isShowRule leads to AttendCHGActivity and without it to
					// SectionActivity; "false" and any other value lead to AttendCHGActivity.
					if ("true".equals(bean.AttendResult)) { // 已阅题
						// 如果需要多读
						if (isShowRule) {
							mIntent.setClass(getActivity(),
									AttendCHGActivity.class);
						} else {
							mIntent.setClass(getActivity(),
									SectionActivity.class);
						}
					} else if ("false".equals(bean.AttendResult)) {
						mIntent.setClass(getActivity(), AttendCHGActivity.class); // 进入多读题界面
					} else {
						mIntent.setClass(getActivity(), AttendCHGActivity.class);
					}
					startActivity(mIntent);
					// Finishing the host activity keeps the back button from returning to the
					// login screen.
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i(strMsg);
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				mLoginBtn.setClickable(true);
				mLoginBtn.setText(R.string.login_tip1);
			}
		});
		api.checkIsAttendChallenge(token);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Statistics session tracking; each onResume report is paired with the one in onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * 获取手机IP
	 */
	public String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("iptag", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}
}
