/*
 * Checks that a package removal starts AppUninstallservice at most once per package within three
 * minutes. The receiver stores the removal time under me_uninstall_ plus the package name. The
 * test reads that key, then backdates it to step outside the window.
 */
package com.talterel.clean.booster.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.talterel.clean.booster.service.AppUninstallservice;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppListenerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void uninstallReminderAtMostOncePerPackageInThreeMinutes() throws Exception {
        // The first removal of a package starts the service and stores the current time under its
        // key.
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        assertEquals(1, uninstallServicesStarted());
        long stored = ConfigUtils.getLong(app, "me_uninstall_com.example.gone");
        assertTrue(System.currentTimeMillis() - stored < 60000);

        // Of these two, only the other package's removal starts the service; the repeat within the
        // window is dropped.
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
        assertEquals(1, uninstallServicesStarted());

        // Backdating by three minutes and one second puts the last reminder outside the window, so
        // the next removal starts the service again.
        ConfigUtils.setLong(app, "me_uninstall_com.example.gone", System.currentTimeMillis() - 3 * 60 * 1000 - 1000);
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        assertEquals(1, uninstallServicesStarted());
    }

    /**
     * Drains the started-service queue while counting AppUninstallservice starts; because it
     * drains, each call counts only starts since the previous call.
     */
    private int uninstallServicesStarted() {
        int count = 0;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (AppUninstallservice.class.getName().equals(i.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }
}
