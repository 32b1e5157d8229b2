package com.galleza.mlearning.helper;

public final class NumberUtils {

    /** Returns 0 for null or text that is not a number. */
    public static int parseIntOrZero(String value) {
        return org.apache.commons.lang3.math.NumberUtils.toInt(value);
    }

    /** Returns 0 for null or text that is not a number. */
    public static float parseFloatOrZero(String value) {
        return org.apache.commons.lang3.math.NumberUtils.toFloat(value);
    }
}
