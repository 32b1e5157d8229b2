/*
 * Static helpers that don't share state, apart from the cached CPU architecture. They cover
 * reading the ARM architecture version from /proc/cpuinfo, formatting durations, timestamps and
 * byte sizes, computing a non-negative string hash, lenient numeric parsing and a cast that yields
 * null instead of throwing.
 */
package com.galleza.mlearning.helper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import com.galleza.mlearning.Const;

public class SystemUtility {
    /**
     * -1 means the architecture has not been determined yet; after the first call it holds the
     * parsed version or the default 6.
     */
    private static int sArmArchitecture = -1;

    public static int getArmArchitecture() {
        if (sArmArchitecture != -1) {
            return sArmArchitecture;
        }
        try {
            InputStream is = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);

            try {
                final String targetKey = "CPU architecture";
                String line;

                while (true) {
                    line = br.readLine();
                    String[] pair = line.split(":");
                    // Only "key : value" lines with exactly one colon are considered; blank lines
                    // and lines with an empty value split to a single part and are skipped.
                    if (pair.length != 2) continue;

                    String key = pair[0].trim();
                    String val = pair[1].trim();

                    if (key.compareToIgnoreCase(targetKey) == 0) {
                        // Only the first character is parsed: "7" gives 7, while a value such as
                        // "AArch64" throws NumberFormatException, which the catch turns into 6.
                        String archDigit = val.substring(0, 1);
                        sArmArchitecture = Integer.parseInt(archDigit);
                        break;
                    }
                }
            } finally {
                br.close();
                ir.close();
                is.close();

                // Covers leaving the loop without a match. When the file ends, readLine returns
                // null, the split throws, and after this block the catch also yields 6.
                if (sArmArchitecture == -1) {
                    sArmArchitecture = 6;   // default when the architecture could not be determined
                }
            }
        } catch (Exception e) {
            sArmArchitecture = 6;
        }

        return sArmArchitecture;
    }

    public static String getTimeString(int msec){
        String timeText;

        if(msec < 0) timeText = "--:--:--";
        else {
            // Converts to whole seconds before splitting. For example, 3725 seconds gives 1 hour,
            // a remainder of 125, then 2 minutes and 5 seconds, so "01:02:05". Hours are not
            // wrapped at 24.
            int total = msec / Const.TIME.ONE_SECOND;
            int hour = total / 3600;
            total %= 3600;

            int minute = total / 60;
            int second = total % 60;

            timeText = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        }

        return timeText;
    }

    public static String getTimeForServer(long millis){

        // Without an explicit locale or time zone, the output follows the device's default locale
        // and time zone.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyyMMddHHmmss");  // '20120205100302'

        // Date 객체 생성.
        Date date = new Date(millis);
        return serverFormat.format(date);
    }

    public static int getStringHash(String s) {
        // getBytes uses the platform default charset, so the same string hashes identically only
        // across devices with the same charset.
        byte[] target = s.getBytes();
        int hash = 1315423911;

        for (byte val : target) {
            hash ^= ((hash << 5) + val + (hash >> 2));
        }

        // Clearing the sign bit keeps the result in the range 0 to Integer.MAX_VALUE.
        return hash & 0x7fffffff;
    }

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        String text;

        if (bytes < unit) {
            text = bytes + " B";
        }
        else {
            // The exponent picks the unit prefix. For example, with si false, 1536 gives exp 1, so
            // "Ki", and 1536/1024 gives "1.5 KiB"; with si true, 1500 gives "1.5 kB". Values below
            // the unit, including negatives, are printed as plain bytes.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");

            text = String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }

        return text;
    }

    public static boolean isNumeric(String str) {
        boolean result = false;
        try {
            // Anything Double.parseDouble accepts counts as numeric, including "NaN", "Infinity",
            // "1e5" and surrounding whitespace.
            Double.parseDouble(str);
            result = true;
        } catch (NumberFormatException ex) {
            // ignore it
        }
        return result;
    }

    public static long getLongOrZeroFromHex(String str) {
        long value = 0;

        try {
            // BigInteger parses values of any length, and longValue keeps only the low 64 bits, so
            // oversized input wraps instead of failing. Malformed input returns 0.
            value = new BigInteger(str, 16).longValue();
        }
        catch (NumberFormatException ex) {
            // ignore
        }

        return value;
    }

    public static long getLongOrZero(String str) {
        long value = 0;

        try {
            value = new BigInteger(str).longValue();
        }
        catch (NumberFormatException ex) {
            // ignore
        }

        return value;
    }

    public static <T> T safeCast(Class<T> clazz, Object o) {
        // isInstance is false for null, so a null input yields null.
        return clazz.isInstance(o) ? clazz.cast(o) : null;
    }
}
