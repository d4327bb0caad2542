/*
 * Signs up a student whose account details arrive in a Bundle, through a chain of network lookups.
 * Creating the view starts a province query; each province, city and area response fills its
 * spinner, and each spinner selection starts the lookup for the next level. The final area
 * selection fetches a default student number into a text view. The register button checks the
 * form, sends everything with the Bundle's code, and on success saves login preferences and opens
 * the next screen. The provinces, cities and areas fields hold the latest responses, and the
 * selection listeners index into them by spinner position.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.AttendCHGActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.Areas;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.PhoneCheckUtil;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Register_JXT_New extends FragmentBase {
	private TextView mStuNo;
	View fragView;
	private Spinner spinner_province;
	private Spinner spinner_city;
	private Spinner spinner_area;
	private RadioButton radioFemale;
	private RadioButton radioMale;
	private EditText editText_password;
	private EditText edittext_nickname;
	private EditText editText_phone;
	private Spinner spinner_grade;
	private Spinner spinner_class;
	private ProgressDialog progressDialog;
	Bundle jxtInfo;
	Button btn_register;

	/**
	 * Stores the account Bundle as the fragment arguments, because bindJXTInfo reads it back from
	 * getArguments().
	 */
	public Fragment_Register_JXT_New(Bundle jxtInfo) {
		this.jxtInfo = jxtInfo;
		setArguments(jxtInfo);
	}	
	public Fragment_Register_JXT_New() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters: emptyAdapter must exist before findViews puts it on the three area
		// spinners. Views must be found before bindListener attaches listeners to them.
		fragView = inflater.inflate(R.layout.fragment_register, container,
				false);
		emptyAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, new String[] {});
		findViews();
		bindListener();
		asyncData();
		bindJXTInfo();
		return fragView;
	}

	/**
	 * Prefills the form from the arguments, so the fragment needs the one-argument constructor.
	 * The password field is made non-focusable, so the user cannot edit the supplied password.
	 */
	private void bindJXTInfo() {
		jxtInfo = getArguments();
		String nickname = jxtInfo.getString("nickname");
		String pwd = jxtInfo.getString("pwd");
		String jxtcode = jxtInfo.getString("jxtcode");
		String sex = jxtInfo.getString("sex");
		// Both "男" and a missing or empty value become "1", the male code. Any other value is left
		// as it is, so male is only checked for these cases or an explicit "1".
		if ("男".equals(sex) || TextUtils.isEmpty(sex)) {
			sex = "1";
		}
		String mobile = jxtInfo.getString("mobile");
		editText_password.setText(pwd);
		// 144: text input with visible password variation
		editText_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		editText_password.setFocusable(false);
		edittext_nickname.setText(nickname);
		editText_phone.setText(mobile);
		if ("1".equals(sex))
			radioMale.setChecked(true);
		
		
	}

	private void asyncData() {
		// Code "0" asks for the top-level list. Its response goes to province_callback, which
		// starts the province, city and area cascade.
		new Api(getActivity(), province_callback).AreaQuery("0");
	}

	private void findViews() {
		btn_register = (Button) fragView.findViewById(R.id.register_btn);
		radioMale = (RadioButton) fragView
				.findViewById(R.id.register_sex_radio_male);
		radioFemale = (RadioButton) fragView
				.findViewById(R.id.register_sex_radio_female);
		mStuNo = (TextView) fragView.findViewById(R.id.register_studyno_tv);
		edittext_nickname = (EditText) fragView
				.findViewById(R.id.register_nickname_et);
		editText_phone = (EditText) fragView
				.findViewById(R.id.register_mobile_et);

		editText_password = (EditText) fragView
				.findViewById(R.id.register_password_et);

		spinner_province = (Spinner) fragView.findViewById(R.id.province_spinner);

		spinner_city = (Spinner) fragView.findViewById(R.id.city_spinner);
		spinner_area = (Spinner) fragView.findViewById(R.id.area_spinner);

		// All three area spinners start with no items until their queries return.
		spinner_province.setAdapter(emptyAdapter);
		spinner_city.setAdapter(emptyAdapter);
		spinner_area.setAdapter(emptyAdapter);
		spinner_grade = (Spinner) fragView.findViewById(R.id.grade_spinner);
		spinner_class = (Spinner) fragView.findViewById(R.id.class_spinner);
		// 填充年级
		ArrayAdapter<String> adapterG = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, StringFormatters.grades);
		// Grade positions map to grade numbers at submit time as position + 1.
		adapterG
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_grade.setAdapter(adapterG);
		// 填充班级数据
		ArrayAdapter<String> adapterC = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, getClassData());
		adapterC
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_class.setAdapter(adapterC);
	}

	private void bindListener() {

		btn_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The student number comes from the text view that defaultStuNo_callback fills. If
				// no area lookup has succeeded, it is empty and registration is refused below.
				String password = editText_password.getText().toString();
				String name = edittext_nickname.getText().toString();
				String token = mStuNo.getText().toString();
				String mobile = editText_phone.getText().toString();
				Areas.Area thearea = null;
				int areaPos = spinner_area.getSelectedItemPosition();
				// The selected position is used only if it falls inside the last area response.
				// Otherwise area stays null and the area check below stops the submit.
				if (areas != null && areaPos >= 0 && areaPos < areas.size()) {
					thearea = areas.get(areaPos);
				}
				String area = thearea == null ? null : thearea.AREACODE;
				if (TextUtils.isEmpty(name)) {
					ToastUtil.ToastMessage(getActivity(), "请填写昵称");
					return;
				}
				if (TextUtils.isEmpty(password)) {
					ToastUtil.ToastMessage(getActivity(), "请填写登录密码");
					return;
				}
				// Eight characters is the minimum: a 7-character password is rejected and an
				// 8-character one passes.
				if (password.length() < 8) {
					ToastUtil.ToastMessage(getActivity(), "密码长度需要大于8位");
					return;
				}
				if (TextUtils.isEmpty(token)) {
					ToastUtil.ToastMessage(getActivity(), "学习号未生成，请选择地区！");
					return;
				}
				// The mobile number is optional. It is only checked for format when something was
				// entered.
				if (!TextUtils.isEmpty(mobile)) {
					if (!PhoneCheckUtil.isMobileNO(mobile)) {
						ToastUtil.ToastMessage(getActivity(),
								"手机号码不符合规范，请确认！");
						return;
					}
				}
				if (TextUtils.isEmpty(area)) {
					ToastUtil.ToastMessage(getActivity(), "区域必须选择，请确认！");
					return;
				}
				// Sex defaults to "1" and becomes "2" only when the female radio is checked.
				String sexStr = "1";
				if (radioFemale.isChecked()) {
					sexStr = "2";
				}
				int count = spinner_area.getCount();
				// Spinner positions are zero-based, so the third class item ("3班", position 2) is
				// sent as "3".
				int grade = spinner_grade.getSelectedItemPosition() + 1;
				int classcode = spinner_class.getSelectedItemPosition() + 1;
				// The dialog is stored in a field so registerCallback can dismiss it on success or
				// failure.
				progressDialog = ProgressDialog.show(getActivity(),"提示","正在注册");
				
				new Api(getActivity(), registerCallback)
						.jxtStudentRegister(token, password, area, grade + "",
								name, mobile, sexStr, classcode + "",
								jxtInfo.getString("jxtcode"));
			}
		});

		spinner_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the last province response by the selected position. Setting a new
				// adapter fires this listener, so each province load cascades into a city query.
				Areas area = provinces;
				if (!TextUtils.isEmpty(area.get(position).AREACODE)) {
					new Api(getActivity(), city_callback)
							.AreaQuery(area.get(position).AREACODE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the last city response and queries the areas under the chosen city.
				// Results go to area_callback.
				Areas area = cities;
				if (!TextUtils.isEmpty(area.get(position).AREACODE)) {
					new Api(getActivity(), area_callback)
							.AreaQuery(area.get(position).AREACODE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner_area.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// An area selection requests the default student number for that area code. The
				// result goes to defaultStuNo_callback.
				Areas area = areas;
				if (!TextUtils.isEmpty(area.get(position).AREACODE)) {
					L.i(area.get(position).AREACODE);
					new Api(getActivity(), defaultStuNo_callback)
							.getDefaultStuNo(area.get(position).AREACODE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	AjaxCallBack<Object> province_callback = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			// Saves the parsed list before touching views, so the province listener can index it.
			// When the response is empty, all three spinners are cleared so no stale cities or
			// areas remain.
			Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
			provinces = area;
			if (area.size() > 0) {
				// Skips building an adapter when the fragment is no longer attached to an
				// activity.
				if (getActivity() != null) {
					ArrayAdapter adapter = new ArrayAdapter(
							getActivity(), android.R.layout.simple_spinner_item,
							area.AREAS);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_province.setAdapter(adapter);// 省份view
				}
			} else {
				spinner_province.setAdapter(emptyAdapter);
				spinner_city.setAdapter(emptyAdapter);
				spinner_area.setAdapter(emptyAdapter);
			}
		}
	};

	Areas provinces;

	AjaxCallBack<Object> city_callback = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			// Saves the list for the city listener. An empty response also clears the area
			// spinner, since its areas belonged to the previous city.
			Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
			cities = area;
			if (area.size() > 0) {
				if (getActivity() != null) {
					ArrayAdapter adapter = new ArrayAdapter(
							getActivity(), android.R.layout.simple_spinner_item,
							area.AREAS);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_city.setAdapter(adapter);
					spinner_city.setClickable(true);
				}
			} else {
				spinner_city.setAdapter(emptyAdapter);
				spinner_area.setAdapter(emptyAdapter);

			}
		}
	};

	private ArrayAdapter emptyAdapter;

	Areas cities;

	AjaxCallBack<Object> area_callback = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			// Saves the list read by both the area listener and the register click.
			Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
			areas = area;
			if (area.size() > 0) {
				if (getActivity() != null) {
					ArrayAdapter adapter = new ArrayAdapter(
							getActivity(), android.R.layout.simple_spinner_item,
							area.AREAS);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_area.setAdapter(adapter);
					spinner_area.setClickable(true);
				}
			} else {
				spinner_area.setAdapter(emptyAdapter);
			}
		}
	};

	Areas areas;

	AjaxCallBack<Object> defaultStuNo_callback = new AjaxCallBack<Object>() {
		@Override
		public void onSuccess(Object t) {
			L.i("king-xuexihao->" + t);
			try {
				// Reads the "StuNo" key from the response. If the key is missing or the text is
				// not valid JSON, a JSONException clears the field, so the register click then
				// reports that no number exists.
				JSONObject object = new JSONObject(t.toString());
				String stuno = object.get("StuNo") + "";
				mStuNo.setText(stuno);
			} catch (JSONException e) {
				e.printStackTrace();
				mStuNo.setText("");
			}
		}
	};

	private String[] getClassData() {
		// Builds 30 labels, "1班" through "30班". Position i corresponds to class i + 1.
		String[] temp = new String[30];
		for (int i = 0; i < temp.length; i++) {
			String pos = (i + 1) + "";
			temp[i] = pos + "班";
		}
		return temp;
	}

	AjaxCallBack<Object> registerCallback = new AjaxCallBack<Object>() {
		@Override
		public void onStart() {
			// Disables the button while the request is in progress, so the form cannot be
			// submitted twice.
			btn_register.setEnabled(false);
			btn_register.setText("正在提交, 请稍候");
		};

		@Override
		public void onSuccess(Object t) {
			L.i("注册--->" + t);
			
			btn_register.setText("注册成功");
			progressDialog.dismiss();
			// Records the login mode, the account code and its Base64-encoded password from the
			// arguments, and the student number as the token. It also sets the remember flag and
			// the Base64-encoded password typed in the form, so later logins can use them.
			mainApp.setPreference(Constant.LOCAL.LOGIN_MODE,Constant.LOCAL.MODE_JXT);
			mainApp.setPreference(Constant.LOCAL.JXT_USERNAME,jxtInfo.getString("jxtcode"));
			mainApp.setPreference(Constant.LOCAL.JXT_PWD,Base64.encodeToString(jxtInfo.getString("pwd").getBytes(),Base64.DEFAULT));
			mainApp.setPreference(Constant.LOCAL.TOKEN,mStuNo.getText().toString());
			mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD,true);
			mainApp.setPreference(Constant.LOCAL.PWD,Base64.encodeToString(editText_password.getText().toString().getBytes(),Base64.DEFAULT));
			
			// Broadcasts the finish action so that a receiver of it, such as the login screen, can
			// close. Then it opens AttendCHGActivity and finishes the host activity.
			Intent finishLoginIntent = new Intent(Constant.INTENT_ACTION.FINISH_LOGINACTIVITY);
			getActivity().sendBroadcast(finishLoginIntent);
			
			Intent intent = new Intent();
			intent.setClass(getActivity(), AttendCHGActivity.class);
			startActivity(intent);
			getActivity().finish();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			L.e(strMsg);
			// Dismisses the dialog and re-enables the button so the user can retry.
			progressDialog.dismiss();
			btn_register.setEnabled(true);
			btn_register.setText("提交注册");
		};

	};
	
	// 百度统计
	@Override
	public void onResume() {
		super.onResume();
		// Reports the session start and end to the statistics service, paired in onResume and
		// onPause.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
