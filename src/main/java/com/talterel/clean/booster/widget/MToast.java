/*
 * Static forwarders to CustomToast with the same four overloads as ToastUtils: text or a string
 * resource, with or without a Toast duration.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;

public class MToast {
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
