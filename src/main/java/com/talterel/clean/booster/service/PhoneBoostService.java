/*
 * Decides when the service is created whether to run a background scan of running apps' memory or
 * of cache and junk files, using timestamps and a counter stored through ConfigUtils, and posts a
 * notification when the scanned total reaches a threshold. onCreate picks one branch: a boost scan
 * on a worker thread, the junk path through checkJunkFiles, or stopping at once, and each branch
 * is written to end in stopSelf. Every scan method adds into the shared totalCount and totalMemory
 * fields, so a notification reports the sum of all scans run on this instance. scanBoostInfo also
 * fills pids and packages, and uses pids to avoid counting a process twice.
 */
package com.talterel.clean.booster.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Debug;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.lib.clean.CleanDBUtils;
import com.lib.clean.model.PathModel;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.JunkCleanActivity;
import com.talterel.clean.booster.activity.PhoneBoostActivity;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.notification.model.NotificationCenter;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.CustomEventUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.FileUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.GlobleUtils;
import com.talterel.clean.booster.utils.SdcardUtils;
import com.talterel.clean.booster.utils.TextColorUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class PhoneBoostService extends Service {

    /**
     * Number of counted items across all scans. Like totalMemory it starts at zero and is only
     * ever added to, so totals accumulate over every scan run on this instance.
     */
    private int totalCount;
    /**
     * Summed size of the scanned files plus the process memory figures from scanBoostInfo. It is
     * compared with the thresholds and formatted into the notification titles.
     */
    private long totalMemory;

    /**
     * Process ids already counted by scanBoostInfo. The service loop checks them so that a process
     * found through the process list, or through an earlier service, adds its memory only once.
     */
    private ArrayList<Integer> pids = new ArrayList<>();
    private ArrayList<String> packages = new ArrayList<>();

    public PhoneBoostService() {
    }

    /**
     * Binding is refused by throwing, so the service works only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with MobclickAgent.onResume in onCreate. The try block keeps an analytics failure
        // from breaking teardown.
        try {
            MobclickAgent.onPause(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            MobclickAgent.onResume(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_RESUME, CustomEventUtils.EVENT_KEY_CLASS, getClass().getSimpleName());
        // The counter read here is reset to 0 only when a boost notification is shown.
        int user_present_count = ConfigUtils.getInt(this, "USER_PRESENT_COUNT");
        // 7200000 ms is two hours since the last boost notification. Inside, a boost scan needs a
        // 300000 ms (five-minute) gap since the last one; the else branch allows one only after 10
        // user-present counts and a 120000 ms (two-minute) gap. Example: last notice one hour ago,
        // count 12, last scan three minutes ago, boost reminder on: the else branch starts the
        // scan thread.
        if (System.currentTimeMillis() - ConfigUtils.getLong(PhoneBoostService.this, "last_show_boost_notification") >= 7200000L) {
            if (GlobleUtils.isBoostRemind(this) && System.currentTimeMillis() - ConfigUtils.getLong(PhoneBoostService.this, "last_boost_scan_time") >= 300000L) {


                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The scan time is stored before scanning, so another start during this
                        // scan already sees the cooldown.
                        ConfigUtils.setLong(PhoneBoostService.this, "last_boost_scan_time", System.currentTimeMillis());
                        scanBoostInfo();
                        DLog.d("totalMemory", totalMemory);
                        // 262144000 is 250 * 1024 * 1024. Below it, no notification is shown and
                        // the counter and notice time stay unchanged.
                        if (totalMemory >= 262144000L) {
                            try {
                                // Waits five seconds after the scan before posting the
                                // notification.
                                Thread.sleep(5000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            showBoostNotify();
                            ConfigUtils.setInt(PhoneBoostService.this, "USER_PRESENT_COUNT", 0);
                            // Recording the notice time restarts the two-hour window checked at
                            // the top of onCreate.
                            ConfigUtils.setLong(PhoneBoostService.this, "last_show_boost_notification", System.currentTimeMillis());
                        }
                        // Runs whether or not a notification was shown, so the service ends once
                        // the worker is done.
                        PhoneBoostService.this.stopSelf();
                    }
                }).start();

            } else if (GlobleUtils.isJunkFileRemind(this)) {
                checkJunkFiles();
            } else {
                stopSelf();
            }
        } else {
            if (user_present_count >= 10) {

                if (GlobleUtils.isBoostRemind(this) && System.currentTimeMillis() - ConfigUtils.getLong(PhoneBoostService.this, "last_boost_scan_time") >= 120000L) {

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ConfigUtils.setLong(PhoneBoostService.this, "last_boost_scan_time", System.currentTimeMillis());
                            try {
                                // In this branch the ten-second pause comes before the scan,
                                // unlike the first branch, which pauses after it.
                                Thread.sleep(10000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            scanBoostInfo();
                            DLog.d("totalMemory", totalMemory);
                            // 314572800 is 300 * 1024 * 1024, a higher bar than the 250 MiB used
                            // after the two-hour gap.
                            if (totalMemory >= 314572800L) {
                                showBoostNotify();
                                ConfigUtils.setInt(PhoneBoostService.this, "USER_PRESENT_COUNT", 0);
                                ConfigUtils.setLong(PhoneBoostService.this, "last_show_boost_notification", System.currentTimeMillis());
                            }
                            PhoneBoostService.this.stopSelf();
                        }
                    }).start();

                } else if (GlobleUtils.isJunkFileRemind(this)) {
                    checkJunkFiles();
                } else {
                    stopSelf();
                }

            } else {
                // With fewer than 10 user-present counts inside the two-hour window, no boost scan
                // is tried at all.
                if (GlobleUtils.isJunkFileRemind(this)) {
                    checkJunkFiles();
                } else {
                    stopSelf();
                }
            }
        }
    }

    /**
     * Runs the file scans at most once per five minutes and shows the junk notification at most
     * once per three hours (10800000 ms). Every path ends in stopSelf, from the worker thread when
     * a scan runs.
     */
    private void checkJunkFiles() {
        if (ConfigUtils.getLong(this, "last_show_junk_notification") == 0) {
            // On first use the timestamp is set to two hours ago. With the three-hour gap, the
            // first junk notice becomes possible one hour later, not at once. Example: the stored
            // value is now minus two hours, and two hours is less than three, so nothing runs yet.
            ConfigUtils.setLong(this, "last_show_junk_notification", System.currentTimeMillis() - 7200000L);
        }
        if (System.currentTimeMillis() - ConfigUtils.getLong(this, "last_show_junk_notification") >= (10800000L)) {

            if (System.currentTimeMillis() - ConfigUtils.getLong(this, "last_junk_scan_time") >= (300000L)) {
                // Written on the calling thread before the worker starts, so a quick second start
                // finds the cooldown already set.
                ConfigUtils.setLong(PhoneBoostService.this, "last_junk_scan_time", System.currentTimeMillis());
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // All four file scans and then scanBoostInfo add into the same
                        // totalMemory. The threshold below therefore compares file sizes and
                        // process memory together.
                        scanCacheFile();
                        scanJunkFile();
                        scanAdFile();
                        scanThumbnailFile();
                        scanBoostInfo();
                        // 209715200 is 200 * 1024 * 1024.
                        if (totalMemory >= 209715200L) {
                            showJunkNotify();
                            // Only the junk notice time is recorded here. The boost timestamps and
                            // the user-present counter are left alone.
                            ConfigUtils.setLong(PhoneBoostService.this, "last_show_junk_notification", System.currentTimeMillis());
                        }
                        PhoneBoostService.this.stopSelf();
                    }
                }).start();
            } else {
                PhoneBoostService.this.stopSelf();
            }
        } else {
            PhoneBoostService.this.stopSelf();

        }
    }

    /**
     * 缓存文件
     */
    private void scanCacheFile() {


        final String sdCard1 = SdcardUtils.getSdcard1();
        // The second storage root is optional; each scan below checks it only when this path is
        // non-empty.
        final String sdCard2 = SdcardUtils.getSdcard2(this);
        boolean sdCard2Exist = !TextUtils.isEmpty(sdCard2);
        PackageManager pm = getPackageManager();
        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        int size = packageInfos.size();
        final boolean[] waitting = {false};
        if (packageInfos != null && packageInfos.size() > 0) {

            int count = packageInfos.size();
            // Cache path rules from the clean database, keyed by package name and copied into a
            // concurrent map for the lookups below.
            ConcurrentHashMap<String, ArrayList<PathModel>> hashMap = new ConcurrentHashMap<>();
            Map<String, ArrayList<PathModel>> cache = CleanApplication.getInstance().getCleanDBUtils().getCaches();
            hashMap.putAll(cache);
            for (int i = 0; i < count; i++) {
                PackageInfo packageInfo = packageInfos.get(i);
                if (packageInfo != null) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // Skips this app itself and packages with no application info or source dir.
                    if (applicationInfo == null || applicationInfo.packageName.equals(getPackageName()) || applicationInfo.sourceDir == null) {
                        continue;
                    }
                    boolean isUserOrUpdatedApp = false;
                    // Keeps user-installed apps and updated system apps; unmodified system apps
                    // are skipped, as in scanBoostInfo.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        isUserOrUpdatedApp = true;
                    }
                    if (!isUserOrUpdatedApp) {
                        continue;
                    }

                    String pkg = applicationInfo.packageName;
                    // Set before the async query; the callback or the catch block clears it.
                    waitting[0] = true;
                    try {
                        final CountDownLatch count_down = new CountDownLatch(1);
                        // getPackageSizeInfo is called through reflection because it is not part
                        // of the public PackageManager API.
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        // The callback adds the package's internal and external cache sizes to
                        // totalMemory, counts one item when stats arrive, and releases the latch.
                        getPackageSizeInfo.invoke(pm, pkg, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                if (pStats != null) {
                                    totalCount++;
                                    totalMemory += pStats.cacheSize + pStats.externalCacheSize;
                                }
                                count_down.countDown();
                                waitting[0] = false;
                            }
                        });
                        // Blocks this worker thread until the callback counts the latch down, so
                        // packages are queried one at a time.
                        count_down.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed query brings no callback, so nothing is waited for.
                        waitting[0] = false;
                    }

                    // Polls in 10 ms steps until waitting has been cleared by the callback or the
                    // catch block.
                    while (waitting[0]) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Extra cache path rules for this package, each checked under both storage
                    // roots.
                    ArrayList<PathModel> list = hashMap.get(applicationInfo.packageName);
                    if (list != null && list.size() > 0) {
                        for (int j = 0; j < list.size(); j++) {
                            PathModel pathModel = list.get(j);
                            // Rules containing "<<<" are expanded by CleanDBUtils.regPath against
                            // the root into a list of paths. All of them add to the count, and
                            // their combined size is added to totalMemory only when it is above
                            // zero.
                            if (pathModel.path.contains("<<<")) {
                                ArrayList<String> paths = CleanDBUtils.regPath(sdCard1, pathModel.path);
                                if (paths.size() > 0) {
                                    long total = FileUtils.getFileSize(paths);
                                    if (total > 0) {
                                        totalCount += paths.size();
                                        totalMemory += total;
                                    }
                                }
                                if (sdCard2Exist) {
                                    paths = CleanDBUtils.regPath(sdCard2, pathModel.path);
                                    if (paths.size() > 0) {
                                        long total = FileUtils.getFileSize(paths);
                                        if (total > 0) {
                                            totalCount += paths.size();
                                            totalMemory += total;
                                        }
                                    }
                                }
                            } else {
                                // A plain rule is a path relative to the root and counts as one
                                // item when its size is above zero.
                                if (new File(sdCard1, pathModel.path).exists()) {
                                    long total = FileUtils.getFileSize(new File(sdCard1, pathModel.path));
                                    if (total > 0) {
                                        totalCount++;
                                        totalMemory += total;
                                    }
                                }
                                if (sdCard2Exist) {
                                    if (new File(sdCard2, pathModel.path).exists()) {
                                        long total = FileUtils.getFileSize(new File(sdCard2, pathModel.path));
                                        if (total > 0) {
                                            totalCount++;
                                            totalMemory += total;
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 垃圾文件
     */
    private void scanJunkFile() {


        final String sdCard1 = SdcardUtils.getSdcard1();
        final String sdCard2 = SdcardUtils.getSdcard2(this);
        boolean sdCard2Exist = !TextUtils.isEmpty(sdCard2);
        PackageManager pm = getPackageManager();

        // Junk path rules from the clean database, keyed by package name.
        ConcurrentHashMap<String, ArrayList<PathModel>> hashMap = new ConcurrentHashMap<>();
        Map<String, ArrayList<PathModel>> junkMap = CleanApplication.getInstance().getCleanDBUtils().getJunks();
        hashMap.putAll(junkMap);

        // paths_other gathers the rule paths of installed packages; file_exculde holds absolute
        // paths already counted, so a file reached by two rules is added once.
        List<String> paths_other = new ArrayList<>();
        List<String> file_exculde = new ArrayList<>();


        Set<String> pkgs = hashMap.keySet();
        int size = pkgs.size();

        List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        // First pass: collects every rule path that belongs to an installed package.
        for (PackageInfo packageInfo : packageInfos) {

            ArrayList<PathModel> list = hashMap.get(packageInfo.packageName);
            if (list != null && list.size() > 0) {
                for (PathModel pathModel : list) {
                    paths_other.add(pathModel.path);
                }
            }

        }

        // Second pass: a rule path also listed for an installed package is skipped. Example:
        // packages A (installed) and B (not installed) both list path X, so X is never counted,
        // even for B.
        for (String pkg : pkgs) {
            ArrayList<PathModel> list = hashMap.get(pkg);
            // list is never null here, because every key comes from the same ConcurrentHashMap,
            // which cannot hold null values.
            for (int j = 0; j < list.size(); j++) {
                PathModel pathModel = list.get(j);
                if (paths_other.contains(pathModel.path)) {
                    continue;
                }
                if (new File(sdCard1, pathModel.path).exists()) {
                    String filePath = new File(sdCard1, pathModel.path).getAbsolutePath();
                    // The dedupe check goes by absolute path, so the same relative path on the
                    // other root is still counted separately.
                    if (!file_exculde.contains(filePath)) {
                        long total = FileUtils.getFileSize(new File(sdCard1, pathModel.path));
                        if (total > 0) {
                            file_exculde.add(filePath);
                            totalCount++;
                            totalMemory += total;
                        }
                    }
                }
                if (sdCard2Exist) {
                    if (new File(sdCard2, pathModel.path).exists()) {
                        String filePath = new File(sdCard2, pathModel.path).getAbsolutePath();
                        if (!file_exculde.contains(filePath)) {
                            long total = FileUtils.getFileSize(new File(sdCard2, pathModel.path));
                            if (total > 0) {
                                file_exculde.add(filePath);
                                totalCount++;
                                totalMemory += total;
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * 广告文件
     */
    private void scanAdFile() {

        final String sdCard1 = SdcardUtils.getSdcard1();
        final String sdCard2 = SdcardUtils.getSdcard2(this);
        boolean sdCard2Exist = !TextUtils.isEmpty(sdCard2);
        // Ad path rules, each checked under both roots. Unlike scanJunkFile there is no dedupe
        // list, so a path listed twice is counted twice.
        List<PathModel> list = CleanApplication.getInstance().getCleanDBUtils().getAds();
        for (int i = 0; i < list.size(); i++) {
            PathModel pathModel = list.get(i);
            if (new File(sdCard1, pathModel.path).exists()) {
                String filePath = new File(sdCard1, pathModel.path).getAbsolutePath();
                long total = FileUtils.getFileSize(new File(filePath));
                if (total > 0) {
                    totalCount++;
                    totalMemory += total;
                }
            }

            if (sdCard2Exist) {
                if (new File(sdCard2, pathModel.path).exists()) {
                    String filePath = new File(sdCard2, pathModel.path).getAbsolutePath();
                    long total = FileUtils.getFileSize(new File(filePath));
                    if (total > 0) {
                        totalCount++;
                        totalMemory += total;
                    }
                }
            }

        }
    }

    /**
     * thumbnail
     */
    private void scanThumbnailFile() {

        String sdCard1 = SdcardUtils.getSdcard1();
        String sdCard2 = SdcardUtils.getSdcard2(this);
        boolean sdCard2Exist = !TextUtils.isEmpty(sdCard2);
        // The thumbnail folder under each root counts as a whole: its size goes into totalMemory
        // and its file count from FileUtils.getFileCount into totalCount.
        File file = new File(sdCard1, "/DCIM/.thumbnails/");
        if (file.exists()) {
            long total = FileUtils.getFileSize(file);
            if (total > 0) {
                totalCount += FileUtils.getFileCount(file);
                totalMemory += total;
            }
        }
        if (sdCard2Exist) {
            File file2 = new File(sdCard2, "/DCIM/.thumbnails/");
            if (file2.exists()) {
                long total = FileUtils.getFileSize(file2);
                if (total > 0) {
                    totalCount += FileUtils.getFileCount(file2);
                    totalMemory += total;
                }

            }
        }
    }


    /**
     * Adds the memory of running non-system apps, first from the running process list and then
     * from up to 100 running services. Apps on the user's ignore list and this app are skipped.
     */
    private void scanBoostInfo() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        PackageManager pm = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        // Reduced to package names so the checks below can use contains.
        List<IgnoreInfo> ignoreList = IgnoreListUtils.getInstance().getIgnoreList(this);
        ArrayList<String> ignorePkgs = new ArrayList<>();
        for (IgnoreInfo info : ignoreList) {
            ignorePkgs.add(info.packageName);
        }

        if (processList != null) {
            for (int i = 0; i < processList.size(); i++) {
                ActivityManager.RunningAppProcessInfo info = processList.get(i);
                if (info.pkgList == null || info.pkgList.length == 0) {
                    continue;
                }
                // The first package in the process's package list stands for the whole process.
                String pkgName = info.pkgList[0];
                if (pkgName.equals(this.getPackageName())) {
                    continue;
                }
                ApplicationInfo applicationInfo = null;
                try {
                    applicationInfo = pm.getApplicationInfo(pkgName, 0);

                    // Unmodified system apps are skipped; updated system apps and user apps are
                    // counted.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }

                    if (ignorePkgs.contains(pkgName)) {//skip packages on the user's ignore list
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // If the package is not found, applicationInfo stays null and the process is
                    // not counted.
                    e.printStackTrace();
                }
                if (applicationInfo != null) {
                    // Recording the pid lets the service loop skip services that run in this
                    // process.
                    if (!pids.contains(info.pid)) {
                        pids.add(info.pid);
                    }
                    if (!packages.contains(pkgName)) {
                        packages.add(pkgName);
                    }

                    int pid = info.pid;
                    int result = getProcessMemUsage(am, pid);
                    // getTotalPss reports kilobytes, and the value is multiplied by 1000 before it
                    // is added. Example: a PSS of 51200 adds 51,200,000 to totalMemory.
                    totalMemory += result * 1000;
                }
            }
        }
        if (serviceList != null) {
            for (int i = 0; i < serviceList.size(); i++) {
                ActivityManager.RunningServiceInfo info = serviceList.get(i);

                if (info.service == null) {
                    continue;
                }
                String pkgName = info.service.getPackageName();

                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                String process = info.process;
                if (!TextUtils.isEmpty(process)) {
                    // Services in processes whose name ends with ":nk_v1" are skipped.
                    if (process.endsWith(":nk_v1")) {
                        continue;
                    }
                }
                if (pkgName.equals(this.getPackageName())) {
                    continue;
                }
                // A process already counted, from the process list or from an earlier service, is
                // skipped, so two services in one process add its memory once.
                if (pids.contains(info.pid)) {
                    continue;
                }

                ApplicationInfo applicationInfo =null;
                try {
                    applicationInfo = pm.getApplicationInfo(pkgName, 0);

                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    if (ignorePkgs.contains(pkgName)) {//skip packages on the user's ignore list
                        continue;
                    }
                }catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if(applicationInfo != null) {
                    if (!pids.contains(info.pid)) {
                        pids.add(info.pid);
                    }
                    if (!packages.contains(pkgName)) {
                        packages.add(pkgName);
                    }
                    int pid = info.pid;
                    int result = getProcessMemUsage(am, pid);
                    totalMemory += result * 1000;
                }

            }
        }


    }

    /**
     * Asks for memory info of a single pid; the returned array holds one entry, and its total PSS
     * in kilobytes is returned.
     */
    private int getProcessMemUsage(ActivityManager activityManager, int pid) {
        int result = 0;
        int[] myMempid = new int[]{pid};
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(myMempid);
        result += memoryInfo[0].getTotalPss();
        return result;
    }


    private void showBoostNotify() {
        DLog.d(PhoneBoostService.class.getSimpleName(), "showBoostNotify");
        Intent boostIntent = new Intent(this, PhoneBoostActivity.class);
        // NEW_TASK is needed because the activity is started from a service, not from an activity.
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.putExtra("from_notify", true);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_memory);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and updates its
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationCenter.getNotificationBuilder(this);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_notify_shortcut_boost);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        builder.setContent(views);

        // The formatted totalMemory is put into the title and then highlighted in red inside it.
        String text_1 = getResources().getString(R.string.memory_overusing_title, FormatUtils.formatBytesInByte(totalMemory));
        SpannableString spannableString = TextColorUtils.highlightText(getResources().getColor(R.color.red), text_1, FormatUtils.formatBytesInByte(totalMemory));

        views.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        views.setTextViewText(R.id.tv_title, spannableString);
        views.setTextViewText(R.id.tv_content, getResources().getString(R.string.memory_overusing_content));
        // 524288000 is 500 * 1024 * 1024. At or above it the second boost icon and the red button
        // are used; below it, the first icon and the green button.
        if (totalMemory >= (524288000L)) {
            views.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_boost_2);
            views.setInt(R.id.tv_button, "setBackgroundResource", R.drawable.shape_red_corner_normal);
        } else {
            views.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_boost_1);
            views.setInt(R.id.tv_button, "setBackgroundResource", R.drawable.btn_green_corner);
        }

        Notification notify = builder.build();
        // Assignment replaces any flags the builder set, leaving only auto-cancel.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        // Posted under id 10001, apart from the junk notification's 10002.
        NotificationCenter.showNotify(this, notify, 10001);
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_BOOST);
    }


    private void showJunkNotify() {
        DLog.d(PhoneBoostService.class.getSimpleName(), "showJunkNotify");
        Intent junkIntent = new Intent(this, JunkCleanActivity.class);
        junkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        junkIntent.putExtra("from_notify", true);

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.notify_clean);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, junkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = NotificationCenter.getNotificationBuilder(this);

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_notify_shortcut_clean);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContent(views);

        views.setInt(R.id.notify_bg, "setBackgroundResource", R.color.white);
        // 1073741824 is 1024 * 1024 * 1024. At or above it the first title, first icon and red
        // button are used. Below it the second title, the extra content text, the second icon and
        // the green button are used, so tv_content is set only in that branch.
        if (totalMemory >= 1073741824L) {
            String text_1 = getResources().getString(R.string.junk_file_title, FormatUtils.formatBytesInByte(totalMemory));
            views.setTextViewText(R.id.tv_title, TextColorUtils.highlightText(getResources().getColor(R.color.red), text_1, FormatUtils.formatBytesInByte(totalMemory)));
            views.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_clean_1);
            views.setInt(R.id.tv_button, "setBackgroundResource", R.drawable.shape_red_corner_normal);
        } else {
            String text_2 = getResources().getString(R.string.junk_file_title_2, FormatUtils.formatBytesInByte(totalMemory));

            views.setTextViewText(R.id.tv_title, TextColorUtils.highlightText(getResources().getColor(R.color.red), text_2, FormatUtils.formatBytesInByte(totalMemory)));
            views.setTextViewText(R.id.tv_content, getResources().getString(R.string.junk_file_content_2));
            views.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_clean_2);
            views.setInt(R.id.tv_button, "setBackgroundResource", R.drawable.btn_green_corner);
        }
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Posted under id 10002, apart from the boost notification's 10001.
        NotificationCenter.showNotify(this, notification, 10002);
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_CLEAN);
    }

}
