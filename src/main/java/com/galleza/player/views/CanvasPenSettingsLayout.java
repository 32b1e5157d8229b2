/*
 * Binds the note pen toolbar, which has seven color check boxes and a width seek bar, and reports
 * each choice to an OnSettingChangedListener. A box click passes the color parsed from its tag to
 * setColor, which checks only the matching box, notifies the listener and hides the toolbar. A
 * seek bar drag goes through setWidth, which notifies the listener and resizes a preview view. The
 * constructor applies the initial width and color, so the listener hears both during construction.
 */
package com.galleza.player.views;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;

public class CanvasPenSettingsLayout {

	public interface OnSettingChangedListener {
		void colorChanged(int value);

		void widthChanged(int value);
	}

	/**
	 * Shared by all seven boxes; the color comes from the clicked box's tag, not from its
	 * position.
	 */
	View.OnClickListener onColorChangedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int color = getColorFromView(v);
			setColor(color);
		}
	};
	final private CheckBox[] boxes;
	final private SeekBar mPenWidthChanger;
	final private TextView mPenWidthCurrent;
	final private View mPenWidthSelected;
	private View mToolBar;
	private LinearLayout.LayoutParams mPenWidthSelectedParam;
	private final OnSettingChangedListener mListener;

	public CanvasPenSettingsLayout(VideoPlayerActivity activity,
			OnSettingChangedListener listener, int width, int color) {
		mToolBar = activity.findViewById(R.id.player_syncnote_tools_pen_layout);
		mListener = listener;
		// Filled in layout order from color_0 to color_6; each post-increment wires the box just
		// stored and moves to the next slot.
		boxes = new CheckBox[7];
		int i = 0;
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_0));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_1));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_2));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_3));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_4));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_5));
		boxes[i++].setOnClickListener(onColorChangedListener);
		boxes[i] = ((CheckBox) mToolBar
				.findViewById(R.id.syncnote_pen_color_6));
		boxes[i++].setOnClickListener(onColorChangedListener);

		SeekBar.OnSeekBarChangeListener onWidthChangedListener = new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// setWidth calls setProgress, which reports a changed value back here with
				// fromUser false; skipping those calls keeps the width from being applied twice.
				if (fromUser)
					setWidth(progress);
			}
		};

		SeekBar penWidthChanger = ((SeekBar) mToolBar
				.findViewById(R.id.syncnote_pen_width));
		penWidthChanger.setOnSeekBarChangeListener(onWidthChangedListener);
		// Progress runs from 0 to 19 and is shown as 1pt to 20pt.
		penWidthChanger.setMax(19);
		mPenWidthChanger = penWidthChanger;
		mPenWidthCurrent = ((TextView) mToolBar
				.findViewById(R.id.syncnote_pen_width_current));
		mPenWidthSelected = mToolBar
				.findViewById(R.id.syncnote_pen_width_selected);
		mPenWidthSelectedParam = (LinearLayout.LayoutParams) mPenWidthSelected
				.getLayoutParams();

		setWidth(width);
		setColor(color);
	}

	/**
	 * Adds one to the progress, so progress 4 shows "5pt" and a preview bar 5 pixels tall.
	 */
	final void updatePenWidthDisplay(int value) {
		value += 1;
		mPenWidthCurrent.setText(String.format("%dpt", value));
		mPenWidthSelectedParam.height = value;
		mPenWidthSelected.setLayoutParams(mPenWidthSelectedParam);
		mPenWidthSelected.invalidate();
	}

	public boolean isShown() {
		return mToolBar.getVisibility() == View.VISIBLE;
	}

	public void show() {
		mToolBar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		mToolBar.setVisibility(View.GONE);
	}

	/**
	 * The tag must hold a string that Color.parseColor accepts, such as "#RRGGBB"; any other text
	 * throws IllegalArgumentException, and a missing tag throws NullPointerException.
	 */
	public static int getColorFromView(View v) {
		String hexColor = v.getTag().toString();
		return Color.parseColor(hexColor);
	}

	void setColor(int value) {
		for (CheckBox box : boxes) {
			int color = getColorFromView(box);
			// If no tag matches the value, every box ends unchecked, the listener is not called
			// and the toolbar stays open; a tag shared by two boxes calls the listener twice.
			box.setChecked(value == color);
			if (box.isChecked()) {
				mListener.colorChanged(value);
				hide();
			}
		}
		// The preview takes the color even when no box matched.
		mPenWidthSelected.setBackgroundColor(value);
	}

	private void setWidth(int value) {
		// The seek bar clamps to 0..19, but the listener and the display get the value as passed.
		mPenWidthChanger.setProgress(value);
		mListener.widthChanged(value);
		updatePenWidthDisplay(value);
	}
}
