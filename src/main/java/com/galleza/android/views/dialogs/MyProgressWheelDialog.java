/*
 * Shows a spinning progress wheel with a message in a full-screen translucent dialog, using the
 * portrait or landscape layout chosen at construction. The constructor hides the button rows and
 * makes the inner background and the wheel text transparent. show starts the wheel and, when no
 * cancel listener is set, shrinks the dialog once by layout weight; dismiss stops the wheel. A
 * cancel listener makes the dialog cancelable and is also fired by the back key.
 */
package com.galleza.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import com.galleza.android.views.ProgressWheel;
import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.WindowHelper;

public class MyProgressWheelDialog extends Dialog {
    private final ProgressWheel mWheel;
    private final View cancel;
    private boolean showCancel;
    private boolean layoutShrunk;

    public MyProgressWheelDialog(Activity activity, ViewDimension dimension) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView();

        mWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        // Every wheel size is a scaled pixel value from dimension.getScaledPxInt.
        mWheel.setTextSize(dimension.getScaledPxInt(activity, R.dimen.dialog_circle_message_font));
        mWheel.setTypeface(Typeface.DEFAULT_BOLD);
        mWheel.setRimWidth(dimension.getScaledPxInt(activity, R.dimen.dialog_circle_rim_width));
        mWheel.setArcWidth(dimension.getScaledPxInt(activity, R.dimen.dialog_circle_bar_width));
        mWheel.setArcLength(dimension.getScaledPxInt(activity, R.dimen.dialog_circle_bar_length));

        cancel = findViewById(R.id.cancel);

        findViewById(R.id.dialog_buttons_wrapper).setVisibility(View.GONE);
        findViewById(R.id.dialog_buttons_padding_bottom).setVisibility(View.GONE);
        // Color 0 is fully transparent, so the inner panel loses its background; the same value on
        // the wheel text makes the message invisible.
        findViewById(R.id.dialog_wrapper_inner).setBackgroundColor(0);
        mWheel.setTextColor(0);
    }

    @Override
    public void show() {
        // layoutShrunk stops the 50-weight cut from repeating on later shows; a listener set after
        // the first shrink does not restore the weight.
        if (!showCancel && !layoutShrunk) {
            layoutShrunk = true;
            findViewById(R.id.dialog_buttons_wrapper).setVisibility(View.GONE);
            View view = findViewById(R.id.dialog_wrapper);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            lp.weight -= 50;
            LinearLayout inner = (LinearLayout) findViewById(R.id.dialog_wrapper_inner);
            inner.setWeightSum(inner.getWeightSum() - 50);
        }
        mWheel.spin();

        super.show();
    }

    @Override
    public void dismiss() {
        // If super.dismiss throws IllegalArgumentException, the exception is logged and
        // stopSpinning is skipped.
        try {
            super.dismiss();
            mWheel.stopSpinning();
        } catch (IllegalArgumentException e) {
            Logger.printStackTrace(e);
        }
    }

    public final void setMessage(String message) {
        // A null or empty message clears the wheel text.
        if (message != null && message.length() > 0)
            mWheel.setText(message);
        else
            mWheel.setText("");
    }

	@Override
	public void onBackPressed() {
		// Runs the normal back handling first, then clicks the cancel view only when a listener
		// was set.
		super.onBackPressed();
        if (showCancel)
            cancel.performClick();
	}

	public final void setCancelButtonListener(final View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
        // A null listener also makes the dialog non-cancelable, so the back key no longer cancels
        // it.
        showCancel = listener != null;
        setCancelable(showCancel);
    }

    private void setContentView() {
        if (WindowHelper.isPortrait())
            super.setContentView(R.layout.dialog_progress_wheel);
        else
            super.setContentView(R.layout.dialog_progress_wheel_land);
    }

}
