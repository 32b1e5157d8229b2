/*
 * Tab strip that tells a listener when horizontal scrolling reaches its start or end, leaves
 * either bound, or is not possible because the tabs fit. onLayout decides whether the content can
 * scroll and reports the start position. onScrollChanged then keeps the atStart and atEnd flags,
 * so each bound is announced once until scrolling leaves it again. Nothing is tracked while no
 * listener is set.
 */
package com.galleza.android.views;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

public class FilterTabLayout extends TabLayout {
    /**
     * Pixels of slack, so a scroll offset within 2 of either edge counts as being at that edge.
     */
    private static final int tolerance = 2;
    private boolean atStart;
    private boolean atEnd;
    private boolean cannotScroll;
    private OnScrollBoundsListener listener;

    public void setOnScrollBoundsListener(OnScrollBoundsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (listener != null) {
            View child = getChildAt(0);
            if (child != null) {
                // The first child is taken as the tab strip, and if it is no wider than this view
                // there is nothing to scroll.
                cannotScroll = child.getMeasuredWidth() <= getMeasuredWidth();
                if (cannotScroll) listener.onCannotScroll(this);
                else if(getScrollX()<=tolerance) {
                    atStart = true;
                    atEnd = false;
                    listener.onStartReached(this);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && !cannotScroll) {
            int x = getScrollX();
            if (!atStart && x <= tolerance) {
                atStart = true;
                atEnd = false;
                listener.onStartReached(this);
            } else {
                View child = getChildAt(0);
                if (child != null) {
                    // Distance still scrollable to the right: a strip of 1000, a view of 400 and a
                    // scroll of 598 give r = 2, which counts as the end.
                    int r = child.getMeasuredWidth() - (getMeasuredWidth() + x);
                    if (!atEnd && r <= tolerance) {
                        atStart = false;
                        atEnd = true;
                        listener.onEndReached(this);
                    }
                    // Leaving the end or the start raises onScrolled once, since the flag is
                    // cleared here and the check then fails on later scrolls.
                    if (atEnd && r > tolerance) {
                        atEnd = false;
                        listener.onScrolled(this);
                    } else if (atStart && x > tolerance) {
                        atStart = false;
                        listener.onScrolled(this);
                    }
                }
            }
        }
    }

    public FilterTabLayout(Context context) {
        super(context);
    }

    public FilterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollBoundsListener {
        void onStartReached(FilterTabLayout filterTabLayout);

        void onEndReached(FilterTabLayout filterTabLayout);

        void onScrolled(FilterTabLayout filterTabLayout);

        void onCannotScroll(FilterTabLayout filterTabLayout);
    }
}
