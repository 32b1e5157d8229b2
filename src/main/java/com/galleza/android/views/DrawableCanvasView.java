/*
 * Contract for a touch drawing surface: switching among pen, marker and eraser, each with its own
 * width and color, inserting saved strokes, clearing, pan and zoom, and registering the event and
 * touch listeners.
 */
package com.galleza.android.views;

import com.galleza.android.graphics.PaintStroke;

import java.util.ArrayList;

public interface DrawableCanvasView {
    void panTo(float x, float y, boolean returnToCenter);

    boolean setCanvasZoomScale(float scale, float pivotX, float pivotY, boolean returnToCenter);

    boolean closeDrawableCanvasView();


    boolean isPenMode();

    void setPenMode();

    boolean isMarkerMode();

    void setMarkerMode();

    boolean isEraserMode();

    void setEraserMode();

    void setPenWidth(int width);

    float getPenWidth();

    void setMarkerWidth(int width);

    float getMarkerWidth();

    void setEraserWidth(int width);

    float getEraserWidth();

    void clearAll();

    void setPenColor(int color);

    int getPenColor();

    void setMarkerColor(int color);

    int getMarkerColor();

    void insertStroke(PaintStroke stroke);

    void insertStrokes(ArrayList<PaintStroke> strokes);

    void setDrawableCanvasEventListener(DrawableCanvasEventListener listener);

    void setDrawableCanvasTouchListener(DrawableCanvasTouchListener listener);

    /**
     * Same signature as View.setVisibility, so a View subclass such as CanvasView meets it by
     * inheritance.
     */
    void setVisibility(int visibility);
}
