/*
 * Produces a blurred copy of a bitmap at a quarter of its size. blur() shrinks the picture and
 * copies its ARGB pixels into an int array. It then runs three rounds of a horizontal and then a
 * vertical box-blur pass, moving the data between that array and a second buffer of the same
 * length. boxBlur() reads along rows or columns of the same flat array, using clamp() for the
 * edges and index() for the position.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blur in plain Java (no RenderScript): the picture is shrunk, box-blurred three times each way
 * and handed back at the shrunk size; an ImageView or background scales it up again.
 */
public class BlurBitmapUtils {
    private static final float SCALE = 0.25f;
    private static final int RADIUS = 8;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        // Rounding is followed by a floor of 1, so a 3-pixel-wide source gives round(0.75) = 1 and
        // not 0; Bitmap creation rejects a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * SCALE));
        int height = Math.max(1, Math.round(bitmap.getHeight() * SCALE));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each round blurs rows from pixels into buffer, then columns from buffer back into
        // pixels. After the loop the finished data is therefore in pixels, which is what gets
        // written out.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, RADIUS, true);
            boxBlur(buffer, pixels, width, height, RADIUS, false);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst. Edge pixels are
     * repeated past the border.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        // With RADIUS 8 the window is 17. Every output channel is the truncated mean of 17
        // samples, so it stays in 0..255 and fits its 8 bits.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            // The sums start with the window centred on position 0. Positions -8..-1 clamp to 0,
            // so the first pixel is counted 9 times.
            for (int i = -radius; i <= radius; i++) {
                int p = src[index(line, clamp(i, length), width, horizontal)];
                // The unsigned shift keeps alpha in 0..255; a signed shift would make alpha above
                // 127 negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((r / window) << 16)
                        | ((g / window) << 8) | (b / window);
                // The window slides by dropping the sample at i - radius and adding the one at i +
                // radius + 1, both clamped. Each line therefore costs one step per pixel whatever
                // the radius; the sums after the final step are never read.
                int out = src[index(line, clamp(i - radius, length), width, horizontal)];
                int in = src[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // For rows, line is y and i is x. For columns, line is x and i is y, so consecutive
        // samples are width apart.
        return horizontal ? line * width + i : i * width + line;
    }
}
