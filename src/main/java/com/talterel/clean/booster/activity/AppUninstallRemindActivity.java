/*
 * Shows a dialog-style prompt naming the app given in the intent's "name" extra; when the intent
 * reports a nonzero size it offers to delete the listed files and then plays a cleaning result
 * animation. Control runs from initView through the clean button's onClick and finishPage, then
 * the shrink animation's listener, into showBroomView. The last star animation there calls
 * showCleanedInfoView, which may lead on to showFinishResultView. The canExit and finishing flags
 * are shared by these steps and onKeyDown, and together they decide when the back key may close
 * the page.
 */
package com.talterel.clean.booster.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.base.BaseActivity;
import com.talterel.clean.booster.utils.DPUtils;
import com.talterel.clean.booster.utils.FileUtils;
import com.talterel.clean.booster.utils.FormatUtils;
import com.talterel.clean.booster.utils.TextColorUtils;

import java.util.ArrayList;

public class AppUninstallRemindActivity extends BaseActivity implements View.OnClickListener {

    private View bg;
    private View iv_close_dialog;
    private View ll_button;
    private Button btn_right;
    private View ll_result_layout;
    private ArrayList<String> files;

    /**
     * True while the back key may close the page. It is cleared when there is nothing to clean and
     * while the clean animation runs, and set again once the cleaned info appears.
     */
    private boolean canExit = true;
    /**
     * finishing is set when the close icon starts the exit animation, so the back key cannot
     * finish the page a second time; adAlready picks the ending in showCleanedInfoView.
     */
    private boolean adAlready, imageDownloaded, finishing;
    private long size;
    private int fileCount;
    private String name;
    private boolean adError;
    private View rl_broom_layout;
    private ImageView iv_complete_broom;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private View tv_cleaned_size_info;
    private TextView tv_cleaned_size;
    private TextView tv_cleaned_size_unit;
    private TextView tv_cleaned_info_summary;
    private RelativeLayout ll_uninstall_ad_layout;
    private View ll_single_ad_layout;
    private View ll_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(-1, -1);
        setContentView(R.layout.activity_app_uninstall_remind);
        // Touches outside the window do not close it, so the page closes only through the close
        // icons or the back key under the flag rules.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void initView() {
        bg = findViewById(R.id.root_layout);
        TextView tv_message = (TextView) findViewById(R.id.tv_message);
        iv_close_dialog = findViewById(R.id.iv_close_dialog);
        ll_button = findViewById(R.id.ll_button);
        btn_right = (Button) findViewById(R.id.btn_right);

        iv_close_dialog.setOnClickListener(this);
        btn_right.setOnClickListener(this);

        files = getIntent().getStringArrayListExtra("files");
        // A missing size extra defaults to 0 and takes the message-only branch below.
        size = getIntent().getLongExtra("size", 0);
        fileCount = getIntent().getIntExtra("flleSize", 0);
        name = getIntent().getStringExtra("name");

        // With a size of 0 only the message and the close icon remain, and the back key stays
        // blocked. The result and ad views are not looked up in this branch; the clean path relies
        // on that, because the button that reaches those views is hidden here.
        if (size == 0) {
            String string = mContext.getString(R.string.junk_app_uninstall_remind_2, name);
            String[] nameTxt = new String[]{name};
            tv_message.setText(TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue), string, nameTxt));
            canExit = false;
            ll_button.setVisibility(View.GONE);
            ll_uninstall_ad_layout = (RelativeLayout) findViewById(R.id.ll_uninstall_ad_layout);
        } else {

            // The formatted size goes both into the message and into the highlight list, so that
            // same text gets coloured.
            String string = mContext.getString(R.string.junk_app_uninstall_remind, name, FormatUtils.formatBytesInByte(size));
            String[] nameTxt = new String[]{name, FormatUtils.formatBytesInByte(size)};
            tv_message.setText(TextColorUtils.highlightText(mContext.getResources().getColor(R.color.blue), string, nameTxt));
            btn_right.setText(R.string.dialog_btn_clean);

            initResultView();
            initAdView();
        }
        ll_dialog = findViewById(R.id.ll_dialog);
        // Waits for the first layout pass so the dialog has its size before the grow animation
        // starts, and removes itself so the entry animation plays only once; the older method name
        // is used below API 16.
        ll_dialog.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    ll_dialog.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(this);
                else
                    ll_dialog.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_in));
                ll_dialog.setVisibility(View.VISIBLE);
                ll_dialog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.grow_from_middle));


            }
        });

    }

    private void initAdView() {
        ll_single_ad_layout = findViewById(R.id.ll_single_ad_layout);
    }

    /**
     * Called only in the nonzero-size branch; the close icon inside the result layout ends the
     * page directly, without the shrink animation.
     */
    private void initResultView() {
        ll_result_layout = findViewById(R.id.ll_result_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        rl_broom_layout = findViewById(R.id.rl_broom_layout);
        iv_complete_broom = (ImageView) findViewById(R.id.iv_complete_broom);
        iv_star1 = (ImageView) findViewById(R.id.iv_star1);
        iv_star2 = (ImageView) findViewById(R.id.iv_star2);
        iv_star3 = (ImageView) findViewById(R.id.iv_star3);
        tv_cleaned_size_info = findViewById(R.id.tv_cleaned_size_info);
        tv_cleaned_size = (TextView) findViewById(R.id.tv_cleaned_size);
        tv_cleaned_size_unit = (TextView) findViewById(R.id.tv_cleaned_size_unit);
        tv_cleaned_info_summary = (TextView) findViewById(R.id.tv_cleaned_info_summary);

    }

    /**
     * 先清理再显示最终提示框
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:

                // Deletion happens before the dialog shrinks, and only when the intent supplied a
                // non-empty list; a null list just skips ahead to the animation.
                if (files != null && files.size() > 0) {
                    FileUtils.deleteFileByList(files);
                }
                finishPage(false);

                // Disabling the button stops a second tap from deleting again and restarting the
                // result animation.
                btn_right.setEnabled(false);
                break;
            case R.id.iv_close_dialog:
                finishPage(true);
                break;
        }
    }


    /**
     * finish true closes the page after the shrink animation; false keeps the page open and moves
     * on to the broom result view. In both cases the backdrop fade and the dialog shrink start
     * together.
     */
    private void finishPage(boolean finish) {
        if (finish) {
            finishing = true;
        } else {
            canExit = false;
        }
        ll_dialog.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shrink_from_middle);
        dismissAnimationListener animListener = new dismissAnimationListener(finish);
        anim.setAnimationListener(animListener);
        ll_dialog.startAnimation(anim);
        bg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.overflow_menu_fade_out));
    }

    /**
     * Chooses the next step only once the shrink animation has ended, so the result view never
     * appears while the dialog is still shrinking.
     */
    private class dismissAnimationListener implements Animation.AnimationListener {
        private boolean finish;

        public dismissAnimationListener(boolean finish) {
            this.finish = finish;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (finish) {
                finishActivity();
            } else {
                showBroomView();
            }
        }
    }

    /**
     * 显示清理动画
     */
    private void showBroomView() {

        // Swaps the root background to the activity background colour before the result layout is
        // made visible.
        findViewById(R.id.root_layout).setBackgroundResource(R.color.activity_bg);
        ll_result_layout.setVisibility(View.VISIBLE);

        // formatBytesInByte2 must return the value and the unit joined by "##", since both halves
        // are read without a length check.
        String[] formatted = FormatUtils.formatBytesInByte2(size).split("##");
        tv_cleaned_size.setText(formatted[0]);
        tv_cleaned_size_unit.setText(formatted[1]);

        iv_complete_broom.setVisibility(View.VISIBLE);
        iv_star1.setVisibility(View.VISIBLE);
        iv_star2.setVisibility(View.VISIBLE);
        iv_star3.setVisibility(View.VISIBLE);

        // 创建扫把上升动画
        ObjectAnimator appearAnim1 = ObjectAnimator.ofFloat(iv_complete_broom,
                "translationY", new float[]{DPUtils.dip2px(mContext, 150), 0});
        appearAnim1.setDuration(800);
        ObjectAnimator appearAnim2 = ObjectAnimator.ofFloat(iv_complete_broom,
                "alpha", new float[]{0, 1});
        appearAnim2.setDuration(800);

        // The broom moves up 150dp into its resting place while fading in. All four sets here last
        // 800 ms and start together, so they end together.
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(appearAnim1, appearAnim2);
        set1.start();

        // 创建星星上升动画
        ObjectAnimator appearAnim3 = ObjectAnimator.ofFloat(iv_star1,
                "translationY", new float[]{-DPUtils.dip2px(mContext, 50), 0});
        // Each star starts 50dp above its place (negative translationY) and drops into it while
        // fading in.
        appearAnim3.setDuration(800);
        ObjectAnimator appearAnim4 = ObjectAnimator.ofFloat(iv_star1,
                "alpha", new float[]{0, 1});
        appearAnim4.setDuration(800);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(appearAnim3, appearAnim4);
        set2.start();

        ObjectAnimator appearAnim5 = ObjectAnimator.ofFloat(iv_star2,
                "translationY", new float[]{-DPUtils.dip2px(mContext, 50), 0});
        appearAnim5.setDuration(800);
        ObjectAnimator appearAnim6 = ObjectAnimator.ofFloat(iv_star2,
                "alpha", new float[]{0, 1});
        appearAnim6.setDuration(800);

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(appearAnim5, appearAnim6);
        set3.start();

        ObjectAnimator appearAnim7 = ObjectAnimator.ofFloat(iv_star3,
                "translationY", new float[]{-DPUtils.dip2px(mContext, 50), 0});
        appearAnim7.setDuration(800);
        ObjectAnimator appearAnim8 = ObjectAnimator.ofFloat(iv_star3,
                "alpha", new float[]{0, 1});
        appearAnim8.setDuration(800);

        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(appearAnim7, appearAnim8);
        // Only this last set carries a listener; because every set lasts 800 ms, its end marks the
        // end of the whole entry sequence.
        set4.addListener(new Animator.AnimatorListener() {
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
        set4.start();

    }

    private void showCleanedInfoView() {
        tv_cleaned_size_info.setVisibility(View.VISIBLE);
        // The spin, the broom drift and the no-ad wait all use this 3000 ms span; only the fade of
        // the size info is shorter, at 800 ms.
        long broomAmin = 3000;
        ObjectAnimator star1RotationAnimator = ObjectAnimator.ofFloat(iv_star1, "rotation", new float[]{0, 360});
        star1RotationAnimator.setDuration(broomAmin);
        star1RotationAnimator.start();

        ObjectAnimator star2RotationAnimator = ObjectAnimator.ofFloat(iv_star2, "rotation", new float[]{0, 360});
        star2RotationAnimator.setDuration(broomAmin);
        star2RotationAnimator.start();

        ObjectAnimator star3RotationAnimator = ObjectAnimator
                .ofFloat(iv_star3, "rotation", new float[]{0, 360});
        star3RotationAnimator.setDuration(broomAmin);
        star3RotationAnimator.start();

        // The broom keeps moving up by 40 pixels, not dp, from wherever the entry animation left
        // it, which is 0 once that animation has ended.
        ObjectAnimator appearAnim1 = ObjectAnimator.ofFloat(iv_complete_broom,
                "translationY", new float[]{iv_complete_broom.getTranslationY(),
                        iv_complete_broom.getTranslationY() - 40});
        appearAnim1.setDuration(broomAmin);
        appearAnim1.start();

        ObjectAnimator appearAnim2 = ObjectAnimator.ofFloat(tv_cleaned_size_info,
                "alpha", new float[]{0, 1});
        appearAnim2.setDuration(800);
        appearAnim2.start();
        // Without adAlready the back key is re-enabled at once and the delayed task below does
        // nothing, so the broom view stays. With adAlready the back key stays blocked until
        // showFinishResultView runs 2000 ms later.
        if (!adAlready) {
            canExit = true;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adAlready) {
                    showFinishResultView();
                }
            }
        }, adAlready ? 2000 : broomAmin);
    }

    /**
     * 清理完毕后的界面展示
     */
    private void showFinishResultView() {
        // Replaces the broom layout with the ad layout found by initAdView, and in the adAlready
        // case this is where the back key is re-enabled.
        ll_single_ad_layout.setVisibility(View.VISIBLE);
        rl_broom_layout.setVisibility(View.GONE);
        canExit = true;
    }

    /**
     * 销毁窗口
     */
    private void finishActivity() {
        // overridePendingTransition has to follow finish() for it to apply to this exit.
        finish();
        overridePendingTransition(-1, -1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, even while it is blocked, so the system never
        // closes the page by itself; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExit && !finishing)
                finishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
