/*
 * Runs the one-tap boost: a worker thread calls BoostUtils.phonebBoost unless a boost was recorded
 * within the last two minutes, while an icon spins for five seconds. The worker sends message 0 to
 * mHandler no sooner than two seconds after it starts, and the handler fills in the freed size or
 * an already-boosted message. When the spin ends, boostEnd() swaps to the result layout and plays
 * the rocket and star entrance. Then showCleanedInfoView reveals the result and closes the screen,
 * or calls showAdView when adAlready is set. canExit controls whether the back key may finish the
 * activity during this sequence.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BoostUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.utils.FormatUtils;

public class ShortcutBoostActivity extends BaseActivity {

    /**
     * Bytes freed, written by ScanProcessThread and read by mHandler; it stays 0 when the boost is
     * skipped.
     */
    private long totalSize;
    /**
     * Set once message 0 is handled; message 1 cancels the rotation only when this is true.
     */
    private boolean boostEnd;

    private View ll_rocket, rl_rocket_layout;
    private View ll_boost_layout, ll_result_layout;
    private View root_layout;
    private ImageView iv_boost_rotate, iv_star1, iv_star2, iv_star3;
    private View tv_cleaned_size_info;
    private TextView tv_cleaned_size, tv_cleaned_size_unit, tv_cleaned_info_summary;
    private RelativeLayout rl_ad_layout;
    /**
     * Back finishes the screen only while this is true. It is false from the start of the result
     * animation until showCleanedInfoView (no ad) or showAdView.
     */
    private boolean canExit = true;
    private ObjectAnimator rotationAnimator;
    /**
     * stop is set in onDestroy so the animation end caused by that cancel does not start the
     * result sequence.
     */
    private boolean imageDownloaded, adAlready, adError, stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_shortcut_boost);
        // Touches outside the window do not finish this activity.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void initView() {
        root_layout = findViewById(R.id.root_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        ll_boost_layout = findViewById(R.id.ll_boost_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        iv_boost_rotate = (ImageView) findViewById(R.id.iv_boost_rotate);
        initResultView();
        initAdView();

        // The scan thread and the rotation start together; the result screen follows the end of
        // the rotation, not the end of the scan.
        new ScanProcessThread().start();
        shortCutCleanAnimator();
    }

    private void initAdView() {
        rl_ad_layout = (RelativeLayout) findViewById(R.id.rl_ad_layout);
    }


    private void initResultView() {
        rl_rocket_layout = findViewById(R.id.rl_rocket_layout);
        ll_rocket = findViewById(R.id.ll_rocket);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);

        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);
    }

    public void shortCutCleanAnimator() {
        //旋转动画
        rotationAnimator = ObjectAnimator.ofFloat(iv_boost_rotate, "rotation", 0f, 20 * 360f);
        rotationAnimator.setDuration(5000);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(!stop){
                    boostEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        rotationAnimator.start();
    }

    private void boostEnd() {
        DLog.d(TAG, "boostEnd");
        canExit = false;
        // Saving the time here makes ScanProcessThread skip the real boost on any launch within
        // the next 2 minutes.
        ConfigUtils.setLong(mContext, "last_phone_boost_time", System.currentTimeMillis());
        ll_boost_layout.setVisibility(View.GONE);
        root_layout.setBackgroundResource(R.color.activity_bg);
        ll_result_layout.setVisibility(View.VISIBLE);
        //火箭升天动画
        showRocketView();
    }

    private void showRocketView() {
        DLog.d(TAG, "showRocketView");
        ll_rocket.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);

        //火箭升天
        ObjectAnimator rocketTranslateAnimator = ObjectAnimator.ofFloat(ll_rocket, "translationY", ll_rocket.getTranslationY() + DPUtils.dip2px(mContext, 150), ll_rocket.getTranslationY());
        rocketTranslateAnimator.setDuration(800);
        ObjectAnimator rocketAlphaAnimator = ObjectAnimator.ofFloat(ll_rocket, "alpha", 0, 1);
        rocketAlphaAnimator.setDuration(800);
        AnimatorSet rocketSet = new AnimatorSet();
        rocketSet.playTogether(rocketTranslateAnimator, rocketAlphaAnimator);
        rocketSet.start();

        //左上星星
        ObjectAnimator star1TranslateAnimator = ObjectAnimator.ofFloat(iv_star1, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star1TranslateAnimator.setDuration(800);
        ObjectAnimator star1AlphaAnimator = ObjectAnimator.ofFloat(iv_star1, "alpha", 0, 1);
        star1AlphaAnimator.setDuration(800);
        AnimatorSet star1Set = new AnimatorSet();
        star1Set.playTogether(star1TranslateAnimator, star1AlphaAnimator);
        star1Set.start();
        //中间星星
        ObjectAnimator star2TranslateAnimator = ObjectAnimator.ofFloat(iv_star2, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star2TranslateAnimator.setDuration(800);
        ObjectAnimator star2AlphaAnimator = ObjectAnimator.ofFloat(iv_star2, "alpha", 0, 1);
        star2AlphaAnimator.setDuration(800);
        AnimatorSet star2Set = new AnimatorSet();
        star2Set.playTogether(star2TranslateAnimator, star2AlphaAnimator);
        star2Set.start();
        //右上星星
        ObjectAnimator star3TranslateAnimator = ObjectAnimator.ofFloat(iv_star3, "translationY", -DPUtils.dip2px(mContext, 50), 0);
        star3TranslateAnimator.setDuration(800);
        ObjectAnimator star3AlphaAnimator = ObjectAnimator.ofFloat(iv_star3, "alpha", 0, 1);
        star3AlphaAnimator.setDuration(800);
        AnimatorSet star3Set = new AnimatorSet();
        star3Set.playTogether(star3TranslateAnimator, star3AlphaAnimator);
        // All four entrance sets last 800 ms, so the end of star3's set is used as the cue for the
        // next stage.
        star3Set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showCleanedInfoView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star3Set.start();
    }

    private void showCleanedInfoView() {
        DLog.d(TAG, "showCleanedInfoView");
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        //结果透明度变化
        ObjectAnimator cleanedInfoAlphaAnimator = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha", 0, 1);
        cleanedInfoAlphaAnimator.setDuration(800);
        cleanedInfoAlphaAnimator.start();
        //星星旋转动画
        ObjectAnimator star1RotationAnimator = ObjectAnimator.ofFloat(iv_star1, "rotation", 0f, 360f);
        star1RotationAnimator.setDuration(3000);
        star1RotationAnimator.start();
        ObjectAnimator star2RotationAnimator = ObjectAnimator.ofFloat(iv_star2, "rotation", 0f, 360f);
        star2RotationAnimator.setDuration(3000);
        star2RotationAnimator.start();
        ObjectAnimator star3RotationAnimator = ObjectAnimator.ofFloat(iv_star3, "rotation", 0f, 360f);
        star3RotationAnimator.setDuration(3000);
        star3RotationAnimator.start();
        //火箭飘动
        ObjectAnimator rocketFloatAnimator = ObjectAnimator.ofFloat(ll_rocket, "translationY", ll_rocket.getTranslationY(), ll_rocket.getTranslationY() - 40);
        rocketFloatAnimator.setDuration(3000);
        rocketFloatAnimator.start();

        // With no ad loaded, back is enabled at once; with an ad, it waits for showAdView.
        if (!adAlready) {
            canExit = true;
        }
        // An ad is shown after 2000 ms; without one, the screen closes after 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adAlready) { //如果原生广告成功取回，显示
                    showAdView();
                } else { //没有广告 直接关闭，
                    finishActivity();
                }
            }
        }, adAlready ? 2000 : 3000);
    }

    private void showAdView() {
        DLog.d(TAG, "showAdView");
        canExit = true;
    }

    private class ScanProcessThread extends Thread {
        @Override
        public void run() {
            super.run();
            long start = System.currentTimeMillis();
            //试算加速间隔
            long boostTime = ConfigUtils.getLong(mContext, "last_phone_boost_time");
            // 2 × 60 × 1000 = 120000 ms. If the last boost was more recent, totalSize stays 0 and
            // the handler shows device_has_been_boosted.
            if (System.currentTimeMillis() - boostTime >= 2 * 60 * 1000) {
                // Only the first element of the returned array is used as the freed size.
                long[] size = BoostUtils.phonebBoost(mContext, true);
                totalSize = size[0];
            }
            // Keeps the scan stage at least 2 s: a 700 ms boost posts the message after a 1300 ms
            // delay, while a 2500 ms boost posts it at once.
            long temp = System.currentTimeMillis() - start;
            if (temp > 2000) {
                mHandler.sendEmptyMessage(0);
            } else {
                mHandler.sendEmptyMessageDelayed(0, 2000 - temp);
            }
        }
    }

    /**
     * Created during field setup on the main thread, so scan results are applied to the views on
     * the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Action when boost scan complete.
                    if (totalSize > 0) {
                        // The formatter returns number and unit joined by "##"; index 0 fills the
                        // size label and index 1 the unit label.
                        String[] size = FormatUtils.formatBytesInByte2(totalSize).split("##");
                        tv_cleaned_size.setText(size[0]);
                        tv_cleaned_size_unit.setText(size[1]);
                    } else {
                        tv_cleaned_info_summary.setText(R.string.device_has_been_boosted);
                    }
                    ConfigUtils.setLong(mContext, "last_phone_boost_time", System.currentTimeMillis());
                    boostEnd = true;
                    // The spin is cut short only when an ad has loaded or failed; otherwise it
                    // runs the full 5000 ms.
                    if(adAlready || adError){
                        rotationAnimator.cancel();
                    }
                    break;
                case 1: {
                    if (boostEnd) {
                        rotationAnimator.cancel();
                    }
                    break;
                }
            }
        }
    };

    private void finishActivity() {
        finish();
        // Called after finish() so the exit transition is replaced with the -1 resources.
        overridePendingTransition(-1, -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finishActivity();
                }
                // The back key is always consumed, so while canExit is false it does nothing.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop must be set before cancel(), because cancel triggers onAnimationEnd, which checks
        // it.
        stop = true;
        rotationAnimator.cancel();
    }
}
