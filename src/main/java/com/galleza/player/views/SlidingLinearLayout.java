/*
 * Slides a LinearLayout sideways by a set number of pixels and keeps it there. toggleSlideAnimate
 * plays a one-second TranslateAnimation toward the other position. Because fill-after is off, the
 * view snaps back when the animation ends, so onAnimationEnd applies the same shift with
 * offsetLeftAndRight, flips isInOriginalPosition and tells the listener. onLayout applies the
 * shift again whenever a layout pass moves the view, based on the anchor and position flags. The
 * listener must be set before init or any slide, since onAnimationEnd calls it without a null
 * check.
 */
package com.galleza.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

    /* Interfaces */

    public void SetSlidingLinearLayoutListener(SlidingLinearLayoutListener listener) {
        this.listener = listener;
    }

    public interface SlidingLinearLayoutListener {

        void onSlideEnd();
    }

    /* Fields */

    private SlidingLinearLayoutListener listener;

    /**
     * Length of both slide animations; the lasting shift in onAnimationEnd happens only after this
     * time has passed.
     */
    private final int durationMilliseconds = 1000;

    private int displacementPixels = 0;

    /**
     * Sets the direction of the next slide: while true it goes right by displacementPixels,
     * otherwise left; setAnchor and onAnimationEnd each flip it.
     */
    private boolean isInOriginalPosition = true;

    /**
     * Set by toggleSlideAnimate and cleared only in onAnimationEnd, so a toggle during a running
     * slide is ignored.
     */
    private boolean sliding = false;

    private boolean isRightAnchored = true;

    /* Properties */
    public boolean isSliding() {
        return this.sliding;
    }

    /* Constructors */

    public SlidingLinearLayout(Context context) {
        super(context);
    }

    public SlidingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* Methods */

    private void setAnchor(boolean isRightAnchored) {
        // A new anchor moves the view by the displacement at once and flips the position flag, so
        // the next slide goes the other way; passing the current anchor does nothing.
        if (this.isRightAnchored != isRightAnchored) {
            this.offsetLeftAndRight(isRightAnchored ? -this.displacementPixels : this.displacementPixels);
            this.isRightAnchored = isRightAnchored;
            this.isInOriginalPosition = !this.isInOriginalPosition;
        }
    }

    public void init(boolean isRightAnchored, int displacementPixels, boolean show) {
        this.isRightAnchored = !isRightAnchored; // inverting just to guarantee swap
        this.displacementPixels = displacementPixels;
        isInOriginalPosition = isRightAnchored;
        this.setAnchor(isRightAnchored);
        // Traced for init(true, d, true): the flag starts true, setAnchor flips it to false, and
        // this call flips it back to true; with show false the second call leaves it false, so the
        // flag ends equal to the anchor only when shown.
        onAnimationEnd();
        if (!show) {
            onAnimationEnd();
        }
    }

    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (this.isInOriginalPosition) {
            // With fill-after off the animation leaves no lasting move, so this offset is what
            // keeps the view where the slide ended.
            this.offsetLeftAndRight(this.displacementPixels);
        } else {
            this.offsetLeftAndRight(-this.displacementPixels);
        }
        this.isInOriginalPosition = !this.isInOriginalPosition;

        this.listener.onSlideEnd();
        this.sliding = false;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A changed layout puts the view back at its laid-out bounds, so the shift for the current
        // anchor and position is applied again.
        if (changed) {
            if (this.isRightAnchored) {
                if (!this.isInOriginalPosition) {
                    this.offsetLeftAndRight(this.displacementPixels);
                }
            } else {
                if (this.isInOriginalPosition) {
                    this.offsetLeftAndRight(-this.displacementPixels);
                }
            }
        }
    }

    /**
     * Starts the slide animation unless one is already running.
     */
    public void toggleSlideAnimate(boolean isRightAnchored, int displacementPixels) {
        // set sliding state to true
        if (!this.sliding) {
            this.sliding = true;
        } else {
            return;
        }
        // magnitude of displacement
        this.displacementPixels = displacementPixels;
        // set anchor
        this.setAnchor(isRightAnchored);
        if (this.isInOriginalPosition) {
            // slide right
            this.startAnimation(new SlideRightAnimation());
        } else {
            // slide left
            this.startAnimation(new SlideLeftAnimation());
        }
    }

    /* Slide animations */

    private class SlideRightAnimation extends TranslateAnimation {

        public SlideRightAnimation() {
            super(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, SlidingLinearLayout.this.displacementPixels, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            this.setDuration(durationMilliseconds);
            this.setFillAfter(false);
        }
    }

    private class SlideLeftAnimation extends TranslateAnimation {

        public SlideLeftAnimation() {
            super(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -SlidingLinearLayout.this.displacementPixels, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
            this.setDuration(durationMilliseconds);
            this.setFillAfter(false);

        }
    }


}
