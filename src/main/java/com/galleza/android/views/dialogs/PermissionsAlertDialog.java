/*
 * Shows a full-screen permissions alert built from the dialog_alert_permissions layout. Its yes
 * and no image buttons call a caller-supplied DialogInterface listener with BUTTON_POSITIVE or
 * BUTTON_NEGATIVE and then dismiss the dialog. Text sizes are set once in the constructor from the
 * shared ViewDimension instance. When WindowHelper reports a large screen, larger sizes are used
 * and more views are styled.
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
import com.galleza.mlearning.helper.WindowHelper;

public class PermissionsAlertDialog extends Dialog {

    /**
     * Both stay null until their setters run, and the button handlers call them unchecked, so they
     * must be set before either button is clicked.
     */
    private DialogInterface.OnClickListener yesClicked;
    private DialogInterface.OnClickListener noClicked;

    public PermissionsAlertDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        super.setContentView(R.layout.dialog_alert_permissions);

        initViews();
    }

    public void setOnYesClickListener(@NonNull DialogInterface.OnClickListener onYesClickListener) {
        yesClicked = onYesClickListener;
    }

    public void setOnNoClickedListener(@NonNull DialogInterface.OnClickListener onNoClickListener) {
        noClicked = onNoClickListener;
    }

    private void initViews() {
        ViewDimension dimension = ViewDimension.getInstance();

        TextView title = findViewById(R.id.title);
        TextView desc1 = findViewById(R.id.permission_desc1);

        ImageButton btnYes = findViewById(R.id.yes);
        btnYes.setOnClickListener(yesClickInternal);
        ImageButton btnNo = findViewById(R.id.no);
        btnNo.setOnClickListener(noClickInternal);

        // Only on large screens are the phone, storage and second description views looked up and
        // styled; on other screens only the title and first description get a size.
        if (WindowHelper.isLargeScreen()) {
            dimension.setTextStyle(title, 44);
            dimension.setTextStyle(desc1, 36);

            TextView phoneTitle = findViewById(R.id.permission_phone_title);
            TextView phoneDesc = findViewById(R.id.permission_phone_desc);
            TextView storageTitle = findViewById(R.id.permission_storage_title);
            TextView storageDesc = findViewById(R.id.permission_storage_desc);
            TextView desc2 = findViewById(R.id.permission_desc2);

            dimension.setTextStyle(phoneTitle, 36);
            dimension.setTextStyle(phoneDesc, 36);
            dimension.setTextStyle(storageTitle, 36);
            dimension.setTextStyle(storageDesc, 36);
            dimension.setTextStyle(desc2, 36);
        } else {
            dimension.setTextStyle(title, 32);
            dimension.setTextStyle(desc1, 30);
        }
    }

    /**
     * Initialized after super(...) returns and before initViews runs, so the buttons receive
     * non-null handlers.
     */
    private final View.OnClickListener yesClickInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog itself is passed as the DialogInterface, and the button constant tells a
            // shared listener which button fired.
            yesClicked.onClick(PermissionsAlertDialog.this, BUTTON_POSITIVE);
            dismiss();
        }
    };

    private final View.OnClickListener noClickInternal = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            noClicked.onClick(PermissionsAlertDialog.this, BUTTON_NEGATIVE);
            dismiss();
        }
    };
}
