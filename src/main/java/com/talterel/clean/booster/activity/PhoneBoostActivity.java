/*
 * Shows a phone boost screen that scans running app processes and services on a background thread,
 * kills those belonging to other non-system packages that are not on the ignore list, and adds up
 * their reported memory usage before playing a result animation. initView waits for the first
 * layout, then takes one of three paths: it shows a total passed in by the caller, it shows an
 * already-boosted result when the last boost was recent, or it runs ScanProcessThread. The thread
 * reports each app, the progress and the end of the scan through its Handler, and that end leads
 * to boostEnd. From there the chain runs showRocketView, then showCleanedInfoView when the last
 * star animation ends, then showFinishResultView after a delayed post. The thread and the UI share
 * totalSize, processProgress and stop, and canExit decides whether the back key closes the screen.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.CpuCoolerAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.model.ProcessInfo;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.BoostUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.widget.NoScrollListView;
import com.talterel.clean.booster.widget.RotateLoadingView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneBoostActivity extends BaseActivity {
    private View ll_boost_layout, ll_rocket, ll_result_layout, rl_rocket_layout;
    private TextView tv_file_size, tv_file_size_unit;
    private RotateLoadingView view_loading;
    private ImageView iv_search, iv_star1, iv_star2, iv_star3;
    private View rl_finish_result_layout, tv_cleaned_size_info;
    private TextView tv_cleaned_size_unit, tv_cleaned_size, tv_cleaned_info_summary;
    private ProgressBar pb_bottom_progressbar;
    private NoScrollListView functional_List;
    private ImageView app_icon;
    private TextView app_name;
    private View ll_more_ad_layout, ll_single_ad_layout;
    private TextView tv_boost_size, tv_boost_size_unit, tv_boost_summary;
    /**
     * adAlready picks the single-ad branch in showFinishResultView, and it shortens the delay
     * before that view from 3000 to 2000 ms.
     */
    private boolean imageDownloaded, adError, adAlready;
    /**
     * While this is false, the back key is consumed without finishing. It starts as true and is
     * set back to true once the result is shown.
     */
    private boolean canExit = true;

    public PhoneBoostActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        BannerUtils.setTitle(this, R.string.activity_phone_boost);
    }

    @Override
    public void initView() {
        // Read here so that onDestroy knows whether to send the user to HomeActivity when this
        // screen closes.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        ll_boost_layout = findViewById(R.id.ll_boost_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_file_size_unit = (TextView) findViewById(R.id.tv_file_size_unit);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        pb_bottom_progressbar = (ProgressBar) findViewById(R.id.pb_bottom_progressbar);
        initResultView();
        app_icon = (ImageView) findViewById(R.id.app_icon);
        app_name = (TextView) findViewById(R.id.app_name);
        functional_List = (NoScrollListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);
        view_loading = (RotateLoadingView) findViewById(R.id.view_loading);
        // The path is chosen only after the first global layout, so the rocket and star animations
        // run on views that have been measured. The listener removes itself first, so later layout
        // passes cannot start a second scan or replay the animation.
        view_loading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view_loading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (getIntent().getBooleanExtra("from_main", false)) {
                    // This path uses a total supplied by the caller instead of scanning, and it
                    // does not update the saved boost time. A total of 0 or less is shown as an
                    // already-boosted device.
                    totalSize = getIntent().getLongExtra("totalSize", 0l);
                    ll_boost_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);
                    if (totalSize > 0) {
                        // The formatted text is expected to hold a value and a unit joined by
                        // "##". Index 0 goes to the size views and index 1 to the unit views, for
                        // both the summary and the cleaned-size text.
                        String[] strs = FormatUtils.formatBytesInByte2(totalSize).split("##");
                        tv_boost_size.setText(strs[0]);
                        tv_boost_size_unit.setText(strs[1]);
                        tv_cleaned_size.setText(strs[0]);
                        tv_cleaned_size_unit.setText(strs[1]);
                    } else {
                        // With nothing freed there is no size to show, so the size and unit views
                        // are hidden and the boosted messages replace them.
                        tv_cleaned_info_summary.setText(R.string.device_has_been_boosted);
                        tv_boost_size.setVisibility(View.GONE);
                        tv_boost_size_unit.setVisibility(View.GONE);
                        tv_boost_summary.setText(R.string.boost_down);
                    }
                    showRocketView();
                } else {
                    // For example, if the saved time is 90000 ms before now, the difference is
                    // below 120000 and the recent-result branch runs without scanning.
                    long lastTime = ConfigUtils.getLong(mContext, "last_phone_boost_time");
                    // Scan again only if the last boost was at least two minutes ago
                    if (System.currentTimeMillis() - lastTime >= 120000L) {
                        // The spinner keeps turning until boostEnd stops it, and that happens only
                        // when the thread's end message arrives.
                        view_loading.start();
                        new ScanProcessThread().start();
                    } else {
                        ll_boost_layout.setVisibility(View.GONE);
                        ll_result_layout.setVisibility(View.VISIBLE);
                        tv_cleaned_info_summary.setText(R.string.device_has_been_boosted);
                        tv_boost_size.setVisibility(View.GONE);
                        tv_boost_size_unit.setVisibility(View.GONE);
                        tv_boost_summary.setText(R.string.boost_down);
                        showRocketView();
                    }
                }
            }
        });
        initAdView();
    }

    /**
     * Binds the rocket, star and result views. initView calls it before registering the layout
     * listener, so every path that writes to these views finds them bound.
     */
    private void initResultView() {
        rl_rocket_layout = findViewById(R.id.rl_rocket_layout);
        ll_rocket = findViewById(R.id.ll_rocket);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);
        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        ll_more_ad_layout = findViewById(R.id.ll_more_ad_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);
        tv_boost_size = (TextView) findViewById(R.id.tv_boost_size);
        tv_boost_size_unit = (TextView) findViewById(R.id.tv_boost_size_unit);
        tv_boost_summary = (TextView) findViewById(R.id.tv_boost_summary);

    }

    /**
     * The timestamp is saved first, so reopening the screen within two minutes skips the scan. The
     * total shown here is the sum that ScanProcessThread built up in totalSize.
     */
    private void boostEnd() {
        ConfigUtils.setLong(mContext, "last_phone_boost_time", System.currentTimeMillis());
        view_loading.stop();
        ll_boost_layout.setVisibility(View.GONE);
        ll_result_layout.setVisibility(View.VISIBLE);
        String[] strs = FormatUtils.formatBytesInByte2(totalSize).split("##");
        tv_cleaned_size.setText(strs[0]);
        tv_cleaned_size_unit.setText(strs[1]);
        showRocketView();
    }

    /**
     * The rocket slides up from 150 dp below its current offset back to that offset while fading
     * in. Each star falls from 50 dp above into place. All four sets run together for 800 ms, and
     * only the third star's set has a listener. Its end therefore stands in for the whole entrance
     * and starts showCleanedInfoView.
     */
    private void showRocketView() {
        ll_rocket.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);
        // Both ends of the move are taken from the current translationY, so the rocket finishes
        // exactly where the layout put it.
        ObjectAnimator rocketTransAnim = ObjectAnimator.ofFloat(ll_rocket, "translationY", ll_rocket.getTranslationY() + DPUtils.dip2px(mContext, 150), ll_rocket.getTranslationY());
        rocketTransAnim.setDuration(800);
        ObjectAnimator rocketAlphaAnim = ObjectAnimator.ofFloat(ll_rocket, "alpha", 0f, 1f);
        rocketAlphaAnim.setDuration(800);
        AnimatorSet rocketAnimSet = new AnimatorSet();
        rocketAnimSet.playTogether(rocketTransAnim, rocketAlphaAnim);
        rocketAnimSet.start();

        ObjectAnimator star1TransAnim = ObjectAnimator
                .ofFloat(iv_star1, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star1TransAnim.setDuration(800);
        ObjectAnimator star1AlphaAnim = ObjectAnimator.ofFloat(iv_star1, "alpha", 0f, 1f);
        star1AlphaAnim.setDuration(800);
        AnimatorSet star1AnimSet = new AnimatorSet();
        star1AnimSet.playTogether(star1TransAnim, star1AlphaAnim);
        star1AnimSet.start();

        ObjectAnimator star2TransAnim = ObjectAnimator
                .ofFloat(iv_star2, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star2TransAnim.setDuration(800);
        ObjectAnimator star2AlphaAnim = ObjectAnimator.ofFloat(iv_star2, "alpha", 0f, 1f);
        star2AlphaAnim.setDuration(800);
        AnimatorSet star2AnimSet = new AnimatorSet();
        star2AnimSet.playTogether(star2TransAnim, star2AlphaAnim);
        star2AnimSet.start();

        ObjectAnimator star3TransAnim = ObjectAnimator
                .ofFloat(iv_star3, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star3TransAnim.setDuration(800);
        ObjectAnimator star3AlphaAnim = ObjectAnimator.ofFloat(iv_star3, "alpha", 0f, 1f);
        star3AlphaAnim.setDuration(800);
        AnimatorSet star3AnimSet = new AnimatorSet();
        star3AnimSet.playTogether(star3TransAnim, star3AlphaAnim);
        star3AnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCleanedInfoView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        star3AnimSet.start();
    }

    /**
     * Fades in the cleaned-size text, spins each star one full turn over 3 s and lifts the rocket
     * 40 pixels over the same time. It then posts showFinishResultView after 2000 ms when
     * adAlready is set, or 3000 ms otherwise.
     */
    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        ObjectAnimator tv_cleaned_size_info_alpha = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", 0f, 1f);
        tv_cleaned_size_info_alpha.setDuration(800);
        tv_cleaned_size_info_alpha.start();
        ObjectAnimator star1Rotation = ObjectAnimator.ofFloat(iv_star1, "rotation", 0, 360);
        star1Rotation.setDuration(3000);
        star1Rotation.start();
        ObjectAnimator star2Rotation = ObjectAnimator.ofFloat(iv_star2, "rotation", 0, 360);
        star2Rotation.setDuration(3000);
        star2Rotation.start();
        ObjectAnimator star3Rotation = ObjectAnimator.ofFloat(iv_star3, "rotation", 0, 360);
        star3Rotation.setDuration(3000);
        star3Rotation.start();
        ObjectAnimator rocketTrans = ObjectAnimator.ofFloat(ll_rocket, "translationY", ll_rocket.getTranslationY(), ll_rocket.getTranslationY() - 40);
        rocketTrans.setDuration(3000);
        rocketTrans.start();

        if (!adAlready) {
            canExit = true;
        }

        // This runs in an animator callback on the main thread, so the Handler binds to the main
        // looper and the posted runnable may change views.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFinishResultView();
            }
        }, adAlready ? 2000 : 3000);
    }

    /**
     * Replaces the rocket area with the final result layout. With adAlready set, only the
     * single-ad layout is shown, and only while ad_list_view is null. Otherwise the function list
     * gets a CpuCoolerAdapter, the boost size is written again and the more-ad layout is shown.
     */
    private void showFinishResultView() {
        if (adAlready) {
            if (ad_list_view == null) {
                ll_more_ad_layout.setVisibility(View.GONE);
                ll_single_ad_layout.setVisibility(View.VISIBLE);
            }
        } else {
            functional_List.setVisibility(View.VISIBLE);
            CpuCoolerAdapter mAdatper = new CpuCoolerAdapter(this, 1);
            functional_List.setAdapter(mAdatper);
            // On the zero-size paths the size views were already hidden, so this text stays out of
            // sight.
            String[] strs = FormatUtils.formatBytesInByte2(totalSize).split("##");
            tv_boost_size.setText(strs[0]);
            tv_boost_size_unit.setText(strs[1]);
            ll_single_ad_layout.setVisibility(View.GONE);
            ll_more_ad_layout.setVisibility(View.VISIBLE);
        }
        // The finish layout is shown before the rocket area is removed, and exiting is then
        // allowed.
        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_rocket_layout.setVisibility(View.GONE);
        canExit = true;
    }

    /**
     * Running sum of the scaled memory usage of every killed process or service. The scan thread
     * resets and increases it, and the main thread reads it when it formats the text.
     */
    private long totalSize;

    /**
     * Runs two passes, first over running app processes and then over running services. Each pass
     * kills every qualifying process and reports it to the main thread, and a final message,
     * delayed when needed, ends the scan.
     */
    private class ScanProcessThread extends Thread {
        /**
         * Pids already handled, so the service pass skips any process the process pass has already
         * seen.
         */
        private ArrayList<Integer> runPids = new ArrayList<>();
        /**
         * Counts 50 ms for each reported app. It measures how long the scan has paused, not the
         * real elapsed time, and the five-second minimum is based on it.
         */
        private int time;
        /**
         * The no-argument Handler binds to the looper of the thread that builds the
         * ScanProcessThread object. That is the main thread inside the layout listener, so
         * handleMessage may touch views. Building the thread object on another thread would break
         * this.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Shows the app just handled, with the running total formatted as value and
                    // unit.
                    case 0:
                        ProcessInfo processInfo = (ProcessInfo) msg.obj;
                        iv_search.setVisibility(View.GONE);
                        app_name.setText(processInfo.appName);
                        app_icon.setImageDrawable(processInfo.icon);
                        String[] strs = FormatUtils.formatBytesInByte2(totalSize).split("##");
                        tv_file_size.setText(strs[0]);
                        tv_file_size_unit.setText(strs[1]);
                        break;
                    // Message 1 is the scan's end message and is sent once after both passes.
                    case 1:
                        // Leaving the screen (stop) cancels the result and its saved boost time.
                        if (!stop) {
                            boostEnd();
                        }
                        break;
                    case 2:
                        // Progress runs on a 0 to 1000 scale: the process pass fills 0 to 500 and
                        // the service pass fills 500 to 1000.
                        pb_bottom_progressbar.setMax(1000);
                        pb_bottom_progressbar.setProgress(processProgress);
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void run() {
            super.run();
            // Cleared at the start because the thread adds to it as it goes.
            totalSize = 0;
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager packageManager = getPackageManager();
            List<ActivityManager.RunningAppProcessInfo> appPorcessList = activityManager
                    .getRunningAppProcesses();
            List<ActivityManager.RunningServiceInfo> runningServiceList = activityManager
                    .getRunningServices(100);
            HashMap<String, ProcessInfo> appHashMap = new HashMap<>();
            // Only package names are compared, so the ignore entries are reduced to a plain list
            // of names.
            ArrayList<IgnoreInfo> ignoreList = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            ArrayList<String> ignorePkgList = new ArrayList<>();
            for (IgnoreInfo ignoreInfo : ignoreList) {
                ignorePkgList.add(ignoreInfo.packageName);
            }
            // Both counts become the one denominator for progress. For example, 20 processes and
            // 30 services give 50. Process index 10 then maps to 10*500/50 = 100, and service
            // index 10 maps to 500+100 = 600.
            int size_1 = appPorcessList != null && appPorcessList.size() > 0 ? appPorcessList.size() : 0;
            int size_2 = runningServiceList != null && runningServiceList.size() > 0 ? runningServiceList.size() : 0;
            int totalCount = size_1 + size_2;
            if (appPorcessList != null && appPorcessList.size() > 0) {
                // Each loop also checks stop, so closing the screen ends the scan at the next
                // item.
                for (int i = 0; i < appPorcessList.size() && !stop; i++) {
                    ActivityManager.RunningAppProcessInfo appProcess = appPorcessList.get(i);
                    if (appProcess.pkgList == null || appProcess.pkgList.length == 0) {
                        continue;
                    }
                    // Only the first package of the process is examined. The app's own package is
                    // skipped so it never kills itself.
                    String pkgName = appProcess.pkgList[0];
                    if (pkgName.equals(getPackageName())) {
                        continue;
                    }
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = packageManager.getApplicationInfo(pkgName, 0);
                        // Skip system apps unless they were updated by the user
                        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }
                        }
                        if (ignorePkgList.contains(pkgName)) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The pid is recorded before the appInfo check, so the service pass skips it
                    // even when this pass did nothing with it.
                    if (!runPids.contains(appProcess.pid)) {
                        runPids.add(appProcess.pid);
                    }
                    if (appInfo != null) {
                        ProcessInfo processInfo = appHashMap.get(pkgName);
                        // A later process of a package already in the map reuses its ProcessInfo.
                        // Its usage is added and it is killed with no zero-usage check, and no
                        // icon or label is loaded again.
                        if (processInfo != null) {
                            long beforeMemory = BoostUtils.getProcessMemUsage(activityManager, appProcess.pid) * 1000;

                            totalSize += beforeMemory;
                            // The pid is killed first, then the package's background processes and
                            // the package itself. Exceptions from the last two are printed and
                            // ignored, so one failure does not end the pass.
                            android.os.Process.killProcess(appProcess.pid);
                            try {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    activityManager.killBackgroundProcesses(pkgName);
                                    activityManager.restartPackage(pkgName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            processInfo = new ProcessInfo();
                            processInfo.icon = appInfo.loadIcon(packageManager);
                            processInfo.appName = appInfo.loadLabel(packageManager).toString();
                            long beforeMemory = BoostUtils.getProcessMemUsage(activityManager, appProcess.pid) * 1000;

                            // The first process of a package that reports zero usage is skipped
                            // and left out of the map. A later process of the same package is then
                            // treated as a first one again.
                            if (beforeMemory == 0) {
                                continue;
                            }
                            totalSize += beforeMemory;
                            android.os.Process.killProcess(appProcess.pid);
                            try {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    activityManager.killBackgroundProcesses(pkgName);
                                    activityManager.restartPackage(pkgName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored in the map, the package counts as already seen by both passes,
                        // and the app is reported to the main thread as message 0.
                        appHashMap.put(pkgName, processInfo);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = processInfo;
                        mHandler.sendMessage(msg);
                        // For example, with 50 items in total, index 25 in this pass gives
                        // 25*500/50 = 250 out of 1000.
                        processProgress = i * 500 / totalCount;
                        mHandler.sendEmptyMessage(2);
                        // A 50 ms pause after each reported app lets the name and icon stay on
                        // screen, and it is added to time for the minimum-duration rule.
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time += 50;
                    }
                }
            }
            // This pass works on services and uses the same filters and kill steps as the process
            // pass. It also tries to stop the service itself.
            if (runningServiceList != null && runningServiceList.size() > 0) {
                for (int i = 0; i < runningServiceList.size() && !stop; i++) {
                    ActivityManager.RunningServiceInfo service = runningServiceList.get(i);
                    if (service.service == null) {
                        continue;
                    }
                    String pkgName = service.service.getPackageName();
                    if (TextUtils.isEmpty(pkgName) || pkgName.equals(getPackageName())) {
                        continue;
                    }
                    // Unlike the process pass, a repeated pid is skipped here before any lookup,
                    // and a new pid is recorded before the system and ignore filters run.
                    if (runPids.contains(service.pid)) {
                        continue;
                    }
                    runPids.add(service.pid);
                    ApplicationInfo appInfo = null;
                    try {
                        appInfo = packageManager.getApplicationInfo(pkgName, 0);
                        // Skip system apps unless they were updated by the user
                        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }
                        }
                        if (ignorePkgList.contains(pkgName)) {
                            continue;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (appInfo != null) {
                        ProcessInfo processInfo = appHashMap.get(pkgName);
                        if (processInfo != null) {
                            long beforeMemory = BoostUtils.getProcessMemUsage(activityManager,
                                    service.pid) * 1000;

                            totalSize += beforeMemory;
                            android.os.Process.killProcess(service.pid);
                            try {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    activityManager.killBackgroundProcesses(pkgName);
                                    activityManager.restartPackage(pkgName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The service is stopped by an explicit intent only when it is
                            // exported and declares no permission. A lookup failure is printed and
                            // the pass goes on.
                            try {
                                ServiceInfo serviceInfo = packageManager.getServiceInfo(service.service, 0);
                                if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
                                    Intent intent = new Intent();
                                    intent.setComponent(service.service);
                                    mContext.stopService(intent);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            processInfo = new ProcessInfo();
                            processInfo.icon = appInfo.loadIcon(packageManager);
                            processInfo.appName = appInfo.loadLabel(packageManager).toString();
                            long beforeMemory = BoostUtils.getProcessMemUsage(activityManager,
                                    service.pid) * 1000;

                            // As in the process pass, a package whose first service process
                            // reports zero usage is skipped and not stored in the map.
                            if (beforeMemory == 0) {
                                continue;
                            }
                            totalSize += beforeMemory;
                            android.os.Process.killProcess(service.pid);
                            try {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    activityManager.killBackgroundProcesses(pkgName);
                                    activityManager.restartPackage(pkgName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                ServiceInfo serviceInfo = packageManager.getServiceInfo(service.service, 0);
                                if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
                                    Intent intent = new Intent();
                                    intent.setComponent(service.service);
                                    mContext.stopService(intent);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        appHashMap.put(pkgName, processInfo);
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = processInfo;
                        mHandler.sendMessage(msg);
                        // Offset by 500 so service progress continues from where the process pass
                        // ended, using the same total as denominator.
                        processProgress = 500 + i * 500 / totalCount;
                        mHandler.sendEmptyMessage(2);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        time += 50;
                    }
                }
            }
            // The bar is forced to full, because the last index of each pass never reaches its 500
            // upper bound.
            processProgress = 1000;
            mHandler.sendEmptyMessage(2);
            Message msg = new Message();
            msg.what = 1;
            // Keep the scan screen visible for at least five seconds
            if (time < 5000) {
                mHandler.sendMessageDelayed(msg, 5000 - time);
            } else {
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Written by the scan thread just before message 2 is sent, and read by the handler to set the
     * bar.
     */
    private int processProgress;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Setting stop ends the scan loops at the next item and makes a pending end message skip
     * boostEnd, so no boost time is saved. When the screen was opened with from_notify,
     * HomeActivity is started as it closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop = true;
        if (from_notify) {
            startActivity(HomeActivity.class);
        }
    }

    /**
     * Becomes true in onDestroy. Both scan loops and the end-message handler read it.
     */
    private boolean stop;
    /**
     * While this is null and adAlready is set, showFinishResultView shows the single-ad layout.
     */
    private LinearLayout ad_list_view;
    private boolean from_notify;

    /**
     * The back key is always consumed here and closes the screen only when canExit is true. Every
     * other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAdView() {


    }
}
