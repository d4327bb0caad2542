/*
 * Drives a student registration form: on creation it inflates the layout, fills the grade and
 * class spinners locally and requests the top-level area list. Area choice cascades, so picking a
 * province queries its cities, picking a city queries its districts, and picking a district asks
 * the server for a default study number, which is shown in mStuNo. The provinces, cities and areas
 * fields hold the last loaded lists and are indexed by spinner position, so each list must stay in
 * step with the adapter its spinner shows. Pressing register checks the fields in a fixed order
 * and submits them; on success it stores the login preferences and opens the next activity.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Relies on the inherited mainApp, which is used after registration to save preferences.
 */
public class Fragment_Register_Old extends FragmentBase {

    View fragView;
    Button btn_register;
    private Spinner spinner_province;
    private Spinner spinner_city;
    private Spinner spinner_area;

    private Spinner spinner_grade;

    private Spinner spinner_class;

    private RadioButton radioMale;

    private RadioButton radioFemale;

    private TextView mStuNo;

    /**
     * Null until province_callback succeeds; the province listener reads it by selected position.
     */
    Areas provinces;

    Areas cities;

    Areas areas;

    /**
     * A shared adapter with no items, used to blank any spinner whose list is empty or not yet
     * loaded.
     */
    private ArrayAdapter emptyAdapter;

    /**
     * Created only when a register request is sent; both outcomes of registerCallback dismiss it.
     */
    private ProgressDialog progressDialog;
    private EditText editText_password;

    private EditText editText_phone;

    private EditText edittext_nickname;

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_register, container, false);
        // Must be built before findViews, which assigns it to the three area spinners.
        emptyAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, new String[]{});
        findViews();
        bindListener();
        asyncData();
        return fragView;
    }

    private void asyncData() {
        // The result is handled by province_callback, which starts the cascade.
        new Api(getActivity(), province_callback).AreaQuery("0");
    }

    AjaxCallBack<Object> province_callback = new AjaxCallBack<Object>() {

        @Override
        public void onSuccess(Object t) {
            Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
            provinces = area;
            // An empty province list clears all three spinners, because the city and district
            // lists depend on it.
            if (area.size() > 0) {
                ArrayAdapter adapter = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_spinner_item, area.AREAS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Setting a non-empty adapter selects its first item, which fires the province
                // listener and so starts the city query without a user tap.
                spinner_province.setAdapter(adapter);
            } else {
                spinner_province.setAdapter(emptyAdapter);
                spinner_city.setAdapter(emptyAdapter);
                spinner_area.setAdapter(emptyAdapter);
            }
        }

    };

    AjaxCallBack<Object> city_callback = new AjaxCallBack<Object>() {

        @Override
        public void onSuccess(Object t) {
            Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
            // The old list is replaced even when empty, and the list in areas is left as it was.
            cities = area;
            if (area.size() > 0) {
                ArrayAdapter adapter = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_spinner_item, area.AREAS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner_city.setAdapter(adapter);
                spinner_city.setClickable(true);
            } else {
                // No cities means no districts either, so the area spinner is blanked as well.
                spinner_city.setAdapter(emptyAdapter);
                spinner_area.setAdapter(emptyAdapter);

            }
        }

    };

    AjaxCallBack<Object> area_callback = new AjaxCallBack<Object>() {

        @Override
        public void onSuccess(Object t) {
            Areas area = JSONUtils.fromJson(t.toString(), Areas.class);
            areas = area;
            if (area.size() > 0) {

                ArrayAdapter adapter = new ArrayAdapter<>(
                        getActivity(),
                        android.R.layout.simple_spinner_item, area.AREAS);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // As with the other spinners, this selects the first district and triggers the
                // study-number request.
                spinner_area.setAdapter(adapter);

                spinner_area.setClickable(true);

            } else {
                spinner_area.setAdapter(emptyAdapter);

            }
        }

    };

    /**
     * Binds every view field; each later method assumes these are non-null, so it must run right
     * after inflation.
     */
    private void findViews() {

        btn_register = (Button) fragView.findViewById(R.id.register_btn);

        radioMale = (RadioButton) fragView.findViewById(R.id.register_sex_radio_male);

        radioFemale = (RadioButton) fragView.findViewById(R.id.register_sex_radio_female);

        mStuNo = (TextView) fragView.findViewById(R.id.register_studyno_tv);

        edittext_nickname = (EditText) fragView.findViewById(R.id.register_nickname_et);

        editText_phone = (EditText) fragView.findViewById(R.id.register_mobile_et);

        editText_password = (EditText) fragView.findViewById(R.id.register_password_et);

        spinner_province = (Spinner) fragView
                .findViewById(R.id.province_spinner);
        spinner_city = (Spinner) fragView.findViewById(R.id.city_spinner);
        spinner_area = (Spinner) fragView.findViewById(R.id.area_spinner);

        spinner_province.setAdapter(emptyAdapter);
        spinner_city.setAdapter(emptyAdapter);
        spinner_area.setAdapter(emptyAdapter);

        spinner_grade = (Spinner) fragView.findViewById(R.id.grade_spinner);

        spinner_class = (Spinner) fragView.findViewById(R.id.class_spinner);

        ArrayAdapter adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, StringFormatters.grades);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_grade.setAdapter(adapter);

        // Class labels are generated locally, so only grade and class need no server data.
        ArrayAdapter classAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, getClassData());

        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_class.setAdapter(classAdapter);
    }

    private void bindListener() {
        btn_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads every input at click time, so a study number that arrives late is still
                // picked up.
                String password = editText_password.getText().toString();
                String name = edittext_nickname.getText().toString();
                String token = mStuNo.getText().toString();
                String mobile = editText_phone.getText().toString();
                String area = "";
                // With the empty adapter the spinner reports position -1, so area stays empty and
                // the district check below rejects the form.
                int areaPosition = spinner_area.getSelectedItemPosition();
                // No area list loaded or nothing selected yet
                if (areas != null && areaPosition >= 0) {
                    Areas.Area thearea = areas.get(areaPosition);
                    area = thearea.AREACODE;
                }

                // Only the first failing check shows a toast and the request is skipped; the
                // checks are name, password, study number, mobile format and district.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.ToastMessage(getActivity(), "请填写昵称");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.ToastMessage(getActivity(), "请填写登录密码");
                } else if (password.length() < 8) {
                    ToastUtil.ToastMessage(getActivity(), "密码长度需要大于8位");
                } else if (TextUtils.isEmpty(token)) {
                    ToastUtil.ToastMessage(getActivity(), "学习号未生成，请选择地区！");
                } else if (!TextUtils.isEmpty(mobile) && !PhoneCheckUtil.isMobileNO(mobile)) {
                    ToastUtil.ToastMessage(getActivity(), "手机号码不符合规范，请确认！");
                } else if (TextUtils.isEmpty(area)) {
                    ToastUtil.ToastMessage(getActivity(), "区域必须选择，请确认！");
                } else {

                    // Sex is "1" unless the female button is checked, so "1" is sent when neither
                    // button is checked.
                    String sex = "1";
                    if (radioFemale.isChecked()) {
                        sex = "2";
                    }
                    spinner_area.getCount();
                    // Positions are zero-based, so the code sent is one higher; the third class
                    // label, "3班" at position 2, sends "3".
                    int grade = spinner_grade.getSelectedItemPosition() + 1;
                    int classcode = spinner_class.getSelectedItemPosition() + 1;


                    // Shown before the request so registerCallback always has a dialog to dismiss.
                    progressDialog = ProgressDialog.show(getActivity(), "提示", "正在注册");

                    // The study number from mStuNo is sent as the token argument, and grade and
                    // class are sent as strings.
                    new Api(getActivity(), registerCallback)
                            .studentRegister(token, password, area, grade + "", name, mobile, sex, classcode + "");

                }
            }

        });


        spinner_province
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Position lines up with the list because the adapter was built from
                        // provinces.AREAS; items with an empty code send no query.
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
                // Reads the list stored by city_callback, so the same position matches the city
                // spinner.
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
                final Areas area = areas;
                if (!TextUtils.isEmpty(area.get(position).AREACODE)) {
                    L.i(area.get(position).AREACODE);

                    // The reply replaces mStuNo, and that text becomes the account and token on
                    // submit.
                    new Api(getActivity(), defaultStuNo_callback)
                            .getDefaultStuNo(area.get(position)
                                    .AREACODE);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


    }

    /**
     * Builds 30 labels where index i holds i + 1 followed by "班", giving "1班" through "30班".
     */
    private String[] getClassData() {

        String[] temp = new String[30];
        for (int i = 0; i < temp.length; i++) {

            String pos = (i + 1) + "";

            temp[i] = pos + "班";
        }


        return temp;
    }


    AjaxCallBack<Object> defaultStuNo_callback = new AjaxCallBack<Object>() {

        @Override
        public void onSuccess(Object t) {
            L.i("king-xuexihao->" + t);
            try {
                JSONObject object = new JSONObject(t.toString());
                // A missing "StuNo" key throws JSONException, which is caught below; appending ""
                // turns any JSON value into text.
                String stuNo = object.get("StuNo") + "";

                mStuNo.setText(stuNo);

            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing the number makes the register check stop with the study-number toast
                // until another district is chosen.
                mStuNo.setText("");
            }

        }
    };

    AjaxCallBack<Object> registerCallback = new AjaxCallBack<Object>() {

        // Disables the button while the request runs so it can't be submitted twice.
        @Override
        public void onStart() {
            btn_register.setEnabled(false);
            btn_register.setText("正在提交, 请稍候");
        }

        @Override
        public void onSuccess(Object t) {
            L.i("注册--->" + t);
            btn_register.setText("注册成功");
            progressDialog.dismiss();
            // The dialog can't be cancelled, so the user has to confirm the account number before
            // moving on.
            String message = "您的账户:" + mStuNo.getText().toString() + "\n请拿纸笔记录后确定进入使用！";
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Saves the study number as the token, turns on remember-password, and
                            // stores the password text Base64-encoded for later login.
                            mainApp.setPreference(Constant.LOCAL.TOKEN, mStuNo.getText().toString());
                            mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);
                            mainApp.setPreference(Constant.LOCAL.PWD, Base64.encodeToString(editText_password.getText().toString().getBytes(), Base64.DEFAULT));

                            // 接收广播finish登陆前的界面
                            Intent finishLoginIntent = new Intent(Constant.INTENT_ACTION.FINISH_LOGINACTIVITY);
                            // The broadcast lets the earlier login screen finish itself before the
                            // next activity starts.
                            getActivity().sendBroadcast(finishLoginIntent);

                            Intent intent = new Intent();
                            intent.setClass(getActivity(), AttendCHGActivity.class);
                            // Starts the next activity, then finishes the host activity, so Back
                            // doesn't return to the form.
                            startActivity(intent);

                            // 关闭当前界面
                            getActivity().finish();

                        }
                    }).create();
            dialog.show();

        }


        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            // Undoes the onStart changes so the user can correct the input and submit again.
            L.e(strMsg);
            progressDialog.dismiss();
            btn_register.setEnabled(true);
            btn_register.setText("提交注册");
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        // StatService calls are paired with the fragment lifecycle, one on resume and one on
        // pause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
