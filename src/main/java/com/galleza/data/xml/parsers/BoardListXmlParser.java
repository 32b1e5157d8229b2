/*
 * Pull-parses one page of board posts from a Reader into a caller-owned list that is held only
 * weakly. It also keeps the list's totals for paging. parse reads the BoardList attributes for the
 * total, question and answer counts, hands each BoardTurn element to readBoardTurnItem, and
 * reports progress to the downloader after every event. Repeated parse calls append to the same
 * list, and reset clears both the counters and the list. The skip state, switched on by
 * startSkipping, decides which parsed items are kept and how many are added to the total.
 */
package com.galleza.data.xml.parsers;

import android.util.Xml;

import com.galleza.data.BoardListItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.downloaders.BoardListDownloader;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BoardListXmlParser {

    /**
     * Held weakly so the parser does not keep the list alive. Once the list is collected, reset
     * and the item reader report failure and the remaining count becomes 0.
     */
    private final WeakReference<ArrayList<BoardListItem>> refItems;
    /**
     * Must be set with setTask before parse, since parse and readBoardTurnItem call isCancelled
     * and notifyProgress on it.
     */
    private BoardListDownloader                           task;
    /**
     * Counts items flagged by skip() while skipping is off. Those items are still kept, and the
     * count is added on top of the XML total.
     */
    private int                                           skipCounter  = 0;
    private boolean                                       dontSkip     = true;
    private int                                           totalCount;
    private int                                           questionsCount;
    private int                                           answersCount;

    public BoardListXmlParser(ArrayList<BoardListItem> aItems) {
        refItems = new WeakReference<>(aItems);
    }

    public final
    int getTotalCount() {
        // E.g. a BoardList total of 20 with 3 counted skips gives 23.
        return totalCount + skipCounter;
    }

    public final
    int getQuestionsCount() {
        return questionsCount;
    }

    public final
    int getAnswersCount() {
        return answersCount;
    }

    public final
    int getRemaining() {

        ArrayList<BoardListItem> aItems = refItems.get();

        // E.g. a total of 23 with 10 items in the list leaves 13.
        return (aItems != null) ? (getTotalCount() - aItems.size()) : 0;
    }

    public final
    int getPagingRemaining() {

        int aRemain = getRemaining();

        // Caps the remainder at a page of 10: 13 remaining gives 10, and 4 gives 4.
        return (aRemain > 10) ? 10 : aRemain;
    }

    public final
    void startSkipping() {
        // From now on, only items whose dontSkip() is true are added, and skip() no longer
        // increments skipCounter.
        dontSkip = false;
    }

    public final
    boolean doNotSkip() {
        return dontSkip;
    }

    public final
    void setTask(BoardListDownloader aTask) {
        task = aTask;
    }

    public final
    boolean reset() {

        // The counters are zeroed even when this returns false because the list was collected.
        skipCounter = 0;

        dontSkip = true;

        totalCount = 0;
        questionsCount = 0;
        answersCount = 0;

        ArrayList<BoardListItem> aItems = refItems.get();

        if (aItems != null) {
            aItems.clear();
            return true;
        }

        return false;
    }

    public final
    boolean parse(Reader aReader) {

        if (aReader != null) {

            int cItems = 0;

            XmlPullParser aPullParser = Xml.newPullParser();

            try {

                aPullParser.setInput(aReader);
                int iEventType = aPullParser.getEventType();

                Integer[] iProgress = new Integer[2];
                iProgress[1] = 0;

                while ((iEventType != XmlPullParser.END_DOCUMENT) && !task.isCancelled()) {

                    switch (iEventType) {

                        case XmlPullParser.START_TAG:

                            String aName = aPullParser.getName();

                            if (aName.equals("BoardTurn")) {
                                if (readBoardTurnItem(aPullParser)) {
                                    cItems++;
                                } else {
                                    // Parsing aborts with false if the list was collected, or if
                                    // the document ends or the task is cancelled before the
                                    // closing BoardTurn tag.
                                    return false;
                                }
                            } else if (aName.equals("BoardList")) {

                                int aCount = aPullParser.getAttributeCount();

                                if (aCount > 0) {
                                    // Counts are read by attribute position (total, questions,
                                    // answers), and only as many as are present. A missing
                                    // attribute keeps its previous value, which is 0 after reset.
                                    totalCount = Integer.parseInt(aPullParser.getAttributeValue(0));
                                }

                                if (aCount > 1) {
                                    questionsCount =
                                            Integer.parseInt(aPullParser.getAttributeValue(1));
                                }

                                if (aCount > 2) {
                                    answersCount =
                                            Integer.parseInt(aPullParser.getAttributeValue(2));
                                }

                                // Expected count for this page, computed from the new total and
                                // the items already in the list from earlier pages.
                                iProgress[1] = getPagingRemaining();

                            }

                            break;

                        case XmlPullParser.END_TAG:

                            String aNameEndTag = aPullParser.getName();

                            if (aNameEndTag.equals("BoardList")) {
                                return true;
                            }

                            break;

                    }

                    // Progress pair: index 0 is items read in this call and index 1 the capped
                    // remaining count, which stays 0 until BoardList is seen.
                    iProgress[0] = cItems;
                    task.notifyProgress(iProgress);

                    iEventType = aPullParser.next();
                }

                return true;

            } catch (Exception e) {
                // Errors, including a non-numeric count, depth or read count, are logged and parse
                // returns false; items already added remain.
                Logger.printStackTrace(e);
            } finally {
                IOHelper.safeClose(aReader);
            }
        }

        return false;
    }

    private
    boolean readBoardTurnItem(XmlPullParser aPullParser) throws XmlPullParserException,
                                                                IOException {

        // Starts on the BoardTurn start tag, which matches no field, and reads child values until
        // the matching end tag.
        int iEventType = aPullParser.getEventType();

        BoardListItem     aItem  = new BoardListItem();

        while ((iEventType != XmlPullParser.END_DOCUMENT) && !task.isCancelled()) {
            switch (iEventType) {

                case XmlPullParser.START_TAG:

                    String aName = aPullParser.getName();

                    if (aName.equals("BLID")) {
                        aItem.Id = aPullParser.nextText().trim();
                    } else if (aName.equals("BLVID")) {
                        aItem.VId = aPullParser.nextText().trim();
                    } else if (aName.equals("BLTitle")) {
                        aItem.Title = aPullParser.nextText().trim();
                    } else if (aName.equals("BLDepth")) {
                        aItem.Depth = Integer.parseInt(aPullParser.nextText().trim());
                    } else if (aName.equals("BLWriter")) {
                        aItem.Writer = aPullParser.nextText().trim();
                    } else if (aName.equals("BLDate")) {
                        aItem.Date = aPullParser.nextText().trim();
                    } else if (aName.equals("BLReadCnt")) {
                        aItem.ReadCnt = Integer.parseInt(aPullParser.nextText().trim());
                    } else if (aName.equals("BLNoteCnt")) {
                        aItem.NoteCnt = Integer.parseInt(aPullParser.nextText().trim());
                    } else if (aName.equals("BLAttach1")) {
                        String aFile = aPullParser.nextText().trim();
                        // Attachment values shorter than two characters are stored as empty
                        // strings.
                        aItem.Attach1 = (aFile.length() > 1) ? aFile : "";
                    } else if (aName.equals("BLAttach2")) {
                        String aFile = aPullParser.nextText().trim();
                        aItem.Attach2 = (aFile.length() > 1) ? aFile : "";
                    } else if (aName.equals("BLDispNum")) {
                        aItem.DispNum = aPullParser.nextText().trim();
                    }

                    break;

                case XmlPullParser.END_TAG:

                    String aNameEndTag = aPullParser.getName();

                    if (aNameEndTag.equals("BoardTurn")) {

                        ArrayList<BoardListItem> aItems = refItems.get();

                        if (aItems != null) {

                            // While skipping is off, every item is added and skip-flagged ones are
                            // also counted. Once skipping is on, only dontSkip() items are added
                            // and nothing is counted.
                            if(dontSkip && aItem.skip()) {
                                skipCounter++;
                            }

                            if (dontSkip || aItem.dontSkip()) {
                                aItems.add(aItem);
                            }
                        } else {
                            return false;
                        }

                        return true;
                    }

                    break;
            }

            iEventType = aPullParser.next();
        }

        // Reached when the document ends or the task is cancelled before the closing BoardTurn
        // tag.
        return false;
    }

}
