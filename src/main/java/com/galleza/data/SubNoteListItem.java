/*
 * Holds one note's time and text and parcels both. The text is stored as given and is turned into
 * styled text on demand by replacing newlines with <br /> and passing the result to
 * HtmlHelper.fromHtml.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;

import com.galleza.mlearning.helper.HtmlHelper;

public class SubNoteListItem implements Parcelable {
	public String SecTime;
	private String NoteContent;
	/**
	 * SERVER_RESPONSE_STATE is not written to the Parcel, so a copy rebuilt from one has it false.
	 */
	public boolean SERVER_RESPONSE_STATE;
	
	public SubNoteListItem() {
		this.NoteContent = "";
	}
	public SubNoteListItem(Parcel in) {
		this.NoteContent = "";
		readFromParcel(in);
	}
	public SubNoteListItem(String secNo, String secName, String secTime, String noteContent) {
		this.NoteContent = "";
		this.SecTime = secTime;
		setNoteContent(noteContent);
	}
	/**
	 * Compares the trimmed editor text with the trimmed text of the rendered note, so differences
	 * only in leading or trailing whitespace do not count as changes.
	 */
	public final boolean isDirty(Editable newContent) {
		String str = newContent.toString().trim();
		return !str.equals(getContent().toString().trim());
	}
	
	/**
	 * Returns the stored note HTML-escaped, e.g. "<br />" becomes "&lt;br /&gt;".
	 */
	public String getContentRaw() {
		return TextUtils.htmlEncode(this.NoteContent);
	}
	public void setContentRaw(String newHtml) {
		// Newlines are stored as <br /> here, so text "a", newline, "b" is kept as "a<br />b".
		// getContent's own newline replacement then finds nothing more to change.
		this.NoteContent = newHtml.replaceAll("\\n", "<br />");
	}
	public Spanned getContent() {
		String content = this.NoteContent.replaceAll("\\n", "<br />");
		return HtmlHelper.fromHtml(content);
	}
	
	private void setNoteContent(String str) {
		this.NoteContent = str;
	}
	
	public void setNoteContent(Editable editableContent) {
		this.NoteContent = editableContent.toString();
	}

	public boolean subnoteAvailable() {
		return SecTime != null && SecTime.length() > 0;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(SecTime);
		dest.writeString(NoteContent);
	}
	
	private void readFromParcel(Parcel in) {
		SecTime = in.readString();
		NoteContent = in.readString();
	}
	public static final Parcelable.Creator<SubNoteListItem> CREATOR = new Parcelable.Creator<SubNoteListItem>() {
		@Override
		public SubNoteListItem createFromParcel(Parcel source) {
			return new SubNoteListItem(source);
		}
		@Override
		public SubNoteListItem[] newArray(int size) {
			return new SubNoteListItem[size];
		}
	};
}
