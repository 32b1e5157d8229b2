package org.videolan.vlc;

import android.net.Uri;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;

/**
 * One section's media as the player hands it to PlaybackService: its location, the lecture and
 * section it belongs to and the start time. The renderer here takes neither the key (empty for
 * HLS, the decryption key for MES) nor the flags (1 video, 2 no hardware acceleration).
 */
public class MediaWrapper {

    private final Uri mUri;
    private final LectureListItem mLecture;
    private final SectionListItem mSection;
    private long mTime;
    private long mLength;

    public MediaWrapper(Uri uri, String key, LectureListItem lecture, SectionListItem section) {
        mUri = uri;
        mLecture = lecture;
        mSection = section;
    }

    public Uri getUri() {
        return mUri;
    }

    public LectureListItem getLecture() {
        return mLecture;
    }

    public SectionListItem getSection() {
        return mSection;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public long getTime() {
        return mTime;
    }

    /**
     * The length in ms, 0 until the renderer knows it.
     */
    public long getLength() {
        return mLength;
    }

    void setLength(long length) {
        mLength = length;
    }

    public void addFlags(int flags) {
    }
}
