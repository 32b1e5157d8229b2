/*
 * Reads the already downloaded lecture-list files without using the network, parses them into
 * mItems, and then preloads each lecture's professor image into Universal Image Loader's disk
 * cache. A progress dialog runs through a weakly held ProgressWheelUpdater. The free list is
 * appended only for paid-type loaders whose caller passes true.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.LectureListItem;
import com.galleza.data.xml.parsers.CrsListXmlParser;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LectureListLoader extends BaseAsyncTask<Boolean, Boolean> {

	protected final int lectureType;
	private final boolean includeFreeLecturesOverride;
	private final File myCrs;
	private final String mUserMsg;
	protected final ArrayList<LectureListItem> mItems;
	private final File freeCrs;
	private final String mFreeMsg;
	// refUpdate is set outside of background thread
	private final WeakReference<ProgressWheelUpdater> refUpdater;

	public LectureListLoader(ProgressWheelUpdater updater, int lectureType) {
		super();
		this.refUpdater = new WeakReference<ProgressWheelUpdater>(updater);
		// Only paid loaders can append the free list.
		this.includeFreeLecturesOverride = (lectureType == Const.LECTURES.TYPE_PAID) ? true : false;
		// The file follows lectureType, while the parser below is always given TYPE_PAID.
		this.myCrs = PathHelper.getOfflineMyCrs(lectureType);
		this.mUserMsg = "&" + BaseScreen.getDefaultMsg(lectureType);
		this.freeCrs = PathHelper.getOfflineMyCrs(Const.LECTURES.TYPE_FREE);
		this.mFreeMsg = "&" + BaseScreen.getDefaultMsg(Const.LECTURES.TYPE_FREE);
		this.lectureType = lectureType;
		this.mItems = new ArrayList<LectureListItem>();
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		try {
			mItems.clear();
			Reader reader = InStream.readerFromFile(myCrs);
			boolean result = (new CrsListXmlParser(this, Const.LECTURES.TYPE_PAID, mItems, null, mUserMsg))
					.parse(reader, false);
			boolean includeFree = params[0];
			// Example: a free-type loader called with true still skips the free file because the
			// override is false.
			if (result && includeFreeLecturesOverride && includeFree) {
				reader = InStream.readerFromFile(freeCrs);
				result = (new CrsListXmlParser(this, Const.LECTURES.TYPE_FREE, mItems, null,
						mFreeMsg)).parse(reader, false);
			}

			// preload professor images into the disk cache
			if (mItems.size() > 0) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				// No scaling, disk cache only: each image is fetched into the disk cache without
				// keeping bitmaps in memory.
				DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.NONE)
						.cacheInMemory(false)
						.cacheOnDisk(true)
						.build();
				for (LectureListItem item : mItems) {
					// Blocks the background thread for each item and runs even when the free-list
					// parse failed.
					imageLoader.loadImageSync(item.ProfImageUrl, imageOptions);
				}

			}
			// Reports only the parse outcome; image loading does not affect it.
			return result;
		} catch (IOException e) {
			// mItems may still hold items parsed before the failure.
			Logger.printStackTrace(e);
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null) {
			updater.showDialog();
		} else {
			// UI is destroyed - cancel the task
			cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null) {
			// update progress
			updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
		} else {
			// UI is destroyed - cancel the task
			cancel(true);
		}
	}

	@Override
	public boolean safeCancel() {
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null) {
			updater.dismissDialog();
		}
		return super.safeCancel();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater != null) {
			updater.dismissDialog();
		}
	}

}
