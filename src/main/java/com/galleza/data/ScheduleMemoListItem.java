/*
 * Holds one schedule memo (id, class number, title, memo text and set time) and carries it through
 * a Parcel. writeToParcel and readFromParcel must keep the same order: two ints followed by three
 * strings.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleMemoListItem implements Parcelable {
	public int Id;
	public int MemoClass;
	public String MemoTitle;
	public String Memo;
	public String SetTime;
	
	/**
	 * Sets only the title. Id and MemoClass stay 0, and the three other strings stay null.
	 */
	public ScheduleMemoListItem(String memoTitle) {
		this.MemoTitle = memoTitle;
	}
	
	public ScheduleMemoListItem() {
	}
	
	/**
	 * Private, so only CREATOR builds instances from a Parcel.
	 */
	private ScheduleMemoListItem(Parcel in) {
		readFromParcel(in);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(Id);
		dest.writeInt(MemoClass);
		dest.writeString(MemoTitle);
		dest.writeString(Memo);
		dest.writeString(SetTime);
	}
	
	private void readFromParcel(Parcel in) {
		this.Id = in.readInt();
		this.MemoClass = in.readInt();
		this.MemoTitle = in.readString();
		this.Memo = in.readString();
		this.SetTime = in.readString();
	}
	
	/**
	 * Android uses this CREATOR to rebuild memos and memo arrays from a Parcel.
	 */
	public static final Creator<ScheduleMemoListItem> CREATOR = new Creator<ScheduleMemoListItem>() {
		@Override
		public ScheduleMemoListItem createFromParcel(Parcel source) {
			return new ScheduleMemoListItem(source);
		}
		
		@Override
		public ScheduleMemoListItem[] newArray(int size) {
			return new ScheduleMemoListItem[size];
		}
	};
}
