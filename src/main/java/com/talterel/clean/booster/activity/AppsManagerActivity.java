/*
 * Lists the device's user-installed and updated system apps and lets the user search, sort, back
 * up and uninstall them. A GetAppsThread walks the installed packages in the background and posts
 * one AppInfo per app to mHandler. On the main thread, mHandler appends it to the shared appInfos
 * list, re-sorts by the saved "sort" setting and refreshes the adapter. Searching swaps in an
 * adapter over a filtered copy; clearing the search or resuming rebuilds one over appInfos itself.
 * Two receivers keep the list and the uninstall bar in step with package removals and ticked apps,
 * and onDestroy sets stop and unregisters them.
 */
package com.talterel.clean.booster.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.AppManagerAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.comparator.DateComparator;
import com.talterel.clean.booster.comparator.NameComparator;
import com.talterel.clean.booster.comparator.SizeComparator;
import com.talterel.clean.booster.dialog.AppsManagerLMDialog;
import com.talterel.clean.booster.model.AppInfo;
import com.talterel.clean.booster.quickaction.ActionItem;
import com.talterel.clean.booster.quickaction.QuickAction;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.DateUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.PackageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsManagerActivity extends BaseActivity {

    private ImageView bHistory;
    private EditText et_search;
    private ImageView iv_delete;
    private ListView mListView;
    private LinearLayout ll_uninstall;
    private TextView select;

    /**
     * Popup anchored on the banner's more icon; initQuickAction gives it a sort entry and a
     * refresh entry.
     */
    private QuickAction mQuickAction;
    /**
     * Popup titles read by index in initQuickAction: 0 is sort and 1 is refresh, so initView must
     * add them before calling it.
     */
    private ArrayList<String> operations = new ArrayList<>();
    /**
     * Replaced whenever the shown list changes, so it wraps either appInfos or a search result;
     * updateSort sorts whichever list it wraps at that moment.
     */
    private AppManagerAdapter mAppManagerAdapter;
    /**
     * The full scan result, appended only on the main thread by mHandler and pruned by
     * broadcastReceiver.
     */
    private ArrayList<AppInfo> appInfos;
    /**
     * Last sort id applied: 0 by name, 1 by size, 2 by date.
     */
    private int sortId;
    /**
     * Running sum of APK sizes found by the scan thread, sent formatted in each message's bundle
     * together with count.
     */
    private long totalSize = 0;
    private int count = 0;
    /**
     * Set in onDestroy and polled by the scan thread once per package.
     */
    private boolean stop;
    /** Counts the scans started; a refresh starts a new one and drops what an older one posts. */
    private int scan;
    /**
     * While true, the scan thread waits in 50 ms steps before finishing each user app.
     */
    private boolean lock;
    /**
     * Number of ticked apps, recomputed from zero by selectReceiver on each broadcast.
     */
    private int item = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_manager);
    }

    @Override
    public void initView() {
        BannerUtils.setTitle(mActivity, R.string.app_manager);
        // The more icon is shown here because this screen attaches the sort and refresh popup to
        // it.
        findViewById(R.id.iv_banner_more).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_banner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuickAction.show();
            }
        });
        bHistory = findViewById(R.id.iv_backup);
        bHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppsManagerActivity.this,BackupHistoryActivity.class));
            }
        });
        et_search = findViewById(R.id.et_search_content);
        iv_delete = findViewById(R.id.delete);
        mListView = findViewById(R.id.mListView);
        ll_uninstall = findViewById(R.id.ll_uninstall);
        select = findViewById(R.id.tv_total);
        appInfos = new ArrayList<>();
        // The adapter wraps appInfos itself, so an add to appInfos followed by
        // notifyDataSetChanged shows the new row without a new adapter.
        mAppManagerAdapter = new AppManagerAdapter(mContext,appInfos);
        mListView.setAdapter(mAppManagerAdapter);
        // The thread copies scan (0 here) when it is constructed, so its messages pass mHandler's
        // check until a refresh increments scan.
        new GetAppsThread().start();
        operations.add(getString(R.string.operation_sort));
        operations.add(getString(R.string.operation_refresh));
        initQuickAction();

        et_search.addTextChangedListener(new TextWatcher() {
            // Every edit shows the delete icon first; rearchListView hides it again when the text
            // is blank, for example after deleting the last letter.
            public void onTextChanged(CharSequence s,int start,int before,int count){
                iv_delete.setVisibility(View.VISIBLE);
                rearchListView(s.toString());
            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {}

            public void afterTextChanged(Editable s) {}
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires onTextChanged, which also hides the icon through
                // rearchListView; the full list is then attached here.
                et_search.setText("");
                mAppManagerAdapter = new AppManagerAdapter(mContext,appInfos);
                mListView.setAdapter(mAppManagerAdapter);
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.appmanager.select");
        // selectReceiver listens for "com.appmanager.select" and recounts the ticked apps each
        // time it arrives.
        registerReceiver(selectReceiver,filter);
        IntentFilter filter1 = new IntentFilter();
        // Package removal broadcasts carry a package: URI, so the filter needs this data scheme or
        // they never match.
        filter1.addDataScheme("package");
        filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(broadcastReceiver,filter1);

        ll_uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each ticked app gets its own uninstaller request and has its tick cleared; rows
                // leave appInfos only when broadcastReceiver later sees the removal.
                ll_uninstall.setVisibility(View.GONE);
                for (int i = 0;i < appInfos.size();i++){
                    if (appInfos.get(i).flag){
                        PackageUtils.openUninstaller(mContext, appInfos.get(i).packageName);
                        appInfos.get(i).flag = false;
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,View view,int i,long l) {
                // Position i indexes the adapter's own list, which during a search is the filtered
                // copy rather than appInfos.
                new AppsManagerLMDialog(mContext, mAppManagerAdapter.getList().get(i), R.style.MyDialog).show();
            }
        });
    }

    /**
     * Built as a field of the activity, so it handles messages on the main thread. Only what 1
     * with arg1 equal to the current scan is taken. For example, after one refresh scan is 1, so a
     * late message tagged 0 from the first scan is dropped. Sorting on every arrival keeps the
     * order right while items stream in.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && msg.arg1 == scan){
                AppInfo appInfo = (AppInfo) msg.obj;
                appInfos.add(appInfo);
                // With no saved setting, the sort falls back to 0, by name.
                updateSort(ConfigUtils.getInt(mContext,"sort",0));
                mAppManagerAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes every row whose packageName matches the scheme-specific part of the intent's data;
     * for example, package:com.example.app yields com.example.app.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context,Intent intent) {
          if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())){
              String pkg = intent.getData().getSchemeSpecificPart();
              DLog.i("remove","--->" + pkg);
              DLog.i("size","--->" + appInfos.size());
              for (int i = 0;i < appInfos.size();i++){
                  if (appInfos.get(i).packageName.equals(pkg)){
                      appInfos.remove(i);
                      mAppManagerAdapter.notifyDataSetChanged();
                  }
              }
          }
        }
    };

    /**
     * Counts the ticked entries of appInfos, shows the uninstall bar when there is at least one,
     * and writes the count into the total label; for example, two ticks give "(2)".
     */
    BroadcastReceiver selectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context,Intent intent) {
          if ("com.appmanager.select".equals(intent.getAction())){
              item = 0;
              DLog.i("select","--->");
              for (int j = 0;j < appInfos.size();j++){
                  if (appInfos.get(j).flag){
                      item += 1;
                  }
                  if (item == 0){
                      ll_uninstall.setVisibility(View.GONE);
                  }else {
                      ll_uninstall.setVisibility(View.VISIBLE);
                  }
              }
              select.setText(getString(R.string.backup_total) + "(" + item + ")");
          }
        }
    };

    /**
     * Builds the popup from the titles in operations, so those must already be filled.
     */
    private void initQuickAction() {
        mQuickAction = new QuickAction((ImageView) findViewById(R.id.iv_banner_more));

        ActionItem actionItem1 = new ActionItem();
        actionItem1.setTitle(operations.get(0));
        actionItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDialog();
                mQuickAction.dismiss();
            }
        });
        mQuickAction.addActionItem(actionItem1);

        ActionItem actionItem2 = new ActionItem();
        actionItem2.setTitle(operations.get(1));
        actionItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mQuickAction.dismiss();
                // The refresh empties the list before restarting the scan, and the scan still
                // running ends. The new adapter wraps the same appInfos, so the scan's additions
                // appear in it.
                scan++;
                appInfos.clear();
                new GetAppsThread().start();
                mAppManagerAdapter = new AppManagerAdapter(mContext,appInfos);
                mListView.setAdapter(mAppManagerAdapter);
            }
        });
        mQuickAction.addActionItem(actionItem2);
    }

    /**
     * Sorts in place with the comparator for the id and saves the id under "sort", so later scan
     * arrivals and the sort dialog reuse it. Any other id leaves both the order and the setting
     * unchanged, but the adapter is still notified.
     */
    private void updateSort(int sort) {
        sortId = sort;
        switch (sort){
            case 0:
                Collections.sort(mAppManagerAdapter.getList(),new NameComparator());
                ConfigUtils.setInt(mContext,"sort",0);
                break;
            case 1:
                Collections.sort(mAppManagerAdapter.getList(),new SizeComparator());
                ConfigUtils.setInt(mContext,"sort",1);
                break;
            case 2:
                Collections.sort(mAppManagerAdapter.getList(),new DateComparator());
                ConfigUtils.setInt(mContext,"sort",2);
                break;
        }
        mAppManagerAdapter.notifyDataSetChanged();
    }

    /**
     * Blank or whitespace-only text shows the full list again. Otherwise it keeps the apps whose
     * appName contains the text, ignoring case; for example, "MAP" matches "Maps". The result is a
     * new list holding the same AppInfo objects, so ticks made in it also show in appInfos.
     */
    private void rearchListView(String content) {
        if (content == null || content.trim().length() == 0){
            iv_delete.setVisibility(View.GONE);
            mAppManagerAdapter = new AppManagerAdapter(mContext,appInfos);
            mListView.setAdapter(mAppManagerAdapter);
        }else {
            ArrayList<AppInfo> appInfo = new ArrayList<>();
            for (int i = 0;i < appInfos.size();i++){
                if (appInfos.get(i).appName.toLowerCase().contains(content.toLowerCase())){
                    appInfo.add(appInfos.get(i));
                }
            }
            mAppManagerAdapter = new AppManagerAdapter(mContext,appInfo);
            mListView.setAdapter(mAppManagerAdapter);
        }
    }

    /**
     * Opens the sort dialog with the radio button for the saved "sort" value pre-checked. Tapping
     * any button applies that sort and closes the dialog.
     */
    private void setDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.item_appsmanagersortdialog, null);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .show();
        RadioButton name = view.findViewById(R.id.name1);
        RadioButton size = view.findViewById(R.id.size1);
        RadioButton date = view.findViewById(R.id.date1);
        int select = ConfigUtils.getInt(mContext, "sort");
        if (select == 0) {
            name.setChecked(true);
        } else if (select == 1) {
            size.setChecked(true);
        } else if (select == 2) {
            date.setChecked(true);
        }
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSort(0);
                dialog.dismiss();
            }
        });
        size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSort(1);
                dialog.dismiss();
            }
        });
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSort(2);
                dialog.dismiss();
            }
        });
    }

    /**
     * The scan runs off the main thread and hands each AppInfo to mHandler instead of touching
     * appInfos directly.
     */
    class GetAppsThread extends Thread{
        /**
         * Captured on the constructing thread, so the refresh handler increments scan before
         * creating the thread to give the new scan the new number.
         */
        private final int number = scan;

        public void run() {
            super.run();
            PackageManager mPackageManager = mContext.getPackageManager();
            // Flags 0 ask only for basic package data, which is enough for the label, version and
            // APK path used below.
            List<PackageInfo> mPackageInfos = mPackageManager.getInstalledPackages(0);
            for (int i = 0;i < mPackageInfos.size();i++){
                // stop is set in onDestroy and a refresh starts a newer scan. Both are checked once
                // per package, so the scan ends within one package after the activity is gone.
                if (stop || number != scan) break;
                PackageInfo pkg = mPackageInfos.get(i);
                ApplicationInfo app = pkg.applicationInfo;
                String path = app.sourceDir;
                if (path != null){
                    if (app.packageName.equals(mContext.getPackageName())) continue;
                    // user-installed apps and updated system apps are listed
                    boolean isUserApp;
                    // An updated system app has both flags and counts as a user app, while a
                    // system app with only FLAG_SYSTEM is left out.
                    if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 || (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0){
                        isUserApp = true;
                    }else {
                        isUserApp = false;
                    }
                    AppInfo info = new AppInfo();
                    info.packageName = app.packageName;
                    info.appName = app.loadLabel(mPackageManager).toString();
                    info.codePath = path;
                    info.versionName = pkg.versionName;
                    if (isUserApp) {
                        // Code size is the byte length of the APK file at sourceDir.
                        info.codeSize = new File(path).length();
                        info.icon = app.loadIcon(mPackageManager);
                        while (lock){
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only codeSize is filled in by this loop; the other two fields keep
                        // whatever the AppInfo holds.
                        info.totalSize = info.cacheSize + info.dataSize + info.codeSize;
                        info.size = FormatUtils.formatBytesInByte(info.codeSize);
                        // The APK file's last-modified time is used as the install time.
                        info.installTimeLong = new File(path).lastModified();
                        info.installTime = DateUtils.parseLongTime(info.installTimeLong);
                        // Totals run across the whole scan, so each bundle carries the count and
                        // size of all apps found so far, not just this one.
                        totalSize += info.codeSize;
                        count ++;
                        Bundle bundle = new Bundle();
                        bundle.putInt("count",count);
                        bundle.putString("size",FormatUtils.formatBytesInByte(totalSize));
                        Message msg = new Message();
                        msg.what = 1;
                        // Tags the message with this scan's number for mHandler's staleness check.
                        msg.arg1 = number;
                        msg.setData(bundle);
                        msg.obj = info;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DLog.i("size1","--->" + appInfos.size());
        // Returning from another screen shows the full appInfos list in a new adapter, even if
        // search text is still in the box.
        mAppManagerAdapter = new AppManagerAdapter(mContext,appInfos);
        mListView.setAdapter(mAppManagerAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigUtils.setInt(mContext,"select",0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan thread sees stop at its next per-package check and leaves its loop.
        stop = true;
        // Both receivers registered in initView are unregistered here.
        mContext.unregisterReceiver(broadcastReceiver);
        mContext.unregisterReceiver(selectReceiver);
    }
}
