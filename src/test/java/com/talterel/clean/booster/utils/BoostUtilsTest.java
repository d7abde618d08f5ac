/*
 * Installs two fake apps, puts one on the ignore list and runs processes for both plus this app,
 * then boosts and checks that only the app not on the list is killed and that its freed memory is
 * reported. Process sizes come from the FakeDevice.Pss shadow named in @Config, so the freed
 * amount is a fixed figure.
 */
package com.talterel.clean.booster.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class BoostUtilsTest {

    @Test
    public void boostKillsBackgroundAppButNotIgnoredAppOrItself() {
        Context context = RuntimeEnvironment.getApplication();
        FakeDevice.install("com.example.game", null, 0);
        FakeDevice.install("com.example.maps", null, 0);
        IgnoreInfo ignored = new IgnoreInfo();
        ignored.packageName = "com.example.maps";
        IgnoreListUtils.getInstance().addIgnore(context, ignored);
        // The asserts read the pids in argument order from 1001: the game is 1001, maps is 1002
        // and this app is 1003.
        FakeDevice.runProcesses(1001, "com.example.game", "com.example.maps", context.getPackageName());
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        long[] freed = BoostUtils.phonebBoost(context, true);

        assertTrue(ShadowProcess.wasKilled(1001));
        assertFalse(ShadowProcess.wasKilled(1002));
        assertFalse(ShadowProcess.wasKilled(1003));
        // Robolectric's ActivityManager shadow keeps the last package passed to
        // killBackgroundProcesses, so this fails if maps or this app were the last one killed.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertEquals(2048L * 1000, freed[0]);
    }
}
