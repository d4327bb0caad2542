/* Stand-in for the afinal library's FinalHttp: POSTs AjaxParams over HttpURLConnection on a
 * background thread and reports to the AjaxCallBack on the main thread. */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {

    /**
     * Stays 0 unless configTimeout is called, which HttpURLConnection takes as no limit, unlike
     * afinal's ten-second default.
     */
    private int timeout;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public static String getUrlWithQueryString(String url, AjaxParams params) {
        String query = params == null ? "" : params.toString();
        return query.length() == 0 ? url : url + "?" + query;
    }

    public <T> void post(String url, AjaxCallBack<T> callBack) {
        post(url, null, callBack);
    }

    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int timeout = this.timeout;
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                int[] status = {0};
                try {
                    deliver(main, callBack, request(url, params, timeout, status), null, 0);
                } catch (IOException e) {
                    deliver(main, callBack, null, e, status[0]);
                }
            }
        }).start();
    }

    /** Returns the body of a 2xx reply; any other status is put in status[0] and thrown. */
    private static String request(String url, AjaxParams params, int timeout, int[] status) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out;
            if (params != null) {
                conn.setRequestProperty("Content-Type", params.getContentType());
                out = conn.getOutputStream();
                params.writeBody(out);
            } else {
                out = conn.getOutputStream();
            }
            out.close();
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                status[0] = code;
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static <T> void deliver(Handler main, final AjaxCallBack<T> callBack,
                                    final String body, final IOException error, final int status) {
        main.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                if (error == null) {
                    // Every caller's callback takes the body as a String.
                    ((AjaxCallBack<Object>) (AjaxCallBack<?>) callBack).onSuccess(body);
                } else {
                    callBack.onFailure(error, status, error.getMessage());
                }
            }
        });
    }
}
