/*
 * Path step with type code 0 that replays by moving to (x, y) without drawing.
 */
package com.galleza.android.graphics;

import android.graphics.Path;

public class ActionMoveTo extends PathAction {
	
	public ActionMoveTo(final float x, final float y) {
		super(0, x, y);
	}
	
	@Override
	public void execute(final Path path) {
		path.moveTo(x, y);
	}
	
	@Override
	public PathAction copy() {
		return new ActionMoveTo(x, y);
	}
}
