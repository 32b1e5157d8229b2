/*
 * Draws the rows of a news board list on top of NewsListAdapterBase, which supplies the item data,
 * the position checks and the bind helpers. getView chooses among three kinds of row: ordinary
 * items bound by initContentView, a "more" row bound by initMoreView, and a trailing
 * ListViewTopButton. Item rows and the "more" row share one holder type and one layout.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public final class NewsListAdapter extends NewsListAdapterBase {
    public NewsListAdapter(Activity activity, OnInfoListAdapterListener adapterCallback, ArrayList<BoardListItem> categoryItems) {
        super(activity, adapterCallback, categoryItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base decides which position is the top button and which is the "more" row.
        if (isNotTopButtonItem(position)) {
            if (isNotMoreButtonItem(position)) {
                if (convertView == null) {
                    ViewHolder vh = new ViewHolder(mInflater, dimension, hideDescription);
                    convertView = vh.convertView;
                }

                initContentView(position, convertView);
            } else {
                // A recycled "more" row is set up again, so it shows the count left after each page.
                if (convertView == null) {
                    // The "more" row is inflated from the same holder and layout as an item row;
                    // only initMoreView makes it different.
                    ViewHolder vh = new ViewHolder(mInflater, dimension, hideDescription);
                    convertView = vh.convertView;
                }

                initMoreView(convertView);
            }
        } else {
            // A recycled view at the button position is kept as it is.
            if (convertView == null) {
                convertView = ListViewTopButton.getInstance(activity, (ListView) parent);
            }
        }

        return convertView;
    }

    /**
     * Ties the base holder to the news_list_detail layout and passes on the adapter's
     * hideDescription flag.
     */
    public class ViewHolder extends NewsListAdapterBase.ViewHolder {
        public ViewHolder(LayoutInflater lf, ViewDimension dimension, boolean hideDescription) {
            super(lf, dimension, R.layout.news_list_detail, hideDescription);
        }
    }
}
