/*
 * Manages the eraser toolbar, whose three width check boxes act as a single choice. Each box's tag
 * holds its width as an integer string. A click passes that tag to setWidth, which checks only
 * matching boxes, tells the listener and hides the toolbar; the constructor applies start_width
 * the same way, so the listener can fire during construction.
 */
package com.galleza.player.views;

import android.view.View;
import android.widget.CheckBox;

import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;

public class CanvasEraserSettingsLayout {
	
	private View mToolBar;
	private final OnSettingChangedListener mListener;
	private final CheckBox[] boxes;

	public interface OnSettingChangedListener {
		void widthChanged(int value);
	}
	
	public CanvasEraserSettingsLayout(VideoPlayerActivity activity, OnSettingChangedListener listener, int start_width) {
		mToolBar = activity.findViewById(R.id.player_syncnote_tools_eraser_layout);
		mListener = listener;
		
		// Three slots, one for each eraser box id.
		boxes = new CheckBox[3];
		int index = 0;
		boxes[index] = (CheckBox) mToolBar.findViewById(R.id.syncnote_eraser_0);
		boxes[index++].setOnClickListener(onWidthChangedListener);
		boxes[index] = (CheckBox) mToolBar.findViewById(R.id.syncnote_eraser_1);
		boxes[index++].setOnClickListener(onWidthChangedListener);
		boxes[index] = (CheckBox) mToolBar.findViewById(R.id.syncnote_eraser_2);
		boxes[index++].setOnClickListener(onWidthChangedListener);
		
		setWidth(start_width);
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
	
	private void setWidth(int width) {
		for(CheckBox box : boxes) {
			int value = Integer.parseInt(box.getTag().toString());
			// A width that matches no tag leaves every box unchecked, does not call the listener
			// and leaves the toolbar as it is.
			boolean checked = width == value; 
			box.setChecked(checked);
			if(checked) {
				mListener.widthChanged(width);
				hide();
			}
		}
	}
	
	View.OnClickListener onWidthChangedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag must parse as an integer, otherwise Integer.parseInt throws
			// NumberFormatException.
			final int value = Integer.parseInt(v.getTag().toString());
			setWidth(value);
		}
	};
}
