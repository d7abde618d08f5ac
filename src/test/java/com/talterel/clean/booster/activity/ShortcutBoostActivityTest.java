package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.utils.BoostUtilsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostUtilsTest.PssActivityManager.class)
public class ShortcutBoostActivityTest {

    @Test
    public void settingsMakesTheShortcutWhichBoostsShowsTheSizeAndCloses() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(context.getPackageManager()).installPackage(game);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(game.packageName, 1001, new String[]{game.packageName})));

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_tap_boost).performClick();
        List<ShortcutInfo> shortcuts = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals("One Tap Boost", shortcuts.get(0).getShortLabel().toString());
        Intent tap = shortcuts.get(0).getIntent();
        assertEquals(ShortcutBoostActivity.class.getName(), tap.getComponent().getClassName());

        final ShortcutBoostActivity boost = Robolectric.buildActivity(ShortcutBoostActivity.class, tap).setup().get();
        final TextView size = boost.findViewById(R.id.tv_cleaned_size);
        WorkerWait.until(() -> boost.isFinishing() && size.getText().length() > 0);
        assertTrue(ShadowProcess.wasKilled(1001));
        assertEquals("2.0", size.getText().toString());
        assertEquals("MB", ((TextView) boost.findViewById(R.id.tv_cleaned_size_unit)).getText().toString());
    }
}
