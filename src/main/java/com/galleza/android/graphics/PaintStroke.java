/*
 * Keeps a freehand stroke both as Path geometry and as a replayable list of path actions, together
 * with mode, width, color and timestamps. While drawing is true, moveTo, lineTo and quadTo record
 * an action before changing the geometry. The replay methods turn drawing off so that running
 * actions does not record them again. restoreActions rebuilds the whole path at once, while
 * restoreInit followed by repeated moveNext calls plays it back five actions at a time. Strokes
 * sort by their timestamp field.
 */
package com.galleza.android.graphics;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;

import com.galleza.mlearning.helper.Logger;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class PaintStroke extends Path implements Comparable<PaintStroke>, Cloneable {
    public static final int MODE_ERASER = 0;
    public static final int MODE_PEN = 1;
    public static final int MODE_MARKER = 2;

    public static final int TYPE_SCREEN_CLEAR = 0;
    public static final int TYPE_STROKE_DRAW = 1;

    @Expose
    private int recType;

    public static final int PEN_COLOR = 0xFFFF00;
    public static final int MARKER_COLOR = 0xFFFFFF;

    public static final int PEN_WIDTH = 3;
    public static final int MARKER_WIDTH = 35;
    public static final int ERASER_WIDTH = 30;

    public static final int PEN_MIN_WIDTH = 0;
    public static final int PEN_MAX_WIDTH = 20;
    public static final int MARKER_MIN_WIDTH = 30;
    public static final int MARKER_MAX_WIDTH = 40;
    public static final int ERASER_MIN_WIDTH = 25;
    public static final int ERASER_MAX_WIDTH = 60;

    public static final int PEN_ALPHA = 0xFF;
    public static final int MARKER_ALPHA = 96;

    /**
     * Index of the last action replayed by moveNext; -1 means none has run yet.
     */
    private int actionAnimationIndex = -1;

    public int getRecType() {
        return recType;
    }

    public void setRecType(int recType) {
        this.recType = recType;
    }

    /**
     * Taken from the clock at construction, unlike timestamp, which callers supply.
     */
    @Expose
    private final long timeStampMsg;

    @Expose
    private long timestamp;
    @Expose
    private final List<PathAction> actions;
    @Expose
    private final int strokeType;
    @Expose
    private int color;
    @Expose
    private int width;
    @Expose
    private int mode;

    private boolean recorded;

    /**
     * Guard that keeps replayed actions from being recorded again.
     */
    private boolean drawing = true;

    public PaintStroke() {
        this(TYPE_STROKE_DRAW);
    }

    /**
     * Copies each action, but the Path geometry stays empty until restoreActions runs, and
     * strokeType is always TYPE_STROKE_DRAW.
     */
    public PaintStroke(final long timestamp, final int mode, final int width, final int color, final List<PathAction> actions) {
        super();

        timeStampMsg = System.currentTimeMillis();

        strokeType = TYPE_STROKE_DRAW;
        this.timestamp = timestamp;
        this.mode = mode;
        this.width = width;
        this.color = color;
        this.actions = new ArrayList<PathAction>(actions.size());
        for (PathAction a : actions) {
            this.actions.add(a.copy());
        }
    }

    /**
     * color, width and mode stay 0 here, and mode 0 is MODE_ERASER.
     */
    public PaintStroke(final int strokeType) {
        super();

        timeStampMsg = System.currentTimeMillis();

        this.strokeType = strokeType;
        actions = new ArrayList<PathAction>();
    }

    /**
     * setAlpha comes after setColor and overrides the alpha byte of color. For example, 0xFFFF00
     * becomes 0xFFFFFF00 with pen and 0x60FFFF00 with marker (96 is 0x60). Any other mode leaves
     * the xfermode, alpha and cap as the paint already had them.
     */
    public Paint getPaint(final Paint paint, final PorterDuffXfermode eraserFilter) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);

        if (mode == MODE_PEN) {
            paint.setXfermode(null);
            paint.setAlpha(PEN_ALPHA);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        if (mode == MODE_MARKER) {
            paint.setXfermode(null);
            paint.setAlpha(MARKER_ALPHA);
            paint.setStrokeCap(Paint.Cap.BUTT);
        } else if (mode == MODE_ERASER) {
            paint.setXfermode(eraserFilter);
            paint.setAlpha(0xFF);
            paint.setStrokeCap(Paint.Cap.BUTT);
        }

        return paint;
    }

    public Path getPath() {
        return this;
    }

    @Override
    public void moveTo(final float x, final float y) {
        if (drawing) {
            actions.add(new ActionMoveTo(x, y));
        }
        super.moveTo(x, y);
    }

    @Override
    public void quadTo(final float x1, final float y1, final float x2, final float y2) {
        if (drawing) {
            actions.add(new ActionQuadTo(x1, y1, x2, y2));
        }
        super.quadTo(x1, y1, x2, y2);
    }

    @Override
    public void lineTo(final float x, final float y) {
        if (drawing) {
            actions.add(new ActionLineTo(x, y));
        }
        super.lineTo(x, y);
    }

    /**
     * Gives a stroke with copied actions but empty geometry; recType and recorded keep their
     * defaults, unlike getClone.
     */
    public PaintStroke copy() {
        return new PaintStroke(timestamp, mode, width, color, actions);
    }

    /**
     * Actions are cleared only during live drawing; the replay methods call super.reset directly
     * so they keep the list.
     */
    @Override
    public void reset() {
        super.reset();

        if (drawing) {
            actions.clear();
        }
    }

    /**
     * With 3 actions and the index at 2, the next index is 3, so this returns false.
     */
    public boolean hasNext() {
        int nextIndex = actionAnimationIndex + 1;
        return nextIndex >= 0 && nextIndex < actions.size();
    }

    /**
     * Clears the geometry but keeps the actions, and rewinds playback to before the first action.
     */
    public void restoreInit() {
        drawing = false;
        super.reset();
        actionAnimationIndex = -1;
        drawing = true;
    }

    /**
     * Runs up to five actions per call, so 12 actions take three calls (5, 5, 2). With drawing
     * left on, each execute would append a new action and playback would never run out.
     */
    public void moveNext() {
        drawing = false;
        for (int i = 0; i < 5; i++) {
            if (hasNext()) {
                actionAnimationIndex++;
                PathAction action = actions.get(actionAnimationIndex);
                action.execute(this);
            }
        }
        drawing = true;
    }

    /**
     * drawing must be off, or execute would add to actions during this for-each loop and throw
     * ConcurrentModificationException.
     */
    public void restoreActions() {
        drawing = false;
        super.reset();
        for (final PathAction a : actions) {
            a.execute(this);
        }
        drawing = true;
    }

    public long getTimeStampMsg() {
        return timeStampMsg;
    }

    public final int getStrokeType() {
        return strokeType;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(final long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getPaintColor() {
        return color;
    }

    public final void setPaintColor(final int color) {
        this.color = color;
    }

    public final int getStrokeWidth() {
        return width;
    }

    public final void setStrokeWidth(final int width) {
        this.width = width;
    }

    public final int getStrokeMode() {
        return mode;
    }

    public final void setStrokeMode(final int mode) {
        this.mode = mode;
    }


    public final boolean isRecorded() {
        return recorded;
    }

    public final void setRecorded(final boolean recorded) {
        this.recorded = recorded;
    }

    public PaintStroke getClone() {
        // Each action is copied and the geometry rebuilt, so the clone shares no actions list or
        // path with this stroke.
        PaintStroke clone = new PaintStroke(strokeType);
        // Fields are assigned directly, so recType and recorded carry over too, while timeStampMsg
        // is new.
        clone.recType = recType;
        clone.timestamp = timestamp;
        clone.mode = mode;
        clone.width = width;
        clone.color = color;
        clone.recorded = recorded;
        for (PathAction a : actions) {
            clone.actions.add(a.copy());
        }
        clone.restoreActions();
        return clone;
    }

    /**
     * Compares rather than subtracting, so wide gaps between long timestamps can't overflow an int
     * result.
     */
    @Override
    public int compareTo(PaintStroke another) {
        long a = this.getTimestamp();
        long b = another.getTimestamp();
        return a < b ? -1 : (a == b ? 0 : 1);
    }
}
