package com.talterel.clean.booster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.lib.clean.model.PathModel;
import com.talterel.clean.booster.activity.AppUninstallRemindActivity;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.dao.AppListUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.CustomEventUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.FileUtils;
import com.talterel.clean.booster.utils.PackageUtils;
import com.talterel.clean.booster.utils.SdcardUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Started with a "packageName" extra for a package that was just removed. It looks up the junk
 * paths recorded for that package, and if any still exist on storage it opens the remind screen
 * with their totals.
 */
public class AppUninstallservice extends Service {

    public static final String TAG = "AppUninstallservice";
    private String packageName;
    private static final int UNINSTALL_REMIND_DAILY_LIMIT = 3;

    public AppUninstallservice() {
    }

    /**
     * The daily counter keys on the day of month only, so the count resets whenever that number
     * changes. Two dates with the same day in different months count as the same day.
     */
    private boolean uninstallRemindCanShow(Context context) {
        int currentDay = ConfigUtils.getInt(context, "uninstall_remind_show_day");
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if (currentDay != today) {
            ConfigUtils.setInt(context, "uninstall_remind_show_day", today);
            ConfigUtils.setInt(context, "uninstall_remind_show_count", 0);
        }

        int count = ConfigUtils.getInt(context, "uninstall_remind_show_count", 0);
        // At most UNINSTALL_REMIND_DAILY_LIMIT name-only reminders a day; each one shown adds one.
        if (count >= UNINSTALL_REMIND_DAILY_LIMIT) {
            return false;
        }
        ConfigUtils.setInt(context, "uninstall_remind_show_count", count + 1);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            MobclickAgent.onResume(getApplicationContext());
        }catch(Exception e){
            e.printStackTrace();
        }
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_RESUME, CustomEventUtils.EVENT_KEY_CLASS, getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            MobclickAgent.onPause(getApplicationContext());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without "packageName", has nothing to scan: message 0 stops the
        // service.
        if (intent != null){
            packageName = intent.getStringExtra("packageName");
            if (packageName != null) {
                final String packageName = this.packageName;
                // The scan reads the junk database and walks the file system, so it runs off the
                // main thread and hands its result back through the handler. Scans run one at a
                // time, and each message carries its own package and results (scanResult).
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AppUninstallservice.this) {
                            if (showClearRemainFileTips(AppUninstallservice.this, packageName)) {
                                // Message 1 means leftovers were found and the scan fields are
                                // filled. Message 2 means none were found. Both are handled two
                                // seconds later on the handler's thread.
                                handler.sendMessageDelayed(scanResult(1, packageName), 2000);
                            } else {
                                handler.sendMessageDelayed(scanResult(2, packageName), 2000);
                            }
                        }

                    }
                }).start();
            }
        }
        if (intent == null || packageName == null) {
            handler.sendEmptyMessage(0);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Created with the service, so messages run on the service's main thread, where startActivity
     * and stopSelf are called. 0 only stops, 1 shows leftover details, 2 shows only the app name.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The package and results of the scan this message reports. These locals stand for the
            // fields below, which a newer scan may be filling meanwhile.
            Bundle data = msg.getData();
            String packageName = data.getString("packageName");
            long size = data.getLong("size");
            ArrayList<String> files = data.getStringArrayList("files");
            int fileCount = data.getInt("flleSize");
            String name = data.getString("name");
            switch (msg.what) {
                case 0:
                    stopSelf();
                    break;
                case 1:
                    // The install state is checked again when the message is handled. If the
                    // package is present by then, no screen opens but the service still stops.
                    if (!PackageUtils.isInstall(AppUninstallservice.this, packageName)) {
                        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_UNINSTALL);
                        Intent intent = new Intent(getApplicationContext(), AppUninstallRemindActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The receiving screen must read the "flleSize" key with this exact
                        // spelling.
                        intent.putExtra("size", size);
                        intent.putExtra("flleSize", fileCount);
                        intent.putExtra("name", name);
                        intent.putStringArrayListExtra("files", files);
                        startActivity(intent);
                    }
                    stopSelf();
                    break;
                case 2:
                    if(!PackageUtils.isInstall(AppUninstallservice.this, packageName)) {
                        if (uninstallRemindCanShow(AppUninstallservice.this)) {
                            CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_UNINSTALL);
                            // The scan sets name only when a leftover path exists, so here it is
                            // looked up from the app list instead.
                            name = AppListUtils.getInstance().getAppName(AppUninstallservice.this, packageName);
                            Intent intent = new Intent(getApplicationContext(), AppUninstallRemindActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("name", name);
                            startActivity(intent);
                        }
                    }
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Message what for the scan of packageName just run, carrying that scan's fields, so a later
     * scan cannot change what it reports.
     */
    private Message scanResult(int what, String packageName) {
        Message msg = handler.obtainMessage(what);
        Bundle data = msg.getData();
        data.putString("packageName", packageName);
        data.putLong("size", size);
        data.putStringArrayList("files", files);
        data.putInt("flleSize", fileCount);
        data.putString("name", name);
        return msg;
    }

    /**
     * These fields hold a scan's results. The worker thread writes them and copies them into its
     * message (scanResult), which is what the handler reads.
     */
    private long size;
    private ArrayList<String> files;
    private int fileCount;
    private String name;
    /**
     * Adds up size and file count for every recorded path of packname that exists under the
     * primary root, and under the secondary root when there is one. A path present on both roots
     * counts twice. For example, 3 files of 4096 bytes on each gives fileCount 6, size 8192 and two
     * entries in files.
     */
    public boolean showClearRemainFileTips(Context context, String packname) {
        DLog.i("debug", "showClearRemainFileTips");
        files = new ArrayList<>();
        size = 0;
        fileCount = 0;
        ConcurrentHashMap<String, ArrayList<PathModel>> junks = CleanApplication.getInstance().getCleanDBUtils()
                .getJunks();
        String sdcard1 = SdcardUtils.getSdcard1();
        String sdcard2 = SdcardUtils.getSdcard2(context);
        // The secondary root is checked only when its path is non-empty.
        boolean hasExSd = !TextUtils.isEmpty(sdcard2);

        ArrayList<PathModel> datas = junks.get(packname);
        if (datas != null && datas.size() > 0) {
            for (PathModel pathinfo : datas) {
                if (new File(sdcard1, pathinfo.path).exists()) {
                    size = size + FileUtils.getFileSize(new File(sdcard1, pathinfo.path));
                    fileCount = fileCount + FileUtils.getFileCount(new File(sdcard1, pathinfo.path));
                    files.add(new File(sdcard1, pathinfo.path).getAbsolutePath());
                    // When several entries match, name ends up as that of the last one.
                    name = pathinfo.name;
                }
                if (hasExSd && new File(sdcard2, pathinfo.path).exists()) {
                    size = size + FileUtils.getFileSize(new File(sdcard2, pathinfo.path));
                    files.add(new File(sdcard2, pathinfo.path).getAbsolutePath());
                    fileCount = fileCount + FileUtils.getFileCount(new File(sdcard2, pathinfo.path));
                    name = pathinfo.name;
                }
            }
        }

        // 返回是否查询到了残留文件
        return files != null && files.size() > 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
