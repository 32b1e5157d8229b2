/*
 * Streams a course-list XML document through a pull parser. It appends one LectureListItem per
 * CrsTurn element to the caller's list and stores profSelStatus from a meta element in the
 * supplied meta object. parse drives the event loop and hands control to readCrsTurnItem or
 * readMetaItem at their start tags; each consumes events up to its own end tag and returns, and
 * the outer loop then advances past it. After every event the owning task receives progress as
 * {items parsed, total}, and every loop stops as soon as the task is cancelled. With metaCache
 * set, each course's CrsStatusMode is also written to preferences as favorite and hidden flags.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.LectureListItem;
import com.galleza.data.LectureListMeta;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CrsListXmlParser {
	/**
	 * Output list supplied by the caller; this class only appends to it and never clears it.
	 */
	private final ArrayList<LectureListItem> items;
	private final LectureListMeta meta;
	/**
	 * Suffix appended to every CrsInfoUrl value.
	 */
	private final String defaultMsg;
	private final int lectureType;
	/**
	 * Supplies the cancellation check for every loop and receives progress updates.
	 */
	private final BaseAsyncTask<?, ?> task;
	
	public final LectureListMeta getMeta() {
		return meta;
	}
	
	public CrsListXmlParser(BaseAsyncTask<?, ?> task, int lectureType, ArrayList<LectureListItem> items, LectureListMeta meta, String defaultMsg) {
		this.task = task;
		this.meta = meta;
		this.items = items;
		this.lectureType = lectureType;
		this.defaultMsg = defaultMsg;
	}
	
	/**
	 * Returns true on reaching the document end or the closing MyCrsList, and also when
	 * cancellation ends the loop. It returns false for a null reader or any exception, which is
	 * logged; a non-numeric integer field throws NumberFormatException. A non-null reader is
	 * closed in every case.
	 */
	public boolean parse(Reader reader, boolean metaCache) {
		if (reader != null) {
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(reader);
				int eventType = parser.getEventType();
				
				String tagname;
				// Index 0 holds the parsed count and index 1 the total; the total stays 0 until
				// MyCrsList is seen.
				final Integer[] progress = new Integer[] { 0, 0 };
				
				while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagname = parser.getName();
						
						if (tagname.equals("CrsTurn")) {
							readCrsTurnItem(parser, metaCache);
						} else if (tagname.equals("meta")) {
							readMetaItem(parser);
						} else if (tagname.equals("MyCrsList")) {
							// The total is taken from the first attribute by position, not by
							// name; a missing or non-numeric attribute throws, so parse returns
							// false.
							progress[1] = Integer.parseInt(parser.getAttributeValue(0));
						}
						break;
						
					case XmlPullParser.END_TAG:
						tagname = parser.getName();
						
						if (tagname.equals("MyCrsList")) {
							// Anything after the closing MyCrsList is not read; the finally block
							// still closes the reader.
							return true;
						}
						break;
					}
					
					// Progress is sent on every event, including whitespace text events, not only
					// when an item is added.
					progress[0] = items.size();
					task.notifyProgress(progress);
					eventType = parser.next();
				}
				
				return true;
			} catch (Exception e) {
				Logger.printStackTrace(e);
			} finally {
				IOHelper.safeClose(reader);
			}
        }
		return false;
	}
	
	/**
	 * Entered at the meta start tag. Only profSelStatus is read, and only when meta is non-null;
	 * other children are skipped until the closing meta.
	 */
	private void readMetaItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String fullName;
		
		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
				case XmlPullParser.START_TAG: {
					fullName = parser.getName();
					
					if (fullName.equals("profSelStatus") && meta != null) {
						// nextText leaves the parser on this child's end tag, so the END_TAG
						// branch next sees profSelStatus rather than meta.
						int professorSelectionStatus = Integer.parseInt(parser.nextText().trim());
						meta.setProfessorSelectionStatus(professorSelectionStatus);
					}
					break;
				}
				
				case XmlPullParser.END_TAG: {
					fullName = parser.getName();
					
					if (fullName.equals("meta")) {
						// 마친다.
						return;
					}
					
					break;
				}
			}
			
			eventType = parser.next();
		}
	}
	
	/**
	 * Builds one item tagged with this parser's lectureType. The item is added only at the closing
	 * CrsTurn, so a cancel or document end inside the element drops it.
	 */
	private void readCrsTurnItem(XmlPullParser parser, boolean metaCache) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String fullName;
		String value;
		
		LectureListItem item = new LectureListItem();
		item.LectureType = lectureType;
		
		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("CrsName")) {
					item.CrsName = parser.nextText().trim();
				} else if (fullName.equals("CrsTerm")) {
					value = parser.nextText().trim();
					// CrsTerm is trimmed before the StringHelper.isNullOrHasNull check, while
					// subject, lastStudyTime and courseTime are checked untrimmed; a rejected
					// value becomes "".
					item.CrsTerm = StringHelper.isNullOrHasNull(value) ? "" : value.trim();
				} else if (fullName.equals("OpenCrsCode")) {
					item.OpenCrsCode = parser.nextText().trim();
				} else if (fullName.equals("ApplySeq")) {
					item.ApplySeq = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("CrsCode")) {
					item.CrsCode = parser.nextText().trim();
				} else if (fullName.equals("CrsProgress")) {
					item.CrsProgress = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("CrsInfoUrl")) {
					// An element text of " /path " becomes "/path" followed by defaultMsg.
					item.CrsInfoUrl = parser.nextText().trim() + defaultMsg;
				} else if (fullName.equals("CrsLimitTime")) {
					item.CrsLimitTime = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("CrsStatus")) {
					item.CrsStatus = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("subject")) {
					value = parser.nextText();
					item.Subject = StringHelper.isNullOrHasNull(value) ? "" : value.trim();
				} else if (fullName.equals("lastStudyTime")) {
					value = parser.nextText();
					item.LastStudyTime = StringHelper.isNullOrHasNull(value) ? "" : value.trim();
				} else if (fullName.equals("numOfStudiedCourse")) {
					item.NumOfStudiedCourse = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("numOfCourse")) {
					item.NumOfCourse = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("courseTime")) {
					value = parser.nextText();
					item.CourseTime = StringHelper.isNullOrHasNull(value) ? "" : value.trim();
				} else if (fullName.equals("profImagePath")) {
					item.ProfImageUrl = parser.nextText().trim();
				} else if (fullName.equals("profName")) {
					item.ProfName = parser.nextText().trim();
				} else if (fullName.equals("crsTypeName")) {
					item.CrsTypeName = parser.nextText().trim();
				} else if (fullName.equals("CrsStatusMode") && metaCache) {
					value = parser.nextText().trim();
					boolean isFavorite = value.equals("1");
					boolean isHidden = value.equals("2");
					
					PreferenceHelper.Lectures.putFavorite(item.CrsCode, item.OpenCrsCode, isFavorite);
					PreferenceHelper.Lectures.putHidden(item.CrsCode, item.OpenCrsCode, isHidden);
				}
				break;
			}
				
			case XmlPullParser.END_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("CrsTurn")) {
					// 마친다.
					items.add(item);
					return;
				}
				
				break;
				}
			}
				
			eventType = parser.next();
		}
	}
}
