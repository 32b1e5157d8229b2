/*
 * Builds a single LibVLC on first use from the player settings in PreferenceHelper and hands that
 * same instance to every later caller, so settings changed afterwards are not read again.
 */
package org.videolan.vlc.util;

import com.galleza.data.storage.PreferenceHelper;

import org.videolan.libvlc.LibVLC;

import java.util.ArrayList;

public class VLCInstance {

    /**
     * Guarded by the class lock that get holds, so two first calls cannot build two engines.
     */
    private static LibVLC sLibVLC = null;

    /**
     * The one renderer engine, built on first use with the options of the player settings.
     */
    public static synchronized LibVLC get() {
        if (sLibVLC == null) {
            sLibVLC = new LibVLC(getLibOptions());
        }
        return sLibVLC;
    }

    private static ArrayList<String> getLibOptions() {
        ArrayList<String> options = new ArrayList<String>();
        int hwAcceleration = PreferenceHelper.Settings.getHWAcceleration();
        // With acceleration on, the hardware decoders are listed first and all other decoders
        // follow.
        options.add(hwAcceleration == PreferenceHelper.HW_ACCELERATION_DISABLED ? "--codec=all" : "--codec=mediacodec,iomx,all");
        options.add(PreferenceHelper.Settings.getAudioOut() == PreferenceHelper.AOUT_OPENSLES ? "--aout=opensles" : "--aout=android_audiotrack");
        options.add(PreferenceHelper.Settings.isAudioPitchEnabled() ? "--audio-time-stretch" : "--no-audio-time-stretch");
        // Only index 0 selects gles2; any other index selects android_display.
        options.add(PreferenceHelper.Settings.getVideoOutIndex() == 0 ? "--vout=gles2" : "--vout=android_display");
        options.add("--android-display-chroma=" + PreferenceHelper.Settings.getVideoChroma());
        options.add("--network-caching=" + PreferenceHelper.Settings.getNetworkCachingTime());
        options.add("--avcodec-skip-frame=" + (PreferenceHelper.Settings.frameSkip() ? "2" : "0"));
        return options;
    }
}
