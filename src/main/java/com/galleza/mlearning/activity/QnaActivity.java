/*
 * Shows one Q&A board post for reading, creating or editing, and takes the mode from the launching
 * intent's "DisplayMode" extra. onCreate reads the intent into mItem and builds the views. For
 * view or modify it also runs a view-mode QnaExecutor, which reports back through loadItem or
 * errorWhileLoading. Switching between the read-only and editable layouts goes through setMode,
 * which posts the shared AsyncSetMode runnable, and only that runnable changes displayMode later
 * on. Saving and deleting also run through QnaExecutor, and showMessage ends the activity with
 * RESULT_OK once mItem's server response state is true.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.QnaExecutor;
import com.galleza.player.views.SoftKeyboardStateHelper;

/**
 * Activity class: QnA(Question & Answer) Board
 *
 */
public class QnaActivity extends FragmentActivity implements
		ViewDimension.ViewDimensionInterface,
		QnaExecutor.QnaExecutorListener {
	/**
	 * Applies a display mode to the views on the UI thread. One instance is reused for every post,
	 * so each run applies whatever mode the field holds when run executes, not the mode it held
	 * when it was posted.
	 */
	final private class AsyncSetMode implements Runnable {
		public int mode;

		/**
		 * Edit mode makes the title and content editable, shows the save button and hides the
		 * writer/date subtitle, and read mode does the reverse. Editing is turned off by stashing
		 * each field's KeyListener and setting it to null. It is turned back on by restoring the
		 * stashed listener, so a field regains a listener only if an earlier read-mode pass stored
		 * one.
		 */
		private void updateViews(boolean editMode) {
			int editVisible;
			int editGone;
			if (editMode) {
				editVisible = View.VISIBLE;
				editGone = View.GONE;
				
				if (QnaContentKeyListener != null) {
					QnaContent.setKeyListener(QnaContentKeyListener);
				}
				
				if (QnaTitleTextKeyListener != null) {
					QnaTitleText.setKeyListener(QnaTitleTextKeyListener);
				}
				
				QnaTitleText.setBackgroundResource(R.drawable.edit_text_background);
				QnaTitleText.setMaxLines(1);
			} else {
				// INVISIBLE hides the save button but keeps its layout space in the header, unlike
				// GONE.
				editVisible = View.INVISIBLE;
				editGone = View.VISIBLE;
				
				QnaContentKeyListener = QnaContent.getKeyListener();				
				QnaContent.setKeyListener(null);
				
				QnaTitleTextKeyListener = QnaTitleText.getKeyListener();				
				QnaTitleText.setKeyListener(null);		
				
				QnaTitleText.setBackgroundColor(Color.TRANSPARENT);	
				QnaTitleText.setMaxLines(Integer.MAX_VALUE);
			}			

			// Both fields are reset from mItem on each switch, so text typed but not yet copied
			// into mItem is replaced.
			QnaTitleText.setText(mItem.Title);
			QnaContent.setText(mItem.getContent());

			QnaTitleText.setSingleLine(editMode);
			QnaSaveBtn.setVisibility(editVisible);
			QnaSubTitleText.setVisibility(editGone);

			// The modify/delete bar appears only in read mode and only when the post's writer
			// equals BaseScreen.getUserID(). For example, read mode with a null writer leaves it
			// GONE, and read mode with a matching writer makes it VISIBLE.
			if (editMode || mItem.Writer == null
					|| !mItem.Writer.equals(BaseScreen.getUserID())) {
				modeLayout.setVisibility(View.GONE);
			} else {
				modeLayout.setVisibility(editGone);
			}

			QnaContent.setSelected(editMode);

			QnaTitleText.setEnabled(editMode);
			QnaTitleText.setSelected(editMode);

			if (editMode) {
				WindowHelper.showSoftInput(QnaActivity.this, QnaTitleText);
				QnaTitleText.requestFocus();
			} else {
				WindowHelper.hideSoftInput(QnaActivity.this);
			}
		}

		@Override
		public void run() {
			// Create and modify share the editable layout. MODE_VIEW and any other value,
			// MODE_DELETE included, get the read-only layout.
			switch (mode) {
			case MODE_CREATE:
				updateViews(true);
				break;
			case MODE_MODIFY:
				updateViews(true);
				break;
			default:
				updateViews(false);
				break;
			}

			// displayMode is updated after the views, so the save handler and back handling see
			// the new mode only once this runnable has run.
			displayMode = mode;
		}
	}

	/**
	 * These values travel as the "DisplayMode" extra and are also passed to QnaExecutor as its
	 * mode argument.
	 */
	public static final int MODE_CREATE = 0;
	public static final int MODE_VIEW = 1;
	public static final int MODE_MODIFY = 2;
	public static final int MODE_DELETE = 3;

	public TextView QnaSubTitleText;
	public EditText QnaTitleText;
	public EditText QnaContent;
	/**
	 * Hold the fields' key listeners while they are read-only, so edit mode can put them back.
	 */
	private KeyListener QnaContentKeyListener;
	private KeyListener QnaTitleTextKeyListener;
	public View QnaSaveBtn;

	public View modeLayout;

	private BoardListItem mItem;
	private Handler mHandler = new Handler();
	private ProgressWheelUpdater mProgressWheelUpdater;
	private QnaExecutor mQnaExecutor;
	private ViewDimension dimension;

	private SoftKeyboardStateHelper mKeyboardStateHelper;

	/**
	 * Current mode. It is set from the intent in initializeData and afterwards only by
	 * AsyncSetMode.run.
	 */
	public int displayMode;

	private AsyncSetMode asyncSetMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowHelper.setRequestedOrientationDefault(this);
		super.setContentView(R.layout.qna_activity);
		initializeData();
		initializeViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.setTag(getClass());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mQnaExecutor != null) {
			mQnaExecutor.safeCancel();
		}
	}

	@Override
	public void onBackPressed() {
		// Unsaved differences from mItem raise a yes/no dialog. Yes runs the same save handler as
		// the header button, and no finishes without saving. A clean modify session on a small
		// screen drops back to read mode instead of closing.
		if (mItem.isDirty(QnaTitleText.getText(), QnaContent.getText())) {
			MyAlertDialog dialog = DialogHelper.initYesNoDialog(
					QnaActivity.this,
					getString(R.string.msg_want_to_save_changes),
					rightButtonOnClickListener, exitWithoutSavingListener);
			dialog.show();
		} else if (!WindowHelper.isLargeScreen() && displayMode == MODE_MODIFY) {
			WindowHelper.hideSoftInput(this);
			setMode(MODE_VIEW);
		} else {
			super.onBackPressed();
		}

	}

	public ViewDimension getViewDimension() {
		return dimension;
	}

	/**
	 * Reports RESULT_OK with an empty intent before finishing. When the activity is hosted in a
	 * parent activity, the result goes to the parent instead, so the startActivityForResult caller
	 * receives it.
	 */
	final void finishDirty() {
		final Intent intent = new Intent();
		final Activity par = getParent();
		if (par == null) {
			setResult(RESULT_OK, intent);
		} else {
			par.setResult(RESULT_OK, intent);
		}
		finish();
	}

	/**
	 * The confirmation dialog is built on the first click and reused after that. Its positive
	 * button sends the delete request for mItem.Id and closes the dialog.
	 */
	private final View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
		final private View.OnClickListener onPositiveButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String url = UrlHelper.getQnaDeleteUrl(mItem.Id);
				mQnaExecutor = new QnaExecutor(QnaActivity.this,
						mProgressWheelUpdater, MODE_DELETE, url, mItem);
				mQnaExecutor.execute();
				dialog.dismiss();
			}
		};

		MyAlertDialog dialog = null;

		@Override
		public void onClick(View v) {
			if (dialog == null) {
				dialog = DialogHelper.initYesNoDialog(QnaActivity.this,
						getString(R.string.msg_delete_confirm),
						onPositiveButtonListener);
			}
			DialogHelper.safeShow(QnaActivity.this, dialog);
		}
	};

	private final View.OnClickListener exitWithoutSavingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private final View.OnClickListener modifyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMode(QnaActivity.MODE_MODIFY);
		}
	};;

	/**
	 * Header save button. It validates the text, copies it into mItem and sends the write request,
	 * passing displayMode (create or modify) as the executor's mode.
	 */
	private final View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {

		private boolean validateTitleData(String title) {
			if (StringHelper.isNullOrWhitespace(title)) {
				DialogHelper.showAlertDialog(QnaActivity.this,
						R.string.msg_enter_title);
				return false;
			}

			return true;
		}

		private boolean validateContentData(String content) {
			if (StringHelper.isNullOrWhitespace(content)) {
				DialogHelper.showAlertDialog(QnaActivity.this,
						R.string.msg_enter_content);
				return false;
			}

			return true;
		}

		@Override
		public void onClick(View v) {
			final String title = QnaTitleText.getText().toString();
			final Editable written = QnaContent.getText();
			final boolean titleChecked = validateTitleData(title);
			// content is only checked once the title is valid
			final boolean contentChecked = titleChecked
					&& validateContentData(written.toString());

			// mItem is written only when both checks pass, so a failed validation leaves it
			// unchanged and sends nothing.
			if (titleChecked && contentChecked) {
				mItem.Title = title;
				mItem.setContent(written);
				final String url = UrlHelper.getQnaWriteUrl(mItem);
				mQnaExecutor = new QnaExecutor(QnaActivity.this,
						mProgressWheelUpdater, displayMode, url, mItem);

				mQnaExecutor.execute();
			}
		}
	};

	/**
	 * Cancel on the progress dialog stops the running request. If that request was the view-mode
	 * fetch, the activity finishes rather than staying open with no loaded post.
	 */
	private View.OnClickListener onQnaExecutorCancelled = new View.OnClickListener() {
		public void onClick(View view) {
			mQnaExecutor.safeCancel();

			if (mQnaExecutor.mode == MODE_VIEW) {
				finish();
			}
		}
	};

	private void initializeData() {
		final Intent intent = getIntent();
		// A missing extra means read mode. View and modify take the post from the "BoardListItem"
		// extra, while create and any other value start from an empty BoardListItem.
		displayMode = intent.getIntExtra("DisplayMode", MODE_VIEW);

		switch (displayMode) {
		case MODE_VIEW:
		case MODE_MODIFY:
			mItem = intent.getParcelableExtra("BoardListItem");
			break;
		default:
			mItem = new BoardListItem();
			break;
		}

		// This must exist before initializeViews runs, because initializeViews calls setMode,
		// which posts this runnable.
		asyncSetMode = new AsyncSetMode();

		mProgressWheelUpdater = new ProgressWheelUpdater(mHandler);

	}

	protected void initializeViews() {
		dimension = ViewDimension.getInstance();
		ResizeWorkaround.lockHeight(this, dimension);

		mProgressWheelUpdater.initDialog(this, onQnaExecutorCancelled);

		final View.OnFocusChangeListener onEditorFocusChangeListener = ResizeWorkaround
				.getFocusChangeListener(this);
		
		QnaTitleText = (EditText) findViewById(R.id.QnaTitleText);
		QnaTitleText.setOnFocusChangeListener(onEditorFocusChangeListener);
		QnaTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(this, R.dimen.detail_fragment_heading_font));

		QnaSubTitleText = (TextView) findViewById(R.id.QnaSubTitleText);
		QnaSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension
				.getScaledPx(this, R.dimen.master_list_item_desc_font));

		QnaSubTitleText.setVisibility(View.GONE);

		QnaContent = (EditText) findViewById(R.id.QnaContent);
		QnaContent.setText("");
		QnaContent.setOnFocusChangeListener(onEditorFocusChangeListener);
		QnaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				dimension.getScaledPx(this, R.dimen.sub_note_content_font));

		modeLayout = findViewById(R.id.qna_mode_layout);
		final View qnaModifyBtn = modeLayout.findViewById(R.id.QnaModifyBtn);
		qnaModifyBtn.setOnClickListener(modifyOnClickListener);
		final View qnaDeleteBtn = modeLayout.findViewById(R.id.QnaDeleteBtn);
		qnaDeleteBtn.setOnClickListener(deleteOnClickListener);

		final View header = NavigationBarHelper.init(QnaActivity.this,
				R.drawable.main_title_inquiry,
				R.drawable.main_title_save_button, rightButtonOnClickListener);

		QnaSaveBtn = header.findViewById(R.id.navigation_right);

		// The requested mode's layout is posted before any fetch starts, and loadItem fills the
		// fields when the fetch returns.
		setMode(displayMode);

		final String url;

		// View and modify both start with a MODE_VIEW fetch of the post by its Id.
		switch (displayMode) {
		case MODE_VIEW:
		case MODE_MODIFY:
			url = UrlHelper.getQnaViewUrl(mItem.Id);
			mQnaExecutor = new QnaExecutor(this, mProgressWheelUpdater,
					MODE_VIEW, url, mItem);
			mQnaExecutor.execute();
			break;
		default:
			// Reached for create and for any unrecognised mode. Both posted runs read the shared
			// runnable's mode, so both apply MODE_CREATE.
			setMode(MODE_CREATE);
			break;
		}

		// Only large screens track the soft keyboard, requesting a new layout of the root view
		// whenever it opens or closes.
		if (WindowHelper.isLargeScreen()) {
			mKeyboardStateHelper = new SoftKeyboardStateHelper(this);
			mKeyboardStateHelper
					.addSoftKeyboardStateListener(getKeyBoardStateChangeListener());
		}

	}

	/**
	 * Hints are cleared for read mode and set for every other mode right away. The rest of the
	 * switch is posted to the title field, so it runs later on the UI thread, not inside this
	 * call.
	 */
	private void setMode(int mode) {
		if (mode == QnaActivity.MODE_VIEW) {
			QnaTitleText.setHint("");
			QnaContent.setHint("");
		} else {
			QnaTitleText.setHint(R.string.qNa_title_hint);
			QnaContent.setHint(R.string.qNa_description_hint);
		}

		asyncSetMode.mode = mode;
		QnaTitleText.post(asyncSetMode);
	}

	private SoftKeyboardStateHelper.SoftKeyboardStateListener getKeyBoardStateChangeListener() {
		return new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
			@Override
			public void onSoftKeyboardOpened(View rootView, int keyboardHeightInPx) {
				rootView.requestLayout();
			}

			@Override
			public void onSoftKeyboardClosed(View rootView) {
				rootView.requestLayout();
			}
		};
	}

	@Override
	public void errorWhileLoading() {
		finish();
	}

	@Override
	public final void loadItem() {
		// Fills the fields after a successful fetch. The subtitle joins writer and date with a
		// comma and a space, and String.format prints a null writer or date as "null".
		QnaContent.setText(mItem.getContent());
		QnaTitleText.setText(mItem.Title);
		final String subTitle = String.format("%s, %s", mItem.Writer,
				mItem.Date);
		QnaSubTitleText.setText(subTitle);
	}

	@Override
	public void showMessage(int msgSuccess, int msgFailed) {
		// Success shows a toast and finishes with RESULT_OK. Failure only shows a toast and leaves
		// the screen open for another attempt.
		if (mItem.SERVER_RESPONSE_STATE) {
			showToast(getString(msgSuccess));
			finishDirty();
		} else {
			showToast(getString(msgFailed));
		}
	}

	@Override
	public void showToast(final String message) {
		ToastHelper.showToast(QnaActivity.this, message);
	}

	/******************************************************************
	 * Static method
	 ******************************************************************/
	public static void show(Activity activity){
		// The create launch puts no item extra, so initializeData starts from an empty
		// BoardListItem.
		final Intent intent = new Intent(activity, QnaActivity.class);
		intent.putExtra("DisplayMode", MODE_CREATE);
		activity.startActivityForResult(intent, QnaListActivity.ACTIVITY_RESULT);
	}
	
	/**
	 * Results come back to the caller under the QnaListActivity.ACTIVITY_RESULT request code.
	 */
	public static void show(Activity activity, BoardListItem item, int displayMode) {
		final Intent intent = new Intent(activity, QnaActivity.class);
		intent.putExtra("DisplayMode", displayMode);
		intent.putExtra("BoardListItem", item);
		activity.startActivityForResult(intent, QnaListActivity.ACTIVITY_RESULT);
	}
}
