package com.talterel.clean.booster.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talterel.clean.booster.model.IgnoreInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IgnoreListUtilsTest {

    @Test
    public void ignoredAppIsKeptInTheDatabaseOnceAndCanBeRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        IgnoreInfo info = new IgnoreInfo();
        info.appName = "Maps";
        info.packageName = "com.example.maps";
        IgnoreListUtils.getInstance().addIgnore(context, info);

        assertTrue(IgnoreListUtils.getInstance().isIgnore(context, "com.example.maps"));
        assertFalse(IgnoreListUtils.getInstance().isIgnore(context, "com.example.mail"));
        assertEquals(1, IgnoreListUtils.getInstance().getIgnoreList(context).size());

        IgnoreListUtils.getInstance().deleteIgnoreInfo(context, "com.example.maps");
        assertFalse(IgnoreListUtils.getInstance().isIgnore(context, "com.example.maps"));
    }
}
