/*
 * Logs a user in, either with an account code passed in from outside or through the login form,
 * and then routes to the next screen. On creation it fills the form from the argument Bundle and
 * asks the server for the STUDYNO token of that code. An empty token leads to RegisterActivity. A
 * non-empty one saves the login preferences and jumps to AttendCHGActivity. A tap on the login
 * button calls login() when the spinner is at position 0 and thirdPartyLogin() otherwise. After a
 * successful login, either path stores preferences and calls checkIsAttend, which picks the next
 * activity from the server's AttendResult. The fields token, password, jxtUsername and jxtPassword
 * are written by the click handler or the callbacks and read by the later steps. The login button
 * stays unclickable from the click until a callback restores it.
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

public class Fragment_Login_ByJXT_New extends FragmentBase {

    View fragView;
    Spinner modeSpinner;

    private EditText mUsernameET;
    private EditText mPasswordET;

    private Button mLoginBtn;
    private Button mRegisterBtn;

    private CheckBox mAutoLoginCB;
    private CheckBox mRememberAccountCB;

    /**
     * Created only by login()'s onStart; the failure callbacks close it, and the login and
     * attendance failure callbacks also null it so the next attempt shows a new one.
     */
    ProgressDialog progressDialog=null;

    /**
     * Must hold at least "jxtcode" and "pwd" for the automatic token request; the whole Bundle is
     * forwarded to RegisterActivity.
     */
    Bundle jxtInfo;
    /**
     * Holds the server's STUDYNO in the code-based paths, but the typed username in normal mode,
     * where it is sent as the account name.
     */
    protected String token;
    protected String password;
    protected String jxtPassword;
    protected String jxtUsername;
    public Fragment_Login_ByJXT_New() {

    }

    /**
     * Stores the Bundle as the fragment's arguments as well, so onCreateView can read it back with
     * getArguments after the framework recreates the fragment through the empty constructor.
     */
    public Fragment_Login_ByJXT_New(Bundle jxtInfo) {
        this.jxtInfo = jxtInfo;
        setArguments(jxtInfo);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_login, container, false);
        // Replaces the field with the arguments; requestTokenByJXTcode below needs them to be
        // non-null.
        jxtInfo = getArguments();

        // initViews must run first, because the token request writes to the edit texts and the
        // remember checkbox that it looks up.
        initViews();
        requestTokenByJXTcode();
        return fragView;
    }

    //根据JXT账号获取token
    public void requestTokenByJXTcode() {
        jxtUsername = jxtInfo.getString("jxtcode");
        jxtPassword = jxtInfo.getString("pwd");
        // Prefilling the form means a later manual tap on login resends the same code and
        // password.
        mUsernameET.setText(jxtUsername);
        mPasswordET.setText(jxtPassword);
        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                JSONObject object = null;
                try {
                    // The response is read as a JSON object; a missing STUDYNO key throws
                    // JSONException, which is only printed, so the screen stays on the filled
                    // form.
                    object = new JSONObject(t.toString());
                    token = object.getString("STUDYNO");
                    // An empty STUDYNO means the code has no linked account, so registration is
                    // opened with the original Bundle.
                    if(TextUtils.isEmpty(token)){
                        Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
                        mIntent.putExtra("jxtInfo",jxtInfo);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    }else{
                        //自动登陆
                        mRememberAccountCB.setChecked(true);
                        // Checking the box first fires its listener, which writes REMEMBER_PWD;
                        // loginWithoutCheck then writes it true again regardless.
                        loginWithoutCheck();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request only reaches the superclass; the user can still log in by hand from
            // the prefilled form.
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });

        // Only the code is sent here; the password is stored later by loginWithoutCheck.
        api.getTokenByJXTcode(jxtUsername);
    }

    public void autoRegister(){
        String nickname = jxtInfo.getString("nickname");
        String pwd = jxtInfo.getString("pwd");
        String jxtcode = jxtInfo.getString("jxtcode");
        String sex = jxtInfo.getString("sex");
        if("男".equals(sex)){

        }else{

        }
        String mobile = jxtInfo.getString("mobile");
    }
    /**
     * Finds the views, fills the mode spinner and wires the listeners; the checkbox listeners keep
     * the REMEMBER_PWD and AUTO_LOGIN preferences in step with the boxes.
     */
    public void initViews() {
        modeSpinner = (Spinner) fragView.findViewById(R.id.change_login_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.my_spinner_item);
        String[] level = getResources().getStringArray(R.array.login_types);
        for (int i = 0; i < level.length; i++)
            adapter.add(level[i]);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        modeSpinner.setAdapter(adapter);
        // Preselects position 1, so a login tap uses thirdPartyLogin unless the user picks
        // position 0.
        modeSpinner.setSelection(1);

        mUsernameET = (EditText) fragView.findViewById(R.id.login_username_et);
        mPasswordET = (EditText) fragView.findViewById(R.id.login_password_et);
        mRememberAccountCB = (CheckBox) fragView.findViewById(R.id.rememberkey_checkbox);
        // Listeners do not fire when they are set, only on later changes, including the setChecked
        // calls made by the login code.
        mRememberAccountCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mainApp == null) {
                    L.i(isChecked + " " + "null");
                } else {
                    mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, isChecked);
                    if (isChecked) {
                        L.i(isChecked + " " + "勾中");
                    } else {
                        L.i(isChecked + " " + "取消勾中");
                        // Unchecking remember also unchecks auto-login, whose own listener then
                        // writes AUTO_LOGIN false; mAutoLoginCB is set further down, before any
                        // user change can reach this.
                        mAutoLoginCB.setChecked(false);
                        // 取消记住密码的的同时也清除密码
                        mPasswordET.setText("");
                    }
                }
            }
        });

        mAutoLoginCB = (CheckBox) fragView.findViewById(R.id.autologin_checkbox);
        mAutoLoginCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mainApp == null) {
                    L.i(isChecked + " " + "null");
                } else {
                    L.i(isChecked + " " + "自动登录");

                    if (isChecked) {
                        // Auto-login requires remember: checking this box checks the other, whose
                        // listener also writes REMEMBER_PWD.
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
                // The button stays unclickable until a failure callback, or the empty-token branch
                // of thirdPartyLogin, restores it.
                mLoginBtn.setClickable(false); // 防止重复点击
                mLoginBtn.setText(R.string.login_tip2);

                jxtUsername = mUsernameET.getText().toString();
                jxtPassword = mPasswordET.getText().toString();

                // Position 0 is the normal account login; in that mode the username field is sent
                // as the token.
                if (modeSpinner.getSelectedItemPosition() == 0) {
                    token = mUsernameET.getText().toString();
                    password = mPasswordET.getText().toString();
                    login();
                } else {
                    jxtUsername = mUsernameET.getText().toString();
                    jxtPassword = mPasswordET.getText().toString();
                    thirdPartyLogin();
                }
            }
        });

        mRegisterBtn = (Button) fragView.findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
                mIntent.putExtra("jxtInfo",jxtInfo);
                startActivity(mIntent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
            }
        });

    }

    //不做校验的登陆
    public void loginWithoutCheck() {
        // Writes the code-login state without a password check: JXT mode, the code, the STUDYNO
        // token and an empty normal password.
        mainApp.setPreference(Constant.LOCAL.LOGIN_MODE,
                Constant.LOCAL.MODE_JXT);
        mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, jxtUsername);
        mainApp.setPreference(Constant.LOCAL.TOKEN, token);
        mainApp.setPreference(Constant.LOCAL.PWD, "");
        mainApp.setPreference(Constant.LOCAL.REMEMBER_PWD, true);
        // REMEMBER_PWD is written true just before this check, so the Base64 form of the code
        // password is stored whenever the preference reads back what was written.
        if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
            mainApp.setPreference(Constant.LOCAL.JXT_PWD,
                    Base64.encodeToString(jxtPassword.getBytes(), Base64.DEFAULT));
        }
        // Goes straight to AttendCHGActivity and finishes the host, skipping the attendance check
        // that the other login paths make.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AttendCHGActivity.class);
        startActivity(intent);
        getActivity().finish();

    }

    /**
     * Sends token and password as captured by the login click; on success it switches to normal
     * mode and clears the stored code credentials.
     */
    public void login() {

        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
                super.onStart();
                // The null check keeps a repeated start from opening a second dialog; it cannot be
                // cancelled, so the user waits for a callback.
                if (progressDialog == null) {
                    progressDialog = ProgressDialog.show(getActivity(), "提示", "正在登录中...");
                    progressDialog.setCancelable(false);
                }

            }

            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mLoginBtn.setClickable(true);
                L.i(t.toString());
                mainApp.setPreference(Constant.LOCAL.LOGIN_MODE, Constant.LOCAL.MODE_NORMAL);
                mainApp.setPreference(Constant.LOCAL.JXT_USERNAME, "");
                mainApp.setPreference(Constant.LOCAL.JXT_PWD, "");
                mainApp.setPreference(Constant.LOCAL.TOKEN, token);
                // The normal password is stored, Base64-encoded, only while remember is on;
                // otherwise the earlier PWD value is left as it was.
                if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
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
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Nulling it lets the next attempt's onStart create a fresh dialog.
                progressDialog = null;
                mLoginBtn.setClickable(true);
                mLoginBtn.setText(R.string.login_tip1);
            }
        });


        api.loginChallenge(token, password);

    }

    /**
     * Sends the typed code and password and reads STUDYNO as requestTokenByJXTcode does; it has no
     * onStart, so no progress dialog is shown for this path.
     */
    public void thirdPartyLogin() {

        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {


            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                JSONObject object = null;
                try {
                    object = new JSONObject(t.toString());
                    token = object.getString("STUDYNO");
                    // With no linked account it opens registration without the Bundle and gives
                    // the button back, since no other callback will.
                    if(TextUtils.isEmpty(token)){
                        Intent mIntent = new Intent(getActivity(), RegisterActivity.class);
                        startActivity(mIntent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        mLoginBtn.setClickable(true);
                        mLoginBtn.setText(R.string.login_tip1);
                    }else{
                        mUsernameET.setText(jxtUsername);
                        mPasswordET.setText(jxtPassword);
                        // Checking remember fires its listener, which writes REMEMBER_PWD true
                        // when mainApp is set, so the next check normally stores the code
                        // password.
                        mRememberAccountCB.setChecked(true);

                        mainApp.setPreference(Constant.LOCAL.LOGIN_MODE,
                                Constant.LOCAL.MODE_JXT);
                        mainApp.setPreference(Constant.LOCAL.JXT_USERNAME,
                                jxtUsername);
                        if (mainApp.getBooleanPreference(Constant.LOCAL.REMEMBER_PWD)) {
                            mainApp.setPreference(Constant.LOCAL.JXT_PWD,
                                    Base64.encodeToString(
                                            jxtPassword.getBytes(),
                                            Base64.DEFAULT));
                        }
                        mainApp.setPreference(Constant.LOCAL.TOKEN, token);
                        mainApp.setPreference(Constant.LOCAL.PWD, "");
                        isAutoAttendCHG();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error goes through onFailure with error number 2, so the button is
                    // restored as for a network failure.
                    onFailure(e, 2, e.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                L.i("failed~~");
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                mLoginBtn.setClickable(true);
                mLoginBtn.setText(R.string.login_tip1);
            }
        });

        api.thirdPartyLoginChallenge(jxtUsername, jxtPassword);
    }

    /**
     * Reads IS_SHOW_RULE through getBooleanPreference_true and passes it on to decide where a user
     * who has already joined is sent.
     */
    public void isAutoAttendCHG() {
        boolean isShowRule = mainApp.getBooleanPreference_true(Constant.INIT.IS_SHOW_RULE);
        checkIsAttend(isShowRule);

    }

    private void checkIsAttend(final boolean isShowRule) {
        // This local shadows the token field; the value comes from mainApp.getToken() rather than
        // from this fragment's field.
        String token = mainApp.getToken();
        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                L.i(t.toString());
                // If parsing yields null, nothing happens: no screen change, and the button stays
                // unclickable.
                AttendResult bean = JSONUtils.fromJson(t
                        .toString(), AttendResult.class);
                L.i(String.valueOf(bean));
                if (bean != null) {
                    Intent mIntent = new Intent();
                    // Routing: "true" with the rule flag goes to AttendCHGActivity, "true" without
                    // it goes to SectionActivity, and "false", null or any other value goes to
                    // AttendCHGActivity; TextUtils.equals accepts null.
                    if (TextUtils.equals("true", bean.AttendResult)) {
                        if (isShowRule) {
                            mIntent.setClass(getActivity(),
                                    AttendCHGActivity.class);
                        } else {
                            mIntent.setClass(getActivity(),
                                    SectionActivity.class);
                        }
                    } else if (TextUtils.equals("false", bean.AttendResult)) {
                        mIntent.setClass(getActivity(),
                                AttendCHGActivity.class);
                    } else {
                        mIntent.setClass(getActivity(),
                                AttendCHGActivity.class);

                    }


                    startActivity(mIntent);
                    // Finishing the host means back does not return to the login screen.
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Closing, nulling and restoring the button here matter because this is the last
                // step of both login paths.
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
        // Paired with StatService.onPause in onPause so the statistics library can time this page.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
