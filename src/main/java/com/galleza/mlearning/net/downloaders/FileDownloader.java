/*
 * Downloads one URL to a fixed destination file and records success and an error message. An
 * optional progress-bar updater, held weakly, is shown before the download, updated during it, and
 * dismissed at the end or on safeCancel. Subclasses read errorMessage and downloadedFile after the
 * download finishes.
 */
package com.galleza.mlearning.net.downloaders;

import android.util.Pair;

import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.DownloaderTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;

public class FileDownloader extends DownloaderTask<String, Boolean>
{
	/**
	 * errorMessage is either the message paired with the download result or the message of a
	 * thrown exception, and it can be null.
	 */
	protected String errorMessage;
	private final boolean doNotUpdate;
	protected final WeakReference<ProgressBarUpdater> refUpdater;
	protected final File downloadedFile;
	protected final String url;

	public FileDownloader(ProgressBarUpdater updater, String url, File destination)
	{
		this.url = url;
		this.downloadedFile = destination;

		// Only a non-null updater enables the dialog, so a collected updater can be told apart
		// from one that was never given.
		doNotUpdate = updater == null;
		refUpdater = new WeakReference<ProgressBarUpdater>(updater);
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		Boolean result = false;
		try
		{
			URL srcURL = new URL(url);
			// The pair's first value is the success flag and its second value is the message
			// stored in errorMessage.
			Pair<Boolean, String> r = downloadFile(srcURL, downloadedFile, 0, 0);
			errorMessage =  r.second;
			result = r.first;
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			errorMessage =  e.getMessage();
			result = false;
		}
		return (result);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// When a dialog was requested but the updater is already collected, the task cancels
		// itself instead of running with no UI.
		if (!doNotUpdate)
		{
			ProgressBarUpdater updater = refUpdater.get();
			if (updater != null)
				updater.showDialog();
			else
				cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		if (!doNotUpdate)
		{
			ProgressBarUpdater updater = refUpdater.get();
			if (updater != null)
				updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
			else
				cancel(true);
		}
	}

	@Override
	public void safeCancel()
	{
		ProgressBarUpdater updater = refUpdater.get();
		if (updater != null)
			updater.dismissDialog();
		// The dialog is dismissed here because onPostExecute may not run after a cancel.
		cancel(true);
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		ProgressBarUpdater updater = refUpdater.get();
		if (updater != null)
			updater.dismissDialog();
	}
}
