/*
 * Runs the CPU cooler screen under Robolectric with one fake background process and the
 * FakeDevice.Pss shadow installed. The first test lets the timed cooling sequence play out on the
 * main looper while the kill happens elsewhere. It then checks the result layout and its
 * suggestion list, following the junk-clean and rating rows. The second test stores the last
 * cooling time in ConfigUtils and checks that onCreate alone picks the result or the scan layout
 * by how long ago that was. Both tests open the screen from the home tile so the real launch
 * intent is used.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.dialog.PraiseDialog;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Pss.class)
public class CpuCoolerActivityTest {

    @Test
    public void coolingRunEndsInTheResultWithSuggestionRows() throws Exception {
        // Installs the package and gives it a running process with pid 1001, the one the cooler is
        // expected to kill.
        FakeDevice.install("com.example.game", null, 0);
        FakeDevice.runProcesses(1001, "com.example.game");

        CpuCoolerActivity cooler = open().setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);  // 5 s spin, snow, 3 s cleaned info
        // The kill does not happen on the main looper, so wall time is polled in 10 ms sleeps for
        // up to ten seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowProcess.wasKilled(1001) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(ShadowProcess.wasKilled(1001));
        assertEquals(View.GONE, cooler.findViewById(R.id.rl_scan_layout).getVisibility());
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.rl_finish_result_layout).getVisibility());
        // Without a high rating the suggestions sit in rows 1 and 2: junk clean and phone boost.
        ListView list = cooler.findViewById(R.id.functional_list);
        // The result list has three rows: a rating row at 0 and two suggestions.
        assertEquals(3, list.getChildCount());
        HashSet<String> titles = new HashSet<>();
        View junkRow = null;
        // The order of the two suggestions is not asserted, so their titles are compared as a set
        // and the junk-clean row is remembered by its title.
        for (int i = 1; i < 3; i++) {
            String title = ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString();
            titles.add(title);
            if (title.equals(cooler.getString(R.string.cpu_list_0_title))) {
                junkRow = list.getChildAt(i);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(cooler.getString(R.string.cpu_list_0_title),
                cooler.getString(R.string.cpu_list_1_title))), titles);
        // Tapping it opens the junk clean screen.
        junkRow.findViewById(R.id.ll_cpu).performClick();
        assertEquals(JunkCleanActivity.class.getName(),
                shadowOf(cooler).getNextStartedActivity().getComponent().getClassName());

        // Row 0, also when bound on a recycled suggestion row, asks for a rating.
        View rateRow = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals(cooler.getString(R.string.rate_us_title), ((TextView) rateRow.findViewById(R.id.title)).getText().toString());
        rateRow.findViewById(R.id.ll_cpu).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PraiseDialog);
    }

    @Test
    public void withinTwoMinutesOfACoolingItGoesStraightToTheResult() {
        Context context = RuntimeEnvironment.getApplication();
        // The key holds the last cooling time in milliseconds. One minute ago falls inside the
        // two-minute window.
        ConfigUtils.setLong(context, "cpu_cooler", System.currentTimeMillis() - 60000);
        // Only create() runs, so the layout choice is made in onCreate.
        CpuCoolerActivity within = open().create().get();
        assertEquals(View.GONE, within.findViewById(R.id.rl_scan_layout).getVisibility());
        assertEquals(View.VISIBLE, within.findViewById(R.id.ll_result_layout).getVisibility());

        // Three minutes ago is outside the window, so the scan layout shows again.
        ConfigUtils.setLong(context, "cpu_cooler", System.currentTimeMillis() - 3 * 60000);
        CpuCoolerActivity later = open().create().get();
        assertEquals(View.VISIBLE, later.findViewById(R.id.rl_scan_layout).getVisibility());
        assertEquals(View.GONE, later.findViewById(R.id.ll_result_layout).getVisibility());
    }

    /** The user taps the CPU cooler tile on the home screen. */
    private static ActivityController<CpuCoolerActivity> open() {
        // A fresh home screen is built on each call and the intent its tile started is reused, so
        // the cooler gets the same extras as from a real tap.
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.ll_cpu_cooler).performClick();
        return Robolectric.buildActivity(CpuCoolerActivity.class, shadowOf(home).getNextStartedActivity());
    }
}
