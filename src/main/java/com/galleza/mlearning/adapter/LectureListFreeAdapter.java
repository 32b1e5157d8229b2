/*
 * Splits the full lecture list into category lists by CrsCode prefix and shows one category at a
 * time in lectureList. initFilters clears everything, sorts each item into one list, then applies
 * the last chosen filter again so a reload keeps the current selection. setFilter copies the
 * chosen category, or every item for an unknown value, into lectureList and remembers the choice.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.activity.LectureListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LectureListFreeAdapter extends LectureListAdapter {

    /**
     * Starts at 0; setFilter records each new choice, and initFilters applies it again.
     */
    private int mFilter = 0;

    public LectureListFreeAdapter(Activity activity, LectureListFragment callback, int type, ArrayList<LectureListItem> lectureList, ImageLoader imageLoader, ViewDimension dimension) {
        super(activity, callback, type, lectureList, imageLoader, dimension);
    }

    @Override
    public void initFilters() {
        clear();

        for (LectureListItem item : mLectureListItemAllArray) {
            addItem(item);
        }

        setFilter(mFilter);
    }

    /**
     * The order of the checks decides the category. "0203" and "0304" are tested before the
     * broader "02", so 0203xx goes to the cop list while 0201xx goes to gov, and 0102xx matches no
     * rule and lands in etc.
     */
    private void addItem(LectureListItem lecture) {
        String crsCode = lecture.CrsCode;

        //@formatter:off

        if (crsCode.startsWith("0203") || crsCode.startsWith("0304")) {
            mCopList.add(lecture);
        } else if (crsCode.startsWith("0101") ||
                crsCode.startsWith("0103") ||
                crsCode.startsWith("0105") ||
                crsCode.startsWith("0110")) {
            mLandList.add(lecture);
        } else if (crsCode.startsWith("02")) {
            mGovList.add(lecture);
        } else if (crsCode.startsWith("06")) {
            mTeachList.add(lecture);
        } else if (crsCode.startsWith("10")) {
            mLanguageList.add(lecture);
        } else {
            mEtcList.add(lecture);
        }
    }

    //@formatter:on

    public void setFilter(int filter) {
        // Any value not listed, including the starting 0 if it matches no constant, falls to the
        // default branch and shows the full list. Category lists stay empty until initFilters has
        // run.
        lectureList.clear();

        switch (filter) {
            case Const.LECTURES.FILTER_GOV:// Government
                lectureList.addAll(mGovList);
                break;
            case Const.LECTURES.FILTER_COP:// COPS
                lectureList.addAll(mCopList);
                break;
            case Const.LECTURES.FILTER_LAND:// Land
                lectureList.addAll(mLandList);
                break;
            case Const.LECTURES.FILTER_TEACH:// Teaching
                lectureList.addAll(mTeachList);
                break;
            case Const.LECTURES.FILTER_ENGLISH:// Language
                lectureList.addAll(mLanguageList);
                break;
            case Const.LECTURES.FILTER_ETC:// Etc
                lectureList.addAll(mEtcList);
                break;
            default: // All
                lectureList.addAll(mLectureListItemAllArray);
                break;
        }

        mFilter = filter;
    }

    private final ArrayList<LectureListItem> mGovList = new ArrayList<LectureListItem>();
    private final ArrayList<LectureListItem> mCopList = new ArrayList<LectureListItem>();
    private final ArrayList<LectureListItem> mLandList = new ArrayList<LectureListItem>();
    private final ArrayList<LectureListItem> mTeachList = new ArrayList<LectureListItem>();
    private final ArrayList<LectureListItem> mLanguageList = new ArrayList<LectureListItem>();
    private final ArrayList<LectureListItem> mEtcList = new ArrayList<LectureListItem>();

    @Override
    public void clear() {
        super.clear();

        mGovList.clear();
        mCopList.clear();
        mLandList.clear();
        mTeachList.clear();
        mLanguageList.clear();
        mEtcList.clear();
    }
}
