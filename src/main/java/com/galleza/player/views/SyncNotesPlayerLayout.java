/*
 * Connects a video player screen to a drawable notes canvas whose strokes are recorded and
 * replayed in step with the playback time. The constructor wires the note toolbar buttons and the
 * pen and eraser settings panels, but the canvas and stroke player are created only by init, so
 * init must run before setPosition, onResume, onPause, seekTo or destroy. Playback time flows from
 * setPosition into both the canvas and the player, and the player posts UI messages back through
 * UIHandler. Three flags track whether notes are shown, have ever been shown, and whether editing
 * has been opened before.
 */
package com.galleza.player.views;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.galleza.android.graphics.PaintStroke;
import com.galleza.android.views.CanvasView;
import com.galleza.android.views.DrawableCanvasEventListener;
import com.galleza.android.views.DrawableCanvasTouchListener;
import com.galleza.android.views.DrawableCanvasView;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.adapter.PaintStrokePlayer;
import com.galleza.mlearning.helper.DialogHelper;

import java.lang.ref.WeakReference;

public class SyncNotesPlayerLayout {

	private final VideoPlayerActivity activity;

	private LectureListItem lecture;
	private SectionListItem section;

	private CanvasView mNotesCanvas;
	private PaintStrokePlayer mStrokePlayer;
	private View mPlayerSyncNoteToolsLayout;
	private FrameLayout mPlayerSyncNoteLayout;

	private CanvasPenSettingsLayout mPenToolBar;
	private CanvasEraserSettingsLayout mEraserToolBar;
	private CheckBox mPenTool;
	private CheckBox mEraserTool;
	private View mSaveSyncNote;

	private boolean mInitialized = false;

	/**
	 * Strokes drawn by the user reach the player here; strokes with isRecorded set are skipped,
	 * which keeps replayed strokes from being handed back to the player.
	 */
	DrawableCanvasEventListener onDrawableCanvasEvent = new DrawableCanvasEventListener() {

		@Override
		public void onStrokeAdded(PaintStroke paintStroke) {
			if (!paintStroke.isRecorded()) {
				mStrokePlayer.add(0, paintStroke);
			}
		}

		// Runs once the canvas is ready: it applies the saved pen and eraser settings and starts
		// in pen mode. Only after this does showSyncNoteEdit allow editing, through mInitialized.
		@Override
		public void onInitialized(DrawableCanvasView view) {
			int penWidth = PreferenceHelper.Settings.getSyncnotePenSize();
			int penColor = PreferenceHelper.Settings.getSyncnotePenColor();
			int eraserWidth = PreferenceHelper.Settings.getSyncnoteEraserSize();

			view.setPenWidth(penWidth);
			view.setPenColor(penColor);
			view.setEraserWidth(eraserWidth);
			view.setPenMode();

			mStrokePlayer.reset();
			mInitialized = true;
		}
	};

	/**
	 * Asks for confirmation first; only the OK button wipes both the player's strokes and the
	 * canvas. The dialog field is read by both inner listeners, so it must be set before either
	 * can run.
	 */
	private final View.OnClickListener onDeleteClick = new View.OnClickListener() {
		private final View.OnClickListener onOkClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStrokePlayer.clearAll();
				mNotesCanvas.clearAll();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};
		private final View.OnClickListener onCancelClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		};

		MyAlertDialog dialog = null;

		@Override
		public void onClick(View v) {
			dialog = DialogHelper.initConfirmDialog(activity,
					activity.getString(R.string.player_sync_note_delete_confirm),
					R.drawable.confirm_dialog_button, onOkClick, R.drawable.cancel_dialog_button,
					onCancelClick);

			DialogHelper.safeShow(activity, dialog);
		}
	};

	private final View.OnClickListener onSaveClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			activity.onBackPressed();
		}
	};

	/**
	 * First tap while not in pen mode switches to pen and hides any open panel; later taps toggle
	 * the pen panel. For example, from eraser mode, tap one selects pen, tap two opens the pen
	 * panel, and tap three closes it.
	 */
	private final View.OnClickListener onPenToolClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			updateToolButtons(true, false);
			if (!mNotesCanvas.isPenMode()) {
				hideToolbars();
				mNotesCanvas.setPenMode();
			} else {
				if (!mPenToolBar.isShown()) {
					mPenToolBar.show();
				} else {
					hideToolbars();
				}
			}
		}
	};

	private final View.OnClickListener onEraserToolClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			updateToolButtons(false, true);
			if (!mNotesCanvas.isEraserMode()) {
				hideToolbars();
				mNotesCanvas.setEraserMode();
			} else {
				if (!mEraserToolBar.isShown()) {
					mEraserToolBar.show();
				} else {
					hideToolbars();
				}
			}
		}
	};

	/**
	 * The settings panels are built in the constructor, before init creates the canvas, so each
	 * callback checks mNotesCanvas for null.
	 */
	private final CanvasPenSettingsLayout.OnSettingChangedListener onCanvasPenSettingsChangedListener = new CanvasPenSettingsLayout.OnSettingChangedListener() {

		@Override
		public void widthChanged(int width) {
			if (mNotesCanvas != null) {
				mNotesCanvas.setPenWidth(width);
				// Changing width or color also switches back to pen mode, so the new setting takes
				// effect on the next stroke.
				mNotesCanvas.setPenMode();
			}
		}

		@Override
		public void colorChanged(int color) {
			if (mNotesCanvas != null) {
				mNotesCanvas.setPenColor(color);
				mNotesCanvas.setPenMode();

				int resId = getBackgroundResourceForColor(color);
				mPenTool.setBackgroundResource(resId);
			}

		}

		// Maps the chosen pen color to a matching button background. Any color not listed falls
		// through to the yellow drawable.
		private int getBackgroundResourceForColor(int color) {
			int resId;
			switch (color) {
				case Color.RED :
					resId = R.drawable.player_button_syncnote_pen_red;
					break;
				case Color.BLACK :
					resId = R.drawable.player_button_syncnote_pen_black;
					break;
				case Color.WHITE :
					resId = R.drawable.player_button_syncnote_pen_white;
					break;
				case Color.GREEN :
					resId = R.drawable.player_button_syncnote_pen_green;
					break;
				case Color.BLUE :
					resId = R.drawable.player_button_syncnote_pen_blue;
					break;
				case -4144960 :
					resId = R.drawable.player_button_syncnote_pen_gray;
					break;
				default :
					resId = R.drawable.player_button_syncnote_pen_yellow;
					break;
			}
			return resId;
		}
	};

	private final CanvasEraserSettingsLayout.OnSettingChangedListener onCanvasEraserSettingsChangedListener = new CanvasEraserSettingsLayout.OnSettingChangedListener() {

		@Override
		public void widthChanged(int width) {
			if (mNotesCanvas != null) {
				mNotesCanvas.setEraserWidth(width);
				mNotesCanvas.setEraserMode();
			}
		}
	};

	/**
	 * True while the notes overlay is meant to be on screen; updateSyncNoteLayout reads it to show
	 * or remove the outer layout.
	 */
	private boolean mSyncNoteMode = false;

	/**
	 * Stays true until notes are shown once, so showSyncNoteAuto opens them at most on the first
	 * play event.
	 */
	private boolean mIsNeverShown = true;

	private boolean mIsFirstEdit = true;

	/**
	 * Last playback position from setPosition; -1 until the first call. Clear-screen passes it to
	 * the player.
	 */
	private int mTime = -1;

	/**
	 * Field initializers, including the listeners declared further down, run before this body, so
	 * every listener is set before initializeSyncNote attaches them.
	 */
	public SyncNotesPlayerLayout(VideoPlayerActivity activity, LectureListItem lecture, SectionListItem section) {
		this.activity = activity;
		this.lecture = lecture;
		this.section = section;
		initializeSyncNote();
	}

	public void handleStrokePlayerUIMessage(Message msg) {
		mStrokePlayer.handleUIMessage(msg);
	}

	/**
	 * Creates a new stroke player for the given lecture and section. Call this before any method
	 * that uses mStrokePlayer or mNotesCanvas.
	 */
	public void init(LectureListItem lecture, SectionListItem section) {
		this.lecture = lecture;
		this.section = section;
		initCanvasAndSettings();
	}

	public final void setPosition(int time) {
		mTime = time;
		mNotesCanvas.setPosition(time);
		mStrokePlayer.setPosition(time);
	}

	public final void onResume() {
		mStrokePlayer.onResume();
	}

	/**
	 * Commits pending strokes only while the edit toolbar is visible, before the player is paused.
	 */
	public final void onPause() {
		if (isShowingSyncNoteEdit()) {
			mStrokePlayer.commit();
		}
		mStrokePlayer.onPause();
	}

	public final void destroy() {
		mStrokePlayer.destroy();
	}

	public final void seekTo(long time, int delta) {
		mStrokePlayer.seekTo(time, delta);
	}

	/**
	 * Commits strokes before leaving edit mode. mSyncNoteMode is not changed, so the notes stay
	 * visible read-only.
	 */
	public final void hideSyncNoteEdit() {
		mStrokePlayer.commit();
		mNotesCanvas.setReadOnlyMode();
		updateSyncNoteLayout(View.INVISIBLE);
	}

	public final boolean isShowingSyncNoteEdit() {
		return mPlayerSyncNoteToolsLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Does nothing until the canvas has reported onInitialized. The hint toast is shown only on
	 * the first successful call.
	 */
	public final void showSyncNoteEdit() {
		if (mInitialized) {
			if (mIsFirstEdit) {
				mIsFirstEdit = false;
				activity.showToast(activity.getString(R.string.player_sync_note_hint));
			}

			mIsNeverShown = false;
			mSyncNoteMode = true;
			mNotesCanvas.setEditMode();
			updateSyncNoteLayout(View.VISIBLE);
		}
	}

	/**
	 * Shows the notes read-only, with the edit toolbar invisible.
	 */
	public final void showSyncNote() {
		mIsNeverShown = false;
		mSyncNoteMode = true;
		mNotesCanvas.setReadOnlyMode();
		updateSyncNoteLayout(View.INVISIBLE);
	}

	public final void hide() {
		mSyncNoteMode = false;
		mNotesCanvas.setReadOnlyMode();
		updateSyncNoteLayout(View.INVISIBLE);
		hideToolbars();
	}

	public final void hideToolbars() {
		mPenToolBar.hide();
		mEraserToolBar.hide();
	}

	/**
	 * Asks the activity to show notes only if they are off and have never been shown, so a user
	 * who hid them is not overridden.
	 */
	public final void showSyncNoteAuto() {
		if (!mSyncNoteMode && mIsNeverShown) {
			activity.showSyncNote();
		}
	}

	private void initCanvasAndSettings() {

		CanvasView canvas = (CanvasView) activity.findViewById(R.id.canvas);
		canvas.setReadOnlyMode();

		// The handler holds this layout weakly and forwards player messages back through
		// handleStrokePlayerUIMessage.
		mStrokePlayer = new PaintStrokePlayer(new UIHandler(this), canvas, lecture, section);
		mStrokePlayer.init();

		canvas.setDrawableCanvasEventListener(onDrawableCanvasEvent);

		// Marks when the user is writing: down starts writing sync, up or cancel ends it.
		// Returning false leaves the event to the canvas for drawing.
		canvas.setDrawableCanvasTouchListener(new DrawableCanvasTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				MotionEvent motionEvent;

				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN :
						mStrokePlayer.setSyncMode(PaintStrokePlayer.SYNC_MODE_WRITING_ON);
						break;
					case MotionEvent.ACTION_MOVE :
						break;
					case MotionEvent.ACTION_UP :
					case MotionEvent.ACTION_CANCEL :
						mStrokePlayer.setSyncMode(PaintStrokePlayer.SYNC_MODE_WRITING_OFF);
						break;
					default :
						motionEvent = MotionEvent.obtain(event);
						motionEvent.setAction(MotionEvent.ACTION_CANCEL);
						motionEvent.recycle();
						break;
				}

				return false;
			}
		});

		mNotesCanvas = canvas;
	}

	/**
	 * Finds the note views and attaches the listeners. Both settings panels start hidden, and
	 * because mSyncNoteMode is still false the outer note layout starts gone.
	 */
	private void initializeSyncNote() {
		mPlayerSyncNoteLayout = (FrameLayout) activity.findViewById(R.id.player_syncnote_layout);
		mPlayerSyncNoteToolsLayout = mPlayerSyncNoteLayout.findViewById(R.id.player_syncnote_tools_layout);

		CheckBox penTool = (CheckBox) mPlayerSyncNoteToolsLayout.findViewById(R.id.syncnote_pen);
		penTool.setOnClickListener(onPenToolClick);
		// The pen starts checked, matching the pen mode that onInitialized later sets.
		penTool.setChecked(true);
		mPenTool = penTool;

		View eraserTool = mPlayerSyncNoteToolsLayout.findViewById(R.id.syncnote_eraser);
		eraserTool.setOnClickListener(onEraserToolClick);
		mEraserTool = (CheckBox) eraserTool;

		View clearScreen = mPlayerSyncNoteToolsLayout.findViewById(R.id.syncnote_clear_screen);
		clearScreen.setOnClickListener(onClearScreenClick);

		View deleteSyncNote = mPlayerSyncNoteToolsLayout.findViewById(R.id.syncnote_clear_all);
		deleteSyncNote.setOnClickListener(onDeleteClick);

		View saveSyncNote = mPlayerSyncNoteToolsLayout.findViewById(R.id.syncnote_save);
		saveSyncNote.setOnClickListener(onSaveClick);
		mSaveSyncNote = saveSyncNote;

		int penWidth = PreferenceHelper.Settings.getSyncnotePenSize();
		int penColor = PreferenceHelper.Settings.getSyncnotePenColor();
		mPenToolBar = new CanvasPenSettingsLayout(activity, onCanvasPenSettingsChangedListener, penWidth, penColor);

		int eraserWidth = PreferenceHelper.Settings.getSyncnoteEraserSize();
		mEraserToolBar = new CanvasEraserSettingsLayout(activity, onCanvasEraserSettingsChangedListener, eraserWidth);

		mPenToolBar.hide();
		mEraserToolBar.hide();

		updateSyncNoteLayout(View.INVISIBLE);
	}

	/**
	 * Keeps the pen and eraser checkboxes mutually exclusive. Both tool listeners call this before
	 * checking the current mode.
	 */
	void updateToolButtons(boolean penChecked, boolean eraserChecked) {
		mPenTool.setChecked(penChecked);
		mEraserTool.setChecked(eraserChecked);
	}

	/**
	 * The outer layout follows mSyncNoteMode and is gone when it is false, while the argument only
	 * sets the tool row. Callers therefore set mSyncNoteMode before calling this.
	 */
	void updateSyncNoteLayout(int visibility) {
		mPlayerSyncNoteLayout.setVisibility(mSyncNoteMode ? View.VISIBLE : View.GONE);
		mPlayerSyncNoteToolsLayout.setVisibility(visibility);
		mPlayerSyncNoteToolsLayout.invalidate();
	}

	/**
	 * Hands the clear to the player at the current time, marked as a student recording, then
	 * blanks the canvas. The player's stroke history is kept, unlike the delete action.
	 */
	private final View.OnClickListener onClearScreenClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mStrokePlayer.clearScreen(mTime, PaintStrokePlayer.REC_MODE_STUDENT);
			mNotesCanvas.clearAll();
			hideToolbars();
		}
	};

	/**
	 * Static and holding only a WeakReference, so queued messages do not keep the layout
	 * reachable; messages that arrive after the layout is collected are dropped.
	 */
	public static class UIHandler extends Handler {

		private final WeakReference<SyncNotesPlayerLayout> refSyncNotesPlayerLayout;

		public UIHandler(SyncNotesPlayerLayout syncNotesPlayerLayout) {
			refSyncNotesPlayerLayout = new WeakReference<SyncNotesPlayerLayout>(syncNotesPlayerLayout);
		}

		@Override
		public void handleMessage(Message msg) {

			SyncNotesPlayerLayout syncNotesPlayerLayout = refSyncNotesPlayerLayout.get();
			if (syncNotesPlayerLayout != null) {
				// A play or animated-play event first tries to auto-show the notes. A clear event
				// passes straight through, and any other message is ignored and never reaches the
				// player.
				switch (msg.what) {
					case PaintStrokePlayer.MSG_CLEAR_UI_EVENT :
						break;
					case PaintStrokePlayer.MSG_PLAY_UI_EVENT :
					case PaintStrokePlayer.MSG_PLAY_UI_ANIMATED_EVENT :
						syncNotesPlayerLayout.showSyncNoteAuto();
						break;
					default :
						return;
				}
				syncNotesPlayerLayout.handleStrokePlayerUIMessage(msg);
			}
		}
	}
}
