/*
 * Builds and shows toasts whose view is a centred white TextView on the toast_frame background.
 * The steps must run in order: initToast installs the TextView, postInit sets its text size from
 * ViewDimension, and setTextAndShow sets the message and shows it. Both later steps cast the
 * toast's view to TextView, which only initToast guarantees. The showToast overloads run all three
 * steps; debugToast shows a standard toast only in debuggable builds.
 */
package com.galleza.mlearning.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;

public final class ToastHelper {

    public static Toast initToast(Context context) {
        // makeText needs some text, so a placeholder resource is used; setView then replaces the
        // default view, and the real text is set later.
        Toast toast = Toast.makeText(context, R.string.empty, Toast.LENGTH_SHORT);

        TextView layout = new TextView(context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.toast_frame);
        layout.setTextColor(Color.WHITE);
        toast.setView(layout);

        return toast;
    }

    public static void postInit(@NonNull Toast toast, @NonNull ViewDimension dimension ) {
        TextView layout = (TextView) toast.getView();
        // Size is given in raw pixels from ViewDimension, not in scaled units.
        layout.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
    }

    public static void setTextAndShow(Toast toast, String message) {
        if (toast != null) {
            TextView layout = (TextView) toast.getView();
            layout.setText(message);
            toast.show();
        }
    }

    public static void setTextAndShow(Toast toast, int message) {
        // Resolves the resource through the context of the toast's own view, then uses the String
        // overload.
        setTextAndShow(toast, toast.getView().getContext().getString(message));
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast toast = initToast(context);
            ViewDimension dimension = ViewDimension.getInstance();
            postInit(toast, dimension);
            setTextAndShow(toast, message);
        }
    }

    public static void showToast(Context context, int message) {
        showToast(context, context.getString(message));
    }

    public static void showToast(Context context, String message, int gravity) {
        Toast toast = initToast(context);
        // Applies the gravity with zero x and y offsets.
        toast.setGravity(gravity, 0, 0);
        ViewDimension dimension = ViewDimension.getInstance();
        postInit(toast, dimension);
        setTextAndShow(toast, message);
    }

    public static void debugToast(final Activity activity, final String debugMessage) {
        if(AppInitialize.isDebuggable()) {
            // Posting to the UI thread lets background threads call this method.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, debugMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
