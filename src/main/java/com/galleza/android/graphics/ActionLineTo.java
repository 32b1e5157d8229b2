/*
 * Path step with type code 2 that replays as a straight line to (x, y).
 */
package com.galleza.android.graphics;

import android.graphics.Path;

public class ActionLineTo extends PathAction {

	public ActionLineTo(final float x, final float y) {
		super(2, x, y);
	}
	
	@Override
	public void execute(final Path path) {
		path.lineTo(x, y);
	}
	
	@Override
	public PathAction copy() {
		return new ActionLineTo(x, y);
	}
}
