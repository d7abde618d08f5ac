/*
 * Shows a reminder dialog after an app is installed, then scans that app's declared services and
 * requested permissions and shows them as a report. start() checks a per-day display quota before
 * it launches the activity. initView() loads the PackageInfo, and the dialog's buttons set off a
 * dismiss animation whose listener either closes the page or runs showScanView(). showScanView()
 * starts ScanPermissionThread. That thread fills serviceModels and permissionGroupMap off the main
 * thread and reports progress to a main-thread Handler, which builds the ordered permissionGroups
 * list that PermissionAdapter reads.
 */
package com.talterel.clean.booster.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.anim.CircleAnimation;
import com.talterel.clean.booster.base.BaseFragmentActivity;
import com.talterel.clean.booster.model.PermissionGroup;
import com.talterel.clean.booster.model.PermissionItem;
import com.talterel.clean.booster.model.ServiceModel;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.CustomEventUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.widget.NoScrollListView;
import com.talterel.clean.booster.widget.PinnedHeaderExpandableListView;
import com.talterel.clean.booster.widget.RotateLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 *         应用安装后监测的activity
 *
 */
public class AppInstallRemindActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String appName;

    private String packageName;

    private View iv_close_dialog;

    private Button btn_scan;

    private View ll_dialog;

    private View bg;

    private ScrollView scroll_view;

    private View ll_scan_layout;

    private ImageView iv_app_icon;

    private TextView tv_app_name;

    private ImageView iv_app_image;

    private TextView tv_app_lable;

    private TextView tv_app_package;

    private TextView tv_app_version;

    private TextView tv_app_size;

    private TextView tv_permission_count;

    private TextView tv_service_count;

    private ImageView iv_arrow_service;

    private ImageView iv_arrow_permission;

    private View rl_banner_permission;

    private View rl_banner_service;

    private View ll_service_layout;

    private PinnedHeaderExpandableListView lv_permission;

    private ProgressBar pb_bottom_progressbar;

    private RotateLoadingView view_loading;

    /**
     * Becomes true only once the dialog has been dismissed to start a scan; until then onKeyDown
     * swallows the back key without finishing.
     */
    private boolean canExit = false;

    private ImageView iv_search;

    /**
     * Set while the close path's dismiss animation is running, so a back press in that window
     * cannot call finish a second time.
     */
    private boolean finishing;

    private View ll_data_layout;

    private NoScrollListView lv_service;

    /**
     * Loaded with GET_PERMISSIONS in initScanView; null means the package could not be found, and
     * the activity then finishes without building the result view.
     */
    private PackageInfo packageInfo;

    private PackageManager pm;

    /**
     * App icon, reused in the result header and as the fallback for any service whose own icon
     * loads as null.
     */
    private Drawable icon;

    /**
     * Ordered list shown by PermissionAdapter: dangerous groups first, then the rest, then the
     * unknown group. It stays empty until the scan-finished message fills it from
     * permissionGroupMap.
     */
    private List<PermissionGroup> permissionGroups = new ArrayList<>();

    // key:组名，value：该组的对象
    private Map<String, PermissionGroup> permissionGroupMap = new HashMap<>();

    // 保存服务的列表单项bean的集合
    private List<ServiceModel> serviceModels = new ArrayList<>();

    /**
     * Holds the same list object as permissionGroups, so whatever the handler adds to that field
     * is what the adapter shows after notifyDataSetChanged.
     */
    private PermissionAdapter permissionAdapter;

    /**
     * Set as soon as the scan view is shown, so closing the page after a scan opens HomeActivity
     * from onDestroy.
     */
    private boolean goHome;

    private View ll_result_layout;

    private TextView tv_empty_pms;

    /**
     * Compared with the stored per-day counter in installRemindCanShow; with 3, the fourth start()
     * call on the same day returns without launching.
     */
    private static final int INSTALL_REMIND_DAILY_LIMIT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the system entry transition, so only the dialog's own grow and fade animations
        // are visible.
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_app_install_remind);
        // A touch outside the dialog does not close it, so the close button and the back key are
        // the only ways out.
        setFinishOnTouchOutside(false);
        BannerUtils.setTitle(mActivity, R.string.app_name);
    }

    /* (non-Javadoc)
     * @see com.talterel.clean.booster.base.BaseFragmentActivity#initView()
     */
    @Override
    public void initView() {
        // 获取数据
        appName = getIntent().getStringExtra("appName");
        // Both extras are written by start(); packageName is used for every PackageManager lookup
        // below.
        packageName = getIntent().getStringExtra("packageName");
        // findView
        bg = findViewById(R.id.root_layout);
        iv_close_dialog = findViewById(R.id.iv_close_dialog);
        btn_scan = (Button)findViewById(R.id.btn_scan);
        // bindEvent
        iv_close_dialog.setOnClickListener(this);
        btn_scan.setOnClickListener(this);
        // Dialog 显示
        ll_dialog = findViewById(R.id.ll_dialog);
        // The entry animation waits for the first layout pass, once the dialog has a size to grow
        // from. The listener removes itself first so that later layouts do not replay it.
        ViewTreeObserver vto = ll_dialog.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older devices use the
                // deprecated name, which does the same job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ll_dialog.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                    ll_dialog.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_in));
                ll_dialog.setVisibility(View.VISIBLE);
                ll_dialog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle));
            }
        });
        // Must run before initResultView, because it is the step that loads packageInfo and icon.
        initScanView();
        // initScanView has already called finish in this case; returning here skips
        // initResultView, which dereferences packageInfo.
        if (packageInfo == null) {
            return;
        }
        initResultView();
    }

    /**
     * 开始扫描前显示的界面
     */
    private void initScanView() {
        ll_data_layout = findViewById(R.id.ll_data_layout);
        ll_scan_layout = findViewById(R.id.ll_scan_layout);
        view_loading = (RotateLoadingView)findViewById(R.id.view_loading);
        iv_search = (ImageView)findViewById(R.id.iv_search);
        pb_bottom_progressbar = (ProgressBar)findViewById(R.id.pb_bottom_progressbar);
        iv_app_icon = (ImageView)findViewById(R.id.iv_app_icon);
        tv_app_name = (TextView)findViewById(R.id.tv_app_name);
        tv_app_name.setText(appName);
        // GET_PERMISSIONS fills requestedPermissions, which the scan thread later reads from this
        // same object.
        try {
            pm = getPackageManager();
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            icon = packageInfo.applicationInfo.loadIcon(pm);
            iv_app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package leaves packageInfo null, so the page closes instead of showing an
        // empty dialog.
        if (packageInfo == null) {
            finish();
        }
    }

    /**
     * 扫描结束后显示的界面
     */
    private void initResultView() {
        scroll_view = (ScrollView)findViewById(R.id.scroll_view);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        tv_empty_pms = (TextView)findViewById(R.id.tv_empty_pms);
        iv_app_image = (ImageView)findViewById(R.id.iv_app_image);
        tv_app_lable = (TextView)findViewById(R.id.tv_app_lable);
        tv_app_package = (TextView)findViewById(R.id.tv_app_package);
        tv_app_version = (TextView)findViewById(R.id.tv_app_version);
        tv_app_size = (TextView)findViewById(R.id.tv_app_size);
        tv_permission_count = (TextView)findViewById(R.id.tv_permission_count);
        ll_service_layout = findViewById(R.id.ll_service_layout);
        lv_service = (NoScrollListView)findViewById(R.id.lv_service);
        tv_service_count = (TextView)findViewById(R.id.tv_service_count);
        iv_arrow_service = (ImageView)findViewById(R.id.iv_arrow_service);
        iv_arrow_permission = (ImageView)findViewById(R.id.iv_arrow_permission);
        rl_banner_permission = findViewById(R.id.rl_banner_permission);
        rl_banner_service = findViewById(R.id.rl_banner_service);
        // Collapses or expands the whole permission list and flips the arrow. lv_permission is
        // only assigned further down, but it is read when the click happens, after this method has
        // finished.
        rl_banner_permission.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lv_permission.getVisibility() == View.VISIBLE) {
                    lv_permission.setVisibility(View.GONE);
                    iv_arrow_permission.setImageResource(R.drawable.arrow_down);
                } else {
                    lv_permission.setVisibility(View.VISIBLE);
                    iv_arrow_permission.setImageResource(R.drawable.arrow_up);
                }
            }
        });
        // Same toggle for the service list and its arrow.
        rl_banner_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lv_service.getVisibility() == View.VISIBLE) {
                    lv_service.setVisibility(View.GONE);
                    iv_arrow_service.setImageResource(R.drawable.arrow_down);
                } else {
                    lv_service.setVisibility(View.VISIBLE);
                    iv_arrow_service.setImageResource(R.drawable.arrow_up);
                }
            }
        });
        iv_app_image.setImageDrawable(icon);
        tv_app_lable.setText(appName);
        tv_app_package.setText(packageName);
        // versionName can be null, in which case the concatenation shows the text "null".
        tv_app_version.setText("Version: " + packageInfo.versionName);
        // The size shown is the length in bytes of the file at sourceDir, formatted by
        // FormatUtils.
        tv_app_size.setText("Size: " + FormatUtils.formatBytesInByte(new File(packageInfo.applicationInfo.sourceDir).length()));
        lv_permission = (PinnedHeaderExpandableListView)findViewById(R.id.lv_permission);
        // The adapter starts empty; rows appear only after the scan-finished message fills the
        // list and calls notifyDataSetChanged.
        permissionAdapter = new PermissionAdapter(permissionGroups);
        lv_permission.setAdapter(permissionAdapter);
    }

    /**
     * 显示扫描的界面，并运行扫描代码
     */
    private void showScanView() {
        // Set before the scan starts, so leaving during or after the scan still leads to the home
        // screen.
        goHome = true;
        ll_data_layout.setVisibility(View.VISIBLE);
        ll_scan_layout.setVisibility(View.VISIBLE);
        // The background colour changes only when the slide-in ends, so it does not change behind
        // the dismissing dialog.
        Animation in_from_bottom = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
        in_from_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_bg);
            }
        });
        ll_scan_layout.startAnimation(in_from_bottom);
        // The thread is constructed here on the main thread, so its Handler field is bound to the
        // main looper. That is why handleMessage can touch views.
        new ScanPermissionThread().start();
    }

    /**
     * 显示安全检测结果的界面
     */
    private void showResultView() {
        // Called from the scan-finished message, after the permission groups have been placed in
        // the adapter.
        ll_result_layout.setVisibility(View.VISIBLE);
        Animation in_from_bottom = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
        in_from_bottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scan layout is hidden only once the result has slid in, then the view
                // scrolls back to the top and the page switches to the white background and
                // banner.
                scroll_view.scrollTo(0, 0);
                ll_scan_layout.setVisibility(View.GONE);
                findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_white_bg);
                ll_data_layout.setBackgroundResource(R.color.white);
                BannerUtils.setBlackBanner(mActivity);
            }
        });
        ll_result_layout.startAnimation(in_from_bottom);
    }

    @Override
    public void onClick(View v) {
        // Close finishes the page after the shrink animation. Scan dismisses the dialog and,
        // through the same animation listener, starts the scan.
        switch (v.getId()) {
            case R.id.iv_close_dialog:
                // 关闭dialog并退出页面
                finishPage(true);
                break;
            case R.id.btn_scan:
                finishPage(false);
                // Disabling the button stops a second tap from starting another dismiss animation
                // and another scan thread.
                btn_scan.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * 结束Dialog显示的动画
     *
     * @param finish 退出页面还是去扫描权限
     */
    private void finishPage(boolean finish) {
        // finishing is only set on the close path; on the scan path the listener clears it again
        // when the animation ends.
        if (finish) {
            finishing = true;
        }
        ll_dialog.setVisibility(View.GONE);
        Animation shrink_from_middle = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_middle);
        // Both paths wait for the shrink animation to end before acting, so the dialog is never
        // cut off halfway through.
        shrink_from_middle.setAnimationListener(new dismissAnimationListener(finish));
        ll_dialog.startAnimation(shrink_from_middle);
        bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_out));
    }

    /**
     * Shared by the close button and the back key. Repeating the transition override after finish
     * suppresses the default exit animation.
     */
    private void finishActivity() {
        // 退出activity的时候，不启用默认的退出动画
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It finishes the page only after a scan has started (canExit)
        // and while no close animation is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit) {
                if (!finishing) {
                    finishActivity();
                }
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果是用户点击了扫描按钮，那么关闭界面的时候，直接跳转到home界面
        if (goHome) {
            // Runs on any destroy after the scan view appeared, including the back-key path.
            startActivity(HomeActivity.class);
        }
        // view_loading is assigned in initScanView, which always runs from initView; the null
        // check covers a destroy before that.
        if (view_loading != null)
            view_loading.stop();
    }

    /**
     * Public entry point. It returns silently once the day's quota is used up; the check itself
     * also spends one unit of the quota.
     */
    public static void start(Context context, String packageName, String appName) {
        if (!installRemindCanShow(context)) {
            return;
        }
        Intent intent = new Intent(context, AppInstallRemindActivity.class);
        // Required when context is not an Activity, because starting an activity from such a
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("packageName", packageName);
        intent.putExtra("appName", appName);
        context.startActivity(intent);
        // The event is recorded only for launches that passed the quota check.
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_INSTALL);
    }

    /**
     * 判断安装通知栏是否可以展示
     *
     * @param context
     * @return true: 展示,false:不可以展示
     */
    private static boolean installRemindCanShow(Context context) {
        // 判断日期，换天后重置显示次数
        int date = ConfigUtils.getInt(context, "install_remind_show_day");
        // Only the day of the month is stored. For example, stored 5 and today 6 resets the
        // counter to 0; stored 6 and today 6 keeps it.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The first call on a new day, and the first call ever, reset the counter to 0 before it
        // is read.
        if (date != day) {
            ConfigUtils.setInt(context, "install_remind_show_day", day);
            ConfigUtils.setInt(context, "install_remind_show_count", 0);
        }
        int count = ConfigUtils.getInt(context, "install_remind_show_count", 0);
        // At most INSTALL_REMIND_DAILY_LIMIT reminders a day; each one shown adds one to the count.
        if (count >= INSTALL_REMIND_DAILY_LIMIT) {
            return false;
        }
        // The counter goes up here, before the activity actually starts, so every passing check
        // counts. For example, count 2 passes and stores 3; the next call the same day sees 3 and
        // returns false.
        ConfigUtils.setInt(context, "install_remind_show_count", count + 1);
        return true;
    }

    /**
     * Carries the choice made in finishPage until the dismiss animation ends: true finishes the
     * activity, false unlocks the back key and shows the scan view.
     */
    private class dismissAnimationListener implements Animation.AnimationListener {

        private boolean finish;

        public dismissAnimationListener(boolean finish) {
            this.finish = finish;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (finish) {
                finishActivity();
            } else {
                // Clearing finishing here lets a later back press finish the page after the scan
                // path was chosen.
                canExit = true;
                finishing = false;
                showScanView();
            }
        }
    }

    // 扫描权限
    private class ScanPermissionThread extends Thread {

        // 相当于主线程
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message protocol from run(): 0 moves the progress bar only, 1 ends the scan and
                // builds the result, and 2 shows the service list once serviceModels has been
                // filled.
                switch (msg.what) {
                    case 0:
                        // scan
                        Bundle bundle = msg.getData();
                        // Each message carries its own max, because the scan uses 3000 when the
                        // app requests permissions and 2000 when it requests none.
                        pb_bottom_progressbar.setMax(bundle.getInt("max"));
                        pb_bottom_progressbar.setProgress(bundle.getInt("progress"));
                        break;
                    case 1:
                        // scan
                        Bundle bundle1 = msg.getData();
                        pb_bottom_progressbar.setMax(bundle1.getInt("max"));
                        pb_bottom_progressbar.setProgress(bundle1.getInt("progress"));
                        // The loading animations stop only on the final message, so they run for
                        // the whole timed scan.
                        view_loading.stop();
                        iv_search.clearAnimation();
                        // result
                        if (permissionGroupMap.size() > 0) {
                            tv_empty_pms.setVisibility(View.GONE);
                            lv_permission.setVisibility(View.VISIBLE);
                            PermissionGroup unknowPermissionGroup = null;
                            int permissionCount = 0;
                            // HashMap key order is unspecified, so the order of groups within the
                            // dangerous and normal sets follows the map. For example, visiting
                            // A(dangerous), B, C(dangerous), Unknown gives [A], then [A,B], then
                            // [C,A,B], and Unknown is appended last: [C,A,B,Unknown].
                            Set<String> keys = permissionGroupMap.keySet();
                            for (String key : keys) {
                                PermissionGroup permissionGroup = permissionGroupMap.get(key);
                                permissionCount += permissionGroup.permissionItems.size();
                                // 未知权限放在最后
                                if (permissionGroup.groupName.equals(getResources().getString(R.string.pms_grouping_unknown))) {
                                    unknowPermissionGroup = permissionGroup;
                                } else {// 危险权限组添加到首位
                                    if (permissionGroup.dangerous) {
                                        permissionGroups.add(0, permissionGroup);
                                    } else {
                                        permissionGroups.add(permissionGroup);
                                    }
                                }
                            }
                            // The unknown group is held back during the loop so that it always
                            // ends up last, whatever its danger flag.
                            if (unknowPermissionGroup != null) {
                                permissionGroups.add(unknowPermissionGroup);
                            }
                            // The total counts items across all groups, including ones from
                            // permissions that could not be resolved.
                            tv_permission_count.setText("" + permissionCount);
                            permissionAdapter.notifyDataSetChanged();
                            // 设置所有group展开
                            for (int i = 0; i < permissionAdapter.getGroupCount(); i++) {
                                // Every group is marked with status 1 and expanded, so the report
                                // opens fully expanded.
                                permissionAdapter.setGroupClickStatus(i, 1);
                                lv_permission.expandGroup(i);
                            }
                        } else {
                            // Reached when the app requests no permissions at all; the empty text
                            // replaces the list.
                            tv_empty_pms.setVisibility(View.VISIBLE);
                            lv_permission.setVisibility(View.GONE);
                        }
                        showResultView();
                        break;
                    case 2:
                        // result
                        lv_service.setAdapter(new ServiceAdapter());
                        // serviceModels was filled completely on the worker thread before message
                        // 2 was sent, so this count is final.
                        tv_service_count.setText("" + serviceModels.size());
                        ll_service_layout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };

        /**
         * Runs on the calling (main) thread, so the progress bar and animations are reset and
         * started before run() begins.
         */
        public ScanPermissionThread() {
            pb_bottom_progressbar.setMax(3000);
            pb_bottom_progressbar.setProgress(0);
            view_loading.start();
            iv_search.startAnimation(new CircleAnimation(mContext));
        }

        @Override
        public void run() {
            super.run();
            // packageInfo was loaded with GET_PERMISSIONS only, so services need a second lookup
            // with GET_SERVICES.
            try {
                // scan
                ServiceInfo[] services = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES).services;
                // services is null when the app declares none; in that case message 2 is never
                // sent and the service section stays hidden.
                if (services != null) {
                    for (ServiceInfo serviceInfo : services) {
                        ServiceModel model = new ServiceModel();
                        // Keeps the simple class name, so "com.example.PushService" becomes
                        // "PushService". A name without a dot stays whole, because lastIndexOf
                        // returns -1 and the substring starts at 0.
                        model.name = serviceInfo.name.substring(serviceInfo.name.lastIndexOf(".") + 1);
                        model.service = serviceInfo.processName;
                        // Falls back to the app icon when the service's icon loads as null.
                        Drawable loadIcon = serviceInfo.loadIcon(pm);
                        if (loadIcon != null) {
                            model.icon = loadIcon;
                        } else {
                            model.icon = icon;
                        }
                        serviceModels.add(model);
                    }
                }

                if (serviceModels.size() > 0) {
                    mHandler.sendEmptyMessage(2);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // requestedPermissions is null when the app requests none, which selects the
            // fixed-length fallback animation below.
            String[] requestedPermissions = packageInfo.requestedPermissions;
            if (requestedPermissions != null) {
                // Spreads about 3000 ms of waiting over the permissions by integer division. For
                // example, 7 permissions give 428 ms each, about 2996 ms in total.
                int time = 3000 / requestedPermissions.length;
                for (int i = 0; i < requestedPermissions.length; i++) {
                    String permissionStr = requestedPermissions[i];
                    try {
                        PermissionInfo permissionInfo = pm.getPermissionInfo(permissionStr, 0);
                        CharSequence loadLabel = permissionInfo.loadLabel(pm);
                        CharSequence loadDescription = permissionInfo.loadDescription(pm);
                        String name = permissionInfo.name;
                        String lable = !TextUtils.isEmpty(loadLabel) ? loadLabel.toString() : getString(R.string.unknow_pms);
                        String description = !TextUtils.isEmpty(loadDescription) ? loadDescription.toString() : getString(R.string.no_description);
                        // A null or unmatched group name comes back null, and the next line turns
                        // an empty result into the unknown group.
                        String groupName = getGroupName(mContext, permissionInfo.group);
                        groupName = TextUtils.isEmpty(groupName) ? getString(R.string.pms_grouping_unknown) : groupName;

                        boolean dangerous = false;
                        // Only the base protection bits are compared, so extra flag bits in
                        // protectionLevel do not change whether a permission counts as dangerous.
                        if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS) {
                            dangerous = true;
                        }
                        // Groups are keyed by display name, so permissions from different group
                        // ids that share a label land in one group. The group's dangerous flag is
                        // set only when a dangerous permission creates it.
                        PermissionGroup permissionGroup = permissionGroupMap.get(groupName);
                        if (permissionGroup == null) {
                            permissionGroup = new PermissionGroup();
                            if (dangerous) {
                                permissionGroup.dangerous = dangerous;
                            }
                            permissionGroup.groupName = groupName;
                        }
                        PermissionItem item = new PermissionItem();
                        item.lable = lable;
                        item.name = name;
                        item.description = description;
                        item.dangerous = dangerous;
                        permissionGroup.permissionItems.add(item);
                        // Putting the group back is needed when it was just created; for an
                        // existing group it replaces the entry with the same object.
                        permissionGroupMap.put(groupName, permissionGroup);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        // A permission the system cannot resolve still gets listed, under the
                        // unknown group with placeholder label and description, with its raw name
                        // and marked not dangerous.
                        String lable = getString(R.string.unknow_pms);
                        String description = getString(R.string.no_description);
                        String groupName = getString(R.string.pms_grouping_unknown);
                        PermissionGroup permissionGroup = permissionGroupMap.get(groupName);
                        if (permissionGroup == null) {
                            permissionGroup = new PermissionGroup();
                            permissionGroup.groupName = groupName;
                        }
                        PermissionItem item = new PermissionItem();
                        item.lable = lable;
                        item.name = permissionStr;
                        item.description = description;
                        item.dangerous = false;
                        permissionGroup.permissionItems.add(item);
                        permissionGroupMap.put(groupName, permissionGroup);
                    }
                    // 模拟耗时,just for scaning animation
                    try {
                        // The delay only paces the progress animation; the lookups above are not
                        // slowed down.
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bundle data = new Bundle();
                    data.putInt("max", 3000);
                    // Progress is time multiplied by i, so the last step shows time*(n-1). With 7
                    // permissions that is 2568 of 3000, and the final message below fills the bar.
                    data.putInt("progress", time * i);
                    Message message = new Message();
                    message.what = 0;
                    message.setData(data);
                    mHandler.sendMessage(message);
                }
                // Message 1 is sent only after every permission has been added to
                // permissionGroupMap, so the handler sees the complete map.
                Bundle data = new Bundle();
                data.putInt("max", 3000);
                data.putInt("progress", 3000);
                Message message = new Message();
                message.what = 1;
                message.setData(data);
                mHandler.sendMessage(message);
            } else {
                // With no permissions, the bar still runs for a fixed time: 50 steps of 40 ms,
                // showing 0 to 1960 of 2000, then the final message at 2000.
                DLog.d(TAG, "No permission");
                Bundle data = new Bundle();
                data.putInt("max", 2000);
                data.putInt("progress", 0);
                Message message = new Message();
                message.what = 0;
                message.setData(data);
                mHandler.sendMessage(message);
                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Bundle data1 = new Bundle();
                    data1.putInt("max", 2000);
                    data1.putInt("progress", 40 * i);
                    Message message1 = new Message();
                    message1.what = 0;
                    message1.setData(data1);
                    mHandler.sendMessage(message1);
                }
                Bundle data1 = new Bundle();
                data1.putInt("max", 2000);
                data1.putInt("progress", 2000);
                Message message1 = new Message();
                message1.what = 1;
                message1.setData(data1);
                mHandler.sendMessage(message1);
            }
        }

        /**
         * 根据权限分组名称获取分组显示名称
         */
        private String getGroupName(Context context, String permissionGroupName) {
            // Looks up the display label for a permission group id by scanning every group the
            // system defines. The scan is repeated for each permission.
            PackageManager pm = context.getPackageManager();
            List<PermissionGroupInfo> list = pm.getAllPermissionGroups(0);
            for (PermissionGroupInfo permissionGroupInfo : list) {
                // Comparing with a null id is always false, so a permission with no group gets
                // null and ends up in the unknown group.
                if (permissionGroupInfo.name.equals(permissionGroupName)) {
                    CharSequence loadLabel = permissionGroupInfo.loadLabel(pm);
                    if (loadLabel != null) {
                        String name = loadLabel.toString();
                        return name;
                    }
                    return null;
                }
            }
            // Also reached for an id the system does not list; the caller treats null as unknown.
            return null;
        }
    }

    /**
     * 扫描到权限的所属组适配器
     *
     */
    private class PermissionAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.HeaderAdapter {
        /**
         * Holds the activity's list by reference, never a separate copy, so rows reflect whatever
         * the handler adds to it.
         */
        private List<PermissionGroup> permissionGroups;
        private LayoutInflater inflater;

        public PermissionAdapter(List<PermissionGroup> permissionGroups) {
            this.permissionGroups = permissionGroups;
            inflater = LayoutInflater.from(mContext);
        }

        /**
         * Maps group position to the status set via setGroupClickStatus; a position never set
         * reads back as 0.
         */
        private SparseIntArray groupStatusMap = new SparseIntArray();

        /**
         * 记录分组标题显示的状态
         */
        @Override
        public void setGroupClickStatus(int groupPosition, int groupClickStatus) {
            groupStatusMap.put(groupPosition, groupClickStatus);
        }

        @Override
        public int getGroupClickStatus(int groupPosition) {
            if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
                return groupStatusMap.get(groupPosition);
            } else
                return 0;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Child positions index straight into the group's item list, so they must stay below
            // getChildrenCount for that group.
            return permissionGroups.get(groupPosition).permissionItems.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions; hasStableIds returning true relies on the list not being
            // reordered once it is shown.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            ItemHolder holder;

            // Rows are recycled through a holder stored under a resource-id tag key; the group
            // view uses a different key, so the two holders never overwrite each other.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_permission_item, parent, false);
                holder = new ItemHolder();
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_description = (TextView)convertView.findViewById(R.id.tv_description);
                holder.tv_lable = (TextView)convertView.findViewById(R.id.tv_lable);
                convertView.setTag(R.layout.item_permission_item, holder);
            } else {
                holder = (ItemHolder)convertView.getTag(R.layout.item_permission_item);
            }
            // 权限列表数据
            PermissionItem permissionItem = (PermissionItem)getChild(groupPosition,
                    childPosition);
            holder.tv_name.setText(permissionItem.name);
            holder.tv_lable.setText(permissionItem.lable);
            holder.tv_description.setText(permissionItem.description);
            // Both colour branches always set a colour, so a recycled row never keeps red text
            // from a dangerous permission it showed before.
            if (permissionItem.dangerous) {
                holder.tv_lable.setTextColor(getResources().getColor(R.color.red));
                holder.tv_name.setTextColor(getResources().getColor(R.color.red));
                holder.tv_description.setTextColor(getResources().getColor(R.color.red));
            } else {
                holder.tv_lable.setTextColor(getResources().getColor(R.color.primary_textcolor));
                holder.tv_name.setTextColor(getResources().getColor(R.color.primary_textcolor));
                holder.tv_description.setTextColor(getResources().getColor(R.color.secondary_textcolor));
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Guards the empty list, so a call made before any groups exist returns 0 without
            // indexing.
            if (permissionGroups.size() == 0) {
                return 0;
            }
            return permissionGroups.get(groupPosition).permissionItems.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return permissionGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return permissionGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.item_permission_group, parent, false);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_count = (TextView)convertView.findViewById(R.id.tv_count);
                holder.iv_arrow = (ImageView)convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(R.layout.item_permission_group, holder);
            } else {
                holder = (GroupHolder)convertView.getTag(R.layout.item_permission_group);
            }
            PermissionGroup permissionGroup = permissionGroups.get(groupPosition);
            // Records the list's current expansion state on the model each time the group row is
            // drawn.
            permissionGroup.isExpanded = isExpanded;
            if (isExpanded) {
                holder.iv_arrow.setImageResource(R.drawable.arrow_up);
            } else {
                holder.iv_arrow.setImageResource(R.drawable.arrow_down);
            }
            holder.tv_name.setText(permissionGroup.groupName);
            holder.tv_count.setText(permissionGroup.permissionItems.size() + "");
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public int getHeaderState(int groupPosition, int childPosition) {
            // Returns 2 on a group's last child, 0 on the header of a collapsed group
            // (childPosition -1), and 1 otherwise. For example, with 4 children, childPosition 3
            // gives 2 and childPosition 1 gives 1.
            final int childCount = getChildrenCount(groupPosition);
            if (childPosition == childCount - 1) {
                return 2;
            } else if (childPosition == -1
                    && !lv_permission.isGroupExpanded(groupPosition)) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * The pinned header view gets no per-position changes; it is left as the list view
         * supplies it.
         */
        @Override
        public void configureHeader(View header, int groupPosition,
                                    int childPosition, int alpha) {
        }

        private class GroupHolder {
            private TextView tv_name;

            private TextView tv_count;

            private ImageView iv_arrow;
        }

        private class ItemHolder {
            private TextView tv_name;

            private TextView tv_lable;

            private TextView tv_description;
        }

    }

    /**
     * Reads serviceModels straight from the activity; it is attached only after the scan thread
     * has finished adding to that list.
     */
    private class ServiceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return serviceModels.size();
        }

        @Override
        public Object getItem(int position) {
            return serviceModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // The row is inflated without a parent, and its holder is stored as the view's
                // plain tag for reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_service, null);
                holder = new Holder();
                holder.iv_icon = (ImageView)convertView.findViewById(R.id.iv_icon);
                holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
                holder.tv_service = (TextView)convertView.findViewById(R.id.tv_service);
                convertView.setTag(holder);
            } else {
                holder = (Holder)convertView.getTag();
            }
            ServiceModel model = (ServiceModel)getItem(position);
            holder.tv_name.setText(model.name);
            holder.tv_service.setText(model.service);
            holder.iv_icon.setImageDrawable(model.icon);
            return convertView;
        }

        /**
         * Caches the three row views so that recycled rows skip the findViewById lookups.
         */
        private class Holder {
            private ImageView iv_icon;

            private TextView tv_name;

            private TextView tv_service;
        }

    }

}
