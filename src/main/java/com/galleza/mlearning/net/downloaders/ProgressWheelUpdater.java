/*
 * Drives a spinner dialog with the same Handler-reposting scheme as the bar updater: updateDialog
 * stores the values and posts this object, and run, on the handler's thread, sets the message from
 * the stored string resource. Progress is stored but never shown, and max serves only as a gate.
 * initDialog must be called before updates have any effect; its cancel listener defaults to
 * finishing the activity.
 */
package com.galleza.mlearning.net.downloaders;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import com.galleza.android.views.dialogs.MyProgressWheelDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;

import java.lang.ref.WeakReference;

public class ProgressWheelUpdater extends ProgressUpdater {

    private MyProgressWheelDialog dialog = null;

    //Progress updating variables
    private int Progress;
    private int Max ;
    private int MessageResource;

    private final WeakReference<Handler> refHandler;

    public ProgressWheelUpdater(Handler handler) {
        refHandler = new WeakReference<Handler>(handler);
    }

    @Override
    public void run() {
        // Updates apply only while the dialog is showing and max is positive; a max of 0 leaves
        // the current message in place.
        if (dialog != null && dialog.isShowing() && Max > 0) {
            Resources res = dialog.getContext().getResources();
            dialog.setMessage(res.getString(MessageResource));
        }
    }

    public final MyProgressWheelDialog initDialog(final Activity activity, View.OnClickListener onCancelled) {
        dialog = DialogHelper.initProgressWheelDialog(activity,
                R.string.msg_please_wait,
                onCancelled
        );

        setDialog(activity, dialog);
        return dialog;
    }

    public final MyProgressWheelDialog initDialog(final Activity activity) {

        return initDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public final void updateDialog(int progress, int max, int resMsg) {
        final Handler handler = refHandler.get();

        if (handler != null) {
            // Dropping any pending post keeps only the newest message.
            handler.removeCallbacks(this);
            this.Progress = progress;
            this.Max = max;
            this.MessageResource = resMsg;

            handler.post(this);
        }
    }

    public final void updateMessage(String message) {
        dialog.setMessage(message);
    }
}
