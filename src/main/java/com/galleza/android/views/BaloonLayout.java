/*
 * Fixed-size LinearLayout that paints a white rounded box in its lower half with a triangular tip
 * rising to the top right corner, then draws its children over it.
 */
package com.galleza.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaloonLayout extends LinearLayout {
    public BaloonLayout(Context context) {
        super(context);
    }

    public BaloonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Always measured as 200x200
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The super call still measures the children, and only this view's own size is forced to
        // 200 by 200.
        setMeasuredDimension(200,200);
    }

    /**
     * Draws a white rounded balloon with a tip pointing to the top right corner.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        final Paint panelPaint = new Paint();
        panelPaint.setAntiAlias(true);
        // Alpha 0 with the default transfer mode leaves the full rectangle visually unchanged.
        panelPaint.setARGB(0, 0, 0,0);

        final RectF rectF = new RectF();
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.drawRect(rectF, panelPaint);

        final RectF rectF1 = new RectF();
        rectF1.set(0, 100, getMeasuredWidth(), getMeasuredHeight());
        panelPaint.setARGB(255, 255, 255, 255);
        canvas.drawRoundRect(rectF1, 10, 10, panelPaint);

        Path path = new Path();
        // At 200 px, integer math puts the tip triangle at (133,100), (200,0) and (175,100), so
        // its base sits on the top edge of the box.
        path.moveTo(getMeasuredWidth()*2/3, getMeasuredHeight()/2);
        path.lineTo(getMeasuredWidth(), 0);
        path.lineTo(getMeasuredWidth()/8*7, getMeasuredHeight()/2);
        canvas.drawPath(path, panelPaint);

        super.dispatchDraw(canvas);
    }
}
