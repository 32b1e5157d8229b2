/*
 * Tool whose strokes erase: flat corners, full alpha, no mask filter, and CLEAR transfer mode, so
 * pixels it covers become transparent.
 */
package com.galleza.android.graphics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class EraserTool extends PaintTool {

	public EraserTool() {
		super();

		super.setStrokeCornersFlat();

		mPaint.setXfermode(null);
		mPaint.setAlpha(0xFF);
		mPaint.setMaskFilter(null);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
