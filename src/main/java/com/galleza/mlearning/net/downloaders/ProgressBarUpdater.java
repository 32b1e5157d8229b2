/*
 * Drives a horizontal progress dialog from background work. updateDialog stores progress, max and
 * a message string resource, then posts this object as a Runnable on a Handler, so run copies the
 * values onto the dialog on that handler's thread. initDialog must come first: it builds the
 * dialog and registers it with the base class for showing and dismissing, and until then run does
 * nothing. Tapping the cancel button or releasing the Back key runs a caller-supplied action,
 * which by default finishes the activity.
 */
package com.galleza.mlearning.net.downloaders;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;

import java.lang.ref.WeakReference;

public class ProgressBarUpdater extends ProgressUpdater {

	private MyProgressDialog dialog = null;

	//Progress updating variables
	private int Progress;
	private int Max ;
	private int MessageResource;

	/**
	 * Held weakly so this updater does not keep the handler alive; once the handler is collected,
	 * updateDialog drops every update.
	 */
	private final WeakReference<Handler> refHandler;

	public ProgressBarUpdater(Handler handler) {
		refHandler = new WeakReference<Handler>(handler);
	}

	@Override
	public void run() {
		// A max of zero or less skips the update and leaves the connecting message shown.
		if (dialog != null && dialog.isShowing() && Max > 0) {
			Resources res = dialog.getContext().getResources();
			dialog.setMessage(res.getString(MessageResource));
			dialog.setMax(Max);
			dialog.setProgress(Progress);
		}
	}

	public final MyProgressDialog initDialog(final Activity activity, int resTitle, final Runnable onCancelled) {

		String title = activity.getString(resTitle);
		final String message = activity.getString(R.string.msg_connecting);

		dialog = DialogHelper.initProgressDialog(activity,
				title,
				message,
				R.drawable.cancel_dialog_button,
				new View.OnClickListener() {
					public void onClick(View v) {
						onCancelled.run();
					}
				},
				new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface mainProgressDialog, int keyCode, KeyEvent event) {
						boolean status;
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							onCancelled.run();
							status = true;
						} else {
							status = false;
						}
						return status;
					}
				});

		setDialog(activity, dialog);
		return dialog;
	}

	public final MyProgressDialog initDialog(final Activity activity, int resTitle) {

		return initDialog(activity, resTitle, new Runnable() {
			public void run() {
				activity.finish();
			}
		});
	}

	@Override
	public final void updateDialog(int progress, int max, int resMsg) {
		final Handler handler = refHandler.get();

		if (handler != null) {
			// Removing any pending post first collapses a burst of updates into one run with the
			// latest values.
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
