/*
 * Moves the animated view around a small circle by adding a translation to each frame's matrix.
 * The circle is centred on the middle of the parent measured in initialize, which also makes the
 * animation repeat without end.
 */
package com.talterel.clean.booster.anim;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talterel.clean.booster.utils.DPUtils;

public class CircleAnimation extends Animation {

    // 起始角度
    private double degree = 0;

    // 中心坐标X,Y
    private int centerX;
    private int centerY;

    // 旋转半径
    private int radius = 8;

    // 当前x,y坐标
    private int nowX, nowY;

    public CircleAnimation(Context context) {
        // The radius becomes 10 dp here; the XML constructor keeps the field's 8 px.
        radius = DPUtils.dip2px(context, 10);
    }

    public CircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        Matrix matrix = t.getMatrix();

        // The angle is turned from degrees to radians, and the point on the circle is cut to whole
        // pixels.
        nowX = (int) (Math.cos(degree * (Math.PI / 180)) * radius) + centerX;
        nowY = (int) (Math.sin(degree * (Math.PI / 180)) * radius) + centerY;

        matrix.preTranslate(-nowX, -nowY);
        // Together the two translations move the view by (centerX - nowX, centerY - nowY), the
        // negative of the circle offset. For example, at 90 degrees with a 10 px radius the view
        // moves by (0, -10).
        matrix.postTranslate(centerX, centerY);

        // The angle grows by 10 on each frame and ignores interpolatedTime, so how fast the view
        // circles follows the frame rate, not the 1000 ms duration.
        degree += 10; // 每次增长10
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = parentWidth / 2;
        centerY = parentHeight / 2;
        setDuration(1000);
        setFillAfter(true);
        setRepeatCount(Animation.INFINITE);
        setRepeatMode(RESTART);
    }

}
