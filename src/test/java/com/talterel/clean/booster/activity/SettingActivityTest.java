/*
 * Drives the settings screen through Robolectric as a user would. openFromDrawer reaches it from
 * the home drawer and empties the started-activity and started-service queues, so later assertions
 * see only what the settings taps start. The first test taps each toggle and row and checks three
 * things: the saved preference, the service or activity started, and the pinned shortcut. The
 * second reads the checkbox defaults on a fresh install, then writes preferences directly and
 * builds a new activity to see them shown. Preferences persist through a test, so the order of
 * taps and reads matters.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.screenlock.ScreenLockService;
import com.talterel.clean.booster.service.ResidentNotifyService;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Robolectric's application; preferences written through it are the ones the activity reads
     * when it is created.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens Settings from the home drawer, as the user does, and forgets what the opening started. */
    private SettingActivity openFromDrawer() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_setting).performClick();
        // Pops the intent the drawer click queued, and the settings activity is then built with
        // that same intent rather than a bare one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        // Home's setup can queue starts of its own; clearing both queues makes every later
        // getNextStartedService or getNextStartedActivity return only what a settings tap started.
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
        return settings;
    }

    /** Taps the check mark of a row of the size/unit list dialog now shown. */
    private void pickInLatestDialog(int row) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles the main looper so the dialog's list has laid out its rows before getChildAt reads
        // them.
        ShadowLooper.idleMainLooper();
        ListView list = dialog.findViewById(R.id.files_size_list);
        list.getChildAt(row).findViewById(R.id.file_size_select).performClick();
        // Idles again so work queued by the click, such as closing the dialog, has run before
        // isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void togglesAreSavedAndActedOnAndTheRowsOpenTheirTargets() {
        SettingActivity settings = openFromDrawer();

        // Each tap flips the default. Notification and charge screen start out on, so one tap
        // turns them off and starts their service again. The call reminder starts off, so one tap
        // turns it on.
        settings.findViewById(R.id.cb_notification_toggle).performClick();
        assertFalse(GlobleUtils.isNotificationDisplay(app));
        // The started-service queue is read right after each tap so each service start is matched
        // to the toggle that caused it.
        assertEquals(ResidentNotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        settings.findViewById(R.id.cb_open_chargescreen).performClick();
        assertFalse(GlobleUtils.isChargeScreenDisplay(app));
        assertEquals(ScreenLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        settings.findViewById(R.id.cb_call_reminder).performClick();
        assertTrue(GlobleUtils.isRecentCallEnable(app));
        settings.findViewById(R.id.cb_boost_reminder).performClick();
        assertFalse(GlobleUtils.isBoostRemind(app));

        settings.findViewById(R.id.choose_large_files_size).performClick();
        // Row 3 of the size list is expected to hold 50M, against the default of 10M; the pick is
        // both saved under largesize and written into the row's summary text.
        pickInLatestDialog(3);
        assertEquals("50M", ConfigUtils.getString(app, "largesize", "10M"));
        assertEquals("Minimum file size: 50M", ((TextView) settings.findViewById(R.id.choose_file_size)).getText().toString());
        settings.findViewById(R.id.rl_temperature_list).performClick();
        // Row 1 of the unit list stores the value asserted under temperature; the second argument
        // of getString is only the fallback when nothing was saved.
        pickInLatestDialog(1);
        assertEquals("摄氏", ConfigUtils.getString(app, "temperature", "华氏"));

        settings.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.rl_ignore_list).performClick();
        assertEquals(IgnoreListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The tap-boost row pins a single shortcut whose intent opens ShortcutBoostActivity, the
        // same intent ShortcutBoostActivityTest launches.
        settings.findViewById(R.id.rl_tap_boost).performClick();
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("One Tap Boost", pinned.get(0).getShortLabel().toString());
        assertEquals(ShortcutBoostActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void settingsShowWhatWasSavedAndTheDefaults() {
        // Each test runs in a fresh Robolectric application, so no preference is set yet and the
        // checkboxes show the defaults.
        SettingActivity fresh = openFromDrawer();
        int[] onByDefault = {R.id.cb_boost_reminder, R.id.cb_junk_reminder, R.id.cb_notification_toggle,
                R.id.cb_open_chargescreen, R.id.cb_temp_reminder, R.id.cb_install_reminder};
        for (int id : onByDefault) {
            assertTrue(((CheckBox) fresh.findViewById(id)).isChecked());
        }
        assertFalse(((CheckBox) fresh.findViewById(R.id.cb_call_reminder)).isChecked());
        assertEquals("Minimum file size: 10M", ((TextView) fresh.findViewById(R.id.choose_file_size)).getText().toString());

        // Writes through the same utilities the activity reads, then builds a second activity
        // directly rather than from the drawer. This shows the checkboxes and the size summary are
        // filled from saved values on creation.
        GlobleUtils.setJunkFileRemind(app, false);
        GlobleUtils.setRecentCallEnable(app, true);
        ConfigUtils.setString(app, "largesize", "100M");
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_junk_reminder)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_call_reminder)).isChecked());
        assertEquals("Minimum file size: 100M", ((TextView) again.findViewById(R.id.choose_file_size)).getText().toString());
    }
}
