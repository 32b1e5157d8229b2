/*
 * Holds one board post's list fields and its body, and carries them between Android components as
 * a Parcelable. The body is stored as an HTML fragment. setContent(String) keeps only the part
 * between <body> and </body>, and setContent(Editable) turns edited text into HTML. getContent
 * turns the stored HTML back into styled text through HtmlHelper. writeToParcel and readFromParcel
 * must keep the same field order, because a Parcel is read back in sequence.
 */
package com.galleza.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;

import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.StringHelper;

public class BoardListItem implements Parcelable {

    public String Id;
    public String VId;
    public String Title = "";
    public int Depth;
    public String Writer;
    public String Date;
    public int ReadCnt;
    public int NoteCnt;
    public String Attach1;
    public String Attach2;
    public String DispNum;
    /**
     * Starts as an empty string rather than null, so getContentRaw returns "" before any content
     * is set.
     */
    private String Content = "";
    public boolean SERVER_RESPONSE_STATE;

	public BoardListItem() {

	}

	public BoardListItem(Parcel in) {
		readFromParcel(in);
	}

	public BoardListItem(String Id, String VId, String Title, int Depth, String Writer, String Date, int ReadCnt, int NoteCnt, String Attach1, String Attach2, String DispNum) {
		this.Id = Id;
		this.VId = VId;
		this.Title = Title;
		this.Depth = Depth;
		this.Writer = Writer;
		this.Date = Date;
		this.ReadCnt = ReadCnt;
		this.NoteCnt = NoteCnt;
		this.Attach1 = Attach1;
		this.Attach2 = Attach2;
		this.DispNum = DispNum;
	}

    /**
     * Compares the trimmed text of the new title and body with the stored ones. The stored body is
     * compared as the text of its parsed Spanned, not as its raw HTML.
     */
    public boolean isDirty(@NonNull Editable newTitle, @NonNull Editable newContent) {
        boolean isDirtyContent = !newContent.toString().trim().equals(getContent().toString().trim());
        return isDirtyContent || !Title.trim().equals(newTitle.toString().trim());
    }

    private String getContentFromHtml(String htmlString){
        String cutBody = "";
        if (!StringHelper.isNullOrEmpty(htmlString)) {
            try{
                String start = "<body>";
                String end = "</body>";
                // Takes the text between the first <body> and the first </body>, so
                // "<html><body>Hi</body></html>" gives "Hi". When substring throws, for example
                // when </body> is absent and indexOf returns -1 as the end, the whole input is
                // kept.
                cutBody = htmlString.substring(htmlString.indexOf(start) + start.length(), htmlString.indexOf(end));
            } catch(Exception e){
                cutBody = htmlString;
            }
        }
        return cutBody;
    }
    public String getContentRaw() {
        return Content;
    }

    public Spanned getContent() {
        return HtmlHelper.fromHtml(Content);
    }

    public void setContent(String content) {
        this.Content = getContentFromHtml(content);
    }


    public void setContent(Editable content) {
        this.Content = getHtmlFromEditable(content);
    }

    private String getHtmlFromEditable(Editable editable){
        return HtmlHelper.toHtml(editable);
    }

	/**
	 * Lets Android rebuild items from a Parcel through the Parcel constructor, and size arrays for
	 * them.
	 */
	public static final Parcelable.Creator<BoardListItem> CREATOR = new Parcelable.Creator<BoardListItem>() {
		public BoardListItem createFromParcel(Parcel in) {
			return new BoardListItem(in);
		}

		public BoardListItem[] newArray(int size) {
			return new BoardListItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match readFromParcel exactly; a new field has to go in at the
		// same position in both methods.
		dest.writeString(Id);
		dest.writeString(VId);
		dest.writeString(Title);
		dest.writeInt(Depth);
		dest.writeString(Writer);
		dest.writeString(Date);
		dest.writeInt(ReadCnt);
		dest.writeInt(NoteCnt);
		dest.writeString(Attach1);
		dest.writeString(Attach2);
		dest.writeString(DispNum);
        dest.writeString(Content);
	}

	private void readFromParcel(Parcel in) {
		Id = in.readString();
		VId = in.readString();
		Title = in.readString();
		Depth = in.readInt();
		Writer = in.readString();
		Date = in.readString();
		ReadCnt = in.readInt();
		NoteCnt = in.readInt();
		Attach1 = in.readString();
		Attach2 = in.readString();
		DispNum = in.readString();
        Content = in.readString();
	}

	/**
	 * A DispNum of "-" marks an item to skip. Both this method and dontSkip call equals on
	 * DispNum, so DispNum must be set first.
	 */
	public boolean skip() {
		return DispNum.equals("-");
	}

	public boolean dontSkip() {
		return !DispNum.equals("-");
	}
}
