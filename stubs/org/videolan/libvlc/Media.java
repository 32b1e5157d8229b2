// Stand-in for libVLC's org.videolan.libvlc.Media: the location of one media item, which
// MediaPlayer opens. It raises no media events of its own.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {

    public static class Event {
    }

    private final Uri mUri;

    public Media(LibVLC libVLC, Uri uri) {
        mUri = uri;
    }

    Uri getUri() {
        return mUri;
    }
}
