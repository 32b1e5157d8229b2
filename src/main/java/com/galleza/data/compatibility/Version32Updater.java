/*
 * Runs a one-time migration of lecture preferences when the app is upgraded to version 32.
 * safeUpdate compares the stored app version with the running one. Only when upgrading into 32
 * does it record the new version and call update. update finds each legacy lecture entry by a key
 * ending in "lessonCode". migrateLecturePreference then reads that entry's flat keys, queues their
 * removal on one shared editor and rebuilds a LectureListItem and SectionListItem for
 * VideoPlayerHelper. The editor is saved once, after all entries are processed.
 */
package com.galleza.data.compatibility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.VideoPlayerHelper;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class Version32Updater {

    /**
     * Any exception from reading, parsing or saving is logged and swallowed, so start-up continues
     * even if the migration fails part way.
     */
    public static void safeUpdate(Context aContext) {
        try {
            final int aAppVersion     = PreferenceHelper.Settings.getAppVersion();
            final int aCurrentVersion = AppInitialize.getAppVersion();

            if (aAppVersion < aCurrentVersion) {

                if (aCurrentVersion == 32) {
                    // The new version is stored before update runs, so a later launch will not
                    // retry even if update throws. For example, stored 31 and current 32 migrates
                    // once, and the next launch sees 32 and fails the first check.
                    PreferenceHelper.Settings.putAppVersion(AppInitialize.getAppVersion());
                    update(aContext);
                }
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    private static void update(Context aContext) {

        final SharedPreferences     aPrefs  = PreferenceHelper.getMainPreferences();
        final Map<String, ?>        aMap;

        try {
            // A null map, or a NullPointerException from getAll, ends the migration with nothing
            // changed.
            if((aMap = aPrefs.getAll()) == null) {
                return;
            }
        } catch (NullPointerException e) {
            return;
        }

        ArrayList<String> aList = new ArrayList<String>();

        Set<String> aKeys = aMap.keySet();
        for (String aKey : aKeys) {
            // Each legacy entry is found by its lessonCode key, and the prefix is what is left
            // after removing "lessonCode", e.g. "7_lessonCode" gives "7_". replace removes every
            // occurrence of that text, not only the suffix.
            if (aKey.endsWith("lessonCode")) {
                aList.add(aKey.replace("lessonCode", ""));
            }
        }

        // All entries share this one editor, and nothing is written until savePreferences runs
        // after the loop.
        SharedPreferences.Editor aEditor = PreferenceHelper.getMainPreferencesEditor();
        for (String aPrefix : aList) {
            migrateLecturePreference(aContext, aPrefix, aPrefs, aEditor);
        }

        PreferenceHelper.savePreferences(aEditor);
    }

    private static void migrateLecturePreference(Context aContext, String aPrefix, SharedPreferences aPrefs, SharedPreferences.Editor aEditor) {

        final int aLectureListMode;
        final String aLectureTitle;
        final String aOpenLectureCode;
        final String aLectureCode;
        final int aLessonCode;
        final int aApplySeq;
        final String aFileName;
        final int aStartTime;
        final long aLimitTime;
        final long aTotalTime;
        final long aLastTime;

        aLectureListMode = aPrefs.getInt(aPrefix + "lectureListMode", 1);
        // Each value is read from aPrefs before its removal is queued. Reads still see old values
        // because SharedPreferences editor changes apply only when saved.
        aEditor.remove(aPrefix + "lectureListMode");

        aLectureTitle = aPrefs.getString(aPrefix + "lectureTitle", "");
        aEditor.remove(aPrefix + "lectureTitle");

        aOpenLectureCode = aPrefs.getString(aPrefix + "openLectureCode", "");
        aEditor.remove(aPrefix + "openLectureCode");

        aLectureCode = aPrefs.getString(aPrefix + "lectureCode", "");
        aEditor.remove(aPrefix + "lectureCode");

        String aLessonCodeStr = aPrefs.getString(aPrefix + "lessonCode", "");
        // lessonCode and applySeq are stored as strings, and an empty or missing value maps to 0.
        // A non-numeric value throws NumberFormatException, which skips the final save and lands
        // in safeUpdate's catch.
        aLessonCode = (aLessonCodeStr.length() == 0) ? 0 : Integer.parseInt(aLessonCodeStr);
        aEditor.remove(aPrefix + "lessonCode");

        String aApplySeqStr = aPrefs.getString(aPrefix + "applySeq", "");
        aApplySeq = (aApplySeqStr.length() == 0) ? 0 : Integer.parseInt(aApplySeqStr);
        aEditor.remove(aPrefix + "applySeq");

        aFileName = aPrefs.getString(aPrefix + "fileName", "");
        aEditor.remove(aPrefix + "fileName");

        // This key is deleted and its value is not carried over.
        aEditor.remove(aPrefix + "lecturePlanFileName");

        aStartTime = aPrefs.getInt(aPrefix + "startTime", 0);
        aEditor.remove(aPrefix + "startTime");

        String aLimitTimeStr =
                aPrefs.getString(aPrefix + "limitTime", aLectureListMode == 0 ? "-1" : "0");

        aLimitTime = Long.parseLong(aLimitTimeStr);
        aEditor.remove(aPrefix + "limitTime");

        aTotalTime = aPrefs.getLong(aPrefix + "totalTime", 0);
        aEditor.remove(aPrefix + "totalTime");

        aLastTime = aPrefs.getLong(aPrefix + "lastTime", 0);
        aEditor.remove(aPrefix + "lastTime");

        // The limit is narrowed to int for LectureListItem, and the start time is passed here as
        // well as set as the section position below.
        LectureListItem aLecture = new LectureListItem("",
                                                       "",
                                                       aStartTime,
                                                       aApplySeq,
                                                       aOpenLectureCode,
                                                       aLectureCode,
                                                       "",
                                                       (int) aLimitTime);
        SectionListItem aSection = new SectionListItem(aLessonCode,
                                                       aLectureTitle,
                                                       0,
                                                       "",
                                                       0,
                                                       aFileName,
                                                       "",
                                                       "");

        // These four values are not constructor parameters, so they are assigned after
        // construction and before the pair is handed on.
        aSection.SecPosition = aStartTime;
        aSection.SecLength   = aTotalTime;
        aSection.LectureType = aLectureListMode;
        aSection.LastTime    = aLastTime;

        VideoPlayerHelper.saveLastRunTimeForLecture(aLecture, aSection);

    }

}
