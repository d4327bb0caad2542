/*
 * Looks up the accounts tied to a phone number and returns the chosen or newly registered one to
 * the calling login screen. A tap on the number button validates the input and calls getPassword,
 * which signs and sends the request. Inside a counted progress dialog, the response fills
 * accountList with comma-joined entries that AccountAdapter shows. When no accounts are found, it
 * offers registration instead. A result code of 20 sends a userName back to the caller, either
 * from returnToLogin or from the registration activity's result.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.LoginActivity;
import com.alvalor.meenginechallenge.activity.RegisterAccountActivity;
import com.alvalor.meenginechallenge.adapter.AccountAdapter;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.utils.JudgePhoneNumber;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.MD5Encode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_PhoneGetAccount extends FragmentBase {
	View fragView;
	LinearLayout listLinear;
	private TextView numberTxt;
	private EditText numberEdit;
	private AccountAdapter accountAdapter;
	private ListView accountListView;
	private ArrayList<String> accountList = new ArrayList<String>();
	private String mobile;
	private ProgressDialog dialog = null;
	/**
	 * Counts showDialog calls not yet matched by dismissDialog. Example: show, show gives 2 with
	 * one dialog shown; the next dismiss hides it and leaves 1.
	 */
	private int dialogNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.fragment_get_account, container,
				false);
		findView();
		bindListener();
		ensureUi();
		return fragView;
	}

	private void findView() {
		listLinear = (LinearLayout) fragView.findViewById(R.id.list_linear);
		numberEdit = (EditText) fragView.findViewById(R.id.number_edit);
		numberTxt = (TextView) fragView.findViewById(R.id.number_btn);
		accountListView = (ListView) fragView.findViewById(R.id.account_list);
	}

	private void bindListener() {
		numberTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mobile keeps the trimmed text, which is what the request, the registration
				// intent and getInputNumber use.
				mobile = numberEdit.getText().toString().trim();
				if (JudgePhoneNumber.isMobileNO(numberEdit.getText()
						.toString())) {
					accountList.clear();
					getPassword();
				} else {
					new AlertDialog.Builder(getActivity()).setTitle("号码错误")
							.setMessage("您所输入的手机号码无效，请确认后重新输入")
							.setNegativeButton("确定", null).show();
				}
			}
		});

	}

	private void ensureUi() {

	}

	public void getPassword() {

		showDialog();
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		String src = "YOUR_APP_SOURCE";
		// The sign is the MD5 of the method name, appid, trimmed number, src and appkey joined in
		// that order.
		String sign = MD5Encode.md5("user.app.getuserinfobymobile" + appid
				+ numberEdit.getText().toString().trim() + src + appkey);
		Api api = new Api(getActivity(), new CallBack() {
			@Override
			public void onSuccess(String t) {
				L.i(t);
				// Turns single quotes into double quotes before the text is handed to JSONObject.
				String changeResponse = t.replaceAll("'", "\"");
				dismissDialog();
				accountList.clear();
				try {
					JSONObject jsonObject = new JSONObject(changeResponse);
					String number = jsonObject.getString("retCode");
					// retCode arrives as a string. Any value above zero means accounts were found,
					// and zero or below leads to the registration prompt.
					if (Integer.parseInt(number) > 0) {
						JSONArray jsonArray = jsonObject
								.getJSONArray("retObj");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject tempObject = jsonArray.getJSONObject(i);
							// Each entry joins studentid, stuname and t with commas, for example
							// "1001,A,2".
							accountList.add(tempObject.getString("studentid")
									+ "," + tempObject.getString("stuname")
									+ "," + tempObject.getString("t"));
						}
						if (accountList.size() > 0) {
							// A new adapter is built for each non-empty result and given this
							// fragment.
							accountAdapter = new AccountAdapter(getActivity(),
									accountList);
							accountAdapter.setFragment(Fragment_PhoneGetAccount.this);
							accountListView.setAdapter(accountAdapter);
						}
						listLinear.setVisibility(View.VISIBLE);
					} else {
						new AlertDialog.Builder(getActivity()).setMessage(
										"您好，该手机暂未开通，请注册")
								.setPositiveButton("注册",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialogInterface,
													int which) {
												Intent intent = new Intent(
														getActivity(),
														RegisterAccountActivity.class);
												intent.putExtra("mobile",
														mobile);
												// Request code 0 is passed, but onActivityResult
												// dispatches only on the result code.
												startActivityForResult(intent,
														0);// 需要结果
											}
										}).show();
						// This lets an adapter from an earlier lookup show the now-cleared
						// accountList.
						if (accountAdapter != null) {
							accountAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "获取密码失败。", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onFailure(String strMsg) {
				// The dialog is dismissed on failure as well, so the counter drops in both
				// outcomes.
				dismissDialog();
				Toast.makeText(getActivity(), "获取密码失败。", Toast.LENGTH_SHORT)
						.show();
			}
		});
		api.getPassword(mobile, appid, appkey, src, sign);
	}

	/**
	 * 返回登录
	 */
	public void returnToLogin(String account) {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("userName", account);
		L.i(account);
		// Code 20 is the same result code onActivityResult forwards after registration, so the
		// caller gets one result shape on both paths.
		getActivity().setResult(20, intent);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 20 is handled: the registered account in accountRegist is passed back
		// under userName, and the activity finishes.
		switch (resultCode) {
		case 20:
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("userName",
					data.getStringExtra("accountRegist"));
			getActivity().setResult(20, intent);
			getActivity().finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 输入的号码
	 * 
	 * @return
	 */
	public String getInputNumber() {
		// mobile is null until the number button has been tapped at least once.
		if (mobile != null) {
			return mobile;
		} else {
			return null;
		}
	}

	public void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage("请稍等...");
		}
		// The dialog is shown only when no earlier call is pending and it is not already visible.
		if (dialogNum <= 0 && !dialog.isShowing()) {
			dialog.show();
		}
		dialogNum++;
	}

	public void dismissDialog() {
		// The counter is decremented even when nothing was dismissed.
		if (dialog != null && dialogNum > 0 && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialogNum--;
	}
}
