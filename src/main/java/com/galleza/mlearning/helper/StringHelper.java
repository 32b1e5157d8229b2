package com.galleza.mlearning.helper;

import org.apache.commons.lang3.StringUtils;

public final class StringHelper {

    public static boolean isNullOrEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isNullOrWhitespace(String value) {
        return StringUtils.isBlank(value);
    }

    /**
     * The server writes "null" for a value it does not have, so a value holding that text counts
     * as missing too.
     */
    public static boolean isNullOrHasNull(String value) {
        return StringUtils.isBlank(value) || StringUtils.containsIgnoreCase(value, "null");
    }
}
