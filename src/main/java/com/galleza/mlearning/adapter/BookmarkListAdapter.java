/*
 * Shows a video player's bookmarks as list rows, each with a time label, a title and a delete
 * button. getView reuses or builds a row through the inner ViewHolder, and initContentView fills
 * it from the shared bookmarks list and stores the row position in the holder. A row click parses
 * the bookmark time and asks the activity to seek there. A delete click shows a yes/no dialog and,
 * on yes, hands the position to the listener. Both click paths find the position through the
 * holder read from the clicked view's tag.
 */
package com.galleza.mlearning.adapter;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.BookmarkListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.SystemUtility;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseAdapter {

    final LayoutInflater mInflater;
    /**
     * Held by reference, and getCount and getView read it live, so whoever changes it must call
     * notifyDataSetChanged afterwards.
     */
    final ArrayList<BookmarkListItem> bookmarks;
    final BookmarkListAdapterListener mListener;
    private final VideoPlayerActivity activity;
    public final ViewDimension dimension;

    public BookmarkListAdapter(VideoPlayerActivity activity, BookmarkListAdapterListener listener, ArrayList<BookmarkListItem> bookmarks) {
        super();
        mInflater = LayoutInflater.from(activity);
        this.bookmarks = bookmarks;
        mListener = listener;
        this.activity = activity;
        dimension = ViewDimension.getInstance();
    }

    public interface BookmarkListAdapterListener {
        public void deleteItem(int position);
    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item's CrsCode field rather than the BookmarkListItem itself.
        return bookmarks.get(position).CrsCode;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Relies on the row's tag being this adapter's ViewHolder; getView only passes in rows built
     * by that holder.
     */
    private void initContentView(int position, View convertView) {
        BookmarkListItem item = bookmarks.get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // BookmarkTime is kept as a string and must parse as an int, or parseInt throws
        // NumberFormatException; onItemClicked parses the same field for seeking.
        String bookmarkTime = SystemUtility.getTimeString(Integer.parseInt(item.BookmarkTime));
        holder.BookmarkTimeText.setText(bookmarkTime);

        String bookmarkTitle = item.Bookmark_Text;
        // A null or empty title falls back to a label built from the bookmark's write time.
        if (bookmarkTitle == null || bookmarkTitle.length() <= 0) {
            bookmarkTitle = String.format("북마크 %1$s  ", item.Bookmark_WriteTime);
        }
        holder.BookmarkTitleText.setText(bookmarkTitle);

        // Must run on every bind, because a recycled row would otherwise keep the position of the
        // bookmark it showed before.
        holder.setPosition(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder(mInflater);
            convertView = holder.convertView;
        }
        initContentView(position, convertView);
        return convertView;
    }

    private final class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        TextView BookmarkTimeText;
        public TextView BookmarkTitleText;
        public View BookmarkListDeleteBtn;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.player_bookmark_list_item);
            // Row height comes from get70px unless the large-screen branch below replaces it.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dimension.get70px());
            convertView.setLayoutParams(lp);
            convertView.setOnClickListener(onItemClicked);

            BookmarkTimeText = (TextView)convertView.findViewById(R.id.BookmarkTimeText);
            BookmarkTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_section_tab_item_font));

            BookmarkTitleText = (TextView)convertView.findViewById(R.id.BookmarkTitleText);
            BookmarkTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.player_section_tab_item_font));

            BookmarkListDeleteBtn = convertView.findViewById(R.id.BookmarkListDeleteBtn);
            BookmarkListDeleteBtn.setOnClickListener(onDeleteClicked);

            // On large screens the row height set above is overwritten in place through
            // getLayoutParams, and the delete button width becomes 120 scaled pixels.
            if (WindowHelper.isLargeScreen()) {
                convertView.getLayoutParams().height = dimension.getScaledPxInt(activity, R.dimen.player_section_list_item_height);
                BookmarkListDeleteBtn.getLayoutParams().width = dimension.getScaledPxInt(120.0F);
            }
        }

        public void setPosition(int position) {
            this.position = position;
            // The delete button carries the holder as its tag so onDeleteClicked can recover the
            // row position; onItemClicked reads the holder from the row view's own tag instead.
            BookmarkListDeleteBtn.setTag(this);
        }
    }

    private View.OnClickListener onItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            final BookmarkListItem bookmarkListItem = bookmarks.get(position);

            int bookmarkTime = Integer.parseInt(bookmarkListItem.BookmarkTime);
            activity.seekBookmark(bookmarkTime);
        }
    };

    private View.OnClickListener onDeleteClicked = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The position is captured when the delete button is tapped and only reaches the
            // listener later, if the user confirms in the dialog.
            int position = holder.position;

            Resources r = v.getContext().getResources();
            MyAlertDialog dialog = DialogHelper.initYesNoDialog(activity, r.getString(R.string.dialog_msg_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.deleteItem(position);
                }
            });
            DialogHelper.safeShow(activity, dialog);
        }
    };
}
