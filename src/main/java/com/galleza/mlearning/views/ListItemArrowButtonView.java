/*
 * List row for rows with an arrow, whose whole area is checkable through CheckableFrameLayout. It
 * adds only pass-through constructors and two static-sized hooks that take a ViewDimension.
 */
package com.galleza.mlearning.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galleza.android.views.CheckableFrameLayout;
import com.galleza.android.views.ViewDimension;

/**
 * 행 전체가 체크 가능한 리스트 항목 : 행에 화살표가 붙은 항목
 */
public final class ListItemArrowButtonView extends CheckableFrameLayout {

	public ListItemArrowButtonView(Context context) {
		super(context);
	}

	public ListItemArrowButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void initViews(ViewDimension viewDimension) {
	}

	public static void fixListBorder(View layout, ViewDimension viewDimension) {
	}

}
