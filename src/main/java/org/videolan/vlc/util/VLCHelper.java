/*
 * Converts between a playback position fraction and a millisecond-style time, using the same scale
 * factor in both directions.
 */
package org.videolan.vlc.util;

public class VLCHelper {
    
    public static int positionToTime(float position, long playTime) {
        double fix = position / ((1f + 1E-6f));
        // The int cast truncates, so position 0.5 of 1000 gives 499, not 500.
        return (int) ( (float) playTime * fix );
    }
    
    // Inverse of positionToTime
    public static float timeToPosition(long time, long playTime) {
        float f = (float) time / playTime;
        return  f * ((1f + 1E-6f));
    }

}
