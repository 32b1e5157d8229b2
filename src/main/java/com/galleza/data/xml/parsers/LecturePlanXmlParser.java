/*
 * Parses a lecture-plan XML stream into LecturePlanListItem entries or, when built without a list,
 * only extracts the base URL shared by the plan's file links. parse scans for the first LPList
 * start tag and hands the parser to parseLecturePlan, which reads every LPList entry up to the
 * LecPlan end tag. The first non-empty FileUrl fixes lpListUrl. Each FileUrl, that first one
 * included, then has that base plus '#' replaced by lpListUrlPrefix. When a task is given, both
 * loops poll it, and a cancelled task stops them.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.LecturePlanListItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LecturePlanXmlParser {

	private final BaseAsyncTask<?, ?> task;
	private final ArrayList<LecturePlanListItem> lecturePlanListItems;

	/**
	 * Text before the last '#' of the first non-empty FileUrl; it stays empty until one is read
	 * and is not changed after that.
	 */
	private String lpListUrl = "";
	private String lpListUrlReplacer = "";
	/**
	 * Non-empty only with the list-only constructor, so with the task constructors matching URLs
	 * simply lose their base and '#'.
	 */
	private String lpListUrlPrefix = "";

	public LecturePlanXmlParser(BaseAsyncTask<?, ?> task, ArrayList<LecturePlanListItem> lecturePlanListItems) {
		this.task = task;
		this.lecturePlanListItems = lecturePlanListItems;
	}
	
	public LecturePlanXmlParser(ArrayList<LecturePlanListItem> lecturePlanListItems) {
		this.task = null;
		this.lecturePlanListItems = lecturePlanListItems;
		this.lpListUrlPrefix = "file://" + PathHelper.getLecturesPlanCache();
	}

	public String getLpListUrl() {
		return lpListUrl;
	}

	/**
	 * With no target list, item reading stops at the first non-empty FileUrl, leaving getLpListUrl
	 * as the only result.
	 */
	public LecturePlanXmlParser(BaseAsyncTask<?, ?> task) {
		this(task, null);
	}
	
	/**
	 * A missing task counts as never cancelled.
	 */
	private boolean isNotCancelled () {
		return task == null || !task.isCancelled();
	}

	/**
	 * Returns true when the document ends, a cancel stops the loop or an expected end tag is met,
	 * and false for a null reader or any exception, such as a non-numeric time; a non-null reader
	 * is always closed.
	 */
	public boolean parse(Reader reader) {
		if (reader == null)
			return false;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);
			int eventType = parser.getEventType();
			String tag;

			while (eventType != XmlPullParser.END_DOCUMENT && isNotCancelled()) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					// parseLecturePlan consumes all following LPList entries up to the LecPlan end
					// tag, so this branch normally runs once.
					if (tag.equals("LPList"))
						parseLecturePlan(parser);
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					if (tag.equals("LPList") && lecturePlanListItems == null)
						return true;
					if (tag.equals("LecPlan"))
						return true;
					break;
				}
				eventType = parser.next();
			}

			return true;
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return false;
		} finally {
			IOHelper.safeClose(reader);
		}

	}

	private void parseLecturePlan(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.getEventType();
		String tag;

		LecturePlanListItem item = new LecturePlanListItem();

		while (eventType != XmlPullParser.END_DOCUMENT && isNotCancelled()) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				tag = parser.getName();
				switch (tag) {
				case "LPList":
					item = new LecturePlanListItem();
					break;
				case "SubTitle":
					// Attributes are read by position: the first must be the time in seconds and
					// the second the lesson type; for example '12' becomes 12000.
					String strTime = parser.getAttributeValue(0);
					item.Time = Integer.parseInt(strTime) * 1000;
					item.LessonType = parser.getAttributeValue(1);
					item.SubTitle = parser.nextText().trim();
					break;
				case "FileUrl":
					String newUrl = parser.nextText().trim();

					if (this.lpListUrl.length() <= 0 && newUrl.length() > 0) {
						// With no '#' the index is -1 and substring throws, which parse turns into
						// a false result.
						int index = newUrl.lastIndexOf("#");
						this.lpListUrl = newUrl.substring(0,index);
						// List-less mode only needs the base URL, so item reading ends here and
						// parse returns at the next LPList end tag.
						if (lecturePlanListItems == null)
							return;
						this.lpListUrlReplacer = this.lpListUrl + "#";
					}

					// Point the file URL at the local plan cache instead of the remote base
					if (lpListUrlReplacer.length() > 0)
						newUrl = newUrl.replace(lpListUrlReplacer, lpListUrlPrefix);
					// For example, with base 'base', 'base#a.jpg' becomes lpListUrlPrefix +
					// 'a.jpg'; URLs without that base are stored unchanged.
					item.FileUrl = newUrl;
					break;
				}
				break;
			case XmlPullParser.END_TAG:
				tag = parser.getName();
				// Each LPList end adds the current item, and the next LPList start creates a fresh
				// one, so fields do not carry over between entries.
				if (tag.equals("LPList") && lecturePlanListItems != null)
					lecturePlanListItems.add(item);
				if (tag.equals("LecPlan"))
					return;
				break;
			}
			eventType = parser.next();
		}
	}

}
