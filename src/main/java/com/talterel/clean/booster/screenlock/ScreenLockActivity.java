/*
 * Shows a full-screen battery lock screen as a two-page ViewPager: an empty page 0 and the
 * ScreenLockFragment on page 1, which opens first. Swiping to page 0, pressing home or recent
 * apps, or receiving "ACTION_HIDE_BATTERY_VIEW" all go through finishActivity. Back is swallowed.
 * "ACTION_UPDATE_BATTERY_LEVEL" broadcasts pass a new level to the fragment. While the screen is
 * up, a flag on CleanApplication is set, and both finishActivity and onDestroy clear it.
 */
package com.talterel.clean.booster.screenlock;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.base.BaseFragmentActivity;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;

import java.util.ArrayList;

public class ScreenLockActivity extends BaseFragmentActivity {

    private ViewPager mViewPager;
    private ArrayList<Fragment> fragments;
    private ScreenLockFragment screenLockFragment;
    private int batteryLevel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_screenlock);
        // FLAG_FULLSCREEN hides the status bar while the lock screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        try {
            // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when the home or recent-apps key is
            // pressed, and mHomeKeyEventReceiver reads its "reason" extra. A registration failure
            // is only printed, so onCreate still finishes.
            registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // Starting level from the "level" extra, 0 if absent. The fragment has no view yet, so its
        // setBatteryLevel only stores the value until showView applies it.
        batteryLevel = getIntent().getIntExtra("level", 0);
        fragments = new ArrayList<Fragment>();
        screenLockFragment = new ScreenLockFragment();
        screenLockFragment.setBatteryLevel(batteryLevel);

        Fragment blankFragment = new ScreenNoneFragment();

        // Order matters: index 0 is the empty page that onPageSelected treats as a dismiss, and
        // index 1 is the lock screen.
        fragments.add(blankFragment);
        fragments.add(screenLockFragment);


        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ScreenLockChangeListener());
        // Opening on page 1 means a swipe toward page 0 is the gesture that closes the lock
        // screen.
        mViewPager.setCurrentItem(1);

        CleanApplication.getInstance().setBatteryProtectorShow(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_HIDE_BATTERY_VIEW");
        filter.addAction("ACTION_UPDATE_BATTERY_LEVEL");

        try {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Both the "homekey" and "recentapps" reasons finish the activity; any other reason, or none,
     * is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    finishActivity();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    finishActivity();
                }
            }
        }
    };

    public void setBattery(int batteryLevel) {
        if (screenLockFragment != null) {
            screenLockFragment.setBatteryLevel(batteryLevel);
        }
    }

    /**
     * Handles the app's own plain-string actions registered in initView.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.d(TAG, action);
            if ("ACTION_HIDE_BATTERY_VIEW".equals(action)) {
                finishActivity();
            } else if ("ACTION_UPDATE_BATTERY_LEVEL".equals(action)) {
                // The default -1 marks a missing extra, so a broadcast without a level leaves the
                // shown level unchanged.
                int level = intent.getIntExtra("level", -1);
                if (level != -1) {
                    setBattery(level);
                }
            }
        }
    };

    /**
     * Shared exit path for swipe, home/recents, the hide broadcast, and the fragment's "close"
     * menu item. The unlock counter goes up only when the keyguard is not restricting input, that
     * is, when the device is not still locked behind it.
     */
    public void finishActivity() {
        CleanApplication.getInstance().setBatteryProtectorShow(false);
        if(!isKeyguardRestricted()) {
            int count = ConfigUtils.getInt(mContext, "USER_PRESENT_COUNT");
            ConfigUtils.setInt(mContext, "USER_PRESENT_COUNT", count+1);
        }
        finish();
        overridePendingTransition(-1, -1);
    }

    /**
     * Returns false when the KeyguardManager service is unavailable, which lets finishActivity
     * count the unlock.
     */
    public boolean isKeyguardRestricted() {
        KeyguardManager keyguard = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard != null)
            return keyguard.inKeyguardRestrictedInputMode();
        return false;
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored battery level each time the activity comes back to the foreground.
        if (screenLockFragment != null)
            screenLockFragment.showView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each unregister has its own try because unregistering a receiver that is not registered
        // throws IllegalArgumentException, and separate blocks let the second still run.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            mContext.unregisterReceiver(mHomeKeyEventReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CleanApplication.getInstance().setBatteryProtectorShow(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back leaves only the exits that go through finishActivity, plus leaving the
        // screen with home or recents.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不对返回键进行监听
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the given list as pages in list order, with page count equal to the list size.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;


        public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    public class ScreenLockChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int state) {

        }

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        /**
         * Only reaching page 0 (the empty page) closes the screen; the scroll callbacks are not
         * used.
         */
        public void onPageSelected(int position) {
            if (position == 0) {
                finishActivity();
            }
        }
    }


}
