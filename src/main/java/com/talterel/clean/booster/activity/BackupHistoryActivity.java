/*
 * Lists the files found in a backup folder on the first sdcard path, reads each one as an APK
 * archive through PackageManager, and shows them in a list, or shows an empty-state panel when
 * there are none. The activity owns appInfos and hands that same list to BackupHistoryAdapter.
 * Each refresh clears it, refills it with getFileName, then notifies or replaces the adapter and
 * picks the list or the empty panel by size. Broadcasts "com.backhistory.select" and
 * "deletebackup" drive the delete bar and rescans. The receiver registered in initView is
 * unregistered in onDestroy.
 */
package com.talterel.clean.booster.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.BackupHistoryAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dialog.BackupHistoryDialog;
import com.talterel.clean.booster.model.AppInfo;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.SdcardUtils;

import java.io.File;
import java.util.ArrayList;

public class BackupHistoryActivity extends BaseActivity {

    private ListView mListView;
    private LinearLayout ll_NoFile;
    private LinearLayout ll_delete;
    private TextView tv_delete;
    /**
     * Scratch holder that getFileName reassigns for each file, so after a scan it refers to the
     * last entry added; GetAppsThread posts this value.
     */
    private AppInfo appInfo;
    /**
     * The adapter is given this same instance, so clearing and refilling it in place and then
     * calling notifyDataSetChanged updates the visible list.
     */
    private ArrayList<AppInfo> appInfos;
    /**
     * Count of entries whose flag is set, recounted from zero on each selection broadcast; a
     * nonzero count shows the delete bar.
     */
    private int item = 0;
    private BackupHistoryAdapter backupHistoryAdapter;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_history);
    }

    @Override
    public void initView() {
        BannerUtils.setTitle(mActivity, R.string.backup_history);
        mListView = (ListView) findViewById(R.id.mListView);
        mListView.setVisibility(View.VISIBLE);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        ll_NoFile = (LinearLayout) findViewById(R.id.ll_nofiles);
        ll_NoFile.setVisibility(View.GONE);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        appInfos = new ArrayList<>();
        // The folder path is the first sdcard root plus "/BackupApp/", and it is reused by every
        // rescan and by the delete-all dialog.
        path = SdcardUtils.getSdcard1() + "/BackupApp/";

        // The scan runs before the adapter is built, so the size check below already sees the
        // files and picks the right panel.
        getFileName(path);
        backupHistoryAdapter = new BackupHistoryAdapter(mContext, appInfos);
        mListView.setAdapter(backupHistoryAdapter);
        if (appInfos.size() == 0) {
            mListView.setVisibility(View.GONE);
            ll_NoFile.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            ll_NoFile.setVisibility(View.GONE);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes appInfos directly because the adapter is backed by the same
                // list.
                BackupHistoryDialog backupHistoryDialog = new BackupHistoryDialog(mContext, appInfos.get(position), R.style.MyDialog);
                backupHistoryDialog.show();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each flagged entry's file is deleted by its codePath, and the list is then
                // rebuilt from disk rather than edited in memory, so it shows only what is still
                // in the folder.
                ll_delete.setVisibility(View.GONE);
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        deleteFile1(appInfos.get(i).codePath);
                    }
                }
                // getFileName only appends, so without this clear every remaining entry would
                // appear twice.
                appInfos.clear();

                getFileName(path);

                backupHistoryAdapter.notifyDataSetChanged();

                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }
            }

        });

        // One receiver handles both actions; this registration pairs with unregisterReceiver in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.backhistory.select");
        intentFilter.addAction("deletebackup");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper; message what
     * 1 carries an AppInfo in obj, which is appended before the list is refreshed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    AppInfo appInfo = (AppInfo) msg.obj;
                    appInfos.add(appInfo);
                    backupHistoryAdapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }


    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Example: with three entries of which two are flagged, item ends at 2 and the delete
            // bar is visible. With an empty list the loop body never runs, so the bar keeps its
            // current visibility.
            if (action.equals("com.backhistory.select")) {
                item = 0;
                for (int i = 0; i < appInfos.size(); i++) {
                    if (appInfos.get(i).flag) {
                        item = item + 1;
                    }
                    if (item == 0) {
                        ll_delete.setVisibility(View.GONE);
                    } else {
                        ll_delete.setVisibility(View.VISIBLE);
                    }
                }
            } else if (action.equals("deletebackup")) {
                // Another component removed a backup, so the list is rebuilt from the folder
                // contents and the empty panel is rechecked.
                appInfos.clear();
                getFileName(path);
                backupHistoryAdapter.notifyDataSetChanged();
                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }

            }
        }
    };


    /**
     * Asks for confirmation before deleting every entry in the backup folder. On ok it rescans and
     * installs a fresh adapter instead of notifying the old one.
     */
    private void setDialog() {
        final View view = LayoutInflater.from(this).inflate(
                R.layout.backup_delete_dialog, null);
        final Dialog alertDialog = new AlertDialog.Builder(this).setView(view)
                .show();
        TextView cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                File dirFile;
                dirFile = new File(path);
                // listFiles returns null when the folder is missing or unreadable; then nothing is
                // deleted and the rescan finds nothing.
                File[] deleteFile = dirFile.listFiles();
                if (deleteFile != null) {
                    for (int i = 0; i < deleteFile.length; i++) {
                        deleteFile[i].delete();
                    }
                }

                appInfos.clear();

                getFileName(path);

                backupHistoryAdapter = new BackupHistoryAdapter(mContext, appInfos);
                mListView.setAdapter(backupHistoryAdapter);

                if (appInfos.size() == 0) {
                    mListView.setVisibility(View.GONE);
                    ll_NoFile.setVisibility(View.VISIBLE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    ll_NoFile.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Deletes one file by path. The result of delete is not used; the rescan that follows shows
     * whatever remains on disk.
     */
    private void deleteFile1(String path) {
        File f = new File(path);
        f.delete();
    }


    /**
     * Appends one AppInfo per folder entry, subfolders included, in listFiles order. It never
     * clears appInfos, so callers clear it first. A missing folder gives a null listing and adds
     * nothing.
     */
    private void getFileName(String path) {

        File dirFile;
        dirFile = new File(path);
        File[] dirlists = dirFile.listFiles();
        if (dirlists != null) {
            for (int i = 0; i < dirlists.length; i++) {
                appInfo = new AppInfo();
                File file = dirlists[i];
                String fileName = file.getName();
                String name = null;
                String verson = null;
                String filePath = file.getPath();
                PackageManager pm = getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(filePath,
                        PackageManager.GET_ACTIVITIES);
                // Every entry keeps its path, so a checked one can be deleted.
                appInfo.codePath = filePath;
                // An entry that cannot be parsed as a package is still added, but its icon,
                // fileName and size stay unset.
                if (info != null) {
                    ApplicationInfo applicationInfo = info.applicationInfo;
                    name = pm.getApplicationLabel(applicationInfo).toString();
                    fileName = applicationInfo.packageName;
                    verson = info.versionName;
                    pm.getApplicationIcon(applicationInfo);
                    applicationInfo.loadIcon(pm);
                    // The icon comes from getApkIcon, which points the parsed ApplicationInfo at
                    // the archive before loading.
                    appInfo.icon = getApkIcon(mContext, filePath);
                    appInfo.fileName = file.getName();
                    long length = file.length();
                    // The size text is built from the file length in bytes.
                    appInfo.size = FormatUtils.formatBytesInByte(length);

                }
                appInfos.add(appInfo);

            }
        }

    }


    /**
     * 获取APK程序图标
     *
     * @param context
     * @param path    APK程序的存放路径
     * @return APK的图标
     */
    public static Drawable getApkIcon(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // loadIcon reads resources through these paths, so they are set to the archive file
            // itself to get the icon of an archive that is not installed.
            appInfo.sourceDir = path;
            appInfo.publicSourceDir = path;
            try {
                Drawable ic = appInfo.loadIcon(pm);
                return ic;
            } catch (OutOfMemoryError e) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(broadcastReceiver);
    }

    /**
     * Scans the folder on a separate thread, then posts the appInfo field, which holds the last
     * file scanned, to mHandler as message 1.
     */
    class GetAppsThread extends Thread {
        @Override
        public void run() {
            super.run();
            getFileName(path);

            Bundle bundle = new Bundle();
            Message message = new Message();
            message.what = 1;
            message.setData(bundle);
            message.obj = appInfo;
            mHandler.sendMessage(message);
        }
    }
}
