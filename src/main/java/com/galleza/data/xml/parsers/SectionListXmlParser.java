/*
 * Fills a SectionListItems collection from a course section-list XML stream, merging in local
 * state: saved playback positions from preferences and download status from the database and video
 * directories. parse first loads this user's stored sections, then clears the target at document
 * start. It hands each SecTurn element to readSecTurnItem, which reads the section's fields and
 * passes AttachFiles to readAttachFiles. After every event the task is sent a progress triple. A
 * task must be supplied, because every loop asks it whether it is cancelled.
 */
package com.galleza.data.xml.parsers;

import android.content.SharedPreferences;
import android.util.Xml;

import com.galleza.data.SectionFile;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SectionListXmlParser {

	private final BaseAsyncTask<?, ?> task;
	private final String mCrsCode;
	private final int mLectureType;
	private final String mUserId;
	private final SectionListItems mItems;
	/**
	 * Sections this user already has in the database for the course; used only to mark downloads
	 * complete.
	 */
	private final ArrayList<SectionListItem> mStoredItems;

	public SectionListXmlParser(BaseAsyncTask<?, ?> task, String crsCode,
			int lectureType, String userId, SectionListItems items) {
		this.task = task;
		mCrsCode = crsCode;
		mLectureType = lectureType;
		mUserId = userId;
		mItems = items;
		mStoredItems = new ArrayList<SectionListItem>();
	}

	/**
	 * Runs on every parse, so repeated calls append the same rows again; lookups compare only
	 * SecNo, so duplicates do not change results.
	 */
	private void initStoredItems() {
		final String LMSCode = "mltests";
		DataBaseHelper database = new DataBaseHelper();
		mStoredItems.addAll(database.getSectionList(mUserId, LMSCode, mCrsCode));
		database.close();
	}

	public boolean parse(Reader reader) {
		if (reader == null)
			return false;

		initStoredItems();

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);
			int eventType = parser.getEventType();
			String tag;

			// Progress slots: [0] sections finished so far, [1] total from the SectionList
			// attribute, [2] course progress text parsed as a number.
			Integer[] progress = new Integer[] { 0, 0, 0 };

			while (eventType != XmlPullParser.END_DOCUMENT
					&& !task.isCancelled()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mItems.clear();
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("SecTurn")) {
						// A SecTurn that reaches the document end or a cancel before its end tag
						// makes the whole parse fail.
						if (!readSecTurnItem(parser))
							return false;
					} else if (tag.equals("SectionList"))
						progress[1] = Integer
								.parseInt(parser.getAttributeValue(0));
					else if (tag.equals("CrsProgress"))
						progress[2] = Integer.parseInt((parser.nextText()
								.trim()));
					else if (tag.equals("NoticeName"))
						mItems.setNoticeName(parser.nextText().trim());
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					// The first SectionList end tag ends parsing; anything after it is ignored.
					if (tag.equals("SectionList"))
						return true;
					break;
				}
				progress[0] = mItems.count();
				task.notifyProgress(progress);
				eventType = parser.next();
			}

			return true;
		} catch (Exception e) {
			// Non-numeric values, missing attributes and XML errors all end here with false; items
			// added so far stay in mItems.
			Logger.printStackTrace(e);
			return false;
		} finally {
			IOHelper.safeClose(reader);
		}
	}

	private boolean readSecTurnItem(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		SectionListItem item = new SectionListItem();
		// The first attribute holds the section number with the '강' suffix, e.g. '12강' becomes 12;
		// any other non-digit text makes parseInt throw.
		String secNo = parser.getAttributeValue(0).replaceAll("강", "");
		item.SecNo = Integer.parseInt(secNo);

		String positionKey = Const.LECTURES.getPositionKeyForLecturePreference(item.SecNo);
		SharedPreferences lecturePrefs = PreferenceHelper.Lectures.getPreferences(mCrsCode, mLectureType);
		// The stored position is only a default; a lastPlayedTime element later in the turn
		// overrides it.
		item.SecPosition = lecturePrefs.getInt(positionKey, 0);
		
		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equals("SecName")) {
					item.SecName = parser.nextText().trim();
				} else if (tag.equals("SecTime")) {
					item.SecTime = Integer.parseInt(parser.nextText().trim());
				} else if (tag.equals("lastPlayedTime")) {
					final int lastPlayedTimeInSec = Integer.parseInt(parser.nextText().trim());
					// The server sends seconds and positions are kept in milliseconds: 90 becomes
					// 90000.
					item.SecPosition = (lastPlayedTimeInSec * 1000);
				} else if (tag.equals("SecUrl")) {
					String secUrl = parser.nextText().trim();
					// Blank URLs are stored as null rather than as empty strings.
					item.SecUrl = (secUrl.length() <= 0) ? null : secUrl;
				} else if (tag.equals("SecUrlDL")) {
					String secUrl = parser.nextText().trim();
					item.SecUrlDL = (secUrl.length() <= 0) ? null : secUrl;
				} else if (tag.equals("SecLecPlan"))
					item.SecLecPlan = (parser.nextText().trim().equals("1"));
				else if (tag.equals("SecProcType"))
					item.SecProcType = parser.nextText().trim();
				else if (tag.equals("SecStudyTime"))
					item.SecStudyTime = Integer.parseInt(parser.nextText()
							.trim());
				else if (tag.equals("SecStudyDuration")) {
					item.SecStudyDurationServer = (Integer.parseInt(parser
							.nextText().trim()));
					// The local duration starts out equal to the server value.
					item.SecStudyDuration = item.SecStudyDurationServer;
					// Download state is decided only when SecStudyDuration is read; a turn without
					// that element keeps its default state.
					for (int i = 0; i < mStoredItems.size(); i++)
						if (item.SecNo == mStoredItems.get(i).SecNo) {
							item.setDownloadComplete();
							break;
						}
					// When the section is not in the database but its video directory has entries,
					// the download counts as begun but unfinished.
					if(!item.offlineAvailable()){
						String videoPath = PathHelper.getLecturesVideoDirectory(mCrsCode, item.SecNo);
						final File videoDir = new File(videoPath);
						if(videoDir.exists() && videoDir.isDirectory()){
							String[] files = videoDir.list();
							if(files != null && files.length > 0){
								item.setDownloadIncomplete();
							}
						}
					}
				} else if (tag.equals("AttachFiles"))
					readAttachFiles(parser, item);
				else if (tag.equals("subnoteWroteTime"))
					item.SubnoteWroteTime = parser.nextText();
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("SecTurn")) {
					// Items are added only when their SecTurn closes, so mItems.count() in the
					// progress triple counts finished sections.
					item.LectureType = mLectureType;
					mItems.addSectionListItem(item);
					return true;
				}
				break;
			}
			eventType = parser.next();
		}
		return false;
	}

	private void readAttachFiles(XmlPullParser parser, SectionListItem item)
			throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		// Files are appended directly to the item's own list, so that list must already exist.
		ArrayList<SectionFile> files = item.Files;

		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equals("file")) {
					// Each file carries its URL in the first attribute and its name as text.
					String fileUrl = parser.getAttributeValue(0);
					String fileName = parser.nextText().trim();
					files.add(new SectionFile(fileName, fileUrl));
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("AttachFiles"))
					return;
				break;
			}
			eventType = parser.next();
		}
	}
}
