/*
 * Parses a note list grouped by course and section into SubNoteCrsListItem objects for the
 * caller's list. parse clears that list at document start and, at the first CrsTurn, hands off to
 * readCrsList, which reads every course up to the CrsList end tag. readCrsList calls readSecList
 * for each SecList, and readSecList calls readNoteList for each NoteList. Each reader starts on
 * its opening tag and returns its list at its closing tag, or returns null if the document ends or
 * the task is cancelled first. A task is required, because every loop asks it about cancellation.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.SubNoteCrsListItem;
import com.galleza.data.SubNoteListItem;
import com.galleza.data.SubNoteSecListItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubNoteCrsListXmlParser {

	private final BaseAsyncTask<?, ?> task;
	private final ArrayList<SubNoteCrsListItem> mItems;

	public SubNoteCrsListXmlParser(BaseAsyncTask<?, ?> task, ArrayList<SubNoteCrsListItem> items) {
		this.task = task;
		mItems = items;
	}

	public boolean parse(Reader reader) {
		if (reader == null)
			return false;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);
			int eventType = parser.getEventType();
			String tag;

			ArrayList<SubNoteCrsListItem> items = null;
			// Slot 0 is the count parsed and slot 1 the total from the CrsList attribute; mItems
			// is filled only just before returning, so the reported count stays 0.
			Integer[] progress = new Integer[] { 0, 0 };

			while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					mItems.clear();
					break;
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("CrsTurn")) {
						// readCrsList reads all courses in one call; a null result from a cancel
						// leaves mItems empty, and the loop then exits with true.
						items = readCrsList(parser);
						if (items != null) {
							mItems.addAll(items);
							return true;
						}
					} else if (tag.equals("CrsList"))
						progress[1] = Integer.parseInt(parser.getAttributeValue(0));
					break;
				}
				progress[0] = mItems.size();
				task.notifyProgress(progress);
				eventType = parser.next();
			}

			return true;
		} catch (Exception e) {
			// Number format errors, XML errors and child tags met outside a turn (item still null)
			// all end here with false.
			Logger.printStackTrace(e);
			return false;
		} finally {
			IOHelper.safeClose(reader);
		}
	}

	/**
	 * Entered on the NoteList start tag; each NoteTurn start replaces item, so SecTime or
	 * NoteContent before the first NoteTurn would dereference null.
	 */
	private ArrayList<SubNoteListItem> readNoteList(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		SubNoteListItem item = null;
		ArrayList<SubNoteListItem> items = new ArrayList<SubNoteListItem>();

		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equals("NoteTurn")) {
					item = new SubNoteListItem();
				} else if (tag.equals("SecTime")) {
					item.SecTime = parser.nextText().trim();
				} else if (tag.equals("NoteContent")) {
					item.setContentRaw(parser.nextText().trim());
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("NoteTurn")) {
					// Items are added at the NoteTurn end, so a NoteTurn with no children still
					// yields an empty item.
					items.add(item);
				} else if (tag.equals("NoteList")) {
					return items;
				}
				break;
			}
			eventType = parser.next();
		}

		return null;
	}

	/**
	 * Entered on the SecList start tag; SecTurn elements nested in courses are handled here, so
	 * readCrsList never sees them.
	 */
	private ArrayList<SubNoteSecListItem> readSecList(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		SubNoteSecListItem item = null;
		ArrayList<SubNoteSecListItem> items = new ArrayList<SubNoteSecListItem>();

		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equals("SecTurn")) {
					item = new SubNoteSecListItem();
					// The '강' suffix is removed before parsing, e.g. '3강' becomes 3.
					String secNo = parser.getAttributeValue(0).replaceAll("강", "");
					item.SecNo = Integer.parseInt(secNo);
				} else if (tag.equals("SecName")) {
					item.SecName = parser.nextText().trim();
				} else if (tag.equals("NoteList")) {
					// A null note list, from a cancel or an early document end, adds nothing and
					// leaves this loop to stop at its own check.
					ArrayList<SubNoteListItem> noteList = readNoteList(parser);
					if (noteList != null)
						item.NoteList.addAll(noteList);
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("SecTurn")) {
					items.add(item);
				} else if (tag.equals("SecList")) {
					return items;
				}
				break;
			}
			eventType = parser.next();
		}

		return null;
	}

	/**
	 * Entered on the first CrsTurn start tag, so the first pass creates the first item; all
	 * sibling CrsTurn elements are read here until the CrsList end tag.
	 */
	private ArrayList<SubNoteCrsListItem> readCrsList(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		SubNoteCrsListItem item = null;
		ArrayList<SubNoteCrsListItem> items = new ArrayList<SubNoteCrsListItem>();

		while (eventType != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				if (tag.equals("CrsTurn")) {
					item = new SubNoteCrsListItem();
				} else if (tag.equals("CrsName")) {
					item.CrsName = parser.nextText().trim();
				} else if (tag.equals("OpenCrsCode")) {
					item.OpenCrsCode = parser.nextText().trim();
				} else if (tag.equals("CrsCode")) {
					item.CrsCode = parser.nextText().trim();
				} else if (tag.equals("ApplySeq")) {
					item.ApplySeq = Integer.parseInt(parser.nextText().trim());
				} else if (tag.equals("WriteTime")) {
					item.WriteTime = parser.nextText().trim();
				} else if (tag.equals("profImagePath")) {
					item.ProfImageUrl = parser.nextText().trim();
				} else if (tag.equals("SecCnt")) {
					item.SecCnt = Integer.parseInt(parser.nextText().trim());
				} else if (tag.equals("SecList")) {
					// Sections attach to the current course, and the course itself is added only
					// at its CrsTurn end.
					ArrayList<SubNoteSecListItem> secList = readSecList(parser);
					if (secList != null)
						item.SecList.addAll(secList);
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				if (tag.equals("CrsTurn")) {
					items.add(item);
				} else if (tag.equals("CrsList")) {
					return items;
				}
				break;
			}
			eventType = parser.next();
		}

		return null;
	}
}
