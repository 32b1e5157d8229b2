// Stand-in for the CircularBitmapDisplayer(Context) of the image library, which the served
// universal-image-loader 1.9.5 lacks: draws the bitmap clipped to a circle through its
// CircleBitmapDisplayer. The Context is not needed for that.
package com.nostra13.universalimageloader.core.display;

import android.content.Context;

public class CircularBitmapDisplayer extends CircleBitmapDisplayer {

    public CircularBitmapDisplayer(Context context) {
    }
}
