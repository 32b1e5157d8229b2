package com.galleza.android.graphics;

import android.graphics.Path;

import com.google.gson.annotations.Expose;

/**
 * One recorded Path call. The type code tells PathActionDeserializer which subclass to build:
 * 0 ActionMoveTo, 1 ActionQuadTo, 2 ActionLineTo. The JSON names type, x and y are those of the
 * stored strokes.
 */
public abstract class PathAction {

    @Expose
    protected int type;

    @Expose
    protected float x;

    @Expose
    protected float y;

    protected PathAction(final int type, final float x, final float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }

    /** Replays the action on <b>path</b>. */
    public abstract void execute(final Path path);

    public abstract PathAction copy();

    public final int getType() {
        return type;
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }
}
