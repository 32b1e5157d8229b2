package com.galleza.android.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewHelper {

    /**
     * Sets the bitmap as the view's background, drawn at the view's size.
     */
    public static void setBackground(View view, Bitmap bitmap) {
        ViewCompat.setBackground(view, new BitmapDrawable(view.getResources(), bitmap));
    }
}
