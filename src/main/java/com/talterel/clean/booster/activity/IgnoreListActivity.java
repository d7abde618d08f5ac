/*
 * Shows the user's ignore list as installed, non-system apps with their labels and icons, and
 * filters it with a search box. A background WhiteListThread matches installed packages against
 * the package names saved by IgnoreListUtils. It hands its own result list to mHandler, which
 * replaces ignoreInfos on the main thread. Every search text change goes through myHandler to
 * refreshListView, which builds a new adapter over either a filtered copy or the whole list. A
 * "com.refresh.ignorelist" broadcast reruns the scan, and both add buttons open
 * NotIgnoreListActivity.
 */
package com.talterel.clean.booster.activity;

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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.IgnoreAppsAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.utils.BannerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 忽视列表界面
 */
public class IgnoreListActivity extends BaseActivity implements View.OnClickListener {
    TextView add_ignore_apps_btn;
    ListView ignore_Appslist;
    IgnoreAppsAdapter appsAdapter;
    /**
     * The complete loaded list. Search results are separate lists built from it, so clearing the
     * search can always show this one again.
     */
    ArrayList<IgnoreInfo> ignoreInfos = new ArrayList<>();

    TextView add_Ignore_app;
    EditText searchText;
    ImageView search_content_delete;
    /**
     * Runs on the main thread and puts the freshly loaded list (obj) into ignoreInfos, then shows
     * it through the current search; what 0 is sent only by WhiteListThread once its scan ends.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                ignoreInfos.clear();
                ignoreInfos.addAll((ArrayList<IgnoreInfo>) msg.obj);
                refreshListView(searchText.getText().toString());
            }
        }
    };
    /**
     * Takes the what 1 messages posted by the search watcher, one per text change, and refreshes
     * the list with the text in the "searchtext" extra.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                Bundle bundle = msg.getData();
                String str = bundle.getString("searchtext");
                refreshListView(str);
            }
        }
    };

    /**
     * Registered in initView for "com.refresh.ignorelist" and removed in onDestroy. Each broadcast
     * starts a fresh scan, and its result replaces the list through mHandler whenever that scan
     * finishes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new WhiteListThread().start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_list);
        //设置标题
        BannerUtils.setTitle(mActivity, R.string.activity_ignore_list);
        // searchText is assigned only in initView, so initView must already have run when this
        // line is reached.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int start, int before, int count) {
                // The clear icon is shown on any change. refreshListView hides it again when the
                // new text is empty or only spaces, so emptying the box leaves it hidden.
                search_content_delete.setVisibility(View.VISIBLE);
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                // Concatenation turns the CharSequence into a plain String for the bundle.
                bundle.putString("searchtext", "" + charSequence);
                msg.setData(bundle);
                myHandler.sendMessage(msg);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void initView() {
        add_Ignore_app = findViewById(R.id.ic_notification_setting);
        // setCompoundDrawables draws with whatever bounds are already set on the drawable, so they
        // are set to its intrinsic size first; otherwise the icon would have no size.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_add_white);
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        add_Ignore_app.setCompoundDrawables(drawable,null,null,null);
        add_Ignore_app.setVisibility(View.VISIBLE);
        add_Ignore_app.setOnClickListener(this);
        ignore_Appslist = findViewById(R.id.ignore_apps);
        searchText = findViewById(R.id.et_search);
        search_content_delete = findViewById(R.id.search_content_delete);
        search_content_delete.setOnClickListener(this);
        add_ignore_apps_btn = findViewById(R.id.add_ignore_apps);
        add_ignore_apps_btn.setOnClickListener(this);
        IntentFilter filter = new IntentFilter("com.refresh.ignorelist");
        registerReceiver(broadcastReceiver, filter);
        // Starts with an empty adapter. The list appears once the scan started below reports
        // through mHandler.
        appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this,new ArrayList<IgnoreInfo>());
        ignore_Appslist.setAdapter(appsAdapter);
        //启动线程查询忽视应用
        new WhiteListThread().start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * 忽视名单列表名字更新
     * @param appNameString 搜索的应用名
     */
    private void refreshListView(String appNameString) {
        // Matching ignores case but does not trim the query: "cam" matches "Camera", while " cam"
        // with a leading space matches only names containing " cam". A blank or all-space query
        // shows every item and hides the clear icon.
        if(appNameString != null && appNameString.trim().length() != 0){
            ArrayList<IgnoreInfo> list = new ArrayList<>();
            for (int i = 0; i < ignoreInfos.size(); i++) {
                String appName = ignoreInfos.get(i).appName;
                if (appName.toLowerCase().contains(appNameString.toLowerCase())) {
                    list.add(ignoreInfos.get(i));
                }
            }
            appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, list);
            // The filtered adapter is also handed the full list through setAllInfos; the
            // unfiltered branch below makes no such call.
            appsAdapter.setAllInfos(ignoreInfos);
            ignore_Appslist.setAdapter(appsAdapter);
        }else{
            appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this, ignoreInfos);
            ignore_Appslist.setAdapter(appsAdapter);
            search_content_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_ignore_apps:
                Intent intent = new Intent(IgnoreListActivity.this, NotIgnoreListActivity.class);
                startActivity(intent);
                //实现Activity动画渐入渐出
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Title-bar add button, which opens the same screen as add_ignore_apps.
            case R.id.ic_notification_setting:
                Intent intent1 = new Intent(IgnoreListActivity.this, NotIgnoreListActivity.class);
                startActivity(intent1);
                //实现Activity动画渐入渐出
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.search_content_delete:
                // The full list is shown at once. setText("") then fires onTextChanged, which
                // shows the clear icon and posts an empty search, and refreshListView hides the
                // icon again.
                appsAdapter = new IgnoreAppsAdapter(IgnoreListActivity.this,ignoreInfos);
                ignore_Appslist.setAdapter(appsAdapter);
                search_content_delete.setVisibility(View.GONE);
                searchText.setText("");
                searchText.setHint("Search apps");
                break;
            default:
                break;
        }
    }

    /**
     * 在后台线程中获取忽视名单
     */
    class WhiteListThread extends Thread {
        /**
         * Lists the installed apps whose package is in the saved ignore list. The list is its own,
         * so the screen's ignoreInfos changes only on the main thread, through mHandler.
         */
        @Override
        public void run() {
            super.run();
            ArrayList<IgnoreInfo> loaded = new ArrayList<>();
            PackageManager pm = mContext.getPackageManager();
            // 获取已安装的所有应用
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            // 查询出来的保留下来的，都是用户上次选择的忽视清理的
            ArrayList<IgnoreInfo> allList = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            // Collects package names only, so the installed-app loop below can test membership
            // with contains.
            ArrayList<String> whiteList = new ArrayList<>();
            for (IgnoreInfo base : allList) {
                whiteList.add(base.packageName);
            }
            // If no package list comes back, no message is sent and the screen keeps whatever list
            // it already had.
            if (packages != null) {
                for (PackageInfo packageInfo : packages) {
                    ApplicationInfo app = packageInfo.applicationInfo;
                    if (app == null) {
                        continue;
                    }
                    String packageName = app.packageName;
                    // 过滤自己
                    if (packageName.equals(mContext.getPackageName())) {
                        continue;
                    }
                    if (app.sourceDir == null) {
                        continue; // 安装不正常.
                    }
                    // 过滤掉系统应用
                    if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0 && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) {
                        continue;
                    }
                    if (!whiteList.contains(packageName)) { // 不是存在于白名单中的.
                        continue;
                    }
                    IgnoreInfo info = new IgnoreInfo();
                    // Label and icon are loaded here on the background thread, so the handler only
                    // has to swap lists.
                    info.appName = app.loadLabel(pm).toString();
                    info.packageName = packageName;
                    info.icon = app.loadIcon(pm);
                    loaded.add(info);
                }
                Message message = new Message();
                message.what = 0;
                message.obj = loaded;
                mHandler.sendMessage(message);
            }
        }
    }

}
