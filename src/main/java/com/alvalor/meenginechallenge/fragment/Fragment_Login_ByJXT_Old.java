/*
 * Drives a login screen that receives a bundle of account details, asks the server to map the
 * bundle's code to a study number, and then either opens registration or fills in the form and
 * signs in straight away. The manual path runs from the login button to login(), then
 * isAutoAttendCHG(), then checkIsAttend(), and each step starts the next from a server callback.
 * The token and password fields carry the study number and password between these callbacks and
 * into stored preferences, where the password is kept Base64 encoded. Two checkboxes keep the
 * remember-password and auto-login preferences in step with each other.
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

import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class Fragment_Login_ByJXT_Old extends FragmentBase {

    /**
     * Root view inflated in onCreateView; initViews looks up every widget through it, so it must
     * be set before initViews runs.
     */
    View fragView;

    private EditText mUsernameET;
    private EditText mPasswordET;
    private CheckBox mRememberAccountCB;
    private CheckBox mAutoLoginCB;
    private Button mLoginBtn;
    private Button mRegisterBtn;

    /**
     * Created once in login's onStart and reused while not null; the failure callbacks reset it to
     * null so the next attempt shows a fresh dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Holds the study number, taken either from the server reply or from the username field, and
     * read by login and loginWithoutCheck.
     */
    protected String token;
    protected String password;
    /**
     * Bundle read with the keys jxtcode, pwd, nickname, sex and mobile, and forwarded unchanged to
     * the registration screen.
     */
    Bundle jxtInfo;

    /**
     * The framework recreates fragments through a no-argument constructor, so the bundle has to
     * come back through getArguments rather than through this field.
     */
    public Fragment_Login_ByJXT_Old() {
    }

    public Fragment_Login_ByJXT_Old(Bundle jxtInfo) {
        super();
        this.jxtInfo = jxtInfo;
        // Storing the bundle as arguments lets it survive the fragment being recreated, which is
        // why onCreateView reads it back from there.
        setArguments(jxtInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_login_oldbackup, container, false);
        jxtInfo = getArguments();
        // Views must exist before the request starts, because its success callback writes into the
        // username, password and checkbox widgets.
        initViews();

        // 根据jxtcode获取学号
        requestTokenByJXTcode();

        return fragView;
    }

    /** 根据jxtcode获取学号 */
    public void requestTokenByJXTcode() {
        String jxtcode = jxtInfo.getString("jxtcode");
        // Kept in the field so loginWithoutCheck can save it once the study number arrives.
        password = jxtInfo.getString("pwd");// 缓存以供登录时使用

        new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                try {
                    JSONObject object = new JSONObject(t.toString());
                    // A missing STUDYNO key throws JSONException, which is only printed, so the
                    // screen stays as it is; an empty value instead leads to registration.
                    token = object.getString("STUDYNO");

                    if (TextUtils.isEmpty(token)) {
                        // 跳转到注册界面
                        Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
                        mIntent.putExtra("jxtInfo", jxtInfo);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

                    } else {
                        // 填入学号和密码后直接登录
                        mUsernameET.setText(token);
                        mPasswordET.setText(password);
                        mRememberAccountCB.setChecked(true);
                        // Skips the server login call and saves the credentials directly, since
                        // the study number came from the server already.
                        loginWithoutCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failure is only passed to the base callback, leaving the user on the empty form.
                super.onFailure(t, errorNo, strMsg);
            }
        }).getTokenByJXTcode(jxtcode);
    }

    /** 读取家校通用户信息 */
    public void autoRegister() {
        String nickname = jxtInfo.getString("nickname");
        String pwd = jxtInfo.getString("pwd");
        String jxtcode = jxtInfo.getString("jxtcode");
        String gender = jxtInfo.getString("sex");
        if ("男".equals(gender)) {
        } else if (TextUtils.isEmpty(gender)) {
        } else {
        }
        String mobile = jxtInfo.getString("mobile");
    }

    public void initViews() {
        mUsernameET = (EditText) fragView.findViewById(R.id.login_username_et);
        mPasswordET = (EditText) fragView.findViewById(R.id.login_password_et);

        mRememberAccountCB = (CheckBox) fragView.findViewById(R.id.rememberkey_checkbox);
        mRememberAccountCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When the application object is missing the change is only logged and no
                // preference is written.
                if (mainApp == null) {
                    L.i(isChecked + " null");
                } else {
                    mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, isChecked);
                    if (isChecked) {
                        L.i(isChecked + " 勾中");
                    } else {
                        L.i(isChecked + " 取消勾中");
                        // 取消记住密码时取消自动登录并清空密码
                        mAutoLoginCB.setChecked(false);
                        mPasswordET.setText("");
                    }
                }
            }
        });
        // 自动登录
        mAutoLoginCB = (CheckBox) fragView.findViewById(R.id.autologin_checkbox);
        mAutoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mainApp == null) {
                    L.i(isChecked + " null");
                } else {
                    L.i(isChecked + " 自动登录");
                    if (isChecked) {
                        // 勾中自动登录必定也勾中记住密码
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
                // Disabled so a second tap cannot start another request; every callback path below
                // re-enables it.
                mLoginBtn.setClickable(false);
                mLoginBtn.setText(R.string.login_tip2);
                // The typed username is used as the study number for the login request.
                token = mUsernameET.getText().toString();
                password = mPasswordET.getText().toString();
                login();
            }
        });
        mRegisterBtn = (Button) fragView.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
                mIntent.putExtra("jxtInfo", jxtInfo);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    /** 如果有存储有用户名和密码，设置到UI界面上 */
    private void setLoginData() {
        String token = mainApp.getPreference(Constant.LOCAL.TOKEN);
        String password = null;
        // Any exception while reading or decoding the stored password leaves password null, so the
        // password field is left untouched.
        try {
            password = new String(Base64.decode(mainApp.getPreference(Constant.LOCAL.PWD).getBytes(),
                    Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(token)) {
            mUsernameET.setText(token);
        }
        boolean rememberPwd = mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD);
        boolean autoLogin = mainApp.getBooleanPreference(Constant.LOCAL.AUTO_LOGIN);
        // Setting the boxes fires their listeners, which write back to preferences; for example, a
        // stored autoLogin of true forces remember to true as well.
        mRememberAccountCB.setChecked(rememberPwd);
        mAutoLoginCB.setChecked(autoLogin);

        if (rememberPwd) {
            if (!TextUtils.isEmpty(password)) {
                mPasswordET.setText(password);
            }
        }
    }

    /** 保存学号和密码，直接进入报名页面 */
    public void loginWithoutCheck() {
        mainApp.setPreference(Constant.LOCAL.TOKEN, token);
        // Base64.DEFAULT appends a line break, so "abc" is stored as "YWJj" followed by a newline,
        // which Base64.decode in setLoginData accepts.
        mainApp.setPreference(Constant.LOCAL.PWD, Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);

        Intent intent = new Intent();
        intent.setClass(getActivity(), AttendCHGActivity.class);
        startActivity(intent);
        // Finishing the host activity keeps the login screen out of the back stack.
        getActivity().finish();
    }

    public void login() {
        // onStart shows the progress dialog only if none exists yet, so repeated attempts do not
        // stack dialogs.
        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), "提示", "正在登录中...");
                    progressDialog.setCancelable(false);
                }
            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                // The button text stays at the in-progress label on success, since the flow goes
                // on to leave this screen.
                mLoginBtn.setClickable(true);
                L.i(t.toString());
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The study number is always saved, while the password is saved only while the
                // remember preference is true.
                mainApp.setPreference(Constant.LOCAL.TOKEN, token);
                if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
                    mainApp.setPreference(Constant.LOCAL.PWD, Base64.encodeToString(password.getBytes(),
                            Base64.DEFAULT));
                }
                // Login success leads on to the attendance check, which picks the next screen.
                isAutoAttendCHG();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                mLoginBtn.setClickable(true);
                mLoginBtn.setText(R.string.login_tip1);
            }
        });

        api.loginChallenge(token, password);
    }

    public void isAutoAttendCHG() {
        // 是否需要显示规则说明
        boolean isShowRule = mainApp.getBooleanPreference_true(Constant.INIT.IS_SHOW_RULE);

        // The rule flag decides whether an already-registered user sees the rules screen or goes
        // straight to sections.
        checkIsAttend(isShowRule);
    }

    private void checkIsAttend(final boolean isShowRule) {
        // This local shadows the field and is read from the application object rather than from
        // the username box.
        String token = mainApp.getToken();
        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                L.i(t.toString());
                AttendResult bean = JSONUtils.fromJson(t.toString(), AttendResult.class);
                L.i(String.valueOf(bean));
                // If the reply cannot be parsed into a bean, no screen is opened.
                if (bean != null) {
                    Intent mIntent = new Intent();
                    // "true" with the rule flag set goes to AttendCHGActivity and without it to
                    // SectionActivity; "false" or any other value goes to AttendCHGActivity.
                    if ("true".equals(bean.AttendResult)) {
                        // 已经报名过，直接跳转
                        // 注意：需要判断“规则”是否需要显示
                        if (isShowRule) {
                            mIntent = new Intent(getActivity(), AttendCHGActivity.class);
                        } else {
                            mIntent = new Intent(getActivity(), SectionActivity.class);
                        }

                    } else if ("false".equals(bean.AttendResult)) {
                        // 没有报名，去报名
                        mIntent = new Intent(getActivity(), AttendCHGActivity.class);
                    } else {
                        // 未知情况，同样去报名页面
                        mIntent = new Intent(getActivity(), AttendCHGActivity.class);
                    }
                    startActivity(mIntent);
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Resets the dialog and button the same way as a failed login, so the user can
                // retry.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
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
        // Analytics calls are paired with the lifecycle so that time spent on the page is counted
        // between resume and pause.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
