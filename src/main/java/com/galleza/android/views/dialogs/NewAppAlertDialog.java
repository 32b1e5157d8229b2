/*
 * Shows a full-screen alert built from the dialog_alert_new_app layout, with a link text and yes
 * and no image buttons. Each of these runs a caller-supplied listener and then dismisses the
 * dialog. The constructor sets the layout and wires the views at once, so text sizes come from the
 * ViewDimension passed in. The listeners are stored later through the setters and are only read
 * when a view is clicked.
 */
package com.galleza.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;

public class NewAppAlertDialog extends Dialog {

    /**
     * Each of these three stays null until its setter is called, and the matching click handler
     * calls it without a check, so callers set all of them before showing the dialog.
     */
    private View.OnClickListener linkClicked;
    private DialogInterface.OnClickListener yesClicked;
    private DialogInterface.OnClickListener noClicked;

    public NewAppAlertDialog(Context context, ViewDimension dimension) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.setContentView(R.layout.dialog_alert_new_app);

        initViews(dimension);
    }

    public void setOnLinkClickListener(@NonNull View.OnClickListener onLinkClickListener) {
        linkClicked = onLinkClickListener;
    }

    public void setOnYesClickListener(@NonNull DialogInterface.OnClickListener onYesClickListener) {
        yesClicked = onYesClickListener;
    }

    public void setOnNoClickListener(@NonNull DialogInterface.OnClickListener onNoClickListener) {
        noClicked = onNoClickListener;
    }

    private void initViews(ViewDimension dimension) {
        TextView desc1 = findViewById(R.id.new_app_desc1);
        dimension.setTextStyle(desc1, 48);
        TextView linkInfo = findViewById(R.id.new_app_link_info);
        dimension.setTextStyle(linkInfo, 32);
        linkInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkClicked.onClick(v);
                dismiss();
            }
        });
        ImageButton btnYes = findViewById(R.id.yes);
        btnYes.setOnClickListener(yesClickInternal);
        ImageButton btnNo = findViewById(R.id.no);
        btnNo.setOnClickListener(noClickInternal);
    }

    /**
     * Field initializers run after super(...) returns but before the rest of the constructor, so
     * this listener already exists when initViews attaches it to the button.
     */
    private final View.OnClickListener yesClickInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            yesClicked.onClick(NewAppAlertDialog.this, BUTTON_POSITIVE);
            dismiss();
        }
    };

    private final View.OnClickListener noClickInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            noClicked.onClick(NewAppAlertDialog.this, BUTTON_NEGATIVE);
            dismiss();
        }
    };

}
