package org.videolan.vlc;

import android.net.Uri;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;

/**
 * One section's media as the player hands it to PlaybackService: its location, its key (empty for
 * HLS, the decryption key for MES), the lecture and section it belongs to, the start time and the
 * flags (1 video, 2 no hardware acceleration).
 */
public class MediaWrapper {

    private final Uri mUri;
    private final String mKey;
    private final LectureListItem mLecture;
    private final SectionListItem mSection;
    private long mTime = 0;
    private long mLength = 0;
    private int mFlags = 0;

    public MediaWrapper(Uri uri, String key, LectureListItem lecture, SectionListItem section) {
        mUri = uri;
        mKey = key;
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
        mFlags |= flags;
    }
}
