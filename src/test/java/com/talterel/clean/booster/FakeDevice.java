/*
 * Test helpers that set up a simulated device for Robolectric tests. Two shadow classes, switched
 * on by a test's configuration, replace a memory query and a package size query. Static methods
 * add packages to the shadow package manager, declare running processes on the shadow activity
 * manager and create files of a given size. Each helper changes the current test's application, so
 * the code under test sees whatever was set before it runs.
 */
package com.talterel.clean.booster;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.os.Debug;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** What the tests put on the device: installed apps, running processes and their memory, files. */
public final class FakeDevice {

    /**
     * Every pid reports kb kB of PSS (the stock shadow has no getProcessMemoryInfo). kb is static and
     * Robolectric does not reset it, so a test that changes it puts DEFAULT_KB back when done.
     */
    @Implements(ActivityManager.class)
    public static class Pss extends ShadowActivityManager {
        public static final int DEFAULT_KB = 2048;
        public static int kb = DEFAULT_KB;

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // Only dalvikPss is set, and every other field of the MemoryInfo stays 0.
            info.dalvikPss = kb;
            // One entry is returned whatever pids holds, so a caller that asks for several pids at
            // once gets a single result.
            return new Debug.MemoryInfo[]{info};
        }
    }

    /** The package size query throws, as on a platform where the hidden method is gone. */
    @Implements(className = "android.app.ApplicationPackageManager")
    public static class NoPackageSizes extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String packageName, int userId, IPackageStatsObserver observer) {
            // The exception is unchecked, so code under test meets it at the call even though
            // nothing declares it.
            throw new UnsupportedOperationException("getPackageSizeInfo");
        }
    }

    /** A user app with this label (null: the package name stands for it) and its APK under /data/app. */
    public static PackageInfo app(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only the path string is set, and no file is written there.
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        return info;
    }

    /** Installs app(packageName, label) with these ApplicationInfo flags. */
    public static PackageInfo install(String packageName, String label, int flags) {
        PackageInfo info = app(packageName, label);
        // app() sets no flags, so flags such as FLAG_SYSTEM come entirely from the caller.
        info.applicationInfo.flags = flags;
        // The package is installed through the current test's application, so the code under test
        // can see it from then on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** Lists each package as a running process of its own, with pids firstPid, firstPid + 1, and so on. */
    public static void runProcesses(int firstPid, String... packageNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < packageNames.length; i++) {
            // Each process is named after its package and lists that package as its only one.
            processes.add(new ActivityManager.RunningAppProcessInfo(packageNames[i], firstPid + i,
                    new String[]{packageNames[i]}));
        }
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // The list handed over here is the set of processes the activity manager then reports.
        shadowOf(am).setProcesses(processes);
    }

    /** Makes the file root/path, and its folders, size bytes long. */
    public static File file(File root, String path, long size) throws IOException {
        File file = new File(root, path);
        // Missing folders are made first. mkdirs returning false for folders that already exist is
        // ignored.
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // setLength sets the length directly, extending or truncating an existing file, and the
        // content of the bytes is not relied on.
        raf.setLength(size);
        raf.close();
        return file;
    }
}
