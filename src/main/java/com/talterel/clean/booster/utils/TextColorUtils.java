/*
 * A single static helper that builds styled text: the whole string is wrapped in a
 * SpannableString, and each match of each part gets its own ForegroundColorSpan over exactly its
 * characters.
 */
package com.talterel.clean.booster.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class TextColorUtils {

    /**
     * Colours every occurrence of each part inside text. Empty or null parts are left out.
     */
    public static SpannableString highlightText(int color, String text, String... parts) {
        SpannableString spannableString = new SpannableString(text);
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            // Matches are found from left to right and never overlap. For example, part "aa" in
            // "aaaa" is coloured at 0..2 and 2..4, but never at 1..3.
            int start = text.indexOf(part);
            while (start >= 0) {
                // Each match gets a new span object, because setting the same span object again
                // would move it rather than add a second one.
                spannableString.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(part, start + part.length());
            }
        }
        return spannableString;
    }
}
