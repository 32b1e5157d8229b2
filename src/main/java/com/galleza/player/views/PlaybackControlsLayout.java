/*
 * Drives the video player's on-screen playback controls: a top bar and a bottom bar found inside
 * the activity's player_control view, whose buttons forward to VideoPlayerActivity for play, seek,
 * speed, repeat, screen size, rotation lock, bookmarks, notes, lesson plan and help. Construction
 * looks up the views and wires the listeners; init then sets the section title, the text sizes and
 * the sub-note button. The activity pushes playback state in through the progress, max, rate and
 * play/pause setters. Most listeners call delayHide, so the bars stay up five seconds after the
 * last touch. While the user drags the seek bar, a shared tracking flag blocks progress updates
 * and postpones auto-hide.
 */
package com.galleza.player.views;

import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleza.android.views.CheckableImageButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.SystemUtility;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.Locale;

import org.videolan.vlc.util.Util;

public class PlaybackControlsLayout {
    /**
     * Auto-hide delay in milliseconds, used by every postDelayed of AsyncAutoHide.
     */
    public static final int FIVE_SECONDS = 5000;

    private final VideoPlayerActivity activity;

    private SectionListItem section;

    private View mPlayerControlLayout;
    private View mPlayerControlTopLayout;
    private View mPlayerControlBottomLayout;
    private View mImageButtonVideoComplete;
    private TextView mTextViewTime;
    private TextView mTextViewLength;
    private SeekBar mSeekBarProgress;
    private ImageButton mPlayPause;
    private View mPlayerSpeedUp;
    private View mPlayerSpeedDown;
    private TextView mPlayerSpeed;
    private TextView mVideoTitle;
    private CheckBox mSyncNoteShow;
    private CheckBox mLessonPlan;
    /**
     * True from the user's touch down on the seek bar until release; read by the progress setters
     * and by AsyncAutoHide.
     */
    private boolean mSeekProgressTracking = false;

    public PlaybackControlsLayout(VideoPlayerActivity activity, SectionListItem section) {
        this.activity = activity;
        this.section = section;
        // Field initializers, including every listener below, run before this body, so they are
        // non-null when initViews registers them. initViews must run before init, which uses the
        // views it finds.
        initViews();
    }

    /**
     * The bookmark-list, sub-note, sync-note-edit and info handlers hide the controls at once
     * before opening their panel, while toggles such as sync-note show and lesson plan only
     * restart the hide timer.
     */
    private final View.OnClickListener onBookmarkListShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playbackControlsHide();
            activity.showBookmarkList();
        }
    };

    private final View.OnClickListener onSubNoteShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playbackControlsHide();
            activity.showSubNote();
        }
    };

    private final View.OnClickListener onSyncNoteEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playbackControlsHide();
            activity.showSyncNoteEdit();
            // setChecked does not fire the checkbox's click listener, so this only ticks the show
            // box to match the open editor.
            mSyncNoteShow.setChecked(true);
        }
    };

    private final View.OnClickListener onSyncNoteShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            // A CheckBox toggles its checked state before the click listener runs, so isChecked
            // here is the state the user just chose.
            if (mSyncNoteShow.isChecked()) {
                activity.showSyncNote();
            } else {
                activity.hideSyncNote();
            }
        }
    };

    private final View.OnClickListener onLessonPlanShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            if (mLessonPlan.isChecked()) {
                activity.showLessonPlan();
            } else {
                activity.hideLessonPlan();
            }
        }
    };

    private final View.OnClickListener onInfoShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playbackControlsHide();
            activity.showInfo();
        }
    };

    /**
     * Runs after construction; it finds the title view, scales the text sizes, sets the title and
     * decides whether the sub-note button appears.
     */
    public void init(SectionListItem section) {
        this.section = section;

        ViewDimension dimension = ViewDimension.getInstance();

        // set Text layout size
        mVideoTitle = (TextView) mPlayerControlTopLayout.findViewById(R.id.player_lesson_title);
        mVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_title_font));
        mTextViewTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_time_font));
        mTextViewLength.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_time_font));
        mPlayerSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_rate_font));
        if (WindowHelper.isLargeScreen()) {
            // Only on large screens does the speed label get 25 scaled pixels of bottom padding.
            mPlayerSpeed.setPadding(0, 0, 0, dimension.getScaledPxInt(25f));
        }

        // Locale.KOREAN fixes how SecNo is formatted; for SecNo 3 and SecName "Intro" the title
        // reads "3강 Intro".
        String title = String.format(Locale.KOREAN, "%d강 %s", section.SecNo, section.SecName);
        mVideoTitle.setText(title);

        View subNote = mPlayerControlBottomLayout.findViewById(R.id.player_button_subnote);
        // With no network or a LectureType of 0, the button and its padding view are removed from
        // layout (GONE) and no listener is attached; otherwise clicks open the sub-note.
        if (AppInitialize.networkNotAvailable() || section.LectureType == 0) {
            mPlayerControlBottomLayout.findViewById(R.id.player_button_subnote_padding).setVisibility(View.GONE);
            subNote.setVisibility(View.GONE);
        } else {
            subNote.setOnClickListener(onSubNoteShow);
        }
    }

    /**
     * Only updates the label text; the speed buttons' enabled state is not touched here.
     */
    public void setRate(float rate) {
        mPlayerSpeed.setText(Util.formatRateCurrent(rate));
    }

    public final void setHasLessonPlan(boolean hasPlans) {
        // On large screens the lesson-plan checkbox keeps whatever visibility it already has.
        if (WindowHelper.isLargeScreen()) return;

        // INVISIBLE rather than GONE keeps the checkbox's space, so neighbouring buttons don't
        // shift.
        final int visibility = hasPlans ? View.VISIBLE : View.INVISIBLE;
        mLessonPlan.setVisibility(visibility);
    }

    public final void setSyncNoteShow() {
        // Marks the box only; because setChecked fires no click listener, showSyncNote is not
        // called from here.
        mSyncNoteShow.setChecked(true);
    }

    public final boolean isVideoProgressTracking() {
        return mSeekProgressTracking;
    }

    public final int getVideoProgressPosition() {
        return mSeekBarProgress.getProgress();
    }

    public final void setVideoProgressPosition(int progress) {
        // Skipped while the user drags the thumb, so playback updates don't pull it from under the
        // finger; the time label keeps its old value until release.
        if (mSeekProgressTracking) return;

        mSeekBarProgress.setProgress(progress);
        mTextViewTime.setText(SystemUtility.getTimeString(progress));
    }

    public final int getVideoProgressMax() {
        return mSeekBarProgress.getMax();
    }

    public final void setVideoProgressMax(int max) {
        // Same drag guard as setVideoProgressPosition: a max that arrives mid-drag is dropped, not
        // queued.
        if (mSeekProgressTracking) return;

        mSeekBarProgress.setMax(max);
        // A max of 0, an unknown length, keeps seeking disabled. The bar also starts disabled in
        // initViews.
        mSeekBarProgress.setEnabled(max > 0);
        mTextViewLength.setText(SystemUtility.getTimeString(max));
    }

    private SeekBar.OnSeekBarChangeListener mVideoSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Time of the last accepted seek, first set when this listener is created; releases within
        // 500 ms of it are ignored.
        long lastSeekTime = System.currentTimeMillis();

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Only user drags show a toast of the thumb's time; setProgress calls from this
                // class pass fromUser as false.
                activity.showToast(SystemUtility.getTimeString(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSeekProgressTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSeekProgressTracking = false;
            delayHide();

            // A release more than 500 ms after the last accepted seek goes through: with the last
            // seek at 10,000 ms, a release at 10,300 ms is ignored and one at 10,600 ms seeks. The
            // time label changes only when seekPosition returns true.
            long now = System.currentTimeMillis();
            if (now - lastSeekTime > 500) {
                lastSeekTime = System.currentTimeMillis();

                int position = seekBar.getProgress();
                if (activity.seekPosition(position)) {
                    mTextViewTime.setText(SystemUtility.getTimeString(position));
                }
            }
        }
    };


    private View.OnClickListener onVideoRepeatModeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            ImageButton ib = (ImageButton) v;

            // The mode returned by the activity picks the icon; any value other than START or END
            // shows repeat1.
            final int mode = activity.setVideoRepeatMode();
            switch (mode) {
                case VideoPlayerLayout.MEDIA_PLAYER_REPEAT_STATE_START:
                    ib.setImageResource(R.drawable.player_button_repeat2);
                    break;
                case VideoPlayerLayout.MEDIA_PLAYER_REPEAT_STATE_END:
                    ib.setImageResource(R.drawable.player_button_repeat3);
                    break;
                default:
                    ib.setImageResource(R.drawable.player_button_repeat1);
                    break;
            }
        }
    };

    private View.OnClickListener onVideoSizeChangeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            ImageButton ib = (ImageButton) v;

            // The value returned by changeScreenSize picks the icon; FILL and ORIGINAL each have
            // their own, and any other value shows size_original.
            final int currentSize = activity.changeScreenSize();
            switch (currentSize) {
                case VideoPlayerLayout.SURFACE_FILL:
                    ib.setImageResource(R.drawable.player_button_size_expand);
                    break;
                case VideoPlayerLayout.SURFACE_ORIGINAL:
                    ib.setImageResource(R.drawable.player_button_size_best_fit);
                    break;
                default:
                    ib.setImageResource(R.drawable.player_button_size_original);
                    break;
            }
        }
    };

    private View.OnClickListener onSeekPreviousClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            // Both seek buttons read the jump length from BaseScreen on each click, so a new value
            // applies to the very next click.
            int seconds = BaseScreen.getVideoSearchTime();
            activity.seekPrevious(seconds);
        }
    };

    private View.OnClickListener onSeekNextClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();
            int seconds = BaseScreen.getVideoSearchTime();
            activity.seekNext(seconds);
        }
    };

    /**
     * One listener serves both speed buttons and keeps its own rate, starting at 1.0 and held
     * within 0.8 to 2.5 in steps of 0.1.
     */
    private View.OnClickListener onSpeedClicked = new View.OnClickListener() {
        private static final float MAX = 2.5f;
        private static final float MIN = 0.8f;
        private static final float STEP = 0.1f;

        private float mRate = 1f;

        @Override
        public void onClick(View v) {
            delayHide();

            if (v.getId() == R.id.player_button_speed_up) {
                // At MAX the rate stays MAX; below it one STEP is added, so 2.4 becomes 2.5. The
                // rounding below keeps the sum from landing just past MAX.
                mRate = mRate >= MAX ? MAX : mRate + STEP;
            } else if (v.getId() == R.id.player_button_speed_down) {
                mRate = mRate <= MIN ? MIN : mRate - STEP;

            }
            // Rounding to one decimal removes float drift from repeated steps, so the MIN and MAX
            // comparisons match exactly; Locale.ENGLISH keeps a dot as the decimal separator,
            // which Float.parseFloat accepts.
            String formatted = String.format(Locale.ENGLISH, "%.1f", mRate);
            mRate = Float.parseFloat(formatted);

            // The up button disables at 2.5 and the down button at 0.8; a click from any other id
            // leaves the rate unchanged but still applies it again.
            mPlayerSpeedUp.setEnabled(mRate < MAX);
            mPlayerSpeedDown.setEnabled(mRate > MIN);

            activity.setRate(mRate);
        }
    };

    private View.OnClickListener onPlayPauseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            delayHide();

            // The icon follows the action just taken rather than being read back from the
            // activity.
            if (activity.isPlaying()) {
                activity.pause();
                setVideoPaused();
            } else {
                activity.play();
                setVideoPlay();
            }
        }
    };

    private View.OnClickListener onLockRotationClicked = new View.OnClickListener() {
        // Starts true, so the first click locks the screen and shows rotation_off; each later
        // click flips the state.
        private boolean mPlayerRotationSetting = true;

        @Override
        public void onClick(View v) {
            mPlayerRotationSetting = !mPlayerRotationSetting;
            CheckableImageButton checkBox = (CheckableImageButton) v;

            if (mPlayerRotationSetting) {
                activity.unlockScreen();
                checkBox.setImageResource(R.drawable.player_button_rotation_on);
            } else {
                activity.lockScreen();
                checkBox.setImageResource(R.drawable.player_button_rotation_off);
            }
        }
    };

    private View.OnClickListener onBookmarkAddShow = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.playbackControlsHide();
            showBookmarkAddDialog();
        }

        void showBookmarkAddDialog() {
            activity.showBookmarkAdd();
        }
    };

    /**
     * Taps on the background of either bar restart the five-second countdown without changing
     * visibility.
     */
    private final View.OnClickListener showToolBars = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPlayerControlTopLayout.removeCallbacks(AsyncAutoHide);
            mPlayerControlTopLayout.postDelayed(AsyncAutoHide, FIVE_SECONDS);
        }
    };

    /**
     * Posted on the top bar view. Every post outside run is preceded by removeCallbacks on this
     * same instance, so a restart replaces the pending countdown instead of adding a second one.
     */
    private Runnable AsyncAutoHide = new Runnable() {
        @Override
        public void run() {
            try {
                // While a drag is in progress, the hide is put off by another five seconds and
                // checked again.
                if (isVideoProgressTracking()) {
                    mPlayerControlTopLayout.postDelayed(AsyncAutoHide, FIVE_SECONDS);
                } else {
                    activity.playbackControlsHide();
                }
            } catch (Exception e) {
                Logger.printStackTrace(e);
            }
        }
    };

    public final void setVideoPlay() {
        mPlayPause.setImageResource(R.drawable.player_button_pause);
    }

    public final void setVideoPaused() {
        mPlayPause.setImageResource(R.drawable.player_button_play);
    }

    /**
     * Sets the play/pause icon from the activity's actual state; show calls it each time the bars
     * appear.
     */
    public void setVideoPlayPaused() {
        if (activity.isPlaying()) {
            setVideoPlay();
        } else {
            setVideoPaused();
        }
    }

    public final boolean isShowing() {
        // True if either bar is visible; hide sets both to INVISIBLE, which counts as not showing.
        return mPlayerControlBottomLayout.getVisibility() == View.VISIBLE || mPlayerControlTopLayout.getVisibility() == View.VISIBLE;
    }

    public final void delayHide() {
        mPlayerControlTopLayout.removeCallbacks(AsyncAutoHide);
        mPlayerControlTopLayout.postDelayed(AsyncAutoHide, FIVE_SECONDS);
    }

    public final void show() {
        // Any pending countdown is cleared first, so only the new five-second one remains.
        mPlayerControlTopLayout.removeCallbacks(AsyncAutoHide);
        mPlayerControlBottomLayout.setVisibility(View.VISIBLE);
        mPlayerControlTopLayout.setVisibility(View.VISIBLE);
        mPlayerControlTopLayout.postDelayed(AsyncAutoHide, FIVE_SECONDS);
        setVideoPlayPaused();
    }

    public final void hide() {
        // Removing the callback stops a pending auto-hide from firing after an explicit hide;
        // INVISIBLE keeps the bars' layout space.
        mPlayerControlTopLayout.removeCallbacks(AsyncAutoHide);
        mPlayerControlBottomLayout.setVisibility(View.INVISIBLE);
        mPlayerControlTopLayout.setVisibility(View.INVISIBLE);
    }

    public final int getToastY() {
        // Bottom edge of the top bar in its parent's coordinates, usable as a vertical offset that
        // places a toast just below the bar.
        return mPlayerControlTopLayout.getBottom();
    }

    private void initViews() {
        // Each lookup below expects its id in the activity's current layout; a missing id makes
        // findViewById return null, and the next call throws.
        mPlayerControlLayout = activity.findViewById(R.id.player_control);

        mPlayerControlTopLayout = mPlayerControlLayout.findViewById(R.id.player_control_top_bar);
        mPlayerControlTopLayout.setOnClickListener(showToolBars);

        mPlayerControlBottomLayout = mPlayerControlLayout.findViewById(R.id.player_control_bottom_bar);
        mPlayerControlBottomLayout.setOnClickListener(showToolBars);

        mImageButtonVideoComplete = mPlayerControlTopLayout.findViewById(R.id.player_button_complete);
        mImageButtonVideoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The complete button acts as a Back press: only a key-down event is sent to the
                // activity, and then the controls are hidden.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                hide();
            }
        });

        View playPause = mPlayerControlBottomLayout.findViewById(R.id.player_button_play);
        playPause.setOnClickListener(onPlayPauseClicked);
        mPlayPause = (ImageButton) playPause;

        View seekPrevious = mPlayerControlBottomLayout.findViewById(R.id.player_button_previous);
        seekPrevious.setOnClickListener(onSeekPreviousClicked);

        View seekNext = mPlayerControlBottomLayout.findViewById(R.id.player_button_next);
        seekNext.setOnClickListener(onSeekNextClicked);

        SeekBar videoProgress = (SeekBar) mPlayerControlBottomLayout.findViewById(R.id.player_seekbar_progress);
        // Stays disabled until setVideoProgressMax receives a positive max.
        videoProgress.setEnabled(false);
        videoProgress.setOnSeekBarChangeListener(mVideoSeekListener);
        mSeekBarProgress = videoProgress;

        mPlayerSpeed = (TextView) mPlayerControlBottomLayout.findViewById(R.id.player_button_speed);
        // The speed label only displays the rate; the two buttons beside it change it.
        mPlayerSpeed.setEnabled(false);

        mPlayerSpeedDown = mPlayerControlBottomLayout.findViewById(R.id.player_button_speed_down);
        mPlayerSpeedDown.setOnClickListener(onSpeedClicked);

        mPlayerSpeedUp = mPlayerControlBottomLayout.findViewById(R.id.player_button_speed_up);
        mPlayerSpeedUp.setOnClickListener(onSpeedClicked);

        View rotationLock = mPlayerControlTopLayout.findViewById(R.id.player_button_rotation);
        rotationLock.setOnClickListener(onLockRotationClicked);

        View repeatMode = mPlayerControlBottomLayout.findViewById(R.id.player_button_repeat);
        repeatMode.setOnClickListener(onVideoRepeatModeClicked);

        View videoSizeChange = mPlayerControlTopLayout.findViewById(R.id.player_button_size);
        videoSizeChange.setOnClickListener(onVideoSizeChangeClicked);

        mTextViewTime = (TextView) mPlayerControlBottomLayout.findViewById(R.id.player_text_position);
        mTextViewLength = (TextView) mPlayerControlBottomLayout.findViewById(R.id.player_text_length);

        // Looked up on the whole activity rather than inside either bar, unlike the other buttons
        // here.
        View bookmarkAdd = activity.findViewById(R.id.player_button_bookmark_add);
        bookmarkAdd.setOnClickListener(onBookmarkAddShow);

        View bookmarkList = mPlayerControlBottomLayout.findViewById(R.id.player_button_bookmark_list);
        bookmarkList.setOnClickListener(onBookmarkListShow);

        View syncNoteEdit = mPlayerControlBottomLayout.findViewById(R.id.player_button_syncnote_edit);
        syncNoteEdit.setOnClickListener(onSyncNoteEdit);

        // Its checked state is what onSyncNoteShow reads to choose between show and hide.
        mSyncNoteShow = (CheckBox) mPlayerControlBottomLayout.findViewById(R.id.player_button_syncnote_show);
        mSyncNoteShow.setOnClickListener(onSyncNoteShow);

        mLessonPlan = (CheckBox) mPlayerControlBottomLayout.findViewById(R.id.player_button_plan);
        mLessonPlan.setOnClickListener(onLessonPlanShow);

        View info = mPlayerControlTopLayout.findViewById(R.id.player_button_help);
        info.setOnClickListener(onInfoShow);
    }
}
