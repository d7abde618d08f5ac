/*
 * Settings screen that loads stored flags into checkboxes and writes each change back through
 * GlobleUtils. Two of the switches also start a service, and row taps open other screens, dialogs
 * or a home-screen shortcut. A receiver for "com.change.filesize" is registered in onCreate and
 * unregistered in onDestroy. It updates the large-file size label and saves the value under
 * "largesize", the same key initView reads.
 */
package com.talterel.clean.booster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.dialog.LargeFilesDialog;
import com.talterel.clean.booster.dialog.TemperatureDialog;
import com.talterel.clean.booster.screenlock.ScreenLockService;
import com.talterel.clean.booster.service.ResidentNotifyService;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.GlobleUtils;
import com.talterel.clean.booster.utils.ShortcutUtils;
import com.talterel.clean.booster.utils.ToastUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Each checkbox mirrors one boolean setting read and written through GlobleUtils.
     */
    CheckBox cb_boost_reminder, cb_junk_reminder, cb_notification_toggle, cb_open_chargescreen,cb_temp_reminder,cb_call_reminder,cb_install_reminder;
    RelativeLayout rl_tap_boost, rl_ignore_list, rl_open_screen, choose_large_files_size,rl_temperature_list;
    /**
     * choose_file_size shows the files_size_show text followed by the stored large-file threshold.
     */
    TextView about, choose_file_size;
    /**
     * Takes the "filesize" string, shows it and saves it. For example, "50M" becomes the label
     * text plus " 50M" and is saved under "largesize".
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String filesize = intent.getStringExtra("filesize");
            choose_file_size.setText(getResources().getString(R.string.files_size_show) + " " + filesize);
            ConfigUtils.setString(SettingActivity.this, "largesize", filesize);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        BannerUtils.setTitle(this, R.string.menu_setting);
        //注册接收广播,更新文件大小
        try {
            // Registration sits in a try block, and onDestroy unregisters in its own try block, so
            // a failure on either side is only logged.
            IntentFilter filter = new IntentFilter("com.change.filesize");
            registerReceiver(broadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        rl_tap_boost = (RelativeLayout) findViewById(R.id.rl_tap_boost);
        rl_tap_boost.setOnClickListener(this);
        rl_ignore_list = (RelativeLayout) findViewById(R.id.rl_ignore_list);
        rl_ignore_list.setOnClickListener(this);
        rl_open_screen = (RelativeLayout) findViewById(R.id.rl_open_screen);
        about = (TextView) findViewById(R.id.about);
        about.setOnClickListener(this);
        choose_large_files_size = (RelativeLayout) findViewById(R.id.choose_large_files_size);
        choose_large_files_size.setOnClickListener(this);
        choose_file_size = (TextView) findViewById(R.id.choose_file_size);
        // "10M" is shown when no threshold has been saved yet.
        String filesize = ConfigUtils.getString(this, "largesize", "10M");
        choose_file_size.setText(getResources().getString(R.string.files_size_show) + " " + filesize);

        cb_boost_reminder = (CheckBox) findViewById(R.id.cb_boost_reminder);
        cb_junk_reminder = (CheckBox) findViewById(R.id.cb_junk_reminder);
        cb_notification_toggle = (CheckBox) findViewById(R.id.cb_notification_toggle);
        cb_open_chargescreen = (CheckBox) findViewById(R.id.cb_open_chargescreen);
        cb_temp_reminder = (CheckBox) findViewById(R.id.cb_temp_reminder);
        cb_call_reminder = (CheckBox) findViewById(R.id.cb_call_reminder);
        cb_install_reminder = (CheckBox) findViewById(R.id.cb_install_reminder);

        // Listeners are attached before the saved states are restored below. Any stored true value
        // therefore fires onCheckedChanged, which saves it again and, for the notification and
        // charge-screen boxes, starts their services.
        cb_boost_reminder.setOnCheckedChangeListener(this);
        cb_junk_reminder.setOnCheckedChangeListener(this);
        cb_notification_toggle.setOnCheckedChangeListener(this);
        cb_temp_reminder.setOnCheckedChangeListener(this);
        cb_call_reminder.setOnCheckedChangeListener(this);
        cb_install_reminder.setOnCheckedChangeListener(this);
        cb_open_chargescreen.setOnCheckedChangeListener(this);

        cb_boost_reminder.setChecked(GlobleUtils.isBoostRemind(this));
        cb_junk_reminder.setChecked(GlobleUtils.isJunkFileRemind(this));
        cb_notification_toggle.setChecked(GlobleUtils.isNotificationDisplay(this));
        cb_open_chargescreen.setChecked(GlobleUtils.isChargeScreenDisplay(this));
        cb_temp_reminder.setChecked(GlobleUtils.isCpuTempNtfDisplay(this));
        cb_call_reminder.setChecked(GlobleUtils.isRecentCallEnable(this));
        cb_install_reminder.setChecked(GlobleUtils.isInstallRemind(this));

        // This row opens TemperatureDialog from onClick.
        rl_temperature_list = (RelativeLayout) findViewById(R.id.rl_temperature_list);
        rl_temperature_list.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        // Only views given this listener in initView reach this switch; any other id does nothing.
        switch (v.getId()) {
            case R.id.about:
                Intent intentabout = new Intent(this, AboutActivity.class);
                startActivity(intentabout);
                break;
            case R.id.choose_large_files_size:
                // The dialog uses the MyDialog style; the size label changes only when the
                // filesize broadcast arrives.
                LargeFilesDialog largeFilesDialog = new LargeFilesDialog(SettingActivity.this, R.style.MyDialog);
                largeFilesDialog.show();
                break;
            case R.id.rl_ignore_list:
                Intent intentList = new Intent(this, IgnoreListActivity.class);
                startActivity(intentList);
                break;
            case R.id.rl_tap_boost:
                // Adds a home-screen shortcut that launches ShortcutBoostActivity, then shows the
                // toast right after the call.
                ShortcutUtils.createShortCut(mContext, new Intent(mContext, ShortcutBoostActivity.class), R.drawable.shortcut_icon, R.string.shortcut_name);
                ToastUtils.show(mContext, R.string.shortcut_create);
                break;
            case R.id.rl_temperature_list:
                TemperatureDialog temperatureDialog = new TemperatureDialog(SettingActivity.this, R.style.MyDialog);
                temperatureDialog.show();
                break;


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each case saves the new checked state under its own GlobleUtils setter; unknown ids fall
        // through to default and nothing is saved.
        switch (buttonView.getId()) {
            case R.id.cb_temp_reminder:
                //温度提醒
                GlobleUtils.setCpuTempNtfDisplay(mContext,isChecked);
                break;
            case R.id.cb_open_chargescreen:
                //开启充电屏
                GlobleUtils.setChargeScreenDisplay(mContext,isChecked);
                Intent it1 = new Intent(mContext,ScreenLockService.class);
                startService(it1);
                break;
            case R.id.cb_notification_toggle:
                //开启服务模式
                GlobleUtils.setNotificationDisplay(mContext, isChecked);
                // ResidentNotifyService is started for both states of the toggle, right after the
                // new value is saved.
                Intent it = new Intent(mContext, ResidentNotifyService.class);
                startService(it);
                break;
            case R.id.cb_boost_reminder:
                GlobleUtils.setBoostRemind(mContext, isChecked);
                break;
            case R.id.cb_junk_reminder:
                GlobleUtils.setJunkFileRemind(mContext, isChecked);
                break;
            case R.id.cb_call_reminder:
                GlobleUtils.setRecentCallEnable(mContext,isChecked);
                break;
            case R.id.cb_install_reminder:
                GlobleUtils.setInstallRemind(mContext,isChecked);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that a receiver that failed to register in onCreate does not throw here.
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
