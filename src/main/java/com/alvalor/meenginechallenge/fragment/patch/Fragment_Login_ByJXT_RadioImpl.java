/*
 * Signs in a user who arrives with an outside identity instead of typed credentials, reusing the
 * parent's login form. With mode 1, the given bundle's study code goes straight to
 * getTokenByJXTcode. With any other mode, a platform launch is resolved through three chained
 * calls: token exchange, user info and the SSO account. The last of these builds a bundle of the
 * same kind and joins the mode-1 path. A study number in the reply logs the user in and opens
 * AttendCHGActivity; an empty one sends the bundle to RegisterActivity.
 */
package com.alvalor.meenginechallenge.fragment.patch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.activity.RegisterActivity;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.MD5Encode;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

/**
 * 登录 with an identity handed in at launch, on the login form of Fragment_Login_RadioImpl.
 * Mode 1: a "jxtInfo" bundle (jxtcode, pwd, nickname, sex, mobile). Mode 2: the launch from
 * the hjy platform (token, client_id, format, state, sig), whose user is turned into such a
 * bundle through the platform and the SSO.
 */
public class Fragment_Login_ByJXT_RadioImpl extends Fragment_Login_RadioImpl {
	/**
	 * Also kept in the arguments, since onCreateView reads both back from there.
	 */
	Bundle info;
	int mode;

	/**
	 * Used when the framework recreates the fragment; info and mode then come only from the
	 * restored arguments.
	 */
	public Fragment_Login_ByJXT_RadioImpl() {
	}

	public Fragment_Login_ByJXT_RadioImpl(Bundle info, int mode) {
		this.info = info;
		this.mode = mode;
		Bundle arguments = new Bundle();
		arguments.putBundle("info", info);
		arguments.putInt("mode", mode);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		info = getArguments().getBundle("info");
		mode = getArguments().getInt("mode");
		// This runs after super.onCreateView because each path fills the parent's form fields.
		// Mode 1 starts from the bundle, and any other value takes the platform path.
		if (mode == 1) {
			requestTokenByJXTcode(info);
		} else {
			changeHJYToken();
		}
		return view;
	}

	// 根据JXT账号获取token
	private void requestTokenByJXTcode(final Bundle jxtInfo) {
		// jxtUsername, jxtPassword, token and fragView belong to the superclass; they are set here
		// so loginWithoutCheck can store them.
		jxtUsername = jxtInfo.getString("jxtcode");
		jxtPassword = jxtInfo.getString("pwd");
		((EditText) fragView.findViewById(R.id.login_username_et)).setText(jxtUsername);
		((EditText) fragView.findViewById(R.id.login_password_et)).setText(jxtPassword);
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// STUDYNO becomes the token. A reply without it throws, and the catch ends the
					// login there.
					token = new JSONObject(t.toString()).getString("STUDYNO");
					// An empty study number means the account has none yet, so registration opens
					// with the whole bundle, including nickname, sex and mobile.
					if (TextUtils.isEmpty(token)) {
						Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
						mIntent.putExtra("jxtInfo", jxtInfo);
						startActivity(mIntent);
						getActivity().overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else {
						// 自动登陆
						((CheckBox) fragView.findViewById(R.id.rememberkey_checkbox))
								.setChecked(true);
						loginWithoutCheck();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		api.getTokenByJXTcode(jxtUsername);
	}

	// 不做校验的登陆
	private void loginWithoutCheck() {
		// Before the next screen opens, this stores JXT mode, the username, the study number as
		// token, an empty normal password with remember-password on, and the JXT password in
		// Base64.
		mainApp.setPreference(Constant.LOCAL.LOGIN_MODE, Constant.LOCAL.MODE_JXT);
		mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, jxtUsername);
		mainApp.setPreference(Constant.LOCAL.TOKEN, token);
		mainApp.setPreference(Constant.LOCAL.PWD, "");
		mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);
		mainApp.setPreference(Constant.LOCAL.JXT_PWD,
				Base64.encodeToString(jxtPassword.getBytes(), Base64.DEFAULT));
		// Finishing this activity keeps Back on the next screen from returning to the login.
		startActivity(new Intent(getActivity(), AttendCHGActivity.class));
		getActivity().finish();
	}

	/**
	 * The platform's launch token is exchanged for an access token and the user's open id.
	 */
	private void changeHJYToken() {
		Api api = new Api(getActivity(), new CallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					// getString throws when access_token or open_id is absent, and that ends the
					// chain here.
					JSONObject object = new JSONObject(result);
					requestHJYUserInfo(object.getString("access_token"),
							object.getString("open_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorInfo) {
				L.e(errorInfo);
			}
		});
		// client_id, format, state and sig from the launch are sent again in the user-info call.
		api.changeToken(info.getString("token"), info.getString("client_id"),
				info.getString("format"), info.getString("state"), info.getString("sig"));
	}

	private void requestHJYUserInfo(String accessToken, String openId) {
		Api api = new Api(getActivity(), new CallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					requestSYDAccount(new JSONObject(result));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorInfo) {
				L.e(errorInfo);
			}
		});
		api.getHJYUserInfo(accessToken, openId, info.getString("client_id"),
				info.getString("format"), info.getString("state"), info.getString("sig"));
	}

	/**
	 * The SSO gives the platform's user a study account; that account then logs in as a
	 * "jxtInfo" launch does.
	 */
	private void requestSYDAccount(final JSONObject user) {
		// appid, appkey and src go both into the signature and into the request, so they must
		// match in both places.
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		String src = "tttzs";
		// optString yields an empty text for an absent member, so a user without uid is still sent
		// on.
		String uid = user.optString("uid");
		// The signature is the MD5 of a fixed method name followed by appid, uid, src and appkey
		// in that order; changing any value or the order gives another hash.
		String sign = MD5Encode.md5("user.xxt.manage.access" + appid + uid + src + appkey);
		Api api = new Api(getActivity(), new CallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					// Single quotes are turned into double ones so the reply parses as JSON. The
					// first retObj entry is the account, and an empty array throws, ending the
					// chain.
					JSONObject account = new JSONObject(result.replace("'", "\""))
							.getJSONArray("retObj").getJSONObject(0);
					Bundle jxtInfo = new Bundle();
					jxtInfo.putString("jxtcode", account.getString("studycode"));
					jxtInfo.putString("pwd", account.getString("pwd"));
					jxtInfo.putString("nickname", user.optString("username"));
					jxtInfo.putString("sex", user.optString("sex"));
					jxtInfo.putString("mobile", user.optString("mobile"));
					// From here on the login continues exactly as a mode-1 launch does.
					requestTokenByJXTcode(jxtInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errorInfo) {
				L.e(errorInfo);
			}
		});
		api.dealWithSYDInfo(appid, appkey, src, sign, uid, user.optString("uidxxt"),
				user.optString("mobile"), user.optString("gradecode"),
				user.optString("username"), user.optString("currentcity"),
				user.optString("classes"), user.optString("classid"),
				user.optString("classidxxt"), user.optString("classname"),
				user.optString("gradename"), user.optString("school"),
				user.optString("schoolid"), user.optString("schoolidxxt"),
				user.optString("schoolname"), user.optString("cityid"),
				user.optString("cityname"), user.optString("countyid"),
				user.optString("countyname"));
	}
}
