/*
 * Follows the one-tap boost from end to end. The settings row pins the shortcut, and the
 * shortcut's intent launches ShortcutBoostActivity. That activity kills a running app's process
 * and reports the freed size before finishing. FakeDevice, with the Pss shadow registered in
 * @Config, supplies the installed package and its running process.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class ShortcutBoostActivityTest {

    @Test
    public void settingsMakesTheShortcutWhichBoostsShowsTheSizeAndCloses() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        FakeDevice.install("com.example.game", null, 0);
        // Process id 1001 is the one asserted as killed at the end.
        FakeDevice.runProcesses(1001, "com.example.game");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_tap_boost).performClick();
        List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("One Tap Boost", shortcuts.get(0).getShortLabel().toString());
        Intent tap = shortcuts.get(0).getIntent();
        assertEquals(ShortcutBoostActivity.class.getName(), tap.getComponent().getClassName());

        final ShortcutBoostActivity boost = Robolectric.buildActivity(ShortcutBoostActivity.class, tap).setup().get();
        final TextView size = boost.findViewById(R.id.tv_cleaned_size);
        // The result arrives asynchronously, so WorkerWait polls until the activity has both
        // finished and filled the size text; waiting on either alone could read the text before it
        // is set.
        WorkerWait.until(() -> boost.isFinishing() && size.getText().length() > 0);
        assertTrue(ShadowProcess.wasKilled(1001));
        // The expected size and unit are what the activity shows for the one killed process under
        // the fake device.
        assertEquals("2.0", size.getText().toString());
        assertEquals("MB", ((TextView) boost.findViewById(R.id.tv_cleaned_size_unit)).getText().toString());
    }
}
