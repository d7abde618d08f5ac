/*
 * Shows a notification-clean screen whose clean button slides a guide panel off to the right over
 * one second. When the slide ends, it opens NotificationCleanCompleteActivity with a count of "1"
 * and closes itself. initView finds the views and wires the button, and onCreate builds the
 * animator whose end listener does the hand-off.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BannerUtils;

public class OpenAppControlNotificationsActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout iv_clean_all;
    LinearLayout ll_junk_clean_guide;
    /**
     * Built once in onCreate and started only by the clean button; its end listener drives
     * navigation.
     */
    ObjectAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_app_control_notifications);
        // The screen width in pixels is where the slide ends, so the panel finishes fully past the
        // right edge; e.g. on a 1080-pixel display starting at 0, it moves 1080 pixels in 1000 ms.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Needs ll_junk_clean_guide already set by initView, since its current translation is read
        // here.
        animator = ObjectAnimator.ofFloat(ll_junk_clean_guide, "translationX", ll_junk_clean_guide.getTranslationX(), width);
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Leaving before the slide ends opens no completion screen.
                if (isFinishing()) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The count travels as the string "1", so the receiver must read it as a string.
                bundle.putString("notificationcount", "1");
                Intent intent = new Intent(OpenAppControlNotificationsActivity.this, NotificationCleanCompleteActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                // Fades replace the default transition, and finish removes this screen from the
                // back stack.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        });
        animator.setDuration(1000);

    }

    @Override
    public void initView() {
        BannerUtils.setTitle(this, R.string.menu_notification_clean);
        iv_clean_all = (LinearLayout) findViewById(R.id.iv_clean_all);
        ll_junk_clean_guide = (LinearLayout) findViewById(R.id.ll_junk_clean_guide);
        iv_clean_all.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout:
                finish();
                break;

            case R.id.iv_clean_all:
                // Navigation happens when this slide ends, not on the click itself.
                animator.start();
                break;
        }
    }
}
