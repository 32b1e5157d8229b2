/*
 * Binds a pen settings panel inside an existing view hierarchy: seven color swatches and a width
 * seek bar. Each change is written straight to PreferenceHelper.Settings and mirrored in the
 * public PenColor and PenWidth fields. The constructor reads the saved color and width, wires the
 * listeners and draws the current choice. After that, clicks and seek bar moves update a preview
 * image, a label and a bar sized by height. Width is kept as the raw seek bar progress (0 to 19)
 * and shown one larger, so the stored value and the displayed point size always differ by one.
 */
package com.galleza.mlearning.views;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.player.views.CanvasPenSettingsLayout;

public class SettingsSyncNoteLayout {

    /**
     * Used to resolve the syncnote color resources when matching the saved color to a preview
     * drawable.
     */
    private final Activity activity;
    private TextView mPenWidthCurrent;
    /**
     * Bar whose height previews the pen width; its LayoutParams are cached once in initViews and
     * changed on each update, so the view must sit in a LinearLayout for the cast to hold.
     */
    private View mPenWidthSelected;
    private LinearLayout.LayoutParams mPenWidthSelectedParam;
    /**
     * Shows the drawable for the chosen color; it is replaced on each swatch click and set once at
     * start-up.
     */
    private ImageView mPenColorSelected;

    /**
     * Raw seek bar progress, 0 to 19, exactly as stored in preferences; the width shown to the
     * user is this plus one.
     */
    public int PenWidth;
    /**
     * Color int as saved in preferences and as obtained from the clicked swatch.
     */
    public int PenColor;

    public SettingsSyncNoteLayout(Activity activity, View parentView) {
        this.activity = activity;
        initViews(parentView);
    }

    private void initViews(View parentView) {
        View view;
        SeekBar seekBar;

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Pen Color
        //
        view = parentView.findViewById(R.id.syncnote_pen_color_white);
        // All seven swatches share one listener, which tells them apart by view id.
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_yellow);
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_green);
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_blue);
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_red);
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_gray);
        view.setOnClickListener(onPenColorClicked);

        view = parentView.findViewById(R.id.syncnote_pen_color_black);
        view.setOnClickListener(onPenColorClicked);

        PenColor = PreferenceHelper.Settings.getSyncnotePenColor();

        mPenColorSelected = (ImageView) parentView.findViewById(R.id.syncnote_pen_color_selected);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // Pen Width
        //
        PenWidth = PreferenceHelper.Settings.getSyncnotePenSize();
        seekBar = (SeekBar) parentView.findViewById(R.id.syncnote_pen_width);
        // Progress runs 0 to 19, giving displayed widths of 1 to 20 pt.
        seekBar.setMax(19);
        // setProgress runs before the listener is attached, so restoring the saved width does not
        // write it back to preferences. It also does not call updatePenWidthDisplay while
        // mPenWidthCurrent and mPenWidthSelected are still null.
        seekBar.setProgress(PenWidth);
        seekBar.setOnSeekBarChangeListener(onPenWidthChanged);

        mPenWidthCurrent = (TextView) parentView.findViewById(R.id.syncnote_pen_width_current);
        mPenWidthSelected = parentView.findViewById(R.id.syncnote_pen_width_selected);
        mPenWidthSelectedParam = (LinearLayout.LayoutParams) mPenWidthSelected.getLayoutParams();

        // The first paint is done here by hand because no listener fired during set-up.
        updatePenColorDisplay(PenColor);
        updatePenWidthDisplay(PenWidth);
    }

    /**
     * Shifts the 0-based progress up by one and uses it both as the label text and as the preview
     * bar height in pixels; for example, progress 4 shows "5pt" and a 5-pixel bar. Setting the
     * params again triggers a new layout pass.
     */
    final void updatePenWidthDisplay(int width) {
        width++;
        mPenWidthCurrent.setText(String.format("%dpt", width));
        mPenWidthSelectedParam.height = width;
        mPenWidthSelected.setLayoutParams(mPenWidthSelectedParam);
        mPenWidthSelected.invalidate();
    }

    /**
     * Maps a color int back to its preview drawable by comparing it with each syncnote color
     * resource in turn. Any color that matches none of black, gray, red, blue, green or white
     * falls through to the yellow drawable, and yellow itself lands there too.
     */
    private void updatePenColorDisplay(int color) {
        int resId;
        activity.getResources();
        if (color == ContextCompat.getColor(activity, R.color.player_syncnote_black)) {
            resId = R.drawable.settings_syncnote_setting_black2;
        } else if (color == ContextCompat.getColor(activity, R.color.player_syncnote_gray)) {
            resId = R.drawable.settings_syncnote_setting_gray2;
        } else if (color == ContextCompat.getColor(activity, R.color.player_syncnote_red)) {
            resId = R.drawable.settings_syncnote_setting_red2;
        } else if (color == ContextCompat.getColor(activity, R.color.player_syncnote_blue)) {
            resId = R.drawable.settings_syncnote_setting_blue2;
        } else if (color == ContextCompat.getColor(activity, R.color.player_syncnote_green)) {
            resId = R.drawable.settings_syncnote_setting_green2;
        } else if (color == ContextCompat.getColor(activity, R.color.player_syncnote_white)) {
            resId = R.drawable.settings_syncnote_setting_white2;
        } else {
            resId = R.drawable.settings_syncnote_setting_yellow2;
        }
        mPenColorSelected.setImageResource(resId);
    }

    /**
     * Click handler shared by every swatch: for whichever swatch was hit, it updates the preview,
     * saves the color and sets PenColor, in that order.
     */
    private final View.OnClickListener onPenColorClicked = new View.OnClickListener() {
        private void setSelectedColor(int drawableResId, int colorInt) {
            mPenColorSelected.setImageResource(drawableResId);
            PreferenceHelper.Settings.putSyncnotePenColor(colorInt);
            PenColor = colorInt;
        }


        @Override
        public void onClick(View v) {
            // The color comes from the clicked view itself, while the preview drawable is chosen
            // by its id, so the two are set independently of each other.
            int colorInt = CanvasPenSettingsLayout.getColorFromView(v);
            switch (v.getId()) {
                case R.id.syncnote_pen_color_white:
                    setSelectedColor(R.drawable.settings_syncnote_setting_white2, colorInt);
                    break;
                case R.id.syncnote_pen_color_green:
                    setSelectedColor(R.drawable.settings_syncnote_setting_green2, colorInt);
                    break;
                case R.id.syncnote_pen_color_blue:
                    setSelectedColor(R.drawable.settings_syncnote_setting_blue2, colorInt);
                    break;
                case R.id.syncnote_pen_color_red:
                    setSelectedColor(R.drawable.settings_syncnote_setting_red2, colorInt);
                    break;
                case R.id.syncnote_pen_color_gray:
                    setSelectedColor(R.drawable.settings_syncnote_setting_gray2, colorInt);
                    break;
                case R.id.syncnote_pen_color_black:
                    setSelectedColor(R.drawable.settings_syncnote_setting_black2, colorInt);
                    break;
                // Yellow and any unexpected id share the yellow drawable, matching the fallback in
                // updatePenColorDisplay.
                case R.id.syncnote_pen_color_yellow:
                default:
                    setSelectedColor(R.drawable.settings_syncnote_setting_yellow2, colorInt);
                    break;
            }
        }
    };

    /**
     * Only onProgressChanged saves the width; the start and stop callbacks just refresh the
     * preview from the current progress.
     */
    private final SeekBar.OnSeekBarChangeListener onPenWidthChanged =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    updatePenWidthDisplay(seekBar.getProgress());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    updatePenWidthDisplay(seekBar.getProgress());
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Fires for each drag step and for any later setProgress call, so every change
                    // is saved at once rather than when the touch ends.
                    updatePenWidthDisplay(progress);
                    PreferenceHelper.Settings.putSyncnotePenSize(progress);

                    PenWidth = progress;
                }
            };

}
