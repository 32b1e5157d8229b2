package com.galleza.mlearning.helper;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public final class EncodingUtils {

    /** Falls back to the default charset when <b>charset</b> is not supported. */
    public static String getString(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    public static String getAsciiString(byte[] data) {
        return new String(data, Charset.forName("US-ASCII"));
    }
}
