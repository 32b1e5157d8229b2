/*
 * Backs a paged board list whose rows come from a caller-supplied list of board items, optionally
 * followed by one footer row that is either a "load more" row or a top button. The total passed to
 * setTotalCount, compared with the list size, decides which footer appears, and getCount,
 * getItemViewType and the subclass's getView must agree on that choice. Clicks go back through
 * OnInfoListAdapterListener: content rows report their item, and the more row asks for the next
 * page. Subclasses supply getView and call initContentView or initMoreView on a view whose tag is
 * a ViewHolder.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;

public abstract class InformationListAdapterBase extends BaseAdapter {

    public interface OnInfoListAdapterListener {
        void onItemSelected(int pos, BoardListItem item);
        int getRemaining();
        void getNextListPage();
    }

    /**
     * The list is kept by reference, so items the caller appends are seen by the next getCount and
     * getItem.
     */
    private final ArrayList<BoardListItem> informationList;

    /**
     * Stays 0 until setTotalCount runs; with 0, isNotTopButtonItem is false for every position, so
     * every row would be typed as a top button.
     */
    private int totalCount;
    public void setTotalCount(int count) {
        totalCount = count;
    }

    OnInfoListAdapterListener mAdapterCallback;

    public InformationListAdapterBase(Activity activity, OnInfoListAdapterListener adapterCallback, ArrayList<BoardListItem> informationList) {
        mAdapterCallback = adapterCallback;
        mInflater = LayoutInflater.from(activity);
        this.dimension = ViewDimension.getInstance();
        this.informationList = informationList;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One extra footer row is added when items remain or more than 10 are loaded, e.g. 20 of
        // 50 gives 21 rows, while 5 of 5 gives 5.
        return showListViewLastButton() ? informationList.size() + 1 : informationList.size();
    }

    @Override
    public BoardListItem getItem(int position) {
        return informationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Content is type 0, top button 1 and more 2; separate types keep the list from handing a
        // more row, with its hidden subtitle, back as a content row.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Trace: with 20 of 50 loaded, position 20 gives 2 (more); with 15 of 15, position 15
        // gives 1 (top button); with a total set, any position below the list size gives 0.
        return isNotTopButtonItem(position) ?
                isNotMoreButtonItem(position) ? 0 : 2
                : 1;
    }

    protected boolean isNotMoreButtonItem(int position) {
        return position < informationList.size();
    }

    protected boolean isNotTopButtonItem(int position) {
        // While pages remain, no position is a top button; once everything is loaded, only the
        // footer at index totalCount is.
        return informationList.size() < totalCount || position < totalCount;
    }

    private boolean showListViewLastButton() {
        return informationList.size() < totalCount || informationList.size() > 10;
    }

    protected final LayoutInflater mInflater;

    protected final ViewDimension dimension;
    public Activity activity;

    public View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position is read from the holder tag, which is rewritten on each bind, so a
            // recycled row reports the item it currently shows.
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            BoardListItem item = informationList.get(position);
            mAdapterCallback.onItemSelected(position, item);
        }
    };

    public View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapterCallback.getNextListPage();
        }
    };

    /**
     * Binds the board item at the given position to the row view.
     */
    protected void initContentView(int position, View convertView) {
        BoardListItem item = informationList.get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.InformationListDetailTitleText.setText(item.Title);
        String desc = String.format("%s %s", item.Date, item.Writer);
        holder.InformationListDetailSubTitleText.setText(desc);
        holder.convertView.setOnClickListener(onItemClickListener);
        holder.position = position;
    }

    protected void initMoreView(View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The label uses the count the callback reports, not one derived from totalCount.
        String title = String.format("%d개 더보기", mAdapterCallback.getRemaining());
        holder.InformationListDetailTitleText.setText(title);
        // GONE collapses the subtitle space; more rows only recycle into more rows, so nothing
        // restores it here.
        holder.InformationListDetailSubTitleText.setVisibility(View.GONE);
        holder.convertView.setOnClickListener(onMoreClickListener);
    }

    /**
     * Scales row heights and font sizes in pixels, using the outer adapter's activity and
     * dimension, which the constructor sets.
     */
    class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final TextView InformationListDetailTitleText;
        public final TextView InformationListDetailSubTitleText;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.information_list_detail);

            View innerLayout = convertView.findViewById(R.id.information_list_item_inner);
            convertView.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.normal_list_item_height));
            innerLayout.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.normal_list_item_height));

            InformationListDetailTitleText = (TextView) convertView.findViewById(R.id.InformationListDetailTitleText);
            InformationListDetailTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_title_font));
            InformationListDetailSubTitleText = (TextView) convertView.findViewById(R.id.InformationListDetailSubTitleText);
            InformationListDetailSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_desc_font));
        }
    }

}
