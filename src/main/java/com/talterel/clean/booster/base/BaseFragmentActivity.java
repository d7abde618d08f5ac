/*
 * Subclasses extend this for the shared lifecycle hooks. They must use setContentView(int) so that
 * the status bar is styled and initView() runs once the layout exists.
 */
package com.talterel.clean.booster.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.talterel.clean.booster.application.CleanApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The FragmentActivity twin of BaseActivity, for screens that host support fragments or handle
 * permission results. It registers with the task manager from onCreate until onDestroy, reports
 * pause and resume to analytics, and calls initView() at the end of setContentView(int).
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Static and shared by every instance, so it holds the simple name of whichever subclass ran
     * onCreate last, not necessarily this one.
     */
    public static String TAG = "";
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        mContext = this;
        mActivity = this;
        // Window features can only be requested before content is set, so subclasses must call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CleanApplication.getInstance().getTaskManager().addTask(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CleanApplication.getInstance().getTaskManager().removeTask(this);
    }

    /**
     * Convenience overload that starts the given activity class with a plain explicit intent and
     * no extras.
     */
    public void startActivity(Class cls) {
        startActivity(new Intent(mContext, cls));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        BaseActivity.setStatusBar(this);
        // Runs after the layout is inflated, so initView can look up views. The other
        // setContentView overloads skip both the status bar styling and this call.
        initView();
    }

    public abstract void initView();
}
