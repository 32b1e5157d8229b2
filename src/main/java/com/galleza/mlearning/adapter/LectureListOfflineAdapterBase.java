/*
 * Builds a sectioned list adapter of offline lectures. Lectures are grouped by subject, each group
 * sits under a header row drawn by HeaderAdapter, and SectionAdapter subclasses supply the lecture
 * rows using the ViewHolder defined here. A tap on a lecture row finds the lecture and reports its
 * index within the section and its flat list position to OnLectureListAdapterListener. Lists long
 * enough get one extra trailing row holding a ListViewTopButton, which shifts the count, the view
 * types and the view lookup. Subclasses do their own setup in init, which the constructor calls
 * last.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.adapter.SeparatedListAdapter;
import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.WindowHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class LectureListOfflineAdapterBase extends SeparatedListAdapter<String> {
    protected final Activity activity;
    private ArrayList<LectureListItem> lectureList;

    OnLectureListAdapterListener mAdapterCallback;

    /**
     * Callback for row taps: index is the lecture's position inside its section list, and
     * listIndex is the flat position stored on the row view under R.id.POSITION.
     */
    public interface OnLectureListAdapterListener {
        void onItemSelected(int index, int listIndex, LectureListItem Lecture);
    }

    public LectureListOfflineAdapterBase(Activity activity, LectureListOfflineAdapterBase.OnLectureListAdapterListener adapterCallback, ArrayList<LectureListItem> lectureList) {
        super(new HeaderAdapter(activity));

        this.activity = activity;
        this.mAdapterCallback = adapterCallback;
        this.lectureList =  lectureList;

        // init runs after activity, mAdapterCallback and lectureList are assigned, so subclass
        // code can use getSectionedLectures; fields a subclass sets in its own constructor are
        // still unassigned at this point.
        init(activity);
    }

    /**
     * Groups lectureList by Subject, filing a null subject under a fixed fallback label; each list
     * keeps the order its lectures had in lectureList. The result is a HashMap, so iterating it
     * gives no defined subject order. Example: subjects [Math, null, Math] give Math -> 2 lectures
     * and the fallback label -> 1.
     */
    protected Map<String, ArrayList<LectureListItem>> getSectionedLectures() {
        Map<String, ArrayList<LectureListItem>> mapLists = new HashMap<String, ArrayList<LectureListItem>>();

        for (LectureListItem lecture : lectureList) {
            String subject = lecture.Subject == null ? "기타" : lecture.Subject;
            ArrayList<LectureListItem> list;

            if (mapLists.containsKey(subject)) {
                list = mapLists.get(subject);
            } else {
                list = new ArrayList<LectureListItem>();
                mapLists.put(subject, list);
            }

            list.add(lecture);
        }

        return mapLists;
    }

    @Override
    public int getViewTypeCount() {
        // One extra view type is reserved for the top button row, so the ListView does not recycle
        // a lecture or header view into it.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The button row sits at position super.getCount(), so position - 1 is the last real row;
        // that row's type plus one is reported for the button.
        return isNotTopButtonItem(position) ? super.getItemViewType(position) : super.getItemViewType(position - 1) + 1;
    }

    @Override
    public int getCount() {
        return showListViewTopButton() ? super.getCount() + 1 : super.getCount();
    }

    /**
     * True for every row the separated adapter supplies; only the appended button row, at index
     * super.getCount(), gives false.
     */
    private boolean isNotTopButtonItem(int position) {
        return position < super.getCount();
    }

    // The "back to top" button is appended only to longer lists
    private boolean showListViewTopButton() {
        // Example: 10 rows from the separated adapter give getCount 11, with the button at
        // position 10; 9 rows give 9 and no button.
        return super.getCount() > 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isNotTopButtonItem(position)) {
            convertView = super.getView(position, convertView, parent);
        } else if (convertView == null) {
            // A recycled view at the button position is reused as is, because the view type keeps
            // other rows out of this slot.
            convertView = ListViewTopButton.getInstance(activity, (ListView) parent);
        }
        // Every row, including the button, gets its flat position here; SectionAdapter's click
        // listener reads it back as listPosition.
        convertView.setTag(R.id.POSITION, Integer.valueOf(position));
        return convertView;
    }

    public abstract void init(Activity activity);

    /**
     * Draws section header rows from an ArrayAdapter whose string list starts empty; each row
     * shows its text in android.R.id.title of lecture_list_offline_item_title.
     */
    static class HeaderAdapter extends ArrayAdapter<String> {
        private final Activity activity;
        private final ViewDimension dimension;

        public HeaderAdapter(Activity activity) {
            super(activity, R.layout.lecture_list_offline_item_title, android.R.id.title, new ArrayList<String>());
            this.activity = activity;
            this.dimension = ViewDimension.getInstance();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try{
                // Height and font size are scaled only when a header is first inflated; a recycled
                // header keeps them and only gets new text.
                if (convertView == null) {
                    convertView = super.getView(position, null, parent);

                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, dimension.getScaledPxInt(activity, R.dimen.master_list_item_caption_height));
                    convertView.setLayoutParams(lp);

                    TextView title = (TextView)convertView.findViewById(android.R.id.title);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_caption_font));
                }

                TextView title = (TextView)convertView.findViewById(android.R.id.title);
                title.setText(getItem(position));
            } catch (Exception ex) {
                // Any failure is logged, and the view is returned as it stood.
                Logger.printStackTrace(ex);
            }

            return convertView;
        }

    }

    /**
     * Base for the rows of one section. It holds that section's lecture list, binds the lecture
     * name and the circular professor image in initContentView, and leaves getView to subclasses.
     */
    abstract static class SectionAdapter extends BaseAdapter {
        /**
         * One listener is shared by all rows of the section. holder.position gives the index
         * within sections, and the R.id.POSITION tag gives the flat list position; both go to the
         * callback with the lecture. A row without that tag would throw when the tag is unboxed.
         */
        final View.OnClickListener onListItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder)v.getTag();
                int listPosition = (Integer)v.getTag(R.id.POSITION);

                int position = holder.position;
                LectureListItem lecture = sections.get(position);

                mAdapterCallback.onItemSelected(position, listPosition, lecture);
            }
        };

        protected final Activity activity;
        /**
         * A static nested class cannot reach the outer adapter's callback, so it keeps its own
         * copy.
         */
        OnLectureListAdapterListener mAdapterCallback;
        protected final LayoutInflater mInflater;
        protected final ArrayList<LectureListItem> sections;
        protected final ViewDimension dimension;
        protected final boolean isLargeScreen;

        private final ImageLoader imageLoader;
        private final DisplayImageOptions displayImageOptions;

        public SectionAdapter(Activity activity, OnLectureListAdapterListener adapterCallback,ArrayList<LectureListItem> sections) {
            super();

            this.activity = activity;
            this.mAdapterCallback = adapterCallback;
            this.mInflater = LayoutInflater.from(activity);
            this.sections = sections;
            this.dimension = ViewDimension.getInstance();
            isLargeScreen = WindowHelper.isLargeScreen();

            imageLoader = ImageLoader.getInstance();
            // The same base drawable is shown while loading, for an empty URL and on failure.
            // Images are cached on disk but not in memory, and are drawn clipped to a circle.
            displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lecture_list_t_base)
                    .showImageForEmptyUri(R.drawable.lecture_list_t_base)
                    .showImageOnFail(R.drawable.lecture_list_t_base)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .displayer(new CircularBitmapDisplayer(activity)).build();
        }

        /**
         * The view's tag must hold the holder. setPosition keeps the holder's index current, so a
         * recycled row reports the lecture it now shows when clicked.
         */
        protected void initContentView(int position, View convertView) {
            ViewHolder holder = (ViewHolder)convertView.getTag();
            LectureListItem lecture = sections.get(position);

            imageLoader.displayImage(lecture.ProfImageUrl, holder.ProfImage, displayImageOptions);
            holder.LectureCrsName.setText(lecture.CrsName);

            holder.LectureCrsName.requestLayout();
            holder.convertView.requestLayout();

            holder.setPosition(position);
        }

        public int getCount() {
            return sections.size();
        }

        public Object getItem(int position) {
            return sections.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * Row holder for lecture_list_offline_item. The first constructor inflates the layout and
     * attaches the click listener; the second wraps an existing layout and attaches none. Both
     * size the views through init.
     */
    abstract static class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public ImageView ProfImage;
        public TextView LectureCrsName;
        public TextView LectureCrsTermTitle;
        public TextView LectureCrsTerm;
        private final boolean isLargeScreen;

        public ViewHolder(Activity activity, LayoutInflater lf, ViewDimension dimension, boolean isLargeScreen, View.OnClickListener onListItemClickListener) {
            super(lf, R.layout.lecture_list_offline_item);
            this.isLargeScreen = isLargeScreen;

            convertView.setOnClickListener(onListItemClickListener);

            init(activity, convertView, dimension);
        }

        public ViewHolder(Activity activity, View layout, ViewDimension dimension, boolean isLargeScreen) {
            super(layout);
            this.isLargeScreen = isLargeScreen;

            init(activity, layout, dimension);
        }

        public void init(Activity activity, View layout, ViewDimension dimension) {
            ProfImage = (ImageView)layout.findViewById(R.id.ProfImage);

            // The thumbnail is made square, with both sides taken from professor_thumbnail_height;
            // the cast requires ProfImage to sit in a LinearLayout.
            LinearLayout.LayoutParams lpProfImage = (LinearLayout.LayoutParams)ProfImage.getLayoutParams();
            lpProfImage.height = dimension.getScaledPxInt(activity, R.dimen.professor_thumbnail_height);
            lpProfImage.width = dimension.getScaledPxInt(activity, R.dimen.professor_thumbnail_height);

            LectureCrsName = (TextView)layout.findViewById(R.id.LectureCrsName);
            LectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.master_list_item_title_font));
        }

        /**
         * Final, so subclasses cannot change how the position read by the click listener is
         * stored.
         */
        public final void setPosition(int position) {
            this.position = position;
        }
    }
}
