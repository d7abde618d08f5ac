package com.talterel.clean.booster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostUtilsTest.PssActivityManager.class)
public class BoostUtilsTest {

    /** Every pid reports 2048 kB of PSS (the stock shadow has no getProcessMemoryInfo). */
    @Implements(ActivityManager.class)
    public static class PssActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 2048;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    public void boostKillsBackgroundAppButNotIgnoredAppOrItself() {
        Context context = RuntimeEnvironment.getApplication();
        install(context, "com.example.game");
        install(context, "com.example.maps");
        IgnoreInfo ignored = new IgnoreInfo();
        ignored.packageName = "com.example.maps";
        IgnoreListUtils.getInstance().addIgnore(context, ignored);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ((ShadowActivityManager) Shadow.extract(am)).setProcesses(Arrays.asList(
                process(1001, "com.example.game"),
                process(1002, "com.example.maps"),
                process(1003, context.getPackageName())));

        long[] freed = BoostUtils.phonebBoost(context, true);

        assertTrue(ShadowProcess.wasKilled(1001));
        assertFalse(ShadowProcess.wasKilled(1002));
        assertFalse(ShadowProcess.wasKilled(1003));
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(2048L * 1000, freed[0]);
    }

    private static void install(Context context, String packageName) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    private static ActivityManager.RunningAppProcessInfo process(int pid, String packageName) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
        return info;
    }
}
