/*
 * Shows one row per account string, whose comma-separated fields are a number, a name and an
 * optional type. Each row has a button that requests the account's password by SMS and a button
 * that returns to login with that number. A click on the request button disables it and starts a
 * worker thread that posts a countdown to the handler once a second. The handler finds the button
 * again through btnList by row position and restores it when the count reaches zero. The request
 * goes through Api with an MD5 sign, under a counted progress dialog. setFragment must be called
 * before any click, since both buttons use fp.
 */
package com.alvalor.meenginechallenge.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalor.meenginechallenge.R;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.fragment.Fragment_PhoneGetAccount;
import com.alvalor.meenginechallenge.utils.MD5Encode;

import java.util.ArrayList;

public class AccountAdapter extends BaseAdapter {

	/**
	 * getView splits each entry on commas: field 0 is the number, field 1 the name and an optional
	 * field 2 the type. An entry with fewer than two fields makes getView throw.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayList<TextView> btnList = new ArrayList<TextView>();
	private LayoutInflater inflater ;
	private Context context;
	private Fragment_PhoneGetAccount fp;
	private ProgressDialog dialog;
	/**
	 * Number of showDialog calls not yet matched by dismissDialog; the dialog is shown only while
	 * this is zero or less.
	 */
	private int dialogNum;
	/**
	 * Leaves inflater and context null, so getView and sendMessage need the two-argument
	 * constructor.
	 */
	public AccountAdapter(){}

	public AccountAdapter(Context context,ArrayList<String> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	public void setFragment(Fragment_PhoneGetAccount fp){
		this.fp = fp;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.access_account_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			holder.btnGet = (TextView) convertView.findViewById(R.id.getpassword_btn);
			holder.btnReturn = (Button) convertView.findViewById(R.id.return_login_btn);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// One entry per position, the button of the row last bound to it. The handler looks
		// buttons up here by the row position carried in each message.
		while(btnList.size() <= position) btnList.add(null);
		btnList.set(position, holder.btnGet);
		// For "100,A" the length is 2, so a click sends type ""; for "100,A,3" it sends type "3".
		final  String[] tempStr = list.get(position).split(",");
		Log.i("temp", list.get(position));
		if(tempStr[0] != null && tempStr[0] != "")Log.i("temp0", tempStr[0]);
		if(tempStr[1] != null && tempStr[1] != "")Log.i("temp1", tempStr[1]);
		holder.tvName.setText(tempStr[1]);
		holder.tvNumber.setText(tempStr[0]);
		holder.btnGet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final TextView b = (TextView )v;
				// Disabled before the countdown starts, so further taps on this button start no
				// second thread until message 2 enables it again.
				b.setEnabled(false);
				b.setBackgroundResource(R.drawable.btn_reget);
				b.setTextColor(Color.BLACK);

				// 120-second countdown shown on the button, then re-enable it
				new Thread(){
					public void run(){
						// Posts 120, 119 and so on down to 1, one second apart; once time reaches
						// 0, message 2 is sent and the loop ends.
						int time = 120;
						while(time > 0){
							try {
								Message msg = new Message();
								msg.what = 1;
								Bundle data = new Bundle();
								data.putInt("pos", position);
								data.putInt("time", time);
								msg.setData(data);
								// Views are touched only in the handler, which runs on the Looper
								// of the thread that created the adapter, not on this worker
								// thread.
								handler.sendMessage(msg);
								sleep(1000);
								time--;
								if(time == 0){
									Message msg2 = new Message();
									msg2.what = 2;
									msg2.setData(data);
									handler.sendMessage(msg2);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
				if(tempStr.length <= 2){
					sendMessage(tempStr[0], "");
				}else{
					sendMessage(tempStr[0], tempStr[2]);
				}
			}
		});

		holder.btnReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				fp.returnToLogin(tempStr[0]);
			}

		});
		return convertView;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter. Message 1
	 * writes the remaining seconds into the button, and message 2 restores its colours and
	 * background and enables it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				int time = msg.getData().getInt("time");
				int pos = msg.getData().getInt("pos");
				Log.i("time", time+"");
				Log.i("pos", pos+"");
				// pos selects the button last bound to that position; if that view has since been
				// rebound to another position, the text appears on the row it now shows.
				btnList.get(pos).setText("重新获取("+time+"s)");
				break;
			case 2:
				int pos2 = msg.getData().getInt("pos");
				TextView b = btnList.get(pos2);
				b.setTextColor(Color.WHITE);
				b.setBackgroundResource(R.drawable.get_account_btn_bg);
				b.setEnabled(true);
				b.setText("重新获取");
				break;
			}
		}
	};
	public void sendMessage(String jxtcode, String type){
		String appid = "YOUR_APP_ID";
		String appkey = "YOUR_APP_KEY";
		String src = "YOUR_APP_ID";
		// The digest covers the method name, appid, the number typed in the fragment, src and
		// appkey, joined in this order; changing the order or any part changes the sign sent.
		String sign = MD5Encode.md5("user.app.sendaccpass" + appid +fp.getInputNumber() +src + appkey);
		// Each call raises the dialog count once, and each Api callback lowers it once through
		// dismissDialog.
		showDialog();
		new Api(context, new CallBack() {
			
			@Override
			public void onSuccess(String response) {
				dismissDialog();
				Toast.makeText(context, "密码已成功获取，请注意短信查收", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onFailure(String message) {
				dismissDialog();
				Toast.makeText(context, "获取密码失败", Toast.LENGTH_LONG).show();
			}
		}).sendShortMessage(appid, appkey, src, sign, fp.getInputNumber(), jxtcode, type);
	}
	public void showDialog(){
		if(dialog == null){
			dialog = new ProgressDialog(context);
			dialog.setMessage("请稍等...");
		}
		// Only the first outstanding request shows the dialog; later ones just add to the count.
		if(dialogNum <= 0 && !dialog.isShowing()){
			dialog.show();
		}
		dialogNum++;
		
	}
	public void dismissDialog(){
		// Hides the dialog whenever the count is positive and the dialog is showing, then lowers
		// the count in every case.
		if(dialog != null && dialogNum > 0 && dialog.isShowing()){
			dialog.dismiss();
		}
		dialogNum--;
	}
	private class ViewHolder {
		TextView tvName;
		TextView tvNumber;
		TextView btnGet;
		Button btnReturn;
	}
}
