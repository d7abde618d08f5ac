/*
 * Row model for the quiet-app list, sortable by label.
 */
package com.talterel.clean.booster.notification.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the quiet list. isQuietApp is true when its notifications are quieted, that
 * is when it is not in the quiet_app_white table.
 */
public class QuietAppInfo implements Comparable<QuietAppInfo> {

    public String packageName;
    public String title;
    public Drawable icon;
    public boolean isQuietApp;

    public QuietAppInfo() {
    }

    @Override
    public int compareTo(QuietAppInfo o) {
        // Alphabetical by the app label shown in the list, ignoring case.
        return this.title.compareToIgnoreCase(o.title);
    }
}
