/*
 * Tests that PhoneBoostService posts its memory-boost and junk-clean notifications when boot,
 * package-install or unlock broadcasts reach the app's receivers. A Pss shadow sets how much
 * memory each running process reports, and setUp installs and runs two fake apps. runFrom delivers
 * a broadcast to the receivers by hand, creates the service those receivers start, and waits until
 * the service stops itself. The tests then read the posted notifications and the timestamps the
 * service stores in ConfigUtils. Those timestamps decide which check runs next and whether a
 * reminder may show again.
 */
package com.talterel.clean.booster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.activity.JunkCleanActivity;
import com.talterel.clean.booster.activity.PhoneBoostActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class PhoneBoostServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void setUp() {
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        FakeDevice.install("com.example.game", null, 0);
        FakeDevice.install("com.example.maps", null, 0);
        FakeDevice.runProcesses(1001, "com.example.game", "com.example.maps");
    }

    @After
    public void tearDown() {
        // Pss.kb is static and outlives a test, so each test resets it to the default for the next
        // one.
        FakeDevice.Pss.kb = FakeDevice.Pss.DEFAULT_KB;
    }

    /**
     * Hands the broadcast to the receivers the manifest declares for it (the host does not route
     * package broadcasts to them) and runs the reminder service they start.
     */
    private void runFrom(Intent broadcast) throws Exception {
        // Clears earlier service starts so that the next started service is the one this broadcast
        // caused.
        shadowOf(context).clearStartedServices();
        for (BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(broadcast)) {
            receiver.onReceive(context, broadcast);
        }
        Intent start = shadowOf(context).getNextStartedService();
        assertEquals(PhoneBoostService.class.getName(), start.getComponent().getClassName());
        // The service is only created and never given a start command. Its work starts from
        // onCreate, and the wait ends when the service calls stopSelf.
        final PhoneBoostService service = Robolectric.buildService(PhoneBoostService.class, start).create().get();
        WorkerWait.until(() -> shadowOf(service).isStoppedBySelf());
    }

    private Intent opens(int id) {
        // Reads the intent saved inside the notification's content PendingIntent, which is the
        // screen a tap would open.
        return shadowOf(shadowOf(notifications).getNotification(id).contentIntent).getSavedIntent();
    }

    @Test
    public void bootAndInstallStartRemindersThatOpenPhoneBoostAndJunkClean() throws Exception {
        // Each of the two running apps reports 300000 KB, 600000 KB in all, which is enough for
        // the boost notification 10001.
        FakeDevice.Pss.kb = 300000;
        runFrom(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notification boost = shadowOf(notifications).getNotification(10001);
        assertEquals(R.layout.notify_memory, boost.contentView.getLayoutId());
        assertEquals(PhoneBoostActivity.class.getName(), opens(10001).getComponent().getClassName());
        assertTrue(opens(10001).getBooleanExtra("from_notify", false));

        // Zero memory per process keeps the boost reminder quiet. The last junk notice is
        // back-dated three hours so its window has passed, and a 210 MiB thumbnail supplies the
        // junk.
        FakeDevice.Pss.kb = 0;
        ConfigUtils.setLong(context, "last_show_junk_notification", System.currentTimeMillis() - 3 * 3600000L);
        FakeDevice.file(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/1.jpg", 210L * 1024 * 1024);
        runFrom(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        Notification junk = shadowOf(notifications).getNotification(10002);
        assertEquals(R.layout.notify_clean, junk.contentView.getLayoutId());
        assertEquals(JunkCleanActivity.class.getName(), opens(10002).getComponent().getClassName());
    }

    @Test
    @Config(shadows = {FakeDevice.Pss.class, FakeDevice.NoPackageSizes.class})
    public void aFailingCacheSizeQueryStillEndsTheJunkCheck() throws Exception {
        // A boost scan stamped just now makes the next run take the junk check. The NoPackageSizes
        // shadow makes the cache-size query fail, yet the junk notice 10002 must still be posted.
        ConfigUtils.setLong(context, "last_boost_scan_time", System.currentTimeMillis());
        ConfigUtils.setLong(context, "last_show_junk_notification", System.currentTimeMillis() - 3 * 3600000L);
        FakeDevice.file(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails/1.jpg", 210L * 1024 * 1024);
        runFrom(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        assertEquals(R.layout.notify_clean, shadowOf(notifications).getNotification(10002).contentView.getLayoutId());
    }

    @Test
    public void remindersKeepTheirThresholdsTimeWindowsAndIgnoreList() throws Exception {
        // 2 x 200 MB is past the 250 MiB boost threshold, but the ignored app does not count.
        FakeDevice.Pss.kb = 200000;
        IgnoreInfo maps = new IgnoreInfo();
        maps.packageName = "com.example.maps";
        IgnoreListUtils.getInstance().addIgnore(context, maps);
        runFrom(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(notifications).getNotification(10001));
        // The scan time is stored even though no notification was posted, and that stamp is what
        // routes the next broadcast to the junk check.
        assertTrue(ConfigUtils.getLong(context, "last_boost_scan_time") > 0);

        // Within 5 minutes of that scan the junk check runs instead; the first one only starts
        // its 3-hour window, back-dated by 2 hours.
        long now = System.currentTimeMillis();
        runFrom(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(0, shadowOf(notifications).size());
        long junkShown = ConfigUtils.getLong(context, "last_show_junk_notification");
        // Allows one minute of slack around now minus two hours. The junk scan time stays 0
        // because this first run only opens the window and scans nothing.
        assertTrue(Math.abs(now - 7200000L - junkShown) < 60000L);
        assertEquals(0, ConfigUtils.getLong(context, "last_junk_scan_time"));
    }
}
