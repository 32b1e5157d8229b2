/*
 * Holds the fields of one lecture row and lets the row travel through an Android Parcel.
 * writeToParcel and readFromParcel must handle the same fields in the same order and with the same
 * types, because a Parcel keeps no field names. The eight-argument constructor fills only the core
 * course fields, and callers assign the remaining public fields directly. The two display getters
 * turn blank text into "-".
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.galleza.mlearning.helper.StringHelper;

public class LectureListItem implements Parcelable {

    public String CrsName;
    public String CrsTerm = "";
    public int CrsProgress;     // 진행률
    public int ApplySeq;
    public String OpenCrsCode;
    public String CrsCode;
    public String CrsInfoUrl;
    public int CrsLimitTime;

    public int CrsStatus;

    /**
     * Returns "-" in place of the stored term whenever StringHelper.isNullOrWhitespace reports it
     * as blank, so the screen never shows an empty cell. A term that came back null from a Parcel
     * also shows as "-".
     */
    public String getCrsTerm() {return StringHelper.isNullOrWhitespace(CrsTerm) ? "-" : CrsTerm; }

    public String Subject = "";
    public String LastStudyTime = "";
    public int NumOfStudiedCourse;
    public int NumOfCourse;
    public String CourseTime = "";
    public String ProfImageUrl = "";
    public String ProfName = "";
    public String CrsTypeName = "";
    public int LectureType;
    public String getLastStudyTime() {return StringHelper.isNullOrWhitespace(LastStudyTime) ? "-" : LastStudyTime; }

    public LectureListItem() {
    }

    /**
     * Rebuilds an instance from a Parcel through readFromParcel. The Parcel must have been written
     * by writeToParcel of this class.
     */
    public LectureListItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * CrsStatus, NumOfStudiedCourse, NumOfCourse and LectureType stay 0. Subject, LastStudyTime,
     * CourseTime, ProfImageUrl, ProfName and CrsTypeName keep their "" defaults. Passing a null
     * crsTerm replaces the "" default with null, which getCrsTerm still shows as "-".
     */
    public LectureListItem(String crsName, String crsTerm, int crsProgress, int applySeq, String openCrsCode, String crsCode, String crsInfoUrl, int crsLimitTime) {
        this.CrsName = crsName;
        this.CrsTerm = crsTerm;
        this.CrsProgress = crsProgress;
        this.ApplySeq = applySeq;
        this.OpenCrsCode = openCrsCode;
        this.CrsCode = crsCode;
        this.CrsInfoUrl = crsInfoUrl;
        this.CrsLimitTime = crsLimitTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the wire format. Any new field has to be appended here and read at the
     * same position in readFromParcel, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(CrsName);
        dest.writeString(CrsTerm);
        dest.writeInt(CrsProgress);
        dest.writeInt(ApplySeq);
        dest.writeString(OpenCrsCode);
        dest.writeString(CrsCode);
        dest.writeString(CrsInfoUrl);
        dest.writeInt(CrsLimitTime);
        dest.writeInt(CrsStatus);
        dest.writeString(Subject);
        dest.writeString(LastStudyTime);
        dest.writeInt(NumOfStudiedCourse);
        dest.writeInt(NumOfCourse);
        dest.writeString(CourseTime);
        dest.writeString(ProfImageUrl);
        dest.writeString(ProfName);
        dest.writeString(CrsTypeName);
        dest.writeInt(LectureType);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them: strings with
     * readString, ints with readInt.
     */
    private void readFromParcel(Parcel in) {
        this.CrsName = in.readString();
        this.CrsTerm = in.readString();
        this.CrsProgress = in.readInt();
        this.ApplySeq = in.readInt();
        this.OpenCrsCode = in.readString();
        this.CrsCode = in.readString();
        this.CrsInfoUrl = in.readString();
        this.CrsLimitTime = in.readInt();
        this.CrsStatus = in.readInt();
        this.Subject = in.readString();
        this.LastStudyTime = in.readString();
        this.NumOfStudiedCourse = in.readInt();
        this.NumOfCourse = in.readInt();
        this.CourseTime = in.readString();
        this.ProfImageUrl = in.readString();
        this.ProfName = in.readString();
        this.CrsTypeName = in.readString();
        this.LectureType = in.readInt();
    }

    /**
     * The Android framework looks up this static CREATOR to rebuild items and arrays of items from
     * a Parcel.
     */
    public static final Creator<LectureListItem> CREATOR = new Creator<LectureListItem>() {
        @Override
        public LectureListItem createFromParcel(Parcel source) {
            return new LectureListItem(source);
        }

        @Override
        public LectureListItem[] newArray(int size) {
            return new LectureListItem[size];
        }
    };
}
