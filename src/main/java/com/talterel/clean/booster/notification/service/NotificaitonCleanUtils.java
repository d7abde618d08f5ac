/*
 * Two static helpers: one checks for listener access, the other opens the system screen that
 * grants it. Callers test first and send the user to settings when access is missing.
 */
package com.talterel.clean.booster.notification.service;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification-listener access of this app (the QuietNotificationListener the cleaner rests on).
 */
public class NotificaitonCleanUtils {

    /**
     * True when the user has granted this app notification-listener access, that is when its
     * package is among the system's enabled listeners.
     */
    public static boolean isEnabled(Context context) {
        // Only the package name is checked, so any enabled listener service in this package
        // counts.
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    /**
     * Opens the system screen where the user grants notification-listener access.
     */
    public static void openNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // The intent has no new-task flag, so the context passed in must be an activity; starting
        // it from another kind of context fails.
        context.startActivity(intent);
    }
}
