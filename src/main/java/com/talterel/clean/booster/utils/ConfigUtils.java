/*
 * Wraps one private SharedPreferences file in typed getters and setters, so every caller reads and
 * writes the same store. Each call fetches the preferences through the given Context. Setters use
 * apply(), which updates the in-memory values at once and writes to disk in the background, so a
 * get right after a set sees the new value. getString has no two-argument form, so callers always
 * choose its default.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file. Two-argument getters default to false / 0 / 0L.
 */
public class ConfigUtils {
    private static final String PREFS_NAME = "config";

    private static SharedPreferences getPreferences(Context context) {
        // The Context caches the instance per file name, so fetching it on every access does not
        // reload the file.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // A key stored under another type makes the typed getter throw ClassCastException.
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }
}
