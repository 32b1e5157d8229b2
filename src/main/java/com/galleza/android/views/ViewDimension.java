/*
 * Converts pixel sizes given for a fixed base screen into pixels for the current display. The
 * constructor computes one factor, the display height divided by the base length in portrait or by
 * the base width in landscape. Every getter multiplies a size by that factor; the int getters
 * truncate and the float getters keep the fraction. The factor is fixed when the object is built,
 * and getInstance builds a new one on each call.
 */
package com.galleza.android.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.galleza.mlearning.helper.WindowHelper;

public class ViewDimension {
    /**
     * Scale factor shared by every getter. It is never 0, because the constructor falls back to 1.
     */
    private final float px1;

    public static ViewDimension getInstance() {
        return new ViewDimension();
    }

    /**
     * Sets the text size in raw pixels, so the scaled value is not scaled again by the system font
     * settings.
     */
    public void setTextStyle(@NonNull TextView textView, float textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledPx(textSize));
    }

    public ViewDimension() {
        // For example, a portrait screen that is not large and is 1920 pixels high gives 1920 /
        // 960 = 2.0. If the height is 0 the factor would be 0, and it becomes 1 so sizes pass
        // through unscaled.
        float px = get1PxForCurrentOrientation();
        if (px == 0) {
            px = 1;
        }
        px1 = px;
    }

    public float getScaledScreenLength() {
        // The base long side times the factor; with a factor of 2.0 on a screen that is not large
        // this is 960 × 2 = 1920.
        return getScaledPx(getBasePxForLength());
    }

    public float getScaledScreenWidth() {
        return getScaledPx(getBasePxForWidth());
    }

    /**
     * Base pixel count of the long side of the screen.
     */
    private float getBasePxForLength() {
        // Large screens use a larger base, which gives a smaller factor for the same display
        // height.
        return WindowHelper.isLargeScreen() ? 2560f : 960f;
    }

    /**
     * Base pixel count of the short side of the screen.
     */
    private float getBasePxForWidth() {
        return WindowHelper.isLargeScreen() ? 1504f : 640f;
    }

    private float get1PxForCurrentOrientation() {
        DisplayMetrics displayMetrics = WindowHelper.getDisplayMetrics();
        float newPx;
        // In portrait the height is the long side, so it is divided by the length base; in
        // landscape the height is the short side, so it uses the width base. For example, a
        // landscape screen that is not large and is 1080 pixels high gives 1080 / 640 = 1.6875.
        if (WindowHelper.isPortrait()) {
            newPx = displayMetrics.heightPixels / getBasePxForLength();
        } else {
            newPx = displayMetrics.heightPixels / getBasePxForWidth();
        }

        return newPx;
    }

    /**
     * The int getters cast toward zero: with a factor of 1.6875, 3 × 1.6875 = 5.0625 gives 5.
     */
    public int get3px()
    {
        return (int) getScaledPx(3f);
    }

    public int get7px() {
        return (int) getScaledPx(7f);
    }

    /**
     * The float getters keep the fraction: 10 × 1.6875 = 16.875.
     */
    public final float get10px() {
        return getScaledPx(10f);
    }

    public final int get13px() {
        return (int) getScaledPx(13f);
    }

    public final float get14px() {
        return getScaledPx(14f);
    }

    public int get15px() {
        return (int) getScaledPx(15f);
    }

    public final float get18px() {
        return getScaledPx(18f);
    }

    public final float get20px() {
        return getScaledPx(20f);
    }

    public final float get22px() {
        return getScaledPx(22f);
    }

    public final float get24px() {
        return getScaledPx(24f);
    }

    public final int get25px() {
        return (int) getScaledPx(25f);
    }

    public final float get26px() {
        return getScaledPx(26f);
    }

    public final float get32px() {
        return getScaledPx(32f);
    }

    public final float get30px(){ return getScaledPx(30f);  }

    public final int get40px() {
        return (int) getScaledPx(40f);
    }

    public final int get50px() {
        return (int) getScaledPx(50f);
    }

    public int get60px() {
        return (int) getScaledPx(60f);
    }

    public int get64px() {
        return (int) getScaledPx(64f);
    }

    public int get66px()
    {
        return (int) getScaledPx(66f);
    }

    public final int get70px() {
        return (int) getScaledPx(70f);
    }

    public final int get75px() {
        return (int) getScaledPx(75f);
    }

    public final int get79px() {
        return (int) getScaledPx(79f);
    }

    public final int get90px() {
        return (int) getScaledPx(90f);
    }

    public final int get104px() {
        return (int) getScaledPx(104f);
    }

    public final int get180px() {
        return (int) getScaledPx(180f);
    }

    public final int get200px() {
        return (int) getScaledPx(200f);
    }

    public final int get235px() {
        return (int) getScaledPx(235f);
    }

    public final int get274px() {
        return (int) getScaledPx(274f);
    }

    public final int get275px() {
        return (int) getScaledPx(275f);
    }

    public final int get285px() {
        return (int) getScaledPx(285f);
    }

    public final int get300px() {
        return (int) getScaledPx(300f);
    }

    public final int get318px() {
        return (int) getScaledPx(318f);
    }

    public final int get368px() {
        return (int) getScaledPx(368f);
    }

    public final int get652px() {
        return (int) getScaledPx(652f);
    }

    public final int get712px() {
        return (int) getScaledPx(712f);
    }

    /**
     * Reads the dimension as whole pixels, scales it and truncates the result before returning it
     * as a float. For example, 24 with a factor of 1.5 gives 36.0.
     */
    public final float getScaledPx(Context context, int resId) {
        float size = context.getResources().getDimensionPixelSize(resId);
        return (int) getScaledPx(size);
    }

    /**
     * Same as the float version, but returns the truncated value as an int.
     */
    public final int getScaledPxInt(Context context, int resId) {
        float size = (float)context.getResources().getDimensionPixelSize(resId);
        return getScaledPxInt(size);
    }

    /**
     * The one scaling step that every other method goes through.
     */
    private float getScaledPx(float px) {
        return this.px1 * px;
    }

    public int getScaledPxInt(float px) {
        return (int)this.getScaledPx(px);
    }


    /**
     * Lets an object hand out its ViewDimension instance.
     */
    public interface ViewDimensionInterface {
        public ViewDimension getViewDimension();
    }
}
