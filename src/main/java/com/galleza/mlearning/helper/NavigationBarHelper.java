/*
 * Sets up a screen's navigation bar: a left back control, a title image and an optional right
 * image button, all found under navigation_bar. The public init overloads differ only in the back
 * listener and right button they pass to the private init. Two of them use the default back
 * action, which calls the activity's onBackPressed, and only the overload taking a right resource
 * and listener makes the right button visible. lockHeight and getNavigationBarWeight both read
 * navigation_bar_height: the first fixes the bar's layout height, the second returns the value in
 * pixels.
 */
package com.galleza.mlearning.helper;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;

public final class NavigationBarHelper {

    private static View init(Activity activity, View.OnClickListener bListener, int title, int rResId,
            View.OnClickListener rListener, int rVisibility) {
        View navigationBar = activity.findViewById(R.id.navigation_bar);

        // setup back button
        View navigationBack = navigationBar.findViewById(R.id.navigation_left);
        navigationBack.setOnClickListener(bListener);
        // A null listener removes click handling from the back view but leaves it visible. On
        // large screens the title pad is hidden with INVISIBLE, which keeps its space in the
        // layout.
        if (bListener == null && WindowHelper.isLargeScreen()) {
            // hide navigation title pad
            navigationBar.findViewById(R.id.navigation_title_pad).setVisibility(View.INVISIBLE);
        }

        // set navigation bar title
        ImageView navigationTitle = (ImageView) navigationBar.findViewById(R.id.navigation_title);
        navigationTitle.setImageResource(title);

        // setup right navigation button
        ImageView navigationRight = (ImageView) navigationBar.findViewById(R.id.navigation_right);
        // The overloads that hide this button pass resource 0, and setImageResource(0) leaves the
        // ImageView with no image.
        navigationRight.setVisibility(rVisibility);
        navigationRight.setOnClickListener(rListener);
        navigationRight.setImageResource(rResId);

        return navigationBar;
    }

    /** Default back button on navigation bar */
    public static View init(Activity activity, int title) {
        return init(activity, getBackButtonOnClickListener(activity), title, 0, null, View.INVISIBLE);
    }

    /** Custom back button, hidden right navigation button */
    public static View init(Activity activity, View.OnClickListener backButtonOnClickListener, int title) {
        return init(activity, backButtonOnClickListener, title, 0, null, View.INVISIBLE);
    }

    /** Default back button on the navigation bar */
    public static View init(Activity activity, int title, int navigationRightResId,
            View.OnClickListener rightButtonOnClickListener) {
        return init(activity, getBackButtonOnClickListener(activity), title, navigationRightResId,
                rightButtonOnClickListener, View.VISIBLE);
    }

    private static View.OnClickListener getBackButtonOnClickListener(final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        };
    }

    public static void lockHeight(final Activity activity, ViewDimension dimension) {
        View navigationBar = activity.findViewById(R.id.navigation_bar_layout);
        LinearLayout.LayoutParams lpNavigationBar;
        // navigation_bar_layout gets LinearLayout params, so its parent is expected to be a
        // LinearLayout. The width fills the parent, and the height is navigation_bar_height scaled
        // by ViewDimension.
        lpNavigationBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                dimension.getScaledPxInt(activity, R.dimen.navigation_bar_height));
        navigationBar.setLayoutParams(lpNavigationBar);
    }

    public static float getNavigationBarWeight(Activity activity) {
        // getDimensionPixelSize converts the dimension to whole pixels, and the int is widened to
        // float for the return.
        return activity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
    }

}
