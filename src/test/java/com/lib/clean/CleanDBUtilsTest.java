/*
 * Checks that the rule tables CleanDBUtils builds hold the expected cache, junk, ad and APK paths,
 * and that regPath expands a pattern path against real folders in a temporary card root. The
 * singleton is reset by reflection before getInstance, so the tables are loaded again within this
 * test's application.
 */
package com.lib.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lib.clean.model.PathModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CleanDBUtilsTest {

    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    @Test
    public void shippedRulesLoadWithTheirPathFormsResolved() throws Exception {
        // The singleton outlives a test's application, so start from a fresh one.
        Field instance = CleanDBUtils.class.getDeclaredField("mCleanDBUtils");
        instance.setAccessible(true);
        instance.set(null, null);
        CleanDBUtils db = CleanDBUtils.getInstance(RuntimeEnvironment.getApplication());

        // Cache rules are keyed by package name, and each path is compared in the form stored in
        // PathModel.path, beginning with a slash.
        Map<String, ArrayList<PathModel>> caches = db.getCaches();
        assertTrue(paths(caches.get("com.instagram.android")).contains("/Android/data/com.instagram.android/cache/images"));
        assertTrue(paths(caches.get("com.spotify.music")).contains("/Android/data/com.spotify.music/files/spotifycache"));
        assertTrue(paths(caches.get("com.facebook.katana")).contains("/Android/data/com.facebook.katana/fb_temp"));
        assertTrue(paths(caches.get("com.whatsapp")).contains("/WhatsApp/.Shared"));
        // Rules with a Chinese label are for a Chinese locale only.
        assertNull(caches.get("com.sina.weibo"));

        // "<<<regex" stands for every matching account folder on the card.
        String sns = null;
        // The last matching entry wins. The test needs one path ending in /sns to pass to regPath.
        for (String path : paths(caches.get("com.tencent.mm"))) {
            if (path.endsWith("/sns")) {
                sns = path;
            }
        }
        File account = new File(card.getRoot(), "tencent/MicroMsg/0123456789abcdef0123456789abcdef");
        assertTrue(new File(account, "sns").mkdirs());
        // A second folder under the same parent also has an sns child, but it does not fit the
        // account pattern and must not be returned.
        assertTrue(new File(card.getRoot(), "tencent/MicroMsg/xlog/sns").mkdirs());
        List<String> found = CleanDBUtils.regPath(card.getRoot().getAbsolutePath(), sns);
        // Exactly one absolute path comes back, for the folder under the account-like name.
        assertEquals(1, found.size());
        assertEquals(new File(account, "sns").getAbsolutePath(), found.get(0));

        assertTrue(paths(db.getJunks().get("org.telegram.messenger")).contains("/Telegram"));
        // Absence is checked by key, because get would return null and paths() would throw on it.
        assertFalse(db.getJunks().containsKey("com.baidu.BaiduMap"));
        assertTrue(paths(db.getAds()).contains("/GDTDOWNLOAD"));
        // getApks is compared as plain strings, unlike the other tables, which hold PathModel
        // lists.
        assertTrue(db.getApks().contains("/Download"));
    }

    /**
     * Flattens rule models to their path strings so that membership can be checked with contains.
     * A null list throws.
     */
    private static List<String> paths(List<PathModel> models) {
        List<String> paths = new ArrayList<>();
        for (PathModel model : models) {
            paths.add(model.path);
        }
        return paths;
    }
}
