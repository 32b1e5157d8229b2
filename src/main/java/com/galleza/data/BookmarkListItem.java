package com.galleza.data;

/**
 * 즐겨찾기 목록 아이템의 클래스
 * 즐겨찾기 목록에 해당되는 강좌 이름이나 소주제 이름,
 * 즐겨찾기 시간 정보등과 삭제버튼을 표시하기 위한 값등이 정의되어진 클래스
 */
public class BookmarkListItem {
	public int Id;
	public String CrsCode;
	public String SecNo;
	public String SecName;
	public String BookmarkTime;
	public String Bookmark_WriteTime;
	public String Bookmark_Text;
	public String VideoFilePath;

	/**
	 * 즐겨찾기 목록에 표시되는 삭제버튼값을 저장하는 값,
	 * true 라면 삭제 버튼을 표시하고 아니라면 삭제버튼을 비표시 한다.
	 */
	public boolean DeleteButtonViewChecked;

	public BookmarkListItem(boolean DeleteButtonViewChecked, int Id, String CrsCode, String SecNo, String SecName, String BookmarkTime, String Bookmark_WriteTime, String Bookmark_Text, String VIDEOFILEPATH) {
		this.Id = Id;
		this.CrsCode = CrsCode;
		this.SecNo = SecNo;
		this.SecName = SecName;
		this.BookmarkTime = BookmarkTime;
		this.Bookmark_WriteTime = Bookmark_WriteTime;
		this.Bookmark_Text = Bookmark_Text;
		this.VideoFilePath = VIDEOFILEPATH;
		this.DeleteButtonViewChecked = DeleteButtonViewChecked;
	}

	public BookmarkListItem() {

	}

	public boolean getDeleteButtonViewChecked() {
		return DeleteButtonViewChecked;
	}

	public void setDeleteButtonViewChecked(boolean setData) {
		DeleteButtonViewChecked = setData;
	}

	public void setCrsCode(String inputData) {
		CrsCode = inputData;
	}

	public void setSecNo(String inputData) {
		SecNo = inputData;
	}

	public void setSecName(String inputData) {
		SecName = inputData;
	}

	public void setBookmarkTime(String inputData) {
		BookmarkTime = inputData;
	}

	public void setBookmark_WriteTime(String inputData) {
		Bookmark_WriteTime = inputData;
	}

	public void setBookmark_Text(String inputData) {
		Bookmark_Text = inputData;
	}

	public void setVideoFilePath(String inputData) {
		VideoFilePath = inputData;
	}

}
