/*
 * Builds files in a temporary folder and checks the large-file scan. A file of exactly 10 MiB two
 * folders down is found and one a byte smaller is not. Once the "largesize" setting is "20M",
 * neither is found.
 */
package com.talterel.clean.booster.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.model.FileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void largeFilesAreThoseAtOrOverTheSetSizeTenMegabytesUnlessSet() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FakeDevice.file(card.getRoot(), "a/b/at.bin", 10 * 1024 * 1024);
        // 10 * 1024 * 1024 is 10485760 bytes, so the limit is inclusive and this file misses it by
        // one byte.
        FakeDevice.file(card.getRoot(), "under.bin", 10 * 1024 * 1024 - 1);

        ArrayList<FileInfo> found = new FileUtils(context).getLargeFiles(card.getRoot());
        assertEquals(1, found.size());
        assertEquals("at.bin", found.get(0).getFile_name());

        ConfigUtils.setString(context, "largesize", "20M");
        assertEquals(0, new FileUtils(context).getLargeFiles(card.getRoot()).size());
    }
}
