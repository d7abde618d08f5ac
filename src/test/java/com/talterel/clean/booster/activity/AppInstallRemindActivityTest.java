/*
 * Tests the install reminder from three sides. First, a package-added broadcast starts the
 * reminder page, and its scan reports the new package's version, services and grouped permissions.
 * Second, the number of times the reminder starts in a day is limited. Third, the page closes
 * itself for a package that is not installed. Permission groups and permissions are registered on
 * the shadow package manager before the package is installed, so the scan can look them up, and
 * WorkerWait lets the scan's worker threads finish while the main looper is driven.
 */
package com.talterel.clean.booster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talterel.clean.booster.FakeDevice;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.WorkerWait;
import com.talterel.clean.booster.model.PermissionGroup;
import com.talterel.clean.booster.receiver.PackageBroadcasts;
import com.talterel.clean.booster.utils.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInstallRemindActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installedAppIsScannedWithServicesAndDangerousGroupsFirst() throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addPermissionGroupInfo(group("android.permission-group.CAMERA", "Camera"));
        pm.addPermissionGroupInfo(group("android.permission-group.NETWORK", "Network"));
        // INTERNET is made normal and CAMERA dangerous, and the expected group order below depends
        // on this.
        pm.addPermissionInfo(permission(Manifest.permission.INTERNET, "android.permission-group.NETWORK", PermissionInfo.PROTECTION_NORMAL));
        pm.addPermissionInfo(permission(Manifest.permission.CAMERA, "android.permission-group.CAMERA", PermissionInfo.PROTECTION_DANGEROUS));
        PackageInfo chat = FakeDevice.app("com.example.chat", "Chat");
        chat.versionName = "4.2";
        // The middle permission has no registered PermissionInfo, so the scan files it under the
        // unknown group.
        chat.requestedPermissions = new String[]{Manifest.permission.INTERNET, "com.example.chat.SECRET", Manifest.permission.CAMERA};
        ServiceInfo sync = new ServiceInfo();
        sync.name = "com.example.chat.SyncService";
        sync.packageName = "com.example.chat";
        // The service runs under its own process name. The expected service count of 1 is this one
        // declared service.
        sync.processName = "com.example.chat:sync";
        sync.applicationInfo = chat.applicationInfo;
        chat.services = new ServiceInfo[]{sync};
        pm.installPackage(chat);

        // The broadcast runs the app's package receiver, which should start the reminder with the
        // package name as an extra.
        PackageBroadcasts.deliver(app, Intent.ACTION_PACKAGE_ADDED, "com.example.chat");
        Intent remind = shadowOf(app).getNextStartedActivity();
        assertEquals(AppInstallRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("com.example.chat", remind.getStringExtra("packageName"));

        AppInstallRemindActivity activity = Robolectric.buildActivity(AppInstallRemindActivity.class, remind).setup().get();
        // One second of main-looper time lets work posted during setup run before the name is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Chat", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
        activity.findViewById(R.id.btn_scan).performClick();
        final View result = activity.findViewById(R.id.ll_result_layout);
        // The scan runs off the main thread. The wait ends once the result layout is shown, and
        // fails after 30 seconds.
        WorkerWait.until(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("Version: 4.2", ((TextView) activity.findViewById(R.id.tv_app_version)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_service_count)).getText().toString());
        // All three requested permissions are counted, including the one with no registered info.
        assertEquals("3", ((TextView) activity.findViewById(R.id.tv_permission_count)).getText().toString());
        ExpandableListView permissions = activity.findViewById(R.id.lv_permission);
        List<String> groups = new ArrayList<>();
        for (int i = 0; i < permissions.getExpandableListAdapter().getGroupCount(); i++) {
            groups.add(((PermissionGroup) permissions.getExpandableListAdapter().getGroup(i)).groupName);
        }
        // The group holding a dangerous permission comes first, then the group with a normal one,
        // and the unknown group comes last, with its label taken from the app's resources.
        assertEquals(Arrays.asList("Camera", "Network", app.getString(R.string.pms_grouping_unknown)), groups);
        // After a layout pass the page lays out every group row and every permission row (one each).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Example: 3 group rows plus 3 permission rows gives 6 children.
        assertEquals(groups.size() + 3, permissions.getChildCount());
    }

    @Test
    public void remindShowsThreeTimesADayAndAgainTheNextDay() {
        // Four starts on one day, of which only the first three should launch the page.
        for (int i = 0; i < 4; i++) {
            AppInstallRemindActivity.start(app, "com.example.chat", "Chat");
        }
        int shown = 0;
        // Drains the started-activity queue, counting each intent the starts produced.
        while (shadowOf(app).getNextStartedActivity() != null) {
            shown++;
        }
        assertEquals(3, shown);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Stores a day of month that always differs from today, so the next start counts as a new
        // day: day 5 becomes 6, and day 28 becomes 1.
        ConfigUtils.setInt(app, "install_remind_show_day", today % 28 + 1);
        AppInstallRemindActivity.start(app, "com.example.chat", "Chat");
        assertTrue(shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void packageGoneClosesThePage() {
        Intent intent = new Intent(app, AppInstallRemindActivity.class)
                .putExtra("packageName", "com.example.gone").putExtra("appName", "Gone");
        // Only create() runs. The page should finish during onCreate when the package cannot be
        // found.
        AppInstallRemindActivity activity = Robolectric.buildActivity(AppInstallRemindActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Group labels come from nonLocalizedLabel, so they load without any resources.
     */
    private static PermissionGroupInfo group(String name, String label) {
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = name;
        group.nonLocalizedLabel = label;
        return group;
    }

    private static PermissionInfo permission(String name, String group, int level) {
        PermissionInfo permission = new PermissionInfo();
        permission.name = name;
        permission.group = group;
        permission.protectionLevel = level;
        // Each permission's label is its own name, so no resource lookup is needed.
        permission.nonLocalizedLabel = name;
        return permission;
    }
}
