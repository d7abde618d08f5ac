/*
 * Static forwarders that show every message through CustomToast, given text or a string resource
 * id, with an optional Toast duration.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;

import com.talterel.clean.booster.widget.CustomToast;

public class ToastUtils {

    public static void show(Context context, String message) {
        CustomToast.showToast(context, message);
    }

    public static void show(Context context, int messageRes) {
        CustomToast.showToast(context, messageRes);
    }

    public static void show(Context context, String message, int duration) {
        CustomToast.showToast(context, message, duration);
    }

    public static void show(Context context, int messageRes, int duration) {
        CustomToast.showToast(context, messageRes, duration);
    }

}
