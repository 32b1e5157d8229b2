/*
 * Wraps a single int status so that it can be passed through a Parcel together with a lecture
 * list. The one field is written as one int and read back as one int.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LectureListMeta implements Parcelable {

    private int professorSelectionStatus;

    public int getProfessorSelectionStatus() {return professorSelectionStatus;}
    public void setProfessorSelectionStatus(int professorSelectionStatus) {this.professorSelectionStatus = professorSelectionStatus;}

    public LectureListMeta() {
    }

    public LectureListMeta(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the only value in the Parcel, so readFromParcel must read exactly one int.
        dest.writeInt(professorSelectionStatus);
    }

    private void readFromParcel(Parcel in) {
        this.professorSelectionStatus = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<LectureListMeta> CREATOR = new Creator<LectureListMeta>() {
        @Override
        public LectureListMeta createFromParcel(Parcel source) {
            return new LectureListMeta(source);
        }

        @Override
        public LectureListMeta[] newArray(int size) {
            return new LectureListMeta[size];
        }
    };
}
