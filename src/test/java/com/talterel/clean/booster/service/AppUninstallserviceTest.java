/*
 * Runs the uninstall reminder service against Robolectric to check three behaviours: a removed
 * app's leftover folder is reported and deleted, a reminder that carries only the app's name is
 * capped at three a day, and two removals in a row each report their own folder. Every test builds
 * its start intents and then hands them to run(). run() delivers them to a single service instance
 * and collects the reminder activities that the service opens. The first test then drives
 * AppUninstallRemindActivity through its clean button and result screen.
 */
package com.talterel.clean.booster.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.AppUninstallRemindActivity;
import com.talterel.clean.booster.dao.AppListUtils;
import com.talterel.clean.booster.receiver.PackageBroadcasts;
import com.talterel.clean.booster.utils.FormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUninstallserviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void leftoversOfRemovedAppAreShownAndCleaned() throws Exception {
        File telegram = new File(Environment.getExternalStorageDirectory(), "Telegram");
        // Both files sit under the one Telegram folder, so the expected size is 4096 + 1000 =
        // 5096, and only the folder path shows up in the file list.
        FakeDevice.file(telegram, "Telegram Video/clip.mp4", 4096);
        FakeDevice.file(telegram, "log.txt", 1000);

        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_REMOVED, "org.telegram.messenger");
        Intent start = null;
        // Drains every service start the broadcast caused and keeps the last one aimed at
        // AppUninstallservice, because other receivers may start other services.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (AppUninstallservice.class.getName().equals(i.getComponent().getClassName())) {
                start = i;
            }
        }
        Intent remind = run(start).get(0);
        assertEquals(5096, remind.getLongExtra("size", 0));
        assertEquals(Collections.singletonList(telegram.getAbsolutePath()), remind.getStringArrayListExtra("files"));

        AppUninstallRemindActivity activity = Robolectric.buildActivity(AppUninstallRemindActivity.class, remind).setup().get();
        // Advances the main looper one second so that work the activity posted runs before the
        // message text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.junk_app_uninstall_remind, "Telegram", FormatUtils.formatBytesInByte(5096)),
                ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        activity.findViewById(R.id.btn_right).performClick();
        // The folder has to be gone as soon as the click returns. The result layout only needs to
        // appear after five more seconds of looper time.
        assertFalse(telegram.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result_layout).getVisibility());
        // formatBytesInByte2 joins its parts with "##". The cleaned-size view shows only the part
        // before the separator.
        assertEquals(FormatUtils.formatBytesInByte2(5096).split("##")[0],
                ((TextView) activity.findViewById(R.id.tv_cleaned_size)).getText().toString());
    }

    @Test
    public void nameOnlyReminderShowsThreeTimesADay() throws Exception {
        AppListUtils.getInstance().addApp(app, "com.example.gone", "Gone");
        Intent start = new Intent(app, AppUninstallservice.class).putExtra("packageName", "com.example.gone");
        // Four starts go in for the same package and only three reminders come out. The fourth is
        // held back by the daily limit.
        List<Intent> shown = run(start, start, start, start);
        assertEquals(3, shown.size());
        assertEquals("Gone", shown.get(0).getStringExtra("name"));
        // A reminder with no leftover files carries no files extra. The activity then uses the
        // name-only message and hides the button row.
        assertNull(shown.get(0).getStringArrayListExtra("files"));

        AppUninstallRemindActivity activity = Robolectric.buildActivity(AppUninstallRemindActivity.class, shown.get(0)).setup().get();
        assertEquals(app.getString(R.string.junk_app_uninstall_remind_2, "Gone"),
                ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_button).getVisibility());
    }

    @Test
    public void twoRemovalsInARowEachShowTheirOwnLeftovers() throws Exception {
        File card = Environment.getExternalStorageDirectory();
        FakeDevice.file(card, "Telegram/log.txt", 1000);
        FakeDevice.file(card, "WhatsApp/Media/photo.jpg", 3000);
        List<Intent> shown = run(new Intent(app, AppUninstallservice.class).putExtra("packageName", "org.telegram.messenger"),
                new Intent(app, AppUninstallservice.class).putExtra("packageName", "com.whatsapp"));
        // The map is keyed by each reminder's file list, so the check does not depend on which
        // reminder arrived first.
        Map<String, Long> sizes = new HashMap<>();
        for (Intent remind : shown) {
            sizes.put(remind.getStringArrayListExtra("files").toString(), remind.getLongExtra("size", 0));
        }
        assertEquals(Long.valueOf(1000), sizes.get("[" + new File(card, "Telegram").getAbsolutePath() + "]"));
        assertEquals(Long.valueOf(3000), sizes.get("[" + new File(card, "WhatsApp").getAbsolutePath() + "]"));
    }

    /** Hands each start to the one running service, as the system does, and gives the reminders it opened. */
    private List<Intent> run(Intent... starts) throws Exception {
        int times = starts.length;
        // create() only runs onCreate. Every start, the first one included, is then delivered
        // through onCreate's follow-up onStartCommand calls below, each with its own start id i +
        // 1.
        AppUninstallservice service = Robolectric.buildService(AppUninstallservice.class, starts[0]).create().get();
        for (int i = 0; i < times; i++) {
            service.onStartCommand(starts[i], 0, i + 1);
        }
        List<Intent> shown = new ArrayList<>();
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds. The sleep lets the service's worker threads progress, and
        // idleFor runs main-looper work such as activity starts.
        while (System.currentTimeMillis() < end && shown.size() < times) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                assertTrue(i.getComponent().getClassName().equals(AppUninstallRemindActivity.class.getName()));
                shown.add(i);
            }
            // Once all but one of the expected reminders have arrived, the deadline shrinks to one
            // second from now. With four starts and three reminders, the loop therefore waits only
            // briefly for a fourth that never comes.
            if (times > 1 && shown.size() == times - 1) {
                end = Math.min(end, System.currentTimeMillis() + 1000);
            }
        }
        return shown;
    }
}
