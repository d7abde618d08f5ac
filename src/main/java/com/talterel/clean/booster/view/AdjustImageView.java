/*
 * An ImageView that sizes itself to the screen width minus 60dp while keeping the image's aspect
 * ratio. Each of the three setters converts its input to a bitmap. If the bitmap is nearly square
 * (sides within 10px), it passes it to clipBitmap with its width and half that width. It then sets
 * the minimum width and height from the resulting ratio. Only setImageBitmap also rescales the
 * bitmap it hands to super. The drawable and background setters pass the original drawable on and
 * change only the minimum size. A null input skips all sizing.
 */
package com.talterel.clean.booster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.talterel.clean.booster.utils.DLog;
import com.talterel.clean.booster.utils.DeviceUtils;
import com.talterel.clean.booster.utils.DrawableUtils;

/**
 * Description 内容自适应ImageView
 */
public class AdjustImageView extends ImageView {
    public AdjustImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            // For example, 200×205 differs by 5, so clipBitmap receives 200 and 100.
            if (Math.abs(bitmap.getWidth() - bitmap.getHeight()) <= 10) {
                bitmap = DrawableUtils.clipBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() / 2);
            }
            int bp_width = bitmap.getWidth();
            int bp_height = bitmap.getHeight();
            float w = DeviceUtils.getDeviceWidth(getContext());
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            int viewWidth = (int) (w - margin);
            // The multiply runs before the divide to keep precision. For example, at 1080px wide
            // and density 3, the 60dp margin is 180px, giving viewWidth 900, and a 400×200 bitmap
            // gives height 450.
            int viewHeight = (bp_height * viewWidth / bp_width);
            DLog.d("debug", "viewWidth: " + viewWidth);
            DLog.d("debug", "viewHeight: " + viewHeight);
            bitmap = DrawableUtils.scaleTo(bitmap, viewWidth,viewHeight);
            setMinimumWidth(viewWidth);
            setMinimumHeight(viewHeight);
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable != null) {
            // This bitmap is used only for measuring; super still draws the original drawable, so
            // the clip affects size only.
            Bitmap bitmap = DrawableUtils.drawable2Bitmap(getContext(), drawable);
            if (bitmap != null) {
                if (Math.abs(bitmap.getWidth() - bitmap.getHeight()) <= 10) {
                    bitmap = DrawableUtils.clipBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() / 2);
                }
                int bp_width = bitmap.getWidth();
                int bp_height = bitmap.getHeight();
                float w = DeviceUtils.getDeviceWidth(getContext());
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                int viewWidth = (int) (w - margin);
                setMinimumWidth(viewWidth);
                setMinimumHeight((bp_height * viewWidth / bp_width));
            }
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setBackground(Drawable background) {
        if (background != null) {
            // Sizes the view the same way as setImageDrawable, while the unmodified background is
            // drawn.
            Bitmap bitmap = DrawableUtils.drawable2Bitmap(getContext(), background);
            if (bitmap != null) {
                if (Math.abs(bitmap.getWidth() - bitmap.getHeight()) <= 10) {
                    bitmap = DrawableUtils.clipBitmap(bitmap, bitmap.getWidth(), bitmap.getWidth() / 2);
                }
                int bp_width = bitmap.getWidth();
                int bp_height = bitmap.getHeight();
                float w = DeviceUtils.getDeviceWidth(getContext());
                float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
                int viewWidth = (int) (w - margin);
                setMinimumWidth(viewWidth);
                setMinimumHeight((bp_height * viewWidth / bp_width));
            }
        }
        super.setBackground(background);
    }
}
