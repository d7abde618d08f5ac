/*
 * Shows the result after notifications are cleared, using the removed count that arrives as the
 * notificationcount string extra. initView reads that count, fills the prompt text and fills the
 * function list with CpuCoolerAdapter. onCreate then measures the screen and runs an animation
 * chain: a two-second drawing on DrawHookView, then the count text and a pulse of the hook, then
 * the loading view gives way to the function list, which slides up together with the prompt.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.adapter.CpuCoolerAdapter;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.BannerUtils;
import com.talterel.clean.booster.utils.ConfigUtils;
import com.talterel.clean.booster.utils.TextColorUtils;
import com.talterel.clean.booster.widget.DrawHookView;
import com.talterel.clean.booster.widget.NoScrollListView;

public class NotificationCleanCompleteActivity extends BaseActivity {

    ScrollView scrollview;
    NoScrollListView functional_List;
    DrawHookView drawHookView;
    TextView item_Count, clean_View, item_count_tip;
    LinearLayout ll_loading, ll_Functional, ll_Clean_Prompt;
    AnimatorSet ll_function_animatorset, scaleanimSet;
    ObjectAnimator listAimator, promptAimator;
    /**
     * Removed count as text; null when the extra or the extras bundle is missing.
     */
    String notification_delete_length;
    int screenWidth;
    int screenHeight;
    boolean high_option_show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_notification_clean);

        DisplayMetrics dm = new DisplayMetrics();
        NotificationCleanCompleteActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Measured before startAnimator, which uses screenHeight for the list's starting offset.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        startAnimator();
    }

    @Override
    public void initView() {
        // getExtras() returns null when no extras were passed; the catch leaves the count null
        // instead of crashing.
        try {
            notification_delete_length = this.getIntent().getExtras().getString("notificationcount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        BannerUtils.setTitle(this, R.string.menu_notification_clean);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        drawHookView = (DrawHookView) findViewById(R.id.drawHookView);
        item_Count = (TextView) findViewById(R.id.item_count);
        clean_View = (TextView) findViewById(R.id.clean_view);
        ll_Functional = (LinearLayout) findViewById(R.id.ll_functional);
        functional_List = (NoScrollListView) findViewById(R.id.functional_list);
        functional_List.setFocusable(false);
        functional_List.setFocusableInTouchMode(false);
        CpuCoolerAdapter cpuCoolerAdapter = new CpuCoolerAdapter(NotificationCleanCompleteActivity.this, 2);
        functional_List.setAdapter(cpuCoolerAdapter);
        initResultView();
    }

    public void initResultView() {
        ll_Clean_Prompt = (LinearLayout) findViewById(R.id.ll_clean_prompt);
        item_count_tip = (TextView) findViewById(R.id.item_count_tip);

        // With no count, item_count_tip keeps its layout text. Otherwise the count is put into
        // notify_clean_count and passed to highlightText with the red colour.
        if (!TextUtils.isEmpty(notification_delete_length)) {
            String content = mContext.getString(R.string.notify_clean_count, notification_delete_length);
            SpannableString spannableString = TextColorUtils.highlightText(getResources().getColor(R.color.red), content, notification_delete_length);
            item_count_tip.setText(spannableString);
        }
        high_option_show = ConfigUtils.getBoolean(NotificationCleanCompleteActivity.this, "high_opinion", false);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void startAnimator() {
        // Starts screenHeight / 2 below the list's current translationY and ends there; on a
        // 1920-pixel-high screen the list rises 960 px over 500 ms.
        listAimator = ObjectAnimator.ofFloat(functional_List, "translationY", screenHeight / 2, functional_List.getTranslationY());
        listAimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                functional_List.setVisibility(View.VISIBLE);
            }
        });
        listAimator.setDuration(500);

        // Runs from the list's translationY to its negation; when that value is 0 the prompt does
        // not move and only becomes visible.
        promptAimator = ObjectAnimator.ofFloat(ll_Clean_Prompt, "translationY", functional_List.getTranslationY(), -functional_List.getTranslationY());
        promptAimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                ll_Clean_Prompt.setVisibility(View.VISIBLE);
            }
        });
        promptAimator.setDuration(500);

        ll_function_animatorset = new AnimatorSet();
        ll_function_animatorset.play(listAimator).with(promptAimator);
        ll_function_animatorset.setDuration(500);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(drawHookView, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(drawHookView, "scaleY", 1f, 1.2f, 1f);

        scaleXAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ll_loading.setVisibility(View.GONE);
                ll_Functional.setVisibility(View.VISIBLE);
                ll_function_animatorset.start();
            }
        });
        scaleanimSet = new AnimatorSet();
        scaleanimSet.play(scaleXAnimator).with(scaleYAnimator);
        scaleanimSet.setDuration(500);

        // Progress values from 0 to 200 over 2000 ms are passed to DrawHookView on every frame,
        // and the end of this animation starts the next stage.
        ValueAnimator myValueAnimator = ValueAnimator.ofInt(0, 200);
        myValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                drawHookView.setProgress(currentValue);
            }
        });

        myValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                item_Count.setText(Html.fromHtml("<font color='#2b9cf9'>" + notification_delete_length + "</font>" + " " + "item"));
                clean_View.setText("Cleaned");
                // A 500 ms delay separates the finished drawing from the pulse. Only
                // scaleXAnimator's end listener moves the chain on, which works because both scale
                // animators share the set's duration.
                scaleanimSet.setStartDelay(500);
                scaleanimSet.start();

            }
        });
        myValueAnimator.setDuration(2000);
        myValueAnimator.start();
    }
}
