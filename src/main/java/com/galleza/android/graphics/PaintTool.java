/*
 * Base for drawing tools, each owning one anti-aliased, dithered, stroke-style Paint. Subclass
 * constructors choose rounded or flat corners, and callers set width and color afterwards.
 */
package com.galleza.android.graphics;

import android.graphics.Paint;

public abstract class PaintTool {

	protected final Paint mPaint;

	public PaintTool() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	protected final void setStrokeCornersRounded() {
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	protected final void setStrokeCornersFlat() {
		mPaint.setStrokeJoin(Paint.Join.BEVEL);
		mPaint.setStrokeCap(Paint.Cap.BUTT);
	}

	public final void setStrokeWidth(final float width) {
		mPaint.setStrokeWidth(width);
	}

	public final void setStrokeColor(final int color) {
		mPaint.setColor(color);
	}
}
