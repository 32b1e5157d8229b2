/*
 * Infers whether the soft keyboard is open by watching how much of the activity's window stays
 * visible during each global layout pass. The constructor takes the first child of the content
 * frame and registers itself with that view's tree observer, so the activity's content must
 * already be set. When the visible height changes, onGlobalLayout compares it with the full root
 * view height, records the result and notifies every non-null registered listener.
 */
package com.galleza.player.views;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.LinkedList;
import java.util.List;

public final class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /* Interfaces */
    public interface SoftKeyboardStateListener {

        void onSoftKeyboardOpened(View rootView, int keyboardHeightInPx);

        void onSoftKeyboardClosed(View rootView);
    }

    /* Fields */
    private final View rootView;
    private final Rect rect = new Rect();
    private final List<SoftKeyboardStateListener> listeners = new LinkedList<SoftKeyboardStateListener>();
    /**
     * Starts at zero, so the first layout pass always counts as a change and sends either an
     * opened or a closed notification.
     */
    private int usableHeightPrevious;
    private boolean isSoftKeyboardOpened;
    private int lastSoftKeyboardHeightInPx;

    /* Constructors */
    public SoftKeyboardStateHelper(Activity activity, boolean isSoftKeyboardOpened) {
        this.rootView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public SoftKeyboardStateHelper(Activity activity) {
        this(activity, false);
    }

    /* Methods */
    @Override
    public void onGlobalLayout() {
        final int usableHeightNow = this.computeUsableHeight();
        if (usableHeightNow != this.usableHeightPrevious) {
            final int usableHeightSansKeyboard = this.rootView.getRootView().getHeight();
            final int heightDiff = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the height hidden counts as open. With a root height of 1920
            // and a visible height of 1100, the gap of 820 exceeds 480 and is reported as the
            // keyboard height. A visible height of 1850 leaves 70 and counts as closed.
            if (heightDiff > (usableHeightSansKeyboard / 4)) {
                // Keyboard probably just became visible
                this.isSoftKeyboardOpened = true;
                this.notifyOnSoftKeyboardOpened(heightDiff);
            } else {
                // Keyboard probably just became hidden
                this.isSoftKeyboardOpened = false;
                this.notifyOnSoftKeyboardClosed();
            }
            this.usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        this.rootView.getWindowVisibleDisplayFrame(this.rect);
        // The visible display frame leaves out window areas covered by system windows such as the
        // keyboard.
        return (this.rect.bottom - this.rect.top);
    }

    public void setIsSoftKeyboardOpened(boolean isSoftKeyboardOpened) {
        // Only changes the flag; no listener is notified.
        this.isSoftKeyboardOpened = isSoftKeyboardOpened;
    }

    public boolean isSoftKeyboardOpened() {
        return this.isSoftKeyboardOpened;
    }

    /**
     * Default value is zero (0)
     *
     * @return last saved keyboard height in px
     */
    public int getLastSoftKeyboardHeightInPx() {
        return this.lastSoftKeyboardHeightInPx;
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        this.listeners.add(listener);
    }

    public void removeSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        this.listeners.remove(listener);
    }

    private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
        // Kept after the keyboard closes, so once any opening has been seen the getter returns the
        // last opening height, not zero.
        this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

        for (SoftKeyboardStateListener l : this.listeners) {
            if (l != null) {
                l.onSoftKeyboardOpened(this.rootView, keyboardHeightInPx);
            }
        }
    }

    private void notifyOnSoftKeyboardClosed() {
        for (SoftKeyboardStateListener l : this.listeners) {
            if (l != null) {
                l.onSoftKeyboardClosed(this.rootView);
            }
        }
    }
}
