/*
 * Adjusts an editor screen's layout and window flags. lockHeight fixes the navigation bar's height
 * and adds its weight to the wrapper layout. The focus listener leaves full screen while its view
 * has focus, and returns to full screen and hides the soft keyboard when focus is lost.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;

public final class ResizeWorkaround {

    public static void lockHeight(final Activity activity, final ViewDimension vd) {
        NavigationBarHelper.lockHeight(activity, vd);
        View editorLayout = activity.findViewById(R.id.wrapper_layout);
        // The cast requires R.id.wrapper_layout to sit in a LinearLayout.
        LinearLayout.LayoutParams lpEditorLayout = (LinearLayout.LayoutParams) editorLayout.getLayoutParams();
        // The wrapper gains the navigation bar's weight on top of its own.
        lpEditorLayout.weight += NavigationBarHelper.getNavigationBarWeight(activity);
        editorLayout.setLayoutParams(lpEditorLayout);
    }

	public static android.view.View.OnFocusChangeListener getFocusChangeListener(final Activity activity) {
		return new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus forces a non-fullscreen window; losing it restores full screen and
				// hides soft input.
				if (hasFocus) {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				} else {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
					WindowHelper.hideSoftInput(activity);
				}
			}
		};
	}
}
