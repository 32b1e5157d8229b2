/*
 * Returns the trimmed text of the first keyData element in an XML stream, or an empty string when
 * the reader is null, no such element exists or parsing throws; a non-null reader is closed in
 * every case.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public final class MovieKeyReqXmlParser {
	
	public static final String parse(Reader reader) {
		if (reader == null)
			return "";

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);
			int eventType = parser.getEventType();
			String tag;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					if (tag.equals("keyData"))
						return parser.nextText().trim();
					break;
				}
				eventType = parser.next();
			}

			return "";
		} catch (Exception e) {
			Logger.printStackTrace(e);
			return "";
		} finally {
			IOHelper.safeClose(reader);
		}

	}

}
