/*
 * Turns a SectionListItems collection into list rows. Each row shows the section number and name,
 * and, while the network is available, study minutes and a progress percent, plus a checkbox and a
 * delete button. Check state lives in a parallel Boolean list indexed by position, seeded in the
 * constructor and topped up in notifyDataSetChanged. Row taps, delete taps and checkbox changes
 * reach an optional SectionListOfflineListener by position, which is recovered from the ViewHolder
 * stored as a view tag. On small screens with more than five sections, an extra last row of a
 * second view type holds a ListViewTopButton.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SectionListOfflineAdapter extends BaseAdapter  {
	private SectionListItems sectionList;

	private final float titleFont;
	private final float descFont;
	private final int itemSize;
	private final int checkSize;

	private LayoutInflater mInflater;
	private final Activity activity;
	private final boolean isLargeScreen;


	// listener callback
	private SectionListOfflineListener mSectionListOfflineListener = null;
	/**
	 * Attached to each row's root view, whose tag is its ViewHolder, so the position last stored
	 * by setPosition picks the section to play.
	 */
	private final View.OnClickListener lectureOfflinePlayOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;
			raisePlayOffline(position);
		}
	};

	/**
	 * The delete button's tag is set to the holder in setPosition, so this reads the row's current
	 * position.
	 */
	private final View.OnClickListener deleteClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;

			raiseDeleteVideo(position);
		}
	};
	/**
	 * Positions are section indexes. onSelectionChanged gets -1 when toggleSelectAll changed every
	 * item at once, and allChecked mirrors the adapter's allSelected flag.
	 */
	public interface SectionListOfflineListener {
		void deleteVideo(int position);

		void playDownloadedVideo(int position);

		void onSelectionChanged(Object adapter, boolean allChecked, int position);
	}

	/**
	 * Becomes true when every flag is checked or through toggleSelectAll; any single uncheck
	 * clears it.
	 */
	private boolean allSelected = false;
	/**
	 * One check flag per section, indexed by position; its size must cover every bound position.
	 */
	private ArrayList<Boolean> selectedItems = new ArrayList<Boolean>();

	/**
	 * Unchecking always reports. Checking reports only when it completes the set: with flags
	 * [true,false,true], checking item 1 makes all true, sets allSelected and reports position 1,
	 * while a check that leaves any false reports nothing.
	 */
	private final View.OnClickListener checkboxClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewHolder holder = (ViewHolder) v.getTag();
			int position = holder.position;

			boolean isChecked = ((CheckBox) v).isChecked();
			// Needs an entry at position; clearChecks empties the list and only
			// notifyDataSetChanged refills it.
			selectedItems.set(position, isChecked);

			if (isChecked) {
				// only report a change once every item is checked
				boolean allChecked = false;
				// allChecked ends true only if no entry is false; the entry just set is true, so the
				// list is never empty here.
				for (Boolean b : selectedItems) {
					if (b == false) {
						allChecked = false;
						break;
					} else {
						allChecked = true;
					}
				}

				if (allChecked == true) {
					allSelected = true;
					raiseOnSelectionChanged(position);
				}
			} else {
				allSelected = false;
				raiseOnSelectionChanged(position);
			}
		}
	};


	/**
	 * Inflates one section row, applies the pixel sizes computed in the adapter constructor and
	 * wires the row, checkbox and delete listeners.
	 */
	private class ViewHolder extends com.galleza.android.adapter.ViewHolder {
		public final TextView SectionItemTitle;
		public final TextView SectionItemProgress;
		public final TextView SectionItemProgressPercent;
		public final View SectionItemDescLayout;

		public final CheckBox SectionItemSelect;
		private final View checkLayout;
		final View SectionDeleteFile;

		public ViewHolder(LayoutInflater lf)  {
			super(lf, R.layout.section_list_offline_item);
			convertView.setMinimumHeight(itemSize);
			convertView.setOnClickListener(lectureOfflinePlayOnClick);

			checkLayout = convertView.findViewById(R.id.SectionItemSelectLayout);
			// Taps on the area around the checkbox are turned into a checkbox click so
			// checkboxClickedListener runs; SectionItemSelect is assigned below, before any click
			// can arrive.
			checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (SectionItemSelect.isEnabled()) {
						SectionItemSelect.performClick();
					}
				}
			});
			SectionItemSelect = (CheckBox) checkLayout.findViewById(R.id.SectionItemSelect);
			SectionItemSelect.setOnClickListener(checkboxClickedListener);

			LinearLayout SectionItemTextLayout = (LinearLayout) convertView.findViewById(R.id.SectionItemTextLayout);

			SectionItemTitle = ((TextView) SectionItemTextLayout.findViewById(R.id.SectionItemTitle));
			SectionItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFont);

			SectionItemDescLayout = convertView.findViewById(R.id.SectionItemDescLayout);

			SectionItemProgressPercent = (TextView) SectionItemDescLayout.findViewById(R.id.SectionItemProgressPercent);
			SectionItemProgressPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFont);

			SectionItemProgress = (TextView) SectionItemDescLayout.findViewById(R.id.SectionItemProgress);
			SectionItemProgress.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFont);

			SectionDeleteFile = convertView.findViewById(R.id.SectionListDeleteSingleBtn);
			SectionDeleteFile.setOnClickListener(deleteClickedListener);

			// Only large screens resize the checkbox and stretch the delete button to the row
			// height.
			if (isLargeScreen) {
				SectionItemSelect.getLayoutParams().height = checkSize;
				SectionItemSelect.getLayoutParams().width = checkSize;
				SectionDeleteFile.getLayoutParams().height = itemSize;
			}
		}


		/**
		 * Tags the checkbox and delete button with this holder so their listeners can read
		 * position.
		 */
		public final void setPosition(int position) {
			this.position = position;
			SectionItemSelect.setTag(this);
			SectionDeleteFile.setTag(this);
		}
	}

	/**
	 * Dimensions are resolved once here and shared by every ViewHolder; one false flag is added
	 * per section present now.
	 */
	public  SectionListOfflineAdapter(Activity activity, SectionListItems sectionList) {
		this.sectionList = sectionList;
		this.mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.isLargeScreen = WindowHelper.isLargeScreen();

		ViewDimension dimension = ViewDimension.getInstance();
		this.itemSize = dimension.getScaledPxInt(activity, R.dimen.detail_list_item_height);
		this.titleFont = dimension.getScaledPx(activity, R.dimen.detail_list_item_title_font);
		this.descFont = dimension.getScaledPx(activity, R.dimen.detail_list_item_desc_font);
		this.checkSize = dimension.getScaledPxInt(activity, R.dimen.check_box_size);
		for (int i = 0; i < sectionList.count(); i++) {
			selectedItems.add(false);
		}
	}

	/**
	 * Empties the check flags; rows cannot be bound again until notifyDataSetChanged refills them.
	 */
	public void clearChecks() {
		selectedItems.clear();
	}

	/**
	 * Empties the shared section list; the check flags are left as they are.
	 */
	public void clear() {
		sectionList.clear();
	}
	// get count
	@Override
	public int getCount() {
		// For example, 7 sections on a small screen give 8 rows, the last being the top button; 5
		// sections give 5.
		return showListViewTopButton() ? sectionList.count() + 1 : sectionList.count();
	}

	@Override
	public Object getItem(int position) {
		return sectionList.item(position);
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
		// Type 0 for section rows, type 1 for the trailing button row at position equal to the
		// section count.
		return isNotTopButtonItem(position) ? 0 : 1;
	}

	private boolean isNotTopButtonItem(int position) {
		return (position < sectionList.count());
	}


	private boolean showListViewTopButton() {
		if (isLargeScreen)
			return false;
		else
			return (sectionList.count() > 5);
	}


	private void initContentView(int position, View convertView) {
		SectionListItem sectionItem = sectionList.item(position);
		ViewHolder holder = (ViewHolder)convertView.getTag();

		// Rebinding from selectedItems keeps recycled checkboxes from showing another row's state.
		holder.SectionItemSelect.setChecked(selectedItems.get(position));
		holder.SectionItemSelect.setTag(position);

		String title = String.format("%s강. %s", sectionItem.SecNo, sectionItem.SecName);
		holder.SectionItemTitle.setText(title);
		holder.SectionItemTitle.requestLayout();

		if (AppInitialize.networkAvailable()) {
			holder.SectionItemDescLayout.setVisibility(View.VISIBLE);

			// Minutes studied over total minutes.
			String sectionItemProgressMsg = String.format(Locale.KOREAN, "%d분/%d분", sectionItem.SecStudyTime, sectionItem.SecTime);

			holder.SectionItemProgress.setText(HtmlHelper.fromHtml(sectionItemProgressMsg));

			// Percent is SecStudyDuration relative to SecTime, rounded and capped at 100: 45 over
			// 60 shows 75%, 90 over 60 shows 100%. A zero duration skips the division and shows
			// 0%.
			float sectionItemPercent = 0;
			boolean isAttended = sectionItem.SecStudyDuration > 0;
			if (isAttended) {
				sectionItemPercent = (sectionItem.SecStudyDuration * 100.0f) / sectionItem.SecTime;
			}

			holder.SectionItemProgressPercent.setText(String.format(Locale.ENGLISH, "%d%%", Math.min(100, Math.round(sectionItemPercent))));
		}
		else {
			holder.SectionItemDescLayout.setVisibility(View.GONE);
		}

		// Must follow setTag(position) above, because it replaces that Integer with the holder
		// that checkboxClickedListener casts to ViewHolder.
		holder.setPosition(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isNotTopButtonItem(position)) {
			if (convertView == null) {
				ViewHolder holder = new ViewHolder(mInflater);
				convertView = holder.convertView;
			}

			initContentView(position, convertView);
		} else {
			if (convertView == null) {
				// The button view is built only when nothing is recycled; ListView hands back only
				// a view of the same type.
				convertView = ListViewTopButton.getInstance(activity, (ListView)parent);
			}
		}

		return convertView;
	}

	/**
	 * For example, flags [false,true,true] give [1,2].
	 */
	public ArrayList<Integer> getSelectedPositions() {
		ArrayList<Integer> positions = new ArrayList<Integer>();

		for (int i = 0; i < selectedItems.size(); i++) {
			if (selectedItems.get(i)) {
				positions.add(i);
			}
		}

		return positions;
	}

	/**
	 * Flips allSelected, writes it to every flag, reports -1, then rebinds rows so the checkboxes
	 * redraw.
	 */
	public void toggleSelectAll() {
		this.allSelected = !this.allSelected;
		for (int i=0; i<selectedItems.size(); i++) {
			selectedItems.set(i, allSelected);
		}
		raiseOnSelectionChanged(-1);

		this.notifyDataSetChanged();
	}

	/**
	 * Appends false flags until there is one per section. It never trims, so 5 flags with 3
	 * sections stay 5, and existing flags keep their values by position.
	 */
	@Override
	public void notifyDataSetChanged() {
		for (int i=0; i<sectionList.count(); i++) {
			if (i >= selectedItems.size()) {
				selectedItems.add(false);
			}
		}
		super.notifyDataSetChanged();
	}


	/**
	 * The raise helpers do nothing while no listener is set.
	 */
	private void raisePlayOffline(int position) {
		if (mSectionListOfflineListener != null) {
			mSectionListOfflineListener.playDownloadedVideo(position);
		}
	}

	private void raiseDeleteVideo(int position) {
		if (mSectionListOfflineListener != null) {
			mSectionListOfflineListener.deleteVideo(position);
		}
	}

	private void raiseOnSelectionChanged(int pos) {
		if (mSectionListOfflineListener != null) {
			mSectionListOfflineListener.onSelectionChanged(this, allSelected, pos);
		}
	}

	public void setSectionListOfflineListener(SectionListOfflineListener listener) {
		this.mSectionListOfflineListener = listener;
	}
}
