/*
 * Decodes byte arrays to Strings, in a charset the caller names or in Const.ENCODINGS.US_ASCII.
 */
package com.galleza.mlearning.helper;

import java.nio.charset.Charset;
import com.galleza.mlearning.Const;

public final class EncodingUtils {

    public static String getString(byte[] data, String charset) {
        // Charset.forName throws for an unknown or malformed name.
        return new String(data, Charset.forName(charset));
    }

    public static String getAsciiString(byte[] data) {
        return new String(data, Charset.forName(Const.ENCODINGS.US_ASCII));
    }
}
