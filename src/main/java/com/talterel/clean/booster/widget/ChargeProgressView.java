/*
 * A ring progress view. setProgress maps 0–100 to a sweep angle and redraws, and onDraw paints a
 * green arc for that sweep plus a translucent white track for the remainder.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.DPUtils;

public class ChargeProgressView extends View {

    private int stopAngle;
    private int dp4;
    private RectF rectF;
    private Paint paint1;
    private Paint paint2;
    private boolean showIndeterminacyProgress;
    private boolean stopIndeterminacyProgress;
    private int startAngle;

    public ChargeProgressView(Context context) {
        super(context);
        init();
    }

    public ChargeProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChargeProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // The rectangle is inset by half the 4dp stroke so the ring is not clipped at the
            // edges.
            rectF = new RectF(dp4 / 2, dp4 / 2, w - dp4 / 2, h - dp4 / 2);
        }
    }

    private void init() {
        dp4 = DPUtils.dip2px(getContext(), 4);

        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setDither(true);
        paint1.setColor(getResources().getColor(R.color.screen_green));
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(dp4);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setDither(true);
        paint2.setColor(getResources().getColor(R.color.white));
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(dp4);
        // setColor also sets the paint's alpha, so this call has to come after it.
        paint2.setAlpha(110);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The green arc runs clockwise from 3 o'clock. The translucent track (alpha 110) fills
        // the rest of the ring.
        canvas.drawArc(rectF, 0, stopAngle, false, paint1);
        canvas.drawArc(rectF, stopAngle, 360 - stopAngle, false, paint2);
    }

    public void setProgress(int progress) {
        // Integer math truncates the result: 25 gives 90, and 33 gives 118.
        stopAngle = ((360 * progress) / 100);
        invalidate();
    }

}
