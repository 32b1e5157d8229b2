package com.galleza.android.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galleza.android.views.NumberPicker;
import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;

/**
 * Custom dialog that implemented the number picker preference.
 * There are only two buttons: cancel and ok.
 * Cancel button just close the dialog.
 * Ok button dismiss the dialog and perform external action with NumberPickerDialogListener.
 *
 */
public class NumberPickerDialog extends Dialog {
    private NumberPicker mNumberPicker;
    private TextView mHeader;
    private View mOkButton;

    /**
     * Listener to handle the OK button event
     */
    public interface NumberPickerDialogListener {
        void OnClickListener(NumberPickerDialog dialog);
    }

    /**
     * Dialog constructor.
     * Set range and step.
     *
     * @param activity    parent activity
     * @param rangeFrom   minimum value
     * @param rangeTo     maximum value
     * @param step        distance between two values
     */
    public NumberPickerDialog(Activity activity,int rangeFrom,int rangeTo,int step) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView();
        super.setCancelable(true);

        ViewDimension dimension = ViewDimension.getInstance();

        mNumberPicker = (NumberPicker) findViewById(R.id.pref_num_picker);
        mNumberPicker.setViewDimension(activity, dimension);
        mNumberPicker.setRange(rangeFrom, rangeTo,step);

        mHeader = (TextView) findViewById(R.id.title);
        mHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.dialog_title_font));

        mOkButton = findViewById(R.id.ok);

        View mCancelButton = findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialog.this.dismiss();
            }
        });

    }

    /**
     * Set the dialog main text
     *
     * @param title Header text
     */
    public void setTitle(String title) {
        mHeader.setText(title);
    }

    /**
     * Sets the action of the Ok button; the dialog is dismissed after it runs.
     * Passing null removes the action.
     *
     * @param okButtonListener listener called when Ok is clicked
     */
    public void setOkButtonListener(final NumberPickerDialogListener okButtonListener) {
        final View.OnClickListener listener;
        if (okButtonListener != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    okButtonListener.OnClickListener(NumberPickerDialog.this);
                    NumberPickerDialog.this.dismiss();
                }
            };
        } else {
            listener = null;
        }

        mOkButton.setOnClickListener(listener);
    }

    /**
     * Gets number picker selected value
     * @return selected value
     */
    public int getValue() {
        return mNumberPicker.getCurrent();
    }

    /**
     * Sets number picker selected value
     * @param val selected value
     */
    public void setValue(int val) {
        mNumberPicker.setCurrent(val);
    }

    private void setContentView() {
        if (WindowHelper.isPortrait()) {
            super.setContentView(R.layout.number_picker_pref);
        } else {
            super.setContentView(R.layout.number_picker_pref_land);
        }
    }

}
