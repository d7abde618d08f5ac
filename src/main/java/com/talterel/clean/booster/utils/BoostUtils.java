/*
 * Reads memory figures and kills other apps' background processes without any UI. phonebBoost()
 * walks the running processes and then the running services, and filters each package through
 * check(). It records pids in runPids so none is handled twice, and passes eligible pids to
 * measureAndKill(). measureAndKill() reads PSS, kills the pid and its package, and remembers the
 * package in boostedPackages. Both loops share runPids and boostedPackages, so a service pid of a
 * package already killed in the process loop is still killed even when its PSS reads 0.
 */
package com.talterel.clean.booster.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.text.TextUtils;

import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Memory figures and the silent boost used by Home, the one-tap shortcut and the CPU cooler.
 */
public class BoostUtils {

    /**
     * Total RAM in bytes, from the MemTotal line of /proc/meminfo. If that cannot be read, the
     * VM's heap limit stands in, so the result is never 0.
     */
    public static long getRuntimeTotalMemory() {
        // Zero means "not found". It stays 0 when the file is missing, has no MemTotal line or
        // fails to parse, and the fallback below then applies.
        long total = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Stripping every non-digit turns the sample line below into 3809036, and times
                // 1024 that gives 3900452864 bytes.
                if (line.startsWith("MemTotal:")) {
                    // "MemTotal:        3809036 kB"
                    total = Long.parseLong(line.replaceAll("[^0-9]", "")) * 1024L;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The fallback is this process's heap limit rather than device RAM, so the figure is
        // smaller, but it is never zero.
        if (total <= 0) {
            total = Runtime.getRuntime().maxMemory();
        }
        return total;
    }

    /**
     * Available RAM in bytes, as ActivityManager reports it.
     */
    public static long getRuntimeAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Total PSS of one pid in kB.
     */
    public static long getProcessMemUsage(ActivityManager activityManager, int pid) {
        // One pid goes in and one MemoryInfo comes out, so index 0 belongs to that pid.
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        return memoryInfo[0].getTotalPss();
    }

    /**
     * Kills the running background apps that PhoneBoostActivity's scan kills, with the same rules
     * and in the same order, without its screen: running processes first, then running services
     * (at most 100). Skipped: this app, system apps that were never updated, packages in the
     * ignore list, packages PackageManager does not know, and a pid already handled. Each kept
     * pid is killed, its package gets killBackgroundProcesses + restartPackage, and a kept
     * service is also stopped when it is exported and needs no permission.
     *
     * @param measure true: each pid's PSS is read before the kill and summed, and, as in the
     *                scan, a package met for the first time with a PSS of 0 is left alone.
     *                false: nothing is measured and every eligible pid is killed (size 0).
     * @return [0] = memory freed in the scan's unit, PSS kB x 1000.
     */
    public static long[] phonebBoost(Context context, boolean measure) {
        long totalSize = 0;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> appProcessList = activityManager.getRunningAppProcesses();
        // The service list is capped at 100 entries. Either list may come back null, hence the
        // null checks before each loop.
        List<ActivityManager.RunningServiceInfo> runningServiceList = activityManager.getRunningServices(100);
        ArrayList<String> ignorePkgList = new ArrayList<>();
        // The ignore list is reduced to package names once, so check() does a plain list lookup
        // for each entry.
        for (IgnoreInfo ignoreInfo : IgnoreListUtils.getInstance().getIgnoreList(context)) {
            ignorePkgList.add(ignoreInfo.packageName);
        }
        ArrayList<Integer> runPids = new ArrayList<>();
        // Shared by both loops. Once a package has been killed, its further pids are killed too,
        // even when their PSS reads 0.
        HashSet<String> boostedPackages = new HashSet<>();
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                if (appProcess.pkgList == null || appProcess.pkgList.length == 0) {
                    continue;
                }
                // Only the first package of a process is checked and killed; other packages
                // sharing the process are not looked at.
                String pkgName = appProcess.pkgList[0];
                if (pkgName.equals(context.getPackageName())) {
                    continue;
                }
                int check = check(packageManager, pkgName, ignorePkgList);
                if (check == SKIP) {
                    continue;
                }
                // In the process loop the pid is recorded only once the package passed the system
                // and ignore checks (an unknown package included).
                if (!runPids.contains(appProcess.pid)) {
                    runPids.add(appProcess.pid);
                }
                // An unknown package keeps its pid in runPids but is not killed. The service loop
                // then skips any service running in that pid.
                if (check == UNKNOWN) {
                    continue;
                }
                long size = measureAndKill(activityManager, appProcess.pid, pkgName, measure, boostedPackages);
                // measureAndKill() returns -1 when it declined, so only positive sizes are added.
                if (size > 0) {
                    totalSize += size;
                }
            }
        }
        if (runningServiceList != null) {
            for (ActivityManager.RunningServiceInfo service : runningServiceList) {
                if (service.service == null) {
                    continue;
                }
                String pkgName = service.service.getPackageName();
                if (TextUtils.isEmpty(pkgName) || pkgName.equals(context.getPackageName())) {
                    continue;
                }
                // Here the pid is recorded before the checks, so a skipped service blocks its pid.
                if (runPids.contains(service.pid)) {
                    continue;
                }
                runPids.add(service.pid);
                // Anything but BOOST, UNKNOWN included, is passed over after its pid has been
                // taken.
                if (check(packageManager, pkgName, ignorePkgList) != BOOST) {
                    continue;
                }
                long size = measureAndKill(activityManager, service.pid, pkgName, measure, boostedPackages);
                // -1 means nothing was killed, so this service is neither counted nor stopped.
                if (size < 0) {
                    continue;
                }
                totalSize += size;
                try {
                    // stopService is only tried for services that are exported and need no
                    // permission. If the service can no longer be found, NameNotFoundException is
                    // thrown and only logged.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(service.service, 0);
                    if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
                        Intent intent = new Intent();
                        intent.setComponent(service.service);
                        context.stopService(intent);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only element [0] is filled.
        return new long[]{totalSize};
    }

    /**
     * Result codes of check(). UNKNOWN differs from SKIP only in the process loop, where the pid
     * is still recorded.
     */
    private static final int SKIP = 0;
    private static final int UNKNOWN = 1;
    private static final int BOOST = 2;

    /**
     * The scan's filter: SKIP for a never-updated system app or an ignored package, UNKNOWN when
     * PackageManager does not know the package, else BOOST.
     */
    private static int check(PackageManager packageManager, String pkgName, List<String> ignorePkgList) {
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(pkgName, 0);
            // A system app that has been updated counts as boostable; only a factory system app is
            // skipped.
            if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return SKIP;
            }
            return ignorePkgList.contains(pkgName) ? SKIP : BOOST;
        } catch (PackageManager.NameNotFoundException e) {
            return UNKNOWN;
        }
    }

    /**
     * Kills pid and its package as the scan does, and returns the PSS freed (0 unless measure is
     * set). Returns -1 and kills nothing when measure is set and a package met for the first
     * time has a PSS of 0.
     */
    private static long measureAndKill(ActivityManager activityManager, int pid, String pkgName, boolean measure, HashSet<String> boostedPackages) {
        // kB times 1000: a PSS of 150000 kB gives 150000000, the unit phonebBoost() totals.
        long size = measure ? getProcessMemUsage(activityManager, pid) * 1000 : 0;
        // A zero PSS for a package not seen before is treated as nothing to free. Once the package
        // is in boostedPackages, its later pids are killed even at 0.
        if (measure && size == 0 && !boostedPackages.contains(pkgName)) {
            return -1;
        }
        android.os.Process.killProcess(pid);
        // Exceptions from the package-wide calls are only logged. The pid has already been killed
        // and its size is still returned.
        try {
            activityManager.killBackgroundProcesses(pkgName);
            activityManager.restartPackage(pkgName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The package is added even when measure is false, where it changes nothing.
        boostedPackages.add(pkgName);
        return size;
    }
}
