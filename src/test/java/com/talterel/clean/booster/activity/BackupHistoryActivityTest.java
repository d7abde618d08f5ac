/*
 * Exercises the backup history screen against real files in the BackupApp folder of external
 * storage. Each backup registers package archive info with the shadow package manager, but a file
 * without such info is still listed and deletable. The first test reaches the screen as a user
 * would, from the app manager's backup button. It then installs one backup, deletes the other by
 * checking its row, and removes the last through the tap dialog, ending on the empty state.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupHistoryActivityTest {

    @Test
    public void listsBackupsInstallsOneAndDeletesCheckedAndTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File maps = backup("com.example.maps", 1500);
        File mail = backup("com.example.mail", 2500);

        AppsManagerActivity manager = Robolectric.buildActivity(AppsManagerActivity.class).setup().get();
        manager.findViewById(R.id.iv_backup).performClick();
        // The intent the app manager started is reused, so the history screen gets whatever the
        // manager sends.
        Intent open = shadowOf(app).getNextStartedActivity();
        BackupHistoryActivity activity = Robolectric.buildActivity(BackupHistoryActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        // Row order follows the file listing, which the test does not fix, so the Maps row is
        // found by its file name, shown as the row title.
        int mapsRow = "com.example.maps.apk".equals(text(list, 0, R.id.appName)) ? 0 : 1;
        // For a backup, the versions line holds only the formatted file size, here 1500 bytes.
        assertEquals(FormatUtils.formatBytesInByte(1500), text(list, mapsRow, R.id.versions));
        // A drawable must be set even though the registered archive info has no label.
        assertNotNull(((ImageView) list.getAdapter().getView(mapsRow, null, list).findViewById(R.id.icon)).getDrawable());

        // Tap Maps -> Install opens the package installer on the file.
        list.performItemClick(null, mapsRow, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_open).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is the file URI of the Maps backup, paired with the package-archive MIME type
        // checked above.
        assertEquals(Uri.fromFile(maps), install.getData());

        // Check Mail and delete it from the bar.
        list.getAdapter().getView(1 - mapsRow, null, list).findViewById(R.id.more).performClick();
        // Runs pending main-thread work so the delete bar has appeared after the check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_delete).getVisibility());
        activity.findViewById(R.id.tv_delete).performClick();
        // Deleting from the bar removes both the file and its row, leaving only Maps.
        assertFalse(mail.exists());
        assertEquals(1, list.getAdapter().getCount());

        // Tap Maps -> Delete; the list reloads empty.
        list.performItemClick(null, 0, 0);
        // In this dialog, ll_uninstall deletes the backup file and reloads the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_uninstall).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(maps.exists());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nofiles).getVisibility());
    }

    @Test
    public void aCheckedFileThatIsNoPackageIsDeletedToo() throws Exception {
        // A plain text file with no archive info registered still appears as row 0 and goes with
        // the checked delete.
        File notes = FakeDevice.file(Environment.getExternalStorageDirectory(), "BackupApp/notes.txt", 300);
        // Built without an intent, unlike the first test.
        BackupHistoryActivity activity = Robolectric.buildActivity(BackupHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.mListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.more).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_delete).performClick();
        assertFalse(notes.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nofiles).getVisibility());
    }

    private static File backup(String pkg, int size) throws Exception {
        // Registers null-labelled archive info for the path, so the package manager can parse the
        // file as that package.
        File apk = FakeDevice.file(Environment.getExternalStorageDirectory(), "BackupApp/" + pkg + ".apk", size);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setPackageArchiveInfo(apk.getPath(), FakeDevice.app(pkg, null));
        return apk;
    }

    /**
     * Builds a fresh row for the position and returns the text of the given TextView.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
