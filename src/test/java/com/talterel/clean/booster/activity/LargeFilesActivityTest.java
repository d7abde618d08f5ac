/*
 * Tests the large-file screen opened from the home menu. With the "largesize" setting at "5M", the
 * 6 MB and 7 MB files are listed and the 4 MB one is not, and the header shows 2 items totalling
 * 13.0 MB. Deleting with nothing checked only shows a toast. Deleting the checked file after
 * confirming the dialog removes it and updates the count and total.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LargeFilesActivityTest {

    @Test
    public void listsFilesOverTheChosenSizeAndDeletesTheCheckedOne() throws Exception {
        // External storage must read as mounted for the scan to look at it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File card = Environment.getExternalStorageDirectory();
        File movie = FakeDevice.file(card, "Movies/trip.mp4", 6 * 1024 * 1024);
        File backup = FakeDevice.file(card, "Download/backup.zip", 7 * 1024 * 1024);
        FakeDevice.file(card, "Documents/notes.txt", 4 * 1024 * 1024);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Set before the click so the new activity reads it; 5M lies between the 4 MB and 6 MB
        // files.
        ConfigUtils.setString(home, "largesize", "5M");
        home.findViewById(R.id.menu_large_file).performClick();
        LargeFilesActivity large = Robolectric.buildActivity(LargeFilesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final ListView list = large.findViewById(R.id.list_large_files);
        // The adapter appears when the background scan finishes; the extra idle lets the header
        // text views update.
        WorkerWait.until(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals("2 items", text(large, R.id.file_count));
        // 6 MB + 7 MB = 13.0 MB.
        assertEquals("13.0", text(large, R.id.files_size));
        assertEquals("MB", text(large, R.id.size_unit));

        // Nothing checked: a toast, and nothing is deleted.
        large.findViewById(R.id.ll_file_delete).performClick();
        // The toast uses a custom view, so its message is read from toast_message_textview.
        assertEquals("请选择要删除的文件", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toast_message_textview)).getText().toString());

        // Only laid-out children are searched, and the movie row is found by its title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.file_title)).getText().toString().equals("trip.mp4")) {
                row.findViewById(R.id.file_selector).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        // The delete label reflects the one checked file, 6 MB.
        assertEquals("DELETE(6.0MB)", text(large, R.id.file_delete_size));
        large.findViewById(R.id.ll_file_delete).performClick();
        // Deletion happens only after the confirm dialog's OK button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(movie.exists());
        assertTrue(backup.exists());
        // Only the 7 MB backup remains.
        assertEquals("1 items", text(large, R.id.file_count));
        assertEquals("7.0", text(large, R.id.files_size));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
