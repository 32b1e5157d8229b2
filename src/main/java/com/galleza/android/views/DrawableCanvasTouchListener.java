/*
 * Receives touch events forwarded by a drawable canvas, which ignores the returned value.
 */
package com.galleza.android.views;

import android.view.MotionEvent;
import android.view.View;

public interface DrawableCanvasTouchListener {
    boolean onTouch(View view, MotionEvent event);
}
