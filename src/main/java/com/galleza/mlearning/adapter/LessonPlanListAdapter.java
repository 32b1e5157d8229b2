/*
 * Lists the lesson plan entries of a VideoPlayerActivity, one row per LecturePlanListItem, showing
 * its subtitle and its time formatted by SystemUtility.getTimeString. A tap on a row reads the
 * position from the row's holder and passes it to activity.loadLessonPlan. Rows are recycled, so
 * each bind rewrites the text and the stored position.
 */
package com.galleza.mlearning.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LecturePlanListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.SystemUtility;

import java.util.ArrayList;

public class LessonPlanListAdapter extends BaseAdapter {
    private final ViewDimension dimension;
    private final ArrayList<LecturePlanListItem> mLessonPlanListItems;
    private final LayoutInflater mInflater;
    public VideoPlayerActivity activity;

    public LessonPlanListAdapter(VideoPlayerActivity activity, ArrayList<LecturePlanListItem> lessonPlanListItems) {
        this.mInflater = LayoutInflater.from(activity);
        this.dimension = ViewDimension.getInstance();
        this.mLessonPlanListItems = lessonPlanListItems;
        this.activity = activity;
    }

    public int getCount() {
        return mLessonPlanListItems.size();
    }

    public Object getItem(int position) {
        return mLessonPlanListItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The view's tag must hold the ViewHolder. position is rewritten on every bind, so a recycled
     * row loads the entry it currently shows.
     */
    private void initContentView(int position, View convertView) {
        LecturePlanListItem i = mLessonPlanListItems.get(position);
        ViewHolder holder = (ViewHolder)convertView.getTag();

        holder.LessonPlanTitleText.setText(i.SubTitle);

        final String playTimeStr = SystemUtility.getTimeString(i.Time);
        holder.LessonPlanSubTitleText.setText(playTimeStr);
        holder.position = position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a new row gets a holder; a recycled view keeps the holder made when it was first
        // inflated.
        if (convertView == null) {
            ViewHolder vh = new ViewHolder(mInflater);
            convertView = vh.convertView;
        }

        initContentView(position, convertView);

        return convertView;
    }

    /**
     * An inner, non-static class, so it can use the outer adapter's dimension and
     * onItemClickListener. The minimum height and both text sizes are fixed pixel sizes from
     * ViewDimension, set once at inflation.
     */
    private class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final TextView LessonPlanTitleText;
        public final TextView LessonPlanSubTitleText;

        public ViewHolder(LayoutInflater lf) {
            super(lf, R.layout.player_lesson_plan_detail);

            convertView.setMinimumHeight(dimension.get90px());
            convertView.setOnClickListener(onItemClickListener);

            LessonPlanTitleText = (TextView)findViewById(R.id.LessonTitleText);
            LessonPlanTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());

            LessonPlanSubTitleText = (TextView)findViewById(R.id.LessonSubTitleText);
            LessonPlanSubTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get20px());
        }

    }

    /**
     * Field initializers run before the constructor body, so this listener exists before getView
     * creates any holder that attaches it.
     */
    public View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewHolder holder = (ViewHolder)v.getTag();
            int position = holder.position;
            activity.loadLessonPlan(position);
        }
    };
}
