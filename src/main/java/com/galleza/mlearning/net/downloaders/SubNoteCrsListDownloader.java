/*
 * Downloads the notes course list into mItems with SubNoteCrsListXmlParser and, only if that parse
 * succeeds, parses the offline course file for the lecture type and maps its data onto the same
 * items. The wheel dialog is shown in onPreExecute, given a please-wait message on progress, and
 * dismissed on completion or safeCancel; the task cancels itself whenever the updater has been
 * collected. The fragment receives the items only on success.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.SubNoteCrsListItem;
import com.galleza.data.xml.parsers.SubNoteCrsListXmlParser;
import com.galleza.data.xml.parsers.SubNoteProfImagePathCrsListXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SubNoteCrsListFragment;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.File;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SubNoteCrsListDownloader extends BaseAsyncTask<Void, Boolean> {

	private final String mUrl;
	private final File myCrs;
	protected final ArrayList<SubNoteCrsListItem> mItems;

	private final WeakReference<SubNoteCrsListFragment> refFragment;
	private final WeakReference<ProgressWheelUpdater> refUpdater;

	public SubNoteCrsListDownloader(SubNoteCrsListFragment fragment, ProgressWheelUpdater updater, int lectureType, String url) {

		refFragment = new WeakReference<SubNoteCrsListFragment>(fragment);
		refUpdater = new WeakReference<ProgressWheelUpdater>(updater);

		mUrl = url;
		// Resolved once on the constructing thread, before any background work.
		myCrs = PathHelper.getOfflineMyCrs(lectureType);
		mItems = new ArrayList<SubNoteCrsListItem>();
	}

	@Override
	protected Boolean doInBackground(Void... args) {

		Reader reader = null;

		try {
			reader = super.getInputReader(mUrl);
			SubNoteCrsListXmlParser parser = new SubNoteCrsListXmlParser(this, mItems);
			final boolean result = parser.parse(reader);
			// An exception from the second parser is caught below, so the task returns false even
			// though mItems was already filled.
			if(result) {
				SubNoteProfImagePathCrsListXmlParser imgParser = new SubNoteProfImagePathCrsListXmlParser(myCrs, this);
				imgParser.parse();
				imgParser.map(this.mItems);
			}
			return result;
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			IOHelper.safeClose(reader);
		}

		return false;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ProgressWheelUpdater updater = refUpdater.get();
		if(updater != null) {
			updater.showDialog();
		} else {
			cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		ProgressWheelUpdater updater = refUpdater.get();
		if(updater != null) {
			updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
		} else {
			cancel(true);
		}
	}

	/**
	 * Closes the dialog first, then defers to the base cancellation and returns its result.
	 */
	@Override
	public boolean safeCancel() {

		ProgressWheelUpdater updater = refUpdater.get();
		if(updater != null)
			updater.dismissDialog();

		return super.safeCancel();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		ProgressWheelUpdater updater = refUpdater.get();
		if(updater != null)
			updater.dismissDialog();

		SubNoteCrsListFragment fragment = refFragment.get();
		// Nothing is delivered when the fragment has been collected or the download failed.
		if(fragment != null && result)
			fragment.loadItems(mItems);
	}
}
