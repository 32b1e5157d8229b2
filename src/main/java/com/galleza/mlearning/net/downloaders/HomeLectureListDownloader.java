/*
 * Builds the home screen's lecture list and hands it to the HomeActivity. When the network is
 * available, the background step downloads the home course XML for the user's tier (paid or free)
 * into a local file. load() then merges that file with lectures stored in the database and cached
 * lecture lists. onPreExecute runs load(true) on the previously cached file, so the activity gets
 * items before the download finishes, and onPostExecute delivers the fresh result. The activity is
 * held weakly, and mItems is the shared result list that every load call rebuilds.
 */
package com.galleza.mlearning.net.downloaders;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.galleza.data.LectureListItem;
import com.galleza.data.MainLectureItem;
import com.galleza.data.MainSectionItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.data.xml.parsers.CrsListUpdater;
import com.galleza.data.xml.parsers.CrsListXmlParser;
import com.galleza.data.xml.parsers.CrsMainXmlParser;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.HomeActivity;
import com.galleza.mlearning.helper.InStream;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeLectureListDownloader extends BaseAsyncTask<Void, Boolean> {

    /**
     * Local home course file for paid users; cacheHomeCrs writes it and load reads it. mainCrsFree
     * is the free-tier counterpart.
     */
    private final File mainCrs;
    private final String mUserId;
    private final File mainCrsFree;
    /**
     * Offline lecture-list files (paid and free) that getCachedLectures reads to update the home
     * items.
     */
    private final File myCrs;
    private final File freeCrs;
    protected final ArrayList<MainLectureItem> mItems;
    /**
     * Extra query text, starting with "&", handed to each CrsListXmlParser along with its lecture
     * type.
     */
    private final String mUserMsg;
    private final String mFreeMsg;

    /**
     * Weak so the task does not keep a destroyed activity alive; every step that needs it checks
     * for null first.
     */
    private WeakReference<HomeActivity> refActivity;

    public HomeLectureListDownloader(HomeActivity activity, String userId) {
        super();
        this.refActivity = new WeakReference<HomeActivity>(activity);
        this.mUserId = userId;
        this.myCrs = PathHelper.getOfflineMyCrs(Const.LECTURES.TYPE_PAID);
        this.mUserMsg = "&" + BaseScreen.getDefaultMsg(Const.LECTURES.TYPE_PAID);
        this.freeCrs = PathHelper.getOfflineMyCrs(Const.LECTURES.TYPE_FREE);
        this.mFreeMsg = "&" + BaseScreen.getDefaultMsg(Const.LECTURES.TYPE_FREE);
        this.mainCrs = PathHelper.getOfflineMainCrs(Const.LECTURES.TYPE_PAID);
        this.mainCrsFree = PathHelper.getOfflineMainCrs(Const.LECTURES.TYPE_FREE);
        this.mItems = new ArrayList<MainLectureItem>();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The same flag decides whether to download and which parsed subset load keeps: all items
        // online, only offline-playable ones offline.
        boolean isOnline = AppInitialize.networkAvailable();
        if (isOnline) {
            cacheHomeCrs();
        }
        return load(isOnline);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        FragmentActivity activity = refActivity.get();
        if (activity != null) {
            // Preloads from the old cached file so the screen fills at once; postLoad runs only on
            // success, so a failed preload leaves the screen as it is.
            if (AppInitialize.networkAvailable()) {
                boolean result = load(true);
                if (result) {
                    postLoad(true);
                }
            }
        } else {
            // With no activity there is nothing to deliver to, so the background work is skipped.
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        postLoad(result);
    }

    private void postLoad(boolean result) {
        HomeActivity activity = refActivity.get();
        if (activity != null) {
            // On failure the activity receives an empty list rather than partially filled items.
            if (!result) {
                mItems.clear();
            }
            activity.loadItems(mItems);
        }
    }

    /**
     * Returns false without touching mItems when the activity is gone; otherwise returns true only
     * if at least one item ends up in mItems.
     */
    private boolean load(boolean online) {
        ArrayList<MainLectureItem> storedItems = new ArrayList<MainLectureItem>();
        if (!initStoredItemsForUser(storedItems)) {
            return false;
        } else {
            CrsMainXmlParser mainParser = new CrsMainXmlParser(this, storedItems);
            try {
                Reader reader = null;
                if (BaseScreen.isPaidUser()) {
                    reader = InStream.readerFromFile(mainCrs);
                } else {
                    reader = InStream.readerFromFile(mainCrsFree);
                }
                // A read or parse error is only logged, so the parser keeps whatever it collected
                // and the steps below still run.
                mainParser.parse(reader);
            } catch (IOException e) {
                Logger.printStackTrace(e);
            }
            ArrayList<MainLectureItem> lectures;
            if (online) {
                lectures = mainParser.allItems;
            } else {
                lectures = mainParser.offlinePlayableItems;
            }
            mItems.clear();
            mItems.addAll(lectures);
            int size = lectures.size();
            // fill up to three items from the stored lectures
            final int lectureNmbDiff = 3 - size;
            if (lectureNmbDiff > 0) {
                String[] crsCodes = mainParser.getCrsCodes(online);
                ArrayList<MainLectureItem> itemsFromAll = initFromStoredItemsForUser(lectureNmbDiff, crsCodes);
                if (itemsFromAll != null) {
                    mItems.addAll(itemsFromAll);
                }
            }
            // fall back to all parsed items if nothing was found
            if (mItems.size() <= 0) {
                // Last resort: even online-only items are shown when neither the offline subset
                // nor the database produced anything.
                mItems.addAll(mainParser.allItems);
            }
            // update the items with the cached lecture lists
            if (mItems.size() > 0) {
                ArrayList<LectureListItem> cachedLectures = getCachedLectures();
                CrsListUpdater.updateMainLectures(mItems, cachedLectures);
            }
            // Restores each section's saved position from preferences keyed by course code and
            // lecture type; a section with no saved value keeps its parsed SecPosition.
            Context context = refActivity.get();
            if (context != null) {
                for (MainLectureItem lecture : mItems) {
                    ArrayList<MainSectionItem> sections = lecture.SectionsList;
                    if (sections.size() > 0) {
                        SharedPreferences prefs = PreferenceHelper.Lectures.getPreferences(lecture.CrsCode,
                                lecture.LectureType);
                        String positionKey;
                        int defpos;
                        for (MainSectionItem section : sections) {
                            positionKey = Const.LECTURES.getPositionKeyForLecturePreference(section.SecNo);
                            defpos = section.SecPosition;
                            section.SecPosition = prefs.getInt(positionKey, defpos);
                        }
                    }
                }
            }
            return mItems.size() > 0;
        }
    }

    /**
     * Paid list is read only for paid users, and the free list always; an IOException stops the
     * remaining reads and returns what was parsed so far.
     */
    private ArrayList<LectureListItem> getCachedLectures() {
        ArrayList<LectureListItem> lectures = new ArrayList<LectureListItem>();
        try {
            Reader reader;
            if (BaseScreen.isPaidUser()) {
                reader = InStream.readerFromFile(myCrs);
                (new CrsListXmlParser(this, Const.LECTURES.TYPE_PAID, lectures, null, mUserMsg))
                        .parse(reader, false);
            }
            reader = InStream.readerFromFile(freeCrs);
            (new CrsListXmlParser(this, Const.LECTURES.TYPE_FREE, lectures, null, mFreeMsg))
                    .parse(reader, false);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
        return lectures;
    }

    /** CACHE **/
    private boolean cacheHomeCrs() {
        // Downloads only the file for the user's tier; doInBackground ignores the returned flag
        // and loads whatever file is on disk.
        boolean result;
        if (BaseScreen.isPaidUser()) {
            String homeItemsUrl = UrlHelper.getHomeItemsUrl(Const.LECTURES.TYPE_PAID);
            result = super.HttpRequestGet(homeItemsUrl, mainCrs);
        } else {
            String homeItemsUrl = UrlHelper.getHomeItemsUrl(Const.LECTURES.TYPE_FREE);
            result = super.HttpRequestGet(homeItemsUrl, mainCrsFree);
        }
        return result;
    }

    /** STORAGE **/
    private boolean initStoredItemsForUser(ArrayList<MainLectureItem> storedItems) {
        // A false result makes load stop before any parsing.
        Context context = refActivity.get();
        if (context != null) {
            DataBaseHelper db = new DataBaseHelper();
            ArrayList<MainLectureItem> items = db.getLectureMain(mUserId, "mltests");
            storedItems.addAll(items);
            db.close();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the activity is gone, which load checks before adding items.
     */
    private ArrayList<MainLectureItem> initFromStoredItemsForUser(int lectureNmbDiff, String[] excludeCrsCodes) {
        Context context = refActivity.get();
        if (context != null) {
            // load and close db
            DataBaseHelper db = new DataBaseHelper();
            final int excludeType = 2;
            ArrayList<MainLectureItem> items = db.getLectureMain(mUserId, "mltests", lectureNmbDiff,
                    excludeType, excludeCrsCodes);
            db.close();
            return items;
        } else {
            return null;
        }
    }

}
