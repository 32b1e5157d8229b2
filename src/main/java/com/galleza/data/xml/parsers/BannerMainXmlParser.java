/*
 * Pull-parses banner XML from a Reader in one of two modes chosen by the constructor. One mode
 * fills a single BannerItem from a playerBanner element; the other appends one BannerItem per bnr
 * element to a caller's list. parse walks the events, hands each playerBanner or bnr start tag to
 * a reader method that consumes up to its closing tag, and takes the version, count and pager
 * color from the mlBnrs attributes. After each event it reports progress to the task, and it stops
 * early if the task is cancelled. Once parsing starts, the reader is closed on every path.
 */
package com.galleza.data.xml.parsers;

import android.graphics.Color;
import android.util.Xml;

import com.galleza.data.BannerItem;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.net.BaseAsyncTask;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BannerMainXmlParser {

    /**
     * Supplies cancellation and progress reporting. It must be non-null, because parse and both
     * reader methods call isCancelled on it.
     */
    private final BaseAsyncTask<?, ?> task;
    private final ArrayList<BannerItem> mItems;
    /**
     * Exactly one of mItem and mItems is non-null, set by the chosen constructor, and that choice
     * selects single-banner or list mode.
     */
    private final BannerItem mItem;
    /**
     * Starts as the constructor's version and is replaced by the first mlBnrs attribute once
     * parsed.
     */
    private int mVersion;
    /**
     * Kept exactly as given in the XML, with or without a leading '#'. It stays white unless list
     * mode reads an mlBnrs color.
     */
    private String mPagerColor = "#ffffff";

    public
    int getVersion() {
        return mVersion;
    }

    public
    BannerMainXmlParser(BaseAsyncTask<?, ?> aTask,
                        BannerItem aItem,
                        int aVersion) {
        task = aTask;
        mVersion = aVersion;
        mItem = aItem;
        mItems = null;
    }


    public
    BannerMainXmlParser(BaseAsyncTask<?, ?> aTask,
                        ArrayList<BannerItem> aItems,
                        int aVersion) {
        task = aTask;
        mVersion = aVersion;
        mItem = null;
        mItems = aItems;
    }

    public
    int getPagerColor() {
        // A missing '#' is added before parsing, e.g. "ff8800" becomes "#ff8800". Color.parseColor
        // throws IllegalArgumentException for text it cannot read.
        return Color.parseColor(mPagerColor.startsWith("#") ? mPagerColor : "#" + mPagerColor);
    }

    public
    boolean parse(Reader aReader) {

        if (aReader != null) {

            XmlPullParser aPullParser = Xml.newPullParser();

            try {

                aPullParser.setInput(aReader);

                int aEventType = aPullParser.getEventType();

                // Progress pair: index 0 is banners read so far and index 1 the expected total. In
                // single-banner mode both are 1.
                Integer[] iProgress = new Integer[2];
                iProgress[1] = 0;

                while ((aEventType != XmlPullParser.END_DOCUMENT) && !task.isCancelled()) {

                    switch (aEventType) {
                        case XmlPullParser.START_TAG:

                            String aName = aPullParser.getName();

                            switch (aName) {

                                case "playerBanner":
                                    readVideoBannerItem(aPullParser);
                                    break;

                                case "bnr":
                                    readBannerItem(aPullParser);
                                    break;

                                case "mlBnrs":

                                    // Read Version
                                    mVersion = Integer.parseInt(aPullParser.getAttributeValue(0));

                                    if(mItems != null) {
                                        iProgress[1] = Integer.parseInt(aPullParser.getAttributeValue(1));
                                        mPagerColor = aPullParser.getAttributeValue(2);
                                    } else {
                                        iProgress[1] = 1;
                                    }

                                    break;
                            }

                            break;

                        case XmlPullParser.END_TAG:

                            String aNameEndTag = aPullParser.getName();

                            if (aNameEndTag.equals("mlBnrs")) {
                                // Closing mlBnrs ends parsing successfully; reaching END_DOCUMENT
                                // first, or cancellation of the task, also returns true.
                                return true;
                            }

                            break;
                    }

                    iProgress[0] = mItems != null ? mItems.size() : 1;
                    task.notifyProgress(iProgress);

                    aEventType = aPullParser.next();
                }

                return true;

            } catch (Exception e) {
                // Any parse, I/O or number-format error is logged and the method returns false,
                // while items already appended stay in the list.
                Logger.printStackTrace(e);
            } finally {
                IOHelper.safeClose(aReader);
            }
        }

        return false;
    }

    private
    void readVideoBannerItem(XmlPullParser aPullParser) throws XmlPullParserException,
                                                               IOException {

        // Starts on the playerBanner start tag itself, which matches neither img nor url, and
        // consumes events until the matching end tag.
        int aEventType = aPullParser.getEventType();

        BannerItem aItem = new BannerItem();

        while ((aEventType != XmlPullParser.END_DOCUMENT) && !task.isCancelled()) {
            switch (aEventType) {

                case XmlPullParser.START_TAG:
                    String aName = aPullParser.getName();

                    if (aName.equals("img")) {
                        // nextText moves the parser onto the element's end tag, so the loop's
                        // next() continues after that element.
                        aItem.setImageUrl(aPullParser.nextText().trim());
                    } else if (aName.equals("url")) {
                        aItem.setUrl(aPullParser.nextText().trim());
                    }

                    break;

                case XmlPullParser.END_TAG:
                    String aNameEndTag = aPullParser.getName();
                    if (aNameEndTag.equals("playerBanner")) {
                        // In list mode a playerBanner is parsed but discarded.
                        if (mItem != null) {
                            mItem.setImageUrl(aItem.getImageUrl());
                            mItem.setUrl(aItem.getUrl());
                        }
                        return;
                    }

                    break;
            }

            aEventType = aPullParser.next();
        }
    }

    private
    void readBannerItem(XmlPullParser aPullParser) throws XmlPullParserException,
                                                          IOException {

        int aEventType = aPullParser.getEventType();

        BannerItem aItem = new BannerItem();

        while ((aEventType != XmlPullParser.END_DOCUMENT) && !task.isCancelled()) {
            switch (aEventType) {

                case XmlPullParser.START_TAG:
                    String aName = aPullParser.getName();

                    switch (aName) {
                        case "img":
                            // Unknown child tags are ignored, and fields that are absent keep the
                            // BannerItem defaults.
                            aItem.setImageUrl(aPullParser.nextText().trim());
                            break;
                        case "color":
                            aItem.setColor(aPullParser.nextText().trim());
                            break;
                        case "url":
                            aItem.setUrl(aPullParser.nextText().trim());
                            break;
                    }

                    break;

                case XmlPullParser.END_TAG:
                    String aNameEndTag = aPullParser.getName();
                    if (aNameEndTag.equals("bnr")) {
                        if(mItems != null) {
                            // In single-banner mode bnr elements are parsed but discarded.
                            mItems.add(aItem);
                        }
                        return;
                    }

                    break;

            }

            aEventType = aPullParser.next();
        }
    }

}
