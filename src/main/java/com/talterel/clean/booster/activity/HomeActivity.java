/*
 * Runs the home screen of a memory-boost app. It checks and requests runtime permissions, then
 * builds the layout, side drawer, bottom tabs and boost gauge. A background thread measures the
 * share of free RAM. The UI thread then counts the gauge down from 100 to that percentage, shows a
 * rated face, and pulses the rocket button, which it then enables. Tapping the rocket disables it
 * and may run a boost on another thread. It then counts back up to 100 and opens
 * PhoneBoostActivity. The field ramProgress links every step of this chain, and onClick routes
 * each tab and drawer entry by view id.
 */
package com.talterel.clean.booster.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.lang.reflect.Method;

import at.grabner.circleprogress.CircleProgressView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.base.BaseFragmentActivity;
import com.talterel.clean.booster.dialog.PraiseDialog;
import com.talterel.clean.booster.dialog.ScreenLockDialog;
import com.talterel.clean.booster.permissions.PermissionsManager;
import com.talterel.clean.booster.permissions.PermissionsResultAction;
import com.talterel.clean.booster.quickaction.ActionItem;
import com.talterel.clean.booster.quickaction.QuickAction;
import com.talterel.clean.booster.utils.AppUpdateUtils;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.BoostUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.widget.BoostProgressView;
import com.talterel.clean.booster.widget.MToast;

/**
 * The activity is the one click listener for the bottom tabs, the drawer entries, the rocket and
 * the box view, and onClick tells them apart by view id.
 */
public class HomeActivity extends BaseFragmentActivity implements OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated here, before any findViewById call in the init helpers can
        // find a view.
        setContentView(R.layout.activity_home);
        //获取版本更新
        new AppUpdateUtils(this).checkUpdate();
        //检查权限
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
        // granted starts true and the loop stops at the first permission that is not granted. For
        // example, if storage and location are granted but READ_PHONE_STATE is not, the loop
        // reaches the last entry, sets granted to false, and the request is made.
        boolean granted = true;
        for (String s: permissions){
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted){
            grantPermissions();
        }
    }

    /**
     * Passes the same five permissions to PermissionsManager. Both callbacks are empty, so
     * granting or denying changes nothing on this screen.
     */
    private void grantPermissions(){
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
        };
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, permissions,
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        DLog.d(TAG, "onRequestPermissionsResult");
        // Hands the system's grant results to PermissionsManager, which made the request in
        // grantPermissions. requestCode is not examined.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    public void initView() {
        BannerUtils.setMainTitle(mActivity, R.string.app_name);
        rl_boost_layout = (RelativeLayout) findViewById(R.id.rl_boost_layout);
        image_advert = (ImageView) findViewById(R.id.image_advert);

        ll_bottom_tab = findViewById(R.id.ll_bottom_tab);
        // On devices with a navigation bar, the bottom tabs get a fixed height of 210dp and the
        // boost area moves down with an 84dp top margin. Both casts expect a RelativeLayout
        // parent, because LayoutParams is the RelativeLayout variant.
        if (checkDeviceHasNavigationBar(mContext)){
            LayoutParams params1 = (LayoutParams)ll_bottom_tab.getLayoutParams();
            params1.height = DPUtils.dip2px(mContext, 210);
            ll_bottom_tab.setLayoutParams(params1);
            LayoutParams params2 = (LayoutParams)rl_boost_layout.getLayoutParams();
            params2.topMargin = DPUtils.dip2px(mContext, 84);
            rl_boost_layout.setLayoutParams(params2);
        }
        //Drawer
        initDrawerLayout();
        //QuickAction
        initQuickAction();
        //中间视图
        initBoostView();
        initBottomTabView();
        
        glod_box = (TextView) findViewById(R.id.glod_box);
        glod_box.setOnClickListener(this);
    }

    /**
     * Any message sent here shakes the box, and the message code is ignored. showBox posts a new
     * message when its animation ends, so once started the box shakes roughly every 1.8 seconds:
     * 800 ms of rotation plus a 1000 ms delay.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            showBox();
        };
    };

    /**
     * The running animator is cancelled first so that two rotations never drive the same view at
     * once. The box then resets to the closed image and its text is cleared.
     */
    private void showBox(){
        DLog.d(TAG, "Box:showBox");
        if (boxObjectAnimator != null && boxObjectAnimator.isRunning()) {
            boxObjectAnimator.cancel();
        }

        glod_box.clearAnimation();    //要操作的组件
        glod_box.setBackgroundResource(R.drawable.box1);
        glod_box.setText("");
        // The keyframes swing the box three times, each swing -10° to +10° and back to 0°, spread
        // over 800 ms.
        boxObjectAnimator = ObjectAnimator.ofFloat(glod_box, "rotation", 0f, -10f, 10f,0f,-10f, 10f,0f,-10f, 10f,0f);
        boxObjectAnimator.setDuration(800); //动画时间
        boxObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                glod_box.clearAnimation();
                glod_box.setBackgroundResource(R.drawable.box2);
                // Schedules the next shake 1000 ms after this one ends. This keeps the loop going
                // through mHandler.
                mHandler.sendEmptyMessageDelayed(1,1000);
            }
        });
        boxObjectAnimator.start();
    }

    /**
     * Keeps the current shake animator so that the next showBox call can cancel it if it is still
     * running.
     */
    private ObjectAnimator boxObjectAnimator;

    private void initBottomTabView(){
        ll_junk = (LinearLayout) findViewById(R.id.ll_junk_clean);
        ll_boost = (LinearLayout) findViewById(R.id.ll_phone_clean);
        ll_manager = (LinearLayout) findViewById(R.id.ll_app_manager);
        ll_cpu = (LinearLayout) findViewById(R.id.ll_cpu_cooler);
        ll_cpu.setOnClickListener(this);
        ll_manager.setOnClickListener(this);
        ll_junk.setOnClickListener(this);
        ll_boost.setOnClickListener(this);
    }

    /**
     * The counter text starts at "100" so the countdown has a starting value before the
     * measurement thread finishes.
     */
    private void initBoostView(){
        rl_rocket_layout = findViewById(R.id.rl_rocket_layout);
        iv_boost = (ImageView) findViewById(R.id.iv_boost);
        tv_progress = (TextView) findViewById(R.id.tv_progress);
        ll_face_layout = (LinearLayout) findViewById(R.id.ll_face_layout);
        iv_face = (ImageView) findViewById(R.id.iv_face);
        tv_faceName = (TextView) findViewById(R.id.tv_faceName);
        iv_boost_bg = (ImageView) findViewById(R.id.boost_bg);
        circleProgressView = (CircleProgressView) findViewById(R.id.memory_progress);
        boostProgressView = (BoostProgressView) findViewById(R.id.boostProgressView);
        iv_boost.setOnClickListener(this);
        boostProgressView = (BoostProgressView) findViewById(R.id.boostProgressView);
        tv_progress.setText("100");
        new Thread(new Runnable() {
        @Override
        public void run() {
            // The memory queries run off the UI thread. Only the results are handed back through
            // runOnUiThread, because views may only be touched on the main thread.
            long ramTotal = BoostUtils.getRuntimeTotalMemory();
            long ramAvailable = BoostUtils.getRuntimeAvailableMemory(mContext);
            // Multiplying by 100 before dividing keeps integer precision. With 4,000,000,000 bytes
            // total and 1,200,000,000 available, the result is 120,000,000,000 / 4,000,000,000 =
            // 30. Dividing first would give 0.
            ramProgress = (int) (ramAvailable*100/ramTotal);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boostProgressView.setProgress(ramProgress);
                    if (ramProgress < 30) {
                        circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                    } else {
                        circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                    }
                    // The ring moves from 100 down to ramProgress over 2000 ms, the same duration
                    // as countAnimator below, so the ring and the number move together.
                    circleProgressView.setValueAnimated(100,ramProgress, 2000l);

                    ValueAnimator countAnimator = ValueAnimator.ofInt(100, ramProgress);
                    countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int value = (int) animation.getAnimatedValue();
                            tv_progress.setText(""+value);
                            // The check runs on every frame, so the face animation starts when the
                            // counter reaches ramProgress. With ramProgress at 100, the very first
                            // frame already matches.
                            if (value == ramProgress) {
                                startFaceViewAnim();
                            }
                        }
                    });
                    countAnimator.setDuration(2000);
                    countAnimator.start();
                }
            });
        }
    }).start();
}

    /**
     * Reads the framework boolean config_showNavigationBar by name; getIdentifier returns 0 when
     * it is absent, leaving false. The system property qemu.hw.mainkeys then overrides it: "1"
     * means hardware keys and gives false, "0" gives true, and any other value keeps the resource
     * result.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        // SystemProperties is reached by reflection because it is not public API. Any failure is
        // swallowed, so the method falls back to the resource value.
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored, and passing the Class
            // object works.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * Chooses the face from ramProgress: exactly 100 is excellent, below 30 is bad, and anything
     * else is good. For example, 29 is bad and 45 is good. The face layout then shrinks to 20% and
     * grows back over 500 ms.
     */
    private void startFaceViewAnim(){
        if(ramProgress == 100){
            iv_face.setImageResource(R.drawable.ic_excellent);
            tv_faceName.setText(R.string.face_excellent);
        } else if (ramProgress < 30) {
            iv_face.setImageResource(R.drawable.ic_bad);
            tv_faceName.setText(R.string.face_bad);
        } else {
            iv_face.setImageResource(R.drawable.ic_good);
            tv_faceName.setText(R.string.face_good);
        }
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(ll_face_layout, "ScaleY",1f,0.2f,1f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ll_face_layout, "ScaleX",1f,0.2f,1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleYAnimator).with(scaleXAnimator);
        animatorSet.setDuration(500);
        animatorSet.start();
        scaleYAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Ending the squeeze triggers the rocket pulse. After a boost, ramProgress is
                    // 100, so this same chain also brings the rocket back.
                    showRocketAnim();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
    }



    /**
     * Swaps the percentage text for the rocket image and pulses the rocket layout to 110% and back
     * over 600 ms. The anticipate-overshoot interpolator dips below the start and overshoots the
     * peak.
     */
    private void showRocketAnim(){
        tv_progress.setVisibility(View.GONE);
        iv_boost.setVisibility(View.VISIBLE);
        if (ramProgress < 30) {
            iv_boost.setImageResource(R.mipmap.boost_rocket);
        } else {
            iv_boost.setImageResource(R.mipmap.boost_rocket);
        }

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleX",1f,1.1f,1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleY",1f,1.1f,1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Re-enables the rocket. onClick disables it before clickRocket, and this is the
                // one place where the rocket becomes tappable again.
                iv_boost.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    /**
     * rocket click
     */
    private void clickRocket(){
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleX",1f,1.1f,1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rl_rocket_layout, "ScaleY",1f,1.1f,1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(600);
        animatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                tv_progress.setVisibility(View.VISIBLE);
                iv_boost.setVisibility(View.GONE);
                boostProgressView.startIndeterminacyProgress();
                circleProgressView.setValue(0);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //取上次BOOT时间
                        long lastBoostTime = ConfigUtils.getLong(mContext, "last_phone_boost_time");
                        long totalSize = 0;
                        // A boost runs only if at least 120000 ms (2 minutes) have passed since
                        // the stored last_phone_boost_time. For example, a boost 90 s ago gives
                        // 90000 < 120000, so it is skipped and totalSize stays 0. Element 0 of
                        // phonebBoost's result is used as the size.
                        if (System.currentTimeMillis()-lastBoostTime >= 120000) {
                            totalSize = BoostUtils.phonebBoost(mContext, true)[0];
                        }
                        try {
                            // The 3-second wait happens whether or not a boost ran, so the
                            // indeterminate progress always shows for at least that long.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The value is copied into a final local so the nested anonymous classes
                        // can capture it.
                        final long finalTotalSize = totalSize;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //progrss ,数字变化
                                ValueAnimator countAnimator = ValueAnimator.ofInt(ramProgress, 100);
                                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int value = (int) animation.getAnimatedValue();
                                        tv_progress.setText(""+value);
                                    }
                                });
                                countAnimator.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        // Setting ramProgress to 100 before startFaceViewAnim
                                        // makes it pick the excellent face, and its end callback
                                        // runs showRocketAnim, which enables the rocket again.
                                        ramProgress = 100;
                                        startFaceViewAnim();
                                        // The Handler is created inside an animator callback on
                                        // the main thread, so it posts to the main looper.
                                        // PhoneBoostActivity opens 1200 ms later with from_main
                                        // true and totalSize, which is 0 when the boost was
                                        // skipped.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(mContext, PhoneBoostActivity.class);
                                                intent.putExtra("from_main", true);
                                                intent.putExtra("totalSize", finalTotalSize);
                                                startActivity(intent);
                                            }
                                        }, 1200l);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {

                                    }
                                });
                                countAnimator.setDuration(1000);
                                countAnimator.start();

                                // Once the indeterminate bar stops, the ring fills from 0 to 100
                                // over 1500 ms. The bar is cancelled 500 ms after that fill
                                // starts.
                                boostProgressView.stopIndeterminacyProgress(new BoostProgressView.OnStopedListener() {
                                    @Override
                                    public void onStoped() {
                                        circleProgressView.setBarColor(getResources().getColor(R.color.home_circle2));
                                        circleProgressView.setValueAnimated(0, 100, 1500l);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                boostProgressView.cancelIndeterminacyProgress();
                                            }
                                        }, 500l);
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }


    /**
     * init DrawerLayout
     */
    private void initDrawerLayout(){
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        left_drawer = (LinearLayout)findViewById(R.id.left_drawer);
        menu_Device_Info = (LinearLayout) findViewById(R.id.menu_device_Info);
        menu_Large_Files = (LinearLayout) findViewById(R.id.menu_large_file);
        menu_Notification_Clean = (LinearLayout) findViewById(R.id.menu_notification_clean);
        // The notification-cleaner entry is shown only on API 18 (JELLY_BEAN_MR2) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            menu_Notification_Clean.setVisibility(View.VISIBLE);
        } else {
            menu_Notification_Clean.setVisibility(View.GONE);
        }
        notification_icon = (ImageView) findViewById(R.id.notification_icon);
        // The red icon marks a set newnotification flag. onClick clears the flag and restores the
        // plain icon when the entry is opened.
        if (ConfigUtils.getBoolean(this, "newnotification", false)) {
            notification_icon.setImageResource(R.drawable.ic_slide_menu_notification_cleaner_red);
        } else {
            notification_icon.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);
        }
        menu_Setting = (LinearLayout)findViewById(R.id.menu_setting);
        menu_Rate_Us = (LinearLayout)findViewById(R.id.menu_rating_us);
        menu_Feedback = (LinearLayout)findViewById(R.id.menu_feedback);
        menu_Device_Info.setOnClickListener(this);
        menu_Large_Files.setOnClickListener(this);
        menu_Notification_Clean.setOnClickListener(this);
        menu_Setting.setOnClickListener(this);
        menu_Rate_Us.setOnClickListener(this);
        menu_Feedback.setOnClickListener(this);
        ImageView iv_menu = (ImageView) findViewById(R.id.iv_banner_menu);
        iv_menu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The banner menu button opens the left drawer. onClick closes it again after a
                // drawer entry is chosen.
                drawer_layout.openDrawer(left_drawer);
            }
        });
    }

    /** 显示快速入口 **/
    private QuickAction mQuickAction;
    /**
     * The anchor button is hidden (GONE), so the popup opens only if that view is made visible.
     * Its listener reads mQuickAction only when clicked, after the assignment below has run.
     */
    private void initQuickAction() {
        ImageView ivQuickAction = (ImageView) findViewById(R.id.iv_banner_more);
        ivQuickAction.setVisibility(View.GONE);
        ivQuickAction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mQuickAction.show();
            }
        });

        mQuickAction = new QuickAction(ivQuickAction);
        ActionItem actionItem3 = new ActionItem();
        actionItem3.setTitle(getString(R.string.activity_ignore_list));
        actionItem3.setIcon(R.drawable.icon_ignore_list,mContext);
        actionItem3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before IgnoreListActivity starts, so it does not remain
                // attached to the anchor.
                mQuickAction.dismiss();
                startActivity(IgnoreListActivity.class);
            }
        });

        mQuickAction.addActionItem(actionItem3);
    }

    private RelativeLayout rl_boost_layout;
    private ImageView image_advert,iv_boost,iv_face,iv_boost_bg;
    private View  rl_rocket_layout;
    private TextView tv_progress,tv_faceName,glod_box;
    private LinearLayout ll_junk,ll_manager,ll_boost,ll_cpu,ll_devide;
    private View ll_bottom_tab;
    private DrawerLayout drawer_layout;
    private LinearLayout left_drawer;
    private LinearLayout ll_face_layout;
    //Drawer menu
    private LinearLayout menu_Device_Info ,menu_Large_Files,menu_Notification_Clean;
    private LinearLayout menu_Setting,menu_Rate_Us,menu_Feedback;
    private ImageView  notification_icon;
    private CircleProgressView circleProgressView;
    private BoostProgressView boostProgressView;
    /**
     * Holds the free-RAM percentage. It is written on the measurement thread and at the end of a
     * boost, and read by the face and rocket animations to choose images.
     */
    private int ramProgress;
    /**
     * These two fields make up the double-back exit state. The flag stays true after the first
     * press, so later presses depend on the 3000 ms time check alone.
     */
    private boolean mDoubleClickExit = false; /** 双击标识 **/
    private long firstExitTime = 0;			/** 第一次退出时间 **/

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_app_manager://点击应用管理
                startActivity(new Intent(this, AppsManagerActivity.class));
                break;
            case R.id.ll_junk_clean://点击垃圾
                startActivity(JunkCleanActivity.class);
                break;
            case R.id.ll_cpu_cooler://点击CPU
                startActivity(new Intent(this, CpuCoolerActivity.class));
                break;
            case R.id.ll_phone_clean://点击节电
                startActivity(new Intent(this, PhoneBoostActivity.class));
                break;
            case R.id.iv_boost://点击加速
                // Disabling the rocket first stops repeated taps from starting a second boost
                // while the animations and the worker thread run. showRocketAnim enables it again
                // at the end of the chain.
                iv_boost.setEnabled(false);
                clickRocket();
                break;
            case R.id.menu_device_Info:
                startActivity(new Intent(this, DevicesActivity.class));
                drawer_layout.closeDrawer(left_drawer);
                break;
            case R.id.menu_large_file:
                startActivity(new Intent(this, LargeFilesActivity.class));
                drawer_layout.closeDrawer(left_drawer);
                break;
            case R.id.menu_notification_clean:
                // The new-notification flag and its red icon are cleared before the cleaner opens.
                ConfigUtils.setBoolean(this, "newnotification", false);
                notification_icon.setImageResource(R.drawable.ic_slide_menu_notification_cleaner);
                startActivity(NotificationCleanActivity.class);
                drawer_layout.closeDrawer(left_drawer);
                break;
            case R.id.menu_setting:
                startActivity(new Intent(this, SettingActivity.class));
                drawer_layout.closeDrawer(left_drawer);
                break;
            case R.id.menu_rating_us:
                new PraiseDialog(this, R.style.MyDialog).show();
                drawer_layout.closeDrawer(left_drawer);
                break;
            case R.id.menu_feedback:
                // message/rfc822 limits the chooser to mail apps, and the subject and chooser
                // title use the same fixed text.
                Intent data=new Intent(Intent.ACTION_SEND);
                data.setType("message/rfc822");
                data.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                data.putExtra(Intent.EXTRA_SUBJECT, "反馈到节电助手");
                startActivity(Intent.createChooser(data, "反馈到节电助手"));
                drawer_layout.closeDrawer(left_drawer);
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Only the first press event is handled here (repeat count 0). Held-key repeats
                // fall through to the default handling.
                if(event.getRepeatCount()==0){
                    if (drawer_layout.isDrawerOpen(left_drawer)) {
                        drawer_layout.closeDrawer(left_drawer);
                    } else if(ScreenLockDialog.showDialog(mActivity)) {
                    } else {
                        long nowTime = System.currentTimeMillis();
                        // A second press within 3000 ms exits. With the first press at t, a press
                        // at t+2500 ends this activity and all tasks tracked by the application; a
                        // press at t+3500 restarts the window and shows the tip again.
                        if(mDoubleClickExit && (nowTime - firstExitTime) < 3000){
                            finish();
                            CleanApplication.getInstance().getTaskManager().finishAllTask();
                        }else{
                            firstExitTime = nowTime;
                            MToast.show(this, R.string.exit_tips);
                            mDoubleClickExit = true;
                        }
                    }
                    return true;
                }
                break;
        }

        // Keys other than back, and repeated back events, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only logs teardown. No handler messages or animators are cancelled here.
        DLog.d(TAG, "-------onDestroy------");
    }

}
