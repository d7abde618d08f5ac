/*
 * Renders the charging lock page: a blurred background, the clock and date, a charge progress
 * ring, an estimated time to full, and a row of three charge stages that highlights the current
 * one. One receiver, registered once in initView and released in onDestroy, drives it. Battery
 * broadcasts update the percentage, the estimate and the stage, and time-tick broadcasts refresh
 * the clock. setBatteryLevel, fed by ScreenLockActivity, only stores a level until the view is
 * shown. Once shown, it keeps a baseline level and time in ConfigUtils to measure how long a
 * two-percent rise takes. The "more" icon opens a menu that turns the charge screen off.
 */
package com.talterel.clean.booster.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseFragment;
import com.talterel.clean.booster.quickaction.ActionItem;
import com.talterel.clean.booster.quickaction.QuickAction;
import com.talterel.clean.booster.utils.BlurBitmapUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.GlobleUtils;
import com.talterel.clean.booster.widget.ChargeProgressView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class ScreenLockFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_time, tv_date, tv_speed, tv_continuous, tv_trickle, tv_charge_left, tv_progress;
    private ImageView iv_more, iv_charge_style, iv_speed, iv_continuous, iv_trickle;
    private LinearLayout ll_style,ll_time;
    private RelativeLayout rl_all;
    private View mView;
    private QuickAction mQuickAction;
    private ChargeProgressView chargeProgressView;
    /**
     * Estimated minutes for a full charge from empty: 300 on USB, 150 otherwise, set on each
     * battery broadcast.
     */
    private int chargeTime;
    private int batteryLevel;
    /**
     * Makes initView run once per fragment instance, because onCreateView can run again and reuses
     * mView.
     */
    private boolean init=false;
    int[] emptyIntArray = new int[0];
    private LinearLayout rl_ad_view;
    private LinearLayout item1;
    private LinearLayout item2;
    private LinearLayout item3;
    /**
     * Filled by initAdView with item1, item2 and item3 in that order.
     */
    private List<LinearLayout> views = new ArrayList<>() ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated once; later calls reuse the same view tree and its looked-up
        // widgets.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_screenlock, container, false);
        }

        // A reused view can still be attached to its earlier container. Clearing that parent
        // detaches it so it can be returned and attached again.
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeAllViewsInLayout();
        }
        if(!init) {
            initView();
        }
        return mView;
    }

    private void initView() {
     init=true;
        tv_time = (TextView) mView.findViewById(R.id.tv_time);
        tv_date = (TextView) mView.findViewById(R.id.tv_date);
        tv_speed = (TextView) mView.findViewById(R.id.tv_speed);
        tv_continuous = (TextView) mView.findViewById(R.id.tv_continuous);
        tv_trickle = (TextView) mView.findViewById(R.id.tv_trickle);
        tv_charge_left = (TextView) mView.findViewById(R.id.tv_charge_left);
        tv_progress = (TextView) mView.findViewById(R.id.tv_progress);

        iv_more = (ImageView) mView.findViewById(R.id.iv_more);
        iv_charge_style = (ImageView) mView.findViewById(R.id.iv_charge_style);

        iv_speed = (ImageView) mView.findViewById(R.id.iv_speed);
        iv_continuous = (ImageView) mView.findViewById(R.id.iv_continuous);
        iv_trickle = (ImageView) mView.findViewById(R.id.iv_trickle);

        ll_style = (LinearLayout) mView.findViewById(R.id.ll_style);
        rl_all = (RelativeLayout) mView.findViewById(R.id.rl_all);
        ll_time=(LinearLayout)mView.findViewById(R.id.ll_time);

        chargeProgressView = (ChargeProgressView) mView.findViewById(R.id.chargeProgressView);

        // A blurred copy of the background drawable becomes the backdrop of rl_all.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.background);
        Bitmap bb = bd.getBitmap();
        bb = BlurBitmapUtils.blur(mContext, bb);
        BitmapDrawable db = new BitmapDrawable(bb);
        rl_all.setBackground(db);

        initQuickAction();
        iv_more.setOnClickListener(this);

        // The clock is filled at once; later updates come from ACTION_TIME_TICK, once a minute.
        updateTime(tv_time, tv_date);

        chargeProgressView.setVisibility(View.VISIBLE);
        ll_style.setVisibility(View.VISIBLE);
        ConfigUtils.setInt(mContext,"timeglag",1);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ACTION_TIME_TICK only reaches receivers registered in code. ACTION_BATTERY_CHANGED is
        // sticky, so registering delivers the latest battery state straight away and fills the
        // ring before any change.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        try {
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        initAdView();
    }

    private void initAdView() {
        rl_ad_view = (LinearLayout) mView.findViewById(R.id.rl_ad_view);
        item1 = (LinearLayout) mView.findViewById(R.id.item1);
        views.add(item1);
        item2 = (LinearLayout) mView.findViewById(R.id.item2);
        views.add(item2);
        item3 = (LinearLayout) mView.findViewById(R.id.item3);
        views.add(item3);
    }

    /**
     * The level is always stored first. The timing logic runs only while the view is visible, so a
     * call made before the view exists just saves the value for showView.
     */
    public void setBatteryLevel(int level) {
        batteryLevel=level;
        if (mView == null || !mView.isShown())
            return;

        // With a baseline saved, a level exactly 2 above the saved "percent" stores half the
        // elapsed seconds as "timeflag". The default -2 means an unsaved percent only matches at
        // level 0.
        if(ConfigUtils.getLong(mContext,"firsttime",0)!=0) {
            if(level-ConfigUtils.getInt(mContext,"percent",-2)==2) {
                long time = (System.currentTimeMillis() - ConfigUtils.getLong(mContext, "firsttime")) / 1000;
                // The cast applies to time before the division. For example, going from 40 to 42
                // in 600 s stores 600 / 2 = 300.
                ConfigUtils.setInt(mContext,"timeflag",(int) time/2);
                DLog.i("timeflag1","--->"+ConfigUtils.getInt(mContext,"timeflag"));
            }

        }
        // While "timeflag" is still 0, each call resets the baseline to the current level and
        // time. After a nonzero value is stored, the baseline stays fixed.
        if(ConfigUtils.getInt(mContext,"timeflag",0)==0){
            long current_time = System.currentTimeMillis();
            ConfigUtils.setInt(mContext,"percent",level);
            ConfigUtils.setLong(mContext,"firsttime",current_time);
            DLog.i("timeflag","--->"+current_time);
            }

    }

    public void showView() {
        DLog.d(TAG, "showView");
        if (mView == null || !mView.isShown())
            return;

        // Replays the level saved earlier, now that the view is showing.
        setBatteryLevel(batteryLevel);
    }

    private void updateTime(TextView timeView, TextView dataView) {
        Calendar mCalendar = Calendar.getInstance();
        // The clock is always computed in GMT+8, whatever the device time zone.
        mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mMonth = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
        String mWay = intChangWeek(mCalendar.get(Calendar.DAY_OF_WEEK));
        String mHour = String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
        String mMinute = String.valueOf(mCalendar.get(Calendar.MINUTE));

        // Only the minute is padded, so 9:05 shows as "9:05" rather than "09:05".
        if (mMinute.length() != 2) {
            mMinute = "0" + mMinute;
        }

        if (dataView != null) {
            dataView.setText(mMonth + "月" + mDay + "日 " + mWay);
        }
        if (timeView != null) {
            timeView.setText(mHour + ":" + mMinute);
        }
    }

    private String intChangWeek(int i) {
        String str = "";
        final String[] mWeekday = new String[]{"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
        // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7)
        if (i >= Calendar.SUNDAY && i <= Calendar.SATURDAY) {
            // Maps Sunday=1 to (1+5)%7=6, the last entry, and Monday=2 to 0, the first entry,
            // since the array starts on Monday.
            str = mWeekday[(i + 5) % 7];
        }
        return str;
    }


    /**
     * Style 0, 1 and 2 mark the speed, continuous and trickle rows green, turn the other two
     * white, and set the matching large icon. Any value other than 0 or 1 acts as 2.
     */
    private void styleClick(int style) {
        // Below 100% the rows that a full charge hid are shown again.
        chargeProgressView.setVisibility(View.VISIBLE);
        ll_style.setVisibility(View.VISIBLE);
        ll_time.setVisibility(View.VISIBLE);
        if (style == 0) {
            iv_speed.setImageResource(R.mipmap.speed_checked);
            tv_speed.setTextColor(getResources().getColor(R.color.screen_green));

            iv_continuous.setImageResource(R.mipmap.continuous_white);
            tv_continuous.setTextColor(getResources().getColor(R.color.white));

            iv_trickle.setImageResource(R.mipmap.trickle_white);
            tv_trickle.setTextColor(getResources().getColor(R.color.white));

            iv_charge_style.setImageResource(R.mipmap.speed_big);

        } else if (style == 1) {
            iv_speed.setImageResource(R.mipmap.speed_white);
            tv_speed.setTextColor(getResources().getColor(R.color.white));

            iv_continuous.setImageResource(R.mipmap.continuous_checked);
            tv_continuous.setTextColor(getResources().getColor(R.color.screen_green));

            iv_trickle.setImageResource(R.mipmap.trickle_white);
            tv_trickle.setTextColor(getResources().getColor(R.color.white));

            iv_charge_style.setImageResource(R.mipmap.continuous_big);

        } else {
            iv_speed.setImageResource(R.mipmap.speed_white);
            tv_speed.setTextColor(getResources().getColor(R.color.white));

            iv_continuous.setImageResource(R.mipmap.continuous_white);
            tv_continuous.setTextColor(getResources().getColor(R.color.white));

            iv_trickle.setImageResource(R.mipmap.trickle_checked);
            tv_trickle.setTextColor(getResources().getColor(R.color.screen_green));

            iv_charge_style.setImageResource(R.mipmap.trickle_big);

        }
    }

    /**
     * One menu item turns the charge-screen setting off through GlobleUtils and closes the host.
     * The cast assumes the fragment sits in a ScreenLockActivity.
     */
    private void initQuickAction() {
        mQuickAction = new QuickAction(iv_more);
        ActionItem aboutItem = new ActionItem();
        aboutItem.setTitle(getString(R.string.close_charge_screen));
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQuickAction.dismiss();
                GlobleUtils.setChargeScreenDisplay(mContext, false);
                ((ScreenLockActivity) mActivity).finishActivity();
            }
        });
        mQuickAction.addActionItem(aboutItem);
    }

    /**
     * Drives the whole display: battery broadcasts update the progress and stage, and time ticks
     * update the clock.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DLog.d(TAG, action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                ScreenLockUtils.isScreenLockEnable(context);
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                boolean isCharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) == BatteryManager.BATTERY_STATUS_CHARGING;
                boolean isUsbPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;
                if (isUsbPlugged) {
                    chargeTime = 300;
                } else {
                    chargeTime = 150;
                }
                int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);// 获得当前电量
                int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);// 获得总电量
                // EXTRA_LEVEL is scaled to percent, for example 45 of 100 gives 45, and 90 of 200
                // gives 45.
                int percent = current * 100 / total;

                tv_progress.setText(percent + "%");
                chargeProgressView.setProgress(percent);

                // Remaining minutes grow with the missing percent: on USB at 45%, 300 * 55 / 100 =
                // 165, shown as 2 hours and 45 minutes.
                int minutesLeft = (chargeTime * (100 - percent)) / 100;
                tv_charge_left.setText(minutesLeft / 60 + "小时" + minutesLeft % 60 + "分钟");
                // Up to 50% is stage 0, 51 to 89% is stage 1, and 90 to 99% is stage 2. At exactly
                // 100%, the ring, the stage row and the time row are hidden and a full-charge
                // image is shown.
                if (percent <= 50) {
                    styleClick(0);
                } else if (50 < percent && percent < 90) {
                    styleClick(1);
                } else if (percent >= 90 && percent < 100) {
                    styleClick(2);
                } else if (percent == 100) {
                    chargeProgressView.setVisibility(View.GONE);
                    iv_charge_style.setImageResource(R.drawable.chargefull);
                    ll_style.setVisibility(View.GONE);
                    ll_time.setVisibility(View.GONE);
                }

            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateTime(tv_time, tv_date);
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {
        // The "more" icon opens the quick-action menu built in initQuickAction.
        if (v.getId() == R.id.iv_more) {
            mQuickAction.show();
        }
    }


}
