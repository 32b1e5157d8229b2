// Stand-in for libVLC's org.videolan.libvlc.LibVLC (the native VLC engine): holds the engine
// options it is built with. Nothing here decodes or draws, so the options and the hardware
// acceleration handler are kept but never acted on.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public interface HardwareAccelerationError {
        void eventHardwareAccelerationError();
    }

    private final ArrayList<String> mOptions;
    private HardwareAccelerationError mHardwareAccelerationError;

    public LibVLC(ArrayList<String> options) {
        mOptions = options;
    }

    /**
     * Null clears the handler. No hardware decoder runs here, so it is never called.
     */
    public void setOnHardwareAccelerationError(HardwareAccelerationError error) {
        mHardwareAccelerationError = error;
    }
}
