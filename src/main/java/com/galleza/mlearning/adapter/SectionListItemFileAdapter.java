/*
 * Lists the files attached to one section, showing each file's name in a single-line row. Until
 * setSectionItem is called the list is empty, and the caller has to refresh the list after
 * changing the item.
 */
package com.galleza.mlearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.data.SectionListItem;

public class SectionListItemFileAdapter extends BaseAdapter {

	private final LayoutInflater lf;
	private SectionListItem item;	
	
	public void setSectionItem(SectionListItem item) {
		this.item = item;
	}

	public SectionListItemFileAdapter(Context context) {
		lf =  LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Without an item the count is zero, so getView and getItem are not called.
		return item != null ? item.Files.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return item.Files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = lf.inflate(android.R.layout.simple_list_item_1, null);
		}

		TextView title = (TextView) convertView;
		title.setText(item.Files.get(position).name);
		// The file index is stored as an Integer tag on the row, so click handlers can read it
		// back.
		title.setTag(Integer.valueOf(position));
		return convertView;
	}
}
