/*
 * Holds the activity and the help overlay root shared by help layouts. Subclasses set mHelpLayout
 * in initViews, which runs from this constructor, and reuse onHideClicked to close the overlay.
 */
package com.galleza.player.views;

import android.view.View;

import com.galleza.mlearning.activity.VideoPlayerActivity;

public abstract class PlayerHelpLayoutBase {
    protected final VideoPlayerActivity activity;
    protected View mHelpLayout;

    public PlayerHelpLayoutBase(VideoPlayerActivity activity) {
        this.activity = activity;

        initViews();
    }

    public void showGuide() {

    }

    protected abstract void initViews();

    public abstract void showInfo();

    protected final View.OnClickListener onHideClicked = new View.OnClickListener() {
        // Field initializers run before the constructor body, so this listener exists when
        // initViews attaches it; closing resumes playback only if the activity was playing.
        public void onClick(View v) {
            hide();

            if (activity.wasPlaying()) {
                activity.play();
            }
        }
    };

    public final boolean isShowing() {
        // isShown is also false when any ancestor view is hidden.
        return mHelpLayout.isShown();
    }

    public final void hide() {
        mHelpLayout.setVisibility(View.GONE);
    }
}
