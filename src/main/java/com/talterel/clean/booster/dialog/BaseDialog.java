/*
 * Subclasses supply only the panel view. The constructor builds the full-window frame around it,
 * sets up the window and wires cancellation, and the start and stop hooks add the optional fade
 * and the dismissal callback.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.talterel.clean.booster.R;

/**
 * A dialog whose window fills the screen with a background colour, holding the subclass's panel
 * (from customPanel()) placed by gravity at the given size. A touch on the background outside the
 * panel cancels the dialog unless setCancelableOnTouchMenuOutside(false) was called.
 */
public abstract class BaseDialog extends Dialog {

    /** animType value: the panel fades in each time the dialog is shown. */
    private static final int ANIM_FADE_IN = 1;

    protected Context mContext;
    private View mPanel;
    private int mAnimType;
    /**
     * Read on every background click, so changing it takes effect at once, even while the dialog
     * is showing.
     */
    private boolean mCancelableOnTouchMenuOutside = true;

    /**
     * @param theme       window theme
     * @param gravity     where the panel sits in the window
     * @param width       panel width, in px or a ViewGroup.LayoutParams constant
     * @param height      panel height, in px or a ViewGroup.LayoutParams constant
     * @param animType    ANIM_FADE_IN, or 0 for none
     * @param fullScreen  true hides the status bar while the dialog shows
     * @param bgColor     colour resource of the area around the panel
     */
    public BaseDialog(Context context, int theme, int gravity, int width, int height, int animType, boolean fullScreen, int bgColor) {
        super(context, theme);
        mContext = context;
        mAnimType = animType;
        // Must stay ahead of setContentView below, because window features cannot be requested
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout background = new FrameLayout(context);
        // bgColor is a colour resource id, not a colour value, so it is resolved through the
        // resources here.
        background.setBackgroundColor(context.getResources().getColor(bgColor));
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelableOnTouchMenuOutside) {
                    cancel();
                }
            }
        });
        mPanel = customPanel();
        // Touches on the panel must not reach the background.
        mPanel.setClickable(true);
        // Width, height and gravity come straight from the constructor. For example, MATCH_PARENT
        // width, WRAP_CONTENT height and Gravity.BOTTOM give a panel pinned to the bottom edge.
        background.addView(mPanel, new FrameLayout.LayoutParams(width, height, gravity));
        setContentView(background, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window window = getWindow();
        // The window itself is transparent and stretched over the screen, so the frame's own
        // colour is what shows around the panel.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Builds the dialog's panel. Called once, from the constructor, so subclass fields assigned
     * here must not have initialisers.
     */
    protected abstract View customPanel();

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        mCancelableOnTouchMenuOutside = cancelable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, so the fade replays each time the dialog reappears. Any
        // other animType value shows the panel without animation.
        if (mAnimType == ANIM_FADE_IN) {
            mPanel.startAnimation(AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hooked to onStop rather than to a dismiss listener, which leaves setOnDismissListener
        // free for callers.
        onDismissed();
    }

    /**
     * Called each time the dialog is dismissed or cancelled.
     */
    protected void onDismissed() {
    }
}
