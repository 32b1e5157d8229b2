/*
 * Extends the platform WebView so that confirmed single taps reach an ordinary click listener and
 * every touch event can be observed by an optional interceptor. The super class gets the
 * application context, while the one-argument constructor also keeps the given context for
 * building the gesture detector. Touch events go to the interceptor, then to the tap filter, then
 * to normal WebView handling.
 */
package com.galleza.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class WebView extends android.webkit.WebView {
    /**
     * Set only by the one-argument constructor; read when a TapGestureFilter is constructed.
     */
    private Context context;
    /**
     * Created when a click listener is first set; null until then and after destroy.
     */
    private TapGestureFilter tapGestureFilter;
    private View.OnClickListener onClickListener = null;
    private InterceptTouchListener iTouchListener;


    @Override
    public void destroy() {
        // Clears the references after the platform teardown so this view no longer holds the
        // context or the listeners.
        super.destroy();
        context = null;
        tapGestureFilter = null;
        iTouchListener = null;
    }

    public WebView(Context context) {
        super(context.getApplicationContext());
        this.context = context;
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The interceptor and the tap filter only observe each event; the return value still comes
        // from the normal WebView handling.
        if (iTouchListener != null) {
            iTouchListener.onInterceptTouchEvent(event);
        }

        if (tapGestureFilter != null) {
            tapGestureFilter.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }

    public void setOnInterceptTouchListener(InterceptTouchListener interceptTouchListener) {
        iTouchListener = interceptTouchListener;
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        if (this.onClickListener == null
                && onClickListener != null) {
            // A filter is built only when moving from no listener to a listener, so replacing one
            // listener with another keeps the existing filter.
            tapGestureFilter = new TapGestureFilter();
        }

        this.onClickListener = onClickListener;
    }

    @Override
    public boolean performClick() {
        // Calls the stored listener directly and returns true. With no listener it returns false
        // and skips the super implementation.
        boolean processed = false;

        if (onClickListener != null) {
            onClickListener.onClick(this);
            processed = true;
        }

        return processed;
    }

    public static interface InterceptTouchListener {
        void onInterceptTouchEvent(MotionEvent event);
    }

    private class TapGestureFilter extends GestureDetector.SimpleOnGestureListener {
        /**
         * The detector is built together with the filter and uses the outer context as it is at
         * that moment.
         */
        private GestureDetector detector = new GestureDetector(context, this);

        public TapGestureFilter(){

        }

        public void onTouchEvent(MotionEvent event) {
            detector.onTouchEvent(event);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only for a tap confirmed as single, not the first tap of a double tap, and
            // routes it through performClick.
            return WebView.this.performClick();
        }
    }
}
