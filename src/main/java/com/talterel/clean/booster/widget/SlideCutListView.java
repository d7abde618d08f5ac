/*
 * Turns horizontal drags on list rows into swipe-to-remove. dispatchTouchEvent tracks each gesture
 * from its down event, claims it once it turns horizontal and moves the touched row with the
 * finger. On release it hands over to finishSlide, which either springs the row back or slides it
 * out and reports it. mItemView, mSlidePosition and mDownX are set on down and read until the
 * gesture ends, and mAnimating blocks all touches while a row slides out.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be swiped off sideways. A row dragged past a third of its width, or
 * flung, slides out and the RemoveListener is told its position and direction; it is up to the
 * listener to remove the item from the adapter. Taps and vertical scrolls work as in a ListView.
 */
public class SlideCutListView extends ListView {

    public enum RemoveDirection {
        RIGHT, LEFT
    }

    public interface RemoveListener {
        void removeItem(RemoveDirection direction, int position);
    }

    /**
     * Milliseconds for both the spring-back and the slide-out animation.
     */
    private static final int SLIDE_DURATION = 200;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private RemoveListener mRemoveListener;
    private VelocityTracker mVelocityTracker;
    private View mItemView;
    private int mSlidePosition = INVALID_POSITION;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;
    private boolean mAnimating;

    public SlideCutListView(Context context) {
        this(context, null);
    }

    public SlideCutListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SlideCutListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A fling needs eight times the platform's minimum fling speed, so slower releases are
        // judged by distance alone.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 8;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        mRemoveListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAnimating) {
            // A row is sliding out; ignore touches until it is gone.
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSliding = false;
                mSlidePosition = pointToPosition((int) mDownX, (int) mDownY);
                // Child indexes count from the first visible row, so the adapter position is
                // shifted. A down between rows finds no row, and that gesture passes to the list
                // untouched.
                mItemView = mSlidePosition == INVALID_POSITION ? null : getChildAt(mSlidePosition - getFirstVisiblePosition());
                // One tracker is obtained on first use and then cleared at the start of each
                // gesture.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Without a listener, rows cannot be swiped and the move goes to the list as
                // usual.
                if (mItemView == null || mRemoveListener == null) {
                    break;
                }
                mVelocityTracker.addMovement(ev);
                float dx = ev.getX() - mDownX;
                // A slide starts only once the horizontal distance passes the touch slop and is
                // larger than the vertical distance, so a mostly vertical drag stays a scroll.
                if (!mSliding && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSliding = true;
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking over the gesture once it has turned
                        // horizontal.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The list and its rows stop treating this gesture as a tap or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mSliding) {
                    // The row follows the finger's total offset from the down point, and returning
                    // true keeps the list from scrolling.
                    mItemView.setTranslationX(dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSliding) {
                    mVelocityTracker.addMovement(ev);
                    // Velocity is in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // A cancel still runs finishSlide, but with released false, which always
                    // springs the row back.
                    finishSlide(ev.getX() - mDownX, mVelocityTracker.getXVelocity(),
                            ev.getActionMasked() == MotionEvent.ACTION_UP);
                    mSliding = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void finishSlide(float dx, float velocityX, boolean released) {
        final View itemView = mItemView;
        final int position = mSlidePosition;
        int width = itemView.getWidth();
        // A fling counts only when it is fast enough and goes the same way as the drag, so a quick
        // flick back toward the start does not remove the row.
        boolean flung = Math.abs(velocityX) > mMinFlingVelocity && velocityX * dx > 0;
        // Example: on a 900 px row, a 250 px drag with a slow release springs back, while a 300 px
        // drag, or a fast fling the same way, slides the row out.
        if (!released || (Math.abs(dx) < width / 3f && !flung)) {
            itemView.animate().translationX(0).setDuration(SLIDE_DURATION).start();
            return;
        }
        // The direction comes from the drag offset, so a fling decides only whether the row goes,
        // never which way.
        final RemoveDirection direction = dx > 0 ? RemoveDirection.RIGHT : RemoveDirection.LEFT;
        mAnimating = true;
        // The row slides a full width off in the drag direction. The listener is called only when
        // the animation ends, with the position captured at the down event.
        itemView.animate().translationX(dx > 0 ? width : -width).setDuration(SLIDE_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is recycled for other items, so it is put back first.
                        itemView.setTranslationX(0);
                        mAnimating = false;
                        mRemoveListener.removeItem(direction, position);
                    }
                }).start();
    }
}
