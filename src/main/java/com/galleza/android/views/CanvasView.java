/*
 * Drawing surface that keeps all finished ink in an offscreen bitmap and lets the user draw on it
 * with pen, marker or eraser by touch. onSizeChanged allocates the bitmap and its Canvas and then
 * reports onInitialized, and until then the methods that draw into mCanvas cannot be used. A touch
 * gesture builds the reused PaintStroke mPath and mirrors it into mPathTemp for a live preview in
 * onDraw. On release it draws the stroke into the bitmap and hands a copy to the event listener.
 * Saved strokes can be replayed into the same bitmap, either at once or step by step on the view's
 * message queue.
 */
package com.galleza.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.galleza.android.graphics.PaintStroke;
import com.galleza.mlearning.helper.Logger;

import java.util.ArrayList;

public class CanvasView extends View implements DrawableCanvasView {
    /**
     * Zero makes the move check in touch_move always pass, since absolute distances are never
     * below zero, so every ACTION_MOVE adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 0;
    private DrawableCanvasEventListener mEventListner;
    // bitmap related
    private Canvas mCanvas;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Paint mStrokePaint;
    // pen related
    private Path mPathTemp;
    private Paint mPaint;
    private PaintStroke mPath;
    private Paint mEraserPaint;
    /**
     * The eraser is held as a radius, and its stroke width is twice this value.
     */
    private int mEraserRadius = 15;
    /**
     * Last touch point, used as the quad control point and as the eraser circle centre.
     */
    private float mX, mY;
    /**
     * True between touch down and touch up, and onDraw shows the eraser circle only while this is
     * set in eraser mode.
     */
    private boolean mDrawing;
    private int mMode = PaintStroke.MODE_PEN;
    private int mPenWidth = PaintStroke.PEN_WIDTH;
    private int mMarkerWidth = PaintStroke.MARKER_WIDTH;
    private int mPenColor = PaintStroke.PEN_COLOR;
    private int mMarkerColor = PaintStroke.MARKER_COLOR;
    private PorterDuffXfermode mEraserMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    private boolean readOnlyMode = false;
    /**
     * Pending animated replays, kept so clearAll can remove their posted callbacks.
     */
    private ArrayList<PathAnimator> animators = new ArrayList<PathAnimator>();
    /**
     * Timestamp put on each new touch stroke, set from outside through setPosition.
     */
    private long mPosition = 0;
    private DrawableCanvasTouchListener mTouchListener = null;

    /**
     * Sends mPath.copy() rather than mPath itself, because mPath is reset and reused at the next
     * touch down.
     */
    private void raiseOnStrokeAdded() {
        if (mEventListner != null) {
            PaintStroke copy = mPath.copy();
            mEventListner.onStrokeAdded(copy);
        }
    }

    public CanvasView(Context context) {
        super(context);
        this.initCanvasView();
    }

    public CanvasView(Context context, AttributeSet attributes) {
        super(context, attributes);
        this.initCanvasView();
    }

    public void setReadOnlyMode() {
        readOnlyMode = true;
    }

    public void setEditMode() {
        readOnlyMode = false;
    }

    /**
     * True once onSizeChanged has made a bitmap and a canvas for it, and false before the first
     * sizing or when allocation failed.
     */
    public boolean isInitialized() {
        return mCanvas != null;
    }

    @Override
    public boolean closeDrawableCanvasView() {
        return false;
    }

    @Override
    public void panTo(float x, float y, boolean returnToCenter) {

    }

    @Override
    public boolean setCanvasZoomScale(float scale, float pivotX, float pivotY, boolean returnToCenter) {
        return false;
    }

    @Override
    public boolean isPenMode() {
        return (mMode == PaintStroke.MODE_PEN);
    }

    @Override
    public void setPenMode() {
        initMode(Paint.Join.ROUND, Paint.Cap.ROUND, PaintStroke.PEN_ALPHA, mPenWidth, mPenColor, null, PaintStroke.MODE_PEN);
    }

    @Override
    public boolean isMarkerMode() {
        return (mMode == PaintStroke.MODE_MARKER);
    }

    @Override
    public void setMarkerMode() {
        initMode(Paint.Join.MITER, Paint.Cap.BUTT, PaintStroke.MARKER_ALPHA, mMarkerWidth, mMarkerColor, null, PaintStroke.MODE_MARKER);
    }

    @Override
    public boolean isEraserMode() {
        return (mMode == PaintStroke.MODE_ERASER);
    }

    @Override
    public void setEraserMode() {
        // The CLEAR transfer mode makes the color irrelevant, because drawing wipes bitmap pixels
        // to transparent. The width is the diameter, so radius 15 gives 30.
        initMode(Paint.Join.ROUND, Paint.Cap.BUTT, 255, mEraserRadius * 2, 0x00000000, mEraserMode, PaintStroke.MODE_ERASER);
    }

    @Override
    public void setPenWidth(int width) {
        mPenWidth = width;
        // The width is always stored for later setPenMode calls, but it reaches the live paint and
        // stroke only when pen is the current tool.
        if (mMode == PaintStroke.MODE_PEN) mPaint.setStrokeWidth(width);
        if (mMode == PaintStroke.MODE_PEN) mPath.setStrokeWidth(width);
    }

    @Override
    public float getPenWidth() {
        return mPenWidth;
    }

    @Override
    public void setMarkerWidth(int width) {
        mMarkerWidth = width;
        if (mMode == PaintStroke.MODE_MARKER) mPaint.setStrokeWidth(width);
        if (mMode == PaintStroke.MODE_MARKER) mPath.setStrokeWidth(width);
    }

    @Override
    public float getMarkerWidth() {
        return mMarkerWidth;
    }

    @Override
    public void setEraserWidth(int width) {
        // Integer halving means a width of 15 stores radius 7, so getEraserWidth then returns 14.
        mEraserRadius = width / 2;
        if (mMode == PaintStroke.MODE_ERASER) mPaint.setStrokeWidth(width);
    }

    @Override
    public float getEraserWidth() {
        return mEraserRadius * 2;
    }

    @Override
    public void clearAll() {
        // Posted animators are removed before the bitmap is wiped, so none keeps drawing old
        // strokes afterwards. mCanvas must already exist.
        for (PathAnimator animator : animators) {
            removeCallbacks(animator);
        }

        animators.clear();
        mCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        this.invalidate();
    }

    @Override
    public void setPenColor(int color) {
        mPenColor = color;
        if (mMode == PaintStroke.MODE_PEN) mPaint.setColor(color);
        if (mMode == PaintStroke.MODE_PEN) mPath.setPaintColor(color);
    }

    @Override
    public int getPenColor() {
        return mPenColor;
    }

    @Override
    public void setMarkerColor(int color) {
        mMarkerColor = color;
        if (mMode == PaintStroke.MODE_MARKER) mPaint.setColor(mMarkerColor);
        if (mMode == PaintStroke.MODE_MARKER) mPath.setPaintColor(color);
        // setColor replaced the alpha with the color's own alpha, so the marker alpha is put back
        // after it.
        if (mMode == PaintStroke.MODE_MARKER) mPaint.setAlpha(PaintStroke.MARKER_ALPHA);
    }

    @Override
    public int getMarkerColor() {
        // Returns the stored color with its alpha replaced by the marker alpha, which is how
        // marker ink is actually drawn.
        return Color.argb(
                PaintStroke.MARKER_ALPHA,
                Color.red(mMarkerColor),
                Color.green(mMarkerColor),
                Color.blue(mMarkerColor)
        );
    }

    /**
     * Shared by the three set*Mode methods, this configures the live paint and keeps mPath's mode,
     * width and color in step with it.
     */
    private void initMode(Paint.Join paintJoin,
                          Paint.Cap paintCap,
                          int alpha, int width, int color,
                          PorterDuffXfermode xferMode, int mode) {
        mPaint.setStrokeWidth(width);
        mPaint.setXfermode(xferMode);
        mPaint.setStrokeJoin(paintJoin);
        mPaint.setStrokeCap(paintCap);
        mPaint.setColor(color);
        // Must follow setColor, because setColor overwrites alpha.
        mPaint.setAlpha(alpha);
        mPath.setStrokeMode(mode);
        mPath.setStrokeWidth(width);
        mPath.setPaintColor(color);
        mMode = mode;
    }

    @Override
    public void insertStrokes(ArrayList<PaintStroke> strokes) {
        int count = 0;
        for (PaintStroke stroke : strokes) {
            // Logs a running count starting at 1 for each stroke. Strokes are drawn in list order,
            // so later ones paint over earlier ones.
            Logger.e("insertStrokes: for", String.format("count(%d)", ++count));
            this.insertStroke(stroke);
        }
    }

    public void recycle() {
        // After recycling, cannotDraw makes onDraw draw nothing until a size change allocates a
        // new blank bitmap.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    private void initCanvasView() {
        mPath = new PaintStroke();
        mPathTemp = new Path();

        mBitmapPaint = new Paint();
        mBitmapPaint.setFlags(Paint.DITHER_FLAG);
        mBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setStyle(Paint.Style.STROKE);

        mStrokePaint = new Paint();
        mStrokePaint.setFlags(Paint.DITHER_FLAG);
        mStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mStrokePaint.setStyle(Paint.Style.STROKE);

        mPaint = new Paint();
        mPaint.setFlags(Paint.DITHER_FLAG);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);

        mEraserPaint = new Paint();
        mEraserPaint.setAntiAlias(true);
        mEraserPaint.setFlags(Paint.DITHER_FLAG);
        mEraserPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mEraserPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Returns null if either size is zero or negative, or if allocation throws OutOfMemoryError.
     * An existing bitmap is scaled to the new size, so drawn ink survives a resize, stretched.
     * Otherwise a blank bitmap is made, with display density on API 17 and up, and always as
     * ARGB_8888 below that, ignoring preferredConfig.
     */
    public Bitmap createBitmapCompat(int width, int height, Bitmap.Config preferredConfig) {
        Bitmap resultBitmap = null;
        if ((width > 0) && (height > 0)) {
            try {
                if (mBitmap != null) {
                    resultBitmap = Bitmap.createScaledBitmap(mBitmap, width, height, true);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    resultBitmap = Bitmap.createBitmap(displayMetrics, width, height, preferredConfig);
                } else {
                    resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
            } catch (OutOfMemoryError e) {
                Logger.printStackTrace(e);
            }
        }
        return resultBitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = createBitmapCompat(w, h, Bitmap.Config.ARGB_8888);
        if (mBitmap != null) {
            mCanvas = new Canvas(mBitmap);
            // The listener hears onInitialized on every successful resize, not only the first.
            if (mEventListner != null) mEventListner.onInitialized(this);
        } else {
            // With no bitmap there is nothing to draw into, and isInitialized reports false.
            mCanvas = null;
        }
    }

    private boolean cannotDraw() {
        return mBitmap == null || mBitmap.isRecycled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a bitmap exists or after recycle.
        if (cannotDraw()) return;
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        // While erasing, touch_move has already cleared the path in the bitmap, so only a circle
        // at the finger is shown. Otherwise the uncommitted preview path is drawn on top.
        if ((mMode == PaintStroke.MODE_ERASER) && mDrawing) {
            canvas.drawCircle(mX, mY, mEraserRadius, mEraserPaint);
        } else {
            canvas.drawPath(mPathTemp, mPaint);
        }
    }

    private void touch_start(float x, float y) {
        mPath.reset();
        mPath.setTimestamp(mPosition);
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
        mDrawing = true;
    }

    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if ((dx >= TOUCH_TOLERANCE) || (dy >= TOUCH_TOLERANCE)) {
            // Quadratic smoothing uses the previous point as control and the midpoint as end, so
            // moving from (10,10) to (20,30) adds a curve ending at (15,20).
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mPathTemp.set(mPath);
            // The eraser works live on the bitmap, redrawing the whole path so far with CLEAR on
            // each move.
            if ((mMode == PaintStroke.MODE_ERASER) && mDrawing) {
                mCanvas.drawPath(mPathTemp, mPaint);
            }
            mX = x;
            mY = y;
        }
    }

    private void touch_up() {
        // Finishes the curve at the last touch point, which the midpoint curves stopped short of,
        // then commits it to the bitmap and clears the preview.
        mPath.lineTo(mX, mY);
        mPathTemp.reset();
        mCanvas.drawPath(mPath, mPaint);
        mDrawing = false;
        raiseOnStrokeAdded();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, and the touch listener is not told about
        // it.
        if (readOnlyMode) return false;

        if (mTouchListener != null) {
            // The listener sees every other event, multi-touch included, before this view acts,
            // and its return value is ignored.
            mTouchListener.onTouch(this, event);
        }

        // Multi-finger events are left alone, so the stroke in progress is neither extended nor
        // finished by them.
        if (event.getPointerCount() > 1) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touch_start(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                this.touch_move(x, y);
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
                this.touch_up();
                this.invalidate();
                break;
        }

        // Any other action, such as cancel, is consumed without changing the stroke.
        return true;
    }

    public void setPosition(long position) {
        this.mPosition = position;
    }

    public void insertStrokeAnimated(PaintStroke stroke) {
        // Posting runs the first step on the UI thread soon after, and keeping the animator lets
        // clearAll cancel it.
        PathAnimator animator = new PathAnimator(stroke);
        this.post(animator);
        animators.add(animator);
    }

    @Override
    public void insertStroke(PaintStroke stroke) {
        // Needs mCanvas, so inserts must wait for onInitialized. getPaint reconfigures the shared
        // mStrokePaint for each stroke and is given the CLEAR transfer mode.
        stroke.restoreActions();
        mStrokePaint = stroke.getPaint(mStrokePaint, mEraserMode);
        mCanvas.drawPath(stroke.getPath(), mStrokePaint);
        this.invalidate();
    }

    /**
     * Replays one stroke step by step. Each run advances it, redraws it into the bitmap and
     * reposts itself 100 ms later, until no step is left and it drops out of animators.
     */
    private class PathAnimator implements Runnable {
        private final PaintStroke stroke;

        public PathAnimator(PaintStroke stroke) {
            this.stroke = stroke;
            stroke.restoreInit();
        }

        @Override
        public void run() {
            if (this.stroke.hasNext()) {
                this.stroke.moveNext();
                mStrokePaint = this.stroke.getPaint(mStrokePaint, mEraserMode);
                // The stroke itself is drawn as a Path in its current state.
                mCanvas.drawPath(this.stroke, mStrokePaint);
                invalidate();
                CanvasView.this.postDelayed(this, 100);
            } else animators.remove(this);
        }
    }

    @Override
    public void setDrawableCanvasEventListener(DrawableCanvasEventListener listener) {
        mEventListner = listener;
    }

    @Override
    public void setDrawableCanvasTouchListener(DrawableCanvasTouchListener listener) {
        this.mTouchListener = listener;
    }
}
