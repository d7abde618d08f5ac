/*
 * Tests the notification cleaner. With listener access granted, QuietNotificationListener stores
 * caught notifications, and the home menu shows a red icon and opens the cleaner. The cleaner
 * lists them newest first; a tap sends the notification's own PendingIntent and removes it, a
 * swipe removes one, and clean all empties the list and opens the completion screen with a count.
 * Other tests cover entry from the app's notification and the guide shown when access is missing.
 * Helpers grant access, post numbered notifications and poll for the list.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.service.QuietNotificationListener;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanActivityTest {

    /**
     * Installed in setUp for every test so rows can show its label "Shop".
     */
    private static final String SHOP = "com.example.shop";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FakeDevice.install(SHOP, "Shop", 0);
    }

    private void grantListenerAccess() {
        // Listener access is read from this secure setting; storing the listener's flattened
        // component name grants it.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, QuietNotificationListener.class).flattenToString());
    }

    private void post(QuietNotificationListener listener, int n) {
        // Using n as request code and extra keeps each PendingIntent distinct, so the intent a tap
        // sends shows which notification it came from.
        PendingIntent open = PendingIntent.getActivity(app, n,
                new Intent("com.example.shop.OPEN").putExtra("n", n), PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(app, "other").setContentTitle("Sale " + n)
                .setContentText("Offer " + n).setContentIntent(open).build();
        listener.onNotificationPosted(new StatusBarNotification(SHOP, SHOP, n, null, 10100, 0, notification,
                Process.myUserHandle(), null, 1700000000000L + n * 60000L));
    }

    /** Runs the main looper until the list the activity loads on its worker thread is shown. */
    private ListView waitForList(NotificationCleanActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.lv_notifications);
        // Polls up to 500 times at 10 ms for the worker thread to set the adapter.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private int count() {
        return DBNotificationUtils.getInstance().getNotificationCount(app);
    }

    @Test
    public void caughtNotificationsAreListedOpenedSwipedAndCleaned() throws InterruptedException {
        grantListenerAccess();
        QuietNotificationListener listener = Robolectric.setupService(QuietNotificationListener.class);
        post(listener, 1);
        post(listener, 2);
        post(listener, 3);
        assertEquals(3, count());

        // The home menu's red dot, and its entry opening the cleaner.
        ActivityController<HomeActivity> homeController = Robolectric.buildActivity(HomeActivity.class).create();
        HomeActivity home = homeController.get();
        // With three stored notifications, the home menu icon is expected to be the red variant.
        assertEquals(R.drawable.ic_slide_menu_notification_cleaner_red, shadowOf(
                ((ImageView) home.findViewById(R.id.notification_icon)).getDrawable()).getCreatedFromResId());
        // Clears earlier starts so the next one read is the menu entry's.
        shadowOf(app).clearNextStartedActivities();
        home.findViewById(R.id.menu_notification_clean).performClick();
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanActivity.class.getName(), entry.getComponent().getClassName());
        homeController.destroy();

        NotificationCleanActivity activity = Robolectric.buildActivity(NotificationCleanActivity.class, entry).setup().get();
        ListView list = waitForList(activity);
        assertEquals(3, list.getCount());
        // The first row is the newest, n = 3, titled with the app label rather than the
        // notification title.
        View row = list.getChildAt(0);
        assertEquals("Shop", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Offer 3", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.date)).getText().length() > 0);
        assertNotNull(row.findViewById(R.id.icon).getBackground());

        // Its gear opens the quiet-app picker.
        activity.findViewById(R.id.ic_notification_setting).performClick();
        assertEquals(NotificationAppListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A tap sends the newest notification's own intent and removes it.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.shop.OPEN", opened.getAction());
        // Extra n = 3 confirms the newest notification's own intent was sent.
        assertEquals(3, opened.getIntExtra("n", 0));
        assertEquals(2, count());

        // A swipe to the right removes the next one.
        shadowOf(Looper.getMainLooper()).idle();
        row = list.getChildAt(0);
        // Swipes along the row's vertical middle from x = 10 to three quarters of the list width,
        // in 20-pixel steps.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth() * 3 / 4; x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, list.getWidth() * 3 / 4, y, 0));
        // Lets the dismissal finish before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, count());
        assertEquals(1, list.getCount());

        // "Clean all" empties the list and opens the completion screen with the count.
        activity.findViewById(R.id.iv_clean_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count());
        // Nothing remains posted through NotificationManager either.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), complete.getComponent().getClassName());
        // One left after the tap and swipe; the count travels as a string extra.
        assertEquals("1", complete.getStringExtra("notificationcount"));
        assertTrue(activity.isFinishing());

        NotificationCleanCompleteActivity done = Robolectric.buildActivity(NotificationCleanCompleteActivity.class, complete).setup().get();
        // The completion screen shows its count after a delay, which four seconds covers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("1 item", ((TextView) done.findViewById(R.id.item_count)).getText().toString());
    }

    @Test
    public void fromTheNotificationOnlyLeavingOpensHome() throws InterruptedException {
        grantListenerAccess();
        post(Robolectric.setupService(QuietNotificationListener.class), 1);
        // from_notify marks an entry from the app's own notification.
        Intent entry = new Intent(app, NotificationCleanActivity.class).putExtra("from_notify", true);
        ActivityController<NotificationCleanActivity> controller = Robolectric.buildActivity(NotificationCleanActivity.class, entry).setup();
        waitForList(controller.get());
        shadowOf(app).clearNextStartedActivities();

        // A rotation recreates the screen and opens nothing.
        controller.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cleaning moves on to the completion screen, which home does not cover.
        waitForList(controller.get());
        controller.get().findViewById(R.id.iv_clean_all).performClick();
        // Leaving after clean all starts only the completion screen; the following null shows no
        // home screen was opened as well.
        controller.pause().stop().destroy();
        assertEquals(NotificationCleanCompleteActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void guideButtonAsksForAccessThenTurnsQuietingOn() {
        // No listener granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        ConfigUtils.setBoolean(app, "quiet_notification_on", false);
        NotificationCleanActivity activity = Robolectric.buildActivity(NotificationCleanActivity.class).setup().get();
        // Without access, the guide scroll view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollview).getVisibility());

        activity.findViewById(R.id.clean_now).performClick();
        // The first tap sends the user to the system listener settings.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        grantListenerAccess();
        // Once access is granted, the same button turns quieting on and opens the guide activity.
        activity.findViewById(R.id.clean_now).performClick();
        assertTrue(ConfigUtils.getBoolean(app, "quiet_notification_on", false));
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(OpenAppControlNotificationsActivity.class.getName(), guide.getComponent().getClassName());

        OpenAppControlNotificationsActivity open = Robolectric.buildActivity(OpenAppControlNotificationsActivity.class, guide).setup().get();
        open.findViewById(R.id.iv_clean_all).performClick();
        // Advances past the guide's delayed move to the completion screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent complete = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanCompleteActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("1", complete.getStringExtra("notificationcount"));
    }
}
