package com.galleza.android.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image button with a checked state that a click does not toggle: its owner sets the state. The
 * design library's CheckableImageButton does the work.
 */
public class CheckableImageButton extends android.support.design.widget.CheckableImageButton {

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
