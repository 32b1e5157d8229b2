// Stand-in for libVLC's org.videolan.libvlc.LibVLC (the native VLC engine). Nothing here decodes
// or draws, so the engine options and the hardware acceleration handler are not acted on.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {

    public interface HardwareAccelerationError {
        void eventHardwareAccelerationError();
    }

    public LibVLC(ArrayList<String> options) {
    }

    /**
     * No hardware decoder runs here, so the handler is never called.
     */
    public void setOnHardwareAccelerationError(HardwareAccelerationError error) {
    }
}
