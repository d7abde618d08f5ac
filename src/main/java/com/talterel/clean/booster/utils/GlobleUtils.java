/*
 * Stores the app's on/off settings as booleans through ConfigUtils, with one setter and one getter
 * per setting sharing a fixed key, and logs each access through DLog. Every getter returns true
 * when nothing is stored, except the recent-call getter, which returns false. Changing the
 * charge-screen setting also passes the same value to ScreenLockUtils.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;

import com.talterel.clean.booster.screenlock.ScreenLockUtils;

public class GlobleUtils {
	public static final String TAG = "GlobleUtils";

	public static void setJunkFileRemind(Context context, boolean enable) {
		DLog.d(TAG, "setJunkFileRemind: " + enable);
		ConfigUtils.setBoolean(context, "JunkFileRemind", enable);
	}
	public static boolean isJunkFileRemind(Context context) {
		DLog.d(TAG, "isJunkFileRemind");
		// The true default means the reminder stays on until the user turns it off.
		return ConfigUtils.getBoolean(context, "JunkFileRemind", true);
	}

	public static void setBoostRemind(Context context, boolean enable) {
		DLog.d(TAG, "setBoostRemind: " + enable);
		ConfigUtils.setBoolean(context, "BoostRemind", enable);
	}
	public static boolean isBoostRemind(Context context) {
		DLog.d(TAG, "isBoostRemind");
		return ConfigUtils.getBoolean(context, "BoostRemind", true);
	}

	public static void setNotificationDisplay(Context context, boolean enable) {
		DLog.d(TAG, "setNotificationEnable: " + enable);
		ConfigUtils.setBoolean(context, "NotificationDisplay", enable);
	}
	public static boolean isNotificationDisplay(Context context) {
		DLog.d(TAG, "isNotificationEnable");
		return ConfigUtils.getBoolean(context, "NotificationDisplay", true);
	}

	public static void setChargeScreenDisplay(Context context, boolean enable) {
		DLog.d(TAG, "setChargeScreenDisplay: " + enable);
		ConfigUtils.setBoolean(context, "ChargeScreenDisplay", enable);
		// The stored flag and ScreenLockUtils are updated together. Writing the key through
		// ConfigUtils alone would leave ScreenLockUtils unchanged.
		ScreenLockUtils.setScreenLockEnable(context, enable);
	}
	public static boolean isChargeScreenDisplay(Context context) {
		DLog.d(TAG, "isChargeScreenDisplay");
		return ConfigUtils.getBoolean(context, "ChargeScreenDisplay", true);
	}

	public static void setCpuTempNtfDisplay(Context context, boolean enable) {
		DLog.d(TAG, "setCpuTempNtfDisplay: " + enable);
		// The stored key is "TempNotificationDisplay", not a name that matches this method. Saved
		// values are found only under that exact string, so renaming it would lose them.
		ConfigUtils.setBoolean(context, "TempNotificationDisplay", enable);
	}
	public static boolean isCpuTempNtfDisplay(Context context) {
		DLog.d(TAG, "isCpuTempNtfDisplay");
		return ConfigUtils.getBoolean(context, "TempNotificationDisplay", true);
	}
	
	public static void setInstallRemind(Context context, boolean enable) {
		DLog.d(TAG, "setInstallRemind: " + enable);
		ConfigUtils.setBoolean(context, "InstallRemindEnable", enable);
	}
	public static boolean isInstallRemind(Context context) {
		DLog.d(TAG, "isInstallRemind");
		return ConfigUtils.getBoolean(context, "InstallRemindEnable", true);
	}
	
	public static void setRecentCallEnable(Context context, boolean enable) {
		DLog.d(TAG, "setRecentCallEnable: " + enable);
		ConfigUtils.setBoolean(context, "RecentCallEnable", enable);
	}
	public static boolean isRecentCallEnable(Context context) {
		DLog.d(TAG, "isRecentCallEnable");
		// This is the only setting that reads as disabled when nothing is stored.
		return ConfigUtils.getBoolean(context, "RecentCallEnable", false);
	}
}
