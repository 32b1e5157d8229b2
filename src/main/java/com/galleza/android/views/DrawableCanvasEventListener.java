/*
 * Callbacks for a drawable canvas whose bitmap is ready, and for each finished stroke.
 */
package com.galleza.android.views;

import com.galleza.android.graphics.PaintStroke;

public interface DrawableCanvasEventListener {
    void onInitialized(DrawableCanvasView view);

    void onStrokeAdded(PaintStroke stroke);
}
