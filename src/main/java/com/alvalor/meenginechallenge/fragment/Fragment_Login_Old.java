/*
 * Runs a single-mode login screen: the typed name and password go to loginChallenge, and success
 * leads to an attend-status check that opens the next activity. onCreateView inflates the layout,
 * initViews attaches listeners, then setLoginData refills fields from preferences and may log in
 * at once when auto-login is saved. The fields token and password carry typed values from the
 * click or restore step into the async callback, and progressDialog is shared across the login and
 * attend-check callbacks.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.RegisterActivity;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.AttendResult;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;

import net.tsz.afinal.http.AjaxCallBack;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Login_Old extends FragmentBase {

	View fragView;
	private Button mLoginBtn;// 登录
	private Button mRegisterBtn;// 注册
	private CheckBox mAutoLoginCB;// 自动登录
	private CheckBox mRememberAccountCB; // 记住密码
	private EditText mUsernameET;// 用户名或学号
	private EditText mPasswordET;// 密码

	protected String password;
	protected String token;

	/**
	 * Shown by login()'s onStart only when null, and set back to null by either failure callback
	 * so the next attempt shows a new one.
	 */
	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_login_oldbackup,
				container, false);
		// initViews must run first: setLoginData's setChecked calls fire listeners that use
		// mAutoLoginCB and mPasswordET.
		initViews();
		setLoginData();
		return fragView;
	}

	/**
	 * 定位组件，设置监听
	 */
	public void initViews() {
		mUsernameET = (EditText) fragView.findViewById(R.id.login_username_et);
		mPasswordET = (EditText) fragView.findViewById(R.id.login_password_et);
		mRememberAccountCB = (CheckBox) fragView
				.findViewById(R.id.rememberkey_checkbox);
		mRememberAccountCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without mainApp the change is only logged and nothing is saved.
						if (mainApp == null)
							L.i(isChecked + " null");
						else {
							mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD,
									isChecked);
							if (isChecked)
								L.i(isChecked + " 勾中");
							else {
								L.i(isChecked + " 取消勾中");
								// Unchecking remember also unchecks auto-login, whose listener
								// saves AUTO_LOGIN false, and clears the typed password.
								mAutoLoginCB.setChecked(false);
								mPasswordET.setText("");
							}
						}
					}
				});
		mAutoLoginCB = (CheckBox) fragView
				.findViewById(R.id.autologin_checkbox);
		mAutoLoginCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mainApp == null)
							L.i(isChecked + " null");
						else {
							L.i(isChecked + " 自动登录");
							// Auto-login needs a remembered password, so checking it forces
							// remember on and saves that too.
							if (isChecked) {
								mRememberAccountCB.setChecked(true);
								mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);
							}
							mainApp.setPreference(Constant.LOCAL.AUTO_LOGIN, isChecked);
						}
					}
				});
		mLoginBtn = (Button) fragView.findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled with the in-progress text until a callback resets it.
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);

				// The typed name goes into token; login() sends it and success saves it under
				// TOKEN.
				token = mUsernameET.getText().toString();
				password = mPasswordET.getText().toString();
				login();
			}
		});
		mRegisterBtn = (Button) fragView.findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(),
						RegisterActivity.class);
				startActivity(mIntent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
		});
	}

	/**
	 * 填入保存的登录信息，满足条件时自动登录
	 */
	private void setLoginData() {
		// 保存的用户名和 Base64 编码的密码
		String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
		// Stays null when reading or decoding the saved value throws; TextUtils.isEmpty treats
		// null as empty, so neither the fill nor auto-login happens.
		String password = null;
		try {
			password = new String(Base64.decode(mainApp.getPreference(
					Constant.LOCAL.PWD).getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(token))
			mUsernameET.setText(token);
		boolean rememberPwd = mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD);
		boolean autoLogin = mainApp.getBooleanPreference(Constant.LOCAL.AUTO_LOGIN);
		mRememberAccountCB.setChecked(rememberPwd);
		mAutoLoginCB.setChecked(autoLogin);

		// Filled after both checkboxes are set, so a remember-uncheck event, which clears
		// mPasswordET, cannot wipe the restored value.
		if (rememberPwd && !TextUtils.isEmpty(password))
			mPasswordET.setText(password);

		// Auto-login needs the saved flag and both values, so a saved name with no password only
		// fills the name; it then repeats the click handler, reading values back from the fields.
		if (autoLogin && !TextUtils.isEmpty(token)
				&& !TextUtils.isEmpty(password)) {
			mLoginBtn.setClickable(false);
			mLoginBtn.setText(R.string.login_tip2);
			this.token = mUsernameET.getText().toString();
			this.password = mPasswordET.getText().toString();
			login();
		}
	}

	public void login() {
		// onStart shows a non-cancelable dialog only when none is held; onSuccess dismisses it and
		// goes on to the attend check, while onFailure also nulls it and restores the idle text.
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(getActivity(), "提示",
							"正在登录中...");
					progressDialog.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if (progressDialog != null)
					progressDialog.dismiss();
				mLoginBtn.setClickable(true);
				L.i(t.toString());
				// 记录用户名，按需记录密码
				mainApp.setPreference(Constant.LOCAL.TOKEN, token);
				// The password is saved Base64-encoded, and only while REMEMBER_PWD is true,
				// matching the decode in setLoginData.
				if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD))
					mainApp.setPreference(Constant.LOCAL.PWD,
							Base64.encodeToString(password.getBytes(),
									Base64.DEFAULT));
				isAutoAttendCHG();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i("failed~~");
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;
				mLoginBtn.setClickable(true);
				mLoginBtn.setText(R.string.login_tip1);
			}
		});
		api.loginChallenge(token, password);
	}

	/**
	 * 查询参赛状态并跳转
	 */
	public void isAutoAttendCHG() {
		// Reads IS_SHOW_RULE through getBooleanPreference_true and passes it to checkIsAttend to
		// pick the screen.
		boolean isShowRule = mainApp
				.getBooleanPreference_true(Constant.INIT.IS_SHOW_RULE);
		checkIsAttend(isShowRule);
	}

	private void checkIsAttend(boolean isShowRule) {
		// Uses mainApp.getToken() for the request rather than the token field.
		String token = mainApp.getToken();
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				L.i(t.toString());
				AttendResult bean = JSONUtils.fromJson(t.toString(),
						AttendResult.class);
				L.i(String.valueOf(bean));
				// A null parse result navigates nowhere and leaves the button as it is.
				if (bean != null) {
					Intent mIntent = new Intent();
					// "true" with isShowRule opens AttendCHGActivity, "true" without it opens
					// SectionActivity, and "false" or any other value opens AttendCHGActivity.
					if ("true".equals(bean.AttendResult)) {
						if (isShowRule)
							mIntent.setClass(getActivity(),
									AttendCHGActivity.class);
						else
							mIntent.setClass(getActivity(),
									SectionActivity.class);
					} else if ("false".equals(bean.AttendResult)) {
						mIntent.setClass(getActivity(), AttendCHGActivity.class);
					} else {
						mIntent.setClass(getActivity(), AttendCHGActivity.class);
					}
					startActivity(mIntent);
					// Finishing the host activity takes the login screen off the back stack.
					getActivity().finish();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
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
		// Reports this page's resume and pause to StatService for usage statistics.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
