/*
 * Runs the note panel inside the video player activity. It fetches the note for the current
 * lecture section, shows it read-only, lets the user edit it, and saves or deletes it through
 * SubNoteDownloader. show sets up the editor on first use and starts a view request, and the
 * downloader calls back into loadItem, showMessage, showToast and hideInterface. No field stores
 * read-only versus edit mode; it is read from the back button's visibility, which setReadonlyMode
 * and setEditMode switch along with the save and cancel buttons, the keyboard and the editor's key
 * listener. displayMode tells the next commit and its downloader which request it is.
 */
package com.galleza.player.views;

import android.os.Handler;
import android.text.Editable;
import android.text.method.KeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SubNoteListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.SubNoteActivity;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SubNoteDownloader;

public class SubNoteOverlayLayout implements SubNoteDownloader.SubNoteInterface {
    private final VideoPlayerActivity activity;

    private LectureListItem lecture;

    private SectionListItem section;

    private View mSubNoteLayout;

    private View mSubNoteToolBar;

    private View mSaveButton;

    private View mCancelButton;

    private View mBackButton;

    private View mToolsBackPadding;

    /**
     * Created on the constructing thread and handed to the progress wheel updater in initViews.
     */
    private Handler mHandler = new Handler();

    /**
     * The request in flight; show and commit replace it, and cancelling the progress dialog clears
     * it.
     */
    SubNoteDownloader mSubNoteDownloader = null;

    private ProgressWheelUpdater mProgressWheelUpdater;

    /**
     * Editor width saved when switching to full width, restored on the next size click.
     */
    private int mSubNoteEditorWidth;

    private EditText mSubNoteEditor;

    /**
     * Original key listener captured in ensureViews; read-only mode removes it to block typing,
     * and edit mode puts it back.
     */
    private KeyListener mSubNoteEditorKeyListener;

    private final String mHint;

    /**
     * Spacer weight for read-only mode, holding the weights of the hidden save and cancel buttons.
     */
    private float mReadonlyToolsModePadding;

    /**
     * Spacer weight for edit mode, holding the weights of the hidden back button and its padding.
     */
    private float mEditModeToolsPadding;

    private LinearLayout.LayoutParams mToolsPadding;

    // 0: insert, 1: read, 2: update, 3: delete
    public int displayMode;

    private static final int mReadonlyMaxLines = 100;

    private static final int mEditModeMaxLines = 5;

    /**
     * Filled by the view request and by commit; its content is what rollBack restores.
     */
    private final SubNoteListItem mItem;

    /**
     * Replaces the lecture and section used to build the next view, write or delete URL; nothing
     * is reloaded here.
     */
    public void init(LectureListItem lecture, SectionListItem section) {
        this.lecture = lecture;
        this.section = section;
    }

    /**
     * Posted from setEditMode to run on the editor's queue 100 ms later.
     */
    private final Runnable asyncShowSoftInput = new Runnable() {
        public void run() {
            WindowHelper.showSoftInput(activity, mSubNoteEditor);
        }
    };

    /**
     * Looks up the panel views at once, so the activity's layout must already be set; the editor
     * itself is set up later by show.
     */
    public SubNoteOverlayLayout(VideoPlayerActivity activity, LectureListItem lecture, SectionListItem section) {
        this.activity = activity;

        this.lecture = lecture;
        this.section = section;
        this.mHint = activity.getString(R.string.sub_note_hint);
        this.displayMode = SubNoteActivity.MODE_VIEW;
        this.mItem = new SubNoteListItem();
        this.initViews();
    }

    private View.OnLongClickListener onEditorLongClicked = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (isReadonlyMode()) {
                setEditMode();
            }
            // Returning true consumes the long press, so the editor's own long-press handling does
            // not also run.
            return true;
        }
    };

    private View.OnClickListener onSaveClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            commit();
        }
    };

    /**
     * With unsaved changes a confirm dialog comes first: OK rolls back to the stored note in
     * read-only mode, and cancel only closes the dialog and stays in edit mode. The dialog field
     * is replaced on each click and shared by both inner listeners.
     */
    private final View.OnClickListener onCancelClick = new View.OnClickListener() {
        private final View.OnClickListener onOkClick = new View.OnClickListener() {
            public void onClick(View v) {
                rollBack();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        MyAlertDialog dialog = null;
        private final View.OnClickListener onCancelClick = new View.OnClickListener() {
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        public void onClick(View v) {
            if (mItem.isDirty(mSubNoteEditor.getText())) {
                dialog = DialogHelper.initConfirmDialog(activity, activity.getString(R.string.msg_exit_without_saving_confirm), R.drawable.confirm_dialog_button, onOkClick, R.drawable.cancel_dialog_button, onCancelClick);
                DialogHelper.safeShow(activity, dialog);
            } else {
                rollBack();
            }
        }
    };

    private View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.hideSubNote();
        }
    };

    /**
     * Switches the editor between full width and the width saved on the last switch: a width of
     * 400 is saved and replaced by MATCH_PARENT, and the next click sets 400 back.
     */
    private View.OnClickListener onSizeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSubNoteEditor.getLayoutParams();
            if (lp.width == LinearLayout.LayoutParams.MATCH_PARENT) {
                lp.width = mSubNoteEditorWidth;
                v.setBackgroundResource(R.drawable.player_button_size_maximize);
            } else {
                mSubNoteEditorWidth = lp.width;
                lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                v.setBackgroundResource(R.drawable.player_button_size_restore);
            }
            // Applying the current mode again refreshes gravity, line limit, hint and toolbar
            // weights after the width change.
            if (isReadonlyMode()) {
                setReadonlyMode();
            } else {
                setEditMode();
            }
        }
    };

    /**
     * Cancelling the progress dialog stops the request. A cancelled view request has nothing to
     * show, so the panel is hidden, while a cancelled save leaves the editor as it was.
     */
    private View.OnClickListener onSubNoteDownloaderCancelled = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mSubNoteDownloader != null) {
                mSubNoteDownloader.safeCancel();
                if (mSubNoteDownloader.mode == SubNoteActivity.MODE_VIEW) {
                    hideInterface();
                }
                mSubNoteDownloader = null;
            }
        }
    };

    // methods
    final public boolean isReadonlyMode() {
        // setReadonlyMode shows the back button and setEditMode hides it, so its visibility stands
        // for the mode.
        return mBackButton.getVisibility() == View.VISIBLE;
    }

    final public boolean isShowing() {
        return mSubNoteLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks for GONE only, so an INVISIBLE panel counts as neither showing nor not showing.
     */
    final public boolean isNotShowing() {
        return mSubNoteLayout.getVisibility() == View.GONE;
    }

    final public void show() {
        // The editor and progress dialog must exist before the request, whose callbacks write into
        // the editor.
        this.ensureViews();
        String viewUrl = UrlHelper.getSubNoteViewUrl(this.lecture.OpenCrsCode, this.lecture.CrsCode, this.lecture.ApplySeq, section.SecNo);
        mSubNoteDownloader = new SubNoteDownloader(this, mProgressWheelUpdater, SubNoteActivity.MODE_VIEW, viewUrl, mItem);
        mSubNoteDownloader.execute();
        // The panel becomes visible at once while the request is still running.
        mSubNoteLayout.setVisibility(View.VISIBLE);
    }

    final public void hide() {
        if (isReadonlyMode()) {
            hideLayout();
        } else {
            // In edit mode this goes through the cancel flow. That flow may ask for confirmation
            // and returns to read-only mode, but it does not hide the panel.
            mCancelButton.performClick();
        }
    }

    private void hideLayout() {
        mSubNoteLayout.setVisibility(View.GONE);
    }

    final public void commit() {
        Editable editable = mSubNoteEditor.getText();
        // Whitespace-only text for a new note is rejected with a toast and nothing is sent. For a
        // saved note it goes on to the delete below.
        if (StringHelper.isNullOrWhitespace(editable.toString()) && displayMode != SubNoteActivity.MODE_MODIFY) {
            this.showToast(activity.getString(R.string.msg_enter_content));
        } else {
            // Content goes into the item before the URL is built, since the write URL is made from
            // the item.
            mItem.setNoteContent(editable);
            String url;
            // isEmpty also clears whitespace from the editor. An emptied saved note is deleted,
            // not written, and displayMode changes so the downloader handles the result as a
            // delete.
            if (isEmpty()) {
                displayMode = SubNoteActivity.MODE_DELETE;
                url = UrlHelper.getSubNoteDeleteUrl(lecture.OpenCrsCode, lecture.CrsCode, lecture.ApplySeq,
                        section.SecNo);
            } else {
                url = UrlHelper.getSubNoteWriteUrl(this.lecture.OpenCrsCode, this.lecture.CrsCode, this.lecture.ApplySeq, section.SecNo, mItem);
            }
            mSubNoteDownloader = new SubNoteDownloader(this, mProgressWheelUpdater, displayMode, url, mItem);
            mSubNoteDownloader.execute();
        }
    }

    private void rollBack() {
        // Drops edits by reloading the stored note content, then leaves edit mode.
        setText();
        setReadonlyMode();
    }

    private void initViews() {
        mProgressWheelUpdater = new ProgressWheelUpdater(mHandler);
        mSubNoteLayout = this.activity.findViewById(R.id.player_subnote_layout);
        mSubNoteToolBar = mSubNoteLayout.findViewById(R.id.player_subnote_tool_bar);
        mSaveButton = mSubNoteToolBar.findViewById(R.id.player_subnote_save);
        mSaveButton.setOnClickListener(onSaveClick);
        LinearLayout.LayoutParams savePadding = (LinearLayout.LayoutParams) mSaveButton.getLayoutParams();
        mCancelButton = mSubNoteToolBar.findViewById(R.id.player_subnote_cancel);
        mCancelButton.setOnClickListener(onCancelClick);
        LinearLayout.LayoutParams cancelPadding = (LinearLayout.LayoutParams) mCancelButton.getLayoutParams();
        mBackButton = mSubNoteToolBar.findViewById(R.id.player_subnote_back);
        mBackButton.setOnClickListener(onBackClick);
        LinearLayout.LayoutParams backPadding = (LinearLayout.LayoutParams) mBackButton.getLayoutParams();
        mToolsBackPadding = mSubNoteToolBar.findViewById(R.id.player_subnote_tools_back_padding);
        LinearLayout.LayoutParams toolsBackPadding = (LinearLayout.LayoutParams) mToolsBackPadding.getLayoutParams();
        View toolsPadding = mSubNoteToolBar.findViewById(R.id.player_subnote_tools_padding);
        mToolsPadding = (LinearLayout.LayoutParams) toolsPadding.getLayoutParams();
        // Each mode hides two toolbar items and gives their weights to the tools spacer. With
        // spacer 2, save 1 and cancel 1, the read-only spacer becomes 4, so the toolbar's total
        // weight stays the same.
        mReadonlyToolsModePadding = mToolsPadding.weight + savePadding.weight + cancelPadding.weight;
        mEditModeToolsPadding = mToolsPadding.weight + backPadding.weight + toolsBackPadding.weight;
        View size = mSubNoteToolBar.findViewById(R.id.player_button_subnote_size);
        size.setOnClickListener(onSizeClick);
    }

    private void ensureViews() {
        // A non-null editor marks setup as done, so this block runs once and lockHeight adds its
        // weight only once.
        if (mSubNoteEditor == null) {
            ViewDimension dimension = ViewDimension.getInstance();
            this.lockHeight(dimension);
            int px26 = (int) dimension.get26px();
            int px20 = (int) dimension.get20px();
            mSubNoteEditor = (EditText) mSubNoteLayout.findViewById(R.id.player_subnote_editor);
            mSubNoteEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, px20);
            mSubNoteEditor.setPadding(px26, px20, px26, px20);
            mSubNoteEditor.setLineSpacing(dimension.get18px(), 1.0f);
            mSubNoteEditor.setOnLongClickListener(onEditorLongClicked);
            // Captured here, before any mode change can set it to null.
            mSubNoteEditorKeyListener = mSubNoteEditor.getKeyListener();
            mProgressWheelUpdater.initDialog(activity, onSubNoteDownloaderCancelled);
        }
    }

    private void lockHeight(ViewDimension dimension) {
        LinearLayout.LayoutParams lpSubNoteToolBar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dimension.get60px());
        mSubNoteToolBar.setLayoutParams(lpSubNoteToolBar);
        View subNoteEditorLayout = mSubNoteLayout.findViewById(R.id.player_subnote_editor_layout);
        LinearLayout.LayoutParams lpSubNoteLayout = (LinearLayout.LayoutParams) subNoteEditorLayout.getLayoutParams();
        // Adds to the weight set in the layout instead of replacing it.
        lpSubNoteLayout.weight += 60;
    }

    final void setText() {
        mSubNoteEditor.setText(mItem.getContent());
    }

    private String getUnTrimmedText() {
        return mSubNoteEditor.getText().toString();
    }

    private boolean isEmpty() {
        // Whitespace-only text counts as empty and is cleared from the editor, so read-only mode
        // shows the hint, centered.
        boolean empty = this.getUnTrimmedText().trim().length() == 0;
        if (empty) {
            mSubNoteEditor.setText("");
        }
        return empty;
    }

    public final void setReadonlyMode() {
        WindowHelper.setSoftInputModeFixed(activity);
        // A null key listener stops key input while read-only.
        mSubNoteEditor.setKeyListener(null);
        this.setToggleViews(View.VISIBLE, View.GONE, this.isEmpty() ? Gravity.CENTER : (Gravity.TOP | Gravity.LEFT), mReadonlyMaxLines, mHint, mReadonlyToolsModePadding);
        WindowHelper.hideSoftInput(activity);
        this.displayMode = SubNoteActivity.MODE_VIEW;
    }

    public final void setEditMode() {
        WindowHelper.setSoftInputModeResizable(activity);
        this.setToggleViews(View.GONE, View.VISIBLE, Gravity.TOP | Gravity.LEFT, mEditModeMaxLines, "", mEditModeToolsPadding);
        // MODIFY when a stored note exists and CREATE otherwise; only in MODIFY does commit accept
        // blank text and turn it into a delete.
        this.displayMode = mItem.subnoteAvailable() ? SubNoteActivity.MODE_MODIFY : SubNoteActivity.MODE_CREATE;
        mSubNoteEditor.setKeyListener(mSubNoteEditorKeyListener);
        mSubNoteEditor.postDelayed(asyncShowSoftInput, 100);
    }

    /**
     * The first visibility applies to the back button and its padding, the second to save and
     * cancel; the spacer weight comes from initViews.
     */
    private void setToggleViews(int readonlyModeVisible, int editModeVisible, int gravity, int maxLines, String hint, float toolsPadding) {
        mBackButton.setVisibility(readonlyModeVisible);
        mToolsBackPadding.setVisibility(readonlyModeVisible);
        mSaveButton.setVisibility(editModeVisible);
        mCancelButton.setVisibility(editModeVisible);
        mSubNoteEditor.setGravity(gravity);
        mSubNoteEditor.setMaxLines(maxLines);
        mSubNoteEditor.setHint(hint);
        mToolsPadding.weight = toolsPadding;
        mSubNoteLayout.invalidate();
    }

    @Override
    public final void loadItem() {
        // Called once a request has filled the item: puts its content in the editor and returns to
        // read-only mode.
        setText();
        setReadonlyMode();
    }

    @Override
    public void showMessage(int msgSuccess, int msgFailed) {
        // On failure the mode and the user's text stay as they are, so the save can be tried
        // again.
        if (mItem.SERVER_RESPONSE_STATE) {
            this.showToast(activity.getString(msgSuccess));
            this.setReadonlyMode();
        } else {
            this.showToast(activity.getString(msgFailed));
        }
    }

    @Override
    public void showToast(String message) {
        activity.showToast(message);
    }

    @Override
    public void hideInterface() {
        this.hideLayout();
    }
}
