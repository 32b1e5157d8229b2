/*
 * Drives the video player's on-screen display: three touch zones (left, middle, right) inside the
 * activity's osd_layout. A vertical drag on the left zone changes the window brightness, and a tap
 * there seeks back. A vertical drag on the right zone changes the music stream volume, and a tap
 * there seeks forward. A click on the middle zone toggles the playback controls, and on large
 * screens a horizontal swipe there shows or hides the panel bar. The show methods colour a
 * 15-segment bar from a 16-entry colour table, then post a hide on the middle view 3 seconds
 * later. The constructor needs the activity's content view to already contain osd_layout, and the
 * zones stay disabled until setEnableOSDControls(true).
 */
package com.galleza.player.views;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galleza.android.views.listeners.OnSwipeTouchListener;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.WindowHelper;

/**
 *
 * Controls the On-Screen-Display (OSD) feedback
 */
public final class OsdLayout {

    private View mOSDLeft;
    private View mOSDMiddle;
    private View mOSDRight;
    private View mOsdLayout;
    private View mOSDVolumeLayout;
    private View mOSDLightLayout;
    private View[] mVolumeViews;
    /**
     * Colours keyed 0..15: key 0 is the unlit segment colour, and key n is the lit colour for
     * segment n.
     */
    private SparseIntArray colors;
    private View[] mLightViews;
    private final VideoPlayerActivity activity;
    /**
     * Lower clamp for drag-driven brightness, so a drag never sets the window brightness to zero.
     */
    private static final float BRIGHTNESS_MIN = 0.01f;
    private static final float BRIGHTNESS_MAX = 1.0F;
    private final boolean isLargeLayout;
    private AudioManager mAudioManager;
    private int mAudioMax;
    /**
     * Volume level tracked locally; it is re-read from AudioManager on each touch-down and then
     * moved step by step during a drag.
     */
    private int mVol;

    /**
     * constructor
     * @param activity
     */
    public OsdLayout(VideoPlayerActivity activity) {
        this.activity = activity;

        // Current device is a phone or a tablet?
        isLargeLayout = WindowHelper.isLargeScreen();

        // colors for the bars in the osd
        colors = initColors(activity);
        // prepare audio settings
        mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // get system-volume
        mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Used both to scale the volume drag sensitivity and as the upper clamp for mVol.
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The listener and runnable fields are initialised before this constructor body runs, so
        // initOSD can register them without finding nulls.
        initOSD();
    }

    /**
     * enable or disable osd
     * @param value
     */
    public final void setEnableOSDControls(final boolean value){
        // Android only delivers a touch listener's events to an enabled view, so this also
        // switches the drag gestures on or off.
        mOSDLeft.setEnabled(value);
        mOSDMiddle.setEnabled(value);
        mOSDRight.setEnabled(value);
    }

    /** Hide volume bar from OSD */
    private Runnable hideVolumeOSDRunnable = new Runnable() {
        @Override
        public void run() {
            mOSDVolumeLayout.setVisibility(View.GONE);
        }
    };

    /** Hide brightness bar from OSD */
    private Runnable hideBrightnessOSDRunnable = new Runnable() {
        @Override
        public void run() {
            mOSDLightLayout.setVisibility(View.GONE);
        }
    };


    /** Show percentage of volume in OSD */
    public void showVolumeOSD(int _volume) {
        // Scale the volume for device model PMG08A
        if(Build.MODEL != null && Build.MODEL.equals("PMG08A")){
            // Rescales the input with integer division, for example 12 becomes 15 and 8 becomes
            // 10.
            _volume = (_volume * 15) / 12;
        }


        for (int i = 0; i < mVolumeViews.length; i++) {
        	// Segment i takes colour i+1 when i+1 <= _volume, otherwise the unlit colour 0. For
        	// example, volume 5 lights segments 0..4 and leaves 5..14 unlit, and any value of 15
        	// or more lights all of them.
        	mVolumeViews[i].setBackgroundColor(colors.get((i + 1) > _volume ? 0 : i + 1));
        }
        mOSDVolumeLayout.setVisibility(View.VISIBLE);
        // Cancelling first means repeated calls keep the bar visible until 3 s after the last
        // call, instead of hiding it at the first timeout.
        mOSDMiddle.removeCallbacks(hideVolumeOSDRunnable);
        mOSDMiddle.postDelayed(hideVolumeOSDRunnable, 3000);
    }

    /**
     * Show brightness bar in OSD
     * @param screenBrightness
     */
    public void showBrightnessOSD(float screenBrightness)
    {
        setBrightnessOSD(screenBrightness);

        mOSDLightLayout.setVisibility(View.VISIBLE);
        // Same restart-the-timer pattern as the volume bar, using its own runnable so the two bars
        // hide independently.
        mOSDMiddle.removeCallbacks(hideBrightnessOSDRunnable);
        mOSDMiddle.postDelayed(hideBrightnessOSDRunnable, 3000);
    }

    /** Show brightness value in OSD */
    private void setBrightnessOSD(float screenBrightness) {
        // Maps brightness 0..1 to 0..15 segments, truncating: 1.0 gives 15, 0.5 gives 7, and the
        // minimum 0.01 gives 0 (all unlit).
        int lumi = ((int)(screenBrightness * 15 / BRIGHTNESS_MAX));
        int max = mLightViews.length;

        for (int i = 0; i < max; i++) {
            int index = i + 1 > lumi ? 0 : i + 1;
            int color = colors.get(index);
            mLightViews[i].setBackgroundColor(color);
        }
    }



    /** initial osd var */
    private void initOSD() {
        mOsdLayout = activity.findViewById(R.id.osd_layout);

        // LEFT : seek-back | brightness-control(hold)
        View playerViewLeft = mOsdLayout.findViewById(R.id.player_view_left);
        // Starts disabled, so neither drags nor taps act until setEnableOSDControls(true).
        playerViewLeft.setEnabled(false); // disabled by default
        playerViewLeft.setOnTouchListener(onBrightnessControlListener);
        mOSDLeft = playerViewLeft;

        // The brightness bar is a child of the left zone, and its visibility is toggled by the
        // show and hide methods.
        View osdLightLayout = playerViewLeft.findViewById(R.id.osd_light_layout);
        // The order matters, because index i is lit with colour i+1 in setBrightnessOSD.
        mLightViews = new View[]{
                osdLightLayout.findViewById(R.id.light01),
                osdLightLayout.findViewById(R.id.light02),
                osdLightLayout.findViewById(R.id.light03),
                osdLightLayout.findViewById(R.id.light04),
                osdLightLayout.findViewById(R.id.light05),
                osdLightLayout.findViewById(R.id.light06),
                osdLightLayout.findViewById(R.id.light07),
                osdLightLayout.findViewById(R.id.light08),
                osdLightLayout.findViewById(R.id.light09),
                osdLightLayout.findViewById(R.id.light10),
                osdLightLayout.findViewById(R.id.light11),
                osdLightLayout.findViewById(R.id.light12),
                osdLightLayout.findViewById(R.id.light13),
                osdLightLayout.findViewById(R.id.light14),
                osdLightLayout.findViewById(R.id.light15)
        };
        mOSDLightLayout = osdLightLayout;

        // MIDDLE : hide/show control
        View playerViewMiddle = mOsdLayout.findViewById(R.id.player_view_middle);
        playerViewMiddle.setEnabled(false); // disabled by default

        // On other screens the middle zone only reacts to clicks.
        if (isLargeLayout)
            playerViewMiddle.setOnTouchListener(getOnMiddleSwipe());

        playerViewMiddle.setOnClickListener(onMiddleClicked);
        playerViewMiddle.setClickable(true);
        mOSDMiddle = playerViewMiddle;

        // RIGHT : volume-control(hold) | seek-forward
        View playerViewRight = mOsdLayout.findViewById(R.id.player_view_right);
        playerViewRight.setEnabled(false); // disabled by default
        // Taps here are detected by the touch listener on ACTION_UP, which consumes every event,
        // rather than by a click listener.
        playerViewRight.setClickable(false);
        playerViewRight.setOnTouchListener(onVolumeControlListener);
        mOSDRight = playerViewRight;

        View osdVolumeLayout = playerViewRight.findViewById(R.id.osd_volume_layout);
        // As with the light bar, array order decides which colour each segment gets.
        mVolumeViews = new View[] {
        	osdVolumeLayout.findViewById(R.id.volume01),
        	osdVolumeLayout.findViewById(R.id.volume02),
        	osdVolumeLayout.findViewById(R.id.volume03),
        	osdVolumeLayout.findViewById(R.id.volume04),
        	osdVolumeLayout.findViewById(R.id.volume05),
        	osdVolumeLayout.findViewById(R.id.volume06),
        	osdVolumeLayout.findViewById(R.id.volume07),
        	osdVolumeLayout.findViewById(R.id.volume08),
        	osdVolumeLayout.findViewById(R.id.volume09),
        	osdVolumeLayout.findViewById(R.id.volume10),
        	osdVolumeLayout.findViewById(R.id.volume11),
        	osdVolumeLayout.findViewById(R.id.volume12),
        	osdVolumeLayout.findViewById(R.id.volume13),
        	osdVolumeLayout.findViewById(R.id.volume14),
        	osdVolumeLayout.findViewById(R.id.volume15)
        };
        mOSDVolumeLayout = osdVolumeLayout;

        // set brightness for view
        WindowManager.LayoutParams windowParam = activity.getWindow().getAttributes();
        // The brightness drag handler reads this same attributes object and adds its deltas to
        // screenBrightness, so seeding it here makes drags start from the system level.
        windowParam.screenBrightness = getInitialBrightness();
    }

    /**
     * Reads the system brightness setting, falling back to a default
     * @return
     */
    private float getInitialBrightness(){
        float initialBrightness;
        try{
            int curBrightnessValue = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The system setting runs 0..255, so for example 128 maps to about 0.502.
            initialBrightness = (float)curBrightnessValue / 255f;
        } catch (Settings.SettingNotFoundException e) {
        	Logger.printStackTrace(e);
            // Used when the setting does not exist, so a brightness drag still starts mid-range.
            initialBrightness = .5f; // a good default.
        }
        return initialBrightness;
    }

    /** 'seek-back' osd button clicked */
    private void osdLeftClicked() {
        // Each click handler repeats this check, so it also holds when the handler is reached from
        // a touch listener.
        if (!activity.osdClickable()) {
            return;
        }

        int searchTime = BaseScreen.getVideoSearchTime();
        // A search time of zero or less turns the tap into a no-op.
        if (searchTime > 0) {
            activity.seekPrevious(searchTime);
        }
    }

    /** middle osd button clicked */
    private void osdMiddleClicked() {
        if (!activity.osdClickable()) {
            return;
        }

        activity.playbackControlsToggle();
    }

    /** 'seek-forward' osd button clicked */
    private void osdRightClicked() {
        if (!activity.osdClickable()) {
            return;
        }

        int searchTime = BaseScreen.getVideoSearchTime();
        if (searchTime > 0) {
            activity.seekNext(searchTime);
        }
    }

    /** Middle OsdSwipeTouchListener instance */
    private OnSwipeTouchListener getOnMiddleSwipe() {
        return new OnSwipeTouchListener(activity) {
            @Override
            public boolean onSwipeRight() {
                // The meaning of a swipe direction flips with the panel side: swiping toward the
                // anchored edge hides the panel, and swiping away from it shows it.
                if (activity.isPanelBarAnchoredRight()) {
                    activity.hidePanelBar();
                } else {
                    activity.showPanelBar();
                }
                // Returning true reports the swipe as handled.
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                if (activity.isPanelBarAnchoredRight()) {
                    activity.showPanelBar();
                } else {
                    activity.hidePanelBar();
                }
                return true;
            }
        };
    }

    /** Brightness control touch listener instance */
    private View.OnTouchListener onBrightnessControlListener = new View.OnTouchListener() {
        /** mark whether movedPixel has exceeded the threshold */
        private boolean mMoved;
        /** mark whether delta has changed */
        private boolean mDeltaNotChanged;
        /** Y on where user has touch down  */
        private float  mTouchY;
        /** brightness delta */
        private float mBrightnessDelta;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Runs on every event, before the action is examined.
            activity.playbackControlsDelayHide();

            // Uses raw screen Y, so the offset is measured from the touch-down point regardless of
            // view position; it only matters for ACTION_MOVE.
            float movedPixel = event.getRawY() - mTouchY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mMoved = false;
                    mDeltaNotChanged = true;
                    mBrightnessDelta = 0.0f;
                    mTouchY = event.getRawY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Dragging half the view height spans the full brightness range. For example,
                    // with height 1000, sensivity is 500 and a 250 px drag gives _delta 0.5.
                    float sensivity = view.getHeight() * 0.5f / BRIGHTNESS_MAX;
                    float _delta = movedPixel / sensivity;

                    if (!mMoved) {
                        // A 0.05 dead zone (25 px at height 1000) must be crossed before
                        // brightness changes; after that, mMoved stays true until the finger
                        // lifts.
                        mMoved = Math.abs(mBrightnessDelta - _delta) > 0.05f;
                    }

                    if (mMoved && mBrightnessDelta != _delta) {
                        // g is previous minus current, so dragging up raises brightness. For
                        // example, _delta going from 0 to -0.1 (50 px up) adds 0.1.
                        float g = mBrightnessDelta - _delta;
                        mBrightnessDelta = _delta;
                        mDeltaNotChanged = false;

                        // set brightness
                        WindowManager.LayoutParams windowParam = activity.getWindow().getAttributes();
                        windowParam.screenBrightness += g;

                        // Keeps brightness in 0.01..1.0 however far the finger travels.
                        windowParam.screenBrightness = Math.min(Math.max(windowParam.screenBrightness, OsdLayout.BRIGHTNESS_MIN), OsdLayout.BRIGHTNESS_MAX);

                        // Re-applies the attributes so the window picks up the new brightness.
                        activity.getWindow().setAttributes(windowParam);

                        activity.setPlayerBrightness(windowParam.screenBrightness);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    mMoved = false;

                    // Only a touch that never crossed the dead zone counts as a tap, which
                    // triggers seek-back.
                    if (activity.osdClickable() && mDeltaNotChanged) {
                        osdLeftClicked();
                    }
                    break;
            }
            // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming
            // to this listener.
            return true;
        }
    };

    /** Volume OsdSwipeTouchListener instance */
    private View.OnTouchListener onVolumeControlListener = new View.OnTouchListener() {
        /** Y on where user has touch down  */
        private float  mTouchY;
        /** mark if delta has changed */
        private boolean mDeltaNotChanged;
        /** saved volume-delta to calculate only if changed */
        private int mVolDelta;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            activity.playbackControlsDelayHide();

            float movedPixel = event.getRawY() - mTouchY;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDeltaNotChanged = true;
                    mVolDelta = 0;
                    mTouchY = event.getRawY();
                    // Re-reading here picks up volume changes made elsewhere since the last drag.
                    mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                    break;

                case MotionEvent.ACTION_MOVE:
                    // Half the view height spans the full volume range. For example, with height
                    // 1000 and a maximum of 15, one step is about 33 px.
                    float sensivity = view.getHeight() * 0.5f / mAudioMax;
                    // The cast truncates toward zero, so partial steps in either direction count
                    // as 0.
                    int _delta = (int) (movedPixel / sensivity);

                    // There is no dead zone: the first whole step marks the gesture as a drag, and
                    // this listener never treats it as a tap after that.
                    if (mVolDelta != _delta) {
                        // g is previous minus current, so dragging up increases volume. For
                        // example, 70 px up at 33 px per step gives _delta -2 and g +2.
                        int g = mVolDelta - _delta;
                        mVolDelta = _delta;
                        mDeltaNotChanged = false;

                        mVol += g;
                        // Clamps to 0..mAudioMax before passing the level to the activity.
                        mVol = Math.min(Math.max(mVol, 0), mAudioMax);

                        activity.setPlayerVolume(mVol);
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // Only a touch with no whole-step movement counts as a tap, which triggers
                    // seek-forward.
                    if (activity.osdClickable() && mDeltaNotChanged) {
                        osdRightClicked();
                    }

                    break;
            }
            return true;
        }
    };

    /** Show/Hide player controls instance */
    private View.OnClickListener onMiddleClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The activity's osdClickable check is applied inside osdMiddleClicked.
            osdMiddleClicked();
        }
    };

    /**
     * color array for visual bars
     * @param context
     * @return
     */
    private SparseIntArray initColors(Context context){
        // Keys 0..15 match the bar indices: 0 is the unlit colour, and 1..15 are the per-segment
        // lit colours read by both bars.
        SparseIntArray array = new SparseIntArray();
        array.put(0, ContextCompat.getColor(context, R.color.bar_00));
        array.put(1, ContextCompat.getColor(context, R.color.bar_01));
        array.put(2, ContextCompat.getColor(context, R.color.bar_02));
        array.put(3, ContextCompat.getColor(context, R.color.bar_03));
        array.put(4, ContextCompat.getColor(context, R.color.bar_04));
        array.put(5, ContextCompat.getColor(context, R.color.bar_05));
        array.put(6, ContextCompat.getColor(context, R.color.bar_06));
        array.put(7, ContextCompat.getColor(context, R.color.bar_07));
        array.put(8, ContextCompat.getColor(context, R.color.bar_08));
        array.put(9, ContextCompat.getColor(context, R.color.bar_09));
        array.put(10, ContextCompat.getColor(context, R.color.bar_10));
        array.put(11, ContextCompat.getColor(context, R.color.bar_11));
        array.put(12, ContextCompat.getColor(context, R.color.bar_12));
        array.put(13, ContextCompat.getColor(context, R.color.bar_13));
        array.put(14, ContextCompat.getColor(context, R.color.bar_14));
        array.put(15, ContextCompat.getColor(context, R.color.bar_15));
        return array;
    }

}
