/*
 * Draws a rim, an optional spinning arc and a centred text, all fitted into the padded area.
 * Setters change a paint or size and invalidate. spin and stopSpinning switch the animation, which
 * onDraw drives itself: it advances the angle by the uptime elapsed since the last frame and posts
 * the next frame while spinning.
 */
package com.galleza.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress wheel: a rim with an arc spinning over it and a text in the centre.
 */
public class ProgressWheel extends View {
    /** Degrees the arc turns per second. */
    private static final float SPIN_SPEED = 270f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    /**
     * Defaults in px and degrees until the setters change them.
     */
    private int mRimWidth = 10;
    private int mArcWidth = 10;
    private int mArcLength = 60;
    private String mText = "";

    private boolean mSpinning;
    /**
     * Start offset of the arc in degrees, kept below 360 by the modulo in onDraw; mLastFrame is
     * the uptime of the previous frame.
     */
    private float mAngle;
    private long mLastFrame;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setColor(0xFFDDDDDD);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFF3A8FD9);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void spin() {
        mSpinning = true;
        // The frame clock is reset so the first frame does not jump by the whole time spent
        // stopped.
        mLastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    /**
     * Sets the centred text; an empty text shows none.
     */
    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        mTextPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Stroke width of the rim, in px.
     */
    public void setRimWidth(int rimWidth) {
        mRimWidth = rimWidth;
        invalidate();
    }

    /**
     * Stroke width of the spinning arc, in px.
     */
    public void setArcWidth(int arcWidth) {
        mArcWidth = arcWidth;
        invalidate();
    }

    /**
     * Sweep of the spinning arc, in degrees.
     */
    public void setArcLength(int arcLength) {
        mArcLength = arcLength;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both strokes are centred on one circle that fits inside the padding.
        float inset = Math.max(mRimWidth, mArcWidth) / 2f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 200x120 content area with rim 10 and arc 16 gives inset 8 and diameter 104,
        // so left is paddingLeft + 48 and top is paddingTop + 8.
        float diameter = Math.min(width, height) - inset * 2;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        mBounds.set(left, top, left + diameter, top + diameter);

        mRimPaint.setStrokeWidth(mRimWidth);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);

        if (mSpinning) {
            long now = SystemClock.uptimeMillis();
            // The angle grows with elapsed time, not per frame, so the speed does not depend on
            // frame rate: 40 ms adds 270 * 0.04 = 10.8 degrees.
            mAngle = (mAngle + SPIN_SPEED * (now - mLastFrame) / 1000f) % 360;
            mLastFrame = now;
            mArcPaint.setStrokeWidth(mArcWidth);
            // Subtracting 90 moves the start from drawArc's zero at 3 o'clock to 12 o'clock.
            canvas.drawArc(mBounds, mAngle - 90, mArcLength, false, mArcPaint);
            // The next frame is posted only while spinning, so stopSpinning ends the loop at the
            // next draw.
            postInvalidateOnAnimation();
        }

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline is shifted by half of ascent plus descent so the glyphs sit vertically
        // centred in the circle.
        canvas.drawText(mText, mBounds.centerX(), mBounds.centerY() - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
