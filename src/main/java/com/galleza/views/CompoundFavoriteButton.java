/*
 * Combines a SpinningFavoriteButton and a counter TextView, both inflated from a layout, into one
 * widget that passes favorite toggles on to its own listener. The counter shows counterValue. It
 * is blanked when the favorite state changes and redrawn when the spin animation ends. Every
 * constructor calls init(Context) to wire the child views. The public init overload styles those
 * children, so it needs them already found.
 */
package com.galleza.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CompoundFavoriteButton extends FrameLayout
        implements SpinningFavoriteButton.OnFavoriteChangeListener,
        SpinningFavoriteButton.OnFavoriteAnimationEndListener {


    private SpinningFavoriteButton favoriteButton;
    private TextView counterView;

    private OnFavoriteChangeListener mOnFavoriteChangeListener;
    /**
     * Kept apart from the label text so the count can be redrawn after a toggle clears it;
     * toggling itself never changes this value.
     */
    int counterValue;

    public CompoundFavoriteButton(Context context) {
        super(context);
        init(context);
    }

    public CompoundFavoriteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompoundFavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the view square, using the width for both dimensions.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwards to the inner button, so disabling the compound view also stops taps on the
        // child.
        favoriteButton.setEnabled(enabled);
    }

    @Override
    public void onFavoriteChanged(SpinningFavoriteButton buttonView, boolean favorite) {
        // Hides the count while the button animates; onAnimationEnd writes it back from
        // counterValue.
        counterView.setText("");
        if (mOnFavoriteChangeListener != null) {
            mOnFavoriteChangeListener.onFavoriteChanged(this, favorite);
        }
    }

    @Override
    public void onAnimationEnd(SpinningFavoriteButton buttonView, boolean favorite) {
        // Restores the last value set through setValue, not a value adjusted for the new state.
        counterView.setText(String.valueOf(counterValue));
    }

    public void setValue(int value) {
        counterValue = value;
        counterView.setText(String.valueOf(value));
    }

    public int getValue() {
        return counterValue;
    }

    public void setFavorite(boolean favorite) {
        favoriteButton.setFavorite(favorite, false, false);
    }

    private void initCounterColor(boolean favorite) {
        int color;
        if (favorite) {
            color = Color.WHITE;
        } else {
            color = Color.parseColor("#444444");
        }
        counterView.setTextColor(color);
    }

    private void init(Context context) {
        LayoutInflater lf = LayoutInflater.from(context);
        lf.inflate(R.layout.compound_favorite_button, this);

        // Ignore for preview mode.
        if (!isInEditMode()) {
            // Children are looked up only outside edit mode, so in a layout preview both fields
            // stay null.
            this.favoriteButton = findViewById(R.id.sf_button);
            this.favoriteButton.setOnFavoriteChangeListener(this);
            this.favoriteButton.setOnFavoriteAnimationEndListener(this);
            this.counterView = findViewById(R.id.counter_value);
        }
    }

    public void init(int textSizePx, int textColor, int buttonSizePx, Bitmap onBmp, Bitmap offBmp) {
        this.favoriteButton.setButtonSize(buttonSizePx);
        this.favoriteButton.setFavoriteBitmap(onBmp);
        this.favoriteButton.setNotFavoriteBitmap(offBmp);
        // Size is given in raw pixels, so it does not scale with the user's font setting.
        this.counterView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        this.counterView.setTextColor(textColor);
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        mOnFavoriteChangeListener = listener;
    }

    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(CompoundFavoriteButton buttonView, boolean favorite);
    }
}
