package com.galleza.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Relative layout drawn on a translucent grey rounded panel with a white border.
 */
public class ArticleLayout extends RelativeLayout {
    /**
     * The fill alpha of 200 out of 255 keeps the panel slightly see-through.
     */
    private Paint inner = null;
    private Paint border = null;



    public ArticleLayout(Context context, AttributeSet attrs)    {
        super(context, attrs);
        init();
    }

    /**
     * Sets up the fill and border paints; called from the constructor.
     */
    private void init() {
        this.inner = new Paint();
        this.inner.setARGB(200, 75, 75, 75);
        this.inner.setAntiAlias(true);

        this.border = new Paint();
        this.border.setARGB(255, 255, 255, 255);
        this.border.setAntiAlias(true);
        this.border.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the rectangle edge, so half of its 2 px width falls outside the
        // view.
        this.border.setStrokeWidth(2);
    }

    /**
     * Draws the panel and its border behind the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        final RectF rectF = new RectF();
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The panel is drawn before super.dispatchDraw so that the children paint over it.
        canvas.drawRoundRect(rectF, 5, 5, this.inner);
        canvas.drawRoundRect(rectF, 5, 5, this.border);

        super.dispatchDraw(canvas);
    }
}
