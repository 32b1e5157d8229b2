/*
 * Shows a full-screen translucent dialog that displays an agreement page in a web view and reports
 * a yes or no choice. The constructor builds the content once through initViews, which picks a
 * remote or local page by network state and wires both image buttons to internal listeners. Each
 * internal listener forwards to the caller's listener and then dismisses the dialog. Both setters
 * must therefore be called before either button can be tapped.
 */
package com.galleza.android.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.WebView;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;

/**
 * <p/>
 * 커스텀 스타일의 eula 로 유도하는 알럿창.
 */
public class EulaAlertDialog extends Dialog {

    private DialogInterface.OnClickListener eulaYesClickListener;
    private DialogInterface.OnClickListener eulaNoClickListener;

    /**
     * Passes this dialog and BUTTON_POSITIVE to the caller's listener, then dismisses; there is no
     * null check, so the yes listener must already be set.
     */
    private final View.OnClickListener eulaYesClickInternalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eulaYesClickListener.onClick(EulaAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
            EulaAlertDialog.this.dismiss();
        }
    };
    /**
     * Same pattern as the yes handler, passing BUTTON_NEGATIVE; the no listener must be set before
     * this runs.
     */
    private final View.OnClickListener eulaNoClickInternalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            eulaNoClickListener.onClick(EulaAlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
            EulaAlertDialog.this.dismiss();
        }
    };

    public EulaAlertDialog(Context context, ViewDimension dimension) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        super.setContentView(initViews(dimension));
    }

    public void setEulaYesClickedListener(@NonNull DialogInterface.OnClickListener onYesClickListener) {
        this.eulaYesClickListener = onYesClickListener;
    }

    public void setEulaNoClickedListener(@NonNull DialogInterface.OnClickListener onNoClickListener) {
        this.eulaNoClickListener = onNoClickListener;
    }

    private View initViews(ViewDimension dimension) {
        // Inflation uses the context from AppInitialize.getInstance(), not the one given to the
        // constructor.
        Context context = AppInitialize.getInstance();

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_alert_eula, null, false);

        WebView eulaContent = (WebView) v.findViewById(R.id.eula_content);
        // With a WebViewClient set, link navigation stays inside this web view.
        eulaContent.setWebViewClient(new WebViewClient());
        // When online it loads the URL in the assert_eula_url string; otherwise it falls back to
        // the assert_eula string resource.
        if (AppInitialize.networkAvailable())
            eulaContent.loadUrl(context.getString(R.string.assert_eula_url));
        else
            eulaContent.loadUrl(context.getString(R.string.assert_eula));

        ImageButton btnYes = (ImageButton) v.findViewById(R.id.eula_yes);
        btnYes.setOnClickListener(eulaYesClickInternalListener);
        ImageButton btnNo = (ImageButton) v.findViewById(R.id.eula_no);
        btnNo.setOnClickListener(eulaNoClickInternalListener);

        // On large screens the yes image is pinned to its button's end edge and the no image to
        // its button's start edge.
        if (WindowHelper.isLargeScreen()) {
            btnYes.setScaleType(ImageView.ScaleType.FIT_END);
            btnNo.setScaleType(ImageView.ScaleType.FIT_START);
        }

        return v;
    }

}
