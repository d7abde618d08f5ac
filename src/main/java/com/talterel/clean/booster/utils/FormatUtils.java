/*
 * Turns byte counts into short text. format() picks the largest unit the size reaches, and
 * oneDecimal() prints the value with Locale.US so the decimal mark is always a dot.
 */
package com.talterel.clean.booster.utils;

import java.util.Locale;

/**
 * Byte counts as text, with 1024 steps: B, KB, MB, GB. Whole bytes are shown without decimals,
 * larger units with one decimal.
 */
public class FormatUtils {
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    /**
     * The unit follows the number directly, e.g. "12.5MB" or "300B".
     */
    public static String formatBytesInByte(long size) {
        return format(size, "");
    }

    /**
     * Number and unit joined by "##", e.g. "1.2##GB" or "0##B", for callers that show them in
     * two views.
     */
    public static String formatBytesInByte2(long size) {
        return format(size, "##");
    }

    private static String format(long size, String separator) {
        // 1023 stays "1023B" and 1536 gives 1.5KB. The unit is chosen before rounding, so 1048575
        // bytes prints as 1024.0KB. Negative sizes always fall into this first branch.
        if (size < KB) {
            return size + separator + "B";
        } else if (size < MB) {
            return oneDecimal((double) size / KB) + separator + "KB";
        } else if (size < GB) {
            return oneDecimal((double) size / MB) + separator + "MB";
        } else {
            return oneDecimal((double) size / GB) + separator + "GB";
        }
    }

    private static String oneDecimal(double value) {
        return String.format(Locale.US, "%.1f", value);
    }
}
