/*
 * Stateless helpers for window and screen handling. They read display metrics and orientation, and
 * request portrait or landscape with version-dependent constants. They pick the default
 * orientation from a large-screen resource flag, show and hide the soft keyboard, set how the
 * window reacts to it, and read system bar heights. Metrics, orientation and the screen-size flag
 * are read through AppInitialize's instance. Keyboard and window calls act on the activity or
 * fragment passed in.
 */
package com.galleza.mlearning.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;

//---------------------------------------------------------------------------------------------------
public final class WindowHelper {
//---------------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------------
    public static DisplayMetrics getDisplayMetrics() {
    //---------------------------------------------------------------------------------------------------
        WindowManager wm = (WindowManager)AppInitialize.getInstance().getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        assert wm != null;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Fills a new metrics object on each call, so callers get a snapshot of the default
        // display as it is now.
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isPortrait() {
        Context context = AppInitialize.getInstance().getBaseContext();
        // Reads the current configuration, so the answer follows rotation. Both isPortrait and
        // isLandscape return false when the orientation is undefined.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isLandscape() {
        Context context = AppInitialize.getInstance().getBaseContext();
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setRequestedOrientationCompatPortrait(Activity activity) {
        // The USER_ orientation constants exist from API 18, hence the strict greater-than against
        // API 17. They respect the user's rotation lock; older versions get the SENSOR_ variants.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void setRequestedOrientationCompatLandscape(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    public static void setRequestedOrientationDefault(Activity activity) {
        // Large screens default to landscape, all others to portrait.
        if (isLargeScreen()) {
            setRequestedOrientationCompatLandscape(activity);
        } else {
            setRequestedOrientationCompatPortrait(activity);
        }
    }


    public static boolean isLargeScreen() {
        Context context = AppInitialize.getInstance();
        // is_large_screen is a boolean resource, so its value comes from whichever resource
        // qualifiers match the device.
        return context.getResources().getBoolean(R.bool.is_large_screen);
    }

    //---------------------------------------------------------------------------------------------------
    public static void showSoftInput(Activity activity, TextView v) {
    //---------------------------------------------------------------------------------------------------
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // SHOW_IMPLICIT marks the request as not explicitly made by the user, so the
                // system treats the keyboard as implicitly shown.
                inputManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
            }
    }

    //---------------------------------------------------------------------------------------------------
    public static void hideSoftInput(Activity activity) {
    //---------------------------------------------------------------------------------------------------
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                // Uses the focused view's window token, or null when nothing has focus.
                // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
                inputManager.hideSoftInputFromWindow((activity.getCurrentFocus() == null) ? null : activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
    }

    public static void hideSoftKeyboard(Fragment fragment, View v) {
        Activity activity = fragment.getActivity();
        // Does nothing when the fragment is not attached or no view is given. The given view's
        // token is used, so that view need not hold focus.
        if (activity != null && v != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setSoftInputModeFixed(Activity activity) {
        // SOFT_INPUT_ADJUST_NOTHING exists from API 11; on older versions 0, the unspecified mode,
        // is set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); // 키보드가 올라와도 화면 크기를 조정하지 않음
        } else {
            activity.getWindow().setSoftInputMode(0);
        }
    }

    public static void setSoftInputModeResizable(Activity activity) {
        // ADJUST_RESIZE shrinks the window so that content stays above the keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the platform "status_bar_height" dimen by name at run time. An identifier of 0
        // means it was not found, and 0 is returned; otherwise the height is in pixels.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Same lookup as getStatusBarHeight, for the platform "navigation_bar_height" dimen.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
    
}
