/*
 * Converts dp values to whole pixels using the display density.
 */
package com.talterel.clean.booster.utils;

import android.content.Context;

public class DPUtils {

    /**
     * dp to px for the screen density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds: 10 dp at density 2.75 is 27.5 + 0.5 = 28.
        // Negative values round toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }
}
