/*
 * Reads an XML course list from a file into a map from course code to image path, then copies
 * those paths onto matching list items. parse must run first; on the first CrsTurn start tag it
 * hands the parser to readCrsTurnItems, which fills the shared map. map then looks up each item's
 * CrsCode there. Both parsing loops poll the task and stop once it is cancelled.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.LectureListItem;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SubNoteProfImagePathCrsListXmlParser {

    /**
     * Filled only by readCrsTurnItems and read only by map; a repeated course code keeps the last
     * image path seen.
     */
    private final HashMap<String, String> map = new HashMap<>();
    private final BaseAsyncTask<?, ?> task;
    private final File myCrs;

    public SubNoteProfImagePathCrsListXmlParser(File myCrs, BaseAsyncTask<?, ?> task) {
        this.task = task;
        this.myCrs = myCrs;
    }

    /**
     * Overwrites ProfImageUrl only for items whose CrsCode has an entry, leaving the others
     * unchanged, so this does nothing useful until parse has filled the map. Any exception, such
     * as a null list, is logged and reported as false.
     */
    public boolean map(ArrayList<SubNoteCrsListItem> list) {
        try {
            for (SubNoteCrsListItem item : list) {
                if (map.containsKey(item.CrsCode)) {
                    item.ProfImageUrl = map.get(item.CrsCode);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            return false;
        }

        return true;
    }

    public boolean parse() {
        Reader reader = null;

        XmlPullParser parser = Xml.newPullParser();
        int event;
        try {
            reader = InStream.readerFromFile(myCrs);

            parser.setInput(reader);
            event = parser.getEventType();
            Integer values[] = new Integer[2];
            values[1] = 0;

            // Cancelling the task also ends this loop, and control then falls through to return
            // true.
            while (event != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String node = parser.getName();

                        if (node.equals("CrsTurn")) {
                            readCrsTurnItems(parser);
                        } else if (node.equals("MyCrsList")) {
                            // A first attribute that is not an integer throws here, and parse
                            // returns false.
                            values[1] = Integer.parseInt(parser.getAttributeValue(0));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("MyCrsList")) {
                            // Returning here still runs the finally block, so the reader is
                            // closed.
                            return true;
                        }
                        break;
                }
                event = parser.next();
            }
            return true;
        } catch (Exception e) {
            Logger.printStackTrace(e);
        } finally {
            IOHelper.safeClose(reader);
        }
        return false;
    }

    /**
     * Starts from the current event, the CrsTurn start tag, and reads until the document ends or
     * the task is cancelled. CrsCode and profImagePath text is trimmed into one reused item. At a
     * CrsTurn end tag the pair is stored only if both parts are non-empty, e.g. code A1 with path
     * p.jpg adds A1 -> p.jpg.
     */
    private void readCrsTurnItems(XmlPullParser parser) throws XmlPullParserException, IOException {
        int event = parser.getEventType();
        LectureListItem temp = new LectureListItem();
        while (event != XmlPullParser.END_DOCUMENT && !task.isCancelled()) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    String node = parser.getName();

                    if (node.equals("CrsCode")) {
                        // nextText leaves the parser on this element's end tag, so the next()
                        // below moves past it.
                        temp.CrsCode = parser.nextText().trim();
                    } else if (node.equals("profImagePath")) {
                        temp.ProfImageUrl = parser.nextText().trim();
                    }

                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getName().equals("CrsTurn")) {
                        if (temp.CrsCode.length() > 0 && temp.ProfImageUrl.length() > 0) {
                            map.put(temp.CrsCode, temp.ProfImageUrl);

                            //initialize to reuse
                            temp.CrsCode = "";
                            temp.ProfImageUrl = "";
                        }
                    }
                    break;
            }
            event = parser.next();
        }
    }
}
