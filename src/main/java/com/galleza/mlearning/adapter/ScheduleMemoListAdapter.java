/*
 * Lists the memos of one selected day, numbering rows from 1 and showing each memo's SetTime and
 * MemoTitle. The date given through setDate is passed with the tapped memo and its number to
 * ScheduleActivity.show, so setDate should be called before rows are tapped; until then the three
 * fields are 0. Whether a row is enabled depends on the memo's Id, and removals go through
 * removeItem, which edits the shared list and asks the activity to refresh.
 */
package com.galleza.mlearning.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.ScheduleMemoListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.ScheduleActivity;
import com.galleza.mlearning.activity.ScheduleCalendarActivity;

import java.util.ArrayList;

public final class ScheduleMemoListAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so removeItem changes it for the caller too.
     */
    private final ArrayList<ScheduleMemoListItem> memos;
    private final LayoutInflater mInflater;
    public final ScheduleCalendarActivity activity;
    private final ViewDimension dimension;

    private int iYear;
    private int iMonth;
    private int iDay;

    public ScheduleMemoListAdapter(ScheduleCalendarActivity activity,
                                   ViewDimension dimension,
                                   final ArrayList<ScheduleMemoListItem> memos) {
        mInflater = LayoutInflater.from(activity);
        this.memos = memos;
        this.activity = activity;
        this.dimension = dimension;
    }

    public void setDate(int iYear, int iMonth, int iDay) {
        this.iYear = iYear;
        this.iMonth = iMonth;
        this.iDay = iDay;
    }

    @Override
    public int getCount() {
        return memos.size();
    }

    @Override
    public Object getItem(int position) {
        return memos.get(position);
    }

    public void removeItem(int position) {
        this.memos.remove(position);
        // The list has already shrunk by the time refresh runs.
        this.activity.refresh();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        // Rows whose Id is 0 or below are disabled.
        return memos.get(position).Id > 0;
    }

    private void initContentView(final int position, final View convertView) {
        ScheduleMemoListItem memo = memos.get(position);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // The number is one-based, e.g. the first row shows 1.
        holder.MemoNo.setText(String.valueOf(position + 1));
        // The title view shows SetTime and the description view shows MemoTitle.
        holder.MemoTitle.setText(memo.SetTime);
        holder.MemoDescription.setText(memo.MemoTitle);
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

    private View.OnClickListener onItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            final ScheduleMemoListItem item = memos.get(position);
            // Position plus one matches the number shown in the row.
            ScheduleActivity.show(activity, position + 1, iYear, iMonth, iDay, item);
        }
    };

    private class ViewHolder extends com.galleza.android.adapter.ViewHolder {

        final TextView MemoNo;
        final TextView MemoTitle;
        final TextView MemoDescription;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.schedule_calendar_memo_item);

            // Each row is full width with a fixed height from the scaled 90 px dimension.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, dimension.get90px()));
            convertView.setOnClickListener(onItemClicked);

            MemoNo = (TextView) convertView.findViewById(R.id.ScheduleMemoNo);
            MemoNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get40px());

            MemoTitle = (TextView) convertView.findViewById(R.id.ScheduleMemoTitle);
            MemoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());

            MemoDescription = (TextView) convertView.findViewById(R.id.ScheduleMemoDescription);
            MemoDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get20px());
        }

        public void setPosition(final int position) {
            this.position = position;
        }
    }
}
