/*
 * Screen for joining the monthly challenge. On creation it sends three independent requests: an
 * attendance check that only sets the button label, a profile request that caches the user and a
 * zero-based grade index, and a term request that stores a zero-based term index. The attend
 * button repeats the attendance check with isStartCHG true. A user who has already joined goes
 * straight to SectionActivity and this activity finishes; otherwise attendCHG registers the user's
 * grade and then opens SectionActivity. The exit button finishes the activity after a confirm
 * dialog, and the checkbox writes the IS_SHOW_RULE preference.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.bean.AttendResult;
import com.alvalor.meenginechallenge.bean.Users;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.constant.Constant;
import com.alvalor.meenginechallenge.utils.JSONUtils;
import com.alvalor.meenginechallenge.utils.L;
import com.lidroid.xutils.util.LogUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 是否参加本月挑战赛
 *
 */
public class Fragment_AttendCHG extends FragmentBase {
    /**
     * Checked means the rule should not be shown again.
     */
    CheckBox isNotShowAgain;
    View fragView;

    /**
     * Written only by the checkIsAttend callback; it stays false until the server's answer
     * arrives.
     */
    boolean isAttendCHG = false;
    Button mAttendCHG, mExitCHG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragView = inflater.inflate(R.layout.fragment_attendchallenge, container,
                false);
        isNotShowAgain = (CheckBox) fragView.findViewById(R.id.not_showagain_attendchallenge);
        boolean isShowRule = mainApp.getBooleanPreference(Constant.INIT.IS_SHOW_RULE);
        // Stores the inverse of the box: checked writes false, unchecked writes true.
        isNotShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mainApp.setPreference(Constant.INIT.IS_SHOW_RULE, false);
                } else {
                    mainApp.setPreference(Constant.INIT.IS_SHOW_RULE, true);
                }
            }
        });
        // The box is only forced unchecked here, never checked, so with the preference false it
        // keeps its layout state. Because the listener is already registered, it rewrites the same
        // true value if the state changes.
        if (isShowRule) {
            isNotShowAgain.setChecked(false);
        }
        mAttendCHG = (Button) fragView.findViewById(R.id.attend_challenge_test);
        mAttendCHG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIsAttend(true);
            }
        });
        mExitCHG = (Button) fragView.findViewById(R.id.exit_challenge_test);
        mExitCHG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes the host activity; cancelling just closes the dialog.
                new AlertDialog.Builder(getActivity()).setTitle("确认退出?")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

            }
        });
        // The three requests complete in no fixed order, and attendCHG later relies on
        // mainApp.user, which only getUserInfo fills.
        checkIsAttend(false);
        getUserInfo();
        requestTerm();//获取月份
        return fragView;
    }


    /**
     * Needs mainApp.user for GRADEID. If it is still null, the profile is requested again and the
     * user is asked to retry rather than waiting. A failed join is only logged and the screen
     * stays.
     */
    private void attendCHG() {

        String token = mainApp.getToken();
        if (mainApp.user == null) {
            getUserInfo();
            Toast.makeText(getActivity(), "年级获取失败，请重试", Toast.LENGTH_SHORT).show();
        } else {
            String gradecode = mainApp.user.GRADEID;
            Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    LogUtils.i("参加成功---" + t.toString());
                    startActivity(new Intent(getActivity(), SectionActivity.class));
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    LogUtils.i("参加失败---" + strMsg);
                }
            });
            api.attendChallenge(token, gradecode);
        }

    }


    private void requestTerm() {
        Api api = new Api(getActivity(),
                new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        L.i(t.toString());
                        // Defaults to 1, so a response without a readable term stores index 0.
                        int term = 1;
                        try {
                            JSONObject object = new JSONObject(t.toString());
                            // Read through its string form, so a JSON number or a numeric string
                            // both parse; e.g. "term": 3 stores 2.
                            term = Integer.valueOf("" + object.get("term"));
                            L.i(term + " term");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mainApp.setPreference(Constant.LOCAL.TERM, (term - 1));
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }
                });
        api.getCurrentTerm();
    }

    private void getUserInfo() {

        String token = mainApp.getToken();


        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                L.i("USER--->" + t);

                // Only the first user in the list is used; a null or empty result leaves
                // mainApp.user as it was.
                Users users = JSONUtils.fromJson(t.toString(),Users.class);
                if (users != null && users.size() > 0) {
                    Users.User user = users.get(0);
                    L.i("USERBEAN--->" + user);
                    // The user is cached only while the fragment is attached to an activity.
                    if (getActivity() != null) {
                        mainApp.user = user;
                        int gradeid = 1;
                        String GRADE = user.GRADEID;
                        // A non-numeric GRADEID keeps 1, and anything outside 1 to 9 is reset to
                        // 1, so the stored index is always 0 to 8; e.g. "7" stores 6 and "12"
                        // stores 0.
                        try{
                            gradeid  = Integer.valueOf(GRADE);
                            L.i(gradeid + " gradeid");
                        }catch(NumberFormatException e){
                            e.printStackTrace();
                        }
                        if (gradeid < 1 || gradeid > 9) {
                            gradeid = 1;
                        }
                        mainApp.setPreference(Constant.LOCAL.GRADE, (gradeid - 1));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo,
                                  String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
        api.getUserProfile(token);


    }

    /**
     * With isStartCHG false, only the label and flag are updated; with true, the callback also
     * acts on the answer. When parsing yields null nothing happens, so a press then has no visible
     * effect.
     */
    private void checkIsAttend(final boolean isStartCHG) {
        String token = mainApp.getToken();

        Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);

                L.i(t.toString());
                AttendResult bean = JSONUtils.fromJson(t.toString(), AttendResult.class);
                L.i(String.valueOf(bean));
                if (bean != null) {
                    // Only the exact string "true" counts as joined; "false", any other value or
                    // null gives the start label.
                    if ("true".equals(bean.AttendResult)) {
                        isAttendCHG = true;
                        mAttendCHG.setText("继续挑战");
                    } else if("false".equals(bean.AttendResult)) {
                        isAttendCHG = false;
                        mAttendCHG.setText("马上挑战");
                    }else {
                        isAttendCHG = false;
                        mAttendCHG.setText("马上挑战");
                    }

                    if (isStartCHG && isAttendCHG) {
                        //已参加挑战赛则直接进入SectionActivity
                        startActivity(new Intent(getActivity(),
                                SectionActivity.class));
                        // Finished after starting SectionActivity so Back does not return here.
                        getActivity().finish();
                    } else if (isStartCHG && !isAttendCHG) {

                        attendCHG();
                    }
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
        api.checkIsAttendChallenge(token);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause for Baidu page statistics.
        StatService.onResume(this);//baidu 统计
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);//baidu 统计
    }

}
