/*
 * Drives the ignore-list screens end to end: settings opens the ignore list, which opens a picker
 * of apps not yet ignored, and an app added or removed while a search filter is active must be
 * added or removed exactly once. The helpers read a screen's adapter, tap the row button of a
 * named app, and type into a search box. Each helper pumps the main looper so the UI has caught up
 * before the test asserts. The stored list read through IgnoreListUtils is the shared state that
 * both screens must agree with.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListActivityTest {

    /**
     * Application context used to read the stored ignore list directly, independent of either
     * activity.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private static ListAdapter list(android.app.Activity activity, int id) {
        return ((ListView) activity.findViewById(id)).getAdapter();
    }

    /** Taps the row button (add or remove) of the app with that label. */
    private static void tapRow(android.app.Activity activity, int id, String label) {
        ListView listView = activity.findViewById(id);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (label.equals(((IgnoreInfo) listView.getAdapter().getItem(i)).appName)) {
                // Builds a fresh row with getView instead of using a laid-out child, so a row that
                // is not on screen can still be clicked; app_delete is the button on both screens,
                // adding on one and removing on the other.
                listView.getAdapter().getView(i, null, listView).findViewById(R.id.app_delete).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails the test when the label is absent, so a filter that wrongly hides the row cannot
        // pass silently.
        throw new AssertionError(label + " not listed");
    }

    private static void search(android.app.Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void appsAddedOrRemovedDuringASearchStayAddedOrRemovedOnce() throws Exception {
        FakeDevice.install("com.example.maps", "Maps", 0);
        FakeDevice.install("com.example.mail", "Mail", 0);
        FakeDevice.install("com.example.chess", "Chess", 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_ignore_list).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        final IgnoreListActivity ignored = Robolectric.buildActivity(IgnoreListActivity.class, open).setup().get();
        ignored.findViewById(R.id.add_ignore_apps).performClick();
        final NotIgnoreListActivity others = Robolectric.buildActivity(NotIgnoreListActivity.class,
                shadowOf(ignored).getNextStartedActivity()).setup().get();
        // The picker's adapter stays null until its background app load finishes.
        WorkerWait.until(() -> list(others, R.id.not_ignore_apps) != null);
        assertEquals(3, list(others, R.id.not_ignore_apps).getCount());

        search(others, "ma");
        // "ma" matches Maps and Mail but not Chess, so the count goes from 3 to 2.
        assertEquals(2, list(others, R.id.not_ignore_apps).getCount());
        tapRow(others, R.id.not_ignore_apps, "Maps");
        // Waits on the other activity's list, proving the add reached the ignore-list screen.
        WorkerWait.until(() -> list(ignored, R.id.ignore_apps).getCount() == 1);
        others.findViewById(R.id.search_content_delete).performClick();
        ShadowLooper.idleMainLooper();
        // With the search cleared, Maps has left the picker (Mail and Chess remain), and the store
        // holds exactly one entry, not a duplicate.
        assertEquals(2, list(others, R.id.not_ignore_apps).getCount());
        assertEquals(1, IgnoreListUtils.getInstance().getIgnoreList(context).size());

        // Upper-case "MAP" checks that the filter ignores case.
        search(ignored, "MAP");
        assertEquals(1, list(ignored, R.id.ignore_apps).getCount());
        tapRow(ignored, R.id.ignore_apps, "Maps");
        search(ignored, "");
        // Clearing the search must not bring the removed app back.
        assertEquals(0, list(ignored, R.id.ignore_apps).getCount());
        assertEquals(0, IgnoreListUtils.getInstance().getIgnoreList(context).size());
    }
}
