/* Stand-in for the xUtils library's HttpUtils: downloads a URL to a file over HttpURLConnection on a
 * background thread and reports to the RequestCallBack on the main thread. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class HttpUtils {

    public HttpHandler<File> download(final String url, final String target, final RequestCallBack<File> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final HttpHandler<File> handler = new HttpHandler<File>();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!handler.isCancelled()) {
                    callback.onStart();
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(url, new File(target), handler, main, callback);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callback.onSuccess(new ResponseInfo<File>(file));
                            }
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callback.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
                            }
                        }
                    });
                }
            }
        }).start();
        return handler;
    }

    private static File fetch(String url, File file, final HttpHandler<File> handler, Handler main,
                              final RequestCallBack<File> callback) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            final long total = conn.getContentLength();
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long current = 0;
                int n;
                // Cancelling only stops this loop; the partly written file is kept and no callback
                // follows, whereas xUtils reports a cancel through onCancelled.
                while ((n = in.read(buffer)) != -1 && !handler.isCancelled()) {
                    out.write(buffer, 0, n);
                    current += n;
                    final long loaded = current;
                    // Progress is posted after every read, without the rate limit xUtils applies
                    // to onLoading by default.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!handler.isCancelled()) {
                                callback.onLoading(total, loaded, false);
                            }
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
