/*
 * Builds a reusable alert dialog fragment in two forms. One is a confirm box with a single close
 * button that may also finish the activity; the other is a yes/no box whose buttons report to the
 * host along with a Bundle supplied by the caller. Factory methods pack the message (resource id
 * or text), type, line limit, dialog id and extras into the fragment arguments, and onCreateDialog
 * reads them back, so the state lives in the arguments. Listeners are taken from the host context
 * in onAttach and cleared in onDetach, which also closes a dialog that is still showing.
 */
package com.galleza.mlearning.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.mlearning.R;

public class MyAlertDialogFragment extends DialogFragment {

    private static final String PARAM_DIALOG_TYPE = "dialogType";
    public static final int TYPE_CONFIRM = 0;
    public static final int TYPE_YES_NO = 1;
    private static final String PARAM_DIALOG_MESSAGE_ID = "dialogTitleId";
    private static final String PARAM_DIALOG_MESSAGE_MAX_LINES = "dialogMessageMaxLines";
    private static final String PARAM_DIALOG_MESSAGE = "dialogTitle";
    private static final String PARAM_DIALOG_KILL_ACTIVITY = "dialogKillActivity";
    private static final String PARAM_DIALOG_ARGUMENTS = "dialogArguments";
    private static final String PARAM_DIALOG_ID = "dialogId";

    private MyAlertDialog dialog;

    /**
     * Read back from the arguments in onCreate; yes/no dialogs carry the caller's id, while
     * confirm dialogs always carry R.id.CONFIRM_DIALOG.
     */
    private int dialogId;
    private OnAlertDialogFragmentNegativeListener mCancelListener;
    private OnAlertDialogFragmentPositiveListener mOkListener;

    /**
     * Shared final step of every public factory: adds the id, type and line limit to the caller's
     * Bundle, which then becomes the fragment arguments.
     */
    private static MyAlertDialogFragment newInstance(Bundle args, int dialogId, int type, int maxLines) {
        MyAlertDialogFragment f = new MyAlertDialogFragment();
        args.putInt(PARAM_DIALOG_ID, dialogId);
        args.putInt(PARAM_DIALOG_TYPE, type);
        args.putInt(PARAM_DIALOG_MESSAGE_MAX_LINES, maxLines);
        f.setArguments(args);
        return f;
    }

    /**
     * Yes/no dialog from a string resource with three message lines. arguments is passed back
     * as-is to whichever button listener fires, or replaced by an empty Bundle when it is null.
     */
    public static MyAlertDialogFragment newInstance(int dialogId, int messageId, Bundle arguments) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_MESSAGE_ID, messageId);
        args.putBundle(PARAM_DIALOG_ARGUMENTS, arguments);
        return newInstance(args, dialogId, TYPE_YES_NO, 3);
    }

    /**
     * Confirm dialog from a string resource; killActivity makes the close button also finish the
     * dialog's owner activity.
     */
    public static MyAlertDialogFragment newInstance(int messageId, boolean killActivity, int maxLines) {
        Bundle args = new Bundle();
        args.putInt(PARAM_DIALOG_MESSAGE_ID, messageId);
        args.putBoolean(PARAM_DIALOG_KILL_ACTIVITY, killActivity);
        return newInstance(args, R.id.CONFIRM_DIALOG, TYPE_CONFIRM, maxLines);
    }
    public static MyAlertDialogFragment newInstance(int messageId, boolean killActivity) {
        return newInstance(messageId, killActivity, 3);
    }

    /**
     * Confirm dialog with literal text, stored without a resource id.
     */
    public static MyAlertDialogFragment newInstance(String message, boolean killActivity, int maxLines) {
        Bundle args = new Bundle();
        args.putString(PARAM_DIALOG_MESSAGE, message);
        args.putBoolean(PARAM_DIALOG_KILL_ACTIVITY, killActivity);
        return newInstance(args, R.id.CONFIRM_DIALOG, TYPE_CONFIRM, maxLines);
    }
    public static MyAlertDialogFragment newInstance(String message, boolean killActivity) {
        return newInstance(message, killActivity, 3);
    }

    public final int getDialogId() {
        return dialogId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            dialogId = getArguments().getInt(PARAM_DIALOG_ID);
        }
    }

    /**
     * Needs the arguments set by a factory method; a fragment made with the bare constructor has
     * none.
     */
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle args = getArguments();

        String message;
        int messageId = args.getInt(PARAM_DIALOG_MESSAGE_ID, 0);
        // A positive resource id wins; otherwise the literal text is used. The String factories
        // store no id, so getInt returns the default 0 and the text is read instead.
        if (messageId > 0)
            message = getString(messageId);
        else
            message = args.getString(PARAM_DIALOG_MESSAGE);
        // TYPE_CONFIRM is the default when no type is stored; any value other than TYPE_YES_NO
        // gets the confirm wiring.
        int type = args.getInt(PARAM_DIALOG_TYPE, TYPE_CONFIRM);
        int messageLines = args.getInt(PARAM_DIALOG_MESSAGE_MAX_LINES);

        Activity activity = getActivity();
        ViewDimension viewDimension;

        // An activity may supply its own dimensions; otherwise the shared instance is used.
        if (activity instanceof ViewDimension.ViewDimensionInterface) {
            ViewDimension.ViewDimensionInterface activityDim = (ViewDimension.ViewDimensionInterface) activity;
            viewDimension = activityDim.getViewDimension();
        } else {
            viewDimension = ViewDimension.getInstance();
        }

        this.dialog = new MyAlertDialog(activity, viewDimension, messageLines);

        this.dialog.setMessage(message);
        // Unlike the license prompt, this dialog can be cancelled by back or an outside touch, and
        // doing so calls neither listener.
        this.dialog.setCancelable(true);

        if (type == TYPE_YES_NO) {
            setYesNoEvents();
        } else {
            final boolean killActivity = args.getBoolean(PARAM_DIALOG_KILL_ACTIVITY, false);
            setConfirmEvent(killActivity);
        }

        return this.dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // A host implementing the combined interface fills both slots. Otherwise each slot is
        // filled only if the host implements that side, and stays null if it does not.
        OnAlertDialogFragmentListener listener = null;
        if (context instanceof OnAlertDialogFragmentListener)
            listener = (OnAlertDialogFragmentListener) context;

        if (listener != null) {
            mOkListener = listener;
            mCancelListener = listener;
        } else {

            if (context instanceof OnAlertDialogFragmentPositiveListener) {
                mOkListener = (OnAlertDialogFragmentPositiveListener) context;
            }
            if (context instanceof OnAlertDialogFragmentNegativeListener) {
                mCancelListener = (OnAlertDialogFragmentNegativeListener) context;
            }

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mOkListener = null;
        mCancelListener = null;

        // dialog is assigned in onCreateDialog, and this line depends on that having run before
        // detach.
        if (this.dialog.isShowing())
            this.dismiss();
    }

    private void setConfirmEvent(final boolean killActivity) {
        if (killActivity) {
            this.dialog.setButton1(R.drawable.close_dialog_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After dismissing the fragment, finishes the dialog's owner activity when one
                    // is set.
                    if (dialog != null) {
                        dismiss();

                        Activity a = dialog.getOwnerActivity();
                        if (a != null) a.finish();
                    }
                }
            });
        } else {
            this.dialog.setButton1(R.drawable.close_dialog_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    private void setYesNoEvents() {
        this.dialog.setButton1(R.drawable.confirm_dialog_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener gets the dialog and the caller's Bundle, never null; the fragment
                // dismisses whether or not a listener is attached.
                if (mOkListener != null) {
                    Bundle arguments = getArguments().getBundle(PARAM_DIALOG_ARGUMENTS);
                    if (arguments == null) arguments = new Bundle();
                    mOkListener.onAlertDialogPositiveButtonClicked(dialog, arguments);
                }

                MyAlertDialogFragment.this.dismiss();
            }
        });

        this.dialog.setButton2(R.drawable.cancel_dialog_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mCancelListener != null) {
                    Bundle arguments = getArguments().getBundle(PARAM_DIALOG_ARGUMENTS);
                    if (arguments == null) arguments = new Bundle();
                    mCancelListener.onAlertDialogNegativeButtonClicked(dialog, arguments);
                }

                MyAlertDialogFragment.this.dismiss();
            }
        });
    }

    /**
     * Lets a host handle both buttons through one type; onAttach checks it before the single-sided
     * interfaces.
     */
    public interface OnAlertDialogFragmentListener extends OnAlertDialogFragmentPositiveListener,
            OnAlertDialogFragmentNegativeListener {
    }


    public interface OnAlertDialogFragmentPositiveListener {
        void onAlertDialogPositiveButtonClicked(MyAlertDialog dialog, Bundle arguments);
    }

    public interface OnAlertDialogFragmentNegativeListener {
        void onAlertDialogNegativeButtonClicked(MyAlertDialog dialog, Bundle arguments);
    }
}
