/*
 * Plain record that the listener fills when it quiets a notification and that the cleaner list
 * reads back. It has no behaviour of its own.
 */
package com.talterel.clean.booster.notification.model;

import android.graphics.drawable.Drawable;
import android.service.notification.StatusBarNotification;

/**
 * One notification the quiet listener captured. The first seven fields are the columns of the
 * "notifications" table (content is stored as n_context); date, icon and statusBarNotification
 * are filled only for display.
 */
public class NotificationChild {

    public int id;
    public String tag;
    /**
     * Set only on Android 5.0 and above, and null on older versions.
     */
    public String key;
    public String packageName;
    public String title;
    public String content;
    /**
     * The post time of the notification. Together with packageName it identifies the row, and it
     * is how a row is linked back to its live StatusBarNotification.
     */
    public long time;
    public String date;
    public Drawable icon;
    /**
     * Can stay null, because the in-memory list it is matched against starts empty in each new
     * process.
     */
    public StatusBarNotification statusBarNotification;

    public NotificationChild() {
    }
}
