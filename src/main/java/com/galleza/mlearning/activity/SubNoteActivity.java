/*
 * Shows, creates, edits and deletes the note attached to one course section. The two static show
 * methods pack a course item, a section item and a starting mode into the intent, and onCreate
 * reads them back in initializeData before initializeViews wires up the screen. Every mode change
 * goes through setMode, which posts one shared AsyncSetMode runnable that switches the editor
 * between read-only and editable. Fetching, saving and deleting each build an
 * AsyncSubNoteDownloader around the shared mItem, and the activity implements the downloader's
 * callback interface (loadItem, showMessage, showToast, hideInterface). A successful save or
 * delete sets RESULT_OK and closes the screen.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.data.SubNoteListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SubNoteDownloader;
import com.galleza.player.views.SoftKeyboardStateHelper;

public class SubNoteActivity extends FragmentActivity implements SubNoteDownloader.SubNoteInterface,
        ViewDimension.ViewDimensionInterface {
    /**
     * Values of the "DataFrom" extra, which tell initializeData which parcelable to read; any
     * other value, including the default 0 used when the extra is missing, finishes the activity.
     */
    private final static int DATA_FROM_SUBNOTE_LISTITEM = 1;
    private final static int DATA_FROM_LECTURE_LISTITEM = 2;

    /**
     * CREATE and MODIFY make the editor editable, while VIEW and any other value make it
     * read-only; DELETE is only passed to the delete request.
     */
    public final static int MODE_CREATE = 0;
    public final static int MODE_VIEW = 1;
    public final static int MODE_MODIFY = 2;
    public final static int MODE_DELETE = 3;

    public EditText noteContent;
    public TextView secName;
    public View SubNoteSaveBtn;
     /**
      * Assigned only on large screens; the keyboard listener uses it without a null check because
      * that listener is registered only on large screens.
      */
     public TextView mLectureCrsName;
    public TextView mLastSubNoteWrittenDate;
    /**
     * Stays null except on large screens, so every use checks for null first.
     */
    public TextView mLastSubNoteWrittenTitle = null;
    public View modeLayout;

    /**
     * Set from the intent, then updated only at the end of AsyncSetMode.run, so it still holds the
     * old mode until a posted setMode has actually run.
     */
    public int displayMode;
    /**
     * Clearing the key listener is what makes the EditText read-only; this saved copy restores
     * typing when an edit mode is entered again.
     */
    private KeyListener noteContentKeyListener;
    private SubNoteCrsListItem subNoteCrsListItem;
    private SectionListItem sectionListItem;
    /**
     * Note model shared by the views and by every downloader; its content, SecTime and
     * SERVER_RESPONSE_STATE drive what is shown and how a request result is handled.
     */
    private SubNoteListItem mItem;

    AsyncSubNoteDownloader mAsyncSubNoteDownloader;
    private ProgressWheelUpdater mProgressWheelUpdater;

    private Handler mHandler = new Handler();
    private ViewDimension dimension;
    /**
     * A single instance is reused by setMode, and run reads its mode field only when it executes;
     * two setMode calls before the queue runs therefore both apply the later mode.
     */
    private AsyncSetMode asyncSetMode;

    /** Detects when the soft keyboard is opened or closed. */
    private SoftKeyboardStateHelper mKeyboardStateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.subnote_activity);
        // Views are built only when initializeData returns true, because initializeViews
        // dereferences both the section item and the course item.
        if (initializeData())
            initializeViews();
    }

    @Override protected void onResume() {
        super.onResume();
        Logger.setTag(getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the most recently started request is held in this field, so only that one is
        // cancelled here.
        if (mAsyncSubNoteDownloader != null)
            mAsyncSubNoteDownloader.safeCancel();
    }

    @Override
    public void onBackPressed() {
        // With unsaved text, the prompt's yes button runs the same save as the title-bar button,
        // and its no button runs exitSavingListener. Without changes, a small screen in modify
        // mode drops back to view mode instead of leaving.
        if (mItem.isDirty(noteContent.getText())) {
            final MyAlertDialog dialog = DialogHelper.initYesNoDialog(this,
                    getString(R.string.msg_want_to_save_changes),
                    rightButtonOnClickListener, exitSavingListener);
            dialog.show();
        } else if (!WindowHelper.isLargeScreen() && this.displayMode == MODE_MODIFY) {
            WindowHelper.hideSoftInput(this);
            setMode(MODE_VIEW);
        } else
            super.onBackPressed();
    }

    @Override
    public ViewDimension getViewDimension() { return dimension; }

    /**
     * When the activity is embedded in a parent, the result goes to the parent, otherwise to
     * itself; the empty intent only signals that the note changed.
     */
    final void finishDirty() {
        Intent i = new Intent();
        Activity parent = getParent();
        if (parent == null)
            setResult(RESULT_OK, i);
        else
            parent.setResult(RESULT_OK, i);
        finish();
    }

    private boolean initializeData() {
        Intent intent = getIntent();
        // A missing DataFrom gives 0 and takes the default branch; a missing DisplayMode starts in
        // view mode.
        int dataFrom = intent.getIntExtra("DataFrom", 0);
        displayMode = intent.getIntExtra("DisplayMode", MODE_VIEW);

        switch (dataFrom) {
            case DATA_FROM_SUBNOTE_LISTITEM:
                subNoteCrsListItem = intent.getParcelableExtra("SubNoteCrsListItem");
                break;
            case DATA_FROM_LECTURE_LISTITEM:
                LectureListItem lectureListItem = intent.getParcelableExtra(Const.LECTURES.ARG_CRS_LIST_ITEM);
                if (lectureListItem == null) {
                    finish();
                    return false;
                }
                // Builds the same course item that the other launch path passes in directly,
                // filling the two remaining constructor arguments with an empty string and 0.
                subNoteCrsListItem = new SubNoteCrsListItem(
                        lectureListItem.CrsName, lectureListItem.OpenCrsCode,
                        lectureListItem.CrsCode, lectureListItem.ApplySeq, "",
                        lectureListItem.ProfImageUrl,
                        0);
                break;
            default:
                finish();
                return false;
        }

        sectionListItem = intent.getParcelableExtra(Const.LECTURES.ARG_SEC_LIST_ITEM);
        if (sectionListItem == null)
            return false;

        mItem = new SubNoteListItem();
        asyncSetMode = new AsyncSetMode();
        // The progress wheel is driven through mHandler, which is created on the main thread along
        // with the activity.
        mProgressWheelUpdater = new ProgressWheelUpdater(mHandler);
        return true;
    }

    protected void initializeViews() {
        dimension = ViewDimension.getInstance();
        ResizeWorkaround.lockHeight(this, dimension);
        // Cancelling the progress dialog runs onSubNoteDownloaderCancelled.
        mProgressWheelUpdater.initDialog(this, onSubNoteDownloaderCancelled);

        View subNoteBtn = findViewById(R.id.SubNoteBtn);
        // The button may be absent from this layout, hence the null check; it is hidden on this
        // screen when present.
        if (subNoteBtn != null)
            subNoteBtn.setVisibility(View.GONE);

        float descSize = dimension.getScaledPx(this, R.dimen.master_list_item_desc_font);

        View titleBarLayout = findViewById(R.id.title_bar_layout);
        secName = (TextView) titleBarLayout.findViewById(R.id.SubNoteSecName);
        secName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(this, R.dimen.sub_note_title_font));
        secName.setText(sectionListItem.getFormattedSecName());

        mLastSubNoteWrittenDate = (TextView) titleBarLayout.findViewById(R.id.LastSubNoteWrittenDate);
        mLastSubNoteWrittenDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
        mLastSubNoteWrittenDate.setVisibility(View.GONE);
        mLastSubNoteWrittenDate.setText("");

        // The course name, last-written title, extra padding and keyboard listener exist only on
        // large screens; on other screens mLectureCrsName and mLastSubNoteWrittenTitle stay
        // unassigned.
        if (WindowHelper.isLargeScreen()) {
            mLectureCrsName = (TextView) titleBarLayout.findViewById(R.id.LectureCrsName);
            mLectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    dimension.getScaledPx(this, R.dimen.detail_fragment_heading_font));
            mLectureCrsName.setText(subNoteCrsListItem.CrsName);

            mLastSubNoteWrittenTitle = (TextView) titleBarLayout.findViewById(R.id.LastSubNoteWrittenTitle);
            mLastSubNoteWrittenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,descSize);
            mLastSubNoteWrittenTitle.setVisibility(View.GONE);

            View secNameWrapper = findViewById(R.id.SubNoteSecNameWrapper);
            if (secNameWrapper != null) {
                int h = dimension.getScaledPxInt(128f);
                secNameWrapper.setMinimumHeight(h);
            }

            final int px20 = dimension.getScaledPxInt(20f);
            final int px30 = dimension.getScaledPxInt(30f);
            final int px50 = dimension.getScaledPxInt(50f);
            final int px70 = dimension.getScaledPxInt(70f);

            secName.setPadding(px50, 0, 0, 0);
            mLectureCrsName.setPadding(0, 0, 0, px30);
            mLastSubNoteWrittenTitle.setPadding(px20, px20, 0, px30);
            mLastSubNoteWrittenDate.setPadding(0, px20, 0, px30);
            titleBarLayout.setPadding(px70, px50, px70, px50);

            // While the soft keyboard is open the header texts are hidden; when it closes, the
            // date row returns only for a note with a non-blank SecTime.
            mKeyboardStateHelper = new SoftKeyboardStateHelper(this);
            mKeyboardStateHelper.addSoftKeyboardStateListener(getKeyBoardStateChangeListener());
        }

        View.OnFocusChangeListener onEditorFocusChangeListener = ResizeWorkaround.getFocusChangeListener(this);

        noteContent = (EditText) findViewById(R.id.SubNoteContent);
        noteContent.setText("");
        noteContent.setOnFocusChangeListener(onEditorFocusChangeListener);
        noteContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimension.getScaledPx(this, R.dimen.sub_note_content_font));

        modeLayout = findViewById(R.id.subnote_mode_layout);
        View modifyBtn = modeLayout.findViewById(R.id.SubNoteModifyBtn);
        modifyBtn.setOnClickListener(modifyOnClickListener);
        View deleteBtn = modeLayout.findViewById(R.id.SubNoteDeleteBtn);
        deleteBtn.setOnClickListener(deleteOnClickListener);

        View mTitleBarLayout = NavigationBarHelper.init(this, R.drawable.main_title_subnote,
                R.drawable.main_title_save_button, rightButtonOnClickListener);
        SubNoteSaveBtn = mTitleBarLayout.findViewById(R.id.navigation_right);

        // Applies the requested mode first. When the section has no note, the later
        // setMode(MODE_CREATE) wins, and because both posts share asyncSetMode, both runs apply
        // CREATE.
        setMode(displayMode);

        // An existing note is fetched into mItem in view mode, while the mode chosen by the intent
        // stays on screen during loading.
        if (sectionListItem.subnoteAvailable()) {
            final String url = UrlHelper.getSubNoteViewUrl(
                    subNoteCrsListItem.OpenCrsCode,
                    subNoteCrsListItem.CrsCode,
                    subNoteCrsListItem.ApplySeq,
                    sectionListItem.SecNo);
            mAsyncSubNoteDownloader = new AsyncSubNoteDownloader(this,
                    mProgressWheelUpdater, MODE_VIEW, url, mItem);
            mAsyncSubNoteDownloader.execute();
        } else {
            setMode(MODE_CREATE);
        }
    }

    private void setMode(int mode) {
        asyncSetMode.mode = mode;
        // Posting to secName defers the switch to the view's message queue, so it runs after the
        // current call completes rather than inside onCreate or a click handler.
        secName.post(asyncSetMode);
    }

    private SoftKeyboardStateHelper.SoftKeyboardStateListener getKeyBoardStateChangeListener() {
        return new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
            @Override public void onSoftKeyboardOpened(View rootView, int keyboardHeightInPx) {
                mLectureCrsName.setVisibility(View.GONE);
                mLastSubNoteWrittenDate.setVisibility(View.GONE);
                if (mLastSubNoteWrittenTitle != null)
                    mLastSubNoteWrittenTitle.setVisibility(View.GONE);
                rootView.requestLayout();
            }

            @Override public void onSoftKeyboardClosed(View rootView) {
                mLectureCrsName.setVisibility(View.VISIBLE);
                // Example: a SecTime of "  " trims to length 0, so the date and its title stay
                // hidden.
                if (mItem.SecTime != null && mItem.SecTime.trim().length() > 0) {
                    mLastSubNoteWrittenDate.setVisibility(View.VISIBLE);
                    if (mLastSubNoteWrittenTitle != null)
                        mLastSubNoteWrittenTitle.setVisibility(View.VISIBLE);
                }
                rootView.requestLayout();
            }
        };
    }

    private class AsyncSetMode implements Runnable {
        public int mode;

        private void updateViews(boolean editMode) {
            // Edit mode shows the save button and removes the modify/delete bar (GONE). View mode
            // makes the save button INVISIBLE, so it keeps its space, and shows the bar.
            int editVisible = editMode ? View.VISIBLE : View.INVISIBLE;
            int editGone = editMode ? View.GONE : View.VISIBLE;
            if (editMode) {
                // The saved listener exists only after a switch to read-only has happened; before
                // that the editor keeps its original listener.
                if (noteContentKeyListener != null)
                    noteContent.setKeyListener(noteContentKeyListener);
            } else {
                // The listener must be captured before it is cleared, or editing could not be
                // restored later.
                noteContentKeyListener = noteContent.getKeyListener();
                noteContent.setKeyListener(null);
            }

            // The text is reloaded from mItem on every mode switch, so typed text not yet copied
            // into mItem is discarded.
            noteContent.setText(mItem.getContent());
            mLastSubNoteWrittenDate.setText(mItem.SecTime);
            SubNoteSaveBtn.setVisibility(editVisible);
            modeLayout.setVisibility(editGone);
            noteContent.setSelected(editMode);
            if (editMode) {
                noteContent.requestFocus();
                WindowHelper.showSoftInput(SubNoteActivity.this, noteContent);
            } else
                WindowHelper.hideSoftInput(SubNoteActivity.this);
        }

        @Override
        public void run() {
            switch (mode) {
                case MODE_CREATE:
                case MODE_MODIFY:
                    updateViews(true);
                    break;
                case MODE_VIEW:
                default:
                    updateViews(false);
                    break;
            }
            // displayMode is updated after the views, so any handler reading it in between still
            // sees the previous mode.
            displayMode = mode;
        }
    }

    final private View.OnClickListener deleteOnClickListener = new View.OnClickListener() {
        // Built lazily on the first click and reused on later clicks.
        MyAlertDialog dialog = null;
        final View.OnClickListener onPositiveButtonRListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirmation, sends the delete request for this section in MODE_DELETE and
                // dismisses the dialog; the result arrives through showMessage.
                final String url = UrlHelper.getSubNoteDeleteUrl(
                        subNoteCrsListItem.OpenCrsCode,
                        subNoteCrsListItem.CrsCode,
                        subNoteCrsListItem.ApplySeq,
                        sectionListItem.SecNo);
                mAsyncSubNoteDownloader = new AsyncSubNoteDownloader(SubNoteActivity.this,
                        mProgressWheelUpdater, MODE_DELETE, url, mItem);
                mAsyncSubNoteDownloader.execute();
                dialog.dismiss();
            }
        };
        @Override
        public void onClick(View v) {
            if (dialog == null)
                dialog = DialogHelper.initYesNoDialog(SubNoteActivity.this,
                        getString(R.string.msg_delete_confirm), onPositiveButtonRListener);
            DialogHelper.safeShow(SubNoteActivity.this, dialog);
        }
    };

    final private View.OnClickListener exitSavingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Declining to save in modify mode restores the note from mItem and returns to view
            // mode; in any other mode the screen closes without saving.
            if (displayMode == SubNoteActivity.MODE_MODIFY) {
                loadItem();
                WindowHelper.hideSoftInput(SubNoteActivity.this);
                setMode(MODE_VIEW);
            } else
                finish();
        }
    };

    final private View.OnClickListener modifyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setMode(MODE_MODIFY);
        }
    };

    final private View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Blank content stops the save with an alert. Otherwise the text is copied into mItem,
            // the write URL is built from it, and the request carries the current displayMode, so
            // a create and an edit are sent differently.
            final Editable editable = noteContent.getText();
            if (!validateContentData(editable.toString()))
                return;

            mItem.setNoteContent(editable);
            final String url = UrlHelper.getSubNoteWriteUrl(
                    subNoteCrsListItem.OpenCrsCode,
                    subNoteCrsListItem.CrsCode,
                    subNoteCrsListItem.ApplySeq,
                    sectionListItem.SecNo,
                    mItem);
            mAsyncSubNoteDownloader = new AsyncSubNoteDownloader(SubNoteActivity.this,
                    mProgressWheelUpdater, displayMode, url, mItem);
            mAsyncSubNoteDownloader.execute();
        }

        final boolean validateContentData(String content) {
            // Example: "   \n" counts as whitespace only and is rejected.
            if (StringHelper.isNullOrWhitespace(content)) {
                DialogHelper.showAlertDialog(SubNoteActivity.this, R.string.msg_enter_content);
                return false;
            }
            return true;
        }
    };

    class AsyncSubNoteDownloader extends SubNoteDownloader {
        /**
         * Its own copy of the mode lets the cancel listener tell the initial fetch apart from a
         * save or delete.
         */
        private final int mode;
        public AsyncSubNoteDownloader(
                SubNoteActivity activity,
                ProgressWheelUpdater updater,
                int mode, String url, SubNoteListItem item) {
            super(activity, updater, mode, url, item);
            this.mode = mode;
        }
    }

    @Override
    public final void loadItem() {
        // Refreshes the editor and date from mItem, and shows the date and title regardless of
        // whether SecTime is blank.
        noteContent.setText(mItem.getContent());
        mLastSubNoteWrittenDate.setText(mItem.SecTime);
        mLastSubNoteWrittenDate.setVisibility(View.VISIBLE);
        if (mLastSubNoteWrittenTitle != null)
            mLastSubNoteWrittenTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMessage(int msgSuccess, int msgFailed) {
        // Success is read from mItem.SERVER_RESPONSE_STATE. On success the screen closes with
        // RESULT_OK; on failure it stays open with the text intact.
        if (mItem.SERVER_RESPONSE_STATE) {
            showToast(getString(msgSuccess));
            finishDirty();
        } else
            showToast(getString(msgFailed));
    }

    @Override
    public void showToast(String message) {
        ToastHelper.showToast(this, message);
    }

    @Override
    public void hideInterface() {
        // Closes the screen without setting a result, unlike finishDirty.
        finish();
    }

    private View.OnClickListener onSubNoteDownloaderCancelled = new View.OnClickListener() {
        @Override public void onClick(View view) {
            if (mAsyncSubNoteDownloader != null) {
                mAsyncSubNoteDownloader.safeCancel();
                // Only a cancelled fetch leaves the screen; a cancelled save or delete keeps the
                // editor open with its text.
                if (mAsyncSubNoteDownloader.mode == MODE_VIEW) {
                    finish();
                }
            }
        }
    };

    public static boolean show(Context ctx, LectureListItem lectureListItem,
                               SectionListItem sectionListItem,
                               int displayMode) {
        // Returns false without launching when either item is null; true only means startActivity
        // was called.
        if (lectureListItem == null || sectionListItem == null)
            return false;

        Intent intent = new Intent(ctx, SubNoteActivity.class);
        intent.putExtra("DataFrom", DATA_FROM_LECTURE_LISTITEM);
        intent.putExtra("DisplayMode", displayMode);
        intent.putExtra(Const.LECTURES.ARG_CRS_LIST_ITEM, lectureListItem);
        intent.putExtra(Const.LECTURES.ARG_SEC_LIST_ITEM, sectionListItem);
        ctx.startActivity(intent);

        return true;
    }

    /**
     * Same as the other show method, except the course item is passed unchanged under
     * "SubNoteCrsListItem".
     */
    public static boolean show(Context ctx, SubNoteCrsListItem subNoteCrsListItem,
                               SectionListItem sectionListItem,
                               int displayMode) {
        if (subNoteCrsListItem == null || sectionListItem == null)
            return false;

        Intent intent = new Intent(ctx, SubNoteActivity.class);
        intent.putExtra("DataFrom", DATA_FROM_SUBNOTE_LISTITEM);
        intent.putExtra("DisplayMode", displayMode);
        intent.putExtra("SubNoteCrsListItem", subNoteCrsListItem);
        intent.putExtra(Const.LECTURES.ARG_SEC_LIST_ITEM, sectionListItem);
        ctx.startActivity(intent);

        return true;
    }
}
