/*
 * Renders sub-note course rows through the base class's initContentView. For positions where
 * isNotTopButtonItem is false, it places a ListViewTopButton instead, so one adapter serves two
 * view types.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.data.SubNoteCrsListItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SubNoteCrsListAdapter extends SubNoteCrsListAdapterBase {
	public SubNoteCrsListAdapter(Activity activity, OnSubNoteCrsListAdapterListener adapterCallback, ArrayList<SubNoteCrsListItem> items, ImageLoader imageLoader) {
		super(activity, adapterCallback, items, imageLoader);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isNotTopButtonItem(position)) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder(mInflater, activity, dimension, onItemClickListener);
				convertView = holder.convertView;
			}

			initContentView(position, convertView);
		} else {
			// The button is created only when no view is recycled; a recycled view for this
			// position is returned unchanged.
			if (convertView == null) {
				convertView = ListViewTopButton.getInstance(activity, (ListView)parent);
			}
		}

		return convertView;
	}
}
