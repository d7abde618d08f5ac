/*
 * The receiver registered in onCreate does the service's whole job. Battery-changed broadcasts
 * keep the charging flag and the percentage current, and the power and screen events use them to
 * decide when to open the lock screen or ask it to hide. onStartCommand and the receiver both
 * check the enable setting and stop the service once it is off.
 */
package com.talterel.clean.booster.screenlock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.talterel.clean.booster.application.CleanApplication;

/**
 * Runs while the charging screen is enabled. It opens ScreenLockActivity when power is connected,
 * or when the screen goes off while the phone charges, and keeps an open one informed: the battery
 * level on every change, and ACTION_HIDE_BATTERY_VIEW when power is disconnected.
 */
public class ScreenLockService extends Service {

    /**
     * Set from the plugged extra of each battery change and from the power events. SCREEN_OFF
     * opens the screen only while it is true.
     */
    private boolean isCharging;
    /**
     * Battery level in percent, as ScreenLockActivity's "level" extra expects it.
     */
    private int batteryLevel;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Sticky: the current battery state arrives right after registering.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Screen-off broadcasts reach only receivers registered in code, which is why these
        // actions are registered here rather than in the manifest.
        registerReceiver(mBatteryReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Settings starts the service on every toggle, so turning the screen off lands here.
        if (!ScreenLockUtils.isScreenLockEnable(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the receiver back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver lives exactly as long as the
        // service.
        unregisterReceiver(mBatteryReceiver);
    }

    private void showScreenLock() {
        // Already showing: ScreenLockActivity sets the flag while it is open.
        if (CleanApplication.getInstance().isBatteryProtectorShow()) {
            return;
        }
        Intent intent = new Intent(this, ScreenLockActivity.class);
        // Needed to start an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The last level received, which is 0 until the first battery-changed broadcast arrives.
        intent.putExtra("level", batteryLevel);
        startActivity(intent);
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The charging screen can also be turned off from its own menu, which does not
            // restart this service.
            if (!ScreenLockUtils.isScreenLockEnable(context)) {
                stopSelf();
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percent. For example, level 45 on a scale of 50 gives 45 * 100 / 50 =
                // 90. Multiplying first keeps the integer division from truncating to 0 or 1.
                batteryLevel = level * 100 / scale;
                // Any nonzero plugged value counts as charging: AC, USB or wireless.
                isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
                Intent update = new Intent("ACTION_UPDATE_BATTERY_LEVEL");
                update.putExtra("level", batteryLevel);
                // Sent on every battery change, whether charging or not.
                sendBroadcast(update);
            } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                isCharging = true;
                // Connecting power opens the screen immediately, even while the display is on.
                showScreenLock();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (isCharging) {
                    showScreenLock();
                }
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                isCharging = false;
                // Only a hide broadcast is sent. Whether the open screen actually closes is up to
                // whatever receives it.
                sendBroadcast(new Intent("ACTION_HIDE_BATTERY_VIEW"));
            }
        }
    };
}
