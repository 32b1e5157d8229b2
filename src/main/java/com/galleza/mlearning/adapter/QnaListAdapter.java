package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.data.BoardListItem;

import java.util.ArrayList;

public final class QnaListAdapter extends QnaListAdapterBase {

    public QnaListAdapter(Activity activity, OnInfoListAdapterListener adapterCallback, ArrayList<BoardListItem> qnaList) {
        super(activity, adapterCallback, qnaList);
    }

    /**
     * Row kinds follow getItemViewType, so a recycled convertView is already the right kind. Items
     * and "more" rows are bound again on every call. The top button row is set up only when first
     * built, so a recycled one is returned unchanged.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        QnaListAdapterBase.ViewHolder holder;

        if (isNotTopButtonItem(position)) {
            if (isNotMoreButtonItem(position)) {
                if (convertView == null) {
                    holder = new QnaListAdapterBase.ViewHolder(mInflater);
                    convertView = holder.convertView;
                }
                initContentView(position, convertView);

            } else {
                if (convertView == null) {
                    holder = new QnaListAdapterBase.ViewHolder(mInflater);
                    convertView = holder.convertView;
                }
                initMoreView(convertView);
            }
        } else {
            if (convertView == null) {
                // The top button view comes from ListViewTopButton for this list.
                convertView = ListViewTopButton.getInstance(activity, (ListView) parent);
            }
        }

        return convertView;
    }
}
