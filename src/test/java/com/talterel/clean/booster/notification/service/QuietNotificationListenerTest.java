/*
 * Checks the notification quieting service. When another app posts a notification,
 * QuietNotificationListener takes one of two paths. Normally it stores it in DBNotificationUtils,
 * keeps the StatusBarNotification in its static list, and removes it from the shade; it also sets
 * the newnotification flag and posts its own summary that opens NotificationCleanActivity. For an
 * app on the quiet white list it does none of that. post() adds the notification to the shadow's
 * active list before calling onNotificationPosted, so a cancel inside the listener has something
 * to remove.
 */
package com.talterel.clean.booster.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.talterel.clean.booster.activity.NotificationCleanActivity;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.model.NotificationChild;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuietNotificationListenerTest {

    private Application context;
    private QuietNotificationListener listener;
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // setupService creates a live listener, so onNotificationPosted and getActiveNotifications
        // act on the same instance.
        listener = Robolectric.setupService(QuietNotificationListener.class);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Posts a notification of another app to the shade and to the listener. */
    private StatusBarNotification post(String packageName, long postTime) {
        Notification notification = new Notification.Builder(context, "other")
                .setContentTitle("Sale").setContentText("Half price today").build();
        // Id 7, tag t and uid 10100 are arbitrary; postTime is passed explicitly so the stored
        // row's time can be compared with it.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 7, "t", 10100, 0,
                notification, Process.myUserHandle(), null, postTime);
        // Must come before onNotificationPosted; otherwise the active-list length checked later
        // would not show whether the listener cancelled it.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        return sbn;
    }

    @Test
    public void quietedAppNotificationIsStoredTakenFromTheShadeAndSummarized() {
        StatusBarNotification sbn = post("com.example.shop", 1700000000123L);

        ArrayList<NotificationChild> rows = DBNotificationUtils.getInstance().getNotificationInfos(context);
        assertEquals(1, rows.size());
        assertEquals("com.example.shop", rows.get(0).packageName);
        // The stored time is the notification's post time, not the moment it was stored.
        assertEquals(sbn.getPostTime(), rows.get(0).time);
        assertEquals("Sale", rows.get(0).title);
        assertEquals("Half price today", rows.get(0).content);
        // mStatusBarNotifications is static, so it holds the quieted notification outside any one
        // listener call.
        assertTrue(QuietNotificationListener.mStatusBarNotifications.contains(sbn));
        // An empty active list means the listener cancelled the posted notification.
        assertEquals(0, listener.getActiveNotifications().length);
        assertTrue(ConfigUtils.getBoolean(context, "newnotification"));

        // The listener's own summary is the only notification in the manager.
        assertEquals(1, shadowOf(notificationManager).size());
        Notification summary = shadowOf(notificationManager).getAllNotifications().get(0);
        // getSavedIntent reads the intent inside the summary's PendingIntent; the from_notify
        // extra must be true on it.
        Intent opens = shadowOf(summary.contentIntent).getSavedIntent();
        assertEquals(NotificationCleanActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("from_notify", false));

        // Cleaning everything in NotificationCleanActivity removes the summary too.
        DBNotificationUtils.getInstance().deleteAll(context);
        context.sendBroadcast(new Intent("CLEAN_REMOVE_NOTIFY_lite"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notificationManager).size());
    }

    @Test
    public void whiteListedAppNotificationIsLetThrough() {
        // The white list is consulted when the notification is posted, so the app must be added
        // before post.
        DBNotificationUtils.getInstance().addQuietWhiteApp(context, "com.example.chat");
        StatusBarNotification sbn = post("com.example.chat", 1700000000456L);

        // Nothing stored, nothing kept in the static list, the notification still active, and the
        // flag unset.
        assertEquals(0, DBNotificationUtils.getInstance().getNotificationCount(context));
        assertFalse(QuietNotificationListener.mStatusBarNotifications.contains(sbn));
        assertEquals(1, listener.getActiveNotifications().length);
        assertFalse(ConfigUtils.getBoolean(context, "newnotification"));
        assertNull(shadowOf(notificationManager).getNotification(1002));
    }
}
