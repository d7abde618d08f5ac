/*
 * Runs for each action delivered to this receiver, logging it and counting ACTION_USER_PRESENT
 * unlocks in ConfigUtils under "USER_PRESENT_COUNT". It then starts PhoneBoostService when boost
 * or junk-file reminders are on, and ScreenLockService when the screen lock is enabled, using the
 * same checks as AppListenerReceiver. ScreenLockActivity.finishActivity increments the same
 * counter.
 */
package com.talterel.clean.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talterel.clean.booster.screenlock.ScreenLockService;
import com.talterel.clean.booster.screenlock.ScreenLockUtils;
import com.talterel.clean.booster.service.PhoneBoostService;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.GlobleUtils;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action=intent.getAction();
            DLog.d("BootReceiver", "action: " + action);

            boolean isPowerConnected =Intent.ACTION_POWER_CONNECTED.equals(action);
            boolean isPowerDisconnected =Intent.ACTION_POWER_DISCONNECTED.equals(action);
            boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(action);
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // The count is read and written back with one more, and this key is shared with
                // ScreenLockActivity.finishActivity.
                int count = ConfigUtils.getInt(context, "USER_PRESENT_COUNT");
                ConfigUtils.setInt(context, "USER_PRESENT_COUNT", count+1);
            }

            boolean isConnect = ConnectivityManager.CONNECTIVITY_ACTION.equals(action);

            // This is not limited to boot: any action the receiver gets, including power and
            // connectivity changes, restarts the enabled services.
            if (GlobleUtils.isBoostRemind(context) || GlobleUtils.isJunkFileRemind(context)) {
                Intent startIntent = new Intent(context, PhoneBoostService.class);
                context.startService(startIntent);
            }

            if (ScreenLockUtils.isScreenLockEnable(context)) {
                Intent startIntent = new Intent(context, ScreenLockService.class);
                context.startService(startIntent);
            }

        }
    }




}
