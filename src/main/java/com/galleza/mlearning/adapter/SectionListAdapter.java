/*
 * Binds a list of lecture sections to rows. On phones, once there are more than five sections, one
 * extra scroll-to-top button row is added after them. A parallel list of Booleans holds each row's
 * checkbox state. notifyDataSetChanged keeps that list the same length as the section list and
 * forces rows that are already available offline to true. Row widgets carry their ViewHolder as a
 * tag, so the shared click listeners can read the row position from it. They then hand that
 * position to the fragment through SectionListInterface, or report selection changes to an
 * optional SectionListAdapterListener.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.SectionListFragment;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.WindowHelper;

import java.util.ArrayList;
import java.util.Locale;

public class SectionListAdapter extends BaseAdapter {
	private SectionListItems sectionList;	
	private LayoutInflater mInflater;

	/**
	 * Pixel size from a dimension resource. On phones in download mode it becomes the text area's
	 * layout weight.
	 */
	private final int downloadModeLength;
	/**
	 * Pixel size used as the text area's layout weight on tablets and in phone normal mode.
	 */
	private final int normalModeLength;
	private final int itemSize;
	private final float titleFont;
	private final float descFont;
	private final int checkSize;
	private final SectionListFragment fragment;
	private final SectionListInterface sectionListInterface;
	private final boolean subNoteAvailable;
	private final boolean isLargeScreen;
	private final int lectureType;

	private boolean showCheckBoxes = false;
	private boolean allSelected = false;

	/**
	 * Optional listener. When it is null, raiseOnSelectionChanged does nothing.
	 */
	private SectionListAdapterListener mSectionListAdapterListener = null;

	public interface SectionListAdapterListener {
		void onSelectionChanged(Object sender, boolean allChecked, int position);
	}

	/**
	 * One entry per section, at the same index. It must be resized by notifyDataSetChanged before
	 * rows are drawn, because setMode reads the entry at the row's position.
	 */
	private ArrayList<Boolean> selectedItems = new ArrayList<Boolean>();

	public SectionListAdapter(final Activity activity,
			SectionListFragment fragment, int lectureType,
			SectionListItems SectionList) {
		this.sectionList = SectionList;
		mInflater = LayoutInflater.from(activity);

		ViewDimension dimension = ViewDimension.getInstance();
		Resources r = activity.getResources();
		this.downloadModeLength = r
				.getDimensionPixelSize(R.dimen.sec_down_mode);
		this.normalModeLength = r.getDimensionPixelSize(R.dimen.sec_normal_mode);
		this.itemSize = dimension.getScaledPxInt(activity,
				R.dimen.detail_list_item_height);
		this.titleFont = dimension.getScaledPx(activity,
				R.dimen.detail_list_item_title_font);
		this.descFont = dimension.getScaledPx(activity,
				R.dimen.detail_list_item_desc_font);
		this.checkSize = dimension
				.getScaledPxInt(activity, R.dimen.check_box_size);
		this.fragment = fragment;
		// Only compiles because SectionListFragment implements SectionListInterface. Every row
		// callback reaches the fragment through this field.
		this.sectionListInterface = this.fragment;
		this.lectureType = lectureType;
		// sub notes are hidden for the test account and for lecture types other than 1
		this.subNoteAvailable = !BaseScreen.getUserID().equals("mltests")
				&& lectureType == Const.LECTURES.TYPE_PAID;
		isLargeScreen = WindowHelper.isLargeScreen();
	}

	/**
	 * Unchecks every entry, offline rows included. The next notifyDataSetChanged sets offline rows
	 * back to true.
	 */
	public void clearChecks() {
		for (int i = 0; i < selectedItems.size(); ++i) {
			selectedItems.set(i, false);
		}
	}

	public void clear() {
		this.sectionList.clear();
	}

	public void addItem(SectionListItem SectionItem) {
		this.sectionList.addSectionListItem(SectionItem);
	}

	@Override
	public int getCount() {
		// For example, 6 sections on a phone give a count of 7. Position 6 is then the top-button
		// row.
		return showListViewTopButton() ? sectionList.count() + 1 // 하단 상단 버튼 위한
																	// 아이템
				: sectionList.count();
	}

	@Override
	public Object getItem(int position) {
		return sectionList.item(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private final static int CONTENT_ITEM_TYPE = 0;
	private final static int TOP_BUTTON_ITEM_TYPE = CONTENT_ITEM_TYPE + 1;

	/**
	 * Created once per recycled content row. It inflates the row layout, wires the shared
	 * listeners and applies the scaled sizes. The per-row state is set again on every bind through
	 * setMode and setPosition.
	 */
	private static class ViewHolder extends com.galleza.android.adapter.ViewHolder {
		private final View checkLayout;

		private final LinearLayout textLayout;


		public final View SectionItemDescLayout;
		public final TextView SectionItemTitle;
		public final TextView SectionItemProgress;
		public final TextView SectionItemProgressPercent;

		public final CheckBox SectionItemSelect;
		final ImageButton SectionItemFile;

		private final View sectionItemFilePadRight;
		final ImageButton SectionItemSubNote;

		private final View sectionItemSubNotePadRight;

		public final ImageButton SectionItemPlayStream;

		private final SectionListAdapter adapter;

		public ViewHolder(final SectionListAdapter adapter) {
			super(adapter.mInflater, R.layout.section_list_item);
			this.adapter = adapter;
			convertView.setMinimumHeight(adapter.itemSize);

			this.checkLayout = convertView
					.findViewById(R.id.SectionItemSelectLayout);
			// Makes the area around the checkbox clickable as well. The click is only forwarded
			// while the checkbox is enabled, so rows already available offline ignore it.
			checkLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (ViewHolder.this.SectionItemSelect.isEnabled()) {
						ViewHolder.this.SectionItemSelect.performClick(); 
					}
				}
			});

			this.SectionItemSelect = (CheckBox) this.checkLayout
					.findViewById(R.id.SectionItemSelect);
			this.SectionItemSelect.setOnClickListener(adapter.checkboxClickedListener);

			// 텍스트
			this.textLayout = (LinearLayout) convertView
					.findViewById(R.id.SectionItemTextLayout);
			this.SectionItemTitle = (TextView) textLayout
					.findViewById(R.id.SectionItemTitle);
			this.SectionItemTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					adapter.titleFont);			
			this.SectionItemDescLayout = convertView.findViewById(R.id.SectionItemDescLayout);
			this.SectionItemProgressPercent = (TextView) SectionItemDescLayout
					.findViewById(R.id.SectionItemProgressPercent);
			this.SectionItemProgressPercent.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, adapter.descFont);
			this.SectionItemProgress = (TextView) SectionItemDescLayout.findViewById(R.id.SectionItemProgress); 
			this.SectionItemProgress.setTextSize(
					TypedValue.COMPLEX_UNIT_PX, adapter.descFont);
			
			
			this.SectionItemFile = (ImageButton) convertView
					.findViewById(R.id.SectionItemFile);
			this.SectionItemFile.setOnClickListener(adapter.fileOnclick);
			this.sectionItemFilePadRight = convertView
					.findViewById(R.id.SectionItemFilePadRight);

			this.SectionItemSubNote = (ImageButton) convertView
					.findViewById(R.id.SectionItemSubNote);
			this.SectionItemSubNote.setOnClickListener(adapter.subNoteOnclick);
			this.sectionItemSubNotePadRight = convertView
					.findViewById(R.id.SectionItemSubNotePadRight);
			
			this.SectionItemPlayStream = (ImageButton) convertView
					.findViewById(R.id.SectionItemPlayStream);
			
			// On large screens the checkbox gets an explicit square size, and the buttons are
			// stretched to the row height.
			if (adapter.isLargeScreen) {
				this.SectionItemSelect.getLayoutParams().height = adapter.checkSize;
				this.SectionItemSelect.getLayoutParams().width = adapter.checkSize;
				this.SectionItemFile.getLayoutParams().height = adapter.itemSize;
				this.SectionItemSubNote.getLayoutParams().height = adapter.itemSize;
				this.SectionItemPlayStream.getLayoutParams().height = adapter.itemSize;
			}
		}

		/**
		 * Tags each clickable child with this holder. The shared listeners read the row position
		 * from that tag, so this must run on every bind, or a recycled row would report its old
		 * position.
		 */
		public void setPosition(int position) {
			this.position = position;

			// 태깅
			SectionItemSelect.setTag(this);
			SectionItemFile.setTag(this);
			SectionItemSubNote.setTag(this);
			SectionItemPlayStream.setTag(this);

		}

		/**
		 * Picks a layout per mode. On tablets every control is shown. On phones in download mode,
		 * only the checkbox is shown, and only for rows with video. On phones in normal mode, the
		 * checkbox is hidden and the buttons are shown. The file button is INVISIBLE rather than
		 * GONE when there are no files, so it still keeps its space.
		 */
		public void setMode(int position, boolean isLarge,
				boolean showCheckBoxes, SectionListItem sectionListItem) {

			int itemHeight;
			int checkLayoutVisibility;
			int normalVisibility;
			int filesVisibility;
			final boolean videoAvailable = sectionListItem.videoAvailable();
			int fileButtonVisibility = sectionListItem.filesAvailable() ? View.VISIBLE
					: View.INVISIBLE;
			final boolean offlineAvailable = sectionListItem.offlineAvailable();

			if (isLarge) { // 태블릿 모드
				checkLayoutVisibility = View.VISIBLE;
				normalVisibility = View.VISIBLE;
				filesVisibility = fileButtonVisibility;
				itemHeight = adapter.normalModeLength;
			} else {
				if (showCheckBoxes) { // 다운로드 모드
					checkLayoutVisibility = videoAvailable ? View.VISIBLE
							: View.INVISIBLE;
					normalVisibility = View.GONE;
					filesVisibility = View.GONE;
					itemHeight = adapter.downloadModeLength;
				} else { // 비 다운로드
							// 모드
					checkLayoutVisibility = View.GONE;
					normalVisibility = View.VISIBLE;
					filesVisibility = fileButtonVisibility;
					itemHeight = adapter.normalModeLength;
				}
			}

			this.SectionItemSelect.setChecked((adapter.selectedItems.get(position)));
			// Rows already available offline keep their forced true check but cannot be toggled.
			this.SectionItemSelect.setEnabled(!offlineAvailable);
			this.checkLayout.setVisibility(checkLayoutVisibility);

			this.SectionItemFile.setVisibility(filesVisibility);
			this.sectionItemFilePadRight.setVisibility(normalVisibility);

			if (adapter.subNoteAvailable) {
				this.SectionItemSubNote.setVisibility(normalVisibility);
				int subnoteResource = R.drawable.section_list_btn_subnote;
				if (sectionListItem.subnoteAvailable())
					subnoteResource = R.drawable.section_list_btn_subnote2;
				this.SectionItemSubNote.setImageResource(subnoteResource);
			} else {
				this.SectionItemSubNote.setVisibility(View.INVISIBLE);
			}
			this.sectionItemSubNotePadRight.setVisibility(normalVisibility);

			this.SectionItemPlayStream.setVisibility(normalVisibility);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.textLayout
					.getLayoutParams();
			// The mode length is applied as the text area's layout weight, not as a height.
			lp.weight = itemHeight;
			this.textLayout.setLayoutParams(lp);

			this.SectionItemPlayStream.setEnabled(videoAvailable);

			// Rows with offline video play it directly; the others open the download or streaming
			// choice. The whole row gets the same listener as the play button, and the listener
			// reads the holder from the row view's tag.
			if (videoAvailable) {
				if (offlineAvailable) {
					this.SectionItemPlayStream
							.setImageResource(R.drawable.section_list_item_download_button);
					this.SectionItemPlayStream
							.setOnClickListener(adapter.lectureOfflinePlayOnClick);
					convertView.setOnClickListener(adapter.lectureOfflinePlayOnClick);
				} else {
					this.SectionItemPlayStream
							.setImageResource(R.drawable.section_list_play_button);
					this.SectionItemPlayStream
							.setOnClickListener(adapter.lectureStreamPlayOnClick);
					convertView.setOnClickListener(adapter.lectureStreamPlayOnClick);
				}
				convertView.setEnabled(true);
			} else {
				this.SectionItemPlayStream
						.setImageResource(R.drawable.section_list_play_button);
				// Rows without video keep the play image, but both the button and the row are
				// disabled.
				convertView.setEnabled(false);
			}
		}

	}

	/**
	 * Two view types keep the list from handing a top-button view to a content row when recycling,
	 * or the reverse.
	 */
	@Override
	public int getViewTypeCount() {
		// 하단 상단 버튼을 위해 추가
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 하단 상단 버튼을 위해 추가
		return isNotTopButtonItem(position) ? CONTENT_ITEM_TYPE
				: TOP_BUTTON_ITEM_TYPE;
	}

	// 하단 상단 버튼을 위해 추가
	private boolean isNotTopButtonItem(int position) {
		// Any position at or past the section count is the extra top-button row.
		return position < sectionList.count();
	}

	// 하단 상단 버튼을 화면에 표시할지를 나타냄
	private boolean showListViewTopButton() {
		return !isLargeScreen && sectionList.count() > 5;
	}

	/**
	 * Expects convertView's tag to be a ViewHolder, as created in getView. Fills the text fields
	 * first, then applies the mode and tags the holder with the position.
	 */
	private void initContentView(int position, View convertView) {
		SectionListItem SectionItem = sectionList.item(position);
		ViewHolder mViewHolder = (ViewHolder) convertView.getTag();

		String SectionItemTitle = String.format("%s강. %s", SectionItem.SecNo,
				SectionItem.SecName);
		mViewHolder.SectionItemTitle.setText(SectionItemTitle);

		//오프라인 다운로드에서는 진도율 필요 없으므로 오프라인인 경우는 안보이도록 한다.
		if(AppInitialize.networkAvailable())
		{
			mViewHolder.SectionItemDescLayout.setVisibility(View.VISIBLE);
			String SectionItemDesc = String.format(Locale.KOREAN,
				"%d분/%d분", SectionItem.SecStudyTime, SectionItem.SecTime);
	
			mViewHolder.SectionItemProgress.setText(HtmlHelper
				.fromHtml(SectionItemDesc));
	
			float percentage = 0.0f;
			// A duration of zero or less skips the division and shows 0%.
			boolean hasStudied = SectionItem.SecStudyDuration > 0;
			// Worked examples: duration 45 of 60 gives 75%, and 70 of 60 gives 116.7, which is
			// shown as 100%. If the time is zero while there is study duration, the float division
			// gives infinity, which is also clamped to 100.
			percentage = hasStudied ? 100.0f * SectionItem.SecStudyDuration / SectionItem.SecTime
					: 0;
	
			String SectionItemPercentDesc = String.format(Locale.KOREAN,
					"%d%%", Math.min(100, Math.round(percentage)));
	
			mViewHolder.SectionItemProgressPercent
					.setText(SectionItemPercentDesc);
		}
		else
		{
			mViewHolder.SectionItemDescLayout.setVisibility(View.GONE);
		}

		mViewHolder.setMode(position, isLargeScreen, showCheckBoxes,
				SectionItem);

		mViewHolder.setPosition(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isNotTopButtonItem(position)) { // SectionItem 을 표시해야 하는 item

			if (convertView == null) {
				ViewHolder mViewHolder = new ViewHolder(this);
				convertView = mViewHolder.convertView;
			}
			// Runs for both new and recycled views, so all per-row state is set again here.
			initContentView(position, convertView);
			
		} else {// 위 버튼 표시 item
			
			if (null == convertView)
				convertView = ListViewTopButton.getInstance(fragment.getActivity(), (ListView) parent);

		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		for (int i = 0; i < sectionList.count(); ++i) {
			if (i >= selectedItems.size())
				selectedItems.add(sectionList.item(i).offlineAvailable());
			else if (sectionList.item(i).offlineAvailable())
				selectedItems.set(i, true);
		}
		while (selectedItems.size() > sectionList.count()) {
			selectedItems.remove(selectedItems.size() - 1);
		}

		super.notifyDataSetChanged();
	}

	/**
	 * Switches phone rows between download and normal mode, then redraws them.
	 */
	public void showDownloadSelectionBoxes(boolean showCheckBoxes) {
		this.showCheckBoxes = showCheckBoxes;
		notifyDataSetChanged();
	}

	/**
	 * Returns the checked positions, skipping rows already available offline even though their
	 * entries are true.
	 */
	public ArrayList<Integer> getSelectedItems() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		for (int i = 0; i < selectedItems.size(); ++i) {
			if (sectionList.item(i).offlineNotAvailable()
					&& selectedItems.get(i)) {
				result.add(Integer.valueOf(i));
			}
		}
		return result;
	}

	/**
	 * Stores the new check state at the tagged position. Checking only reports a change once every
	 * entry is true, and offline entries count as true. Unchecking always clears allSelected and
	 * reports the change.
	 */
	private final View.OnClickListener checkboxClickedListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			int position = mViewHolder.position;

			boolean checked = ((CheckBox) view).isChecked();
			selectedItems.set(position, checked);
			if (checked) {
				boolean allChecked = true;
				for (Boolean item : selectedItems) {
					if (!item) {
						allChecked = false;
						break;
					}
				}
				if (allChecked) {
					allSelected = true;
					raiseOnSelectionChanged(position);
				}
			} else {
				allSelected = false;
				raiseOnSelectionChanged(position);
			}
		}
	};

	// 아이템의 클릭이 인식되도록 한다.
	private final View.OnClickListener lectureOfflinePlayOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			int position = mViewHolder.position;
			sectionListInterface.playDownloadedVideo(position);
		}
	};

	// 아이템의 클릭이 인식되도록 한다.
	private final View.OnClickListener lectureStreamPlayOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			final int position = mViewHolder.position;
			MyAlertDialog dialog = DialogHelper
					.initConfirmDialog(
							fragment.getActivity(),
							fragment.getString(R.string.lecture_download_streaming_option),
							R.drawable.download_dialog_button,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sectionListInterface.downloadVideo(position);
								}
							},
							R.drawable.streaming_dialog_button,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sectionListInterface.playStreamVideo(position);
								}
							});
			DialogHelper.safeShow(fragment.getActivity(), dialog);
		}
	};



	// 아이템의 클릭이 인식되도록 한다.
	private final View.OnClickListener subNoteOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			int position = mViewHolder.position;

			sectionListInterface.showSubNote(position);
		}
	};

	// 아이템의 클릭이 인식되도록 한다.
	private final View.OnClickListener fileOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder mViewHolder = (ViewHolder) view.getTag();
			int position = mViewHolder.position;

			sectionListInterface.showFile(position);
		}
	};



	/**
	 * Flips allSelected and applies it only to rows that are not available offline, so offline
	 * rows stay true. It reports -1 as the position, because there is no single row, and then
	 * redraws.
	 */
	public void toggleSelectAll() {
		allSelected = !allSelected;

		for (int i = 0; i < selectedItems.size(); ++i) {
			if (sectionList.item(i).offlineNotAvailable())
				selectedItems.set(i, allSelected);
		}
		raiseOnSelectionChanged(-1);
		notifyDataSetChanged();
	}

	private void raiseOnSelectionChanged(int position) {
		if (null != mSectionListAdapterListener) {
			mSectionListAdapterListener.onSelectionChanged(this, allSelected,
					position);
		}
	}

	public void setSectionListAdapterListener(SectionListAdapterListener l) {
		this.mSectionListAdapterListener = l;
	}

	/**
	 * Callbacks into the fragment. Each one receives the section's index in the list.
	 */
	public interface SectionListInterface {

		public void showSubNote(int position);

		public void showFile(int position);

		public void playStreamVideo(int position);

		public void playDownloadedVideo(int position);

		public void downloadVideo(int position);
	}
}
