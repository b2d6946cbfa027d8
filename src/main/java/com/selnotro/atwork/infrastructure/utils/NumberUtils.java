package com.selnotro.atwork.infrastructure.utils;

public class NumberUtils {

    /**
     * Truncates toward zero, so -2.7 gives -2. NaN gives 0, and values out of range clamp to the
     * long limits.
     */
    public static long toLong(double d){
        return Double.valueOf(d).longValue();
    }

    /**
     * The decimal number in the text, 0 for null or text that is no number.
     */
    public static long parseLong(String text) {
        if (null == text) {
            return 0;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
