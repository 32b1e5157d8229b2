/*
 * Fills lecture list rows, adding to the base class's lecture fields a control block with continue
 * and section buttons, term, last study time, studied count and a progress bar; top-button
 * positions get a ListViewTopButton view instead. getView builds a ViewHolder only when no
 * recycled view is given, then rebinds through initContentView, which lets the base class bind
 * first and then sets the control block. The holder wires its three listeners once at creation, so
 * each bind changes only visibility, weight, enabled state and text.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galleza.android.views.AutoResizeTextView;
import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.views.CompoundFavoriteButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

public abstract class LectureListAdapter extends LectureListAdapterBase {

    LectureListAdapter(Activity activity, OnLectureListAdapterListener adapterCallback, int lectureType, ArrayList<LectureListItem> lectureList, ImageLoader imageLoader, ViewDimension dimension) {
        super(activity, adapterCallback, lectureType, lectureList, imageLoader, dimension);
    }

    /**
     * Binds the lecture at the given position and shows the controls only for lecture type 1 while online.
     */
    @Override
    protected void initContentView(int position, View convertView) {
        super.initContentView(position, convertView);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        LectureListItem lecture = lectureList.get(position);

        // Controls get weight 60 only for paid lectures while the network is available; otherwise
        // they turn INVISIBLE, which keeps their space, and drop to weight 40, a smaller share of
        // the parent LinearLayout.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.controls.getLayoutParams();
        if (mLectureType == Const.LECTURES.TYPE_PAID && AppInitialize.networkAvailable()) {
            holder.controls.setVisibility(View.VISIBLE);
            lp1.weight = 60;
        } else {
            holder.controls.setVisibility(View.INVISIBLE);
            lp1.weight = 40;
        }

        // Both buttons are enabled only when CrsStatus is 0. They are set on every bind because a
        // recycled holder keeps the previous lecture's state.
        boolean enabled = lecture.CrsStatus == 0;
        holder.LectureContinueBtn.setEnabled(enabled);
        holder.SectionListBtn.setEnabled(enabled);

        holder.LectureCrsTerm.setTextSafe(lecture.getCrsTerm(), 1);
        holder.LectureLastStudyTimeText.setTextSafe(lecture.getLastStudyTime(), 1);

        // The studied count is wrapped in a font tag colored with subColor and rendered as HTML,
        // e.g. 3 of 12 with time t reads "3/12강, t" with the 3 colored.
        String lectureStudied = String.format(Locale.KOREAN,
                "<font color=\"%s\">%d</font>/%d강, %s",
                subColor, lecture.NumOfStudiedCourse, lecture.NumOfCourse, lecture.CourseTime);
        holder.LectureStudiedText.setText(HtmlHelper.fromHtml(lectureStudied));
        holder.LectureCrsProgressBar.setProgress(lecture.CrsProgress);
        // The English locale keeps the digits ASCII, and %% emits a literal percent sign, so
        // progress 37 shows as "37%".
        holder.LectureCrsProgressText.setTextSafe(String.format(Locale.ENGLISH, "%d%%", lecture.CrsProgress), 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Content positions rebind on every call, because a recycled convertView may still show
        // another lecture; top-button positions take ListViewTopButton.getInstance only when
        // nothing is recycled.
        if (isNotTopButtonItem(position)) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder(refActivity.get(), mInflater, dimension, mLectureType, onLectureContinueClickListener, onLectureOpenClickListener, onFavoriteChangeListener);
                convertView = holder.convertView;
            }
            initContentView(position, convertView);

        } else {
            if (convertView == null) {
                convertView = ListViewTopButton.getInstance(refActivity.get(), (ListView) parent);
            }
        }
        return convertView;
    }

    static final class ViewHolder extends LectureListAdapterBase.ViewHolder {

        public ViewHolder(Activity activity, LayoutInflater lf, ViewDimension dimension, int lectureType, View.OnClickListener onLectureContinueClickListener, View.OnClickListener onLectureOpenClickListener, CompoundFavoriteButton.OnFavoriteChangeListener onFavoriteChangeListener) {
            super(activity, lf, dimension, lectureType, onLectureContinueClickListener, onLectureOpenClickListener, onFavoriteChangeListener);
            // Tapping anywhere on the row fires the same open listener as the section list button.
            convertView.setOnClickListener(onLectureOpenClickListener);
            // init runs after the super constructor, so convertView is already set and the control
            // rows can be found in it.
            init(activity, convertView, dimension, onLectureContinueClickListener, onLectureOpenClickListener, onFavoriteChangeListener);
        }

        @Override
        public void init(Activity activity, View layout, ViewDimension dimension, View.OnClickListener onLectureContinueClickListener, View.OnClickListener onLectureOpenClickListener, CompoundFavoriteButton.OnFavoriteChangeListener onFavoriteChangeListener) {
            super.init(activity, layout, dimension, onLectureContinueClickListener, onLectureOpenClickListener, onFavoriteChangeListener);

            View lectureControlLayout;
            LinearLayout.LayoutParams lp;

            // Each of the four control rows is fixed at the 40px dimension height. Lookups are
            // scoped to that row, so its child ids resolve inside it.
            lectureControlLayout = layout.findViewById(R.id.lecture_control_layout1);
            lp = (LinearLayout.LayoutParams) lectureControlLayout.getLayoutParams();
            lp.height = dimension.get40px();

            LectureContinueBtn = (ImageButton) lectureControlLayout.findViewById(R.id.LectureContinueBtn);
            LectureContinueBtn.setOnClickListener(onLectureContinueClickListener);
            SectionListBtn = (ImageButton) lectureControlLayout.findViewById(R.id.SectionListBtn);
            SectionListBtn.setOnClickListener(onLectureOpenClickListener);

            lectureControlLayout = layout.findViewById(R.id.lecture_control_layout2);
            lp = (LinearLayout.LayoutParams) lectureControlLayout.getLayoutParams();
            lp.height = dimension.get40px();

            // Every label starts at the 18px dimension and is capped at 20px for auto-resizing,
            // keeping titles and values at one scale.
            LectureCrsTermTitle = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureCrsTermTitle);
            LectureCrsTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureCrsTermTitle.setMaxTextSize(dimension.get20px());
            LectureCrsTerm = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureCrsTerm);
            LectureCrsTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureCrsTerm.setMaxTextSize(dimension.get20px());
            LectureLastStudyTimeTitle = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureLastStudyTimeTitle);
            LectureLastStudyTimeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureLastStudyTimeTitle.setMaxTextSize(dimension.get20px());
            LectureLastStudyTimeText = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureLastStudyTimeTime);
            LectureLastStudyTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureLastStudyTimeText.setMaxTextSize(dimension.get20px());

            lectureControlLayout = layout.findViewById(R.id.lecture_control_layout3);
            lp = (LinearLayout.LayoutParams) lectureControlLayout.getLayoutParams();
            lp.height = dimension.get40px();

            LectureStudiedTitle = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureStudiedTitle);
            LectureStudiedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureStudiedTitle.setMaxTextSize(dimension.get20px());
            LectureStudiedText = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureStudiedText);
            LectureStudiedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureStudiedText.setMaxTextSize(dimension.get20px());

            lectureControlLayout = layout.findViewById(R.id.lecture_control_layout4);
            lp = (LinearLayout.LayoutParams) lectureControlLayout.getLayoutParams();
            lp.height = dimension.get40px();
            // Only the last row gets a bottom margin, the 10px dimension truncated to int, to
            // space the control block from what follows.
            lp.setMargins(0, 0, 0, (int) dimension.get10px());

            LectureCrsProgressTitle = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureCrsProgressTitle);
            LectureCrsProgressTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureCrsProgressTitle.setMaxTextSize(dimension.get20px());
            LectureCrsProgressBar = (ProgressBar) lectureControlLayout.findViewById(R.id.LectureCrsProgressBar);
            // The progress bar height is set straight on its layout params to the 14px dimension,
            // truncated to int.
            LectureCrsProgressBar.getLayoutParams().height = (int) dimension.get14px();
            LectureCrsProgressText = (AutoResizeTextView) lectureControlLayout.findViewById(R.id.LectureCrsProgressText);
            LectureCrsProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get18px());
            LectureCrsProgressText.setMaxTextSize(dimension.get20px());
        }

    }

}
