/*
 * Binds section items to a ListView, showing each section's formatted name and, when a sub-note
 * exists, its written time and a different button image. After more than 9 sections, a
 * scroll-to-top button row is appended. getView inflates a ViewHolder only when no recycled view
 * is passed in, and initContentView fills it and records its position. A single click listener
 * maps a tapped row back to its section through that position before calling the callback.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.mlearning.R;

public class SubNoteSecListAdapter extends BaseAdapter{
	
	OnSubNoteSecListAdapterListener mAdapterCallback;

    public interface OnSubNoteSecListAdapterListener {
        void onItemSelected(int position, SectionListItem item);
    }

    private final SectionListItems mSectionListItems;

    private final Activity activity;
    private final LayoutInflater mInflater;
    private final ViewDimension dimension;

    public SubNoteSecListAdapter(Activity activity, OnSubNoteSecListAdapterListener adapterCallback, SectionListItems sectionListItems){
        this.activity = activity;
        mAdapterCallback = adapterCallback;
        mInflater = LayoutInflater.from(activity);

        mSectionListItems = sectionListItems;

        dimension = ViewDimension.getInstance();
    }

    @Override
    public int getCount() {
        // For example, 10 sections give 11 positions, the last being the top button; 9 sections
        // give 9 positions and no button.
        return showListViewTopButton() ? mSectionListItems.count() + 1 : mSectionListItems.count();
    }

    @Override
    public SectionListItem getItem(int position) {
        return mSectionListItems.item(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a section row and type 1 the button slot, matching the two types declared
        // above.
        return isNotTopButtonItem(position) ? 0 : 1;
    }

    private boolean isNotTopButtonItem(int position) {
        return position < mSectionListItems.count();
    }

    private boolean showListViewTopButton(){
        // Unlike the course list, this threshold does not depend on screen size.
        return mSectionListItems.count() > 9;
    }
    
	private void initContentView(int position, View convertView) {
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        SectionListItem item = mSectionListItems.item(position);

        holder.SubNoteSecName.setText(item.getFormattedSecName());

        // Must run on every bind, because a recycled row may still carry the other mode's date
        // visibility and image.
        holder.setMode(item);

        // Stored so onSecItemClickListener can map the row back to its section.
        holder.position = position;
	}
	
    /**
     * Shared by all section rows; it relies on each row's tag holding its ViewHolder.
     */
    final View.OnClickListener onSecItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ViewHolder holder = (ViewHolder) v.getTag();
            int position = holder.position;
            SectionListItem item = mSectionListItems.item(position);
            mAdapterCallback.onItemSelected(position, item);
        }
    };

	@SuppressWarnings("static-access")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isNotTopButtonItem(position)) {
            if (convertView == null) {
                ViewHolder holder = new ViewHolder(mInflater);
                convertView = holder.convertView;
            }
            initContentView(position, convertView);
		}
		else if(convertView == null){
			// A button view is created only for an empty slot; a recycled view of type 1 is reused
			// unchanged.
			ListView lv = (ListView) parent;
			ListViewTopButton buttonView = ListViewTopButton.getInstance(activity, lv);
			convertView = buttonView;
		}

        return convertView;
	}
	
	/**
	 * Non-static so it can use the adapter's activity, dimension and click listener while scaling
	 * the row height, fonts and icon.
	 */
	private final class ViewHolder extends com.galleza.android.adapter.ViewHolder{
        public TextView SubNoteSecName;
        public TextView SubNoteWrittenDate;
        public ImageView SubNoteBtn;

        public ViewHolder(LayoutInflater lf){
            super(lf, R.layout.subnote_seclist_item);
            convertView.setMinimumHeight(dimension.getScaledPxInt(activity, R.dimen.detail_list_item_height));
            convertView.setOnClickListener(onSecItemClickListener);

            SubNoteSecName = (TextView) findViewById(R.id.SubNoteSecName);
            SubNoteSecName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.detail_list_item_title_font));

            SubNoteWrittenDate = (TextView) findViewById(R.id.LastSubNoteWrittenDate);
            SubNoteWrittenDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.detail_list_item_desc_font));

            SubNoteBtn = (ImageView) findViewById(R.id.SubNoteBtn);
            // Only the icon height is scaled; its width is left as laid out.
            SubNoteBtn.getLayoutParams().height = dimension.getScaledPxInt(activity, R.dimen.list_item_icon_height);
        }

        /**
         * With a sub-note, shows its written time and the second button image. Otherwise the date
         * is set to GONE, so it takes no space, and the first image is used.
         */
        public void setMode(SectionListItem item){
            if(item.subnoteAvailable()){
                SubNoteWrittenDate.setText(item.SubnoteWroteTime);
                SubNoteWrittenDate.setVisibility(View.VISIBLE);
                SubNoteBtn.setImageResource(R.drawable.section_list_btn_subnote2);
            }
            else{
                SubNoteWrittenDate.setVisibility(View.GONE);
                SubNoteBtn.setImageResource(R.drawable.section_list_btn_subnote);
            }
        }
	}
}
