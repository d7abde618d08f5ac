/*
 * Checks how AppListUtils learns app names. The first CleanApplication start scans installed
 * packages in the background and keeps only non-system apps; later starts do not rescan, and
 * package broadcasts add apps installed afterwards. Removing a recorded app then starts
 * AppUninstallservice, which opens a reminder activity carrying the removed app's name. The test
 * polls with real sleeps because both the scan and the reminder finish asynchronously.
 */
package com.talterel.clean.booster.dao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.receiver.PackageBroadcasts;
import com.talterel.clean.booster.service.AppUninstallservice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppListUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appsInstalledBeforeTheStartAreNamedInTheUninstallReminder() throws Exception {
        FakeDevice.install("com.example.maps", "Maps", 0);
        // Flagged as a system app, so the scan skips it and getAppName answers with an empty
        // string.
        FakeDevice.install("com.android.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
        ((CleanApplication) app).onCreate();
        // Waits up to five seconds for the background scan to record at least one app; the count
        // stays zero until it has.
        long end = System.currentTimeMillis() + 5000;
        while (AppListUtils.getInstance().getCount(app) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("Maps", AppListUtils.getInstance().getAppName(app, "com.example.maps"));
        assertEquals("", AppListUtils.getInstance().getAppName(app, "com.android.dialer"));

        // Later starts do not scan again; a later install is recorded by the receiver.
        FakeDevice.install("com.example.news", "News", 0);
        ((CleanApplication) app).onCreate();
        // Half a second gives a second scan time to run had one started, so the empty name below
        // shows that none did.
        Thread.sleep(500);
        assertEquals("", AppListUtils.getInstance().getAppName(app, "com.example.news"));
        // The add broadcast records the name before deliver returns, since getAppName sees it
        // immediately afterwards.
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_ADDED, "com.example.news");
        assertEquals("News", AppListUtils.getInstance().getAppName(app, "com.example.news"));

        // Maps is removed without leftovers: the reminder names it.
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        // The removal broadcast comes after the package manager has already dropped the package,
        // as it does on a device.
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.maps");
        // The removal can start other services too; the loop skips ahead to the first
        // AppUninstallservice start.
        Intent start = shadowOf(app).getNextStartedService();
        while (!AppUninstallservice.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Clears earlier activity starts so the first start found once the service runs is the
        // reminder.
        shadowOf(app).clearNextStartedActivities();
        // Robolectric only records the start request, so the service is created and run by hand
        // with the captured intent.
        Robolectric.buildService(AppUninstallservice.class, start).create().startCommand(0, 1);
        Intent remind = null;
        end = System.currentTimeMillis() + 10000;
        // Each pass sleeps for background work, then advances the main looper by 500 ms so delayed
        // posts run, for at most ten seconds in all.
        while (remind == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            remind = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("Maps", remind.getStringExtra("name"));
    }
}
