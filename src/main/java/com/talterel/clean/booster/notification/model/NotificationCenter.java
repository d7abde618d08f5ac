/*
 * Wraps the system NotificationManager in static helpers. Callers get a builder bound to the
 * shared channel, build the notification themselves, then post or remove it under an id of their
 * choosing.
 */
package com.talterel.clean.booster.notification.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talterel.clean.booster.R;

/**
 * Every notification of the app goes through here: one channel, posted and cancelled by id.
 */
public class NotificationCenter {

    /**
     * Every builder uses this one channel, so all of the app's notifications share the channel
     * settings the user picks.
     */
    private static final String CHANNEL_ID = "clean_booster";

    /**
     * A builder on the app's channel. On Android 8 and above the channel is created first
     * (creating it again is a no-op). Callers never ask for sound, so the channel has none.
     */
    public static NotificationCompat.Builder getNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // A channel's sound cannot be changed by the app once the channel exists, so this
            // silence only applies when the channel is first created.
            channel.setSound(null, null);
            getManager(context).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public static void showNotify(Context context, Notification notification, int id) {
        // Posting with an id that is already showing replaces that notification in place rather
        // than adding another.
        getManager(context).notify(id, notification);
    }

    public static void cancelNotification(Context context, int id) {
        getManager(context).cancel(id);
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
