/*
 * Runs a login screen with two account modes picked by a spinner: position 0 sends the typed name
 * and password to loginChallenge, and any other position sends them to thirdPartyLoginChallenge.
 * onCreateView inflates the layout, initViews finds views and attaches listeners, then
 * setLoginData refills fields from preferences and may start a login at once when auto-login is
 * saved. The fields token, password, jxtUsername and jxtPassword carry typed values from the click
 * or restore step into the async callbacks. Either login, on success, writes the mode and
 * credentials to preferences and calls isAutoAttendCHG, which queries attend status and opens the
 * next activity.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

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

import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Login_New extends FragmentBase {

	View fragView;
	private Button mLoginBtn;// 登录
	private Button mRegisterBtn;// 注册
	private CheckBox mAutoLoginCB;// 自动登录
	private CheckBox mRememberAccountCB; // 记住密码
	private EditText mUsernameET;// 用户名或学号
	private EditText mPasswordET;// 密码
	Spinner modeSpinner;

	protected String password;
	protected String jxtUsername;
	protected String jxtPassword;
	/**
	 * Holds the typed user name in normal mode, or the STUDYNO from the response after a
	 * third-party login; success saves it under TOKEN.
	 */
	protected String token;

	/**
	 * Created by login()'s onStart only when null; failure callbacks dismiss it and set it back to
	 * null so the next attempt shows a fresh one.
	 */
	ProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_login, container, false);
		// initViews must run before setLoginData, whose setChecked calls fire listeners that use
		// mAutoLoginCB and mPasswordET.
		initViews();
		setLoginData();
		return fragView;
	}

	/**
	 * 定位组件，设置监听
	 */
	public void initViews() {

		// 下拉列表选择组件
		modeSpinner = (Spinner) fragView.findViewById(R.id.change_login_type);
		// Fills the spinner from the login_types array; its order fixes the position checks below,
		// where 0 means a normal login and any other position a third-party one.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.my_spinner_item);
		String level[] = getResources().getStringArray(R.array.login_types);
		for (int i = 0; i < level.length; i++) {
			adapter.add(level[i]);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modeSpinner.setAdapter(adapter);

		mUsernameET = (EditText) fragView.findViewById(R.id.login_username_et);
		mPasswordET = (EditText) fragView.findViewById(R.id.login_password_et);
		mRememberAccountCB = (CheckBox) fragView
				.findViewById(R.id.rememberkey_checkbox);
		mRememberAccountCB
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Without mainApp the change is only logged and no preference is written.
						if (mainApp == null)
							L.i(isChecked + " null");
						else {
							mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD,
									isChecked);
							if (isChecked)
								L.i(isChecked + " 勾中");
							else {
								L.i(isChecked + " 取消勾中");
								// Unchecking remember also unchecks auto-login, whose own listener
								// then saves AUTO_LOGIN false, and clears the typed password.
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
				// Disables the button and shows the in-progress text until a failure callback, or
				// a successful normal login, makes it clickable again.
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);

				// 普通账号登录
				if (modeSpinner.getSelectedItemPosition() == 0) {
					token = mUsernameET.getText().toString();
					password = mPasswordET.getText().toString();
					login();
				}
				// jxt 账号登录
				else {
					jxtUsername = mUsernameET.getText().toString();
					jxtPassword = mPasswordET.getText().toString();
					// 第三方登录接口
					thirdPartyLogin();
				}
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
		// 获取ModePreference
		String mode = mainApp.getModePreference();
		// 保存的 jxt 用户名和 Base64 编码的密码
		String jxtUsername = mainApp.getPreference(Constant.LOCAL.JXT_USERNAME);
		// Starts empty so that any exception while reading or decoding the saved value leaves it
		// empty, which later blocks both the password fill and auto-login.
		String jxtPwd = "";
		try {
			jxtPwd = new String(Base64.decode(mainApp.getPreference(
					Constant.LOCAL.JXT_PWD).getBytes(), Base64.DEFAULT));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 保存的用户名和 Base64 编码的密码
		String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
		String password = "";
		try {
			password = new String(Base64.decode(mainApp.getPreference(
					Constant.LOCAL.PWD).getBytes(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a mode equal to MODE_JXT selects spinner position 1; any other value, null
		// included, falls back to position 0 and the saved normal user name.
		if (Constant.LOCAL.MODE_JXT.equals(mode)) {
			modeSpinner.setSelection(1);
			if (!TextUtils.isEmpty(jxtUsername))
				mUsernameET.setText(jxtUsername);
		} else {
			modeSpinner.setSelection(0);
			if (!TextUtils.isEmpty(token))
				mUsernameET.setText(token);
		}
		boolean rememberPwd = mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD);
		boolean autoLogin = mainApp.getBooleanPreference(Constant.LOCAL.AUTO_LOGIN);
		mRememberAccountCB.setChecked(rememberPwd);
		mAutoLoginCB.setChecked(autoLogin);

		// Passwords are filled only after both checkboxes are set, so a remember-uncheck event,
		// which clears mPasswordET, cannot wipe the restored value.
		if (Constant.LOCAL.MODE_JXT.equals(mode)) {
			if (rememberPwd && !TextUtils.isEmpty(jxtPwd))
				mPasswordET.setText(jxtPwd);
			// Auto-login needs the saved flag plus both a saved name and password; it then repeats
			// the click handler's steps, reading the values back from the fields just filled.
			if (autoLogin && !TextUtils.isEmpty(jxtUsername)
					&& !TextUtils.isEmpty(jxtPwd)) {
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);
				this.jxtUsername = mUsernameET.getText().toString();
				this.jxtPassword = mPasswordET.getText().toString();
				thirdPartyLogin();
			}
		} else {
			if (rememberPwd && !TextUtils.isEmpty(password))
				mPasswordET.setText(password);

			// Same check for normal mode: for example autoLogin true with a saved name but an
			// empty decoded password only fills the name and waits for a click.
			if (autoLogin && !TextUtils.isEmpty(token)
					&& !TextUtils.isEmpty(password)) {
				mLoginBtn.setClickable(false);
				mLoginBtn.setText(R.string.login_tip2);
				this.token = mUsernameET.getText().toString();
				this.password = mPasswordET.getText().toString();
				login();
			}
		}
	}

	public void login() {
		// onStart shows a non-cancelable dialog only when none is held; onSuccess dismisses it,
		// re-enables the button and goes on to the attend check, while onFailure also nulls the
		// dialog and restores the idle text.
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
				// 设置当前登录模式为 自己系统登录 mode.normal
				mainApp.setPreference(Constant.LOCAL.LOGIN_MODE, Constant.LOCAL.MODE_NORMAL);
				// 清空 jxt 的登录信息
				mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, "");
				mainApp.setPreference(Constant.LOCAL.JXT_PWD, "");
				// The typed name becomes the saved TOKEN, the value setLoginData puts back in the
				// name field; the jxt values above are cleared so the third-party restore path has
				// nothing stale.
				mainApp.setPreference(Constant.LOCAL.TOKEN, token);
				// The password is stored Base64-encoded, and only while REMEMBER_PWD is true;
				// setLoginData decodes it the same way.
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
	 * jxt 账号登录
	 */
	public void thirdPartyLogin() {
		// This callback has no onStart, so no progress dialog is shown; the response must be a
		// JSON object carrying a STUDYNO string.
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					token = object.getString("STUDYNO");
					// 没有学号，引导用户去注册
					if (TextUtils.isEmpty(token)) {
						// An empty STUDYNO means the account has no registration yet, so the
						// register screen opens and the button is reset.
						Intent mIntent = new Intent(getActivity(),
								RegisterActivity.class);
						startActivity(mIntent);
						getActivity().overridePendingTransition(
								R.anim.push_left_in, R.anim.push_right_out);
						mLoginBtn.setClickable(true);
						mLoginBtn.setText(R.string.login_tip1);
					}
					// 已注册，保存登录信息并继续
					else {
						// Refills the fields and checks remember; if the box was unchecked its
						// listener writes REMEMBER_PWD true, which lets the encoded jxt password
						// below be saved.
						mUsernameET.setText(jxtUsername);
						mPasswordET.setText(jxtPassword);
						// 勾中记住密码
						mRememberAccountCB.setChecked(true);
						// 设置登录模式 mode.jxt
						mainApp.setPreference(Constant.LOCAL.LOGIN_MODE, Constant.LOCAL.MODE_JXT);
						// 记录 jxt 用户名密码
						mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, jxtUsername);
						if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD))
							mainApp.setPreference(Constant.LOCAL.JXT_PWD,
									Base64.encodeToString(jxtPassword
											.getBytes(), Base64.DEFAULT));
						// 记录学号，清空普通登录密码
						mainApp.setPreference(Constant.LOCAL.TOKEN, token);
						// The STUDYNO becomes the saved TOKEN and the normal password is cleared,
						// the mirror of login(), which clears the jxt values.
						mainApp.setPreference(Constant.LOCAL.PWD, "");
						isAutoAttendCHG();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing STUDYNO makes getString throw, and parse errors reuse onFailure
					// with errorNo 2, so the button returns to its idle state as on a network
					// failure.
					onFailure(e, 2, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				L.i("failed~~");
				if (progressDialog != null)
					progressDialog.dismiss();
				mLoginBtn.setClickable(true);
				mLoginBtn.setText(R.string.login_tip1);
			}
		});
		api.thirdPartyLoginChallenge(jxtUsername, jxtPassword);
	}

	/**
	 * 查询参赛状态并跳转
	 */
	public void isAutoAttendCHG() {
		// Reads IS_SHOW_RULE through getBooleanPreference_true and hands it to checkIsAttend,
		// which picks the next screen with it.
		boolean isShowRule = mainApp
				.getBooleanPreference_true(Constant.INIT.IS_SHOW_RULE);
		checkIsAttend(isShowRule);
	}

	private void checkIsAttend(boolean isShowRule) {
		// The request uses mainApp.getToken(), not the token field.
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
