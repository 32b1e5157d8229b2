/*
 * Holds one course of notes with its list of sections and moves it across Android Parcels.
 * Sections are written and read through SubNoteSecListItem.CREATOR, which in turn carries each
 * section's notes, so a course parcels its whole section and note tree.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubNoteCrsListItem implements Parcelable {
	public String CrsName;
	public String OpenCrsCode;
	public String CrsCode;
	public int ApplySeq;
	public String WriteTime;
	public String ProfImageUrl;
	public int SecCnt;
	public final ArrayList<SubNoteSecListItem> SecList;
	
	public SubNoteCrsListItem(String crsName, String openCrsCode, String crsCode, int applySeq, String writeTime, String profImageUrl, int secCnt) {
		// Chaining to the no-argument constructor is what creates the final SecList, so every
		// constructor leaves it non-null and empty.
		this();
		this.CrsName = crsName;
		this.OpenCrsCode = openCrsCode;
		this.CrsCode = crsCode;
		this.ApplySeq = applySeq;
		this.WriteTime = writeTime;
		this.ProfImageUrl = profImageUrl;
		this.SecCnt = secCnt;
	}
	public SubNoteCrsListItem() {
		SecList = new ArrayList<SubNoteSecListItem>();
	}
	public SubNoteCrsListItem(Parcel in) {
		this();
		readFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CrsName);
		dest.writeString(OpenCrsCode);
		dest.writeString(CrsCode);
		dest.writeInt(ApplySeq);
		dest.writeString(WriteTime);
		// Field order here must match readFromParcel exactly, including SecCnt before
		// ProfImageUrl, because Parcel values are read back by position.
		dest.writeInt(SecCnt);
		dest.writeString(ProfImageUrl);
		// A flag byte precedes the list. A 1 means a typed list follows; a 0 means none, and the
		// reader then leaves SecList empty.
		if (SecList.size() > 0) {
			dest.writeByte((byte) 1);
			dest.writeTypedList(SecList);
		} else {
			dest.writeByte((byte) 0);
		}
	}
	private void readFromParcel(Parcel in) {
		CrsName = in.readString();
		OpenCrsCode = in.readString();
		CrsCode = in.readString();
		ApplySeq = in.readInt();
		WriteTime = in.readString();
		SecCnt = in.readInt();
		ProfImageUrl = in.readString();
		byte hasSubCat = in.readByte();
		if (hasSubCat == 1) {
			in.readTypedList(SecList, SubNoteSecListItem.CREATOR);
		}
	}
	public static final Parcelable.Creator<SubNoteCrsListItem> CREATOR = new Parcelable.Creator<SubNoteCrsListItem>() {
		@Override
		public SubNoteCrsListItem createFromParcel(Parcel source) {
			return new SubNoteCrsListItem(source);
		}
		@Override
		public SubNoteCrsListItem[] newArray(int size) {
			return new SubNoteCrsListItem[size];
		}
	};
}
