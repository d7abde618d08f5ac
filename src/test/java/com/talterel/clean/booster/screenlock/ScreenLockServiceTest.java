/*
 * Drives the charging screen. battery() sends a sticky ACTION_BATTERY_CHANGED. plugIn starts
 * ScreenLockService once per test, sends power-connected, and builds the ScreenLockActivity the
 * service asks for. The service field is shared across plugIn calls in a test, so a later step can
 * check that the same service stopped itself. Tests check time, date, percent, stage highlight and
 * time left as the battery changes, and the ways the screen closes.
 */
package com.talterel.clean.booster.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockServiceTest {

    private Application context;
    /**
     * Null until the first plugIn; reused so repeated plugIn calls in one test do not create a
     * second service.
     */
    private ServiceController<ScreenLockService> service;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The battery as the system reports it: a sticky broadcast, 100 as scale. */
    private void battery(int level, int plugged) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        // Sticky, so a receiver registered later still gets the latest level; a screen already
        // open also updates on each new level.
        context.sendStickyBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plugs the phone in with the service running and opens the screen the service asks for. */
    private ScreenLockActivity plugIn(int level, int plugged) {
        battery(level, plugged);
        if (service == null) {
            // startCommand(0, 1) runs onStartCommand with no flags and start id 1.
            service = Robolectric.buildService(ScreenLockService.class).create().startCommand(0, 1);
        }
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), started.getComponent().getClassName());
        // The screen must be started with the sticky battery level in its level extra.
        assertEquals(level, started.getIntExtra("level", -1));
        return Robolectric.buildActivity(ScreenLockActivity.class, started).setup().get();
    }

    private static String text(ScreenLockActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void chargingShowsTheScreenThatFollowsTheBatteryAndGoesOnUnplugging() {
        ScreenLockActivity screen = plugIn(40, BatteryManager.BATTERY_PLUGGED_USB);
        // Time and date are matched by pattern because they depend on the clock when the test
        // runs.
        assertTrue(text(screen, R.id.tv_time).matches("\\d{1,2}:\\d\\d"));
        assertTrue(text(screen, R.id.tv_date).matches("\\d{1,2}月\\d{1,2}日 星期.+"));
        assertEquals("40%", text(screen, R.id.tv_progress));
        // The expected texts imply three minutes per remaining percent on USB: 60 percent left at
        // level 40 gives 180 minutes, and 30 percent left at 70 gives 90.
        assertEquals("3小时0分钟", text(screen, R.id.tv_charge_left));

        battery(70, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("70%", text(screen, R.id.tv_progress));
        assertEquals("1小时30分钟", text(screen, R.id.tv_charge_left));

        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Unplugging finishes the screen without any tap.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void swipeToTheBlankPageCountsOneUnlockAndHomeAndTheMenuCloseIt() {
        ScreenLockActivity screen = plugIn(40, BatteryManager.BATTERY_PLUGGED_AC);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Page 0 is the blank page; moving to it finishes the screen and counts one unlock under
        // USER_PRESENT_COUNT.
        assertTrue(screen.isFinishing());
        assertEquals(1, ConfigUtils.getInt(context, "USER_PRESENT_COUNT"));

        screen = plugIn(40, BatteryManager.BATTERY_PLUGGED_AC);
        // A CLOSE_SYSTEM_DIALOGS broadcast with reason homekey is how the home press reaches the
        // screen.
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(screen.isFinishing());

        screen = plugIn(40, BatteryManager.BATTERY_PLUGGED_AC);
        screen.findViewById(R.id.iv_more).performClick();
        // The menu opens as a popup window; its first track must be the close-charge-screen entry.
        ViewGroup menu = (ViewGroup) shadowOf(context).getLatestPopupWindow().getContentView().findViewById(R.id.quickaction_tracks);
        assertEquals(context.getString(R.string.close_charge_screen),
                ((TextView) menu.getChildAt(0).findViewById(R.id.quickaction_title)).getText().toString());
        menu.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
        // Closing from the menu also turns the setting off, so the next power connection starts no
        // screen and the service stops itself.
        assertFalse(GlobleUtils.isChargeScreenDisplay(context));
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertNull(shadowOf(context).getNextStartedActivity());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void chargeStageAndTimeLeftFollowTheLevelAndThePlug() {
        ScreenLockActivity screen = plugIn(50, BatteryManager.BATTERY_PLUGGED_AC);
        int green = context.getResources().getColor(R.color.screen_green);
        // Levels sit around each boundary: 50 is speed, 51 to 89 continuous, 90 and up trickle,
        // and at every level exactly one stage text is green.
        int[] levels = {50, 51, 89, 90, 99};
        int[] stages = {R.id.tv_speed, R.id.tv_continuous, R.id.tv_continuous, R.id.tv_trickle, R.id.tv_trickle};
        for (int i = 0; i < levels.length; i++) {
            battery(levels[i], BatteryManager.BATTERY_PLUGGED_AC);
            for (int stage : new int[]{R.id.tv_speed, R.id.tv_continuous, R.id.tv_trickle}) {
                // The level is used as the assertion message, so a failure names the level it
                // happened at.
                assertEquals(levels[i] + "%", stage == stages[i], ((TextView) screen.findViewById(stage)).getCurrentTextColor() == green);
            }
        }
        // At 99 percent one percent is left: one minute on AC and three on USB, matching the USB
        // rate seen above.
        assertEquals("0小时1分钟", text(screen, R.id.tv_charge_left));
        battery(99, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("0小时3分钟", text(screen, R.id.tv_charge_left));

        // At full charge the progress view, stage row and time row are hidden while the percent
        // text still shows.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals("100%", text(screen, R.id.tv_progress));
        assertEquals(View.GONE, screen.findViewById(R.id.chargeProgressView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_style).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_time).getVisibility());
    }
}
