/*
 * Runs as the system's notification listener. Each posted notification is checked against four
 * filters: the app's own, ongoing ones, the master switch and the allow list. Anything that passes
 * is recorded in memory and in the database, cancelled, and folded into the summary. A receiver
 * registered for the service's lifetime re-reads the stored count when the cleaner screen removes
 * rows. The static list and the database are the state this service shares with the cleaner
 * screen.
 */
package com.talterel.clean.booster.notification.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.NotificationCleanActivity;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.model.NotificationCenter;
import com.talterel.clean.booster.notification.model.NotificationChild;
import com.talterel.clean.booster.utils.ConfigUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Quiets other apps' notifications. While "quiet_notification_on" is on, each notification of an
 * app that is not in quiet_app_white is stored in notifications.db, taken out of the status bar
 * and replaced by one summary notification that opens NotificationCleanActivity.
 */
public class QuietNotificationListener extends NotificationListenerService {

    /**
     * The quieted notifications of this process, so their content intents can still be sent.
     * NotificationCleanActivity links its rows to them by package and post time, reading from a
     * worker thread, hence a thread-safe list.
     */
    public static List<StatusBarNotification> mStatusBarNotifications = new CopyOnWriteArrayList<StatusBarNotification>();

    /**
     * One fixed id for the summary, so each new post replaces the single summary instead of
     * stacking several.
     */
    private static final int NOTIFY_ID = 1002;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sent by NotificationCleanActivity after it removed rows.
        registerReceiver(mCleanReceiver, new IntentFilter("CLEAN_REMOVE_NOTIFY_lite"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // service.
        unregisterReceiver(mCleanReceiver);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // The app's own notifications (the summary among them) are never quieted, and neither are
        // those the user cannot clear (ongoing ones), which the system would not remove anyway.
        if (packageName.equals(getPackageName()) || !sbn.isClearable()) {
            return;
        }
        // Quieting stays on when the setting was never stored.
        if (!ConfigUtils.getBoolean(this, "quiet_notification_on", true)) {
            return;
        }
        // Allow-listed apps keep their notifications untouched in the status bar.
        if (DBNotificationUtils.getInstance().isQuietWhiteApp(this, packageName)) {
            return;
        }

        // Added before cancelling, because after cancellation the live object is the only place
        // its content intent remains.
        mStatusBarNotifications.add(sbn);

        Bundle extras = sbn.getNotification().extras;
        // Either extra may be absent, and the matching field is then stored as null.
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        NotificationChild child = new NotificationChild();
        child.id = sbn.getId();
        child.tag = sbn.getTag();
        child.packageName = packageName;
        child.title = title == null ? null : title.toString();
        child.content = text == null ? null : text.toString();
        // The post time, which NotificationCleanActivity matches against getPostTime().
        child.time = sbn.getPostTime();
        // getKey exists only from Android 5.0, so on older versions key stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            child.key = sbn.getKey();
        }
        DBNotificationUtils.getInstance().addNotificationInfo(this, child);

        // From Android 5.0 the key form is used. Before that, the package, tag and id form is the
        // only one available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(packageName, sbn.getTag(), sbn.getId());
        }

        // Lights the red dot of the cleaner entry in HomeActivity's menu.
        ConfigUtils.setBoolean(this, "newnotification", true);
        // The count is read after the insert, so the newly stored row is part of the number shown.
        showSummary(DBNotificationUtils.getInstance().getNotificationCount(this));
    }

    /**
     * Posts (or replaces) the one notification that stands for all stored ones.
     */
    private void showSummary(int count) {
        Intent intent = new Intent(this, NotificationCleanActivity.class);
        // Needed because the activity is started from a service context, not from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("from_notify", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every summary reuse one PendingIntent,
        // refreshing its extras instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = NotificationCenter.getNotificationBuilder(this);
        builder.setSmallIcon(R.drawable.icon_notify_clean);
        // The count fills the placeholder in the title string.
        builder.setContentTitle(getString(R.string.quiet_summary_title, count));
        builder.setContentText(getString(R.string.quiet_summary_content));
        builder.setContentIntent(pendingIntent);
        // Tapping the summary also removes it from the status bar.
        builder.setAutoCancel(true);
        NotificationCenter.showNotify(this, builder.build(), NOTIFY_ID);
    }

    /**
     * Keeps the summary's count in step with the database, and removes it once nothing is left.
     */
    private BroadcastReceiver mCleanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = DBNotificationUtils.getInstance().getNotificationCount(context);
            // A count of zero or less means the store was emptied, so the summary is removed
            // instead of showing 0.
            if (count > 0) {
                showSummary(count);
            } else {
                NotificationCenter.cancelNotification(context, NOTIFY_ID);
            }
        }
    };
}
