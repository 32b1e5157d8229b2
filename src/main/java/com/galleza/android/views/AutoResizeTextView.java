package com.galleza.android.views;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * TextView whose text size is fitted to its width, between half of the maximum size and the
 * maximum size. AppCompat's uniform auto-size does the fitting, again on each new text or size.
 */
public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the upper bound of the text size, in px, and turns the fitting on.
     */
    public void setMaxTextSize(float maxTextSize) {
        int max = (int) maxTextSize;
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, max / 2, max, 1,
                TypedValue.COMPLEX_UNIT_PX);
    }

    /**
     * Sets the text limited to maxLines lines; TextView shows null as an empty text.
     */
    public void setTextSafe(CharSequence text, int maxLines) {
        setMaxLines(maxLines);
        setText(text);
    }
}
