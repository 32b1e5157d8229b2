package com.galleza.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-256 of UTF-8 text, and hex conversion. Hex is written in lower case and read in
 * either case.
 */
public class MessageDigestEngine {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public static byte[] md5(String text) {
        return digest("MD5", text);
    }

    public static String md5AsHex(String text) {
        return bytes2Hex(md5(text));
    }

    public static String sha256AsHex(String text) {
        return bytes2Hex(digest("SHA-256", text));
    }

    public static String bytes2Hex(byte[] bytes) {
        char[] hex = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0F];
            hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0F];
        }
        return new String(hex);
    }

    /**
     * Text that is not hex (null, odd length or another character) gives an empty array, which
     * the ciphers of the callers then refuse.
     */
    public static byte[] hex2Bytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return new byte[0];
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
