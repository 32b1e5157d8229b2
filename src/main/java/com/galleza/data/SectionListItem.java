/*
 * Holds one playable section of a course (URLs, position, times, attached files and an
 * offline-download flag) and carries it through a Parcel. The Parcel format uses a presence byte
 * before the file list, and puts the offline flag last so that offline state survives the trip.
 * getSecUrl swaps the "_sd_" or "_hd_" marker in the URL to match the video-definition setting.
 * getSafePosition decides whether playback resumes at the saved position or starts over.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;

import java.util.ArrayList;

public class SectionListItem implements Parcelable {
    public String CrsCode;
    public int SecNo;
    public String SecName;
    public int SecPosition; // 재생 위치(ms)
    public long SecLength;
    public long LastTime;
    public int SecTime; // 재생시간(분)
    public String SecProcType;
    public int SecStudyTime;
    public int SecStudyDuration;
    public int SecStudyDurationServer;
    public String SecUrl;
    public String SecUrlDL;
    public boolean SecLecPlan; // 강의 계획서 여부

    public int LectureType;

    public String SubnoteWroteTime; // 노트 작성 시간

    /**
     * Final and initially empty: the Parcel read appends into it, and filesAvailable checks its
     * size.
     */
    public final ArrayList<SectionFile> Files = new ArrayList<>();

    /**
     * CrsCode stays null, SecPosition, LectureType and the offline flag stay 0, and Files stays
     * empty.
     */
    public SectionListItem(int secNo, String secName, int secTime, String secProcType, int secStudyDuration, String secUrl, String secUrlDL, String subnoteWroteTime) {
        this();
        this.SecNo = secNo;
        this.SecName = secName;
        this.SecTime = secTime;
        this.SecProcType = secProcType;
        this.SecStudyDuration = secStudyDuration;
        this.SecUrl = secUrl;
        this.SecUrlDL = secUrlDL;
        this.SubnoteWroteTime = subnoteWroteTime;
    }

    public SectionListItem() {
    }

    public SectionListItem(Parcel in) {
        this();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire format that readFromParcel mirrors field for field. The boolean
     * SecLecPlan is written as the int 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.CrsCode);
        dest.writeInt(this.SecNo);
        dest.writeString(this.SecName);
        dest.writeInt(this.SecPosition);
        dest.writeLong(this.SecLength);
        dest.writeLong(this.LastTime);
        dest.writeInt(this.SecTime);
        dest.writeString(this.SecProcType);
        dest.writeInt(this.SecStudyTime);
        dest.writeInt(this.SecStudyDuration);
        dest.writeInt(this.SecStudyDurationServer);
        dest.writeString(this.SecUrl);
        dest.writeString(this.SecUrlDL);
        dest.writeInt(this.SecLecPlan ? 1 : 0);
        // A 0x01 byte followed by the list means that files are present; a lone 0x00 means none.
        // The reader checks this byte before it reads a list, so both sides must keep the marker.
        if (Files.size() > 0) {
            dest.writeByte((byte) 0x01);
            dest.writeList(this.Files);
        } else {
            dest.writeByte((byte) 0x00);
        }
        dest.writeString(this.SubnoteWroteTime);
        dest.writeInt(this.LectureType);
        dest.writeInt(availableOffline);
    }

    private void readFromParcel(Parcel in) {
        this.CrsCode = in.readString();
        this.SecNo = in.readInt();
        this.SecName = in.readString();
        this.SecPosition = in.readInt();
        this.SecLength = in.readLong();
        this.LastTime = in.readLong();
        this.SecTime = in.readInt();
        this.SecProcType = in.readString();
        this.SecStudyTime = in.readInt();
        this.SecStudyDuration = in.readInt();
        this.SecStudyDurationServer = in.readInt();
        this.SecUrl = in.readString();
        this.SecUrlDL = in.readString();
        this.SecLecPlan = (in.readInt() == 1);
        // readList appends to the existing Files list, which is still empty because this runs only
        // while the object is being built from a Parcel.
        if (in.readByte() == 0x01) {
            in.readList(this.Files, SectionFile.class.getClassLoader());
        }
        this.SubnoteWroteTime = in.readString();
        this.LectureType = in.readInt();
        availableOffline = in.readInt();
    }

    public static final Parcelable.Creator<SectionListItem> CREATOR = new Parcelable.Creator<SectionListItem>() {
        @Override
        public SectionListItem createFromParcel(Parcel source) {
            return new SectionListItem(source);
        }

        @Override
        public SectionListItem[] newArray(int size) {
            return new SectionListItem[size];
        }
    };

    /**
     * SecUrl must not be null, because contains is called on it directly. Example: with a
     * definition setting above 0, "v_sd_1.mp4" becomes "v_hd_1.mp4"; with a setting of 0 or less,
     * "v_hd_1.mp4" becomes "v_sd_1.mp4". "_sd_" is tested first, so a URL containing both markers
     * is only handled by that first branch.
     */
    public String getSecUrl() {
        String rUrl = this.SecUrl;

        if (rUrl.contains("_sd_")) {
            if (PreferenceHelper.Settings.getVideoDefinition() > 0) {
                rUrl = rUrl.replace("_sd_", "_hd_");
            }
        } else if (rUrl.contains("_hd_")) {
            if (!(PreferenceHelper.Settings.getVideoDefinition() > 0)) {
                rUrl = rUrl.replace("_hd_", "_sd_");
            }
        }

        return rUrl;
    }

    public boolean videoAvailable() {
        return this.SecUrl != null && (this.SecUrl.endsWith(".mp4") || this.SecUrl.contains("/IStreamList.m3u?"));
    }

    /**
     * 원격 path를 가지고 있는지 확인 (온라인인지 오프라인인지)
     */
    public boolean isRemotePath() {
        // Compares the first four characters, ignoring case, so both http and https URLs count as
        // remote. SecUrl must be non-null and at least four characters long, or substring throws.
        return this.SecUrl.substring(0, 4).toUpperCase().equals("HTTP");
    }

    public boolean isLocalPath() {
        return !isRemotePath();
    }

    public String getFormattedSecName() {
        // For example, SecNo 3 and SecName "Intro" give "3. Intro".
        return String.format("%s. %s", this.SecNo, this.SecName);
    }

    public boolean filesAvailable() {
        return this.Files.size() > 0;
    }

    public boolean subnoteAvailable() {
        // True only for a non-null, non-empty note time.
        return this.SubnoteWroteTime != null && this.SubnoteWroteTime.length() > 0;
    }

    // 오프라인 처리
    private static final int DOWNLOAD_COMPLETE = -1;
    private static final int DOWNLOAD_INCOMPLETE = -2;
    /**
     * Defaults to 0, so an item is not offline-available until setDownloadComplete runs. This
     * value is written last in the Parcel and read back last.
     */
    private int availableOffline;
    public final void setDownloadComplete() { availableOffline = DOWNLOAD_COMPLETE; }
    public final void setDownloadIncomplete() { availableOffline = DOWNLOAD_INCOMPLETE; }
    public boolean offlineAvailable() { return availableOffline == DOWNLOAD_COMPLETE; }
    public boolean offlineNotAvailable() { return availableOffline != DOWNLOAD_COMPLETE; }

    /**
     * SecPosition to Minutes
     */
    public int getSecPositionInMinutes() {
        return this.SecPosition / Const.TIME.ONE_MINUTE; // ms > minutes
    }

    /**
     * Compares the saved position in whole minutes with SecTime, which is also in minutes. If they
     * differ by at most 1, it returns 0 and playback starts over; otherwise it returns the saved
     * position in milliseconds. Example: with SecTime 30, a position that truncates to 29 or 31
     * minutes returns 0, while one that truncates to 20 minutes returns SecPosition unchanged.
     */
    public int getSafePosition() {
        int secPositionInMinutes = getSecPositionInMinutes();

        if (Math.abs(secPositionInMinutes - SecTime) <= 1)
            return 0;

        return SecPosition;
    }
}
