/*
 * Base for dialog progress updaters: a subclass registers its dialog through setDialog, which
 * binds it to the activity and ignores null. showDialog shows it only if it is hidden and its
 * owner activity exists and is not finishing, and dismissDialog closes it only while it is
 * showing.
 */
package com.galleza.mlearning.net.downloaders;

import android.app.Activity;
import android.app.Dialog;

public abstract class ProgressUpdater implements Runnable {

	private Dialog dialog = null;

	public abstract void updateDialog(int progress, int max, int resMsg);

	public final void showDialog() {
		if (dialog != null && !dialog.isShowing()) {
			Activity activity = dialog.getOwnerActivity();
			if (activity != null && !activity.isFinishing()) {
				dialog.show();
			}
		}
	}

	void setDialog(Activity activity, Dialog dialog) {
		if (dialog != null) {
			dialog.setOwnerActivity(activity);
			this.dialog = dialog;
		}
	}

	public final void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
