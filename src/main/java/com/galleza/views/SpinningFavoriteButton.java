/*
 * Turns an image view into a two-state toggle that draws one of two images and, on a change, can
 * spin the view and then bounce it back from a small scale. Attributes read once at construction
 * pick the images, padding, timings and which transitions animate. A click or a caller goes
 * through setFavorite, which swaps the image first, then tells the change listener, and last
 * either runs the animation or reports its end at once. updateImage alone picks the image,
 * preferring a set bitmap over the drawable resource for the current state, and the view always
 * measures as a square of mButtonSize pixels.
 */
package com.galleza.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Favourite button: a star (or heart) that spins and bounces when it becomes a favourite. A click
 * toggles it with the animation and tells the OnFavoriteChangeListener.
 */
public class SpinningFavoriteButton extends AppCompatImageView {
    /**
     * Values of the sfb_color attribute; any value other than STYLE_WHITE falls to the black
     * images.
     */
    private static final int STYLE_BLACK = 0;
    private static final int STYLE_WHITE = 1;
    /**
     * Values of the sfb_type attribute, sharing numbers with the colour styles; any value other
     * than STYLE_HEART gives the star images.
     */
    private static final int STYLE_STAR = 0;
    private static final int STYLE_HEART = 1;

    /**
     * In dp; init converts it to pixels, so at a display density of 2 the view measures 96 by 96
     * px.
     */
    private static final int DEFAULT_BUTTON_SIZE = 48;
    /**
     * Durations are in ms; with these defaults a full animation lasts 400 + 300 = 700 ms.
     */
    private static final int DEFAULT_ROTATION_DURATION = 400;
    private static final int DEFAULT_ROTATION_ANGLE = 360;
    private static final int DEFAULT_BOUNCE_DURATION = 300;

    private int mButtonSize;
    private boolean mFavorite;
    /**
     * Per-direction switches read from the attributes: by default only turning into a favourite
     * animates.
     */
    private boolean mAnimateFavorite;
    private boolean mAnimateUnfavorite;
    private int mFavoriteResource;
    private int mNotFavoriteResource;
    /**
     * When non-null, drawn in place of the matching resource; setting null falls back to the
     * resource again.
     */
    private Bitmap mFavoriteBitmap;
    private Bitmap mNotFavoriteBitmap;
    private int mRotationDuration;
    private int mRotationAngle;
    private int mBounceDuration;

    private OnFavoriteChangeListener mOnFavoriteChangeListener;
    private OnFavoriteAnimationEndListener mOnFavoriteAnimationEndListener;

    public interface OnFavoriteChangeListener {
        void onFavoriteChanged(SpinningFavoriteButton buttonView, boolean favorite);
    }

    public interface OnFavoriteAnimationEndListener {
        void onAnimationEnd(SpinningFavoriteButton buttonView, boolean favorite);
    }

    public SpinningFavoriteButton(Context context) {
        this(context, null);
    }

    public SpinningFavoriteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinningFavoriteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mButtonSize = Utils.dpToPx(DEFAULT_BUTTON_SIZE, getResources());

        // The TypedArray must be recycled, which the finally below does even if reading an
        // attribute throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinningFavoriteButton, defStyleAttr, 0);
        try {
            mAnimateFavorite = a.getBoolean(R.styleable.SpinningFavoriteButton_sfb_animate_favorite, true);
            mAnimateUnfavorite = a.getBoolean(R.styleable.SpinningFavoriteButton_sfb_animate_unfavorite, false);
            // One dimension is applied to all four sides; 0 when the attribute is absent.
            int padding = a.getDimensionPixelSize(R.styleable.SpinningFavoriteButton_sfb_padding, 0);
            mRotationDuration = a.getInt(R.styleable.SpinningFavoriteButton_sfb_rotation_duration,
                    DEFAULT_ROTATION_DURATION);
            mRotationAngle = a.getInt(R.styleable.SpinningFavoriteButton_sfb_rotation_angle, DEFAULT_ROTATION_ANGLE);
            mBounceDuration = a.getInt(R.styleable.SpinningFavoriteButton_sfb_bounce_duration,
                    DEFAULT_BOUNCE_DURATION);
            int color = a.getInt(R.styleable.SpinningFavoriteButton_sfb_color, STYLE_BLACK);
            int type = a.getInt(R.styleable.SpinningFavoriteButton_sfb_type, STYLE_STAR);

            // The images follow the colour and type unless the layout names its own.
            int favoriteDefault;
            int notFavoriteDefault;
            if (type == STYLE_HEART) {
                favoriteDefault = color == STYLE_WHITE
                        ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_black_24dp;
                notFavoriteDefault = color == STYLE_WHITE
                        ? R.drawable.ic_favorite_border_white_24dp : R.drawable.ic_favorite_border_black_24dp;
            } else {
                favoriteDefault = color == STYLE_WHITE
                        ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_black_24dp;
                notFavoriteDefault = color == STYLE_WHITE
                        ? R.drawable.ic_star_border_white_24dp : R.drawable.ic_star_border_black_24dp;
            }
            // An explicit image attribute wins over the default chosen from colour and type.
            mFavoriteResource = a.getResourceId(R.styleable.SpinningFavoriteButton_sfb_favorite_image,
                    favoriteDefault);
            mNotFavoriteResource = a.getResourceId(R.styleable.SpinningFavoriteButton_sfb_not_favorite_image,
                    notFavoriteDefault);

            setPadding(padding, padding, padding, padding);
        } finally {
            a.recycle();
        }

        // mFavorite is still false here, so a new view starts with the not-favourite image.
        updateImage();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default attributes a click that removes the favourite skips the spin
                // and reports the animation end at once, while one that adds it spins and bounces.
                setFavorite(!mFavorite, true, true);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the size comes only from mButtonSize whatever the
        // layout asks for.
        setMeasuredDimension(mButtonSize, mButtonSize);
    }

    /**
     * Takes pixels, not dp; requestLayout makes the parent measure again so the new size shows.
     */
    public void setButtonSize(int buttonSize) {
        mButtonSize = buttonSize;
        requestLayout();
    }

    /**
     * Draws the bitmap for the favourite state instead of the drawable resource.
     */
    public void setFavoriteBitmap(Bitmap bitmap) {
        mFavoriteBitmap = bitmap;
        updateImage();
    }

    /**
     * Draws the bitmap for the not-favourite state instead of the drawable resource.
     */
    public void setNotFavoriteBitmap(Bitmap bitmap) {
        mNotFavoriteBitmap = bitmap;
        updateImage();
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangeListener listener) {
        mOnFavoriteChangeListener = listener;
    }

    public void setOnFavoriteAnimationEndListener(OnFavoriteAnimationEndListener listener) {
        mOnFavoriteAnimationEndListener = listener;
    }

    /**
     * Sets the state. The OnFavoriteAnimationEndListener is called in every case, at once when
     * nothing is animated.
     *
     * @param favorite the new state
     * @param animated whether to spin and bounce, which happens only as far as the sfb_animate_*
     *                 attributes allow for the new state
     * @param notify   whether to call the OnFavoriteChangeListener; binding a row passes false
     */
    public void setFavorite(boolean favorite, boolean animated, boolean notify) {
        // The image changes before any listener runs, so both listeners see the view already in
        // its new state.
        mFavorite = favorite;
        updateImage();

        if (notify && mOnFavoriteChangeListener != null) {
            mOnFavoriteChangeListener.onFavoriteChanged(this, favorite);
        }

        // The switch for the new state decides: turning favourite checks mAnimateFavorite, turning
        // unfavourite checks mAnimateUnfavorite.
        if (animated && (favorite ? mAnimateFavorite : mAnimateUnfavorite)) {
            animateButton();
        } else {
            raiseAnimationEnd();
        }
    }

    private void animateButton() {
        // Rotation runs from 0 each time, so with the default 360 the view ends at its usual
        // orientation; an angle that is not a multiple of 360 leaves it turned by that angle.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(this, "rotation", 0f, mRotationAngle);
        rotation.setDuration(mRotationDuration);
        rotation.setInterpolator(new AccelerateInterpolator());

        // The bounce starts at 20% of full size and OvershootInterpolator(4) pushes it past 1
        // before it settles.
        ObjectAnimator bounceX = ObjectAnimator.ofFloat(this, "scaleX", 0.2f, 1f);
        ObjectAnimator bounceY = ObjectAnimator.ofFloat(this, "scaleY", 0.2f, 1f);
        AnimatorSet bounce = new AnimatorSet();
        bounce.playTogether(bounceX, bounceY);
        bounce.setDuration(mBounceDuration);
        bounce.setInterpolator(new OvershootInterpolator(4));

        AnimatorSet set = new AnimatorSet();
        // Sequential play: the bounce starts only after the rotation ends.
        set.playSequentially(rotation, bounce);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reports mFavorite as it is when the set ends, which can differ from the state
                // the animation began for if setFavorite ran again meanwhile.
                raiseAnimationEnd();
            }
        });
        set.start();
    }

    private void raiseAnimationEnd() {
        if (mOnFavoriteAnimationEndListener != null) {
            mOnFavoriteAnimationEndListener.onAnimationEnd(this, mFavorite);
        }
    }

    private void updateImage() {
        // Chooses by the current state; a bitmap set for one state does not affect the other.
        Bitmap bitmap = mFavorite ? mFavoriteBitmap : mNotFavoriteBitmap;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(mFavorite ? mFavoriteResource : mNotFavoriteResource);
        }
    }
}
