/*
 * Draws a two-arc spinner that advances on every frame by redrawing itself from onDraw while
 * running. start and stop only flip the running flag and request one redraw, and onSizeChanged
 * sizes both the stroke and the oval the arcs follow.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading spinner: two opposite arcs turning around the centre while started. Nothing is drawn
 * while stopped.
 */
public class RotateLoadingView extends View {
    private static final int ARC_SWEEP = 100;
    private static final int STEP_DEGREES = 8;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private boolean mRunning;
    private int mAngle;

    public RotateLoadingView(Context context) {
        this(context, null);
    }

    public RotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float stroke = Math.max(2f, Math.min(w, h) / 16f);
        mPaint.setStrokeWidth(stroke);
        // The oval is inset by one stroke width on each side, so the stroke, centred on the oval,
        // stays inside the view. For a 160 px square the stroke is 10 and the oval spans 10..150.
        mOval.set(stroke, stroke, w - stroke, h - stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mRunning) {
            return;
        }
        canvas.drawArc(mOval, mAngle, ARC_SWEEP, false, mPaint);
        // The second arc starts 180 degrees further on, so the two 100-degree arcs face each other
        // with an 80-degree gap on each side.
        canvas.drawArc(mOval, mAngle + 180, ARC_SWEEP, false, mPaint);
        mAngle = (mAngle + STEP_DEGREES) % 360;
        // Each frame moves the arcs 8 degrees and schedules the next frame. The loop ends only
        // when stop() makes onDraw return early.
        postInvalidateOnAnimation();
    }

    public void start() {
        mRunning = true;
        invalidate();
    }

    public void stop() {
        mRunning = false;
        invalidate();
    }
}
