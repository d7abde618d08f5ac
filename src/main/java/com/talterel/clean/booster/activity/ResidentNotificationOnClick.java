/*
 * Serves as a short-lived trampoline for taps on the resident notification. It reads the "id"
 * extra; for 1001 it also reads the "fuction" extra and either opens a feature screen or toggles
 * audio, Wi-Fi or the flashlight. For 4001 it records a timestamp and opens the CPU cooler. After
 * acting it finishes itself, and closeStatusBar collapses the notification shade through
 * reflection.
 */
package com.talterel.clean.booster.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.talterel.clean.booster.service.ResidentNotifyService;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.Constants;
import com.talterel.clean.booster.utils.ResidenNotifyUtil;

import java.lang.reflect.Method;

public class ResidentNotificationOnClick extends Activity {
    /**
     * Request code taken from the launching intent in onCreate; a missing extra gives 0, which
     * matches neither branch.
     */
    int id = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        id = getIntent().getIntExtra("id", 0);
        // 1001 means a feature button was tapped and "fuction" names it; a value that matches no
        // branch leaves this activity open.
        if (id == 1001) {
            String func = getIntent().getStringExtra("fuction");
            if (func.equals("clean")) {
                Intent intent = new Intent(ResidentNotificationOnClick.this, JunkCleanActivity.class);
                // Each screen launch adds NEW_TASK and from_notify=true, then finishes so this
                // trampoline does not stay in the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify", true);
                startActivity(intent);
                finish();
            } else if (func.equals("boost")) {
                Intent intent = new Intent(ResidentNotificationOnClick.this, ShortcutBoostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify", true);
                startActivity(intent);
                finish();

            } else if (func.equals("cooler")) {
                Intent intent = new Intent(ResidentNotificationOnClick.this, CpuCoolerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from_notify", true);
                startActivity(intent);
                finish();
            } else if (func.equals("audio")) {
                // After the util changes the audio state, starting ResidentNotifyService again
                // delivers a new start command to the service.
                ResidenNotifyUtil.setAudioState(this);
                startService(new Intent(this, ResidentNotifyService.class));
                finish();
            } else if (func.equals("flashlight")) {

                // The current flashlight state is read first because the broadcast below sends its
                // opposite.
                boolean flashState = ResidenNotifyUtil.getFlashLightState(this);

                //true开启了，false关闭了
                if (Constants.isOpenFlight) {
                    // If the light is off the broadcast carries state=true; if it is on,
                    // state=false.
                    Intent switchLight = new Intent("com.refresh.lightstate");

                    if (!flashState) { //如果闪光灯没开，打开闪光灯
                        switchLight.putExtra("state", true);
                        sendBroadcast(switchLight);
                        finish();
                    } else { //如果闪光灯开了，关闭闪光灯
                        switchLight.putExtra("state", false);
                        sendBroadcast(switchLight);
                        finish();
                    }
                    // finish() does not return early, so the status bar is still collapsed after
                    // the broadcast.
                    closeStatusBar(this);

                } else { //手电筒没有开启
                    Intent intent = new Intent(this, FlashLightActivity.class);
                    intent.putExtra("state", true);
                    startActivity(intent);
                    finish();
                    closeStatusBar(this);
                }

            } else if (func.equals("wifi")) {
                ResidenNotifyUtil.swichWifiState(this);
                // The service start is posted on this thread's looper 2000 ms after the Wi-Fi
                // switch, and it still runs after finish() below because the callback is never
                // removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startService(new Intent(ResidentNotificationOnClick.this, ResidentNotifyService.class));
                    }
                }, 2000);
                finish();
                closeStatusBar(this);
            }
        } else if (id == 4001) {
            // Stores the current time under "last_show_cpu_high_notification" before the cooler
            // opens.
            ConfigUtils.setLong(this,"last_show_cpu_high_notification", System.currentTimeMillis());
            Intent intent = new Intent(ResidentNotificationOnClick.this, CpuCoolerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("from_notify", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses "collapse" up to API 16 (JELLY_BEAN) and "collapsePanels" after it. Any failure, such
     * as a missing method, is caught and printed, so callers carry on.
     */
    public static void closeStatusBar(Context context) {
        try {
            Object statusBarManager = context.getSystemService("statusbar");
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusBarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
