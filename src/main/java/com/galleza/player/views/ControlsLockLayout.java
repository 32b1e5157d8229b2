/*
 * Locks the player's on-screen controls. The lock-on button hides the playback controls and makes
 * a covering layout clickable so that it swallows taps; any tap on that layout shows the unlock
 * button for two seconds. The layout's clickable flag is the lock state, while lockedByUser marks
 * a lock the user set, which only the unlock button can release.
 */
package com.galleza.player.views;

import android.view.View;

import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.Logger;

public class ControlsLockLayout {

	public static final int TWO_SECONDS = 2000;
	private final VideoPlayerActivity activity;

	public ControlsLockLayout(VideoPlayerActivity videoPlayerActivity) {
		activity = videoPlayerActivity;
		initViews();
	}

	private boolean lockedByUser;
	private View mPlayerControlLockLayout;
	private View mPlayerControlLockOn;
	private View mPlayerControlLockOff;

	public final boolean isShowing() {
		return mPlayerControlLockLayout.isClickable();
	}

	private final View.OnClickListener unLockControlsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cleared first because unlockControls releases the lock only when lockedByUser is
			// false.
			lockedByUser = false;
			unlockControls(true);
		}
	};
	private final View.OnClickListener lockControlsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			lockedByUser = true;
			lockControls();
			showLockIcon();
		}
	};
	private final View.OnClickListener lockControlsLayoutClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showLockIcon();
		}
	};

	private Runnable AsyncAutoHide = new Runnable() {
		@Override
		public void run() {
			try {
				mPlayerControlLockOff.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
		}
	};

	public void showLockIcon() {
		if (progressHidden()) {
			mPlayerControlLockOff.setVisibility(View.VISIBLE);
			// Dropping a pending hide before posting restarts the two-second timer on each tap,
			// instead of letting an earlier timer cut it short.
			mPlayerControlLockLayout.removeCallbacks(AsyncAutoHide);
			// hide the unlock button again after two seconds
			mPlayerControlLockLayout.postDelayed(AsyncAutoHide, TWO_SECONDS);
		}
	}

	private boolean progressHidden() {
		// Anything other than VISIBLE, including INVISIBLE and GONE, counts as hidden.
		return !(activity.findViewById(R.id.player_prepairing).getVisibility() == View.VISIBLE);
	}

	public final void lockControls() {
		activity.playbackControlsHide();
		mPlayerControlLockLayout.setClickable(true);
	}

	public final void unlockControls(boolean byUser) {
		// Calls made while lockedByUser is set leave the overlay locked; byUser only decides
		// whether the playback controls are shown.
		if (!lockedByUser) {
			mPlayerControlLockLayout.removeCallbacks(AsyncAutoHide);
			mPlayerControlLockLayout.setClickable(false);
			mPlayerControlLockOff.setVisibility(View.INVISIBLE);
		}
		if (byUser)
			activity.playbackControlsShow();
	}

	public boolean isLockedByUser() {
		return lockedByUser;
	}

	private void initViews() {
		mPlayerControlLockLayout = activity.findViewById(R.id.player_lock_layout);
		mPlayerControlLockLayout.setOnClickListener(lockControlsLayoutClicked);
		mPlayerControlLockOn = activity.findViewById(R.id.player_button_lock_on);
		mPlayerControlLockOn.setOnClickListener(lockControlsClicked);
		mPlayerControlLockOff = mPlayerControlLockLayout.findViewById(R.id.player_button_lock_off);
		mPlayerControlLockOff.setOnClickListener(unLockControlsClicked);
		// Starts unlocked with the unlock button hidden, without showing the playback controls.
		unlockControls(false);
	}
}
