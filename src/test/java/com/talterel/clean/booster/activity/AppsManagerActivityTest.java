/*
 * Drives the app-manager screen end to end under Robolectric. Three fake packages are installed
 * through the shadow package manager, each pointing at a temporary APK whose length and
 * modification time are set so that the name, size and date orders all differ. The test waits for
 * the list to load off the main thread, then changes the sort through the popup menu and its
 * dialog. It filters by search, backs one app up into external storage and queues two uninstalls.
 * The names helper rebuilds every adapter row, so each order assertion checks the adapter's
 * current data.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.FormatUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerActivityTest {

    /**
     * JUnit creates and removes this folder around each test, so the fake APKs never outlive it.
     */
    @Rule
    public TemporaryFolder apks = new TemporaryFolder();

    @Test
    public void listsSortsSearchesBacksUpAndUninstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sizes and times give three distinct orders. By name the order is Chess, Mail, Maps. By
        // size (1000, 2000, 3000) it is Maps, Mail, Chess. By time (1000, 2000, 3000) it is Mail,
        // Maps, Chess.
        install("com.example.maps", "Maps", "2.0", 1000, 2000L);
        install("com.example.chess", "Chess", "1.5", 3000, 3000L);
        install("com.example.mail", "Mail", "3.1", 2000, 1000L);

        AppsManagerActivity activity = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mListView);
        // The main looper is idled until all three rows arrive or five seconds of wall time pass.
        // On timeout, the next assertion fails on the partial list.
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        // Before any sort is chosen, the rows come in name order.
        assertEquals(Arrays.asList("Chess", "Mail", "Maps"), names(list));
        View row = list.getAdapter().getView(0, null, list);
        // The versions line joins the formatted APK size and the version name with two spaces and
        // a V, here Chess's 3000 bytes and 1.5.
        assertEquals(FormatUtils.formatBytesInByte(3000) + "  V1.5", ((TextView) row.findViewById(R.id.versions)).getText().toString());

        // "more" menu -> Sort -> Size
        activity.findViewById(R.id.iv_banner_more).performClick();
        // The more button opens a popup whose first track item is the sort entry, and clicking it
        // shows the sort dialog.
        ViewGroup tracks = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.quickaction_tracks);
        tracks.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.size1).performClick();
        assertEquals(Arrays.asList("Maps", "Mail", "Chess"), names(list));
        // Choosing size stores 1 under the sort key in ConfigUtils, so the choice persists beyond
        // this screen.
        assertEquals(1, ConfigUtils.getInt(app, "sort"));

        // While searching, the first shown row is Mail (second in the full list); back it up.
        ((EditText) activity.findViewById(R.id.et_search_content)).setText("MAI");
        // The filter ignores case, so MAI matches Mail but not Maps.
        assertEquals(Arrays.asList("Mail"), names(list));
        list.performItemClick(null, 0, 0);
        // The backup option copies the app's sourceDir APK to BackupApp in external storage under
        // the package name. The copy keeps all 2000 bytes.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_backup).performClick();
        assertEquals(2000, new File(Environment.getExternalStorageDirectory(), "BackupApp/com.example.mail.apk").length());

        // Clear the search, check Maps and Chess, send them to the uninstaller.
        activity.findViewById(R.id.delete).performClick();
        // With the search cleared and the size sort still active, row 0 is Maps and row 2 is
        // Chess. Each more icon toggles that row's check.
        list.getAdapter().getView(0, null, list).findViewById(R.id.more).performClick();
        list.getAdapter().getView(2, null, list).findViewById(R.id.more).performClick();
        // Runs pending main-thread work before the uninstall bar and its count are read.
        ShadowLooper.idleMainLooper();
        View bar = activity.findViewById(R.id.ll_uninstall);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The total label ends with the checked count in brackets.
        assertTrue(((TextView) activity.findViewById(R.id.tv_total)).getText().toString().endsWith("(2)"));
        bar.performClick();
        // One ACTION_DELETE intent is started per checked app, with Chess before Maps even though
        // Maps was checked first.
        Intent last = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, last.getAction());
        assertEquals("package:com.example.chess", last.getDataString());
        assertEquals("package:com.example.maps", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private void install(String pkg, String label, String version, int size, long modified) throws Exception {
        File apk = FakeDevice.file(apks.getRoot(), pkg + ".apk", size);
        // The modified argument is scaled by a million to give milliseconds, so 2000 becomes
        // 2,000,000,000 ms. Only the relative order of the three times matters.
        apk.setLastModified(modified * 1000000);
        PackageInfo info = FakeDevice.app(pkg, label);
        info.versionName = version;
        // Pointing sourceDir at the temporary file gives the screen a real file to measure and
        // copy.
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Builds every row with no recycled view, so the names reflect the adapter's data rather than
     * what happens to be on screen.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.appName)).getText().toString());
        }
        return names;
    }
}
