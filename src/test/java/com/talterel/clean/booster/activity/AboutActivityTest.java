/*
 * Checks that the about page, opened through the intent the settings page starts, shows the app
 * name and a version line built from the package's versionName. The version is set on the shadow
 * package manager's mutable package info before any activity is built. The started intent is then
 * taken from the shadow application and used to build AboutActivity.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talterel.clean.booster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutFromSettingsShowsTheAppNameAndThePackageVersion() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.1";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about).performClick();
        // getNextStartedActivity returns the intent the click fired, so building from it passes
        // along any extras the settings page set.
        Intent intent = shadowOf(app).getNextStartedActivity();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("Clean Booster", ((TextView) about.findViewById(R.id.app_name)).getText().toString());
        // The version line is a fixed prefix followed directly by versionName.
        assertEquals("版本：2.4.1", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
    }
}
