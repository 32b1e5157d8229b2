/*
 * Quadratic curve step with type code 1. The inherited x and y hold the control point and x2, y2
 * the end point, and it replays through Path.quadTo.
 */
package com.galleza.android.graphics;

import android.graphics.Path;

import com.google.gson.annotations.Expose;

public class ActionQuadTo extends PathAction {
	
	@Expose
	private float x2;
	
	@Expose
	private float y2;
	
	public ActionQuadTo(final float x1, final float y1, final float x2, final float y2) {
		super(1, x1, y1);

		this.x2 = x2;
		this.y2 = y2;
	}
	
	@Override
	public void execute(final Path path) {
		path.quadTo(x, y, x2, y2);
	}

	public final float getX2() {
		return x2;
	}

	public final void setX2(final float x2) {
		this.x2 = x2;
	}

	public final float getY2() {
		return y2;
	}

	public final void setY2(final float y2) {
		this.y2 = y2;
	}

	@Override
	public PathAction copy() {
		return new ActionQuadTo(x, y, x2, y2);
	}
}
