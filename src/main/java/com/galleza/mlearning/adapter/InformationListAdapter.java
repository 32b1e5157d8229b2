package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.data.BoardListItem;

import java.util.ArrayList;

public class InformationListAdapter extends InformationListAdapterBase {

	public InformationListAdapter(Activity activity, OnInfoListAdapterListener adapterCallback, ArrayList<BoardListItem> informationList) {
		super(activity, adapterCallback, informationList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// There are three row kinds: the top button, the more button and content rows. Content and
		// more rows are rebound on every call.
		if (isNotTopButtonItem(position)) {
			if (isNotMoreButtonItem(position)) {
				if (convertView == null) {
					final ViewHolder holder = new ViewHolder(mInflater);
					convertView = holder.convertView;
				}
				initContentView(position, convertView);
			} else {
				// A recycled more row is set up again, so it shows the count left after each page.
				if (convertView == null) {
					final ViewHolder holder = new ViewHolder(mInflater);
					convertView = holder.convertView;
				}
				initMoreView(convertView);
			}
			view = convertView;
		} else {
			if (convertView == null) {
				// The top-button row is built against the parent, which is cast to ListView.
				convertView = ListViewTopButton.getInstance(activity, (ListView) parent);
			}
			view = convertView;
		}
		return view;
	}
}
