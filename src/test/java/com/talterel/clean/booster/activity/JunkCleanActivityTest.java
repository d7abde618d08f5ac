/*
 * Tests the junk cleaner reached from the home screen tile. A background scan enables the bottom
 * button when it finishes, and a tap deletes the files found and kills running apps, then shows
 * the total freed. Further tests cover leaving during the countdown, a failing package-size query,
 * and the five-minute window after a clean, which is kept under "last_clean_junk_time". FakeDevice
 * installs packages and writes files of given sizes on external storage, and its Pss shadow
 * reports memory for fake processes. WorkerWait polls a condition while background work completes.
 */
package com.talterel.clean.booster.activity;

import static com.talterel.clean.booster.FakeDevice.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class JunkCleanActivityTest {

    @Test
    public void tapCleansWhatTheFiveScansFoundAndShowsTheSize() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File card = Environment.getExternalStorageDirectory();
        FakeDevice.install("com.instagram.android", null, 0);
        FakeDevice.install("com.tencent.mm", null, 0);
        FakeDevice.install("com.example.game", null, 0);
        // One file per scan category, totalling 200000 + 400000 + 600000 + 800000 + 1000000 =
        // 3000000 bytes.
        File[] junk = {
                file(card, "Telegram/cache.db", 200000),                                   // leftover (apz)
                file(card, "Android/data/com.instagram.android/cache/images/a", 400000),   // cache @1 (caz)
                file(card, "tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/b", 600000), // cache <<<
                file(card, "GDTDOWNLOAD/ad.apk", 800000),                                  // ad folder (adz)
                file(card, "DCIM/.thumbnails/c.jpg", 1000000)};                            // thumbnails
        FakeDevice.runProcesses(1001, "com.example.game");  // 2048 kB PSS

        final JunkCleanActivity activity = open().setup().get();
        // A click listener on the bottom button is taken as the sign that the scan has finished.
        WorkerWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.rl_bottom_btn_layout).hasOnClickListeners();
            }
        });
        activity.findViewById(R.id.rl_bottom_btn_layout).performClick();
        final TextView status = activity.findViewById(R.id.tv_status);
        // Expected freed size is 3000000 bytes of files plus 2048 kB of memory counted at 1000
        // bytes per kB, which gives 5048000 bytes.
        final String cleaned = activity.getString(R.string.cleaned_size,
                FormatUtils.formatBytesInByte(3000000 + 2048 * 1000));
        WorkerWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return cleaned.equals(status.getText().toString());
            }
        });
        for (File file : junk) {
            assertFalse(file.getPath(), file.exists());
        }
        // The running game process is killed as part of the same clean.
        assertTrue(ShadowProcess.wasKilled(1001));
    }

    @Test
    public void leavingDuringTheCountdownCleansNothing() throws Exception {
        File leftover = file(Environment.getExternalStorageDirectory(), "Telegram/cache.db", 1000);
        ActivityController<JunkCleanActivity> controller = open().setup();
        final View cleanButton = controller.get().findViewById(R.id.rl_bottom_btn_layout);
        final CircleProgressBar countdown = controller.get().findViewById(R.id.pb_time);
        // Waits until the scan is done and the countdown has started, so leaving happens
        // mid-countdown.
        WorkerWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return cleanButton.hasOnClickListeners() && countdown.getProgress() > 0;
            }
        });
        controller.pause().stop().destroy();
        WorkerWait.until(new Callable<Boolean>() {
            public Boolean call() {
                // The progress bar still runs to 4000 after destroy; waiting for its end gives
                // anything it would trigger a chance to run.
                return countdown.getProgress() == 4000;
            }
        });
        // The sleep lets background threads post their work, and idling the looper for five
        // seconds runs any delayed clean before the checks.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The clean never started: the status still reads "scan complete" and the file is there.
        assertEquals(controller.get().getString(R.string.status_ready_clean),
                ((TextView) controller.get().findViewById(R.id.tv_status)).getText().toString());
        assertTrue(leftover.exists());
    }

    @Test
    @Config(shadows = {FakeDevice.Pss.class, FakeDevice.NoPackageSizes.class})
    public void aFailingCacheSizeQueryStillScansTheCacheFolders() throws Exception {
        FakeDevice.install("com.instagram.android", null, 0);
        file(Environment.getExternalStorageDirectory(), "Android/data/com.instagram.android/cache/images/a", 400000);
        ActivityController<JunkCleanActivity> controller = open().setup();
        final View cleanButton = controller.get().findViewById(R.id.rl_bottom_btn_layout);
        WorkerWait.until(new Callable<Boolean>() {
            public Boolean call() {
                return cleanButton.hasOnClickListeners();
            }
        });
        // formatBytesInByte2 joins number and unit with "##", and tv_file_size is expected to show
        // only the number part for the 400000-byte cache file.
        assertEquals(FormatUtils.formatBytesInByte2(400000).split("##")[0],
                ((TextView) controller.get().findViewById(R.id.tv_file_size)).getText().toString());
        // Tearing down stops the countdown so it cannot run into later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void aVisitWithinFiveMinutesOfACleanShowsCleanedAndLaterScansAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Four minutes ago is inside the five-minute window, so the result layout is shown without
        // scanning.
        ConfigUtils.setLong(context, "last_clean_junk_time", System.currentTimeMillis() - 4 * 60000);
        JunkCleanActivity within = open().setup().get();
        assertEquals(View.VISIBLE, within.findViewById(R.id.ll_result_layout).getVisibility());
        assertEquals(context.getString(R.string.junk_files_cleaned),
                ((TextView) within.findViewById(R.id.tv_cleaned_info_summary)).getText().toString());

        // Six minutes ago is outside the window, so the clean layout returns and a new scan runs.
        ConfigUtils.setLong(context, "last_clean_junk_time", System.currentTimeMillis() - 6 * 60000);
        ActivityController<JunkCleanActivity> later = open().setup();
        assertEquals(View.VISIBLE, later.get().findViewById(R.id.ll_clean_layout).getVisibility());
        assertEquals(View.GONE, later.get().findViewById(R.id.ll_result_layout).getVisibility());
        later.pause().stop().destroy();
    }

    /** The user taps the junk tile on the home screen. */
    private static ActivityController<JunkCleanActivity> open() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_junk_clean).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Asserting the target class ensures the test follows the same intent the home tile sends.
        assertEquals(JunkCleanActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(JunkCleanActivity.class, intent);
    }
}
