/*
 * Fetches a board list from a URL into a file, then parses that file with a caller-supplied parser
 * in the background. An optional progress-wheel updater is shown, updated and dismissed through
 * weak references. If the updater has been collected, the task cancels itself.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.xml.parsers.BoardListXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.File;
import java.io.Reader;
import java.lang.ref.WeakReference;

public class BoardListDownloader extends BaseAsyncTask<Void, Boolean>
{
	protected final boolean doNotUpdate;
	private final WeakReference<ProgressWheelUpdater> refUpdater;
	protected final WeakReference<BoardListXmlParser> refParser;
	private final File mFile;
	private final String mUrl;

	public BoardListDownloader(ProgressWheelUpdater updater, BoardListXmlParser parser, String url, File file)
	{
		// A null updater means no progress UI, and that case is not treated as a reason to cancel.
		doNotUpdate = updater == null;
		refUpdater = new WeakReference<ProgressWheelUpdater>(updater);
		mUrl = url;
		mFile = file;
		refParser = new WeakReference<BoardListXmlParser>(parser);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		// The request's result is not checked, so parsing always runs on whatever mFile holds.
		super.HttpRequestGet(mUrl, mFile);
		return (loadItemsFromFile());
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if (!doNotUpdate)
		{
			ProgressWheelUpdater updater = refUpdater.get();
			if (updater != null)
				updater.showDialog();
			else
				cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		if (!doNotUpdate)
		{
			ProgressWheelUpdater updater = refUpdater.get();
			if (updater != null)
				updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
			else
				cancel(true);
		}
	}

	@Override
	public boolean safeCancel()
	{
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null)
			updater.dismissDialog();
		// The dialog is dismissed first, then the superclass cancel runs and its return value is
		// passed back.
		return (super.safeCancel());
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null)
			updater.dismissDialog();
	}

	private boolean loadItemsFromFile()
	{
		Reader reader = null;
		boolean result = false;
		try
		{
			reader = InStream.readerFromFile(mFile);

			BoardListXmlParser parser = refParser.get();
			if (parser != null)
			{
				parser.setTask(this);
				result = parser.parse(reader);
				// If the task was cancelled during parsing, the parser is reset and the result is
				// forced to false.
				if (isCancelled())
				{
					parser.reset();
					result = false;
				}
			}
		}
		catch (Exception e)
		{
			Logger.printStackTrace(e);
			// Returning here still runs the finally block, so the parser is switched to skipping
			// and the reader is closed on errors too.
			return (false);
		}
		finally
		{
			BoardListXmlParser parser = refParser.get();
			if (parser != null)
				parser.startSkipping();
			IOHelper.safeClose(reader);
		}
		return (result);
	}
}
