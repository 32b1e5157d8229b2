/*
 * Builds a full-screen translucent alert with a title, an optional message and up to two image
 * buttons, picking the portrait or landscape layout when constructed. Both buttons start hidden
 * and appear only once setButton1 or setButton2 gives them an image and a listener. A message line
 * limit above three enlarges the message area by raising layout weights. setCancelable ties
 * back-key cancellation to a caller's click listener.
 */
package com.galleza.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;

public class MyAlertDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final ImageButton button1;
    private final ImageButton button2;

    public MyAlertDialog(Activity activity, ViewDimension dimension) {
        // A limit of -1 leaves the message area at its layout size.
        this(activity, dimension, -1);
    }

    public MyAlertDialog(Activity activity, ViewDimension dimension, int messagemaxlines) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        setContentView();

        titleView = (TextView) findViewById(R.id.title);
        // dimension.getScaledPx returns pixels, hence COMPLEX_UNIT_PX for both text views.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.dialog_title_font));

        messageView = (TextView) findViewById(R.id.message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.dialog_message_font));

        button1 = (ImageButton) findViewById(R.id.button1);
        button1.setVisibility(View.GONE);

        button2 = (ImageButton) findViewById(R.id.button2);
        button2.setVisibility(View.GONE);

        // Limits of three or fewer leave the layout alone. Above three the limit is capped at 20,
        // and each line past three adds 40 weight. For example, 8 lines gives n = 5 and add = 200,
        // while 25 lines is capped to 20, giving add = 680.
        if (messagemaxlines > 3) {
            messagemaxlines = Math.min(messagemaxlines, 20);
            int n = messagemaxlines - 3;

            LinearLayout innerWrapper = (LinearLayout) findViewById(R.id.inner_wrapper);
            LinearLayout dialogWrapper = (LinearLayout) findViewById(R.id.dialog_wrapper);
            LinearLayout message_wrapper = (LinearLayout) findViewById(R.id.message_wrapper);

            int add = n * 40;

            LinearLayout.LayoutParams lpInnerWrapper = (LinearLayout.LayoutParams) innerWrapper.getLayoutParams();
            LinearLayout.LayoutParams lpMessageWrapper = (LinearLayout.LayoutParams) message_wrapper.getLayoutParams();

            lpInnerWrapper.weight += add;
            // The outer weight sum grows by the same add that the inner wrapper's weight gained,
            // so the total stays in step with the extra weight.
            dialogWrapper.setWeightSum(dialogWrapper.getWeightSum() + add);
            lpMessageWrapper.weight += add;

            // Enlarged messages are left-aligned and cut at the capped line count.
            messageView.setGravity(Gravity.LEFT);
            messageView.setMaxLines(messagemaxlines);
        }
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    public final void setMessage(String message) {
        // A null or empty message clears the text and removes the view from the layout with GONE.
        if (message != null && message.length() > 0) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        else {
            messageView.setText("");
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the image and listener on every call and makes the button visible; setButton2 works
     * the same way for the second button.
     */
    public final void setButton1(int resid, View.OnClickListener listener) {
        button1.setImageResource(resid);
        button1.setOnClickListener(listener);
        button1.setVisibility(View.VISIBLE);
    }

    public final void setButton2(int resid, View.OnClickListener listener) {
        button2.setImageResource(resid);
        button2.setOnClickListener(listener);
        button2.setVisibility(View.VISIBLE);
    }

    public final View getButton2() {
        return button2;
    }

    /**
     * A non-null listener makes the dialog cancelable; on cancel it is called with cancelButton as
     * the clicked view, and then the dialog is dismissed. A null listener turns cancelling off and
     * removes any earlier cancel listener.
     */
    public void setCancelable(final View cancelButton, final View.OnClickListener listener) {
        super.setCancelable(listener != null);
        if (listener != null) {
            super.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    listener.onClick(cancelButton);
                    dismiss();
                }
            });
        } else {
            super.setOnCancelListener(null);
        }

    }

    /**
     * The layout is chosen by orientation at construction, so both layouts must define every id
     * the constructor looks up.
     */
    private void setContentView() {
        if (WindowHelper.isPortrait())
            super.setContentView(R.layout.dialog_alert);
        else
            super.setContentView(R.layout.dialog_alert_land);
    }
}
