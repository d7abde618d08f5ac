/*
 * Base for the app's screens: onCreate hides the title and adds the activity to the application's
 * task manager, and onDestroy removes it, so the manager holds the live activities. Pause and
 * resume are passed to the Umeng analytics agent, and each resume also logs a custom event
 * carrying the class's simple name.
 */
package com.talterel.clean.booster.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.application.CleanApplication;
import com.talterel.clean.booster.utils.CustomEventUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
    /**
     * Static, so it holds the simple name of the most recently created subclass instance.
     */
    public static String TAG="";
    protected Context mContext;
    protected Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		TAG=this.getClass().getSimpleName();
        mContext=this;
        mActivity=this;
        // Must come before any content is set, which subclasses do after super.onCreate returns.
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
        CustomEventUtils.commitEvent(CustomEventUtils.EVENT_RESUME, CustomEventUtils.EVENT_KEY_CLASS, this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CleanApplication.getInstance().getTaskManager().removeTask(this);
    }

    @Override
    public void finish() {
        super.finish();
    }
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    public void startActivity(Class cls) {
        startActivity(new Intent(mContext, cls));
    }

    public void startActivity(Class cls, int flags) {
        Intent intent=new Intent(mContext, cls);
        intent.addFlags(flags);
        startActivity(intent);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super has inflated the layout, since it looks views up by id.
        setStatusBar(this);
        initView();
    }

    /**
     * The window setup of setContentView, shared with BaseFragmentActivity.
     */
    static void setStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window=activity.getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // On Lollipop and later the translucent flag set above is cleared again, and the layout
        // extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window=activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.transparent));
        }
        // Each of these ids present in the layout is padded for the status bar; absent ones are
        // skipped.
        View rootView=activity.findViewById(R.id.root_layout);
        if (null != rootView) {
            rootView.setFitsSystemWindows(true);
        }
        View contentView=activity.findViewById(R.id.ll_content);
        if (null != contentView) {
            contentView.setFitsSystemWindows(true);
        }
        View leftDrawer=activity.findViewById(R.id.left_drawer);
        if (null != leftDrawer) {
            leftDrawer.setFitsSystemWindows(true);
        }
    }

    /**
     * Called from setContentView once the layout is inflated, so findViewById works here.
     */
    public abstract void initView();

}
