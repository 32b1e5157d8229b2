/*
 * Holds no state: the constructor and every init, show, hide, pause and knob method have empty
 * bodies, and the three queries answer from screen size alone, ignoring their arguments.
 */
package com.galleza.player.views;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.WindowHelper;

public final class PlayerPanelBarLayout {
    public PlayerPanelBarLayout(final VideoPlayerActivity activity, int lectureType, LectureListItem lecture, SectionListItem section) {

    }

    public boolean isAnchoredRight() {
        // Anchored to the right only on screens that are not large.
        return !WindowHelper.isLargeScreen();
    }

    /**
     * The action index is ignored; on large screens the panel always reports itself as showing.
     */
    public boolean isShowing(int actionIndex) {
        return isShowing();
    }

    public boolean isShowing() {
        return WindowHelper.isLargeScreen();
    }

    public void onPause() {

    }

    public void init(int lectureType, LectureListItem lecture, SectionListItem section) {

    }

    public void deactivateKnob() {

    }

    public void activateKnob() {

    }

    public void enforceStartConstraints() {

    }

    public void hide() {
    }

    public void show() {

    }

    public void show(int tabId) {

    }

    public void setEnablePanelKnobs(boolean value) {

    }
}
