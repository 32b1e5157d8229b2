/*
 * Downloads a section list for one course, lecture type and user, handing the reader and this task
 * to SectionListXmlParser, which fills a fresh SectionListItems. The result is the parser's return
 * value, or false on any exception, and the reader is closed in every case.
 */
package com.galleza.mlearning.net.downloaders;

import com.galleza.data.SectionListItems;
import com.galleza.data.xml.parsers.SectionListXmlParser;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseProgressAsyncTask;

import java.io.Reader;

public class SectionListDownloader extends BaseProgressAsyncTask<Void, Boolean> {

	private final String mUrl;

	private final String mCrsCode;
	protected final int mLectureType;
	protected final String mUserId;
	protected final SectionListItems mItems;

	public SectionListDownloader(ProgressWheelUpdater updater, String url, String crsCode, int lectureType, String userId) {

		super(updater);
		this.mUrl = url;
		this.mCrsCode = crsCode;
		this.mLectureType = lectureType;
		this.mUserId = userId;
		// Created empty for each task, so each download fills its own list.
		this.mItems = new SectionListItems();
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {

		Reader reader = null;

		try {
			reader = super.getInputReader(mUrl);
			SectionListXmlParser parser = new SectionListXmlParser(this, mCrsCode, mLectureType, mUserId, mItems);

			return parser.parse(reader);
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			IOHelper.safeClose(reader);
		}

		return false;
	}
}
