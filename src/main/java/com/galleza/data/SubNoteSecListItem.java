/*
 * Holds one section of a course with its notes and parcels them. Notes are nested through
 * SubNoteListItem.CREATOR using the same flag-then-list layout as SubNoteCrsListItem.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubNoteSecListItem implements Parcelable {
	public int SecNo;
	public String SecName;
	public final ArrayList<SubNoteListItem> NoteList;

	public SubNoteSecListItem(int secNo, String secName) {
		this();
		this.SecNo = secNo;
		this.SecName = secName;
	}
	public SubNoteSecListItem() {
		this.NoteList = new ArrayList<SubNoteListItem>();
	}
	public SubNoteSecListItem(Parcel in) {
		this();
		readFromParcel(in);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(SecNo);
		dest.writeString(SecName);
		// Writes 1 and the typed list only when notes exist, and 0 otherwise. On a 0,
		// readFromParcel keeps NoteList as the empty list the constructor made.
		if (NoteList.size() > 0) {
			dest.writeByte((byte) 1);
			dest.writeTypedList(NoteList);
		} else {
			dest.writeByte((byte) 0);
		}
	}
	private void readFromParcel(Parcel in) {
		SecNo = in.readInt();
		SecName = in.readString();
		byte hasNote = in.readByte();
		if (hasNote == 1) {
			in.readTypedList(NoteList, SubNoteListItem.CREATOR);
		}
	}
	public static final Parcelable.Creator<SubNoteSecListItem> CREATOR = new Parcelable.Creator<SubNoteSecListItem>() {
		@Override
		public SubNoteSecListItem createFromParcel(Parcel source) {
			return new SubNoteSecListItem(source);
		}
		@Override
		public SubNoteSecListItem[] newArray(int size) {
			return new SubNoteSecListItem[size];
		}
	};
	/**
	 * Reports the SecTime of the first note as the written date, or "" when there are no notes.
	 */
	public String getWrittenDate() {
		if(NoteList != null && NoteList.size() > 0) {
			SubNoteListItem subNoteListItem = NoteList.get(0);
			return subNoteListItem.SecTime;
		}
		return "";
	}
}
