/*
 * Backs a news board ListView with three row kinds: a content row for each BoardListItem, a
 * trailing "more" row that asks the callback for the next page, and a top button row. The row kind
 * comes from the list size and the total set through setTotalCount. getCount adds one extra row
 * when fewer than totalCount items are loaded or the loaded list has more than ten. Subclasses
 * implement getView, build a ViewHolder per row and call initContentView or initMoreView to bind
 * it. Clicks go back through OnInfoListAdapterListener.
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

public abstract class NewsListAdapterBase extends BaseAdapter {
    public Activity activity;
    private int totalCount;

    /**
     * Not static because it reads the outer activity to resolve dimension resources, so it can
     * only be built through an adapter instance.
     */
    public class ViewHolder extends com.galleza.android.adapter.ViewHolder {

        public final TextView NewsListDetailTitleText;
        public final TextView NewsListDetailSubTitleText;

        /**
         * With hideDescription the row has no subtitle view, so NewsListDetailSubTitleText stays
         * null and every binder must check it before use. The row minimum height is then a fixed
         * 90 scaled px instead of the dimension resource.
         */
        public ViewHolder(LayoutInflater lf, ViewDimension dimension, int res, boolean hideDescription) {
            super(lf, res);

            View innerLayout = convertView.findViewById(R.id.news_list_item_inner);

            NewsListDetailTitleText = (TextView) convertView.findViewById(R.id.NewsListDetailTitleText);
            NewsListDetailTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity,R.dimen.master_list_item_title_font));

            int minimumHeight;
            if (hideDescription) {
                minimumHeight = dimension.getScaledPxInt(90.f);
                NewsListDetailSubTitleText = null;
            } else {
                minimumHeight = dimension.getScaledPxInt(activity, R.dimen.normal_list_item_height);
                innerLayout.setMinimumHeight(minimumHeight);

                NewsListDetailSubTitleText = (TextView) convertView.findViewById(R.id.NewsListDetailSubTitleText);
                NewsListDetailSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity,R.dimen.master_list_item_desc_font));
            }

            convertView.setMinimumHeight(minimumHeight);
            convertView.requestLayout();
        }
    }

    /**
     * Nothing in this class reads it. ViewHolder takes the choice as a constructor argument, so
     * rows that are already built keep their layout.
     */
    boolean hideDescription = false;
    OnInfoListAdapterListener mAdapterCallback;
    protected final LayoutInflater mInflater;
    protected final ViewDimension dimension;
    protected final ArrayList<BoardListItem> newsList;

    public NewsListAdapterBase(Activity activity, OnInfoListAdapterListener adapterCallback, ArrayList<BoardListItem> BoardList) {
        mAdapterCallback = adapterCallback;
        mInflater = LayoutInflater.from(activity);
        dimension = ViewDimension.getInstance();
        // Kept by reference, not copied, so items the caller adds to its list show up in the count
        // and the rows.
        newsList = BoardList;
        this.activity = activity;
    }

    public void hideDescription() {
        hideDescription = true;
    }

    /**
     * Until this is called totalCount is 0, which makes isNotTopButtonItem false for every
     * position, so every row is treated as the top button.
     */
    public void setTotalCount(int cnt) {
        totalCount = cnt;
    }

    @Override
    public int getCount() {
        // Example: with totalCount 30 and 20 loaded there are 21 rows and the last is the "more"
        // row. 15 of 15 loaded gives 16 rows and the last is the top button. 8 of 8 gives 8 rows
        // and no extra.
        return showListViewLastButton() ? ( newsList.size() + 1) : newsList.size();
    }

    @Override
    public BoardListItem getItem(int position) {
        // Only valid below newsList.size(); the extra last row has no item.
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types are 0 for content, 1 for the top button and 2 for "more", so ListView reuses a row
        // only for a row of the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return isNotTopButtonItem(position) ? (isNotMoreButtonItem(position) ? 0 : 2) : 1;
    }

    protected boolean isNotMoreButtonItem(int position) {
        return position < newsList.size();
    }

    protected boolean isNotTopButtonItem(int position) {
        // While fewer than totalCount are loaded, no row is the top button. Once all are loaded,
        // positions from totalCount on are, which is the single extra row when size equals
        // totalCount.
        return (newsList.size() < totalCount) ? true : position < totalCount;
    }

    private boolean showListViewLastButton() {
        return (newsList.size() < totalCount) ? true : (newsList.size() > 10) ? true : false;
    }


    /**
     * listener callback interface
     */
    public static interface OnInfoListAdapterListener {
        public void getNextListPage();

        public int getRemaining();

        public void onItemSelected(int position, BoardListItem item);
    }

    /**
     * adapter abstract method.
     * need to implement this in child class.
     */
    @Override
    public abstract View getView(final int position, View convertView, final ViewGroup parent);

    /**
     * initializes item view with data.
     *
     * @param position
     * @param convertView
     */
    protected void initContentView(int position, View convertView) {
        BoardListItem item = newsList.get(position);
        // Assumes the row's tag is its ViewHolder, as the click listener also does.
        ViewHolder Holder = (ViewHolder) convertView.getTag();
        Holder.NewsListDetailTitleText.setText(item.Title);

        // Date and Writer are joined with one space; a null field prints as the text null.
        String subTitle = String.format("%s %s", item.Date, item.Writer);
        if (null != Holder.NewsListDetailSubTitleText) {
            Holder.NewsListDetailSubTitleText.setText(subTitle);
        }

        Holder.convertView.setOnClickListener(onItemClickListener);
        // Stored so onItemClickListener can find the item from the clicked view, without a
        // separate listener per row.
        Holder.position = position;
    }

    protected void initMoreView(View convertView) {

        ViewHolder Holder = (ViewHolder) convertView.getTag();

        // The count in the label comes from the callback, not from totalCount minus the list size.
        String title = String.format("%d개 더보기", mAdapterCallback.getRemaining());
        Holder.NewsListDetailTitleText.setText(title);

        if (null != Holder.NewsListDetailSubTitleText) {
            // Hidden, not cleared. Because "more" rows are their own view type, a row with a
            // hidden subtitle is never reused as a content row.
            Holder.NewsListDetailSubTitleText.setVisibility(View.GONE);
        }

        Holder.convertView.setOnClickListener(onMoreClickListener);
    }

    public View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the row root the listener was set on, and its holder's position was written by
            // the last initContentView, so it matches the row as it is currently bound.
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            BoardListItem item = newsList.get(position);
            mAdapterCallback.onItemSelected(position, item);
        }
    };

    public View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAdapterCallback.getNextListPage();
        }
    };
}
