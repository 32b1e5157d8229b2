/*
 * Shows a full-screen translucent progress dialog with a title, an optional message, a progress
 * bar and two text views for the count and the percentage. setProgress writes the value to the bar
 * and then rebuilds both texts from the bar's current progress and max. setMax should therefore be
 * called first, because changing the max alone leaves the texts as they were. Counts appear as
 * plain numbers or, after showHumanReadableByteUnits, as byte sizes, with the current value
 * colored by subColor through an HTML font tag.
 */
package com.galleza.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.ColorHelper;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.SystemUtility;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.Locale;

public class MyProgressDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView progressView;
    private final TextView percent;
    private final ProgressBar progressBar;
    private final ImageButton button;
    private final ViewGroup buttonLayout;
    /**
     * A color string without alpha, placed in the font tag's color attribute.
     */
    private final String subColor;
    private boolean humanReadableByteDisplay = false;
    private boolean isApproximate = false;

    public MyProgressDialog(Activity activity, ViewDimension dimension) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView();

        subColor = ColorHelper.getColorWithoutAlpha(R.color.dialog_progress_hilight);
        float titlefont = dimension.getScaledPx(activity, R.dimen.dialog_title_font);
        float messagefont = dimension.getScaledPx(activity, R.dimen.dialog_description_font);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titlefont);

        messageView = (TextView) findViewById(R.id.message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messagefont);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        percent = (TextView) findViewById(R.id.percent);
        percent.setTextSize(TypedValue.COMPLEX_UNIT_PX, messagefont);

        progressView = (TextView) findViewById(R.id.progress);
        progressView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messagefont);

        button = (ImageButton) findViewById(R.id.button);
        buttonLayout = (ViewGroup) findViewById(R.id.button_layout);
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setMessage(String message) {
        if (message != null && message.length() > 0) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Only switches byte mode on; isApproximate adds the approximate marker after the totals.
     */
    public final void showHumanReadableByteUnits(boolean isApproximate) {
        this.humanReadableByteDisplay = true;
        this.isApproximate = isApproximate;
    }

    public final void setProgress(int value) {
        progressBar.setProgress(value);
        setProgressMessage();
    }

    public final void setMax(int max) {
        progressBar.setMax(max);
    }

    /**
     * wWeight goes on the button inside its parent and hWeight on the button row inside its own
     * parent; both parents must be LinearLayouts for the casts to work.
     */
    public final void setCancelButton(View.OnClickListener listener, int resId, int hWeight, int wWeight) {
        button.setOnClickListener(listener);
        button.setImageResource(resId);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.weight = wWeight;

        lp = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
        lp.weight = hWeight;
    }

    private void setProgressMessage() {

        String message = "";
        float max = progressBar.getMax();
        int percentage = 0;

        // A max of zero or below skips the math entirely, blanking the count and showing 0%, which
        // also avoids dividing by zero.
        if (max > 0) {
            float progress = progressBar.getProgress();
            if (humanReadableByteDisplay) {
                // Both the max and the current value go through
                // SystemUtility.humanReadableByteCount with the flag true, after being cast to
                // int.
                String byteMax = SystemUtility.humanReadableByteCount((int) max, true);
                String byteProgress = SystemUtility.humanReadableByteCount((int) progress, true);

                if (isApproximate) {
                    if (max > 0) {
                        message = String.format("<font color=\"%s\">%s</font> / %s (약)", subColor, byteProgress, byteMax);
                    }
                }
                else {
                    if (max > 0)
                        message = String.format("<font color=\"%s\">%s</font> / %s", subColor, byteProgress, byteMax);
                }

                // Truncates toward zero: 250 of 1000 gives 25, and 999 of 1000 gives 99.
                percentage = (int) (progress / max * 100.0f);
            }
            else {
                // Locale.ENGLISH fixes the number format whatever the device locale; %.0f prints
                // whole numbers, so progress 3 with max 7 shows as 3 / 7.
                if (max > 0)
                    message = String.format(Locale.ENGLISH, "<font color=\"%s\">%.0f</font> / %.0f", subColor, progress, max);

                // For 3 of 7 this gives 42.857, which is truncated to 42 and shown as 42%.
                percentage = (int) (progress / max * 100.0f);
            }

            // HtmlHelper.fromHtml turns the font tag into styled text for the count.
            progressView.setText(HtmlHelper.fromHtml(message));
            percent.setText(String.format(Locale.ENGLISH, "%d%%", percentage));
        } else {
            progressView.setText("");
            percent.setText("0%");
        }
    }

    private void setContentView() {
        if (WindowHelper.isPortrait())
            super.setContentView(R.layout.dialog_progress);
        else
            super.setContentView(R.layout.dialog_progress_land);
    }
}
