package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DayInfo implements Parcelable {
	private String day;
	private boolean inMonth;
	private int msgBlueExist;
	private int msgRedExist;

	public DayInfo() {
		msgRedExist = 0;
		msgBlueExist = 0;
	}

	public DayInfo(Parcel in) {
		readFromParcel(in);
		msgRedExist = 0;
		msgBlueExist = 0;
	}

	private void readFromParcel(Parcel in) {
		day = in.readString();
		inMonth = Boolean.parseBoolean(in.readString());
	}

	public void setBlueCount(int mode) {
		msgBlueExist = mode;
	}

	public void setRedCount(int mode) {
		msgRedExist = mode;
	}

	public int getBlueCount() {
		return msgBlueExist;
	}

	public int getRedCount() {
		return msgRedExist;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public boolean isInMonth() {
		return inMonth;
	}

	public void setInMonth(boolean inMonth) {
		this.inMonth = inMonth;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public DayInfo createFromParcel(Parcel in) {
			return new DayInfo(in);
		}

		public DayInfo[] newArray(int size) {
			return new DayInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(day);
		dest.writeString(Boolean.toString(inMonth));
	}
}
