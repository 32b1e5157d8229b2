/*
 * Holds one calendar cell: its day label, whether it belongs to the shown month, and a blue count
 * and a red count. Only day and inMonth go into a Parcel, with inMonth written as the string form
 * of the boolean.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DayInfo implements Parcelable {
	private String day;
	private boolean inMonth;
	private int blueCount;
	private int redCount;

	public DayInfo() {
		redCount = 0;
		blueCount = 0;
	}

	public DayInfo(Parcel in) {
		readFromParcel(in);
		// The counts are not parceled, so a copy rebuilt from a Parcel always starts at zero and
		// has to be filled in again.
		redCount = 0;
		blueCount = 0;
	}

	private void readFromParcel(Parcel in) {
		day = in.readString();
		// Reads back the text written by Boolean.toString; any other text parses as false.
		inMonth = Boolean.parseBoolean(in.readString());
	}

	public void setBlueCount(int count) {
		blueCount = count;
	}

	public void setRedCount(int count) {
		redCount = count;
	}

	public int getBlueCount() {
		return blueCount;
	}

	public int getRedCount() {
		return redCount;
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
