/*
 * Runs a background Android service that keeps a resident notification with six shortcut buttons
 * and shows the current sound, Wi-Fi and flashlight states, and polls CPU temperature while the
 * screen is on. onCreate registers a screen receiver and starts a Handler loop that reads the
 * temperature every 5 seconds. On API 23 and lower it also looks up the foreground methods by
 * reflection to raise the service's priority. onStartCommand starts companion services and then
 * shows or cancels the resident notification (id 1001), depending on a setting. A reading of 65 or
 * more can post a separate high-temperature notification (id 10003) at most once every three
 * hours; screen-off stops the loop, and screen-on restarts it with a fresh count.
 */
package com.talterel.clean.booster.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.activity.CpuCoolerActivity;
import com.talterel.clean.booster.activity.ResidentNotificationOnClick;
import com.talterel.clean.booster.notification.model.NotificationCenter;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.CustomEventUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.GlobleUtils;
import com.talterel.clean.booster.utils.ResidenNotifyUtil;
import com.talterel.clean.booster.utils.TempUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 常驻通知数据
 */
public class ResidentNotifyService extends Service {
    /**
     * Builder, notification and views of the resident notification. refreshTempIconNotification
     * reuses them to redraw only the temperature icon, and showHighTempNotification also reassigns
     * builder.
     */
    NotificationCompat.Builder builder;
    Notification notification;
    private RemoteViews remoteViews;

    /**
     * Parameter type lists for Class.getMethod. They must match startForeground(int,
     * Notification), stopForeground(boolean) and setForeground(boolean) exactly, or the lookup
     * throws NoSuchMethodException.
     */
    private static final Class<?>[] mSetForegroundSignature = new Class[]{
            boolean.class};
    private static final Class<?>[] mStartForegroundSignature = new Class[]{
            int.class, Notification.class};
    private static final Class<?>[] mStopForegroundSignature = new Class[]{
            boolean.class};

    /**
     * Set only in onCreate, and only on API 23 and lower. A null means the lookup failed, and the
     * compat helpers then fall back or do nothing.
     */
    private Method mSetForeground;
    private Method mStartForeground;
    private Method mStopForeground;
    /**
     * Argument arrays reused for each reflective call; mSetForegroundArgs serves both starting
     * (true) and stopping (false).
     */
    private Object[] mSetForegroundArgs = new Object[1];
    private Object[] mStartForegroundArgs = new Object[2];
    private Object[] mStopForegroundArgs = new Object[1];

    Context context;
    TempUtils tempUtils;
    /**
     * Last drawn temperature step (1 to 3). It starts at 0, which no step equals, so the first
     * refresh always draws the icon.
     */
    int lastCpuTempIcon;
    /**
     * Set by the screen receiver; while it is true the polling Handler returns without reading or
     * rescheduling.
     */
    private boolean isScreenOff = false;
    /**
     * Number of readings since creation or the last screen change; the loop stops once it reaches
     * 120.
     */
    private int tempScanCount;
    /**
     * Latest CPU reading from TempUtils.getCpuTempC, compared against the 60 and 65 thresholds.
     */
    int tempture;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        IntentFilter intFilt = new IntentFilter();
        intFilt.addAction(Intent.ACTION_BATTERY_CHANGED);
        intFilt.addAction(Intent.ACTION_SCREEN_OFF);
        intFilt.addAction(Intent.ACTION_SCREEN_ON);
        // Registered here and unregistered in onDestroy; the pair must stay matched, or
        // unregisterReceiver throws.
        registerReceiver(batteryChangeReceiver, intFilt);

        if (tempUtils == null) {
            tempUtils = new TempUtils(this);
        }
        tempScanCount = 0;
        if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
            // Clearing any pending message 0 first keeps a single poll chain queued; the first
            // reading comes after 5 seconds.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 5000);
        }
        // The reflection path runs only up to API 23; on newer versions the service is not put in
        // the foreground here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            try {
                mStartForeground = getClass().getMethod("startForeground",
                        mStartForegroundSignature);
                mStopForeground = getClass().getMethod("stopForeground",
                        mStopForegroundSignature);
            } catch (NoSuchMethodException e) {
                // Both are cleared together so that the start and stop helpers fall back to
                // setForeground as a pair.
                mStopForeground = mStartForeground = null;
                try {
                    mSetForeground = getClass().getMethod("setForeground",
                            mSetForegroundSignature);
                } catch (NoSuchMethodException e2) {
                    // setForeground is not available either
                }
            }
            // Whichever method was found puts the service in the foreground.
            try {
                gainPriority();
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs a resume event with the class's simple name on every start request.
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_RESUME, CustomEventUtils.EVENT_KEY_CLASS, getClass().getSimpleName());

        // CoreService is started on each call; ListenerCallService is started only when the
        // recent-call setting is on.
        Intent intent2 = new Intent(this, com.talterel.clean.booster.service.CoreService.class);
        startService(intent2);
        if (GlobleUtils.isRecentCallEnable(this)) {
            Intent intent4 = new Intent(this, com.talterel.clean.booster.service.ListenerCallService.class);
            startService(intent4);
        }

        // When enabled, the resident notification is rebuilt on every start command, so its sound,
        // Wi-Fi and flashlight states refresh then; otherwise id 1001 is cancelled.
        if (GlobleUtils.isNotificationDisplay(context)) {
            showNofiticationBar();
        } else {
            hideNotificationBar();
        }

        try {
            MobclickAgent.onResume(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * 显示常驻通知
     */
    private void showNofiticationBar() {
        // A fresh RemoteViews on each call, stored in the field so refreshTempIconNotification can
        // later change just the temperature icon.
        remoteViews = new RemoteViews(getPackageName(), R.layout.notify_resident);

        builder = NotificationCenter.getNotificationBuilder(this);
        builder.setSmallIcon(R.drawable.icon_notify_clean);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        // 垃圾清理
        Intent cleanIntent = new Intent(this, ResidentNotificationOnClick.class);
        // All six buttons send id 1001 and a "fuction" extra naming their action.
        cleanIntent.putExtra("id", 1001);
        cleanIntent.putExtra("fuction", "clean");
        // Each button gets its own request code (1 to 6). The six intents differ only in extras,
        // which PendingIntent ignores when matching, so a shared code with FLAG_UPDATE_CURRENT
        // would make every button deliver the last extras.
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(context, 1, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_clean, cleanPendingIntent);

        //手机加速
        Intent boostIntent = new Intent(context, ResidentNotificationOnClick.class);
        boostIntent.putExtra("id", 1001);
        boostIntent.putExtra("fuction", "boost");
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context, 2, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_boost, boostPendingIntent);

        //cpu 降温
        Intent coolerIntent = new Intent(context, ResidentNotificationOnClick.class);
        coolerIntent.putExtra("id", 1001);
        coolerIntent.putExtra("fuction", "cooler");
        PendingIntent coolerPendingIntent = PendingIntent.getActivity(context, 3, coolerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_temp, coolerPendingIntent);

        //音频管理
        Intent audioIntent = new Intent(context, ResidentNotificationOnClick.class);
        audioIntent.putExtra("id", 1001);
        audioIntent.putExtra("fuction", "audio");
        PendingIntent audioPendingIntent = PendingIntent.getActivity(context, 4, audioIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_sound, audioPendingIntent);

        // 手机手电筒
        Intent lightIntent = new Intent(context, ResidentNotificationOnClick.class);
        lightIntent.putExtra("id", 1001);
        lightIntent.putExtra("fuction", "flashlight");
        PendingIntent lightPendingIntent = PendingIntent.getActivity(context, 5, lightIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_flashlight, lightPendingIntent);

        // wifi管理
        Intent wifiIntent = new Intent(context, ResidentNotificationOnClick.class);
        wifiIntent.putExtra("id", 1001);
        wifiIntent.putExtra("fuction", "wifi");
        PendingIntent wifiPendingIntent = PendingIntent.getActivity(context, 6, wifiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.ll_wifi, wifiPendingIntent);


        //检测手机音频模式
        int audio_state = ResidenNotifyUtil.getAudioState(context);
        if (audio_state == AudioManager.RINGER_MODE_VIBRATE) {
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(getResources(), R.drawable.notify_shock));
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_vibrate));

        } else if (audio_state == AudioManager.RINGER_MODE_NORMAL) {
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(getResources(), R.drawable.notify_sound));
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_sound));
        } else if (audio_state == AudioManager.RINGER_MODE_SILENT) {
            remoteViews.setImageViewBitmap(R.id.iv_audio_state, BitmapFactory.decodeResource(getResources(), R.drawable.notify_mute));
            remoteViews.setTextViewText(R.id.tv_audio_state, getString(R.string.fuction_mute));
        }

        //检测wifi状态
        int wifiState = ResidenNotifyUtil.wifiState(context);
        DLog.e("wifiStatewifiState",wifiState+"wifiStatewifiState");
        // "Enabling" counts as on, so the icon shows on before Wi-Fi is fully up. Disabled,
        // disabling and unknown states all show off.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
            remoteViews.setImageViewBitmap(R.id.iv_wifi_state, BitmapFactory.decodeResource(getResources(), R.drawable.notify_wifi_on));
        } else {
            remoteViews.setImageViewBitmap(R.id.iv_wifi_state, BitmapFactory.decodeResource(getResources(), R.drawable.notify_wifi_off));
        }

        //检测手机闪光灯状态
        if (ResidenNotifyUtil.getFlashLightState(context)) {
            remoteViews.setImageViewBitmap(R.id.iv_flashlight_icon, BitmapFactory.decodeResource(getResources(), R.drawable.notify_lighton));
        } else {
            remoteViews.setImageViewBitmap(R.id.iv_flashlight_icon, BitmapFactory.decodeResource(getResources(), R.drawable.notify_lightoff));
        }
        builder.setContent(remoteViews);
        notification = builder.build();
        // The assignment replaces every flag the builder set, including auto-cancel, leaving an
        // ongoing notification the user cannot swipe away.
        notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        NotificationCenter.showNotify(context, notification, 1001);
    }

    /**
     * 隐藏常驻通知
     */
    private void hideNotificationBar() {
        // Cancels only id 1001; a high-temperature notification (10003) that is showing is left
        // alone.
        NotificationCenter.cancelNotification(this, 1001);
    }


    /**
     * 显示高温通知
     */
    private void showHighTempNotification() {
        // The last show time is kept in ConfigUtils under "show_hightemp_notification". Example:
        // two hours after a showing, the difference is 7,200,000 ms, which is not above
        // 10,800,000, so nothing is posted; after three hours and one minute it is.
        long timeDiff = System.currentTimeMillis() - ConfigUtils.getLong(context, "show_hightemp_notification");
        long time_3h = 3 * 60 * 60 * 1000;
        if (timeDiff > time_3h) {
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notify_hightemp);
            builder = NotificationCenter.getNotificationBuilder(this);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setSmallIcon(R.drawable.ic_notify_shortcut_cpu_cooler);
            Intent intent2 = new Intent(context, CpuCoolerActivity.class);
            // NEW_TASK lets the activity start from the service's context; the launch is marked
            // with from_notify set to true.
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("from_notify", true);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent2);
            builder.setContent(remoteViews);
            Notification notification3 = builder.build();
            // Flags are replaced with auto-cancel alone, so this notification, unlike 1001, can be
            // swiped away and goes away when tapped.
            notification3.flags = Notification.FLAG_AUTO_CANCEL;
            // Id 10003 is its own, so the resident notification (1001) stays.
            NotificationCenter.showNotify(this, notification3, 10003);
            // The timestamp is written only after posting, which starts a new three-hour window.
            ConfigUtils.setLong(context,"show_hightemp_notification",System.currentTimeMillis());
            CustomEventUtils.commitEvent(CustomEventUtils.EVENT_NOTIFY_TEMPERATURE);

        }
    }


    /**
     * 刷新常驻通知温度显示
     */
    public void refreshTempIconNotification() {
        // Needs the views and builder from an earlier showNofiticationBar. If either is missing
        // but the setting is on, the whole bar is built instead.
        if (remoteViews != null && builder != null && GlobleUtils.isNotificationDisplay(context)) {
            int tempIcon = 1;
            // Steps: below 60 is 1 (gray), 60 to 64 is 2 (yellow), 65 and up is 3 (red). For
            // example, a reading of 62 gives step 2.
            if (tempture < 60) {
                tempIcon = 1;
            } else if (tempture >= 60 && tempture < 65) {
                tempIcon = 2;
            } else {
                tempIcon = 3;
            }
            // Reposts only when the step changes, so a run of readings in the same band does not
            // rebuild the notification.
            if (tempIcon != lastCpuTempIcon) {
                lastCpuTempIcon = tempIcon;
                if (tempIcon == 1) {
                    remoteViews.setImageViewBitmap(R.id.iv_cputemp_icon, BitmapFactory.decodeResource(getResources(), R.drawable.bar_tempture_gray));
                } else if (tempIcon == 2) {
                    remoteViews.setImageViewBitmap(R.id.iv_cputemp_icon, BitmapFactory.decodeResource(getResources(), R.drawable.bar_tempture_yellow));
                } else {
                    remoteViews.setImageViewBitmap(R.id.iv_cputemp_icon, BitmapFactory.decodeResource(getResources(), R.drawable.bar_tempture_red));
                }
                builder.setContent(remoteViews);
                notification = builder.build();
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                NotificationCenter.showNotify(this, notification, 1001);
            }

        } else if (GlobleUtils.isNotificationDisplay(context)) {
            showNofiticationBar();
        }
    }

    /**
     * 状态监听
     */
    BroadcastReceiver batteryChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen-off resets the count and drops the queued poll, so no readings happen while
            // the screen is off. Battery broadcasts match neither branch and change nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                DLog.e("屏幕状态", "ACTION_SCREEN_OFF");
                isScreenOff = true;
                tempScanCount = 0;
                mHandler.removeMessages(0);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                DLog.e("屏幕状态", "ACTION_SCREEN_ON");
                isScreenOff = false;
                // Screen-on gives a fresh budget of 120 readings and restarts the chain after 5
                // seconds if either notification setting is on.
                tempScanCount = 0;
                if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    };


    /**
     * Bound to the Looper of the thread that constructs the service, the main thread. Each message
     * 0 takes one reading and schedules the next.
     */
    android.os.Handler mHandler = new android.os.Handler(new android.os.Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (isScreenOff) {
                return false;
            }
            // 120 readings 5 seconds apart make 600 seconds; after that the chain ends until the
            // next screen-on.
            if (tempScanCount >= 120) {
                //10分钟
                return false;
            }
            tempScanCount++;
            if (tempUtils != null) {
                tempture = tempUtils.getCpuTempC();
                DLog.e("cpu温度获取", tempture + "cpu温度获取");
                // 65 degrees and above is high, the red step of the toolbar's temperature icon.
                if (GlobleUtils.isCpuTempNtfDisplay(context) && tempture >= 65) {
                    showHighTempNotification();
                }
                // The next reading is queued only while a setting still wants it, so turning both
                // settings off ends the loop after the current message.
                if (GlobleUtils.isNotificationDisplay(context) || GlobleUtils.isCpuTempNtfDisplay(context)) {
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            MobclickAgent.onPause(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Same version gate as onCreate, because the reflected methods are looked up only
            // there.
            stopForegroundCompat(64);
        }
        // Unregistering and clearing message 0 stop screen events and queued polls from reaching
        // the destroyed service.
        unregisterReceiver(batteryChangeReceiver);
        mHandler.removeMessages(0);
        tempScanCount = 0;
    }


    private void gainPriority() {
        // Puts the service in the foreground under id 64, using a Notification built with the
        // no-argument constructor.
        startForegroundCompat(64, new Notification());
    }

    private void startForegroundCompat(int id, Notification notification) {
        // Prefers startForeground. setForeground(true) is tried only when startForeground was not
        // found, and nothing happens if neither was.
        if (mStartForeground != null) {
            mStartForegroundArgs[0] = Integer.valueOf(id);
            mStartForegroundArgs[1] = notification;
            invokeMethod(mStartForeground, mStartForegroundArgs);
            return;
        }
        mSetForegroundArgs[0] = Boolean.valueOf(true);
        if (mSetForeground != null) {
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    private void stopForegroundCompat(int id) {
        if (mStopForeground != null) {
            // The id is not passed on; stopForeground(true) leaves the foreground state and
            // removes its notification.
            mStopForegroundArgs[0] = Boolean.valueOf(true);
            invokeMethod(mStopForeground, mStopForegroundArgs);
            return;
        }
        mSetForegroundArgs[0] = Boolean.valueOf(false);
        if (mSetForeground != null) {
            invokeMethod(mSetForeground, mSetForegroundArgs);
        }
    }

    private void invokeMethod(Method method, Object[] args) {
        try {
            // InvocationTargetException and IllegalAccessException are caught and dropped, so
            // these failures leave no trace for callers.
            method.invoke(this, args);
            return;
        } catch (InvocationTargetException e) {
        } catch (IllegalAccessException e2) {
        }
    }


}
