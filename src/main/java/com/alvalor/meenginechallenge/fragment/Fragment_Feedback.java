/*
 * Lets the user type feedback and send it to the server with the stored token, or leave for
 * SectionActivity. A tap on the send label checks the text, shows a progress dialog and starts one
 * Api.feedBack request. Its callback then closes the dialog and either clears the input and shows
 * a thank-you alert, or shows a network-error toast. The sendDialog field is shared between the
 * click handler and the callbacks, which null it after closing it so the next send creates a new
 * dialog.
 */
package com.alvalor.meenginechallenge.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.activity.SectionActivity;
import com.alvalor.meenginechallenge.base.FragmentBase;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.utils.ToastUtil;

import net.tsz.afinal.http.AjaxCallBack;

public class Fragment_Feedback extends FragmentBase {

    View fragmentView;
    Button cancelButton;
    TextView tv_sendMessage;
    EditText contentEdit;
    /**
     * Null while no send is pending; created by the send click and closed and nulled by whichever
     * callback runs.
     */
    ProgressDialog sendDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_feedback, container, false);
        cancelButton = (Button)fragmentView.findViewById(R.id.cancelButton);
        tv_sendMessage = (TextView)fragmentView.findViewById(R.id.tv_sendMessage);
        contentEdit = (EditText) fragmentView.findViewById(R.id.contentEdit);

        // Starts SectionActivity on top without finishing the host activity, so back returns here.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SectionActivity.class);
                startActivity(intent);
            }
        });

        tv_sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String c = contentEdit.getText().toString();
                final String token = mainApp.getToken();
                // Only an exactly empty string is rejected; whitespace-only text is sent as is.
                if ("".equals(c)) {
                    ToastUtil.ToastMessage(getActivity(), "反馈内容不能为空！");
                } else {

                    // A second tap while a request is pending finds the dialog already set and
                    // does not stack another, though a new request is still sent.
                    if(sendDialog==null){
                        sendDialog = ProgressDialog.show(getActivity(),"反馈发送中","请稍等.....");
                    }
                    // Building the Api only registers the callback; the request goes out at
                    // api.feedBack below.
                    Api api = new Api(getActivity(), new AjaxCallBack<Object>() {
                        @Override
                        public void onSuccess(Object t) {
                            super.onSuccess(t);
                            if(sendDialog!=null&& sendDialog.isShowing()){
                                sendDialog.dismiss();
                                sendDialog=null;
                            }
                            System.out.println(t + "成功");
                            // Clearing the input after success means a repeated tap hits the
                            // empty-content check instead of resending the same text.
                            contentEdit.setText("");
                            new AlertDialog.Builder(getActivity())
                                    .setMessage("反馈发送成功，感谢您的宝贵意见!")
                                    .setPositiveButton("确定", null).show();

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            if(sendDialog!=null&& sendDialog.isShowing()){
                                sendDialog.dismiss();
                                sendDialog=null;
                            }
                            System.out.println(strMsg + "失败");
                            ToastUtil.ToastMessage(getActivity(), "发送失败了，请检查网络！");
                        }


                    });
                    api.feedBack(token, c);
                }
            }
        });
        return fragmentView;
    }
}
