/*
 * Binds course items to a ListView, each row showing a circular professor thumbnail and a course
 * name. When the list is long, it appends one extra row holding a scroll-to-top button. getView
 * builds or reuses a ViewHolder, initContentView fills it and records its position, and a shared
 * click listener maps a tap back to that item for the callback. Subclasses reach the protected
 * inflater, dimension, activity and content-binding hooks.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.WindowHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.util.ArrayList;

public abstract class SubNoteCrsListAdapterBase extends BaseAdapter{

	/**
	 * Receives row taps; set once in the constructor and called from onItemClickListener.
	 */
	OnSubNoteCrsListAdapterListener mAdapterCallback;

    public interface OnSubNoteCrsListAdapterListener {
        void onItemSelected(int position, SubNoteCrsListItem item);
    }

    private final ArrayList<SubNoteCrsListItem> mItems;
    private final DisplayImageOptions displayImageOptions;
    private final ImageLoader imageLoader;

    protected final LayoutInflater mInflater;
    final boolean isLargeScreen;
    protected final ViewDimension dimension;
    protected final Activity activity;
    /**
     * One listener instance serves every content row; it finds the tapped row through the
     * ViewHolder in the view's tag, not through a closure.
     */
    final View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            // This is the position last written by setPosition, so a recycled row reports the item
            // it currently shows.
            int position = holder.position;
            SubNoteCrsListItem item = mItems.get(position);
            mAdapterCallback.onItemSelected(position, item);
        }
    };
    static class ViewHolder extends com.galleza.android.adapter.ViewHolder {
        public final ImageView ProfImage;
        public final TextView LectureCrsName;

        /**
         * Registers the click listener and scales the thumbnail to a square and the name's font in
         * pixels once per inflated row, so reused rows skip this work.
         */
        public ViewHolder(LayoutInflater lf, Activity activity, ViewDimension dimension, View.OnClickListener onItemClickListener){
            super(lf, R.layout.subnote_crslist_item);
            convertView.setOnClickListener(onItemClickListener);

            int thumbnailSize = dimension.getScaledPxInt(activity, R.dimen.professor_thumbnail_height);

            ProfImage = (ImageView) convertView.findViewById(R.id.ProfImage);
            LinearLayout.LayoutParams lpProfImage = (LinearLayout.LayoutParams) ProfImage.getLayoutParams();
            lpProfImage.height = thumbnailSize;
            lpProfImage.width = thumbnailSize;
            ProfImage.setLayoutParams(lpProfImage);

            LectureCrsName = (TextView) convertView.findViewById(R.id.LectureCrsName);
            LectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.detail_fragment_heading_font));
        }

        public final void setPosition(int position){
            this.position = position;
        }
    }

    public SubNoteCrsListAdapterBase(Activity activity, OnSubNoteCrsListAdapterListener adapterCallback, ArrayList<SubNoteCrsListItem> items, ImageLoader imageLoader){
        mAdapterCallback = adapterCallback;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        this.imageLoader = imageLoader;

        mItems = items;

        // Read once, so the button threshold is fixed for the adapter's lifetime.
        isLargeScreen = WindowHelper.isLargeScreen();

        dimension = ViewDimension.getInstance();

        // One placeholder drawable covers loading, an empty URI and failure; images are cached on
        // disk only and drawn cropped to a circle.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.lecture_list_t_base)
                .showImageForEmptyUri(R.drawable.lecture_list_t_base)
                .showImageOnFail(R.drawable.lecture_list_t_base)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new CircularBitmapDisplayer(activity))
                .build();
    }

    @Override
    public int getCount() {
        // Adds one slot for the top button. For example, 7 items on a large screen give a count of
        // 8, and position 7 becomes the button.
        return showListViewTopButton() ? mItems.size() + 1 : mItems.size();
    }

    @Override
    public SubNoteCrsListItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, content rows and the top button, so the ListView recycles each kind only into
        // positions of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isNotTopButtonItem(position) ? 0 : 1;
    }

    protected boolean isNotTopButtonItem(int position) {
        // Any position at or past the item count is the top-button slot.
        return position < mItems.size();
    }

    private boolean showListViewTopButton(){
        // The button appears above 6 items on large screens and above 9 otherwise; 9 items on a
        // small screen show no button.
        return isLargeScreen ? mItems.size() > 6 : mItems.size() > 9;
    }

	/**
	 * Expects a convertView built by ViewHolder, because it casts the tag; subclasses may override
	 * it.
	 */
	protected void initContentView(int position, View convertView) {
        ViewHolder holder = (ViewHolder) convertView.getTag();

        SubNoteCrsListItem item = mItems.get(position);

        imageLoader.displayImage(item.ProfImageUrl, holder.ProfImage, displayImageOptions);

        holder.LectureCrsName.setText(item.CrsName);
        holder.LectureCrsName.requestLayout();

        // Written last so the click listener resolves a tap to this position.
        holder.setPosition(position);
	}

	@SuppressWarnings("static-access")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (isNotTopButtonItem(position)) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder(mInflater, activity, dimension, onItemClickListener);
                convertView = holder.convertView;
            }
            initContentView(position, convertView);
		}
		else if(convertView == null){
			// A button view is created only for an empty slot; a non-null convertView of type 1 is
			// already a button and is returned unchanged.
			ListView lv = (ListView) parent;
			ListViewTopButton buttonView = ListViewTopButton.getInstance(activity, lv);
			convertView = buttonView;
		}

        return convertView;
	}

}
