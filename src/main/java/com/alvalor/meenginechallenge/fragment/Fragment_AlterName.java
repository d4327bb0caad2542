/*
 * Form for changing the user's nickname and mobile number. The fields are prefilled from the
 * cached mainApp.user, and Send validates the input and calls Api.changeNickName with the session
 * token. Cancel, a successful change and an unchanged form each open SectionActivity; a failed
 * request only shows a toast.
 */
package com.alvalor.meenginechallenge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.JudgePhoneNumber;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import net.tsz.afinal.http.AjaxCallBack;

public class Fragment_AlterName extends FragmentBase{
    Button cancelButton,sendMessageButton;
    EditText et_name,et_mobile;
    View fragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_altername, container, false); 
        cancelButton = (Button) fragment.findViewById(R.id.cancelButton);
        sendMessageButton = (Button) fragment.findViewById(R.id.sendMessageButton);
        et_name =  (EditText)fragment.findViewById(R.id.et_name);
        et_mobile =  (EditText)fragment.findViewById(R.id.et_mobile);
        if (mainApp.user.NICKNAME != null && !mainApp.user.NICKNAME.equals("")) {
            et_name.setText(mainApp.user.NICKNAME);
        }
        if (mainApp.user.MOBILE != null && !mainApp.user.MOBILE.equals("")) {
            et_mobile.setText(mainApp.user.MOBILE);
        }
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),SectionActivity.class));
            }
            
        });
        sendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        return fragment;
    }
    
    /**
     * The Api and its callback are built before validation; no request is sent unless
     * changeNickName is reached.
     */
    public void sendMessage() {
    	 String token = mainApp.getToken();
    	String nickName = et_name.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				ToastUtil.ToastMessage(getActivity(), "修改成功！");
				startActivity(new Intent(getActivity(), SectionActivity.class));
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				
				ToastUtil.ToastMessage(getActivity(), "修改失败！");
			}
		});
		
		// Proceeds when at least one field has text; both empty counts as no change.
		if ((mobile != null && !mobile.equals(""))|| (nickName != null && !nickName.equals(""))) {
			
			// When both fields equal the stored values, no request is sent: the user sees a notice
			// and returns to SectionActivity.
			if((mainApp.user != null && mobile.equals(mainApp.user.MOBILE)) && (nickName.equals(mainApp.user.NICKNAME))) {
				ToastUtil.ToastLongMessage(getActivity(), "您未做任何修改");
				startActivity(new Intent(getActivity(), SectionActivity.class));
			} else {
				
				
				// An empty field falls back to the stored value, so the request always carries
				// both. For example, a new name with the mobile field empty sends the new name
				// with the stored number and skips the format check.
				if(nickName==null || nickName.equals("")){
					nickName = mainApp.user.NICKNAME;
				}
				if(mobile==null || mobile.equals("")){
					mobile =   mainApp.user.MOBILE;
				}else{
					if(mainApp.user.MOBILE!=null&&!mainApp.user.MOBILE.equals("")){
						// Reached when the name field was cleared and then refilled from the
						// stored name: with an unchanged number both values match again, so the
						// user is told the number is the same and stays on the form.
						if(mainApp.user.MOBILE.equals(mobile) && TextUtils.equals(nickName, mainApp.user.NICKNAME)){
							ToastUtil.ToastLongMessage(getActivity(), "该手机号与当前手机号相同！");
							return;
						}
					}
					// Only a newly typed number is checked for format.
					if (JudgePhoneNumber.isMobileNO(mobile) == false) {
						ToastUtil.ToastLongMessage(getActivity(), "手机格式不正确！");
						return;
					}	
				}
				
				api.changeNickName(token, nickName, mobile);
				
			}
			
		} else {
			ToastUtil.ToastLongMessage(getActivity(), "您未做任何修改");
			startActivity(new Intent(getActivity(), SectionActivity.class));		
		}
	}
}
