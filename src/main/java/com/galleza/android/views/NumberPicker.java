package com.galleza.android.views;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.galleza.mlearning.R;

/**
 * Number picker over a range walked in steps: from, from + step, ... up to to. The platform
 * picker shows the values as its displayed values and holds the index of the current one.
 */
public class NumberPicker extends android.widget.NumberPicker {
    private int mFrom;
    private int mStep;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the text to the screen. The platform picker can change its text size only from
     * Android 10 on; before that the size stays as it is.
     */
    public void setViewDimension(Activity activity, ViewDimension dimension) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(dimension.getScaledPx(activity, R.dimen.dialog_message_font));
        }
    }

    /**
     * @param from first value
     * @param to   last value
     * @param step distance between two values
     */
    public void setRange(int from, int to, int step) {
        mFrom = from;
        mStep = step;
        int count = (to - from) / step + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(from + i * step);
        }
        // The displayed values are cleared first: the platform checks them against the new
        // maximum.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(count - 1);
        setDisplayedValues(values);
    }

    public int getCurrent() {
        return mFrom + getValue() * mStep;
    }

    /**
     * Selects value, one of the steps of the range.
     */
    public void setCurrent(int value) {
        setValue((value - mFrom) / mStep);
    }
}
