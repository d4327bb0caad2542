/*
 * Sends the app's HTTP POST requests through one shared FinalHttp client, choosing between two
 * sets of service addresses by network type and a stored "mobiletype" preference. The
 * four-argument post signs each call: it adds method, device id, timestamp, version and source to
 * the parameters, plus an MD5 sign built over the same values, then posts to a base address
 * followed by the relative path. The password, points and hjy posts go to fixed addresses instead.
 * Every address passes through server(), so one system property can redirect all traffic, and each
 * post first sets a 20-second timeout on the shared client.
 */
package com.alvalor.meenginechallenge.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alvalor.meenginechallenge.MyApplication;
import com.alvalor.meenginechallenge.utils.L;
import com.alvalor.meenginechallenge.utils.StringFormatters;
import com.lidroid.xutils.util.LogUtils;

import java.util.Random;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/***
 *
 * http访问
 */
public class Client {
    private static final String TAG = Client.class.getSimpleName();

    private static final String SECRET_CODE = "SECRET_CODE_PLACEHOLDER";

    private static final String SOURCE = "androidPhone";
    private static final String VERSION = "2.0";

    /**
     * One client shared by every static post, so the timeout set before each request applies to
     * this instance as a whole.
     */
    private static FinalHttp fh = new FinalHttp();

    private static final String BASE_URL = "http://service-a.example/mobservice/";
    public static final String GET_PASSWORD_BASE_URL = "http://sso.example/SSO.ashx";
    private static final String JFDZ_URL = "http://points-a.example/yerapi/info/IntergralSys.ashx";//积分兑奖


    //移动
    private static final String BASE_URL_YD = "http://service-b.example/mobservice/";
    public static final String GET_PASSWORD_BASE_URL_YD = "";
    private static final String JFDZ_URL_YD = "http://points-b.example:9067/yerapi/info/IntergralSys.ashx";//积分兑奖

    MyApplication mainApp;

    private final static String HJY_URL = "http://203.0.113.10:9200/educloud_new/api/openAPI/v2/get_user_info";
    private final static String HJY_URL_OLD = "http://203.0.113.10:9200/educloud_new/api/change_token";

    /**
     * Setting: a server address such as http://127.0.0.1:8080 that every URL above is pointed at
     * (scheme, host and port replaced, path kept); unset, the URLs stay as written.
     */
    public static final String SERVER_SETTING = "meengine.server";

    private static String server(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server + url.replaceFirst("^http://[^/]+", "");
    }


    public static void post(Context context, String url, AjaxCallBack<?> callback) {

        fh.configTimeout(20000);
        fh.post(getAbsoluteUrl(context, url), callback);

    }

    /**
     * Signed post. params is filled in place with the signing fields, so it must not be null, and
     * any caller entries under the same names are overwritten.
     */
    public static void post(Context context, String url, String method,
                            AjaxParams params, AjaxCallBack<?> callback) {
        String signstring = "";

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        // The Wi-Fi MAC address serves as the "imei" value that is signed and sent.
        String imei = info.getMacAddress();
        // Since Android 6 the call gives every app the same dummy address.
        if (TextUtils.isEmpty(imei) || "02:00:00:00:00:00".equals(imei)) {
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            imei = mPrefs.getString("imei", null);
            // A generated id is saved under "imei" on first use so later requests reuse it; commit
            // writes it synchronously before the request is built.
            if (TextUtils.isEmpty(imei)) {
                Random ran = new Random(System.currentTimeMillis());
                imei = "random_imei_" + ran.nextInt(1000000);
                mPrefs.edit().putString("imei", imei).commit();
            }
        }
        // The sign input is the secret, then imei, method, source, timestamp and v as name-value
        // pairs in that order, then the secret again, hashed with MD5; e.g. imei random_imei_42
        // and method getX give secret +
        // "imeirandom_imei_42methodgetXsourceandroidPhonetimestamp<ms>v2.0" + secret.
        String secret_code = SECRET_CODE;
        signstring += (secret_code);
        signstring += ("imei" + imei);
        signstring += ("method" + method);
        signstring += ("source" + SOURCE);

        // Read once so the signed timestamp and the sent one are identical.
        long timestamp = System.currentTimeMillis();
        signstring += ("timestamp" + timestamp);
        signstring += ("v" + VERSION);

        String sign = StringFormatters.md5(signstring + secret_code);
        params.put("method", method);
        params.put("imei", imei);
        params.put("timestamp", timestamp + "");
        params.put("v", VERSION);
        params.put("source", SOURCE);
        params.put("sign", sign);


        fh.configTimeout(20000);
        // Logs the query string built on the relative url, not on the absolute address posted
        // below.
        LogUtils.d("连接接口post地址--->" + FinalHttp.getUrlWithQueryString(url, params));
        L.i(params.toString());

        fh.post(getAbsoluteUrl(context, url), params, callback);
    }

    /**
     * Picks the carrier base address, appends a non-empty relative path (null or empty yields the
     * base alone) and applies server().
     */
    private static String getAbsoluteUrl(Context context, String relativeUrl) {
        //移动
        String REAL_URL;
        String mobiletype = PreferenceManager.getDefaultSharedPreferences(context).getString("mobiletype", "");
        if (ISCMCC(context, mobiletype)) {
            REAL_URL = BASE_URL_YD;
        } else {
            REAL_URL = BASE_URL;
        }
        Log.i("real_rul", REAL_URL);


        if (!TextUtils.isEmpty(relativeUrl)) {
            REAL_URL += relativeUrl;
        }
        return server(REAL_URL);
    }

    public static void post_password_client(Context context, AjaxParams params, AjaxCallBack<?> callback) {

        fh.configTimeout(20000);
        L.i(params.toString());
        String mobiletype = PreferenceManager.getDefaultSharedPreferences(context).getString("mobiletype", "");
        if (ISCMCC(context, mobiletype)) {
            fh.post(server(GET_PASSWORD_BASE_URL), params, callback); // GET_PASSWORD_BASE_URL_YD is empty
        } else {
            fh.post(server(GET_PASSWORD_BASE_URL), params, callback);
        }

    }

    public static void post_jfdz(Context context, AjaxParams params, AjaxCallBack<?> callback) {

        fh.configTimeout(20000);
        String mobiletype = PreferenceManager.getDefaultSharedPreferences(context).getString("mobiletype", "");
        if (ISCMCC(context, mobiletype)) {
            fh.post(server(JFDZ_URL_YD), params, callback);
        } else {
            fh.post(server(JFDZ_URL), params, callback);
        }

    }


    /**
     * Posts to a fixed address with no carrier choice.
     */
    public static void hjy_client(Context context, AjaxParams params, AjaxCallBack<?> callback) {

        fh.configTimeout(20000);
        fh.post(server(HJY_URL), params, callback);

    }

    public static void hjy_client_old(Context context, AjaxParams params, AjaxCallBack<?> callback) {

        fh.configTimeout(20000);

        fh.post(server(HJY_URL_OLD), params, callback);

    }

    /**
     * @param mContext
     * @param mobtype  存放的为手机类型 为移动或者联通
     * @description 网络判断与手机卡判断
     */
    protected static boolean ISCMCC(Context mContext, String mobtype) {


        // An active Wi-Fi connection returns false, so carrier addresses are used only on other
        // networks or with no active network; otherwise the stored type is compared
        // case-insensitively, e.g. "yd" on mobile data gives true. mobtype must be non-null; the
        // callers shown pass a default of "".
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        } else {
            return "YD".equals(mobtype.toUpperCase());
        }

    }


}
