package com.talterel.clean.booster.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.application.CleanApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * The FragmentActivity twin of BaseActivity, for screens that host support fragments or handle
 * permission results. It registers with the task manager from onCreate until onDestroy, reports
 * pause and resume to analytics, and calls initView() at the end of setContentView(int).
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
    public static String TAG = "";
    protected Context mContext;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = this.getClass().getSimpleName();
        mContext = this;
        mActivity = this;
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

    public void startActivity(Class cls) {
        startActivity(new Intent(mContext, cls));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent));
        }
        // Optional ids; a present one is padded clear of the status bar.
        View rootView = findViewById(R.id.root_layout);
        if (null != rootView) {
            rootView.setFitsSystemWindows(true);
        }
        View contentView = findViewById(R.id.ll_content);
        if (null != contentView) {
            contentView.setFitsSystemWindows(true);
        }
        View leftDrawer = findViewById(R.id.left_drawer);
        if (null != leftDrawer) {
            leftDrawer.setFitsSystemWindows(true);
        }
        initView();
    }

    public abstract void initView();
}
