/*
 * Covers the home screen: its memory gauge, every tile and drawer entry, the drawer and back-key
 * exit sequence, and the rocket boost into PhoneBoostActivity. startHome fixes the free-memory
 * share through the ActivityManager shadow and grants the permissions up front. It then waits
 * through WorkerWait until the boost button shows and idles one more second. Back presses go
 * through back, which also draws frames so the drawer's scroll-driven slide completes. opened
 * consumes started intents one by one, pairing each click with its launch.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.dialog.PraiseDialog;
import com.talterel.clean.booster.dialog.ScreenLockDialog;
import com.talterel.clean.booster.utils.BoostUtils;
import com.talterel.clean.booster.utils.GlobleUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class HomeActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /** Starts Home with the given share of memory free and waits for the gauge to settle. */
    private HomeActivity startHome(int freePercent) throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Rounds up so the screen's integer percentage is not one short. With a total of 1001 and
        // 40 percent, (40040 + 99) / 100 gives 401, where truncation would give 400, just under 40
        // percent.
        memoryInfo.availMem = (BoostUtils.getRuntimeTotalMemory() * freePercent + 99) / 100;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memoryInfo);
        // All permissions the test relies on are granted before setup, so no runtime request
        // stands in the way.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The boost button becomes visible after the worker finishes, so waiting on it orders the
        // test after that work.
        WorkerWait.until(() -> home.findViewById(R.id.iv_boost).getVisibility() == View.VISIBLE);
        // One more second of main-looper time lets the gauge reach its final value.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return home;
    }

    private static void back(Activity activity) {
        // Both a down and an up event are sent, as a real key press would.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(activity);
    }

    /** The drawer slides in draw passes (computeScroll), which the host only makes when asked. */
    private static void frames(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view serves as the draw target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty 50 ms steps give one second of looper time, each followed by a draw so the drawer
        // can compute its next scroll position.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    private static String opened(Activity activity) {
        // Consumes the next started activity, so successive calls see successive launches.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsFreeMemoryOpensTilesAndDrawerAndExitsOnDoubleBack() throws Exception {
        // With the charge-screen display off, the first back press on the closed drawer shows
        // ScreenLockDialog.
        GlobleUtils.setChargeScreenDisplay(context, false);
        HomeActivity home = startHome(40);
        // 40 percent free shows as 40 and is rated Good.
        assertEquals("40", ((TextView) home.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("Good", ((TextView) home.findViewById(R.id.tv_faceName)).getText().toString());

        int[] tiles = {R.id.ll_junk_clean, R.id.ll_phone_clean, R.id.ll_app_manager, R.id.ll_cpu_cooler,
                R.id.menu_device_Info, R.id.menu_large_file, R.id.menu_notification_clean, R.id.menu_setting};
        Class<?>[] screens = {JunkCleanActivity.class, PhoneBoostActivity.class, AppsManagerActivity.class,
                CpuCoolerActivity.class, DevicesActivity.class, LargeFilesActivity.class,
                NotificationCleanActivity.class, SettingActivity.class};
        // Each tile's started intent is taken before the next click, so tiles and screens pair up
        // by index.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), opened(home));
        }
        home.findViewById(R.id.menu_feedback).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // Feedback starts a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        home.findViewById(R.id.menu_rating_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PraiseDialog);
        // Dismissed so the later dialog check sees a new dialog.
        ShadowDialog.getLatestDialog().dismiss();

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.left_drawer);
        home.findViewById(R.id.iv_banner_menu).performClick();
        frames(home);
        assertTrue(drawer.isDrawerOpen(menu));
        // With the drawer open, back closes it and leaves the screen running.
        back(home);
        assertFalse(drawer.isDrawerOpen(menu));

        back(home);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScreenLockDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // A second activity is started to check that exiting finishes it too.
        Activity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // After the dialog, one back press alone does not finish Home. The next one finishes both
        // Home and the other activity.
        back(home);
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void rocketKillsBackgroundAppsAndPhoneBoostShowsTheFreedSize() throws Exception {
        // pid 1001 runs the fake game package, the background app the rocket is expected to kill.
        FakeDevice.install("com.example.game", null, 0);
        FakeDevice.runProcesses(1001, "com.example.game");
        final HomeActivity home = startHome(20);

        home.findViewById(R.id.iv_boost).performClick();
        // The boost does not finish on the main thread, so the test waits until the result screen
        // has been launched.
        WorkerWait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(ShadowProcess.wasKilled(1001));
        Intent boost = shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneBoostActivity.class.getName(), boost.getComponent().getClassName());
        // The from_main extra marks the launch as coming from the home rocket.
        assertTrue(boost.getBooleanExtra("from_main", false));

        PhoneBoostActivity result = Robolectric.buildActivity(PhoneBoostActivity.class, boost).setup().get();
        // Five seconds of looper time let the result screen's timed steps finish before the freed
        // size is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The freed size is split into the number and a separate unit label.
        assertEquals("2.0", ((TextView) result.findViewById(R.id.tv_boost_size)).getText().toString());
        assertEquals("MB", ((TextView) result.findViewById(R.id.tv_boost_size_unit)).getText().toString());
    }
}
