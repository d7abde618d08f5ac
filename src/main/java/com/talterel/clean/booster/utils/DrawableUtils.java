/*
 * Bitmap helpers for round pictures, centred crops, scaling, and turning any Drawable into a
 * Bitmap. createCircleImage() draws a filled disc and then draws the source over it with SRC_IN,
 * so only the disc keeps pixels. Both cropping methods centre by splitting the spare width and
 * height equally on each side.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {

    /**
     * A size x size round picture: the centred square of source, scaled to size and cut to a
     * circle with a transparent outside.
     */
    public static Bitmap createCircleImage(Bitmap source, int size) {
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The disc must be drawn first. SRC_IN keeps source pixels only where the target already
        // has alpha, so the disc becomes the mask and the corners stay transparent.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // This is the largest centred square: a 400x300 source gives side 300, left 50 and top 0.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return target;
    }

    /**
     * Cuts the centred width x height part out of bitmap (at most the bitmap's own size).
     */
    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        // Requests larger than the bitmap are cut down to it, so x and y are never negative. A
        // 100x80 bitmap clipped to 60x200 gives a 60x80 piece at (20, 0).
        int w = Math.min(width, bitmap.getWidth());
        int h = Math.min(height, bitmap.getHeight());
        int x = (bitmap.getWidth() - w) / 2;
        int y = (bitmap.getHeight() - h) / 2;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Scales bitmap to exactly width x height.
     */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The drawable's own bitmap, or the drawable drawn at its intrinsic size. Null when it has no
     * intrinsic size (a plain colour, for example).
     */
    public static Bitmap drawable2Bitmap(Context context, Drawable drawable) {
        // The drawable's bitmap is returned as is, so the caller shares it with the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored because setBounds changes the drawable for every view
        // that shows it.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
