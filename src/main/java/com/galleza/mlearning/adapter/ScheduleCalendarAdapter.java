/*
 * Drives a month grid of day cells: each cell shows its day number and a count of red and blue
 * markers, colours itself by whether it is today, past or future, and tracks one selected cell.
 * The selection is held as a day-of-month in mLastSavedDate plus the grid index and holder of the
 * selected cell; notifyDataSetChanged moves it onto the nearest fitting day of the new list, and
 * binding and clicks keep it current. Clicks and horizontal swipes call back into
 * ScheduleCalendarActivity, which supplies the shown month through mThisMonthCalendar and reloads
 * schedules. setThisMonth must be called before the getSelected methods, which read thisMonth.
 */
package com.galleza.mlearning.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.DayInfo;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.ScheduleCalendarActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleCalendarAdapter extends BaseAdapter {
    private final ViewDimension dimension;

    private final LayoutInflater layoutInflater;
    private ScheduleCalendarActivity activity;

    /**
     * Holder of the highlighted cell, used by onItemClicked to restore its normal colours; null
     * until that cell is bound again.
     */
    private ViewHolder mOldClickViewHolder = null;
    /**
     * Day-of-month of the selection; it carries over when the month changes, so the same day
     * number stays selected where the new month has it.
     */
    private int mLastSavedDate = -1;
    private int mOldClickPosition = -1;
    /**
     * Grid index of today's cell, set while binding; used as the selection when no cell has been
     * chosen.
     */
    private int mCurrentDayIndex = -1;
    private ArrayList<DayInfo> mDayList;
    private Calendar thisMonth;
    final Resources r;

    public ScheduleCalendarAdapter(ScheduleCalendarActivity activity, ViewDimension dimension,
                                   ArrayList<DayInfo> list) {
        this.activity = activity;
        this.mDayList = list;
        this.layoutInflater = LayoutInflater.from(activity);
        this.dimension = dimension;
        r = activity.getResources();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // With no selection yet, today's day-of-month becomes the day to select.
        if (mOldClickPosition == -1) {
            Calendar currentDayCalendar = Calendar.getInstance();
            mLastSavedDate = currentDayCalendar.get(Calendar.DAY_OF_MONTH);
        }
        DayInfo dInfo;

        // Scans backwards so the first in-month day not above the saved day wins. Example: saved
        // day 31 in a 30-day month; the last in-month cell is 30, 31 >= 30, so the saved day
        // becomes 30 and that cell is selected.
        for (int i = mDayList.size() - 1; i >= 0; i--) {

            dInfo = mDayList.get(i);
            if (!dInfo.isInMonth()) continue;

            int infoDay = Integer.parseInt(dInfo.getDay());
            if (mOldClickPosition == -1 && infoDay == mLastSavedDate) {
                mOldClickPosition = i;
                // The old holder belonged to the previous list; it is set again when
                // initContentView binds the cell with the saved day.
                mOldClickViewHolder = null;
                break;
            } else if (mLastSavedDate >= infoDay) {
                mLastSavedDate = infoDay;
                mOldClickPosition = i;
                mOldClickViewHolder = null;
                break;
            }
        }
    }

    public void setThisMonth(Calendar thisMonth) {
        this.thisMonth = thisMonth;
    }

    @Override
    public int getCount() {
        return mDayList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    protected int getSelectedIndex() {
        // Callers need either a selection or a bound today cell, since both fields start at -1.
        return mOldClickPosition < 0 ? mCurrentDayIndex : mOldClickPosition;
    }

    public int getSelectedYear() {
        int year = this.thisMonth.get(Calendar.YEAR);
        int month = this.thisMonth.get(Calendar.MONTH) + 1;

        // thisMonth년 MM월
        if (!mDayList.get(getSelectedIndex()).isInMonth()) {
            // An out-of-month cell below index 28 counts as the previous month, any other as the
            // next. Example: shown month January and a selected leading cell at index 2, so the
            // year drops by one.
            if (getSelectedIndex() < 28) {
                // 저번 달
                if (month == 1) year--;
            } else {
                // 다음 달
                if (month == 12) year++;
            }
        }
        return year;
    }

    public int getSelectedMonth() {
        int month = this.thisMonth.get(Calendar.MONTH) + 1;

        // thisMonth년 MM월
        if (!mDayList.get(getSelectedIndex()).isInMonth()) {
            // Same rule as getSelectedYear, wrapping January back to 12 and December forward to 1.
            if (getSelectedIndex() < 28) {
                // 저번 달
                if (month == 1) month = 12;
                else month--;
            } else {
                // 다음 달
                if (month == 12) month = 1;
                else month++;
            }
        }
        return month;
    }

    public int getSelectedDay() {
        // The day text is parsed as an integer, so it must hold digits only.
        return Integer.parseInt(mDayList.get(getSelectedIndex()).getDay());
    }


    protected boolean isToday(int iDay) {
        final Calendar currentDayCalendar = Calendar.getInstance();
        int currentDay = currentDayCalendar.get(Calendar.DAY_OF_MONTH);

        // Uses the activity's mThisMonthCalendar for month and year rather than the thisMonth
        // field.
        return iDay == currentDay &&
                activity.mThisMonthCalendar.get(Calendar.MONTH) == currentDayCalendar.get(Calendar.MONTH) &&
                activity.mThisMonthCalendar.get(Calendar.YEAR) == currentDayCalendar.get(Calendar.YEAR);
    }

    private void initContentView(final int position, final View convertView) {
        final DayInfo day = mDayList.get(position);

        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Hidden first because a recycled cell may still show an earlier count.
        holder.marker.setVisibility(View.GONE);
        holder.day.setText(day.getDay());

        if (day.isInMonth()) {
            int redMarkCount = day.getRedCount();
            int blueMarkCount = day.getBlueCount();
            // The badge shows the two counts summed, e.g. 2 red and 1 blue show 3.
            int markerCount = redMarkCount + blueMarkCount;
            if (markerCount > 0) {
                holder.marker.setVisibility(View.VISIBLE);
                holder.marker.setText(String.valueOf(markerCount));
            }
            // Only in-month cells get the click listener; out-of-month cells are left disabled
            // below.
            setContentView(holder.convertView, -1, onItemClicked, position);

            final int iDay = Integer.parseInt(day.getDay());

            // Records today's index; if today is also the current selection, its holder becomes
            // the one to restore on the next click.
            if (isToday(iDay)) {
                mCurrentDayIndex = position;
                if (getSelectedIndex() == position) {
                    mOldClickViewHolder = holder;
                    mOldClickPosition = position;
                }
            }

            // Normal colours are applied first so the selected highlight below can override them.
            setBackgrounds(holder, position, iDay);

            // Binding the cell with the saved day makes it the selection, which is how the choice
            // made in notifyDataSetChanged gets its holder.
            if (iDay == mLastSavedDate) {
                mOldClickViewHolder = holder;
                mOldClickPosition = position;

                holder.convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.schedule_day_background_selected));
            }
        } else {
            // Out-of-month cells take a muted text color and no listener.
            holder.day.setTextColor(ContextCompat.getColor(activity, R.color.schedule_day_other_months_background));
            setContentView(holder.convertView, -1, null, 0);
        }
        holder.position = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new holder is built only when no recycled view is passed in.
        if (convertView == null) {
            // 그리드 뷰 내부를 구성하는 뷰
            ViewHolder holder = new ViewHolder(layoutInflater);
            convertView = holder.convertView;
        }
        initContentView(position, convertView);
        return convertView;
    }

    private void setContentView(View convertView, int color, View.OnClickListener onClicked, int position) {
        // A null listener leaves the cell both unclickable and disabled.
        boolean enabled = onClicked != null;
        convertView.setBackgroundColor(color);
        convertView.setClickable(enabled);
        convertView.setEnabled(enabled);
        convertView.setOnClickListener(onClicked);
    }

    private void setBackgrounds(ViewHolder holder, int position, int iDay) {
        Calendar currentDayCalendar = Calendar.getInstance();
        int currentDay = currentDayCalendar.get(Calendar.DAY_OF_MONTH);
        // months counted from year 0, so that months of different years compare correctly
        int shownMonths = activity.mThisMonthCalendar.get(Calendar.YEAR) * 12 + activity.mThisMonthCalendar.get(Calendar.MONTH);
        // Example: a shown December gives Y*12+11 and a current January of the next year gives
        // Y*12+12, so the shown month counts as earlier.
        int currentMonths = currentDayCalendar.get(Calendar.YEAR) * 12 + currentDayCalendar.get(Calendar.MONTH);
        // Checks run in this order: today, then whole months before or after the current one, then
        // days after or up to today within the current month; only the last two branches apply
        // weekend colours.
        if (isToday(iDay)) {
            holder.convertView.setBackgroundColor(ContextCompat.getColor(activity, R.color.schedule_day_background));
            holder.day.setTextColor(Color.WHITE);
        } else if (shownMonths < currentMonths) {
            holder.convertView.setBackgroundColor(Color.WHITE);
            holder.day.setTextColor(ContextCompat.getColor(activity, R.color.schedule_day_prev_days_background));
        } else if (shownMonths > currentMonths) {
            holder.convertView.setBackgroundColor(Color.WHITE);
            holder.day.setTextColor(ContextCompat.getColor(activity, R.color.schedule_day_background));
        } else if (iDay > currentDay) {
            holder.convertView.setBackgroundColor(Color.WHITE);
            setTextColor(holder, position, ContextCompat.getColor(activity, R.color.schedule_day_background));
        } else {
            holder.convertView.setBackgroundColor(Color.WHITE);
            setTextColor(holder, position, ContextCompat.getColor(activity, R.color.schedule_day_prev_days_background));
        }
    }

    private void setTextColor(ViewHolder holder, int position, int color) {
        // The column comes from position % 7, so indexes 0, 7, 14 get the Sunday color and 6, 13,
        // 20 the Saturday color, overriding the given color.
        if (position % 7 == 0) {
            holder.day.setTextColor(ContextCompat.getColor(activity, R.color.schedule_day_sun));
        } else if (position % 7 == 6) {
            holder.day.setTextColor(ContextCompat.getColor(activity, R.color.schedule_day_sat));
        } else {
            holder.day.setTextColor(color);
        }
    }

    /**
     * One instance is shared by all cells, so its fields hold the state of the gesture in
     * progress.
     */
    private final View.OnTouchListener onItemTouched = new View.OnTouchListener() {
        private final static int SWIPE_MIN_DISTANCE = 100;
        private boolean SWIPE_FLAG = false;
        private float SWIPE_X1 = 0.0f;
        private float SWIPE_X2 = 0.0f;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                SWIPE_FLAG = true;
                SWIPE_X1 = event.getX();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                SWIPE_X2 = event.getX();
                // The flag ignores an up event that had no matching down.
                if (SWIPE_FLAG) {
                    if (SWIPE_X1 > SWIPE_X2) {    //swipe to left side
                        // Example: down at x 300 and up at x 180 is a 120 px move to the left, at
                        // least SWIPE_MIN_DISTANCE, so the next month is loaded.
                        if (SWIPE_X1 - SWIPE_X2 >= SWIPE_MIN_DISTANCE) {
                            activity.mThisMonthCalendar = activity.getNextMonth(activity.mThisMonthCalendar);
                            activity.getScheduleList();
                        }
                    } else {    //swipe to right side
                        // A move to the right of at least 100 px goes back one month; shorter
                        // moves do nothing.
                        if (SWIPE_X2 - SWIPE_X1 >= SWIPE_MIN_DISTANCE) {
                            activity.mThisMonthCalendar = activity.getLastMonth(activity.mThisMonthCalendar);
                            activity.getScheduleList();
                        }
                    }
                }
                SWIPE_FLAG = false;
            }
            // Returning false lets the view keep handling the event, so taps still reach
            // onItemClicked.
            return false;
        }
    };

    private final View.OnClickListener onItemClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Restores the old cell's normal colours before highlighting the new one; skipped when
            // the old holder is unknown.
            if (mOldClickViewHolder != null) {
                DayInfo dInfo = mDayList.get(mOldClickPosition);
                int iDay = Integer.parseInt(dInfo.getDay());
                setBackgrounds(mOldClickViewHolder, mOldClickPosition, iDay);
            }
            final ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;

            v.setBackgroundColor(ContextCompat.getColor(activity, R.color.schedule_day_background_selected));
            mOldClickViewHolder = holder;
            mOldClickPosition = position;
            // Stored so the same day number is selected again after a month change.
            mLastSavedDate = Integer.parseInt(mDayList.get(position).getDay());
            // The activity gets the grid index, not the day number.
            activity.setScheduleMemoListRefresh(position);
        }
    };

    public class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final TextView day;

        final TextView marker;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.schedule_calendar_day);

            // Fixed cell height from the scaled 79 px dimension.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dimension.get79px()));
            convertView.setPadding(0, 0, 0, 0);
            convertView.setFocusable(false);
            // Every cell gets the swipe listener, so a swipe works anywhere on the grid.
            convertView.setOnTouchListener(onItemTouched);

            day = (TextView) convertView.findViewById(R.id.day_cell_tv_day);
            day.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get32px());

            int markSize = (int) dimension.get26px();
            int markerPadding = dimension.get3px();

            marker = (TextView) convertView.findViewById(R.id.ScheduleMarker);
            marker.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get14px());

            FrameLayout.LayoutParams markerLayoutParams = (FrameLayout.LayoutParams) marker.getLayoutParams();
            markerLayoutParams.height = markSize;
            markerLayoutParams.width = markSize;
            // The badge is square, with margins on the left and bottom only.
            markerLayoutParams.setMargins(markerPadding, 0, 0, markerPadding);
        }
    }
}
