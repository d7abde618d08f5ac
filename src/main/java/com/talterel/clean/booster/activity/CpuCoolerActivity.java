/*
 * Runs a timed cooling screen. When the last recorded run is at least two minutes old, it starts a
 * background call to BoostUtils.phonebBoost and spins the circle for five seconds while a
 * countdown timer updates the temperature text each second. It then stores the current time under
 * "cpu_cooler"; otherwise it goes straight to the result. The result stage is a chain of
 * animations: snowflakes drop in, the last set's end starts a rotation and a text fade, and a
 * delayed post then reveals the finish layout. The stop flag keeps a late animation end from
 * driving this chain, and canExit decides whether back closes the screen.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.CpuCoolerAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.BoostUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.widget.NoScrollListView;

import java.util.Random;

public class CpuCoolerActivity extends BaseActivity {

    /**
     * Read by onKeyDown: back closes the screen only while this is true. It is also set true when
     * the cleaned info and the finish layout appear.
     */
    private boolean canExit=true;
    /**
     * Chooses the path after cleaning. When false, the finish layout fills in the function list
     * and the multi-ad layout, and the wait before it is 3000 ms instead of 2000.
     */
    private boolean adAlready;
    private boolean adError;
    private View tv_cleaned_size_info;
    private LinearLayout ad_list_view;
    /**
     * Taken from the launching intent's "from_notify" extra; when true, onDestroy opens
     * HomeActivity.
     */
    private boolean from_notify;
    private boolean imageDownloaded;
    private Random random;
    private NoScrollListView functional_List;
    private CpuCoolerAdapter mCpuCoolerAdapter;
    private View ll_result_layout;
    private View rl_finish_result_layout;
    private TextView temperature;
    private View ll_more_ad_layout;
    private View ll_single_ad_layout;
    private ImageView cooler_circle;
    /**
     * Base temperature picked in roate(); TimeCount adds the remaining whole seconds to it for the
     * text.
     */
    private int number;
    private TimeCount time;
    /**
     * Set in onDestroy so the rotation's end callback no longer saves the timestamp or changes
     * views once the activity is gone.
     */
    private boolean stop;
    private View rl_snow_layout;
    private ImageView iv_complete_snow;
    private ImageView iv_snow1;
    private ImageView iv_snow2;
    private ImageView iv_snow3;
    private View rl_scan_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        BannerUtils.setTitle(mActivity, R.string.cpu_title);
    }

    @Override
    public void initView() {
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        rl_scan_layout = findViewById(R.id.rl_scan_layout);
        cooler_circle = (ImageView) findViewById(R.id.cooler_circle);
        temperature = (TextView) findViewById(R.id.degree);
        iv_snow1 = (ImageView) findViewById(R.id.iv_snow1);
        iv_snow2 = (ImageView) findViewById(R.id.iv_snow2);
        iv_snow3 = (ImageView) findViewById(R.id.iv_snow3);
        iv_complete_snow = (ImageView) findViewById(R.id.iv_complete_snow);

        initResultView();

        initAdView();

        // Five-second countdown ticking each second, the same length as the rotation in roate().
        time = new TimeCount(5000, 1000);
        random = new Random();
        // Time of the last completed scan. The scan reruns only if at least 120000 ms (two
        // minutes) have passed, so a scan saved 90 s ago skips straight to the result.
        long timePast = ConfigUtils.getLong(mContext, "cpu_cooler");
        if (System.currentTimeMillis() - timePast >= 1000 * 60 * 2) {
            // The boost call runs off the main thread so the animation can start right away.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    BoostUtils.phonebBoost(mContext, false);
                }
            }).start();
            roate();
        } else {
            rl_scan_layout.setVisibility(View.GONE);
            ll_result_layout.setVisibility(View.VISIBLE);
            showSnowView();
        }
        functional_List = (NoScrollListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);


        // Started on both paths, after every view it writes to has been bound.
        time.start();
    }

    private void initAdView() {

        rl_finish_result_layout = findViewById(R.id.rl_finish_result_layout);
        ll_more_ad_layout = findViewById(R.id.ll_more_ad_layout);
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);
    }

    private void initResultView() {

        ll_result_layout =findViewById(R.id.ll_result_layout);
        rl_snow_layout = findViewById(R.id.rl_snow_layout);

        iv_complete_snow = (ImageView) findViewById(R.id.iv_complete_snow);
        iv_snow1 = (ImageView) findViewById(R.id.iv_snow1);
        iv_snow2 = (ImageView) findViewById(R.id.iv_snow2);
        iv_snow3 = (ImageView) findViewById(R.id.iv_snow3);
        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
    }

    private void roate() {
        // nextInt(15) gives 0..14, so the base is 50..64 ℃.
        number = random.nextInt(15) + 50;
        temperature.setText(number + "℃");
        // 5000 degrees over 5000 ms is one degree per millisecond, about 14 turns. Its end, not
        // the timer, moves the screen to the result.
        ObjectAnimator animator1cat1 = ObjectAnimator.ofFloat(cooler_circle, "rotation",
                0F, 5000f);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(animator1cat1);
        animSet.setDuration(5000);
        animSet.start();
        // Added after start(); the end callback still fires because it runs later, when the five
        // seconds have elapsed.
        animator1cat1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stop) {
                    // Saving the time here, only after a full spin, is what lets initView skip the
                    // scan for the next two minutes.
                    ConfigUtils.setLong(mContext, "cpu_cooler",
                            System.currentTimeMillis());
                    rl_scan_layout.setVisibility(View.GONE);
                    ll_result_layout.setVisibility(View.VISIBLE);
                    showSnowView();
                    // Cancelling stops further ticks; onFinish is then called by hand, and its
                    // body is empty.
                    time.cancel();
                    time.onFinish();

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
    }


    /**
     * All four views fade in over 800 ms while sliding to their laid-out spots: the large flake
     * rises from 150 dp below, and the small ones drop from 50 dp above.
     */
    private void showSnowView() {
        iv_complete_snow.setVisibility(View.VISIBLE);
        iv_snow1.setVisibility(View.VISIBLE);
        iv_snow2.setVisibility(View.VISIBLE);
        iv_snow3.setVisibility(View.VISIBLE);


        ObjectAnimator transY_iv_complete_snow = ObjectAnimator.ofFloat(iv_complete_snow,
                "translationY", DPUtils.dip2px(mContext,150), 0);
        transY_iv_complete_snow.setDuration(800);
        ObjectAnimator alpha_iv_complete_snow = ObjectAnimator.ofFloat(iv_complete_snow, "alpha",
                0f, 1f);
        alpha_iv_complete_snow.setDuration(800);
        AnimatorSet animSet_iv_complete_snow = new AnimatorSet();
        animSet_iv_complete_snow.playTogether(transY_iv_complete_snow, alpha_iv_complete_snow);
        animSet_iv_complete_snow.start();


        ObjectAnimator transY_iv_snow1 = ObjectAnimator.ofFloat(iv_snow1,
                "translationY", -DPUtils.dip2px(mContext,50), 0);
        transY_iv_snow1.setDuration(800);
        ObjectAnimator alpha_iv_snow1 = ObjectAnimator.ofFloat(iv_snow1, "alpha",
                0f, 1f);
        alpha_iv_snow1.setDuration(800);
        AnimatorSet animSet_iv_snow1 = new AnimatorSet();
        animSet_iv_snow1.playTogether(transY_iv_snow1, alpha_iv_snow1);
        animSet_iv_snow1.start();

        ObjectAnimator transY_iv_snow2 = ObjectAnimator.ofFloat(iv_snow2,
                "translationY", -DPUtils.dip2px(mContext,50), 0);
        transY_iv_snow2.setDuration(800);
        ObjectAnimator alpha_iv_snow2 = ObjectAnimator.ofFloat(iv_snow2, "alpha",
                0f, 1f);
        alpha_iv_snow2.setDuration(800);
        AnimatorSet animSet_iv_snow2 = new AnimatorSet();
        animSet_iv_snow2.playTogether(transY_iv_snow2, alpha_iv_snow2);
        animSet_iv_snow2.start();

        ObjectAnimator transY_iv_snow3 = ObjectAnimator.ofFloat(iv_snow3,
                "translationY", -DPUtils.dip2px(mContext,50), 0);
        transY_iv_snow3.setDuration(800);
        ObjectAnimator alpha_iv_snow3 = ObjectAnimator.ofFloat(iv_snow3, "alpha",
                0f, 1f);
        alpha_iv_snow3.setDuration(800);
        AnimatorSet animSet_iv_snow3 = new AnimatorSet();
        animSet_iv_snow3.playTogether(transY_iv_snow3, alpha_iv_snow3);
        // Only this set's end leads on, since all four sets share the same 800 ms length and start
        // together.
        animSet_iv_snow3.addListener(new Animator.AnimatorListener() {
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
        animSet_iv_snow3.start();
    }

    /**
     * Second stage: the small flakes turn once over 3 s, the large one drifts up 40 pixels from
     * wherever it sits, and the info text fades in over 800 ms.
     */
    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        ObjectAnimator animator1cat1 = ObjectAnimator.ofFloat(iv_snow1, "rotation",
                0F, 360f);
        animator1cat1.setDuration(3000);
        animator1cat1.start();
        ObjectAnimator animator2cat1 = ObjectAnimator.ofFloat(iv_snow2, "rotation",
                0F, 360f);
        animator2cat1.setDuration(3000);
        animator2cat1.start();
        ObjectAnimator animator3cat1 = ObjectAnimator.ofFloat(iv_snow3, "rotation",
                0F, 360f);
        animator3cat1.setDuration(3000);
        animator3cat1.start();

        ObjectAnimator transY_iv_complete_snow = ObjectAnimator.ofFloat(iv_complete_snow,
                "translationY", iv_complete_snow.getTranslationY(), iv_complete_snow.getTranslationY() - 40);
        transY_iv_complete_snow.setDuration(3000);
        transY_iv_complete_snow.start();
        ObjectAnimator alpha_tv_cleaned_size_info = ObjectAnimator.ofFloat(tv_cleaned_size_info, "alpha",
                0f, 1f);
        alpha_tv_cleaned_size_info.setDuration(800);
        alpha_tv_cleaned_size_info.start();

        if (!adAlready) {
            canExit=true;
        }

        // The Handler is created on the main thread from an animator callback, so
        // showFinishResultView runs there. The delay is 2000 ms with adAlready set, otherwise
        // 3000.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showFinishResultView();
            }
        }, adAlready ? 2000 : 3000);
    }

    private void showFinishResultView() {
        // Without adAlready, the list gets a CpuCoolerAdapter built with 2 and the multi-ad layout
        // replaces the single one.
        if (!adAlready) {
            functional_List.setVisibility(View.VISIBLE);
            CpuCoolerAdapter adapter = new CpuCoolerAdapter(this,2);
            functional_List.setAdapter(adapter);

            ll_more_ad_layout.setVisibility(View.VISIBLE);
            ll_single_ad_layout.setVisibility(View.GONE);
        }
        rl_finish_result_layout.setVisibility(View.VISIBLE);
        rl_snow_layout.setVisibility(View.GONE);
        canExit=true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks the rotation end callback from running the result stage after destruction.
        stop = true;
        if(from_notify){
            this.startActivity(HomeActivity.class);
        }
    }

    /**
     * Countdown that only drives the temperature text; onFinish does nothing.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The int and long are added before the string is joined. With number 57 and 3999 ms
            // left, 3999/1000 = 3, so the text reads 60℃.
            temperature.setText(number + millisUntilFinished / 1000 + "℃");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so the default handling never closes the screen; the
        // screen finishes only while canExit holds. Other keys go to the superclass.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (canExit) {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
