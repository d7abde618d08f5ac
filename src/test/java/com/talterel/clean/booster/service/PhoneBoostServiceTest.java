package com.talterel.clean.booster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.activity.JunkCleanActivity;
import com.talterel.clean.booster.activity.PhoneBoostActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneBoostServiceTest.Pss.class)
public class PhoneBoostServiceTest {

    /** Every pid reports pssKb of PSS. */
    @Implements(ActivityManager.class)
    public static class Pss extends ShadowActivityManager {
        static int pssKb;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = pssKb;
            return new Debug.MemoryInfo[]{info};
        }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String name : new String[]{"com.example.game", "com.example.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.sourceDir = "/data/app/" + name + ".apk";
            shadowOf(context.getPackageManager()).installPackage(info);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("game", 1001, new String[]{"com.example.game"}),
                new ActivityManager.RunningAppProcessInfo("maps", 1002, new String[]{"com.example.maps"})));
    }

    /**
     * Hands the broadcast to the receivers the manifest declares for it (the host does not route
     * package broadcasts to them) and runs the reminder service they start.
     */
    private void runFrom(Intent broadcast) throws Exception {
        shadowOf(context).clearStartedServices();
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(broadcast)) {
            receiver.onReceive(context, broadcast);
        }
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(PhoneBoostService.class.getName(), start.getComponent().getClassName());
        final PhoneBoostService service = Robolectric.buildService(PhoneBoostService.class, start).create().get();
        WorkerWait.until(() -> shadowOf(service).isStoppedBySelf());
    }

    private Intent opens(int id) {
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void bootAndInstallStartRemindersThatOpenPhoneBoostAndJunkClean() throws Exception {
        Pss.pssKb = 300000;
        runFrom(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notification boost = shadowOf(notifications).getNotification(10001);
        assertEquals(R.layout.notify_memory, boost.contentView.getLayoutId());
        assertEquals(PhoneBoostActivity.class.getName(), opens(10001).getComponent().getClassName());
        assertTrue(opens(10001).getBooleanExtra("from_notify", false));

        Pss.pssKb = 0;
        ConfigUtils.setLong(context, "last_show_junk_notification", System.currentTimeMillis() - 3 * 3600000L);
        File thumbnails = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        thumbnails.mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(new File(thumbnails, "1.jpg"), "rw")) {
            file.setLength(210L * 1024 * 1024);
        }
        runFrom(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        Notification junk = shadowOf(notifications).getNotification(10002);
        assertEquals(R.layout.notify_clean, junk.contentView.getLayoutId());
        assertEquals(JunkCleanActivity.class.getName(), opens(10002).getComponent().getClassName());
    }

    @Test
    public void remindersKeepTheirThresholdsTimeWindowsAndIgnoreList() throws Exception {
        // 2 x 200 MB is past the 250 MiB boost threshold, but the ignored app does not count.
        Pss.pssKb = 200000;
        IgnoreInfo maps = new IgnoreInfo();
        maps.packageName = "com.example.maps";
        IgnoreListUtils.getInstance().addIgnore(context, maps);
        runFrom(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(notifications).getNotification(10001));
        assertTrue(ConfigUtils.getLong(context, "last_boost_scan_time") > 0);

        // Within 5 minutes of that scan the junk check runs instead; the first one only starts
        // its 3-hour window, back-dated by 2 hours.
        long now = System.currentTimeMillis();
        runFrom(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, shadowOf(notifications).size());
        long junkShown = ConfigUtils.getLong(context, "last_show_junk_notification");
        assertTrue(Math.abs(now - 7200000L - junkShown) < 60000L);
        assertEquals(0, ConfigUtils.getLong(context, "last_junk_scan_time"));
    }
}
