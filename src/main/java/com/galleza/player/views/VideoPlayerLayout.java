/*
 * Drives a libVLC video surface inside the player activity and keeps it in step with a bound
 * PlaybackService. When the service connects or the activity resumes, a START_PLAYBACK message on
 * the main-thread handler leads to loadVideoPlayer, which re-attaches an already started player,
 * plays a resolved URL directly, or asks the activity to resolve the section URL and then return
 * through loadAsyncCallback. The service's updateProgress callbacks feed setOverlayProgress, the
 * activity's progress bar and the Wi-Fi stats task, and re-arm a stall watchdog that shows the
 * progress wheel and then retries playback. Surface size is recomputed from the video geometry,
 * the decor view size and the chosen size mode whenever any of these change. The activity must
 * forward its lifecycle calls here, and stop tears down the listeners, callbacks and surfaces that
 * startPlayback set up.
 */
package com.galleza.player.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.galleza.android.views.ProgressWheel;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.player.loggers.AsyncStatsTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidDevices;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.vlc.MediaWrapper;
import org.videolan.vlc.PlaybackService;
import org.videolan.vlc.gui.PlaybackServiceActivity;
import org.videolan.vlc.util.VLCHelper;
import org.videolan.vlc.util.VLCInstance;

public class VideoPlayerLayout implements IVLCVout.Callback,PlaybackService.Client.Callback, LibVLC.HardwareAccelerationError, PlaybackService.Callback {

	/**
	 * Values of Message.what for messages sent to mHandler.
	 */
	private static final int SHOW_PROGRESS = 2;
	private static final int START_PLAYBACK = 4;
	private static final int STOP_PLAYBACK = 5;
	private static final int CHECK_VIDEO_TRACKS = 7;

	/**
	 * Size modes read by changeSurfaceLayout; changeScreenSize cycles only through BEST_FIT, FILL
	 * and ORIGINAL.
	 */
	private static final int SURFACE_BEST_FIT = 0;
	private static final int SURFACE_FIT_HORIZONTAL = 1;
	private static final int SURFACE_FIT_VERTICAL = 2;
	public static final int SURFACE_FILL = 3;
	private static final int SURFACE_16_9 = 4;
	private static final int SURFACE_4_3 = 5;
	public static final int SURFACE_ORIGINAL = 6;

	/**
	 * Set once startPlayback finishes its full setup; later START_PLAYBACK messages then take the
	 * re-attach path, and stop does nothing while it is false.
	 */
	private boolean mPlaybackStarted = false;
	/**
	 * True while the vout has views attached; cleared by onSurfacesDestroyed and stop, so stop
	 * calls detachViews only when there is something to detach.
	 */
	private boolean mSurfacesAttached = false;

	private int mCurrentSize = SURFACE_BEST_FIT;

	/**
	 * Reapplied in play(), on each Playing event and on each auto-retry, so the chosen rate holds
	 * when the service restarts playback.
	 */
	private float mSpeedRate = 1.0f;

	/**
	 * Stall detection state: mTimeCounter counts consecutive progress ticks in which the time did
	 * not pass mPreviousTime. Starting at -1 lets a first reading of 0 count as progress.
	 */
	private int mPreviousTime = -1;
	private int mTimeCounter = 0;
	/**
	 * Last known position in milliseconds; updated by progress ticks and by seekPosition, and kept
	 * when the player reports a time of 0 or less.
	 */
	private int mTime = -1;
	/**
	 * Media length in milliseconds, set by loadAsyncCallback or, for MES media with no known
	 * length, read from the service on the first Playing event.
	 */
	private long mPlayLength = 0;


	private String mPlayFilePath = null;
	private String mRealUrl = null;
	/**
	 * Key handed to MediaWrapper for non-HLS URLs; loadMedia passes an empty key for HLS.
	 */
	private String mKey = "";

	private boolean mIsRemote;
	private boolean mIsMES;
	private boolean mIsHLS;
	/**
	 * Counts progress ticks; onBackPressed returns true only after two or more.
	 */
	private long mRunningTime = 0;
	private boolean mMediaPlayerLoaded = false;

	/**
	 * setVideoRepeatMode steps NON to START (marks start) to END (marks end) and back to NON; in
	 * END, setOverlayProgress jumps back to the start.
	 */
	static final int MEDIA_PLAYER_REPEAT_STATE_START = 1;
	static final int MEDIA_PLAYER_REPEAT_STATE_END = 2;
	private static final int MEDIA_PLAYER_REPEAT_STATE_NON = 0;

	private int mRepeatStart = 0;
	private int mRepeatEnd = 0;
	private int mRepeatState = MEDIA_PLAYER_REPEAT_STATE_NON;

	/**
	 * One reusable runnable, so a new backward HLS seek can cancel a pending one before it runs.
	 */
	private final HlsBackSeekHack hlsBackSeekHack = new HlsBackSeekHack();
	
	private class HlsBackSeekHack implements Runnable {
		public long position;

		@Override
		public void run() {
			VideoPlayerLayout.this.setPlayerTime(position);
		}
	}

	/**
	 * Refreshes mTime from setOverlayProgress and reposts itself on the frame every second until
	 * its callbacks are removed.
	 */
	private Runnable AsyncOverlayUpdater = new Runnable() {
		@Override
		public void run() {
			mTime = setOverlayProgress();
			mSurfaceFrame.postDelayed(AsyncOverlayUpdater, 1000);
		}
	};

	private Runnable AsyncSurfaceLayoutChanger = new Runnable() {
		@Override
		public void run() {
			changeSurfaceLayout();
		}
	};
	
	/**
	 * Posted two seconds after each progress update. If no newer update cancels it, it shows the
	 * wheel, hides the controls and schedules the first auto-retry eight seconds later.
	 */
	private Runnable AsyncShowProgressWheel = new Runnable() {
		@Override
		public void run() {
			showProgressWheel();
			activity.playbackControlsHide();
			mSurfaceView.postDelayed(AsyncAutoRetry, 8000);
		}
	};
	
	private LectureListItem lecture;
	private SectionListItem section;

	/**
	 * Restarts playback with pause, setRate and play, then reschedules itself every ten seconds
	 * until updateProgress, EndReached or stop removes it. Example: last update at 0 s, wheel at 2
	 * s, retries at 10 s, 20 s, 30 s.
	 */
	private Runnable AsyncAutoRetry = new Runnable() {
		@Override
		public void run() {
			if(mService==null || activity==null || mSurfaceView == null) {
				return;
			}
			mService.pause();
			mService.setRate(mSpeedRate);
			mService.play();
			activity.showToast("Re-Connecting");
			mSurfaceView.postDelayed(AsyncAutoRetry,10000);
		}
	};

	/**
	 * Shared LibVLC instance held by VLCInstance.
	 */
	private static LibVLC LibVLC() {
		return VLCInstance.get();
	}

	/**
	 * Restarts the stats task on each Wi-Fi network state change and starts a new one only while
	 * connected. updateProgress passes it the current time and log message.
	 */
	private final class WifiStateReceiver extends BroadcastReceiver {
		private final VideoPlayerActivity activity;
		private final IntentFilter intentFilter;
		private boolean isRegistered = false;
		private AsyncStatsTask asyncStatsTask;

		public WifiStateReceiver(VideoPlayerActivity activity) {
			this.activity = activity;
			this.intentFilter = new IntentFilter();
			this.intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				// Cancelling before any possible start keeps at most one task alive per receiver.
				this.asyncStatsTask = AsyncStatsTask.safeCancel(this.asyncStatsTask);
				if (info.isConnected()) {
					this.asyncStatsTask = AsyncStatsTask.safeStart(activity, isRemote());
				}
			}
		}

		/**
		 * Called from onResume; a leftover task is cancelled before the receiver listens again.
		 */
		public void registerReceiver() {
			this.asyncStatsTask = AsyncStatsTask.safeCancel(this.asyncStatsTask);
			this.activity.registerReceiver(this, this.intentFilter);
			this.isRegistered = true;
		}

		/**
		 * Called from onPause; cancels the task, and unregisters only if registerReceiver has run.
		 */
		public void unregisterReceiver() {
			this.asyncStatsTask = AsyncStatsTask.safeCancel(this.asyncStatsTask);
			if (this.isRegistered) {
				this.activity.unregisterReceiver(this);
			}
		}
		
		/**
		 * Both setters ignore calls while no task is running; setMessage also ignores a null
		 * message.
		 */
		public void setTime(int time){
			if(this.asyncStatsTask!=null){
				this.asyncStatsTask.setTime(time);
			}
		}
		
		public void setMessage(String message){
			if (message != null && this.asyncStatsTask!=null) {
				this.asyncStatsTask.setMessage(message);
			}
		}
	}

	private FrameLayout mSurfaceFrame;
	private SurfaceView mSurfaceView;
	private View mSurfaceCurtain;
	private View.OnLayoutChangeListener mOnLayoutChangeListener;
	private ProgressWheel mProgressWheel;

	private int mVideoHeight;
	private int mVideoWidth;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	private int mSarNum;
	private int mSarDen;
	
	@Override
	public void eventHardwareAccelerationError() {
		// Handle errors with hardware acceleration
		this.encounteredError();
	}

	private PlaybackService mService;
	private final PlaybackServiceActivity.Helper mHelper;
	private final VideoPlayerActivity activity;
	private final boolean loggingRateEnabled;
	private final WifiStateReceiver wifiStateReceiver;

	/**
	 * Looks up its views right away, so the activity's layout must already be inflated. The wheel
	 * is shown and the controls are locked until the first progress tick.
	 */
	public VideoPlayerLayout(VideoPlayerActivity activity, LectureListItem lecture, SectionListItem section) {
		this.activity = activity;
		this.lecture = lecture;
		this.section = section;
		final int loggingMode = PreferenceHelper.Settings.getLoggingMode();
		this.loggingRateEnabled = AsyncStatsTask.isLoggingRateEnabled(loggingMode);
		this.wifiStateReceiver = new WifiStateReceiver(this.activity);
		this.mHelper = new PlaybackServiceActivity.Helper(this.activity, this);
		this.initViews();
	}
	
	/**
	 * Resets time, length and key, stops a loaded player, then reads the new section's URL.
	 * loadVideoPlayer reads mPlayFilePath, so init must run before the first START_PLAYBACK is
	 * handled.
	 */
	public void init(SectionListItem section) {
		this.mTime = 0;
		this.mPlayLength = 0;
		this.mKey = "";
		if (this.mMediaPlayerLoaded) {
			this.stop();
		}
		this.section = section;
		this.initData();
	}	

	/**
	 * Applies density-scaled sizes from ViewDimension to the wheel and requests a re-layout.
	 */
	public void postInit(ViewDimension vd) {
		this.mProgressWheel.setRimWidth(vd.get7px());
		this.mProgressWheel.setArcWidth(vd.get15px());
		this.mProgressWheel.setArcLength(vd.get60px());
		this.mProgressWheel.requestLayout();	
	};

	/**
	 * Posted rather than run directly, so the layout is computed after work already queued on the
	 * UI thread.
	 */
	private void setSurfaceSize() {
		this.mSurfaceFrame.post(this.AsyncSurfaceLayoutChanger);
	}
	
	/**
	 * Three cases. Paused HLS: play briefly, stop and finish. Activity finishing: stop. Otherwise
	 * the app is going to the background: show the service notification and hide the surface. In
	 * the first two cases, a position within 14 s of the end is reset to 0, e.g. length 600000 and
	 * time 590000 give 10000 <= 14000.
	 */
	public final void onPause() {
		if (this.mIsHLS && !this.mService.isPlaying()) {
			if ((this.mPlayLength - this.mTime) <= 14000) {
				this.mTime = 0;
			}
			this.mService.play();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Logger.printStackTrace(e);
			}
			this.stop();
			this.activity.finish();
		} else if (this.activity.isFinishing()) {
			if ((this.mPlayLength - this.mTime) <= 14000) {
				this.mTime = 0;
			}
			this.stop();
		} else {
			if(this.mService!=null){				
				this.mService.showNotification();
			}
			this.mSurfaceView.setVisibility(View.GONE);
		}
		// The receiver is unregistered in every case and registered again in onResume.
		this.wifiStateReceiver.unregisterReceiver();
	}
	
	/**
	 * Without a service nothing is sent here; onConnected sends START_PLAYBACK once binding
	 * completes.
	 */
	public final void onResume() {
		if (this.mService != null) {
			this.mHandler.sendEmptyMessage(START_PLAYBACK);
		}
		this.wifiStateReceiver.registerReceiver();
	}
	
	public final void onStart() {
		this.mHelper.onStart();
	}
	
	public final void onStop() {
		this.mHelper.onStop();
	}
	
	public final void onConfigurationChanged() {
		setSurfaceSize();
	}

	/**
	 * True only after more than one progress tick, i.e. once playback has been running.
	 */
	public boolean onBackPressed() {
		return this.mRunningTime > 1;
	}

	// リスナーを解除します。
	public void onDestroy() {
		this.mHelper.onDestroy();
	}

	// MediaPlayerを設定する
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startPlayback() {
		if (this.mService == null) {
			return;
		}
		//バックグラウンドから復帰する際
		if (mPlaybackStarted) {
			//Serviceがダウンしている場合
			if(mService.getCurrentMediaPosition()<0){
				activity.safeFinish();
			}			
			// Detaching first rebinds the vout to the current surface view instead of stacking a
			// second attachment.
			IVLCVout vlcVout = mService.getVLCVout();
			vlcVout.detachViews();
			vlcVout.setVideoView(mSurfaceView);
			this.mSurfacesAttached = true;
			vlcVout.addCallback(this);
			vlcVout.attachViews();
			mSurfaceView.setKeepScreenOn(true);

			mSurfaceView.setVisibility(View.VISIBLE);
			mService.addCallback(VideoPlayerLayout.this);

			// A paused service sends no progress ticks, so the wheel and locked controls from
			// onPause would otherwise stay.
			if (!mService.isPlaying()) {
				this.hideProgressWheel();
				activity.setEnableOSDControls(true);				
			}
			// Show info overlay if player is not playing
			if (activity.wasPlaying()) {
				activity.play();
			} else {
				activity.seekPosition(getPlayerTime());
				activity.playbackControlsShow();
			}
			return;
		}

		// Enable or disable UI dimming if OS hide hard keys.
		if (AndroidUtil.isICSOrLater()) {

			activity.getWindow().getDecorView()
			        .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				        @Override
				        public void onSystemUiVisibilityChange(int visibility) {
					        // Visibility 0 means the system bars came back; if the user locked the
					        // controls, they are scheduled to hide again.
					        if ((visibility == 0) && activity.isLockedByUser() && !activity.isFinishing()) {
						        activity.playbackControlsDelayHide();
					        }
				        }
			        });
		}

		// Re-layout the surface whenever the frame's bounds change
		if (AndroidUtil.isHoneycombOrLater()) {
			// Created once and reused; stop removes it, and the next first start adds it again.
			if (mOnLayoutChangeListener == null) {
				mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
					private final Runnable mRunnable = new Runnable() {
						@Override
						public void run() {
							changeSurfaceLayout();
						}
					};

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
					        int oldTop, int oldRight, int oldBottom) {
						if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
							// Removing before posting merges several bound changes in one pass
							// into a single re-layout.
							mHandler.removeCallbacks(mRunnable);
							mHandler.post(mRunnable);
						}
					}
				};
			}
			mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
		}

		// Returns early while the video size is still unknown; onNewLayout runs it again once the
		// vout reports one.
		changeSurfaceLayout();

		LibVLC().setOnHardwareAccelerationError(this);
		IVLCVout vlcVout = this.mService.getVLCVout();
		vlcVout.detachViews();
		vlcVout.setVideoView(this.mSurfaceView);
		this.mSurfacesAttached = true;

		vlcVout.addCallback(this);
		vlcVout.attachViews();
		this.mSurfaceView.setKeepScreenOn(true);
		this.mSurfaceView.setVisibility(View.VISIBLE);

		this.loadMedia();

		mPlaybackStarted = true;

		this.mHandler.sendEmptyMessage(SHOW_PROGRESS);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void stop() {
		if (mPlaybackStarted) {
			mPlaybackStarted = false;
			this.mMediaPlayerLoaded = false;
			this.mHandler.removeCallbacksAndMessages(null);
			this.mSurfaceView.removeCallbacks(AsyncAutoRetry);
			this.mSurfaceView.removeCallbacks(AsyncShowProgressWheel);

			if (AndroidUtil.isHoneycombOrLater() && this.mOnLayoutChangeListener != null) {
				this.mSurfaceFrame.removeOnLayoutChangeListener(this.mOnLayoutChangeListener);
			}

			if (AndroidUtil.isICSOrLater()) {
				activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
			}
			if (this.mService != null) {
				IVLCVout vlcVout = this.mService.getVLCVout();
				vlcVout.removeCallback(this);
				if (this.mSurfacesAttached) {
					vlcVout.detachViews();
				}
				this.mSurfaceView.setKeepScreenOn(false);
				this.mSurfaceView.setVisibility(View.GONE);
				this.mSurfacesAttached = false;
				this.mService.removeCallback(VideoPlayerLayout.this);
				this.mService.stopAsync();
				this.mPlaybackStarted = false;
			}
			LibVLC().setOnHardwareAccelerationError(null);
		}
	}

	public final boolean isPlayerLoaded() {
		return this.mMediaPlayerLoaded;
	}

	public boolean isPlaying() {
		return this.mService!=null && this.mService.isPlaying();
	}

	/**
	 * play, pause and setRate dereference mService, so they need a connected service.
	 */
	public final void play() {
		this.mService.play();
		this.mSurfaceView.setKeepScreenOn(true);
		this.mService.setRate(this.mSpeedRate);
	}

	public final void pause() {
		this.mService.pause();
		this.mSurfaceView.setKeepScreenOn(false);
	}

	public final void setRate(float rate) {
		this.mSpeedRate = rate;
		this.mService.setRate(rate);
	}

	/**
	 * Always records the target in mTime. It forwards to the activity only when loaded and either
	 * playing or MES, and returns true whenever the player is loaded.
	 */
	public final boolean seekPosition(int position) {
		int old_time = mTime;
		mTime = position;
		if (this.isPlayerLoaded()) {
			if (this.isPlaying() || this.mIsMES) {
				this.activity.setPlayerTime(old_time, position);
			}
			return true;
		}
		return false;
	}

	/**
	 * Setting mPreviousTime to 0 lets the next tick count as progress even after a backward jump,
	 * so it is not taken for a stall.
	 */
	public final void seekNext(int position) {
		this.activity.setPlayerTime(this.mTime, position);
		mPreviousTime = 0;
	}

	public final void seekPrevious(int position) {
		this.activity.setPlayerTime(this.mTime, position);
		mPreviousTime = 0;
	}

	/**
	 * Returns false when there is no service, or for non-HLS media whose length is not yet known.
	 */
	public final boolean setPlayerTime(long position) {
		if (mService == null) {
			return false;
		} else if (mIsHLS) {
			// Seeking backwards in HLS: rewind to the start, then seek forward again from the handler
			if (position < this.mService.getTime()) {
				// A backward HLS seek rewinds to 0 first. The posted runnable calls this method
				// again with the same target, and once the service time has dropped the target is
				// no longer behind it.
				this.mHandler.removeCallbacks(hlsBackSeekHack);
				this.mService.setTime(0);
				if (position > 0) {
					this.hlsBackSeekHack.position = position;
					this.mHandler.post(hlsBackSeekHack);
				}
			}
			// HLS targets are rounded down to a multiple of 5 ms, e.g. 12347 becomes 12345.
			long pos = position - (position % (long) 5);
			this.mService.setTime(pos);
		} else if (mService.getLength() > 0) {
			this.mService.setTime(position);
		} else {
			return false;
		}
		return true;
	}

	public boolean isRemote() {
		return this.mIsRemote;
	}

	public boolean isLocal() {
		return !this.mIsRemote;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final void dimStatusBar(boolean dim) {
		if (!AndroidUtil.isKitKatOrLater()) {
			return;
		}
		int visibility = 0;
		int navbar = 0;

		if (dim) {
			visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			if (!AndroidDevices.hasCombBar()) {
				navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				if (AndroidUtil.isKitKatOrLater()) {
					visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
				visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
		}
		if (!dim) {
			visibility |= View.SYSTEM_UI_FLAG_VISIBLE;
		}
		if (AndroidDevices.hasNavBar()) {
			visibility |= navbar;
		}
		activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
	}

	/**
	 * Entry point after the activity's async loader resolves the section URL. It stores the
	 * results and starts playback, which does nothing until a service is connected.
	 */
	public void loadAsyncCallback(AsyncPlayerInitializer asyncInit){
		this.mIsHLS = asyncInit.isHLS();
		this.mIsMES = asyncInit.isMES();
		this.mKey = asyncInit.getKey();
		this.mRealUrl = asyncInit.getUrl();
		this.mPlayLength = asyncInit.getPlayLength();		
		this.startPlayback();
	}	
	
	/**
	 * After init, mPlayLength is 0, so a fresh section goes through the activity's async loader.
	 * The direct http branch reuses a URL resolved earlier, when the length is still set from a
	 * previous loadAsyncCallback.
	 */
	private void loadVideoPlayer() {
		//バックグラウンドから復帰する際
		if(mPlaybackStarted){
			startPlayback();
		//HTTクエリーを取得が成功した場合
		}else if(mPlayFilePath.startsWith("http") && mPlayLength>0){
			startPlayback();
		//asyncInitを起動する場合
		}else{
			this.activity.loadAsync(this.mPlayFilePath, this.mIsRemote);
		}
	}

	/**
	 * Does nothing for a null or empty URL. The media starts at the section's saved position, and
	 * this layout is registered for service callbacks before loading.
	 */
	private void loadMedia() {
		if (mRealUrl != null && mRealUrl.length() > 0) {
			MediaWrapper mediaWrapper;
			if(PathHelper.isHLS(this.mRealUrl)){
				mediaWrapper = new MediaWrapper(Uri.parse(this.mRealUrl),"",lecture,section);
			}else{
				mediaWrapper = new MediaWrapper(Uri.parse(this.mRealUrl),mKey,lecture,section);
			}
			mediaWrapper.setTime(this.section.getSafePosition());			
			mediaWrapper.addFlags(2);
			mediaWrapper.addFlags(1);
			mService.addCallback(VideoPlayerLayout.this);
			mService.load(mediaWrapper);
		}
	}

	/**
	 * Example: pressed at mTime 30000 it marks the start; pressed at 45000 it marks the end.
	 * Pressed at a time before the start, or a third time, it clears both marks. It returns the
	 * new state.
	 */
	public final int setVideoRepeatMode() {
		if (mRepeatState == MEDIA_PLAYER_REPEAT_STATE_NON) {
			this.mRepeatStart = mTime;
			mRepeatState = MEDIA_PLAYER_REPEAT_STATE_START;

		} else if (mRepeatState == MEDIA_PLAYER_REPEAT_STATE_START) {
			if ((mRepeatStart <= mTime)) {
				mRepeatEnd = mTime;
				mRepeatState = MEDIA_PLAYER_REPEAT_STATE_END;
			} else {
				mRepeatState = MEDIA_PLAYER_REPEAT_STATE_NON;
				mRepeatStart = 0;
				mRepeatEnd = 0;
			}
		} else {
			mRepeatState = MEDIA_PLAYER_REPEAT_STATE_NON;
			mRepeatStart = 0;
			mRepeatEnd = 0;
		}
		return mRepeatState;
	}

	/**
	 * Called once per tick. The counter grows while the time stands still; three or more still
	 * ticks show the wheel and disable the OSD. Two still ticks within 9 ms of the end finish the
	 * activity, e.g. length 60000 with mPreviousTime 59995.
	 */
	private int setOverlayProgress() {
		int time = this.getPlayerTime();
		int length = (int)mPlayLength;

		this.mTimeCounter = (time > this.mPreviousTime) ? 0 : this.mTimeCounter + 1;

		/*
		 * The time did not change twice, or anything goes wrong e.g. files with
		 * a condition like the one below might never end because length ==
		 * mTime
		 */
		if (this.mTimeCounter > 1 && (this.mPreviousTime + 9) > length) {
			this.activity.safeFinish();
		}
		if (mTimeCounter < 3) {
			this.hideProgressWheel();
			activity.setVideoProgress(time, length);
			activity.setEnableOSDControls(true);
		} else {
			Logger.w("mTimeCounter..."+mTimeCounter);
			this.showProgressWheel();
			activity.setEnableOSDControls(false);
		}

		// Reaching the repeat end seeks back to the start; resetting mPreviousTime keeps that jump
		// from counting as a stall.
		if (mRepeatState == MEDIA_PLAYER_REPEAT_STATE_END) {
			if (time >= mRepeatEnd) {
				this.activity.setPlayerTime(time, mRepeatStart);
				mPreviousTime = 0;
			}else{
				this.mPreviousTime = time;
			}
		}else{
			this.mPreviousTime = time;			
		}
		++this.mRunningTime;
		// A reading of 0 or less falls back to the last known mTime, so an unready player does not
		// move the progress bar to the start.
		if(time<=0){
			time = this.mTime;
		}
		return time;
	}

	/**
	 * Uses the service time once its length is known, otherwise estimates from the fractional
	 * position and mPlayLength, and returns 0 without a service.
	 */
	private int getPlayerTime(){
		if (mService != null && mService.getLength() > 0) {
			return (int) mService.getTime();			
		} else if(mService != null && mPlayLength > 0) {
			return VLCHelper.positionToTime(mService.getPosition(), mPlayLength);
		}else{
			return 0;					
		}		
	}
	
	/**
	 * Each branch sets one of FULLSCREEN and FORCE_NOT_FULLSCREEN and clears the other, so they
	 * are never set together.
	 */
	public final void setFullScreen(boolean fullscreen) {
		WindowManager.LayoutParams lp = this.activity.getWindow().getAttributes();
		lp.alpha = 1f;
		if (fullscreen) {
			this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		this.activity.getWindow().setAttributes(lp);
	}

	/**
	 * Modes other than the three in the cycle are left unchanged. It re-lays out the surface and
	 * returns the new mode.
	 */
	public final int changeScreenSize() {
		if (this.mCurrentSize == SURFACE_BEST_FIT) {
			this.mCurrentSize = SURFACE_FILL;
		} else if (this.mCurrentSize == SURFACE_FILL) {
			this.mCurrentSize = SURFACE_ORIGINAL;
		} else if (this.mCurrentSize == SURFACE_ORIGINAL) {
			this.mCurrentSize = SURFACE_BEST_FIT;
		}
		changeSurfaceLayout();
		return mCurrentSize;
	}

	@SuppressWarnings("deprecation")
	private void changeSurfaceLayout() {
		int sw = this.activity.getWindow().getDecorView().getWidth();
		int sh = this.activity.getWindow().getDecorView().getHeight();

		// sanity check
		if (this.mService != null) {
			IVLCVout vlcVout = this.mService.getVLCVout();
			vlcVout.setWindowSize(sw, sh);
		}

		double dw = sw;
		double dh = sh;
		boolean isPortrait = WindowHelper.isPortrait();
		// Swaps width and height when the decor view's shape disagrees with the orientation
		// WindowHelper reports, so the fit uses that orientation.
		if ((sw > sh && isPortrait) || (sw < sh && !isPortrait)) {
			dw = sh;
			dh = sw;
		}

		// sanity check
		if (dw * dh == 0 || this.mVideoWidth * this.mVideoHeight == 0) {
			Logger.e("Invalid surface size");
			return;
		}

		// compute the aspect ratio
		double ar, vw;
		// Example: visible 720x576 with SAR 16:15 gives vw 768 and ar 768/576 = 1.333.
		if (this.mSarDen == this.mSarNum) {
			/* No indication about the density, assuming 1:1 */
			vw = this.mVideoVisibleWidth;
			ar = (double) this.mVideoVisibleWidth / (double) this.mVideoVisibleHeight;
		} else {
			/* Use the specified aspect ratio */
			vw = this.mVideoVisibleWidth * (double) this.mSarNum / this.mSarDen;
			ar = vw / this.mVideoVisibleHeight;
		}

		// compute the display aspect ratio
		double dar = dw / dh;

		// Best fit example: a 1920x1080 display (dar 1.778) with ar 1.333 keeps the height, so dw
		// = 1080 * 1.333 = 1440.
		switch (this.mCurrentSize) {
			case SURFACE_BEST_FIT:
				if (dar < ar){
					dh = dw / ar;
				}else {
					dw = dh * ar;
				}
				break;
			case SURFACE_FIT_HORIZONTAL:
				dh = dw / ar;
				break;
			case SURFACE_FIT_VERTICAL:
				dw = dh * ar;
				break;
			case SURFACE_FILL:
				break;
			case SURFACE_16_9:
				ar = 16.0 / 9.0;
				if (dar < ar){
					dh = dw / ar;
				}else{
					dw = dh * ar;
				}
				break;
			case SURFACE_4_3:
				ar = 4.0 / 3.0;
				if (dar < ar){
					dh = dw / ar;
				}else {
					dw = dh * ar;
				}
				break;
			case SURFACE_ORIGINAL:
				dh = this.mVideoVisibleHeight;
				dw = vw;
				break;
		}

		// set display size
		ViewGroup.LayoutParams lp = this.mSurfaceView.getLayoutParams();
		// The surface is scaled by the full-to-visible ratio and the frame is floored to the
		// visible size, so hidden border pixels fall outside the frame. Example: height 1088 with
		// 1080 visible gives a 1088 surface in a 1080 frame.
		lp.width = (int) Math.ceil(dw * this.mVideoWidth / this.mVideoVisibleWidth);
		lp.height = (int) Math.ceil(dh * this.mVideoHeight / this.mVideoVisibleHeight);
		this.mSurfaceView.setLayoutParams(lp);

		// set frame size (crop if necessary)
		lp = this.mSurfaceFrame.getLayoutParams();
		lp.width = (int) Math.floor(dw);
		lp.height = (int) Math.floor(dh);
		this.mSurfaceFrame.setLayoutParams(lp);

		this.mSurfaceView.invalidate();
	}
	
	@Override
	public void onConnected(PlaybackService service) {
		this.mService = service;
		this.mService.hideNotification();
		this.mHandler.sendEmptyMessage(START_PLAYBACK);
	}

	@Override
	public void onDisconnected() {;
		this.mService = null;
	}

	@Override
	public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum,
	        int sarDen) {
		if (width * height == 0){
			return;
		}
		// store video size
		this.mVideoWidth = width;
		this.mVideoHeight = height;
		this.mVideoVisibleWidth = visibleWidth;
		this.mVideoVisibleHeight = visibleHeight;
		this.mSarNum = sarNum;
		this.mSarDen = sarDen;
		changeSurfaceLayout();
	}
	
	@Override
	public void onSurfacesCreated(IVLCVout vlcVout) {
	}

	@Override
	public void onSurfacesDestroyed(IVLCVout vlcVout) {
		this.mSurfacesAttached = false;
	}
	
	@Override
    public void update() {

    }
	
	@Override
	public void updateProgress(String logMessage) {
		this.mSurfaceView.removeCallbacks(AsyncAutoRetry);
		this.mSurfaceView.removeCallbacks(AsyncShowProgressWheel);
		if (this.mService == null || !this.mService.isPlaying()) {
			return;
		}
		this.mTime = setOverlayProgress();
		this.activity.setVideoProgress(this.mTime, (int)this.mPlayLength);
		this.wifiStateReceiver.setMessage(logMessage);
		this.wifiStateReceiver.setTime(mTime);
		this.mSurfaceView.postDelayed(this.AsyncShowProgressWheel,2000);
	}

	@Override
	public void onMediaEvent(Media.Event event) {
	}

	@Override
	public void onMediaPlayerEvent(MediaPlayer.Event event) {
		switch (event.type) {
			case MediaPlayer.Event.Playing:
				if (mService == null) {
					break;
				}
				if (mPlayLength<=0 && mIsMES){
					mPlayLength = mService.getLength();
				}
				activity.setVideoProgress(mTime, (int)mPlayLength);
				this.mMediaPlayerLoaded = true;
				mService.setRate(mSpeedRate);
				activity.enforceStartConstraints();

				if (this.mSurfaceCurtain.getVisibility() == View.VISIBLE) {
					// アルファアニメーションを作成する
					Animation animation = new AlphaAnimation(1, 0);
					animation.setDuration(WindowHelper.isLargeScreen() ? 3000 : 1000);
					animation.setRepeatCount(0);
					// アニメーションはじめる
					this.mSurfaceCurtain.startAnimation(animation);
					this.mSurfaceCurtain.setVisibility(View.GONE);
				}

				Logger.i("MediaPlayerPlaying");
				break;
			case MediaPlayer.Event.Paused:
				Logger.i("MediaPlayerPaused");
				break;
			case MediaPlayer.Event.EndReached:
				this.mSurfaceView.removeCallbacks(AsyncAutoRetry);
				this.mSurfaceView.removeCallbacks(AsyncShowProgressWheel);
				Logger.i("MediaPlayerEndReached");
				this.exitOK();
				break;
			case MediaPlayer.Event.EncounteredError:
				this.encounteredError();
				break;
			case MediaPlayer.Event.Vout:
				if (event.getVoutCount() == 0) {
					Logger.e("Video track lost");
				}
				break;
		}
	}

	/**
	 * Runs on the main looper, so messages sent from service callbacks act on the views on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mService == null) {
				return true;
			}
			switch (msg.what) {
				case START_PLAYBACK:
					loadVideoPlayer();
					break;
				case STOP_PLAYBACK:
					activity.safeFinish();
					break;
				case CHECK_VIDEO_TRACKS:
					if (mService.getVideoTracksCount() < 1 && mService.getAudioTracksCount() > 0) {
						Logger.i("No video track");
					}
					break;
			}
			return true;
		}
	});

	/**
	 * safeFinish is called only if the activity is not already finishing, so a late end or error
	 * event after onPause's finish does not finish it twice.
	 */
	private void exit(int resultCode) {
		if (!this.activity.isFinishing()){
			this.activity.safeFinish();
		}
	}

	private void exitOK() {
		this.exit(Activity.RESULT_OK);
	}

	private void encounteredError() {
		this.exit(Activity.RESULT_CANCELED);
	}

	/**
	 * Reads the section URL and decides remote or local with PathHelper; isRemote also drives the
	 * Wi-Fi stats task.
	 */
	private void initData() {		
		this.mPlayFilePath = this.section.getSecUrl();
		this.mIsRemote = PathHelper.isRemoteMedia(this.mPlayFilePath);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void initViews() {
		this.mSurfaceCurtain = this.activity.findViewById(R.id.player_surface_curtain);
		this.mSurfaceFrame = (FrameLayout) this.activity.findViewById(R.id.player_surface_frame);
		this.mSurfaceView = (SurfaceView) this.mSurfaceFrame.findViewById(R.id.player_surface_vlc);
		this.mProgressWheel = (ProgressWheel)this.activity.findViewById(R.id.player_prepairing);
		this.showProgressWheel();
	}
	
	/**
	 * Shown whenever playback is preparing or stalled; it locks the controls, and
	 * hideProgressWheel unlocks them again.
	 */
	public void showProgressWheel(){
		this.mProgressWheel.setVisibility(View.VISIBLE);
		this.mProgressWheel.spin();
		this.activity.playbackControlsLock();
	}
	
	private void hideProgressWheel(){
		this.activity.playbackControlsUnLock();		
		this.mProgressWheel.stopSpinning();
		this.mProgressWheel.setVisibility(View.INVISIBLE);		
	}
}
