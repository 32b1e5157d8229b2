/*
 * Pairs a file name with a URL and carries them through a Parcel. SectionListItem keeps these
 * pairs in its Files list and writes them with writeList, which needs them to be Parcelable.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionFile implements Parcelable {
    public String name;
    public String url;

    public SectionFile(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public SectionFile() {
    }

    public SectionFile(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The name is written before the url, and readFromParcel reads them back in that order.
        dest.writeString(this.name);
        dest.writeString(this.url);
    }

    private void readFromParcel(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
    }

    /**
     * Parcel.readList finds this CREATOR through the class loader that SectionListItem passes in
     * when it reads Files.
     */
    public static final Parcelable.Creator<SectionFile> CREATOR = new Parcelable.Creator<SectionFile>() {
        @Override
        public SectionFile createFromParcel(Parcel source) {
            return new SectionFile(source);
        }

        @Override
        public SectionFile[] newArray(int size) {
            return new SectionFile[size];
        }
    };
}
