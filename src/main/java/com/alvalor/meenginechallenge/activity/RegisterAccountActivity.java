/*
 * Registration form: the user enters a name, a password, its confirmation and a grade, and the
 * register button validates these in order before sending a signed Api.userRegister request. The
 * password rules are checked when the password field loses focus and again on submit: 6 to 16
 * characters, at least one ASCII letter and one digit, and no two identical adjacent characters.
 * On success the returned studycode appears in a dialog whose button hands it back to the caller
 * with result code 20 and finishes. A counter-based progress dialog covers the request.
 */
package com.alvalor.meenginechallenge.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.utils.MD5Encode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccountActivity extends Activity {
	private Spinner gradeSpinner;
	private Button ensureRegisterBtn;
	/**
	 * Labels for grades one to nine. The grade sent is the selected position plus one, so index 0
	 * sends "1".
	 */
	private String[] gradeList = new String[] { "一年级", "二年级", "三年级", "四年级",
			"五年级", "六年级", "七年级", "八年级", "九年级" };
	private ArrayAdapter<String> spinnerAdapter;
	private EditText nameEdit, passwordEdit, ensurePasswordEdit;
	/**
	 * Two lookaheads plus a length of 6 to 16: the first rejects text with no ASCII letter, the
	 * second text with no digit. "abcdef" fails the digit check; "a1b2c3" passes.
	 */
	private Pattern pattern = Pattern
			.compile("^(?![^a-zA-Z]+$)(?!\\D+$).{6,16}$");// 密码格式限制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		findView();
		bindListener();
		ensureUi();
	}

	private void findView() {
		gradeSpinner = (Spinner) findViewById(R.id.grade_spinner);
		ensureRegisterBtn = (Button) findViewById(R.id.ensure_register_btn);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		ensurePasswordEdit = (EditText) findViewById(R.id.ensure_password_edit);
	}

	private void bindListener() {
		passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks only when focus leaves the field and only warns, leaving the text in
				// place; the submit handler repeats both checks.
				if (!hasFocus) {
					// 设置自己的限制规则
					Matcher matcher = pattern.matcher(passwordEdit.getText()
							.toString());

					if (matcher.matches()) {

						// The adjacent-pair scan adds to the regex: "a1bb23" matches the pattern
						// but fails here at i=2, where 'b' equals the next 'b'. Stopping at
						// length-1 keeps charAt(i+1) in range.
						for (int i = 0; i < passwordEdit.getText().toString()
								.length() - 1; i++) {
							if (passwordEdit.getText().toString().charAt(i) == passwordEdit
									.getText().toString().charAt(i + 1)) {
								Toast.makeText(RegisterAccountActivity.this,
										"密码不符合规则！", Toast.LENGTH_LONG).show();
								return;
							}
						}

					} else {
						Toast.makeText(RegisterAccountActivity.this, "密码不符合规则！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ensurePasswordEdit
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							// An empty confirmation is not reported here, so tabbing past it shows
							// no mismatch; the submit handler catches the empty case.
							if (!"".equals(ensurePasswordEdit.getText()
									.toString())
									&& !passwordEdit.getText().toString()
											.equals(ensurePasswordEdit
													.getText().toString())) {
								Toast.makeText(RegisterAccountActivity.this,
										"两次输入的密码不一致，请重输！",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
		ensureRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The first failing check shows its toast and stops, in this order: empty name,
				// empty password, empty confirmation, mismatch, pattern, then adjacent repeats.
				// UserRegister runs only when all of them pass.
				if ("".equals(nameEdit.getText().toString())) {
					Toast.makeText(RegisterAccountActivity.this, "姓名不能为空！",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(passwordEdit.getText().toString())) {
					Toast.makeText(RegisterAccountActivity.this, "密码不能为空！",
							Toast.LENGTH_LONG).show();
				} else if ("".equals(ensurePasswordEdit.getText().toString())) {
					Toast.makeText(RegisterAccountActivity.this,
							"确认密码不能为空！", Toast.LENGTH_LONG).show();
				} else if (!passwordEdit.getText().toString()
						.equals(ensurePasswordEdit.getText().toString())) {
					Toast.makeText(RegisterAccountActivity.this,
							"两次输入的密码不一致，请重输！", Toast.LENGTH_LONG).show();
				} else {
					// 设置自己的限制规则
					Matcher matcher = pattern.matcher(passwordEdit.getText()
							.toString());

					if (matcher.matches()) {

						// Same adjacent scan as on focus loss; the return skips UserRegister.
						for (int i = 0; i < passwordEdit.getText().toString()
								.length() - 1; i++) {
							if (passwordEdit.getText().toString().charAt(i) == passwordEdit
									.getText().toString().charAt(i + 1)) {
								Toast.makeText(RegisterAccountActivity.this,
										"密码不符合规则！", Toast.LENGTH_LONG).show();
								return;
							}
						}

						UserRegister();
					} else {
						Toast.makeText(RegisterAccountActivity.this, "密码不符合规则！",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	/**
	 * Phone number from the intent's "mobile" extra, set in ensureUi and used in both the sign and
	 * the request; it stays null when the extra is missing.
	 */
	private String mobile;

	/**
	 * 确定ui
	 */
	private void ensureUi() {
		if (getIntent() != null) {
			mobile = getIntent().getStringExtra("mobile");
		}
		spinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, gradeList);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gradeSpinner.setAdapter(spinnerAdapter);
	}

	/**
	 * 注册学习帐号接口
	 */
	public void UserRegister() {
		final String appid = "YOUR_APP_ID";
		final String appkey = "YOUR_APP_KEY";
		final String src = "tttzs";
		// The sign is the MD5 of "user.app.userreg" followed by appid, mobile, src and appkey, in
		// that order; changing the order or any part changes the sign.
		final String sign = MD5Encode.md5("user.app.userreg" + appid + mobile
				+ src + appkey);

		// Raises the dialog counter before the request; each callback lowers it again through
		// dismissDialog.
		showDialog();
		// Sends appid, appkey, src, sign, mobile, a fixed "2", the name, the plain password and
		// the grade number as a string.
		new Api(this, new CallBack() {
			@Override
			public void onSuccess(String result) {
				dismissDialog();
				Log.i("success", result);
				String account = "";
				// Turns every single quote into a double quote before parsing, so the reply is
				// read as double-quoted JSON.
				result = result.replace("'", "\"");
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("retObj");
					// Reads studycode from the first retObj entry. If parsing fails, no success
					// dialog shows.
					JSONObject object = array.getJSONObject(0);
					account = object.getString("studycode");
				} catch (JSONException E) {
					E.printStackTrace();
					return;
				}
				// A final copy is needed because account is reassigned, and the anonymous click
				// listener below captures this variable.
				final String accountRegist = account;
				new AlertDialog.Builder(RegisterAccountActivity.this)
						.setTitle("注册成功")
						.setMessage(
								"  您注册的学习账号为:" + account + ",赶快去登录吧!")
						.setPositiveButton("前往登录",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intents = new Intent(
												RegisterAccountActivity.this,
												PhoneGetAccountActivity.class);
										intents.putExtra("accountRegist",
												accountRegist);
										// The intent names PhoneGetAccountActivity but serves only
										// as result data: the caller gets the studycode under
										// "accountRegist" with result code 20.
										setResult(20, intents);
										finish();
									}
								}).show();
			}

			@Override
			public void onFailure(String errorInfo) {
				Log.i("failure", errorInfo);
				dismissDialog();
			}
		}).userRegister(appid, appkey, src, sign, mobile, "2",
				nameEdit.getText().toString(), passwordEdit.getText()
						.toString(), (gradeSpinner.getSelectedItemPosition() + 1 + ""));
	}

	/** **********************加载框 *************************** */
	private int dialogNum;
	private ProgressDialog dialog;

	/**
	 * Creates the ProgressDialog once and reuses it. It is shown only when the counter is at or
	 * below zero and the dialog is not already visible, and every call raises the counter, so
	 * nested calls show it once.
	 */
	public void showDialog() {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage("请稍等...");
		}
		if (dialogNum <= 0 && !dialog.isShowing()) {
			dialog.show();
		}
		dialogNum++;
	}

	/**
	 * Requires showDialog to have run first, since dialog is dereferenced here. Trace of one pair:
	 * show takes the counter from 0 to 1 and displays the dialog; dismiss at 1 hides it and
	 * returns the counter to 0.
	 */
	public void dismissDialog() {
		if (dialogNum > 0 && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialogNum--;
	}
}
