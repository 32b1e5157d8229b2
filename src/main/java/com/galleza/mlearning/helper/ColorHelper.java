/*
 * Turns resources into strings through the application context: a color into opaque #RRGGBB hex,
 * or a resource's text via getString.
 */
package com.galleza.mlearning.helper;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;

import com.galleza.mlearning.AppInitialize;

public final class ColorHelper {
	public static String getColorWithoutAlpha(int resId){
		Context context = AppInitialize.getInstance();
		int color = ContextCompat.getColor(context, resId);
		// Masks off the alpha byte, so 0x80FF8800 becomes 0xFF8800 and formats as "#FF8800".
		int intOnlyRGB = color & 0xffffff;
		return String.format("#%06X", intOnlyRGB);
	}


	public static String getColorWithAlpha(int resId){
		Context context = AppInitialize.getInstance();
		Resources r = context.getResources();
		return r.getString(resId);
	}

}
