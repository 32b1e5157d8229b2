/*
 * Controls the bookmark-add overlay in the player. show() fills a confirmation message with the
 * current play time, clears the text field and makes the overlay visible. Save, Cancel and the
 * keyboard's Enter or Done action all hide it first. Saving inserts a bookmark row with the stored
 * time and the typed text, then asks the activity to show the bookmark list; cancelling resumes
 * playback if the activity was playing. The outer layout and buttons are bound in the constructor,
 * while the text views and edit field are looked up on first show. A keyboard-state listener moves
 * the inner layout to the top while the soft keyboard is open and recentres it when it closes.
 */
package com.galleza.player.views;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.SystemUtility;
import com.galleza.mlearning.helper.WindowHelper;

public class BookmarkAddLayout
{
	private final VideoPlayerActivity activity;
	private LectureListItem lecture;
	private SectionListItem section;
	/**
	 * The %s receives the time from SystemUtility.getTimeString inside an HTML font tag, and the
	 * text is rendered through HtmlHelper.fromHtml so the tag and line break take effect.
	 */
	private static final String MESSAGE_FORMAT = "현재 재생시점 <font color='#5dbab5'>%s</font>에<br />북마크를 저장하시겠습니까?";
	private LinearLayout mPlayerBookmarkAddLayout;
	private LinearLayout mPlayerBookmarkAddInnerLayout;

	private EditText mAddContentEdit;
	private TextView mBookmarkConfirmMessage;
	private SoftKeyboardStateHelper mKeyboardStateHelper;

	/**
	 * Set by show and read by the save handler, so a bookmark records the time passed to the last
	 * show call.
	 */
	private int mBookmarkTime = 0;

	private final SoftKeyboardStateHelper.SoftKeyboardStateListener onKeyBoardStateChangeListener = new SoftKeyboardStateHelper.SoftKeyboardStateListener()
	{

		@Override
		public void onSoftKeyboardOpened(final View rootView, final int keyboardHeightInPx)
		{
			// Top gravity keeps the dialog content above the keyboard while the window is resized;
			// show sets the resizable input mode for this.
			mPlayerBookmarkAddInnerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			rootView.requestLayout();
		}

		@Override
		public void onSoftKeyboardClosed(final View rootView)
		{
			mPlayerBookmarkAddInnerLayout.setGravity(Gravity.CENTER);
			rootView.requestLayout();
		}
	};

	private final TextView.OnEditorActionListener onEditorEnterClicked = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
		{
			boolean handled = false;

			// Enter (IME_NULL) and Done both run the save handler; any other action returns false
			// and is left to default handling.
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE)
			{
				onSaveClicked.onClick(v);
				handled = true;
			}
			return handled;
		}
	};

	private final OnClickListener onCancelClicked = new OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			// Hiding first restores the fixed input mode and closes the keyboard before playback
			// resumes.
			hide();

			if (activity.wasPlaying())
			{
				activity.play();
			}
		}
	};

	private final OnClickListener onSaveClicked = new OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			hide();

			// The edit field still holds the typed text after hide, since hide only changes
			// visibility and the keyboard.
			final String bookmarkContent = mAddContentEdit.getText().toString();
			this.saveBookmark(bookmarkContent);
		}

		private void saveBookmark(final String bookmarkContent)
		{
			final DataBaseHelper database = new DataBaseHelper();
			// The time is stored as a decimal string, and the current lecture and section fields
			// are used, so a prior init call changes where the bookmark goes.
			database.insertBookmarkListItem(BaseScreen.getUserID(), lecture, section, Integer.toString(mBookmarkTime), BaseScreen.getNowTime(false), bookmarkContent);
			database.close();
			activity.showBookmarkList();
		}
	};

	public BookmarkAddLayout(final VideoPlayerActivity activity, final LectureListItem lecture, final SectionListItem section)
	{
		this.activity = activity;
		this.lecture = lecture;
		this.section = section;
		this.initializeBookmarkAdd();
	}

	/**
	 * Retargets later saves to another lecture and section without rebuilding the views; the
	 * stored time is left unchanged.
	 */
	public void init(final LectureListItem lecture, final SectionListItem section)
	{
		this.lecture = lecture;
		this.section = section;
	}

	public final boolean isShowing()
	{
		return this.mPlayerBookmarkAddLayout.getVisibility() == View.VISIBLE;
	}

	public final boolean isNotShowing()
	{
		return this.mPlayerBookmarkAddLayout.getVisibility() != View.VISIBLE;
	}

	public final void show(final int bookmarkTime)
	{
		// The resizable mode is set before the overlay appears so that the keyboard resizes the
		// window and triggers the state listener.
		WindowHelper.setSoftInputModeResizable(this.activity);

		// Must run before the setText calls below, since the confirm message and edit field stay
		// null until it does.
		this.ensureInitialized();

		final String message = String.format(MESSAGE_FORMAT, SystemUtility.getTimeString(bookmarkTime));
		this.mBookmarkConfirmMessage.setText(HtmlHelper.fromHtml(message));
		this.mAddContentEdit.setText("");

		this.mPlayerBookmarkAddLayout.setVisibility(View.VISIBLE);
		this.mBookmarkTime = bookmarkTime;
	}

	public final void hide()
	{
		WindowHelper.setSoftInputModeFixed(this.activity);
		WindowHelper.hideSoftInput(this.activity);

		this.mPlayerBookmarkAddLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs once from the constructor; the overlay starts hidden.
	 */
	private void initializeBookmarkAdd()
	{
		mPlayerBookmarkAddLayout = (LinearLayout) activity.findViewById(R.id.bookmark_add_wrapper_layout);
		mPlayerBookmarkAddLayout.setVisibility(View.GONE);

		mPlayerBookmarkAddInnerLayout = (LinearLayout) mPlayerBookmarkAddLayout.findViewById(R.id.bookmark_add_inner_layer);

		mKeyboardStateHelper = new SoftKeyboardStateHelper(this.activity);
		mKeyboardStateHelper.addSoftKeyboardStateListener(this.onKeyBoardStateChangeListener);

		final View addCancelButton = mPlayerBookmarkAddLayout.findViewById(R.id.BookmarkAddCancelButton);
		addCancelButton.setOnClickListener(this.onCancelClicked);


		final View addSaveButton = mPlayerBookmarkAddLayout.findViewById(R.id.BookmarkAddSaveButton);
		addSaveButton.setOnClickListener(this.onSaveClicked);
	}

	private void ensureInitialized()
	{
		// The edit field doubles as the first-show flag, so the lookups and sizing below run once.
		if (this.mAddContentEdit == null)
		{
			final ViewDimension dimension = ViewDimension.getInstance();

			final TextView bookmarkTitle = (TextView) this.mPlayerBookmarkAddLayout.findViewById(R.id.bookmark_title_text);
			// Font sizes are set in pixels scaled through ViewDimension from the dimension
			// resources.
			bookmarkTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(this.activity, R.dimen.player_bookmark_message_font));

			this.mBookmarkConfirmMessage = (TextView) this.mPlayerBookmarkAddLayout.findViewById(R.id.BookmarkConfirmMessage);
			this.mBookmarkConfirmMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(this.activity, R.dimen.player_bookmark_message_font));

			this.mAddContentEdit = (EditText) this.mPlayerBookmarkAddLayout.findViewById(R.id.BookmarkContentEdit);
			this.mAddContentEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(this.activity, R.dimen.player_bookmark_content_font));
			this.mAddContentEdit.setImeActionLabel(this.activity.getString(R.string.dialog_btn_confirm), KeyEvent.KEYCODE_ENTER);
			this.mAddContentEdit.setOnEditorActionListener(this.onEditorEnterClicked);
		}
	}
}
