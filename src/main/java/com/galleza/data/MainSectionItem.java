/*
 * Holds one section of a lecture, with its playback position and study times, and converts it to a
 * SectionListItem. An offline-download flag is kept in a private int with marker values. The flag
 * is copied into the converted item through setDownloadComplete, because the target's field is
 * private.
 */
package com.galleza.data;

import com.galleza.mlearning.Const;

public class MainSectionItem {
    public int SecNo;
    public String SecName;
    public String SecUrl;
    public int SecStudyDuration; // 학습한 시간
    public int SecStudyDurationServer;
    public int SecPosition; // 재생한 위치(ms)
    public boolean SecLecPlan; // 강의계획서여부
    /**
     * A null URL gives false. Otherwise the URL counts as a video only if it ends in ".mp4" or
     * contains the "/IStreamList.m3u?" stream path.
     */
    public boolean videoAvailable() { return SecUrl != null && (SecUrl.endsWith(".mp4") || SecUrl.contains("/IStreamList.m3u?")); }

    public int LectureType;

    public int getSecPositionInMinutes() {
        // Integer division, so partial minutes are dropped rather than rounded.
        return SecPosition / Const.TIME.ONE_MINUTE; // ms > minutes
    }

    public MainLectureItem Lecture;

    public final SectionListItem getSectionListItem() {
        // SecTime is passed as 0, SecProcType, SecUrlDL and the note time as "", and CrsCode is
        // left null. Because the note time is "", subnoteAvailable on the result returns false.
        SectionListItem item = new SectionListItem(this.SecNo, this.SecName, 0, "", this.SecStudyDuration, this.SecUrl, "", "");
        item.SecPosition = this.SecPosition;
        item.SecStudyDurationServer = this.SecStudyDurationServer;
        item.LectureType = this.LectureType;
        item.SecLecPlan = this.SecLecPlan;
        // The offline flag is private in both classes and can only be carried over by calling the
        // setter.
        if(offlineAvailable()) {
            item.setDownloadComplete();
        }
        return item;
    }

    // 오프라인 처리
    private static final int DOWNLOAD_COMPLETE = -1;
    private static final int DOWNLOAD_INCOMPLETE = -2;
    /**
     * Starts at 0, which matches neither marker. offlineAvailable is therefore false until
     * setDownloadComplete runs, and offlineNotAvailable is true for both 0 and
     * DOWNLOAD_INCOMPLETE.
     */
    private int availableOffline;
    public final void setDownloadComplete() { availableOffline = DOWNLOAD_COMPLETE; }
    public final void setDownloadIncomplete() { availableOffline = DOWNLOAD_INCOMPLETE; }
    public boolean offlineAvailable() { return availableOffline == DOWNLOAD_COMPLETE; }
    public boolean offlineNotAvailable() { return availableOffline != DOWNLOAD_COMPLETE; }
}
