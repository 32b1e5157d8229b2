// Stand-in for libVLC's org.videolan.libvlc.util.AndroidDevices: what the device's system bars are.
package org.videolan.libvlc.util;

import android.content.res.Resources;
import android.os.Build;

public class AndroidDevices {

    /**
     * The combined system bar (navigation and status in one bar) exists only on Honeycomb
     * tablets, API 11 to 13.
     */
    public static boolean hasCombBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Whether the system shows a soft navigation bar, as the platform's own configuration says.
     */
    public static boolean hasNavBar() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && resources.getBoolean(id);
    }
}
