/*
 * Parses main-screen course XML into MainLectureItem objects. allItems receives every CrsTurn, and
 * offlinePlayableItems receives those with at least one section whose offlineAvailable() is true.
 * Previously stored items with the same CrsCode seed values the XML may not carry: term, limit
 * time and image for the course, and name, position, duration and type for sections with the same
 * number, which are also marked download-complete. Control descends from parse to readCrsTurnItem
 * to readSecTurnItem, each returning at its own end tag. getCrsCodes reads the filled lists
 * afterwards.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.MainLectureItem;
import com.galleza.data.MainSectionItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CrsMainXmlParser {
	private final ArrayList<MainLectureItem> mStoredItems;

	private final BaseAsyncTask<?, ?> task;
	/**
	 * getCrsCodes allocates exactly three slots, so a value above 3 would throw
	 * ArrayIndexOutOfBoundsException there.
	 */
	public final static int LECTURE_MAX = 3;
	public final static int SECTION_MAX = 2;

	/**
	 * parse clears only allItems; entries here accumulate across parse calls on the same instance.
	 */
	public final ArrayList<MainLectureItem> offlinePlayableItems = new ArrayList<MainLectureItem>();
	public final ArrayList<MainLectureItem> allItems = new ArrayList<MainLectureItem>();

	/**
	 * Always returns three strings: the first up to LECTURE_MAX codes of the chosen list, padded
	 * with "". Two items give {code0, code1, ""}.
	 */
	public final String[] getCrsCodes(boolean online) {
		ArrayList<MainLectureItem> list = online ? allItems : offlinePlayableItems;
		String[] exCodes = new String[] { "", "", "" };

		int count = Math.min(LECTURE_MAX, list.size());
		for (int i = 0; i < count; i++) {
			exCodes[i] = list.get(i).CrsCode;
		}

		return exCodes;
	}
	
	public CrsMainXmlParser(BaseAsyncTask<?, ?> task, ArrayList<MainLectureItem> storedItems) {
		this.task = task;
		this.mStoredItems = storedItems;
	}
	
	/**
	 * Returns true at the document end, at the closing MyCrsList or on cancellation. It returns
	 * false for a null reader or any exception, which is logged; a non-null reader is always
	 * closed.
	 */
	public final boolean parse(Reader reader) {
		if (reader != null) {
			XmlPullParser parser = Xml.newPullParser();
			
			try {
				parser.setInput(reader);
				int eventType = parser.getEventType();
				
				String tagname;
				
				while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
					switch (eventType) {
					case XmlPullParser.START_DOCUMENT: {
						// START_DOCUMENT is the first event, so allItems is emptied before any
						// CrsTurn is read.
						allItems.clear();
						break;
					}
						
					case XmlPullParser.START_TAG: {
						tagname = parser.getName();
						
						if (tagname.equals("CrsTurn")) {
							readCrsTurnItem(parser);
						} else if (tagname.equals("MyCrsList")) {
						}
						break;
					}
						
					case XmlPullParser.END_TAG: {
						tagname = parser.getName();
						
						if (tagname.equals("MyCrsList")) {
							return true;
						}
						break;
					}
					}
					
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
	 * storedLecture is the stored item matched by CrsCode. Its sections are copied into
	 * storedCrsSections for each section element, so readSecTurnItem can match them by number.
	 */
	private void readCrsTurnItem(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String fullName;
		
		MainLectureItem storedLecture = null;
		ArrayList<MainSectionItem> storedCrsSections = new ArrayList<MainSectionItem>();
		
		MainLectureItem item = new MainLectureItem();
		
		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("CrsName")) {
					item.CrsName = parser.nextText().trim();
				} else if (fullName.equals("OpenCrsCode")) {
					item.OpenCrsCode = parser.nextText().trim();
				} else if (fullName.equals("ApplySeq")) {
					item.ApplySeq = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("CrsCode")) {
					item.CrsCode = parser.nextText().trim();
					// Stored CrsTerm, CrsLimitTime and ProfImageUrl are copied here, so order
					// matters. A later CrsTerm or profImagePath tag overrides them, while one read
					// before CrsCode is overwritten by the stored value.
					storedLecture = null;
					
					for (MainLectureItem lecture : mStoredItems) {
						if (item.CrsCode.equals(lecture.CrsCode)) {
							storedLecture = lecture;
							
							item.CrsTerm = lecture.CrsTerm;
							item.CrsLimitTime = lecture.CrsLimitTime;
							item.ProfImageUrl = lecture.ProfImageUrl;
							break;
						}
					}
				} else if (fullName.equals("subject")) {
					String value = parser.nextText();
					item.Subject = value == null ? "" : value.trim();
				} else if (fullName.equals("profImagePath")) {
					item.ProfImageUrl = parser.nextText().trim();
				} else if (fullName.equals("type")) {
					item.LectureType = parser.nextText().trim().equals("paid") ? 1 : 0;
				} else if (fullName.equals("CrsTerm")) {
					item.CrsTerm = parser.nextText().trim();
				} else if (fullName.equals("section")) {
					// A section that appears before CrsCode finds no stored lecture and gets no
					// stored section data.
					storedCrsSections.clear();
					if (storedLecture != null) {
						storedCrsSections.addAll(storedLecture.SectionsList);
					}
					
					MainSectionItem section = readSecTurnItem(parser, item, storedCrsSections);
					// A null section means cancellation or the document end interrupted it. The
					// course type overrides any type copied from a stored section.
					if (section != null) {
						section.LectureType = item.LectureType;
						item.SectionsList.add(section);
					}
				}
				break;
			}
				
			case XmlPullParser.END_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("CrsTurn")) {
					// Added to the offline list at most once, on the first offline-capable
					// section.
					allItems.add(item);
					
					for (MainSectionItem section : item.SectionsList) {
						if (section.offlineAvailable()) {
							offlinePlayableItems.add(item);
							break;
						}
					}
					return;
				}
				
				break;
			}
			}
			
			eventType = parser.next();
		}
	}
	
	/**
	 * Returns the section at its closing tag, or null if the loop ends first through cancellation
	 * or the document end.
	 */
	private MainSectionItem readSecTurnItem(XmlPullParser parser, MainLectureItem lecture, ArrayList<MainSectionItem> storedCrsSections) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String fullName;
		
		MainSectionItem item = new MainSectionItem();
		item.Lecture = lecture;
		
		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("sectionNo")) {
					String secNo = parser.nextText().trim();
					item.SecNo = Integer.parseInt(secNo);
					
					// A stored section with the same SecNo supplies its name, position, duration
					// and type and is marked download-complete. Later sectionName or playPosition
					// tags still override the name and position.
					for (MainSectionItem section : storedCrsSections) {
						if (section.SecNo == item.SecNo) {
							item.SecName = section.SecName;
							item.SecPosition = section.SecPosition;
							item.SecStudyDuration = section.SecStudyDuration;
							item.LectureType = section.LectureType;
							
							item.setDownloadComplete();
							break;
						}
					}
				} else if (fullName.equals("sectionName")) {
					item.SecName = parser.nextText().trim();
				} else if (fullName.equals("playPosition")) {
					item.SecPosition = Integer.parseInt(parser.nextText().trim());
				} else if (fullName.equals("SecUrl")) {
					String secUrl = parser.nextText().trim();
					// An empty URL is stored as null rather than "".
					item.SecUrl = secUrl.length() > 0 ? secUrl : null;
				} else if (fullName.equals("SecLecPlan")) {
					// Only the exact text "1" (after trimming) gives true.
					item.SecLecPlan = parser.nextText().trim().equals("1");
				}
				break;
			}
				
			case XmlPullParser.END_TAG: {
				fullName = parser.getName();
				
				if (fullName.equals("section")) {
					return item;
				}
				
				break;
			}
			}
			
			eventType = parser.next();
		}
		
		return null;
	}
}
