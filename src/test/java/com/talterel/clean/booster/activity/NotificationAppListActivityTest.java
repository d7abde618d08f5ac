/*
 * Tests the screen where the user chooses which apps' notifications are quieted. Every installed
 * app starts checked, and unchecking one survives a search and its clearing. The choice is stored
 * in DBNotificationUtils as a white-listed app, and QuietNotificationListener then lets that app's
 * notifications through while still catching others. The master switch turns quieting off for all
 * apps and hides the list. quieted() judges catching by whether the stored notification count
 * grows after posting.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.notification.dao.DBNotificationUtils;
import com.talterel.clean.booster.notification.service.QuietNotificationListener;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAppListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Whether the listener keeps a notification of this package out of the shade. */
    private boolean quieted(QuietNotificationListener listener, String packageName) {
        // Count before posting; a rise afterwards means the listener stored, and so caught, the
        // notification.
        int before = DBNotificationUtils.getInstance().getNotificationCount(app);
        Notification notification = new Notification.Builder(app, "other").setContentTitle("Hi").build();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 10100, 0,
                notification, Process.myUserHandle(), null, System.nanoTime()));
        return DBNotificationUtils.getInstance().getNotificationCount(app) > before;
    }

    private CheckBox rowBox(ListView list, String title) {
        // Idles first so rows reflect the latest click or search before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return (CheckBox) row.findViewById(R.id.iv_checked);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void quietChoicesAreKeptThroughSearchAndObeyedByTheListener() throws InterruptedException {
        FakeDevice.install("com.example.chat", "Chat", 0);
        FakeDevice.install("com.example.shop", "Shop", 0);
        NotificationAppListActivity activity = Robolectric.buildActivity(NotificationAppListActivity.class).setup().get();
        // Polls up to 500 times at 10 ms, about five seconds, for the background app load to hide
        // the progress view.
        for (int i = 0; i < 500 && activity.findViewById(R.id.ll_progress).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = (ListView) activity.findViewById(R.id.lv_apps);
        // Both apps start checked, meaning quieted.
        assertTrue(rowBox(list, "Chat").isChecked());
        assertTrue(rowBox(list, "Shop").isChecked());

        // Letting Chat through, then searching and clearing the search, keeps that choice.
        rowBox(list, "Chat").performClick();
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        search.setText("SHO");
        shadowOf(Looper.getMainLooper()).idle();
        // "SHO" matches only Shop, with case ignored.
        assertEquals(1, list.getCount());
        activity.findViewById(R.id.search_content_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getCount());
        // The unchecked state survives the filter, and the store records Chat as white-listed.
        assertFalse(rowBox(list, "Chat").isChecked());
        assertTrue(DBNotificationUtils.getInstance().isQuietWhiteApp(app, "com.example.chat"));

        QuietNotificationListener listener = Robolectric.setupService(QuietNotificationListener.class);
        // Chat's notification passes through while Shop's is caught.
        assertFalse(quieted(listener, "com.example.chat"));
        assertTrue(quieted(listener, "com.example.shop"));

        // The master switch turns quieting off for every app.
        activity.findViewById(R.id.cb_swich).performClick();
        // Passing true as the default means false can only come from a stored value.
        assertFalse(ConfigUtils.getBoolean(app, "quiet_notification_on", true));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(quieted(listener, "com.example.shop"));
    }
}
