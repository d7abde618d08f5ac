/*
 * Runs a one-screen junk clean. Five worker threads scan residual folders, app caches, ad folders,
 * running apps and album thumbnails. A four-second countdown then leads into deleting the found
 * paths and stopping the found processes, followed by a broom animation and a result panel. The
 * scanners add to shared size and progress fields on their own threads and post codes to
 * mMainHandler, which redraws the totals. Each scanner also has its own Handler that files its
 * JunkInfo list under a fixed row of JunkAdapter and sets its progress share to 200. When the five
 * shares fill the 1000-step bar, cleanReady starts the countdown, cleanJunk does the work off the
 * main thread, cleanEnd records the time and moves to the result screen, and the stop flag set in
 * onDestroy breaks the scan loops and skips queued stages.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.lib.clean.CleanDBUtils;
import com.lib.clean.model.PathModel;
import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.CpuCoolerAdapter;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dao.IgnoreListUtils;
import com.talterel.clean.booster.model.IgnoreInfo;
import com.talterel.clean.booster.model.JunkInfo;
import com.talterel.clean.booster.model.JunkItem;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.CleanUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.SdcardUtils;
import com.talterel.clean.booster.widget.NoScrollListView;
import com.talterel.clean.booster.widget.RotateLoadingView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class JunkCleanActivity extends BaseActivity {
    private View ll_result_layout, ll_clean_layout;
    private LinearLayout ad_list_view;
    private View rl_bottom_btn_layout;
    private View ll_loading_layout;
    private View rl_progress_layout;
    private TextView tv_file_size;
    private TextView tv_file_size_unit;
    private ImageView iv_clean_complete;
    private TextView tv_status;
    private ListView lv_junk;
    private ProgressBar pb_bottom_progressbar;
    private View rl_time_progressbar_layout;
    private CircleProgressBar pb_time;
    private TextView tv_time;
    private ImageView iv_junk_clean;
    private TextView tv_junk_clean;
    private RotateLoadingView view_loading;

    /**
     * Byte total found by the cache scanner, including system-reported cache bytes; with the other
     * four totals it is summed by mMainHandler for the live readout and frozen into totalSize when
     * the scan ends.
     */
    private long allCacheSize;
    private long allJunkSize;
    private long allAdsSize;
    private boolean adAlready;
    /**
     * Each scanner's share of the 1000-step scan bar, from 0 to 200; mMainHandler code 0 adds the
     * five shares together.
     */
    private int cacheProgress;
    private int junkProgress;
    private int adsProgress;
    private JunkAdapter junkAdapter;
    /**
     * Raised by the Clean now button to cut the countdown short; the countdown thread polls it
     * once per step.
     */
    private boolean cleanNow;
    private long allProcessSize;
    private int processProgress;
    private long allThumbSize;
    private int thumbProgress;
    private View rl_broom_layout;
    private View rl_finish_result_layout;
    private ImageView iv_complete_broom;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private View tv_cleaned_size_info;
    private TextView tv_clean_files_summary;
    private TextView tv_clean_files_size;
    private TextView tv_clean_files_size_unit;

    private boolean imageDownloaded;
    private NoScrollListView functional_List;
    private View ll_single_ad_layout;
    private View ll_more_ad_layout;

    /**
     * Gates the back key in onKeyDown; every assignment in this class sets it to true.
     */
    private boolean canExit = true;
    private boolean from_notify;
    /**
     * Scan loops, scanner end handlers, the row animation in cleanJunk and the posted cleanJunk
     * and cleanEnd calls check this flag, so work started before leaving does not carry on into
     * the UI.
     */
    private boolean stop;
    private TextView tv_cleaned_info_summary;
    private TextView tv_cleaned_size;
    private TextView tv_cleaned_size_unit;
    /**
     * Snapshot of all five byte totals taken when the scan bar fills; cleanJunk counts down from
     * it, and cleanEnd and the result panels show it as the cleaned amount.
     */
    private long totalSize;
    /**
     * Running sum of entry sizes already handled by cleanJunk's worker; totalSize minus this sum
     * is the remaining size shown after each entry.
     */
    private long totalCleanedSize;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread whichever scanner thread sends. Code 0 redraws the scan bar, code 1 redraws the
     * size readout and code 2 tests whether the scan is done.
     */
    Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Each share reaches 200 only in its scanner's end handler, so 1000 means all
                    // five have reported. Example: cache 200, junk 120, ads 200, process 58 and
                    // thumbnails 150 give 728.
                    pb_bottom_progressbar.setProgress(cacheProgress + junkProgress + adsProgress + processProgress + thumbProgress);
                    break;
                case 1:
                    // FormatUtils.formatBytesInByte2 returns the number and unit joined by "##";
                    // the first part goes to the large number view and the second to the unit
                    // view.
                    String fileSize = FormatUtils.formatBytesInByte2(allCacheSize + allJunkSize + allAdsSize + allProcessSize + allThumbSize);
                    String[] fileSizes = fileSize.split("##");
                    tv_file_size.setText(fileSizes[0]);
                    tv_file_size_unit.setText(fileSizes[1]);
                    break;
                case 2:
                    // Each end handler queues 0, 1 and 2 in that order on the main thread, so the
                    // bar already holds the latest shares when this test runs; the scan counts as
                    // done only when progress equals the 1000 set in scanJunk.
                    if (pb_bottom_progressbar.getProgress() == pb_bottom_progressbar.getMax()) {
                        //扫描完毕，准备清理垃圾
                        totalSize = allCacheSize + allJunkSize + allAdsSize + allProcessSize + allThumbSize;
                        cleanReady();
                        // The last two scanners may both have queued a 2 that sees the full bar;
                        // the clean is readied once.
                        removeMessages(2);
                    }
                    break;
            }

        }
    };

    /**
     * Gives the circular countdown an empty label, so only tv_time shows the seconds left on top
     * of it.
     */
    private static final class MyProgressFormatter implements CircleProgressBar.ProgressFormatter {
        private static final String DEFAULT_PATTERN = "%s";

        @Override
        public CharSequence format(int progress, int max) {
            return "";
        }
    }

    /**
     * Sets the layout and title only; view lookup and the scan decision are in initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        BannerUtils.setTitle(mActivity, R.string.activity_junk_clean);
    }

    @Override
    public void initView() {
        // Kept so that onDestroy can open HomeActivity when the screen was started with this extra
        // set to true.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        ll_clean_layout = findViewById(R.id.ll_clean_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        rl_bottom_btn_layout = findViewById(R.id.rl_bottom_btn_layout);
        ll_loading_layout = findViewById(R.id.ll_loading_layout);
        rl_progress_layout = findViewById(R.id.rl_progress_layout);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);
        tv_file_size_unit = (TextView) findViewById(R.id.tv_file_size_unit);
        iv_clean_complete = (ImageView) findViewById(R.id.iv_clean_complete);
        tv_status = (TextView) findViewById(R.id.tv_status);
        lv_junk = (ListView) findViewById(R.id.lv_junk);
        // Row order is fixed, and the scanners address rows by index: 0 residual from
        // ScanJunkThread, 1 cache from ScanCacheThread and ScanAdThread together, 2 memory from
        // ScanProcessThread, 3 thumbnails from ScanThumbnailThread. Reordering these adds means
        // changing the getItem index in every scanner handler.
        List<JunkItem> junkItems = new ArrayList<>();
        JunkItem residualItem = new JunkItem();
        residualItem.name = mContext.getString(R.string.residual_junk);
        junkItems.add(residualItem);
        JunkItem cacheItem = new JunkItem();
        cacheItem.name = mContext.getString(R.string.cache_junk);
        junkItems.add(cacheItem);
        JunkItem processItem = new JunkItem();
        processItem.name = mContext.getString(R.string.memory_junk);
        junkItems.add(processItem);
        JunkItem thumbItem = new JunkItem();
        thumbItem.name = mContext.getString(R.string.album_thumbnail);
        junkItems.add(thumbItem);
        junkAdapter = new JunkAdapter(mContext, junkItems);
        pb_bottom_progressbar = (ProgressBar) findViewById(R.id.pb_bottom_progressbar);
        rl_time_progressbar_layout = findViewById(R.id.rl_time_progressbar_layout);
        pb_time = (CircleProgressBar) findViewById(R.id.pb_time);
        pb_time.setProgressFormatter(new MyProgressFormatter());
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_junk_clean = (ImageView) findViewById(R.id.iv_junk_clean);
        tv_junk_clean = (TextView) findViewById(R.id.tv_junk_clean);
        initResultView();
        functional_List = (NoScrollListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);
        view_loading = (RotateLoadingView) findViewById(R.id.view_loading);
        // Runs once, because the listener removes itself on the first layout pass before it
        // decides whether to scan.
        view_loading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view_loading.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                long lastCleanTime = ConfigUtils.getLong(mContext, "last_clean_junk_time");
                // 300000 ms is five minutes. cleanEnd stores last_clean_junk_time, so a repeat
                // visit within five minutes skips the scan and goes straight to the cleaned result
                // with the size views hidden.
                if (System.currentTimeMillis() - lastCleanTime >= 300000) {
                    scanJunk();
                } else {
                    ll_clean_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);
                    tv_cleaned_info_summary.setText(R.string.junk_files_cleaned);
                    tv_clean_files_size.setVisibility(View.GONE);
                    tv_clean_files_size_unit.setVisibility(View.GONE);
                    tv_clean_files_summary.setText(R.string.junk_files_cleaned);
                    showBroomView();
                }
            }
        });

        initAdView();
    }



    private void initAdView() {
        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);

    }

    /**
     * Binds the broom, star and result-panel views that showBroomView, showCleanedInfoView and
     * showFinishResultView animate and fill.
     */
    private void initResultView() {
        rl_broom_layout = findViewById(R.id.rl_broom_layout);
        iv_complete_broom = (ImageView) findViewById(R.id.iv_complete_broom);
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
        tv_clean_files_size = (TextView) findViewById(R.id.tv_clean_files_size);
        tv_clean_files_size_unit = (TextView) findViewById(R.id.tv_clean_files_size_unit);
        tv_clean_files_summary = (TextView) findViewById(R.id.tv_clean_files_summary);
    }

    /**
     * Starts all five scanners at once; the last one to finish triggers cleanReady through code 2.
     * Each scanner object is constructed here on the main thread, so the Handler field it creates
     * is bound to the main looper.
     */
    private void scanJunk() {
        view_loading.start();
        // Must equal five shares of 200 for the completion test in mMainHandler to fire.
        pb_bottom_progressbar.setMax(1000);
        pb_bottom_progressbar.setProgress(0);
        new ScanCacheThread().start();
        new ScanJunkThread().start();
        new ScanAdThread().start();
        new ScanProcessThread().start();
        new ScanThumbnailThread().start();
    }

    /**
     * Switches from scanning to the confirm stage. It slides the loading block up, then shows the
     * category list and runs a countdown thread that calls cleanJunk when the count ends or the
     * button cuts it short.
     */
    private void cleanReady() {
        view_loading.stop();
        rl_progress_layout.setBackgroundResource(R.drawable.clean_white_stroke_round);
        tv_status.setText(R.string.status_ready_clean);
        // Slides the block up 105 dp over 500 ms; the end listener resets translation to 0 once
        // the list is visible, so the next stage starts from the layout position.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_loading_layout, "translationY", ll_loading_layout.getTranslationY(), -DPUtils.dip2px(mContext, 105f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lv_junk.setVisibility(View.VISIBLE);
                lv_junk.setAdapter(junkAdapter);
                ll_loading_layout.setTranslationY(0);
                rl_time_progressbar_layout.setVisibility(View.VISIBLE);
                // Both bars use 4000 so that a full count equals 100 steps of 40.
                pb_time.setMax(4000);
                tv_time.setText("4");
                pb_bottom_progressbar.setMax(4000);
                pb_bottom_progressbar.setProgress(0);
                tv_junk_clean.setText(R.string.clean_now);
                // The button only raises cleanNow and disables itself; the countdown thread sees
                // the flag and calls cleanJunk, so the clean is started from one place only.
                rl_bottom_btn_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanNow = true;
                        rl_bottom_btn_layout.setEnabled(false);
                    }
                });
                iv_junk_clean.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 100 steps of 40 ms is about four seconds. Each step posts its progress
                        // first and then checks cleanNow, so after a press one more step is shown
                        // before the loop breaks.
                        for (int i = 0; i < 100; i++) {
                            final int step = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb_time.setProgress((step + 1) * 40);
                                    pb_bottom_progressbar.setProgress((step + 1) * 40);
                                    // Shows whole seconds left: step 0 sets 40, and 40 / 1000 = 0
                                    // gives 4; step 24 sets 1000 and gives 3; step 99 sets 4000
                                    // and gives 0.
                                    tv_time.setText("" + (4 - (pb_time.getProgress() / 1000)));
                                }
                            });
                            if (cleanNow) {
                                break;
                            }
                            try {
                                Thread.sleep(40);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped when onDestroy has set stop during the countdown.
                                if (!stop)
                                    cleanJunk();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();

    }

    /**
     * Hides the countdown, slides each visible list row off to the right in turn, then slides the
     * loading block down and runs the clean on a worker thread. The worker stops the processes
     * found by ScanProcessThread and deletes every scanned path, updating the remaining size after
     * each entry, and then hands over to cleanEnd.
     */
    private void cleanJunk() {
        rl_time_progressbar_layout.setVisibility(View.GONE);
        tv_status.setText(R.string.status_cleaning_junk_files);
        pb_bottom_progressbar.setProgress(pb_bottom_progressbar.getMax());
        // Moves down 105 dp over 500 ms; when it ends, the list is hidden, translation is reset
        // and the broom icon and cleaning text are shown before the worker starts.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ll_loading_layout, "translationY", ll_loading_layout.getTranslationY(), DPUtils.dip2px(mContext, 105f));
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                lv_junk.setVisibility(View.GONE);
                ll_loading_layout.setTranslationY(0);
                iv_junk_clean.setVisibility(View.VISIBLE);
                tv_junk_clean.setText(R.string.clean_cleaning);
                iv_junk_clean.setImageResource(R.drawable.ic_complete_broom);
                rl_progress_layout.setBackgroundResource(R.drawable.clean_progressbar_bg_round);
                view_loading.start();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Flattens all four rows in row order, so residual entries come first and
                        // memory entries come after cache entries.
                        List<JunkInfo> junkInfos = junkAdapter.getAllJunkInfos();
                        int count = junkInfos.size();
                        // With nothing found the worker goes straight to cleanEnd, and the
                        // interval division below never sees a count of zero.
                        if (count > 0) {
                            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            // Runs once before the per-entry loop. The system-reported cache bytes
                            // that ScanCacheThread added to allCacheSize have no JunkInfo entry,
                            // so the loop below never handles them.
                            CleanUtils.clearAllCache(mContext);
                            // Spreads the visible clean over about three seconds. Seven entries
                            // give 3000 / 7 = 428 ms each, and the bar ends at 7 x 428 = 2996 of
                            // 3000. Above 3000 entries the integer division gives 0, so there is
                            // no pause and the bar stays at 0.
                            int interval = 3000 / count;
                            for (int i = 0; i < count; i++) {
                                JunkInfo junkInfo = junkInfos.get(i);
                                // isBoost entries come only from ScanProcessThread and carry a
                                // package name, pids and services; every other entry carries a
                                // path or a list of paths.
                                if (junkInfo.isBoost) {
                                    try {
                                        // Failures of either ActivityManager call are caught, so
                                        // one package does not end the loop for the rest.
                                        if (!TextUtils.isEmpty(junkInfo.packageName)) {
                                            activityManager.killBackgroundProcesses(junkInfo.packageName);
                                            activityManager.restartPackage(junkInfo.packageName);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (junkInfo.pids != null) {
                                        for (Integer pid : junkInfo.pids) {
                                            android.os.Process.killProcess(pid);
                                        }
                                    }
                                    // Only services kept by ScanProcessThread reach this loop:
                                    // exported ones that require no permission.
                                    if (junkInfo.services != null && junkInfo.services.size() > 0) {
                                        for (ComponentName componentName : junkInfo.services) {
                                            Intent intent = new Intent();
                                            intent.setComponent(componentName);
                                            try {
                                                mContext.stopService(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(junkInfo.path)) {
                                        CleanUtils.deleteFileByPath(junkInfo.path);
                                    }
                                    if (junkInfo.paths != null) {
                                        CleanUtils.deleteFileByList(junkInfo.paths);
                                    }
                                }
                                // Added whether or not the delete or kill worked.
                                totalCleanedSize += junkInfo.size;
                                // Copied into a final local so the posted Runnable sees this
                                // iteration's index.
                                final int index = i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String fileSize = FormatUtils.formatBytesInByte2(totalSize - totalCleanedSize);
                                        String[] fileSizes = fileSize.split("##");
                                        tv_file_size.setText(fileSizes[0]);
                                        tv_file_size_unit.setText(fileSizes[1]);
                                        // Max becomes 3000 to match the interval split, so (index
                                        // + 1) x interval climbs to at most 3000 at the last
                                        // entry.
                                        pb_bottom_progressbar.setMax(3000);
                                        pb_bottom_progressbar.setProgress((index + 1) * interval);
                                    }
                                });
                                try {
                                    Thread.sleep(interval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped once onDestroy has set stop.
                                if (!stop)
                                    cleanEnd();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Row views exist only for rows currently on screen; getChildAt returns null for the rest.
        List<JunkItem> junkItems = junkAdapter.getList();
        for (int i = 0; i < junkItems.size(); i++) {
            View childView = lv_junk.getChildAt(i);
            // When a row has no view, or the activity is stopping, the loading slide starts at
            // once instead of after the row slides, and it is started once for each such row.
            if (childView == null || stop) {
                objectAnimator.start();
            } else {
                // Moves the row right by the full list width over 600 ms.
                final ObjectAnimator rightAnimatorX = ObjectAnimator.ofFloat(childView, "translationX", childView.getTranslationX(), lv_junk.getWidth());
                rightAnimatorX.setDuration(600);
                // Only the last row chains the loading slide, which starts when that row's slide
                // ends. With four rows that is 3 x 300 + 600 = 1500 ms after cleanJunk begins.
                if (i == junkItems.size() - 1) {
                    rightAnimatorX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            objectAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
                // Staggers the rows 300 ms apart, so they leave one by one from the top.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rightAnimatorX.start();
                    }
                }, i * 300);
            }
        }
    }

    /**
     * Records the clean time read by initView's five-minute check and shows the completed state
     * with the total size. After two seconds it switches to the result layout and starts the broom
     * animation.
     */
    private void cleanEnd(){
        ConfigUtils.setLong(mContext,"last_clean_junk_time",System.currentTimeMillis());
        view_loading.stop();
        rl_progress_layout.setVisibility(View.GONE);
        iv_clean_complete.setVisibility(View.VISIBLE);
        rl_bottom_btn_layout.setVisibility(View.GONE);
        // Uses the scan total rather than totalCleanedSize as the figure shown as cleaned.
        tv_status.setText(getString(R.string.cleaned_size,FormatUtils.formatBytesInByte(totalSize)));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_clean_layout.setVisibility(View.GONE);
                ll_result_layout.setVisibility(View.VISIBLE);
                String fileSize = FormatUtils.formatBytesInByte2(totalSize);
                String[] fileSizes = fileSize.split("##");
                tv_cleaned_size.setText(fileSizes[0]);
                tv_cleaned_size_unit.setText(fileSizes[1]);
                showBroomView();
            }
        },2000);
    }

    /**
     * Plays four 800 ms animations together: the broom rises 150 dp while fading in, and each star
     * drops 50 dp while fading in. All four have the same duration, so only the third star's set
     * needs a listener to chain showCleanedInfoView.
     */
    private void showBroomView(){
        iv_complete_broom.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", DPUtils.dip2px(mContext, 150f), 0f);
        objectAnimatorY.setDuration(800);
        ObjectAnimator objectAnimatorA = ObjectAnimator.ofFloat(iv_complete_broom, "alpha", 0f, 1f);
        objectAnimatorA.setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorY, objectAnimatorA);
        animatorSet.start();

        ObjectAnimator star1ObjectAnimatorY = ObjectAnimator.ofFloat(iv_star1, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        star1ObjectAnimatorY.setDuration(800);
        ObjectAnimator star1ObjectAnimatorA = ObjectAnimator.ofFloat(iv_star1, "alpha", 0f, 1f);
        star1ObjectAnimatorA.setDuration(800);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(star1ObjectAnimatorY, star1ObjectAnimatorA);
        animatorSet1.start();

        ObjectAnimator star2ObjectAnimatorY = ObjectAnimator.ofFloat(iv_star2, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        star2ObjectAnimatorY.setDuration(800);
        ObjectAnimator star2ObjectAnimatorA = ObjectAnimator.ofFloat(iv_star2, "alpha", 0f, 1f);
        star2ObjectAnimatorA.setDuration(800);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(star2ObjectAnimatorY, star2ObjectAnimatorA);
        animatorSet2.start();

        ObjectAnimator star3ObjectAnimatorY = ObjectAnimator.ofFloat(iv_star3, "translationY", -DPUtils.dip2px(mContext, 50f), 0f);
        star3ObjectAnimatorY.setDuration(800);
        ObjectAnimator star3ObjectAnimatorA = ObjectAnimator.ofFloat(iv_star3, "alpha", 0f, 1f);
        star3ObjectAnimatorA.setDuration(800);
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(star3ObjectAnimatorY, star3ObjectAnimatorA);
        animatorSet3.addListener(new Animator.AnimatorListener() {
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
        animatorSet3.start();

    }

    /**
     * Fades in the size info over 800 ms while the stars each spin once and the broom drifts up
     * over three seconds, then opens the final result panel.
     */
    private void showCleanedInfoView(){
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        ObjectAnimator rotationAnimator1 = ObjectAnimator.ofFloat(iv_star1, "rotation",  0f, 360f);
        int showTime = 3000;
        rotationAnimator1.setDuration(showTime);
        rotationAnimator1.start();
        ObjectAnimator rotationAnimator2 = ObjectAnimator.ofFloat(iv_star2, "rotation",  0f, 360f);
        rotationAnimator2.setDuration(showTime);
        rotationAnimator2.start();
        ObjectAnimator rotationAnimator3 = ObjectAnimator.ofFloat(iv_star3, "rotation",  0f, 360f);
        rotationAnimator3.setDuration(showTime);
        rotationAnimator3.start();

        // Starts from the broom's present translation, which showBroomView has just brought to 0,
        // and lifts it 40 pixels more.
        ObjectAnimator broomAnimator = ObjectAnimator.ofFloat(iv_complete_broom, "translationY", iv_complete_broom.getTranslationY(), iv_complete_broom.getTranslationY() - 40);
        broomAnimator.setDuration(showTime);
        broomAnimator.start();

        ObjectAnimator infoAnimator = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", 0f, 1f);
        infoAnimator.setDuration(800);
        infoAnimator.start();
        if(!adAlready){
            canExit = true;
        }
        // Waits 2000 ms when adAlready is true, otherwise the full three-second show time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFinishResultView();
            }
        }, adAlready ? 2000 : showTime);
    }


    /**
     * With adAlready true and ad_list_view null it shows the single-ad layout. With adAlready
     * false it fills the feature list from CpuCoolerAdapter and shows the cleaned size. In every
     * case the broom area is hidden, the final panel is shown and back is allowed.
     */
    private void showFinishResultView() {
        DLog.d("showAd","adAlready："+adAlready);
        if (adAlready){
            if(ad_list_view == null){
                ll_more_ad_layout.setVisibility(View.GONE);
                ll_single_ad_layout.setVisibility(View.VISIBLE);
            }

        }else{
            functional_List.setVisibility(View.VISIBLE);
            CpuCoolerAdapter adapter = new CpuCoolerAdapter(this, 0);
            functional_List.setAdapter(adapter);
            // Same number##unit split that mMainHandler uses.
            String fileSize = FormatUtils.formatBytesInByte2(totalSize);
            String[] fileSizes = fileSize.split("##");
            tv_clean_files_size.setText(fileSizes[0]);
            tv_clean_files_size_unit.setText(fileSizes[1]);
            ll_more_ad_layout.setVisibility(View.VISIBLE);
            ll_single_ad_layout.setVisibility(View.GONE);
        }
        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_broom_layout.setVisibility(View.GONE);
        canExit = true;
    }

    /**
     * Finds leftover folders of apps that are no longer installed. Each package in the junk table
     * lists relative paths, and a path counts only if no installed package also lists it and it
     * holds more than zero bytes on either card.
     */
    private class ScanJunkThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        /**
         * Card roots are read when the thread object is constructed on the main thread; an empty
         * second-card root leaves hasSdcard2 false, so second-card checks are skipped.
         */
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;
        private PackageManager pm;

        public ScanJunkThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
            pm = getPackageManager();
        }

        /**
         * Built while the thread object is constructed on the main thread, so the message that run
         * posts at the end is handled on the UI thread.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (!stop) {
                        // Row 0 belongs to this scanner alone, so its list is replaced outright
                        // rather than appended to.
                        JunkItem junkItem = (JunkItem) junkAdapter.getItem(0);
                        junkItem.junkInfos = junkInfos;
                        junkItem.size = allJunkSize;
                        junkAdapter.notifyDataSetChanged();
                        // Marks this share as full; with the code 2 that follows, whichever
                        // scanner finishes last triggers cleanReady.
                        junkProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                    }
                }
            }
        };

        @Override
        public void run() {
            // Copies the entries from CleanDBUtils into a local map that the loops below read.
            ConcurrentHashMap<String, ArrayList<PathModel>> junks = new ConcurrentHashMap<>();
            junks.putAll(CleanApplication.getInstance().getCleanDBUtils().getJunks());
            ArrayList<String> pkgPaths = new ArrayList<String>();
            ArrayList<String> existPaths = new ArrayList<String>();
            // 1.查出垃圾扫描表的所有包名
            Set<String> packageNames = junks.keySet();
            int total = packageNames.size();
            int index = 0;

            /**
             * 获取所有已经安装的包名
             */
            List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
            // Collects every relative path claimed by an installed package; these paths are
            // excluded below, so a folder shared with a live app is never listed as residual.
            for (PackageInfo packageInfo : installedPackages) {
                ArrayList<PathModel> list = junks.get(packageInfo.packageName);
                if (list != null) {
                    for (PathModel pathModel : list) {
                        pkgPaths.add(pathModel.path);
                    }
                }
            }

            // Progress is counted per package: with 50 packages, package 25 sets 25 x 200 / 50 =
            // 100. An empty table skips the loop, so total is never used as a divisor while zero.
            for (String pkg : packageNames) {
                if (stop) {
                    break;
                }
                index++;
                final ArrayList<PathModel> pathModels = junks.get(pkg);
                junkProgress = index * 200 / total;
                mMainHandler.sendEmptyMessage(0);
                for (int i = 0; i < pathModels.size(); i++) {
                    if (stop) {
                        break;
                    }
                    PathModel pathModel = pathModels.get(i);
                    if (!pkgPaths.contains(pathModel.path)) {
                        if (new File(sdcard1, pathModel.path).exists()) {
                            String path = new File(sdcard1, pathModel.path).getAbsolutePath();
                            // existPaths keeps each absolute path once, so two packages listing
                            // the same folder add its size only once.
                            if (!existPaths.contains(path)) {
                                long cacheSize = getFileSize(new File(sdcard1, pathModel.path));
                                // Empty or unreadable folders measure 0 and are not listed.
                                if (cacheSize > 0) {
                                    existPaths.add(path);
                                    JunkInfo junkInfo = new JunkInfo();
                                    junkInfo.size = cacheSize;
                                    junkInfo.path = path;
                                    junkInfos.add(junkInfo);
                                    allJunkSize += cacheSize;
                                    mMainHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                        if (hasSdcard2 && new File(sdcard2, pathModel.path).exists()) {
                            String path = new File(sdcard2, pathModel.path).getAbsolutePath();
                            if (!existPaths.contains(path)) {
                                long allsize = getFileSize(new File(sdcard2, pathModel.path));
                                if (allsize > 0) {
                                    existPaths.add(path);
                                    JunkInfo junkInfo = new JunkInfo();
                                    junkInfo.size = allsize;
                                    junkInfo.path = path;
                                    junkInfos.add(junkInfo);
                                    allJunkSize += allsize;
                                    mMainHandler.sendEmptyMessage(1);
                                }
                            }
                        }
                    }
                }
            }
            // Sent even after stop breaks the loop; the handler then does nothing.
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Measures app caches for third-party apps in two ways: the system's own cache figures through
     * getPackageSizeInfo, and the cache paths listed for the package in the cache table on each
     * card.
     */
    private class ScanCacheThread extends Thread {
        private List<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;
        /**
         * Raised before each size query and cleared by the callback or by a failed query; the wait
         * loop below polls it.
         */
        private boolean lock;

        public ScanCacheThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (!stop) {
                        JunkItem cacheItem = (JunkItem) junkAdapter.getItem(1);
                        cacheItem.junkInfos.addAll(junkInfos);
                        // Row 1 is shared with ScanAdThread, so both append and both write the
                        // combined cache and ad total; whichever ends last leaves the full sum.
                        cacheItem.size = allCacheSize + allAdsSize;
                        junkAdapter.notifyDataSetChanged();
                        cacheProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                    }
                }
            }
        };

        @Override
        public void run() {
            super.run();
            PackageManager packageManager = getPackageManager();
            List<PackageInfo> pkgs = packageManager
                    .getInstalledPackages(0);
            int alltotal = pkgs.size();
            if (pkgs.size() > 0) {
                int total = pkgs.size();
                ConcurrentHashMap<String, ArrayList<PathModel>> caches = new ConcurrentHashMap<>();
                caches.putAll(CleanApplication.getInstance().getCleanDBUtils().getCaches());
                for (int i = 0; i < total; i++) {
                    if (stop) {
                        break;
                    }
                    PackageInfo packageInfo = pkgs.get(i);
                    if (packageInfo != null) {
                        ApplicationInfo info = packageInfo.applicationInfo;
                        if (info != null) {
                            // Skips this app itself.
                            if (info.packageName.equals(getPackageName())) {
                                continue;
                            }
                            //过滤第三方
                            boolean is3rd = ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                    || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                            // Updated system apps and non-system apps count as third-party. Other
                            // apps are skipped without a progress update, so the bar jumps over
                            // them.
                            if (info.sourceDir != null && is3rd) {
                                // Divides by the full package count, so the share reaches 200 at
                                // the last package. With 120 packages, index 59 gives 60 x 200 /
                                // 120 = 100.
                                cacheProgress = (i + 1) * 200 / alltotal;
                                final String pkg = info.packageName;
                                mMainHandler.sendEmptyMessage(0);
                                lock = true;
                                try {
                                    // 通过反射获取应用的缓存大小，等待回调完成
                                    final CountDownLatch latch = new CountDownLatch(1);
                                    // getPackageSizeInfo is looked up by name through reflection
                                    // on the PackageManager instance. The observer callback runs
                                    // on another thread and counts the latch down, and await
                                    // blocks this scan thread until it does.
                                    Method getPackageSizeInfo = packageManager
                                            .getClass()
                                            .getMethod(
                                                    "getPackageSizeInfo",
                                                    String.class,
                                                    IPackageStatsObserver.class);
                                    getPackageSizeInfo.invoke(packageManager, pkg,
                                            new IPackageStatsObserver.Stub() {
                                                @Override
                                                public void onGetStatsCompleted(
                                                        final PackageStats stats,
                                                        boolean succeeded)
                                                        throws RemoteException {
                                                    if (stats != null) {
                                                        // Adds both internal and external cache bytes
                                                        // reported by the system; these bytes get no
                                                        // JunkInfo entry.
                                                        allCacheSize += (stats.cacheSize + stats.externalCacheSize);
                                                    }
                                                    latch.countDown();
                                                    lock = false;
                                                }
                                            });
                                    latch.await();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed query brings no callback, so nothing is waited for.
                                    lock = false;
                                }
                                // The callback counts the latch down before it clears lock, so
                                // await can return a moment before lock is false; this loop covers
                                // that gap.
                                while (lock) {
                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mMainHandler.sendEmptyMessage(1);
                                // 缓存
                                ArrayList<PathModel> paths = caches.get(info.packageName);
                                if (paths != null && paths.size() > 0) {
                                    for (int j = 0; j < paths.size(); j++) {
                                        PathModel pathModel = paths.get(j);
                                        // Table paths containing "<<<" go through
                                        // CleanDBUtils.regPath against the card root, which
                                        // returns a list of paths; that list becomes one entry
                                        // with the combined size.
                                        if (pathModel.path.contains("<<<")) {
                                            final ArrayList<String> sdP = CleanDBUtils.regPath(sdcard1, pathModel.path);
                                            if (sdP.size() > 0) {
                                                long sizesize = getFileSize(sdP);
                                                if (sizesize > 0) {
                                                    JunkInfo junkInfo = new JunkInfo();
                                                    junkInfo.paths = sdP;
                                                    junkInfo.size = sizesize;
                                                    junkInfos.add(junkInfo);
                                                    allCacheSize += sizesize;
                                                    mMainHandler.sendEmptyMessage(1);
                                                }
                                            }
                                            if (hasSdcard2) {
                                                final ArrayList<String> sd2P = CleanDBUtils.regPath(sdcard2, pathModel.path);
                                                if (sd2P.size() > 0) {
                                                    long sizesize = getFileSize(sd2P);
                                                    if (sizesize > 0) {
                                                        JunkInfo junkInfo = new JunkInfo();
                                                        junkInfo.paths = sd2P;
                                                        junkInfo.size = sizesize;
                                                        junkInfos.add(junkInfo);
                                                        allCacheSize += sizesize;
                                                        mMainHandler.sendEmptyMessage(1);
                                                    }
                                                }
                                            }
                                        } else {
                                            // Plain relative paths are resolved under each card
                                            // root and listed when they exist and hold bytes.
                                            if (new File(sdcard1, pathModel.path).exists()) {
                                                long cacheSize = getFileSize(new File(sdcard1, pathModel.path));

                                                if (cacheSize > 0) {
                                                    JunkInfo junkInfo = new JunkInfo();
                                                    junkInfo.path = new File(sdcard1, pathModel.path).getAbsolutePath();
                                                    junkInfo.size = cacheSize;
                                                    junkInfos.add(junkInfo);
                                                    allCacheSize += cacheSize;
                                                    mMainHandler.sendEmptyMessage(1);
                                                }
                                            }
                                            if (hasSdcard2 && new File(sdcard2, pathModel.path).exists()) {
                                                long cacheSize = getFileSize(new File(sdcard2, pathModel.path));
                                                if (cacheSize > 0) {
                                                    JunkInfo junkInfo = new JunkInfo();
                                                    junkInfo.path = new File(sdcard2, pathModel.path).getAbsolutePath();
                                                    junkInfo.size = cacheSize;
                                                    junkInfos.add(junkInfo);
                                                    allCacheSize += cacheSize;
                                                    mMainHandler.sendEmptyMessage(1);
                                                }
                                            }
                                        }
                                    }
                                }
                                // 缓存结束
                            }
                        }
                    }
                }
            }
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Checks every ad-folder path from the table on both cards and lists those that hold bytes;
     * the results are merged into row 1 together with the cache results.
     */
    private class ScanAdThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;

        public ScanAdThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (!stop) {
                        JunkItem adsItem = (JunkItem) junkAdapter.getItem(1);
                        adsItem.junkInfos.addAll(junkInfos);
                        adsItem.size = allCacheSize + allAdsSize;
                        junkAdapter.notifyDataSetChanged();
                        adsProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                    }

                }
            }
        };

        @Override
        public void run() {
            CleanDBUtils db = CleanApplication.getInstance().getCleanDBUtils();
            ArrayList<PathModel> paths = db.getAds();
            int total = paths.size();
            for (int i = 0; i < paths.size(); i++) {
                if (stop) {
                    break;
                }
                PathModel pathModel = paths.get(i);
                // Uses i, not i + 1, so the loop leaves the share just under 200: with 10 paths it
                // ends at 9 x 200 / 10 = 180, and the end handler then sets 200. An empty table
                // skips the loop.
                adsProgress = i * 200 / total;
                mMainHandler.sendEmptyMessage(0);
                if (new File(sdcard1, pathModel.path).exists()) {
                    String midFilePath = new File(sdcard1, pathModel.path).getAbsolutePath();
                    // The absolute path is wrapped in a File only to measure it; the same string
                    // is stored on the entry.
                    long cacheSize = getFileSize(new File(midFilePath));
                    if (cacheSize > 0) {
                        JunkInfo junkInfo = new JunkInfo();
                        junkInfo.size = cacheSize;
                        junkInfo.path = midFilePath;
                        junkInfos.add(junkInfo);
                        allAdsSize += cacheSize;
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
                if (hasSdcard2 && new File(sdcard2, pathModel.path).exists()) {
                    String midFilePath = new File(sdcard2, pathModel.path).getAbsolutePath();
                    long cacheSize = getFileSize(new File(midFilePath));
                    if (cacheSize > 0) {
                        JunkInfo junkInfo = new JunkInfo();
                        junkInfo.size = cacheSize;
                        junkInfo.path = midFilePath;
                        junkInfos.add(junkInfo);
                        allAdsSize += cacheSize;
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
            }
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Builds one memory entry for each third-party package that is not ignored and has running
     * processes or services. Each entry holds the package name, its pids, its estimated memory and
     * the services that can be stopped. Processes are scanned first, then services, and runPids
     * keeps a pid from being counted twice.
     */
    private class ScanProcessThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        /**
         * Pids already counted; a service whose pid has already been seen is skipped.
         */
        private ArrayList<Integer> runPids = new ArrayList<>();

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (!stop) {
                        JunkItem processItem = (JunkItem) junkAdapter.getItem(2);
                        processItem.junkInfos.addAll(junkInfos);
                        processItem.size = allProcessSize;
                        junkAdapter.notifyDataSetChanged();
                        processProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                    }

                }
            }
        };

        @Override
        public void run() {
            super.run();

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            PackageManager packageManager = getPackageManager();

            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager.getRunningAppProcesses();//所谓的进程
            // Returns at most 100 running services.
            List<ActivityManager.RunningServiceInfo> runningServiceInfos = activityManager.getRunningServices(100);//所谓的服务
            HashMap<String, JunkInfo> runPkg = new HashMap<>();

            //获取所有忽略列表
            List<IgnoreInfo> ignoreInfos = IgnoreListUtils.getInstance().getIgnoreList(mContext);
            // Package names from the ignore list; matching packages are skipped in both loops.
            ArrayList<String> pkgList = new ArrayList<>();
            for (IgnoreInfo ignoreInfo : ignoreInfos) {
                pkgList.add(ignoreInfo.packageName);
            }
            // Both lists count toward one divisor, with processes filling the first half of the
            // share and services the second. With 30 processes and 20 services, total is 50: the
            // last process sets 29 x 100 / 50 = 58 and the last service 19 x 100 / 50 + 100 = 138,
            // before the end handler sets 200.
            int total = 0;
            if (runningAppProcessInfos != null && runningAppProcessInfos.size() > 0) {
                total += runningAppProcessInfos.size();
            }
            if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
                total += runningServiceInfos.size();
            }
            if (runningAppProcessInfos != null && runningAppProcessInfos.size() > 0) {
                //如果这些AppProcessInfo有packageName这属性那么只需要拿到packageName过滤即可
                for (int i = 0; i < runningAppProcessInfos.size(); i++) {
                    if (stop) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo appProcessInfo = runningAppProcessInfos.get(i);
                    String[] pkgNameList = appProcessInfo.pkgList;
                    if (pkgNameList != null && pkgNameList.length != 0) {
                        //进程名称
                        String pkgName = pkgNameList[0];
                        // Only the first package name of the process identifies it, and this app's
                        // own processes are skipped.
                        if (pkgName.equals(getPackageName())) {
                            continue;
                        }
                        ApplicationInfo applicationInfo = null;
                        try {
                            // If the package is not found, applicationInfo stays null: the pid is
                            // still recorded but no entry is made.
                            applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
                            boolean is3rd = ((applicationInfo.flags
                                    & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                    || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                            if (!is3rd) {//如果不是第三方进程，那么就跳过
                                continue;
                            } else {
                                if (pkgList.contains(pkgName)) {//如果包含在忽略列表
                                    continue;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (!runPids.contains(appProcessInfo.pid)) {
                            runPids.add(appProcessInfo.pid);
                        }
                        if (applicationInfo != null) {
                            //从集合中根据key取出重复的值
                            JunkInfo junkInfo = runPkg.get(pkgName);
                            // A second process of a package already seen adds its memory and pid
                            // to the existing entry.
                            if (junkInfo != null) {
                                // getTotalPss reports kilobytes; multiplying by 1000 turns that
                                // into the approximate byte count used by the size readout.
                                long size = getProcessMemUsage(activityManager, appProcessInfo.pid) * 1000;
                                allProcessSize += size;
                                junkInfo.size += size;
                                junkInfo.pids.add(appProcessInfo.pid);
                            } else {
                                junkInfo = new JunkInfo();
                                junkInfo.isBoost = true;
                                junkInfo.size = getProcessMemUsage(activityManager, appProcessInfo.pid) * 1000;
                                // A new package whose first process reports no memory is not
                                // stored, so it never reaches the list.
                                if (junkInfo.size == 0) {
                                    continue;
                                }
                                allProcessSize += junkInfo.size;
                                junkInfo.packageName = pkgName;
                                junkInfo.pids.add(appProcessInfo.pid);
                            }
                            runPkg.put(pkgName, junkInfo);
                            processProgress = i * 100 / total;
                            mMainHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }
            if (runningServiceInfos != null && runningServiceInfos.size() > 0) {
                for (int i = 0; i < runningServiceInfos.size(); i++) {
                    if (stop) {
                        break;
                    }
                    ActivityManager.RunningServiceInfo runningServiceInfo = runningServiceInfos.get(i);
                    if (runningServiceInfo.service == null) {
                        continue;
                    }
                    String pkgName = runningServiceInfo.service.getPackageName();
                    if (TextUtils.isEmpty(pkgName) || pkgName.equals(getPackageName())) {
                        continue;
                    }
                    // A pid already seen from a process or an earlier service is skipped before
                    // any lookup.
                    if (runPids.contains(runningServiceInfo.pid)) {
                        continue;
                    }
                    runPids.add(runningServiceInfo.pid);
                    ApplicationInfo info = null;
                    try {
                        info = packageManager.getApplicationInfo(pkgName, 0);
                        boolean is3rd = ((info.flags
                                & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
                                || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
                        if (!is3rd) {//如果不是第三方进程，那么就跳过
                            continue;
                        } else {
                            if (pkgList.contains(pkgName)) {//如果包含在忽略列表
                                continue;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    if (info != null) {
                        JunkInfo junkInfo = runPkg.get(pkgName);
                        if (junkInfo != null) {
                            long size = getProcessMemUsage(activityManager, runningServiceInfo.pid) * 1000;
                            allProcessSize += size;
                            junkInfo.size += size;
                            junkInfo.pids.add(runningServiceInfo.pid);
                            try {
                                ServiceInfo serviceInfo = packageManager.getServiceInfo(runningServiceInfo.service, 0);
                                // Only exported services that require no permission are kept for
                                // the stopService call in cleanJunk.
                                if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
                                    junkInfo.services.add(runningServiceInfo.service);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            junkInfo = new JunkInfo();
                            junkInfo.isBoost = true;
                            junkInfo.size = getProcessMemUsage(activityManager, runningServiceInfo.pid) * 1000;
                            if (junkInfo.size == 0) {
                                continue;
                            }
                            allProcessSize += junkInfo.size;
                            junkInfo.packageName = pkgName;
                            junkInfo.pids.add(runningServiceInfo.pid);
                            try {
                                ServiceInfo serviceInfo = packageManager.getServiceInfo(runningServiceInfo.service, 0);
                                if (serviceInfo != null && serviceInfo.permission == null && serviceInfo.exported) {
                                    junkInfo.services.add(runningServiceInfo.service);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        runPkg.put(pkgName, junkInfo);
                        // Service progress starts at 100, above the half filled by processes.
                        processProgress = i * 100 / total + 100;
                        mMainHandler.sendEmptyMessage(0);
                    }
                }
            }
            // HashMap iteration order is unspecified, so the order of entries in the memory row
            // can differ from run to run.
            for (String key : runPkg.keySet()) {
                JunkInfo junkInfo = runPkg.get(key);
                junkInfos.add(junkInfo);
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Queries the single pid and returns the total PSS from the one-element result.
         */
        private int getProcessMemUsage(ActivityManager activityManager, int pid) {
            android.os.Debug.MemoryInfo[] memInfoArr = activityManager.getProcessMemoryInfo(new int[]{pid});
            return memInfoArr[0].getTotalPss();
        }

    }

    /**
     * Measures the DCIM/.thumbnails folder on each card and lists each one that holds bytes as an
     * entry in row 3.
     */
    private class ScanThumbnailThread extends Thread {
        private ArrayList<JunkInfo> junkInfos = new ArrayList<>();
        private String sdcard1 = SdcardUtils.getSdcard1();
        private String sdcard2 = SdcardUtils.getSdcard2(mContext);
        private boolean hasSdcard2;

        public ScanThumbnailThread() {
            if (!TextUtils.isEmpty(sdcard2)) {
                hasSdcard2 = true;
            }
        }

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    if (!stop) {
                        JunkItem thumbItem = (JunkItem) junkAdapter.getItem(3);
                        thumbItem.junkInfos.addAll(junkInfos);
                        thumbItem.size = allThumbSize;
                        junkAdapter.notifyDataSetChanged();
                        thumbProgress = 200;
                        mMainHandler.sendEmptyMessage(0);
                        mMainHandler.sendEmptyMessage(1);
                        mMainHandler.sendEmptyMessage(2);
                    }
                }
            }
        };

        @Override
        public void run() {
            // There are only two places to check, so the share moves in fixed steps: 50 at the
            // start, 150 after the first card and 200 when done.
            thumbProgress = 50;
            mMainHandler.sendEmptyMessage(0);
            File thumbFile = new File(sdcard1, "/DCIM/.thumbnails/");
            if (thumbFile.exists()) {
                long thumbSize = getFileSize(thumbFile);
                if (thumbSize > 0) {
                    JunkInfo junkInfo = new JunkInfo();
                    junkInfo.size = thumbSize;
                    junkInfo.path = thumbFile.getAbsolutePath();
                    junkInfos.add(junkInfo);
                    allThumbSize += thumbSize;
                    mMainHandler.sendEmptyMessage(1);
                }
            }
            thumbProgress = 150;
            mMainHandler.sendEmptyMessage(0);
            if (hasSdcard2) {
                File sd2ThumbFile = new File(sdcard2, "/DCIM/.thumbnails/");
                if (sd2ThumbFile.exists()) {
                    long thumb2Size = getFileSize(sd2ThumbFile);
                    if (thumb2Size > 0) {
                        JunkInfo junkInfo = new JunkInfo();
                        junkInfo.size = thumb2Size;
                        junkInfo.path = sd2ThumbFile.getAbsolutePath();
                        junkInfos.add(junkInfo);
                        allThumbSize += thumb2Size;
                        mMainHandler.sendEmptyMessage(1);
                    }
                }
            }
            thumbProgress = 200;
            mMainHandler.sendEmptyMessage(0);
            handler.sendEmptyMessage(0);
        }
    }


    /**
     * Holds the four fixed category rows. The scanner end handlers change the rows' lists and
     * sizes directly and then call notifyDataSetChanged, and cleanJunk reads every entry back
     * through getAllJunkInfos.
     */
    private class JunkAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<JunkItem> junkItems;
        private Context mContext;

        public JunkAdapter(Context context, List<JunkItem> junkItems) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.junkItems = junkItems;
        }

        @Override
        public int getCount() {
            return junkItems.size();
        }

        @Override
        public Object getItem(int position) {
            return junkItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the live list; cleanJunk uses its size to know how many rows to animate.
         */
        public List<JunkItem> getList() {
            return junkItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reused rows keep their Holder in the view tag, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_junk_item, null);
                holder = new Holder();
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            JunkItem junkItem = (JunkItem) getItem(position);
            holder.tv_title.setText(junkItem.name);
            // Row sizes use formatBytesInByte as a single display string, unlike the number##unit
            // form used in the header.
            holder.tv_size.setText(FormatUtils.formatBytesInByte(junkItem.size));
            return convertView;
        }

        private class Holder {
            private TextView tv_title;
            private TextView tv_size;
        }

        /**
         * Concatenates every row's entries in row order into a new list.
         */
        public List<JunkInfo> getAllJunkInfos() {
            List<JunkInfo> allJunkInfos = new ArrayList<>();
            for (int i = 0; i < junkItems.size(); i++) {
                JunkItem junkItem = junkItems.get(i);
                allJunkInfos.addAll(junkItem.junkInfos);
            }
            return allJunkInfos;
        }
    }

    /**
     * Adds up the recursive size of each path; an empty list gives 0.
     */
    public long getFileSize(ArrayList<String> f) {
        long size = 0;
        for (String path : f) {
            File fTemp = new File(path);
            size += getFileSize(fTemp);
        }
        return size;
    }

    /**
     * 获取文件大小
     */
    public long getFileSize(File f) {
        // Adds file lengths recursively under a directory. A missing path gives 0, and a directory
        // whose listing fails adds 0 for that part. Example: a folder with files of 100 and 200
        // bytes and a subfolder holding 50 bytes returns 350; directory entries themselves add
        // nothing.
        long size = 0;
        if (!f.exists()) {
            return size;
        }

        File flist[] = null;
        if (f != null && f.exists()) {
            if (f.isDirectory()) {
                flist = f.listFiles();
                if (flist != null) {
                    for (int i = 0; i < flist.length; i++) {
                        if (flist[i].isDirectory()) {
                            size = size + getFileSize(flist[i]);
                        } else {
                            size = size + flist[i].length();
                        }
                    }
                }

            } else {
                size = f.length();
            }
        }
        return size;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving during the scan or the countdown stops the scan threads and skips the clean.
        stop = true;
        // Sends the user on to HomeActivity when the screen was opened with from_notify set.
        if (from_notify) {
            startActivity(HomeActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and closes the activity only while canExit is true;
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
