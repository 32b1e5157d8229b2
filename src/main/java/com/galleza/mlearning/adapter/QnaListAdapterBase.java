/*
 * Binds a list of board posts to list rows and may append one extra row after the posts, which
 * acts either as a "load more" row or as a third row type the code calls the top button.
 * Subclasses supply getView and call initContentView for post rows or initMoreView for the more
 * row; both expect the view's tag to be this class's ViewHolder. Taps go back through
 * OnInfoListAdapterListener: a post row reports its position and item, and the more row asks for
 * the next page. setTotalCount has to be kept current, since the extra row and the row types are
 * computed from it.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.HtmlHelper;

import java.util.ArrayList;
import java.util.Locale;

public abstract class QnaListAdapterBase extends BaseAdapter {

    protected final ViewDimension dimension;
    protected final LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so items the caller adds show up after notifyDataSetChanged;
     * every index in this class refers to this list.
     */
    private final ArrayList<BoardListItem> qnaList;

    OnInfoListAdapterListener mAdapterCallback;
    /**
     * Set through setTotalCount and 0 until then, in which case no extra row appears unless the
     * list holds more than 10 items.
     */
    private int totalCount;

    public Activity activity;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    QnaListAdapterBase(Activity activity, OnInfoListAdapterListener adapterCallback,
                       ArrayList<BoardListItem> list) {
        mAdapterCallback = adapterCallback;
        mInflater = LayoutInflater.from(activity);
        this.dimension = ViewDimension.getInstance();
        this.qnaList = list;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Example: 20 loaded of 30 total gives 21 rows; 12 loaded of 12 total also gives 13 rows,
        // because more than 10 items are listed.
        if (showListViewLastButton()) {
            return qnaList.size() + 1;
        } else {
            return qnaList.size();
        }
    }

    private boolean hasItem(int position) {
        return qnaList.size() > position;
    }

    @Override
    public BoardListItem getItem(int position) {
        // The extra row at index size() has no item, so it returns null instead of throwing.
        return hasItem(position) ? qnaList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is a post row, 2 the more row and 1 the top button. With 20 of 30 loaded,
        // position 20 gives type 2; with 12 of 12 loaded, position 12 fails both checks in
        // isNotTopButtonItem and gives type 1.
        return isNotTopButtonItem(position) ? isNotMoreButtonItem(position) ? 0 : 2 : 1;
    }

    protected boolean isNotMoreButtonItem(int position) {
        return position < qnaList.size();
    }

    protected boolean isNotTopButtonItem(int position) {
        // True for every position while fewer items are loaded than the total; once all are
        // loaded, true only below the total count.
        return qnaList.size() < totalCount || position < totalCount;
    }

    private boolean showListViewLastButton() {
        // The extra row is added either when items remain to load or when more than 10 items are
        // listed.
        return qnaList.size() < totalCount || qnaList.size() > 10;
    }

    protected void initContentView(final int position, final View convertView) {
        // Reads the list directly, so position must be a post row below size(); the extra row has
        // to go to initMoreView instead.
        BoardListItem item = qnaList.get(position);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.QnaListDetailTitleText.setText(item.Title);
        String desc = String.format("<font color='#000'>작성일자</font> %s <font color='#000'>작성자</font> %s",
                item.Date, item.Writer);
        holder.QnaListDetailSubTitleText.setText(HtmlHelper.fromHtml(desc));


        int visibility;
        int textColor;
        // Depth above 1 marks a reply, which shows the reply icon and the reply subtitle color;
        // the else branch resets both because rows are reused.
        if (item.Depth > 1) {
            visibility = View.VISIBLE;
            textColor = ContextCompat.getColor(activity, R.color.news_list_item_reply);
        } else {
            visibility = View.GONE;
            textColor = ContextCompat.getColor(activity, R.color.news_list_item_desc);
        }
        holder.QnaReplyIcon.setVisibility(visibility);
        holder.QnaListDetailSubTitleText.setTextColor(textColor);

        // Stored so onItemClickListener can find the item from the tapped view.
        holder.position = position;
    }


    protected void initMoreView(final View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // The label is the remaining count followed by a "more" caption, read from the callback
        // each time the row is bound.
        String title = String.format(Locale.KOREAN, "%d개 더보기", mAdapterCallback.getRemaining());
        holder.QnaListDetailTitleText.setText(title);
        holder.QnaListDetailSubTitleText.setVisibility(View.GONE);
        holder.QnaReplyIcon.setVisibility(View.GONE);
        // Replaces the listener set in the ViewHolder constructor, so this row asks for the next
        // page instead of selecting an item.
        holder.convertView.setOnClickListener(onMoreClickListener);
    }

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            int position = holder.position;
            // The item is looked up at click time from the position bound last, not captured when
            // the row was built.
            BoardListItem info = qnaList.get(position);
            mAdapterCallback.onItemSelected(position, info);
        }
    };

    private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mAdapterCallback.getNextListPage();
        }
    };

    /**
     * Inflates qna_list_detail, sizes the row and its fonts from scaled dimensions, and wires
     * every new row to onItemClickListener.
     */
    class ViewHolder extends com.galleza.android.adapter.ViewHolder {

        final TextView QnaListDetailTitleText;
        final TextView QnaListDetailSubTitleText;
        final View QnaReplyIcon;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.qna_list_detail);

            convertView.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.normal_list_item_height));
            convertView.setOnClickListener(onItemClickListener);

            QnaListDetailTitleText = (TextView) findViewById(R.id.QnaListDetailTitleText);
            QnaListDetailTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_title_font));

            QnaListDetailSubTitleText = (TextView) findViewById(R.id.QnaListDetailSubTitleText);
            QnaListDetailSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_desc_font));

            QnaReplyIcon = findViewById(R.id.QnaDetailImgView);

        }
    }

    public interface OnInfoListAdapterListener {
        void onItemSelected(int position, BoardListItem item);

        void getNextListPage();

        int getRemaining();
    }
}
