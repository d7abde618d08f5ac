/*
 * Reports the width in pixels from the DisplayMetrics of the given Context's resources.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;

public class DeviceUtils {

    /**
     * Screen width in pixels.
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
