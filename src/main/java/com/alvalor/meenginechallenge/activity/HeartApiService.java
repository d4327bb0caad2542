/*
 * A bound service that sends a heartbeat request at a fixed interval and, when the server answers
 * with a retCode other than "0", shows a system dialog saying the account has logged in on another
 * device. In onCreate a Timer starts after one second and then sends message 1 to mHandler every
 * time ms; the handler calls getHeartApi only when both the JXTCODE and JIANQUAN preferences
 * exist. A failing retCode sends message 2, which opens showSysDialog. Confirming the dialog
 * cancels the timer, stops the service, starts SectionActivity through ct and exits the process,
 * so ct must be set through setCt before then.
 */
package com.alvalor.meenginechallenge.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alvalor.meenginechallenge.MyApplication;
import com.alvalor.meenginechallenge.client.Api;
import com.alvalor.meenginechallenge.client.CallBack;
import com.alvalor.meenginechallenge.utils.MD5Encode;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import com.alvalor.meenginechallenge.constant.Constant;

public class HeartApiService extends Service {
    
    private static final String TAG = "ServiceDemo";
    
  public static final String ACTION ="com.alvalor.meenginechallenge.activity";  
  public MyApplication mainApp; 
  /**
   * Defaults to 60000 ms; onCreate replaces it with the JIANQUANTIME preference in seconds times
   * 1000, so "30" gives 30000 ms.
   */
  public int time=1000*60;
  private Context ct;
  public Binder b=new MyBinder();

//  定时器
  public Timer timer;
  
  /**
   * Lets a bound client get this service instance, for example to call setCt.
   */
  public class MyBinder extends Binder{   
      public HeartApiService getService(){  
          return HeartApiService.this;  
      }  
	
}
  
  @Override   
  public IBinder onBind(Intent intent) {   
      Log.v(TAG, "ServiceDemo onBind");   
      return b;   
  } 
  
  
  @Override   
  public void onCreate() {   
      Log.v(TAG, "ServiceDemo onCreate");   
      super.onCreate();  
      mainApp=(MyApplication) getApplication();
// The preference is parsed with Integer.parseInt, so it must hold a whole number of seconds.
if (mainApp.getPreference(Constant.LOCAL.JIANQUANTIME)!=null) {
	time=Integer.parseInt(mainApp.getPreference(Constant.LOCAL.JIANQUANTIME))*1000;
}
 timer = new Timer();   
      // The task runs on the Timer's own thread and only posts a message, so the preference checks
      // and the request start on the thread that created mHandler.
      TimerTask timerTask = new TimerTask() {   
          public void run() {
        	  Log.d("debug", "run方法所在的线程：" + Thread.currentThread().getName());
              Message msg=new Message();
              msg.what=1;
              mHandler.sendMessage(msg);
          }   
     };  
      // 延迟1秒后开始，之后每隔 time 毫秒执行一次
      timer.schedule(timerTask, 1*1000, time);  
  }   
  
  @Override   
  public void onStart(Intent intent, int startId) {  
      Log.v(TAG, "ServiceDemo onStart");   
      super.onStart(intent, startId);   
  }   
  @Override   
  public int onStartCommand(Intent intent, int flags, int startId) {   
      Log.v(TAG, "ServiceDemo onStartCommand");   
      return super.onStartCommand(intent, flags, startId);   
  }  
  
  
  Handler mHandler = new Handler() { 

      @Override 
      public void handleMessage(Message msg) { 
          Log.d("debug", "handleMessage方法所在的线程：" + Thread.currentThread().getName());
                       if(msg.what==1){       	   
                    	   // A heartbeat is skipped on any tick where either preference is
                    	   // missing; the timer keeps running and checks again on the next tick.
                    	   if (mainApp.getPreference(Constant.LOCAL.JXTCODE)!=null&&mainApp.getPreference(Constant.LOCAL.JIANQUAN)!=null){
                    			 Log.i("getHeartApirtj", mainApp.getPreference(Constant.LOCAL.JXTCODE)+"....");
                        	   getHeartApi();
                    	   }                   		   	
                       }
                       else if(msg.what==2){
                    	   showSysDialog(getApplicationContext());
                       }                      
      } 
  };
  
  
  
  public void getHeartApi(){	  
	  final String appid = "YOUR_APP_ID";
	  final String appkey = "YOUR_APP_KEY";
	  final String src = "tttzs";
	  Log.i("nnnnnnn", "hhhhhhhhhh");
	  // The signature is the MD5 of "token.sso", appid, JXTCODE, JIANQUAN, src and appkey joined
	  // in that order, so any change to the order or to these values changes the signature.
	  final String sign =  MD5Encode.md5("token.sso" + appid
			  + mainApp.getPreference(Constant.LOCAL.JXTCODE) + mainApp.getPreference(Constant.LOCAL.JIANQUAN) + src + appkey);
	  Api Heart=new Api(getApplicationContext(),new CallBack() {
		
		@Override
		public void onSuccess(String response) {
			Log.i("getHeartApi", response.toString());
			
			try {
				JSONObject jsonObject=new JSONObject(response);
				String retCode=jsonObject.getString("retCode");
				// Only a retCode other than "0" opens the dialog; a response that is not valid
				// JSON, or has no retCode, is only printed.
				if (!"0".equals(retCode)) {
					mHandler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(String message) {
		}
	});
	  Heart.heartJumping(appid, appkey, src, sign, mainApp.getPreference(Constant.LOCAL.JXTCODE), mainApp.getPreference(Constant.LOCAL.JIANQUAN),
			  mainApp.getPreference(Constant.LOCAL.CLIENTIP), "tttzsandroid");
  }
  
  
  
  public void showSysDialog(Context context) {  
      AlertDialog.Builder builder = new AlertDialog.Builder(context);  
      builder.setTitle("系统提示");  
      builder.setMessage("您的账号在另外一台设备登录，您被迫下线!");  
      builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  

          public void onClick(DialogInterface dialog,  
                  int which) {  
        	  dialog.dismiss();
				timer.cancel();
				stopSelf();				
	            // ct is set only through setCt; it is the context used to start SectionActivity
	            // before the process exits.
	            Intent i = new Intent(ct,
	            		SectionActivity.class)
	                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            ct.startActivity(i);
	            System.exit(0); // 完全退出程序
          }  
      });  
      AlertDialog dialog = builder.create(); // 创建AlertDialog对象并把builder的属性赋给dialog  
      dialog.getWindow().setType(2005); 
      // The dialog cannot be dismissed with the back key, so the only way out is the button that
      // ends the app.
      dialog.setCancelable(false); 
      dialog.show(); 
  }  
  
  public void setCt(Context context){
	  ct=context;
  }
  
  @Override
public void onDestroy() {
	super.onDestroy();
	// Cancelling the timer stops further ticks, so no heartbeat is sent after the service is
	// destroyed.
	timer.cancel();
	Log.i("destroy", "destroy");
}
  
  }
