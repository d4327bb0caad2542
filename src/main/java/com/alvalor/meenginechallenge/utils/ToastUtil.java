/*
 * Shows short or long toasts through one shared static Toast. It is made on the first call, with
 * that call's context and duration, and every later call reuses it.
 */
package com.alvalor.meenginechallenge.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static Toast toast;

    public static void ToastMessage(final Context context, final String msg) {
        // 复用同一个Toast实例
        if (toast == null) {
            // The duration is set only when the toast is made. A toast first made by a short call
            // stays short when later shown through ToastLongMessage, and a long one stays long
            // when shown through ToastMessage.
            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        }
        // A null message still makes the toast on first use, but nothing is shown.
        if (msg != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    public static void ToastMessage(final Context context, final int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        }
        // A zero id is taken as no message, so nothing is shown.
        if (resId != 0) {
            toast.setText(resId);
            toast.show();
        }
    }

    public static void ToastLongMessage(final Context context,
                                        final String msg) {
        if (toast == null) {
            toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        }
        if (msg != null) {
            toast.setText(msg);
            toast.show();
        }
    }

    public static void ToastLongMessage(final Context context, final int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_LONG);
        }
        if (resId != 0) {
            toast.setText(resId);
            toast.show();
        }
    }
}
