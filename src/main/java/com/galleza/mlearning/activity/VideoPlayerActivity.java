/*
 * Hosts a landscape lecture video player and coordinates the overlay layouts around it. On
 * creation it reads the lecture type, lecture and section from the intent and builds the layouts:
 * a panel bar on large screens, or a bookmark list and sub-note overlay on smaller ones. It then
 * runs post-initialization. The layouts call back into the public methods for playback, seeking,
 * volume, bookmarks, notes and the lesson plan, and the activity passes each change on so the
 * player, controls, sync notes and lesson plan stay at the same position. On pause it saves the
 * section's position and length, cancels any pending async load, and stops the local proxy when
 * the activity is finishing.
 */
package com.galleza.mlearning.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.player.AsyncProgressRateTask;
import com.galleza.player.proxy.MLProxy;
import com.galleza.player.views.AsyncPlayerInitializer;
import com.galleza.player.views.BookmarkAddLayout;
import com.galleza.player.views.BookmarkListLayout;
import com.galleza.player.views.ControlsLockLayout;
import com.galleza.player.views.LessonPlanLayout;
import com.galleza.player.views.OsdLayout;
import com.galleza.player.views.PlaybackControlsLayout;
import com.galleza.player.views.PlayerHelpLayout;
import com.galleza.player.views.PlayerPanelBarLayout;
import com.galleza.player.views.SubNoteOverlayLayout;
import com.galleza.player.views.SyncNotesPlayerLayout;
import com.galleza.player.views.VideoPlayerLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.videolan.vlc.util.Util;

public final class VideoPlayerActivity extends FragmentActivity {
	/**
	 * Chosen once in onCreate, this decides which optional layouts exist: the panel bar on large
	 * screens, the bookmark list and sub-note overlay otherwise. The layouts not built stay null.
	 */
	boolean isLargeLayout;
	private int mLectureType;
	private LectureListItem lecture;
	private SectionListItem section;
	private AsyncPlayerInitializer asyncInit = null;
	/**
	 * Records whether pauseIfPlaying actually paused playback, so callers can decide later whether
	 * to resume.
	 */
	private boolean mWasPlaying = false;
	private MLProxy mKeyProxy;

	// ----------
	public VideoPlayerLayout mVideoPlayerLayout;
	public PlayerHelpLayout mPlayerHelpLayout;
	public ControlsLockLayout mControlsLockLayout;
	public OsdLayout mOsdLayout;
	public PlaybackControlsLayout mPlaybackControlsLayout;
	public SyncNotesPlayerLayout mSyncNotesPlayerLayout;
	public PlayerPanelBarLayout mPlayerPanelBarLayout;
	public BookmarkListLayout mBookmarkListLayout;
	public BookmarkAddLayout mBookmarkAddLayout;
	private SubNoteOverlayLayout mPlayerSubNoteLayout;
	private LessonPlanLayout mLessonPlanLayout;
	
	private AudioManager mAudioManager;
	/**
	 * Cached music stream volume, refreshed after each volume change made through this activity.
	 */
	private int mVol;
	
	private Toast mToast;

	// ----------
	public static void show(Context context, LectureListItem lecture, SectionListItem sectionItem) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra(Const.LECTURES.TYPE, sectionItem.LectureType);
		intent.putExtra(Const.LECTURES.ARG_CRS_LIST_ITEM, lecture);
		intent.putExtra(Const.LECTURES.ARG_SEC_LIST_ITEM, sectionItem);
		context.startActivity(intent);
	}
	/**
	 * Starts the player with no extras, so initializeData sees the default lecture type of 0 and
	 * no lecture or section.
	 */
	public static void show(Context context) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		context.startActivity(intent);
	}
	// ----------
	
	private void showProgressWheelIfStreaming() {
		if(mVideoPlayerLayout.isRemote()) {
			mPlayerPanelBarLayout.hide();
			mVideoPlayerLayout.showProgressWheel();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// On smaller layouts a new intent is ignored. On large layouts the player switches only
		// when the course code or section number differs, so reopening the same section keeps the
		// current playback. Both extras must be present because they are dereferenced here.
		if(isLargeLayout) {
			LectureListItem lecture = intent.getParcelableExtra(Const.LECTURES.ARG_CRS_LIST_ITEM);
			SectionListItem sec = intent.getParcelableExtra(Const.LECTURES.ARG_SEC_LIST_ITEM);
			
			if(!lecture.CrsCode.equals(this.lecture.CrsCode) || sec.SecNo != this.section.SecNo) {
				initializeData(intent);
				setLayoutState();
				initProxy();
				playbackControlsHide();
				showProgressWheelIfStreaming();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_SECURE,
			WindowManager.LayoutParams.FLAG_SECURE
		);

		WindowHelper.setRequestedOrientationCompatLandscape(this);
		super.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.setContentView(R.layout.player);
		
		System.gc();
		
		isLargeLayout = WindowHelper.isLargeScreen();
		
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Data must be read before the layouts are built, because every layout is constructed with
		// the lecture and section.
		initializeData(getIntent());
		initializeLayouts();
		setUpStartConstraints();

		// Runs directly rather than being posted, so post-initialization and the first sync-note
		// display finish within onCreate.
		delayedPostInit.run();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the topmost overlay: the panel bar on large screens, or the sub-note
		// overlay and then the bookmark list on smaller ones. After that it closes bookmark add,
		// sync note edit and help in turn. Only when none is open does the player layout decide
		// whether the activity itself backs out.
		if(isLargeLayout) {
			if(mPlayerPanelBarLayout.isShowing()) {
				mPlayerPanelBarLayout.hide();
				return;
			}
		} else {
			if(mPlayerSubNoteLayout.isShowing()) {
				hideSubNote();
				return;
			}
			if(mBookmarkListLayout.isShowing()) {
				mBookmarkListLayout.hide();
				return;
			}
		}
		if(mBookmarkAddLayout.isShowing()) {
			mBookmarkAddLayout.hide();
		} else if(mSyncNotesPlayerLayout.isShowingSyncNoteEdit()) {
			hideSyncNoteEdit();
		} else if (mPlayerHelpLayout.isShowing()) {
			mPlayerHelpLayout.hide();
		} else {
			if(mVideoPlayerLayout.onBackPressed()) super.onBackPressed();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mVideoPlayerLayout.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mVideoPlayerLayout.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.setTag(VideoPlayerActivity.class);
		
		initProxy();
		playbackControlsHide();

		mVideoPlayerLayout.onResume();
		
		mSyncNotesPlayerLayout.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		playbackControlsHide();
		
		if (asyncInit != null) asyncInit.cancel(true);
		
		// Read before the player layout's onPause so the check reflects the state from before
		// pausing.
		boolean isPlayerLoaded = mVideoPlayerLayout.isPlayerLoaded();

		mVideoPlayerLayout.onPause();
		int position = getPosition();
		
		// The position and length are saved only when a player was loaded, so an unfinished load
		// does not overwrite the section's saved progress. LastTime is stamped only while the
		// network is available.
		if(isPlayerLoaded) {
			long maxLength = mPlaybackControlsLayout.getVideoProgressMax();
			section.SecPosition = position;
			section.SecLength = maxLength;
			if(AppInitialize.networkAvailable()) {
				section.LastTime = System.currentTimeMillis();
			}
			VideoPlayerHelper.saveLastRunTimeForLecture(lecture, section);
		}

		mSyncNotesPlayerLayout.onPause();
		if (isFinishing()) {
			shutDownProxy();
			mSyncNotesPlayerLayout.destroy();
		}
		if (isLargeLayout) mPlayerPanelBarLayout.onPause();

		// Unless background playback is enabled, leaving the screen pauses the video and records
		// whether it was playing.
		boolean isBackgroundable = PreferenceHelper.Settings.isBackgroundPlayback();
		if(!isBackgroundable) {
			pauseIfPlaying();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoPlayerLayout.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key. Volume keys go to this activity's own volume methods so
		// the OSD shows the level, Back uses the overlay-aware onBackPressed, and Menu and Search
		// are swallowed.
		boolean result = true;
		//기기에서 넘어오는 키입력을 받는 메서드로서 오버라이딩함!
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
	    	raisePlayerVolume();
	    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
	    	lowerPlayerVolume();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
			// consumed without action
			return result;
		}
		 
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The player layout is notified before the framework handles the new configuration.
		mVideoPlayerLayout.onConfigurationChanged();
		super.onConfigurationChanged(newConfig);
	}

	private void setUpStartConstraints() {
		if(!isLargeLayout) {
			mPlayerHelpLayout.showGuide();
		}
	}
	
	public final void enforceStartConstraints() {
		
		setEnableOSDControls(true);
		if(isLargeLayout) mPlayerPanelBarLayout.enforceStartConstraints();
		
		// If the help screen is already visible when playback starts, the video is paused behind
		// it.
		if (mPlayerHelpLayout.isShowing()) {
			pauseIfPlaying();
		}
		
	}
	public final int setVideoRepeatMode() {
		return mVideoPlayerLayout.setVideoRepeatMode();
	}
	/*
	 * Sets the player time and moves the sync notes along with it
	 */
	public final void setPlayerTime(int oldPosition, long position) {
		boolean set = mVideoPlayerLayout.setPlayerTime(position);
		// Sync notes move only when the player accepted the new time and the time actually
		// changed. Moving from 5000 to 8000 calls seekTo(8000, 3000), so the notes receive both
		// the target and the signed jump.
		if(!set || oldPosition == position) return;
		mSyncNotesPlayerLayout.seekTo(position, (int)(position - oldPosition));
	}
	
	private void pauseIfPlaying() {
		mWasPlaying = isPlaying();
		if (mWasPlaying) {
			pause();
		}
	}
	public final boolean wasPlaying() {
		return mWasPlaying;
	}
	
	// Video Player
	public final boolean isPlaying() {
		return mVideoPlayerLayout.isPlaying();
	}
	public final void play() {
		mVideoPlayerLayout.play();
		mPlaybackControlsLayout.setVideoPlay();
	}
	public final void pause() {
		mVideoPlayerLayout.pause();
		mPlaybackControlsLayout.setVideoPaused();
		
	}
	/*
	 * Updates the controls, sync notes and lesson plan to the given position
	 */
	public final void setVideoProgress(int position) {
		mPlaybackControlsLayout.setVideoProgressPosition(position);
		mSyncNotesPlayerLayout.setPosition(position);
		mLessonPlanLayout.setPosition(position);
	}
	public final void setVideoProgress(int position, int maxlength) {
		// The maximum is set before the position so the new position is applied against the
		// updated range.
		mPlaybackControlsLayout.setVideoProgressMax(maxlength);
		setVideoProgress(position);
	}

	public final boolean seekPosition(int position) {
		return mVideoPlayerLayout.seekPosition(position);
	}
	public final boolean seekBookmark(final int position) {
		// Playback restarts and the bookmark list closes first. The seek is then posted to the
		// main handler, so it runs after the current message finishes and the result is always
		// reported as true.
		play();
		if(!isLargeLayout) mBookmarkListLayout.hide();
		
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				seekPosition(position);
				setVideoProgress(position);
			}
		});
		return true;
	}
	public final int getPosition() {
		return mPlaybackControlsLayout.getVideoProgressPosition();
	}
	/*
	 * Handles user seeking
	 */
	public final void seekNext(int seconds) {
		int position = getPosition();
		// Offsets are counted in Const.TIME.ONE_SECOND units and clamped to the progress maximum.
		// For example, 55 seconds into a 60 second video, seeking forward 10 seconds gives 65
		// seconds, which is cut back to 60.
		position += (seconds * Const.TIME.ONE_SECOND);
		
		if (position >= mPlaybackControlsLayout.getVideoProgressMax()) {
			position = mPlaybackControlsLayout.getVideoProgressMax();
		}
		
		mVideoPlayerLayout.seekNext(position);
		showToast(String.format(Locale.US, "%d 초 앞으로", seconds));
	}
	public final void seekPrevious(int seconds) {
		int position = getPosition();
		position -= (seconds * Const.TIME.ONE_SECOND);
		
		// Seeking back past the start clamps to 0. For example, from 3 seconds, going back 10
		// seconds lands at 0.
		if (position < 0) {
			position = 0;
		}
		
		mVideoPlayerLayout.seekPrevious(position);
		showToast(String.format(Locale.US, "%d 초 뒤로", seconds));
	}
	public final void setRate(float rate) {
		mVideoPlayerLayout.setRate(rate);
		mPlaybackControlsLayout.setRate(rate);

		showToast(Util.formatRateString(rate));
	}

	/*
	 * Handles Video Player Screen Changes
	 */
	public final int changeScreenSize() {
		return mVideoPlayerLayout.changeScreenSize();
	}
	
    public final void setEnableOSDControls(boolean enabled) {
        mOsdLayout.setEnableOSDControls(enabled);
    }

    //Lock Screen
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void lockScreen() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Display rotations 0 and 1 (0 and 90 degrees) pin normal landscape, and 2 and 3 pin
		// reverse landscape, so locking keeps the screen in its current landscape side.
		switch (display.getRotation()) {
		case 0:
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		}
	}
    //Unlock Screen
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public final void unlockScreen() {
		// Restores sensor landscape, letting the screen flip between the two landscape sides
		// again.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}
	
    public final void showPanelBar() {
		if (isLargeLayout) mPlayerPanelBarLayout.show();
	}
	public final void hidePanelBar() {
		if (isLargeLayout) mPlayerPanelBarLayout.hide();
	}
	private void setEnablePanelKnobs(boolean enabled) {
		if (isLargeLayout) {
			// The panel is hidden before its knobs change. On smaller layouts nothing happens,
			// since no panel bar exists.
			hidePanelBar();
			mPlayerPanelBarLayout.setEnablePanelKnobs(enabled);
		}
	}
	public boolean isPanelBarAnchoredRight() {
		return mPlayerPanelBarLayout.isAnchoredRight();
	}
	public final void showBookmarkAdd() {
		pauseIfPlaying();
		int position = getPosition();
		// A bookmark needs a position above zero, so at the very start an alert dialog is shown
		// instead. Playback is paused either way.
		if(position > 0) {
			mBookmarkAddLayout.show(position);
		} else {
			DialogHelper.showAlertDialog(this, getString(R.string.bookmark_add_fail));
		}
	}
	public final void showInfo() {
		pauseIfPlaying();
		mPlayerHelpLayout.showInfo();
	}
	
	public final void showBookmarkList() {
		if(isLargeLayout) {
			// On large screens the bookmark list is a panel tab, so playback continues. On smaller
			// screens the overlay covers the video and pauses it, and if the list cannot be shown
			// a toast prompts instead.
			play();
			mPlayerPanelBarLayout.show(R.id.player_bar_tab5);
		}
		else {
			if(mBookmarkListLayout.show()) {
				pauseIfPlaying();
			} else {
				showToast(getString(R.string.player_bookmark_add));
			}
		}
	}
	public final void hideSubNote() {
		if(!isLargeLayout) {
			// On smaller screens the video leaves full screen while the sub-note overlay is open
			// and returns to full screen when it closes.
			mVideoPlayerLayout.setFullScreen(true);
			mPlayerSubNoteLayout.hide();
		}
	}
	public final void showSubNote() {
		if(isLargeLayout) {
			mPlayerPanelBarLayout.show(R.id.player_bar_tab4);
		} else {
			mVideoPlayerLayout.setFullScreen(false);
			mPlayerSubNoteLayout.show();
		}
	}
	
	public final void showSyncNoteEdit() {
		mSyncNotesPlayerLayout.showSyncNoteEdit();
		setEnablePanelKnobs(false);
	}
	
	public final void hideSyncNoteEdit() {
		mSyncNotesPlayerLayout.hideSyncNoteEdit();
		setEnablePanelKnobs(true);
	}
	
	public final void showSyncNote() {
		mPlaybackControlsLayout.setSyncNoteShow();
		mSyncNotesPlayerLayout.showSyncNote();
	}
	
	public final void hideSyncNote() {
		mSyncNotesPlayerLayout.hide();
	}
	
	public final void showLessonPlan() {
		mLessonPlanLayout.show();
	}
	
	public final void hideLessonPlan() {
		mLessonPlanLayout.hide();
	}
	
	public final void loadLessonPlan(final int currentPage) {
		mLessonPlanLayout.loadLessonPlan(currentPage);
	}
	
	public final void loadAsync(String playFilePath, boolean isRemote) {
		// The task is kept in asyncInit so onPause can cancel it and loadAsyncCallback can hand it
		// to the player layout. loadAsync therefore has to run before the callback.
		asyncInit = new AsyncPlayerInitializer(this, mLectureType, lecture, section, playFilePath, isRemote, mKeyProxy);
		asyncInit.execute();
	}
	
	public final void loadAsyncCallback() {
		mVideoPlayerLayout.loadAsyncCallback(asyncInit);
	}

	/**
	 * Post-initialization passes the shared ViewDimension to the toast and the layouts. The
	 * controls learn whether lesson plans exist before the lesson plan layout itself is
	 * post-initialized.
	 */
	private Runnable delayedPostInit = new Runnable() {
		@Override 
		public void run() {
			postInit();
			showSyncNote();
		}
		private void postInit() {
			ViewDimension dimension = ViewDimension.getInstance();
			
			ToastHelper.postInit(mToast, dimension);
			mVideoPlayerLayout.postInit(dimension);
			boolean hasLessonPlans = mLessonPlanLayout.hasPlans();
			mPlaybackControlsLayout.setHasLessonPlan(hasLessonPlans);
			mLessonPlanLayout.postInit(dimension);
			if(!isLargeLayout) mBookmarkListLayout.postInit(dimension);
		}
	};

	public final void showToast(String msg) {
		// The toast is placed at the top with a vertical offset supplied by the playback controls.
		int offset = mPlaybackControlsLayout.getToastY();
		mToast.setGravity(Gravity.TOP, 0, offset);
		ToastHelper.setTextAndShow(mToast, msg);
	}

	public void safeFinish() {
		// finish is called only if the activity is not already finishing. Stopping the player goes
		// through runOnUiThread, which runs at once when already on the UI thread and is posted
		// otherwise.
		if(!isFinishing()) finish();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mVideoPlayerLayout.stop();
			}
		});
	}

	private static class ProgressRateAsync extends AsyncProgressRateTask  {
		/**
		 * A weak reference lets the activity be collected while the task is still running, and
		 * onPostExecute returns early if it is gone.
		 */
		private final WeakReference<FragmentActivity> refActivity;
		public ProgressRateAsync(FragmentActivity activity) {
			refActivity = new WeakReference<>(activity);
		}
		
		public static void executeParallel(VideoPlayerActivity activity, String url) {
			ProgressRateAsync prAsync = new ProgressRateAsync(activity);
			prAsync.executeParallel(url);
		}

		@Override
		protected void onPostExecute(String resultCode) {
			FragmentActivity activity = refActivity.get();
			if(activity == null) return;

			// The update time is saved whenever a result arrives, even if the activity is already
			// finishing.
			PreferenceHelper.Offline.putLastRateUpdateTime(System.currentTimeMillis());
			if(!activity.isFinishing()) {
				// Result codes are compared as strings. "3" and "4" are exclusive branches, while
				// "13" and "14" are checked separately. Each shows its own message and then closes
				// the activity.
				if(resultCode.equals("3"))  {
					DialogHelper.showAlertDialogAndKillActivity(activity, R.string.lecture_time_over);
				} else if(resultCode.equals("4")) {
					DialogHelper.showAlertDialogAndKillActivity(activity, R.string.lecture_being_viewed_already);
				}
				if(resultCode.equals("13"))
					DialogHelper.showAlertDialogAndKillActivity(activity, R.string.lecture_not_available);
				if(resultCode.equals("14"))
					DialogHelper.showAlertDialogAndKillActivity(activity, R.string.lecture_illegal_access);
			}
		}
	}

	// ------------------------------------------------
	private void initializeLayouts() {
		mToast = ToastHelper.initToast(this);

		// Only the layouts for the current screen class are created, leaving the others null,
		// which osdClickable and the isLargeLayout checks rely on. setLayoutState then binds the
		// shared layouts to the lecture and section.
		if (isLargeLayout) {
			mPlayerPanelBarLayout = new PlayerPanelBarLayout(this, mLectureType, lecture, section);
		} else {
			mBookmarkListLayout = new BookmarkListLayout(this, lecture, section);
			mPlayerSubNoteLayout = new SubNoteOverlayLayout(this, lecture, section);
		}
		mPlayerHelpLayout = new PlayerHelpLayout(this);
		mLessonPlanLayout = new LessonPlanLayout(this);
		mSyncNotesPlayerLayout = new SyncNotesPlayerLayout(this, lecture, section);
		mPlaybackControlsLayout = new PlaybackControlsLayout(this, section);
		mOsdLayout = new OsdLayout(this);
		mBookmarkAddLayout = new BookmarkAddLayout(this, lecture, section);
		mControlsLockLayout = new ControlsLockLayout(this);
		mVideoPlayerLayout = new VideoPlayerLayout(this, lecture, section);
		setLayoutState();
	}

	/**
	 * Rebinds each layout to the current lecture and section. onNewIntent calls it again when
	 * switching sections, reusing the existing layouts.
	 */
	private void setLayoutState() {
		if(isLargeLayout) mPlayerPanelBarLayout.init(mLectureType, lecture, section);
		else {
			mBookmarkListLayout.init(lecture, section);
			mPlayerSubNoteLayout.init(lecture, section);
		}
		mSyncNotesPlayerLayout.init(lecture, section);
		mPlaybackControlsLayout.init(section);
		mOsdLayout = new OsdLayout(this);
		mBookmarkAddLayout.init(lecture, section);
		mVideoPlayerLayout.init(section);
	}

	/**
	 * Bound to the main looper, so posted work such as the bookmark seek runs on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	public final Boolean osdClickable() {
		// The null checks cover large layouts, where the bookmark list and sub-note overlay are
		// never built and count as not showing. OSD taps are accepted only when no bookmark or
		// sub-note overlay is open.
		return (mBookmarkListLayout == null || mBookmarkListLayout.isNotShowing())
			&& mBookmarkAddLayout.isNotShowing()
			&& (mPlayerSubNoteLayout == null || mPlayerSubNoteLayout.isNotShowing())
			;
	}

	public final void playbackControlsToggle() {
		if (mPlaybackControlsLayout.isShowing()) playbackControlsHide();
		else playbackControlsShow();
	}
	public final void playbackControlsDelayHide() {
		mPlaybackControlsLayout.delayHide();
	}
	public final void playbackControlsShow() {
		if (isLargeLayout) {
			mPlayerPanelBarLayout.activateKnob();
		}
		// The status bar is undimmed while the controls are shown and dimmed again when they are
		// hidden.
		if(mVideoPlayerLayout != null) mVideoPlayerLayout.dimStatusBar(false);
		mPlaybackControlsLayout.show();
		mLessonPlanLayout.showControls();
	}

	public final void playbackControlsHide() {
		if (isLargeLayout) {
			mPlayerPanelBarLayout.deactivateKnob();
		}
		if(mVideoPlayerLayout != null) mVideoPlayerLayout.dimStatusBar(true);
		mPlaybackControlsLayout.hide();
		mLessonPlanLayout.hideControls();
	}
	public final void playbackControlsLock() {
		mControlsLockLayout.lockControls();
	}
	public final void playbackControlsUnLock() {
		mControlsLockLayout.unlockControls(false);
	}
	public boolean isLockedByUser() {
		return mControlsLockLayout.isLockedByUser();
	}
	
	//Increase player volume
	public final int raisePlayerVolume() {
		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mOsdLayout.showVolumeOSD(mVol);
		return mVol;
	}
	//Decrease Player Volume
	public final int lowerPlayerVolume() {
		// At a cached volume of 0 the audio manager is not asked to lower further, and the OSD
		// just shows 0.
		if (mVol > 0) {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		mOsdLayout.showVolumeOSD(mVol);
		return mVol;
	}
	public final void setPlayerVolume(int volume) {
		mVol = volume;
		// Flag 0 sets the volume without the system volume panel, leaving only this activity's
		// OSD.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		mOsdLayout.showVolumeOSD(mVol);
	}
	
	//OSD Brightness
	public final void setPlayerBrightness(float brightness) {
		mOsdLayout.showBrightnessOSD(brightness);
	}

	
	/*
	 * Misc Functions
	 */
	private void initializeData(Intent intent) {
		// A missing type falls back to 0, and missing parcelables come back as null.
		mLectureType = intent.getIntExtra(Const.LECTURES.TYPE, 0);
		lecture = intent.getParcelableExtra(Const.LECTURES.ARG_CRS_LIST_ITEM);
		section = intent.getParcelableExtra(Const.LECTURES.ARG_SEC_LIST_ITEM);
	}
	
	private void initProxy() {
		// A proxy is created only for local playback and only once, so it survives later resumes
		// and section switches.
		if(mVideoPlayerLayout.isLocal() && mKeyProxy == null) {
			mKeyProxy = new MLProxy();
		}
	}
	private void shutDownProxy() {
		// The proxy is stopped only when the activity is finishing and the proxy was started.
		// Clearing the field lets a later initProxy build a new one.
		if(mKeyProxy != null && isFinishing() && mKeyProxy.wasStarted()) {
			mKeyProxy.stop();
			mKeyProxy = null;
		}
	}

}
