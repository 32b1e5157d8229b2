/*
 * Drawing tool using the base paint with flat stroke corners.
 */
package com.galleza.android.graphics;

public final class PencilTool extends PaintTool {

	public PencilTool() {
		super();

		super.setStrokeCornersFlat();
	}

}
