/*
 * Tests the resident toolbar notification 1001 and the high-temperature notice 10003 that
 * ResidentNotifyService posts. runStartedService picks the service start that the app requested
 * and runs it, so every state change is followed by re-running the service before the toolbar is
 * read again. toolbar() inflates the notification's RemoteViews into a real view so the tests can
 * read its text and icons and click its buttons. tap() follows one click through the
 * ResidentNotificationOnClick trampoline activity to the screen that the trampoline starts. The
 * temperature test swaps in a TempUtils stub and advances the main looper in five-second ticks to
 * check the three-hour limit on repeat notices.
 */
package com.talterel.clean.booster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.Constants;
import com.talterel.clean.booster.activity.CpuCoolerActivity;
import com.talterel.clean.booster.activity.FlashLightActivity;
import com.talterel.clean.booster.activity.JunkCleanActivity;
import com.talterel.clean.booster.activity.ResidentNotificationOnClick;
import com.talterel.clean.booster.activity.SettingActivity;
import com.talterel.clean.booster.activity.ShortcutBoostActivity;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.ResidenNotifyUtil;
import com.talterel.clean.booster.utils.TempUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ResidentNotifyServiceTest {

    private Application context;
    private NotificationManager nm;
    private AudioManager audio;
    private WifiManager wifi;
    /** What the CPU temperature reads, in degrees. */
    private int cpuTemperature;

    @Before
    public void setUp() {
        Constants.isOpenFlight = false; // static: another test may have left the torch marked open
        context = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** Runs the next start of ResidentNotifyService the app asked for, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(context).getNextStartedService();
        // Skips start requests for other services. It fails if no start of ResidentNotifyService
        // was requested.
        while (started != null && !ResidentNotifyService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(context).getNextStartedService();
        }
        assertNotNull(started);
        Robolectric.buildService(ResidentNotifyService.class, started).create().startCommand(0, 1);
    }

    private View toolbar() {
        Notification n = shadowOf(nm).getNotification(1001);
        assertNotNull(n);
        // Applying the RemoteViews inflates the notification layout into a view tree that the test
        // can inspect and click.
        return n.contentView.apply(context, new FrameLayout(context));
    }

    /** Taps a toolbar button: its PendingIntent opens the trampoline, which does the job. */
    private Intent tap(int id) {
        // The click fires the button's PendingIntent, which starts the trampoline activity.
        // Setting the trampoline up runs the action it carries and records the activity it opens,
        // which is returned.
        toolbar().findViewById(id).performClick();
        Intent trampoline = shadowOf(context).getNextStartedActivity();
        assertEquals(ResidentNotificationOnClick.class.getName(), trampoline.getComponent().getClassName());
        Robolectric.buildActivity(ResidentNotificationOnClick.class, trampoline).setup();
        return shadowOf(context).getNextStartedActivity();
    }

    private String soundText() {
        return ((TextView) toolbar().findViewById(R.id.tv_audio_state)).getText().toString();
    }

    private int icon(int id) {
        ImageView view = (ImageView) toolbar().findViewById(id);
        // Reports the drawable resource that the toolbar icon's bitmap was decoded from.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("from_notify", false));
    }

    @Test
    public void toolbarShowsStatesAndItsButtonsAct() {
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        wifi.setWifiEnabled(true);
        ResidenNotifyUtil.swichFlashLight(context, true);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // One of the steps above has asked for the service to start, and this builds the toolbar
        // in that state.
        runStartedService();
        Notification n = shadowOf(nm).getNotification(1001);
        // The flags must be exactly no-clear plus ongoing, so the toolbar cannot be swiped away.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, n.flags);
        assertEquals(context.getString(R.string.fuction_sound), soundText());
        assertEquals(R.drawable.notify_wifi_on, icon(R.id.iv_wifi_state));
        assertEquals(R.drawable.notify_lighton, icon(R.id.iv_flashlight_icon));

        assertOpens(JunkCleanActivity.class, tap(R.id.ll_clean));
        assertOpens(ShortcutBoostActivity.class, tap(R.id.ll_boost));
        assertOpens(CpuCoolerActivity.class, tap(R.id.ll_temp));
        assertEquals(FlashLightActivity.class.getName(), tap(R.id.ll_flashlight).getComponent().getClassName());

        // The sound button switches the ringer to silent. The toolbar only shows the mute text
        // after the service is run again.
        tap(R.id.ll_sound);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        runStartedService();
        assertEquals(context.getString(R.string.fuction_mute), soundText());

        tap(R.id.ll_wifi);
        assertFalse(wifi.isWifiEnabled());
        // Two seconds of looper time pass before the service restart for the Wi-Fi change is
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        runStartedService();
        assertEquals(R.drawable.notify_wifi_off, icon(R.id.iv_wifi_state));

        // The Settings toggle removes the toolbar.
        settings.get().findViewById(R.id.cb_notification_toggle).performClick();
        runStartedService();
        assertNull(shadowOf(nm).getNotification(1001));
    }

    /** Lets the 5-second temperature watch tick once; gives the high-temperature notice. */
    private Notification afterTick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(nm).getNotification(10003);
    }

    @Test
    public void highTemperatureNoticeOpensTheCoolerAtMostOnceInThreeHoursBesideTheToolbar() {
        long threeHours = 3 * 60 * 60 * 1000L;
        ResidentNotifyService service = Robolectric.buildService(ResidentNotifyService.class).create().startCommand(0, 1).get();
        // The stub reads the test's cpuTemperature field, so each tick sees whatever value the
        // test set last.
        service.tempUtils = new TempUtils(context) {
            @Override
            public int getCpuTempC() {
                return cpuTemperature;
            }
        };
        cpuTemperature = 50;
        // 50 degrees posts no notice and 70 does. The notice is auto-cancel, and the toolbar stays
        // ongoing next to it.
        assertNull(afterTick());
        cpuTemperature = 70;
        Notification n = afterTick();
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags);
        assertOpens(CpuCoolerActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, shadowOf(nm).getNotification(1001).flags);

        nm.cancel(10003);
        // After a notice is cancelled, no new one appears within three hours of the last showing.
        // A stamp one minute short of three hours still blocks it, and one minute past lets it
        // through.
        assertNull(afterTick());
        ConfigUtils.setLong(context, "show_hightemp_notification", System.currentTimeMillis() - threeHours + 60000);
        assertNull(afterTick());
        ConfigUtils.setLong(context, "show_hightemp_notification", System.currentTimeMillis() - threeHours - 60000);
        assertNotNull(afterTick());
    }
}
