/*
 * Reacts to package install and removal broadcasts, then keeps the app's background services
 * running. On a removal that is not part of an update, it starts AppUninstallservice with the
 * package name when junk-file reminders are on. That start is throttled per package through a
 * timestamp in ConfigUtils. On an install of any other app that has a readable label, it records
 * the app in AppListUtils and, if install reminders are on, opens AppInstallRemindActivity. Then,
 * whatever the action, it starts PhoneBoostService and ScreenLockService when their settings are
 * enabled.
 */
package com.talterel.clean.booster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.talterel.clean.booster.activity.AppInstallRemindActivity;
import com.talterel.clean.booster.dao.AppListUtils;
import com.talterel.clean.booster.screenlock.ScreenLockService;
import com.talterel.clean.booster.screenlock.ScreenLockUtils;
import com.talterel.clean.booster.service.AppUninstallservice;
import com.talterel.clean.booster.service.PhoneBoostService;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.GlobleUtils;
import com.talterel.clean.booster.utils.PackageUtils;

import java.net.URI;

public class AppListenerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null)
                DLog.i("AppListenerReceiver", "action: " + action);

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // For a package URI such as "package:com.example.app", the scheme-specific part is
                // "com.example.app".
                String packageName = URI.create(intent.getDataString())
                        .getSchemeSpecificPart();

                // EXTRA_REPLACING is true when the removal is one step of an app update, so an
                // update never counts as an uninstall here.
                boolean isReplaceApp = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (GlobleUtils.isJunkFileRemind(context) && !isReplaceApp
                        && !TextUtils.isEmpty(packageName)) {

                    // The throttle key includes the package name, so removing two different apps
                    // in a row still gives a reminder for each.
                    String key = "me_uninstall_" + packageName;
                    long last_remind_time = ConfigUtils.getLong(context, key, 0);
                    // At most one reminder per package every 3 minutes (3*60*1000 = 180000 ms);
                    // with no time stored, the default 0 lets it through. The time is stored when
                    // the service is started.
                    if ((System.currentTimeMillis() - last_remind_time) > 3*60*1000) {
                        Intent i = new Intent(context, AppUninstallservice.class);
                        i.putExtra("packageName", packageName);
                        context.startService(i);
                        ConfigUtils.setLong(context, key, System.currentTimeMillis());
                    }
                }
            }
            // Install branch: the app list and the reminder only see newly added packages, not the
            // removal handled above.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = URI.create(intent.getDataString())
                        .getSchemeSpecificPart();

                // The app's own package is skipped, so installing or updating this app never
                // reminds about itself.
                if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                    String appName = PackageUtils.getAppName(context, packageName);
                    // An empty label from PackageUtils skips both the list entry and the reminder,
                    // so the list only gains named apps.
                    if (!TextUtils.isEmpty(appName)) {
                        AppListUtils.getInstance().addApp(context, packageName, appName);

                        if (GlobleUtils.isInstallRemind(context))
                        AppInstallRemindActivity.start(context, packageName, appName);
                    }


                }
            }

            // This runs for every action received, after any package handling. Starting a service
            // that is already running delivers another start command rather than a second
            // instance.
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
