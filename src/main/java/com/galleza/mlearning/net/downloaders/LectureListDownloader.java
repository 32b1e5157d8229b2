/*
 * Downloads the user's paid and/or free lecture lists into local XML files, parses them into
 * mItems, and shows a progress dialog through a weakly held ProgressWheelUpdater. Unless the task
 * is in offline mode, onPreExecute first parses the existing files, so the dialog appears only
 * when nothing is cached or an online refresh is forced. doInBackground downloads, reparses, and
 * repeats both steps once if the first pass fails or yields no items. Paid downloads also resync
 * notification topic subscriptions grouped by course subject.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.LectureListItem;
import com.galleza.data.LectureListMeta;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.data.xml.parsers.CrsListXmlParser;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.services.FCMInstanceService;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for downloading the entire list of lectures (paid
 * and free)
 * 
 */
public class LectureListDownloader extends BaseAsyncTask<Boolean, Boolean> {

	/**
	 * Created only for paid lists; filled when the paid parser runs with cacheMeta true.
	 */
	protected final LectureListMeta meta;
	protected final boolean isOfflineMode;
	protected final boolean force;
	protected int lectureType;
	protected final ArrayList<LectureListItem> mItems;
	private final File myCrs;
	private final File mCrsFree;
	private final String mUserMsg;
	private final String mFreeMsg;
	// refUpdate is set outside of background thread
	private final WeakReference<ProgressWheelUpdater> refUpdater;

	public LectureListDownloader(ProgressWheelUpdater updater, int lectureType, boolean isOfflineMode, boolean force) {
		super();
		this.refUpdater = new WeakReference<ProgressWheelUpdater>(updater);
		this.myCrs = PathHelper.getOfflineMyCrs(Const.LECTURES.TYPE_PAID);
		this.mUserMsg = "&" + BaseScreen.getDefaultMsg(Const.LECTURES.TYPE_PAID);
		this.mCrsFree = PathHelper.getOfflineMyCrs(Const.LECTURES.TYPE_FREE);
		this.mFreeMsg = "&" + BaseScreen.getDefaultMsg(Const.LECTURES.TYPE_FREE);
		this.lectureType = lectureType;
		this.isOfflineMode = isOfflineMode;
		this.force = force;
		this.meta = (lectureType == Const.LECTURES.TYPE_PAID) ? new LectureListMeta() : null;
		this.mItems = new ArrayList<LectureListItem>();
	}

	@Override
	protected Boolean doInBackground(Boolean... params) {
		// download first, then read from the cached files
		cacheMyCrs();
		if (isCancelled()) {
			return false;
		}
		// The caller must pass one Boolean; true parses both lists whatever lectureType is.
		final boolean includeBoth = params[0];
		boolean result = loadItemsFromFile(includeBoth, true /* cache meta */);
		if (isCancelled()) {
			return false;
		}
		if (result && (mItems.size() > 0)) {
			return true;
		} else {
			// no items or a failure: download and load once more
			Logger.i("no-items retrying...");
			cacheMyCrs();
			if (isCancelled()) {
				return false;
			}
			// The retry succeeds on a good parse even if the list is still empty.
			result = loadItemsFromFile(includeBoth, true /* cache meta */);
			if (result) {
				return true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!isOfflineMode) {
			// load from file
			loadItemsFromFile(false, false /* do not cache meta */);
		}
		ProgressWheelUpdater updater = refUpdater.get();
		// && binds before ||: show the dialog when nothing is loaded or on a forced online
		// refresh. In offline mode nothing is preloaded, so the dialog always shows.
		boolean shouldShowDialog = mItems.size() <= 0 || !isOfflineMode && force;
		if ((updater != null) && shouldShowDialog) {
			updater.showDialog();
		} else if (updater == null) {
			// UI is destroyed - cancel the task
			cancel(true);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		ProgressWheelUpdater updater = refUpdater.get();
		if (updater == null) {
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

	/**
	 * Clears mItems, then parses paid and free into it. The free list is parsed only if the paid
	 * step succeeded or was skipped. Example: lectureType free and includeBoth false skips paid,
	 * keeps result true, and parses free.
	 */
	private boolean loadItemsFromFile(boolean includeBoth, boolean cacheMeta) {
		boolean result = true;
		try {
			mItems.clear();
			Reader reader;
			if (includeBoth || (lectureType == Const.LECTURES.TYPE_PAID)) {
				reader = InStream.readerFromFile(myCrs);
				CrsListXmlParser parser = new CrsListXmlParser(this, Const.LECTURES.TYPE_PAID, mItems, meta,
						mUserMsg);
				result = parser.parse(reader, cacheMeta);
			}
			if (result && (includeBoth || (lectureType == Const.LECTURES.TYPE_FREE))) {
				reader = InStream.readerFromFile(mCrsFree);
				CrsListXmlParser parserFree = new CrsListXmlParser(this, Const.LECTURES.TYPE_FREE,
						mItems, null, mFreeMsg);
				result = parserFree.parse(reader, false /* cache meta */);
			}
		} catch (IOException e) {
			Logger.printStackTrace(e);
			result = false;
		}
		return result;
	}

	/** CACHE **/
	private boolean cacheMyCrs() {
		// True only when the paid download ran and succeeded, and, if the free download ran, it
		// succeeded too.
		boolean status = false;
		if (BaseScreen.isPaidUser() || force) {
			String myCrsUrl = UrlHelper.getLectureListUrl(Const.LECTURES.TYPE_PAID);
			status = super.HttpRequestGet(myCrsUrl, myCrs);
			if (lectureType == Const.LECTURES.TYPE_PAID) {
				// Works on the current contents of mItems, which loadItemsFromFile fills.
				refreshSubjectsSubscriptions();
			}
		}
		if (BaseScreen.isFreeUser() || force) {
			String myCrsFreeUrl = UrlHelper.getLectureListUrl(Const.LECTURES.TYPE_FREE);
			status &= super.HttpRequestGet(myCrsFreeUrl, mCrsFree);
		}
		return status;
	}

	/** FIREBASE **/
    private String getSubjectForCrsCode(final LectureListItem item) {
        // Specific prefixes are tested before broad ones: "0203…" maps to Cop, while "0201…" falls
        // through to Gov.
        String crsCode = item.CrsCode;
         if (crsCode.startsWith("0203") || crsCode.startsWith("0304")) {
             return "Cop";
         } else if (crsCode.startsWith("0101") || crsCode.startsWith("0103") ||
                 crsCode.startsWith("0105") || crsCode.startsWith("0110")) {
             return "Land";
         } else if (crsCode.startsWith("02")) {
             return "Gov";
         } else if (crsCode.startsWith("06")) {
             return "Teach";
         } else if (crsCode.startsWith("10")) {
             return "Language";
         } else {
             return "Etc";
         }
    }

	private void refreshSubjectsSubscriptions() {
		Set<String> subjects = new HashSet<String>();
		for (LectureListItem item : mItems) {
			String subject = getSubjectForCrsCode(item);
			subjects.add(subject);
		}
		FCMInstanceService.addDebugTopics();
		Set<String> storedSubjects = PreferenceHelper.Notifications.getSubjects();
		// Topics change only when a non-empty new subject set differs from the stored one in size
		// or content; all stored topics are then removed, the new ones added, and the set saved.
		if (subjects.size() != 0) {
			if ((subjects.size() != storedSubjects.size()) || !storedSubjects.containsAll(subjects)) {
				FCMInstanceService.removeSubjectTopics(storedSubjects);
				FCMInstanceService.addSubjectTopics(subjects);
				PreferenceHelper.Notifications.putSubjects(subjects);
			}
		}
	}

}
