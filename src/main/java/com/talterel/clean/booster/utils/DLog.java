/*
 * Wraps android.util.Log so every level writes under the single tag "clean" with the caller's tag
 * prefixed to the message, and drops all output while EnableLog is false.
 */
package com.talterel.clean.booster.utils;

import android.util.Log;

public final class DLog {
	
	/**
	 * Defaults to false, so nothing is logged until this is set.
	 */
	public static boolean EnableLog;	
	
	static public void d(String tag, Object message) {
		if (EnableLog) {
			Log.d("clean", tag + ":  " + message);
		}
	}
	static public void v(String tag, Object message) {
		if (EnableLog) {
			Log.v("clean", tag + ":  " + message);
		}
	}
	static public void i(Object tag, Object message) {
		if (EnableLog) {
			Log.i("clean", tag + ":  " + message);
		}
	}
	static public void w(String tag, Object message) {
		if (EnableLog) {
			Log.w("clean", tag + ":  " + message);
		}
	}
	static public void e(String tag, Object message) {
		if (EnableLog) {
			Log.e("clean", tag + ":  " + message);
		}
	}
}
