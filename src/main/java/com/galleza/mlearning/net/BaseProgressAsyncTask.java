/*
 * Adds a progress dialog to BaseAsyncTask through a ProgressUpdater held by weak reference. The
 * dialog is shown before the work runs, updated from published progress, and dismissed on
 * completion or on safeCancel.
 */
package com.galleza.mlearning.net;

import com.galleza.mlearning.R;
import com.galleza.mlearning.net.downloaders.ProgressUpdater;

import java.lang.ref.WeakReference;

public abstract class BaseProgressAsyncTask<PARAM, RESULT> extends BaseAsyncTask<PARAM, RESULT>{
	protected final WeakReference<ProgressUpdater> refUpdater;
	/**
	 * True when no updater was given; no dialog is shown then, and the task is never cancelled for
	 * a missing updater.
	 */
	protected final boolean doNotUpdate;
	
	public BaseProgressAsyncTask(ProgressUpdater progressUpdater) {
		doNotUpdate = progressUpdater == null;
		refUpdater = new WeakReference<>(progressUpdater); 
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(!doNotUpdate){
			ProgressUpdater progressUpdater = refUpdater.get();
			if(progressUpdater != null){
				progressUpdater.showDialog();
			}
			else{
				// The updater has been garbage-collected, so the task cancels itself.
				cancel(true);
			}
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if(!doNotUpdate){
			ProgressUpdater progressUpdater = refUpdater.get();
			if(progressUpdater != null){
				// Needs at least two published values; index 0 and index 1 are passed to
				// updateDialog in that order.
				progressUpdater.updateDialog(progress[0], progress[1], R.string.msg_please_wait);
			}
			else{
				cancel(true);
			}
		}
	}

	@Override
	public boolean safeCancel() {
		ProgressUpdater progressUpdater = refUpdater.get();
		if(progressUpdater != null){
			progressUpdater.dismissDialog();
		}
		
		return super.safeCancel();
	}

	@Override
	protected void onPostExecute(RESULT result) {
		super.onPostExecute(result);
		ProgressUpdater progressUpdater = refUpdater.get();
		if(progressUpdater != null){
			progressUpdater.dismissDialog();
		}
	}
}
