/*
 * Hosts the end-user license prompt as a dialog fragment that back presses and outside touches
 * cannot close. Accepting notifies the host, but only when the host is a SplashActivity, and then
 * dismisses. Declining dismisses and finishes the host activity. The dialog object is built in
 * onCreateDialog and kept so onDetach can close it.
 */
package com.galleza.mlearning.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.EulaAlertDialog;
import com.galleza.mlearning.activity.SplashActivity;

public class EULADialogFragment extends DialogFragment {

    private OnEULADialogFragmentListener mAcceptListener;
    private EulaAlertDialog dialog;

    public static EULADialogFragment newInstance() {
        return new EULADialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Activity activity = getActivity();
        ViewDimension viewDimension = ViewDimension.getInstance();

        this.dialog = new EulaAlertDialog(activity, viewDimension);
        // Both flags are set because DialogFragment applies its own cancelable setting to the
        // dialog it shows; with both off, only the two buttons close it.
        this.dialog.setCancelable(false);
        this.setCancelable(false);

        setEvents();

        return this.dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes SplashActivity implements OnEULADialogFragmentListener; any other host
        // gets no listener, so accepting there only dismisses.
        if (context instanceof SplashActivity)
            mAcceptListener = (OnEULADialogFragmentListener) context;

    }

    @Override
    public void onDetach() {
        super.onDetach();

        mAcceptListener = null;

        // dialog is assigned in onCreateDialog, and this line depends on that having run before
        // detach.
        if (this.dialog.isShowing())
            this.dismiss();
    }

    private void setEvents() {
        dialog.setEulaYesClickedListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before dismiss, while the fragment is still attached.
                if (mAcceptListener != null)
                    mAcceptListener.onEULAAcceptClicked(EULADialogFragment.this);

                EULADialogFragment.this.dismiss();
            }
        });

        dialog.setEulaNoClickedListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EULADialogFragment.this.dismiss();
                EULADialogFragment.this.getActivity().finish();
            }
        });
    }

    /**
     * Callback a SplashActivity host implements to learn that the license was accepted; it
     * receives the fragment itself.
     */
    public interface OnEULADialogFragmentListener {
        void onEULAAcceptClicked(EULADialogFragment dialog);
    }
}
