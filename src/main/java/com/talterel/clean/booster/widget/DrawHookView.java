/*
 * Draws an animated done mark whose progress is set from outside. The progress first sweeps a
 * circle clockwise from the top, then draws a tick inside it. Each setProgress call clamps the
 * value and redraws, and onDraw works out every length from the current view size, so the mark
 * scales with the view.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A "done" mark drawn by progress: 0..100 draws the circle, 100..200 then draws the tick inside.
 */
public class DrawHookView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private int mProgress;

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same blue as the count shown beside it.
        mPaint.setColor(0xFF2B9CF9);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setProgress(int progress) {
        // Clamped to 0..200. At 150 the view draws the full circle and half the tick, and values
        // outside the range draw as the nearest end.
        mProgress = Math.max(0, Math.min(200, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = Math.max(2f, size / 20f);
        // The radius leaves one stroke width inside the smaller side. For a 100 px view the stroke
        // is 5 and the radius 45, so the stroke, centred on the circle, never reaches the edge.
        float radius = size / 2f - stroke;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStrokeWidth(stroke);

        // circle stays 1 for any progress above 100. At 50 it is 0.5, and the arc sweeps 180
        // degrees from -90, which is the top.
        float circle = Math.min(mProgress, 100) / 100f;
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, -90, 360 * circle, false, mPaint);
        if (mProgress <= 100) {
            return;
        }
        // The tick: a short stroke down to its corner, then a long one up to the right. Its two
        // parts share the second half of the progress in proportion to their lengths.
        float x0 = cx - radius * 0.5f, y0 = cy;
        float x1 = cx - radius * 0.12f, y1 = cy + radius * 0.38f;
        float x2 = cx + radius * 0.55f, y2 = cy - radius * 0.35f;
        float first = (float) Math.hypot(x1 - x0, y1 - y0);
        float second = (float) Math.hypot(x2 - x1, y2 - y1);
        // drawn is the length of tick to show, measured along both strokes. At progress 150 it is
        // half their summed lengths.
        float drawn = (mProgress - 100) / 100f * (first + second);
        mTick.reset();
        mTick.moveTo(x0, y0);
        if (drawn <= first) {
            float f = drawn / first;
            mTick.lineTo(x0 + (x1 - x0) * f, y0 + (y1 - y0) * f);
        } else {
            // Past the corner the first stroke is drawn whole, and f is the share of the second
            // stroke; f is 0 exactly at the corner.
            float f = (drawn - first) / second;
            mTick.lineTo(x1, y1);
            mTick.lineTo(x1 + (x2 - x1) * f, y1 + (y2 - y1) * f);
        }
        canvas.drawPath(mTick, mPaint);
    }
}
