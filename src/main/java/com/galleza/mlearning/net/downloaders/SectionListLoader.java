/*
 * Loads the stored section list for a user and course from the local database, fills in each
 * section's saved position from lecture preferences, and replaces the contents of mItems. Passing
 * a null updater at construction turns off all dialog handling. Otherwise the wheel dialog is
 * shown before the work and dismissed after it or on safeCancel, and the task cancels itself if
 * the updater has been collected.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.SharedPreferences;

import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SectionListLoader extends BaseAsyncTask<Void, Boolean> {

	private final String mUserId;
	private final String mCrsCode;

	protected final SectionListItems mItems;

	/**
	 * Fixed at construction, so an updater that is collected later cancels the task instead of
	 * being skipped.
	 */
	private boolean doNotUpdate;

	private final WeakReference<ProgressWheelUpdater> refUpdater;

	public SectionListLoader(ProgressWheelUpdater updater, String userId, String crsCode) {

		this.mUserId = userId;
		this.mCrsCode = crsCode;

		this.mItems = new SectionListItems();
		this.refUpdater = new WeakReference<ProgressWheelUpdater>(updater);

		doNotUpdate = updater == null;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		DataBaseHelper database = new DataBaseHelper();

		ArrayList<SectionListItem> localLectures = database.getSectionList(mUserId, "mltests", mCrsCode);

		updateLecturePosition(localLectures);

		// Cleared before loading so mItems holds only this query's sections.
		this.mItems.clear();
		this.mItems.loadItems(localLectures);
		return true;
	}

	private void updateLecturePosition(ArrayList<SectionListItem> lectures) {
		// An empty list skips the preference lookup; otherwise the first item's lecture type
		// chooses the preference set for every item, and a missing key gives position 0.
		if (lectures.size() > 0) {
			int lectureType = lectures.get(0).LectureType;
			SharedPreferences lecturePrefs = PreferenceHelper.Lectures.getPreferences(mCrsCode, lectureType);

			for(SectionListItem item : lectures) {
				String positionKey = Const.LECTURES.getPositionKeyForLecturePreference(item.SecNo);

				item.SecPosition = lecturePrefs.getInt(positionKey, 0);
			}
		}
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();

		if (!doNotUpdate) {
			ProgressWheelUpdater updater = refUpdater.get();
			if (updater != null) {
				updater.showDialog();
			} else {
			    cancel(true);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		if (!doNotUpdate) {
			ProgressWheelUpdater updater = refUpdater.get();
			if (updater != null) {
				updater.updateDialog(values[0], values[1], R.string.msg_please_wait);
			} else {
				cancel(true);
			}
		}
	}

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

		// Dismisses the dialog whatever the result; the loaded sections stay in mItems.
		ProgressWheelUpdater updater = refUpdater.get();
		if(updater != null)
			updater.dismissDialog();
	}
}
