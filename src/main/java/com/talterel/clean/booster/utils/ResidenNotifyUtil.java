/*
 * Reads and toggles device settings: ringer mode through AudioManager and Wi-Fi through
 * WifiManager. The flashlight state is only a boolean stored in ConfigUtils under "flashlight".
 * Each toggle returns the state it just requested, so a caller can redraw its control without
 * querying again.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

/**
 * Description 清理常驻通知栏辅助类
 */
public class ResidenNotifyUtil {

    /**
     * 获取声音状态
     */
    public static int getAudioState(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getRingerMode();
    }

    /**
     * 切换声音模式
     */
    public static int setAudioState(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Cycles silent to vibrate, vibrate to normal, and normal to silent. Any other value also
        // falls through to silent.
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            return AudioManager.RINGER_MODE_VIBRATE;
        }else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            return AudioManager.RINGER_MODE_NORMAL;
        }else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            return AudioManager.RINGER_MODE_SILENT;
        }
    }

    /**
     * 获取 Wifi 状态
     */
    public static int wifiState(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState();
    }

    /**
     * 切换Wifi状态
     */
    public static boolean swichWifiState(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns the state that was requested, not one read back afterwards.
        if (wifiManager.isWifiEnabled()){
            wifiManager.setWifiEnabled(false);
            return false;
        }else {
            wifiManager.setWifiEnabled(true);
            return true;
        }
    }

    /**
     * 切换闪光灯状态
     */
    public static void swichFlashLight(Context context,boolean open){
        // Only records the flag, and no camera call is made here.
        ConfigUtils.setBoolean(context,"flashlight",open);
    }

    public static boolean getFlashLightState(Context context){
        // Reports false when nothing has been stored yet.
        return ConfigUtils.getBoolean(context,"flashlight",false);
    }
}
