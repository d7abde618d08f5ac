/*
 * Sets up process-wide state at start-up. It starts analytics, creates the clean database helper
 * and the task manager, publishes itself as the static instance, and loads the app list. Getters
 * then share these objects and a battery-protector flag with the rest of the app.
 */
package com.talterel.clean.booster.application;

import com.lib.clean.CleanDBUtils;
import com.talterel.clean.booster.base.BaseApplication;
import com.talterel.clean.booster.dao.AppListUtils;
import com.talterel.clean.booster.task.TaskManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class CleanApplication extends BaseApplication {

    public static CleanApplication instance;

    private CleanDBUtils mCleanDBUtils;
    private TaskManager mTaskManager;
    private boolean batteryProtectorShow;

    //获取Application
    public static synchronized CleanApplication getInstance() {
        // This returns null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(this,"YOUR_UMENG_APP_KEY"
                ,"Market", UMConfigure.DEVICE_TYPE_PHONE,null);
        //页面采集模式设为自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        mCleanDBUtils = CleanDBUtils.getInstance(this);
        mTaskManager = new TaskManager();
        // The instance is set before initApps, so getInstance is already non-null for code running
        // from there on.
        instance = this;
        AppListUtils.initApps(this);
    }

    public CleanDBUtils getCleanDBUtils() {
        return mCleanDBUtils;
    }

    public TaskManager getTaskManager(){
        return mTaskManager;
    }

    public void setBatteryProtectorShow(boolean batteryProtectorShow) {
        this.batteryProtectorShow = batteryProtectorShow;
    }

    //电池防护是否已经显示
    public synchronized boolean isBatteryProtectorShow() {
        return batteryProtectorShow;
    }

}
