/*
 * Tests phone boost. Among three running user apps and one system app, the ignored app and the
 * system app are left running; the other app's process and the running service's process are
 * killed. The music app's service is stopped, its package is killed in the background, and the
 * freed memory is shown. A second visit right after shows the already-boosted message. Pids are
 * expected to count up from 1001 in argument order: game 1001, maps 1002, phone 1003, with the
 * service at 1004.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ServiceInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class PhoneBoostActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void scanKillsRunningUserAppsAndServicesThenSaysAlreadyBoosted() throws Exception {
        FakeDevice.install("com.example.game", null, 0);
        FakeDevice.install("com.example.maps", null, 0);
        FakeDevice.install("com.example.music", null, 0);
        // Flagged as a system app, which the boost is expected to spare.
        FakeDevice.install("com.android.phone", null, ApplicationInfo.FLAG_SYSTEM);
        IgnoreInfo maps = new IgnoreInfo();
        maps.packageName = "com.example.maps";
        // Putting maps on the ignore list is expected to keep pid 1002 alive.
        IgnoreListUtils.getInstance().addIgnore(context, maps);
        ComponentName player = new ComponentName("com.example.music", "com.example.music.PlayerService");
        ServiceInfo playerInfo = new ServiceInfo();
        playerInfo.packageName = player.getPackageName();
        playerInfo.name = player.getClassName();
        playerInfo.exported = true;
        // Registers the service with the package manager so its component resolves.
        shadowOf(context.getPackageManager()).addOrUpdateService(playerInfo);
        FakeDevice.runProcesses(1001, "com.example.game", "com.example.maps", "com.android.phone");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = player;
        service.pid = 1004;
        // The music service runs in pid 1004, separate from the listed app processes.
        shadowOf(am).setServices(Collections.singletonList(service));

        final PhoneBoostActivity boost = Robolectric.buildActivity(PhoneBoostActivity.class,
                new Intent(context, PhoneBoostActivity.class)).setup().get();
        // Boosting runs off the main thread; the finish layout appearing marks its end.
        WorkerWait.until(() -> boost.findViewById(R.id.rl_finish_result_layout).getVisibility() == View.VISIBLE);

        assertTrue(ShadowProcess.wasKilled(1001));
        assertTrue(ShadowProcess.wasKilled(1004));
        assertFalse(ShadowProcess.wasKilled(1002));
        assertFalse(ShadowProcess.wasKilled(1003));
        assertEquals("com.example.music", shadowOf(am).getBackgroundPackage());
        assertEquals(player, shadowOf(context).getNextStoppedService().getComponent());
        // Music was installed without a label, so its package name is shown.
        assertEquals("com.example.music", ((TextView) boost.findViewById(R.id.app_name)).getText().toString());
        // Fits two killed processes of 2048 kB each at 1000 bytes per kB: 4096000 bytes / 1048576
        // ≈ 3.9 MB.
        assertEquals("3.9", ((TextView) boost.findViewById(R.id.tv_boost_size)).getText().toString());
        assertEquals("MB", ((TextView) boost.findViewById(R.id.tv_boost_size_unit)).getText().toString());
        assertTrue(((ListView) boost.findViewById(R.id.functional_list)).getAdapter().getCount() > 0);

        PhoneBoostActivity again = Robolectric.buildActivity(PhoneBoostActivity.class,
                new Intent(context, PhoneBoostActivity.class)).setup().get();
        // One second of main-looper time is enough for the second visit to show its
        // already-boosted summary.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(context.getString(R.string.device_has_been_boosted),
                ((TextView) again.findViewById(R.id.tv_cleaned_info_summary)).getText().toString());
    }
}
