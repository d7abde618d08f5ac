/*
 * Reads and writes the single stored flag that gates the charging screen.
 */
package com.talterel.clean.booster.screenlock;

import android.content.Context;

import com.talterel.clean.booster.utils.ConfigUtils;

/**
 * Whether the charging screen is on. GlobleUtils.setChargeScreenDisplay keeps this flag in step
 * with "ChargeScreenDisplay", and both default to true.
 */
public class ScreenLockUtils {

    public static boolean isScreenLockEnable(Context context) {
        return ConfigUtils.getBoolean(context, "ScreenLockEnable", true);
    }

    /**
     * Writing false only stores the flag. The running service sees it on its next broadcast or
     * start command and then stops itself.
     */
    public static void setScreenLockEnable(Context context, boolean enable) {
        ConfigUtils.setBoolean(context, "ScreenLockEnable", enable);
    }
}
