/*
 * A ring view that draws a spinning arc of 256 one-degree segments trailing behind startAngle,
 * with alpha fading from 255 to 0. startIndeterminacyProgress resets the angle to 90 and starts a
 * Handler loop that adds 4° every 10ms. stopIndeterminacyProgress only sets a flag; the loop keeps
 * turning until the angle is 90 modulo 360, then calls the listener and stops posting.
 * cancelIndeterminacyProgress hides the arc and drops pending ticks without calling the listener.
 */
package com.talterel.clean.booster.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.DPUtils;

/**
 * Description 加速进度
 */
public class BoostProgressView extends View {

    private int startAngle;
    private int dp20;
    private RectF rectF;
    private Paint paint3;
    private boolean showIndeterminacyProgress;
    private boolean stopIndeterminacyProgress;
    private OnStopedListener onStopedListener;

    public BoostProgressView(Context context) {
        super(context);
        init();
    }

    public BoostProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoostProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            // The rectangle is inset by half the 20dp stroke so the stroke stays inside the view
            // bounds.
            rectF = new RectF(dp20 / 2, dp20 / 2, w - dp20 / 2, h - dp20 / 2);
        }
    }

    private void init() {
        dp20 = DPUtils.dip2px(getContext(), 20);

        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setDither(true);
        paint3.setColor(getResources().getColor(R.color.home_circle2));
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(dp20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showIndeterminacyProgress) {
            if (rectF != null) {
                for (int i = 0; i < 256; i++) {
                    paint3.setAlpha(255 - i);
                    // Segment i is drawn one degree back from startAngle - i with alpha 255 - i,
                    // so the tail fades out behind the head.
                    canvas.drawArc(rectF, startAngle - i, -1, false, paint3);
                }
            }
        }
    }

    public void startIndeterminacyProgress() {
        showIndeterminacyProgress = true;
        // A new spin runs until its own stop request, not the previous one's.
        stopIndeterminacyProgress = false;
        startAngle = 90;
        invalidate();
        // Removing pending ticks before posting keeps a single loop running when start is called
        // twice.
        mHandler.removeMessages(1);
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    public void stopIndeterminacyProgress(OnStopedListener onStopedListener) {
        this.onStopedListener = onStopedListener;
        stopIndeterminacyProgress = true;
    }

    public void cancelIndeterminacyProgress() {
        showIndeterminacyProgress = false;
        invalidate();
        mHandler.removeMessages(1);
    }

    public void setProgress(int progress) {
        // For example, 50 gives 270. The method does not invalidate, so the change appears at the
        // next draw.
        startAngle = 90 + ((360 * progress) / 100);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (showIndeterminacyProgress) {
                    startAngle += 4;
                    invalidate();
                    if (stopIndeterminacyProgress) {
                        // Starting from 90, one full turn takes 90 ticks of 4°, so a stop lasts at
                        // most about 900ms.
                        if (startAngle % 360 == 90) {
                            onStopedListener.onStoped();
                        } else {
                            mHandler.sendEmptyMessageDelayed(1, 10);
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(1, 10);
                    }
                }
            }
        }
    };

    public interface OnStopedListener {
        void onStoped();
    }
}
