/*
 * Turns horizontal flings into swipe callbacks: onTouch feeds each event to a GestureDetector and
 * returns the flag its listener sets. Subclasses override onSwipeRight or onSwipeLeft and return
 * true to consume the gesture.
 */
package com.galleza.android.views.listeners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports horizontal swipes. onTouch only consumes the event when a swipe
 * handler returned true, so taps still reach the view's click listener.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;
    private boolean handled;

    public OnSwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The flag is cleared for each event so that a swipe handled earlier does not make later
        // events look consumed.
        handled = false;
        gestureDetector.onTouchEvent(event);
        return handled;
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // The detector only goes on to report onFling for a gesture whose onDown returned
            // true.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // A fling counts only if it is mostly horizontal, longer than 100 px and faster than
            // 100 px/s; for example dx 150, dy 40 and vx 800 is a swipe right.
            if (Math.abs(diffX) > Math.abs(diffY)
                    && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                handled = diffX > 0 ? onSwipeRight() : onSwipeLeft();
            }
            return handled;
        }
    }
}
