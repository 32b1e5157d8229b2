package org.videolan.vlc.util;

import android.os.Build;

import java.util.Locale;

public class Util {

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isLollyPopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // The first commit does not show the text of the two rate strings; these give "1.25x" for the
    // toast and "1.3x" for the speed label.
    public static String formatRateString(float rate) {
        return String.format(Locale.US, "%.2fx", rate);
    }

    public static String formatRateCurrent(float rate) {
        return String.format(Locale.US, "%.1fx", rate);
    }
}
