/*
 * Builds the home-screen lecture list as up to two titled sections, paid first and then free. init
 * groups the lectures by type and creates one row adapter per group. It then picks a row height
 * from the screen size and the item counts, and registers each non-empty group under its header
 * drawable id. On a small screen with at most one lecture, init appends a placeholder item to the
 * free group, and SectionFreeAdapter draws it as a filter layout. Row clicks open the lecture;
 * section clicks play that section's video.
 */
package com.galleza.mlearning.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleza.android.adapter.SeparatedListAdapter;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.MainLectureItem;
import com.galleza.data.MainSectionItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.LectureListActivity;
import com.galleza.mlearning.activity.SectionListActivity;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.views.HomeControlsFilterLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.util.ArrayList;

/**
 * This adapter uses ListView item for lecture.
 */
public class HomeLectureListAdapter extends SeparatedListAdapter<Integer> {
	/**
	 * View types reported by the section adapters. Only SectionFreeAdapter ever returns
	 * ITEM_TYPE_FILTER_BUTTON.
	 */
	private static final int ITEM_TYPE_LIST_ITEM = 0;
	private static final int ITEM_TYPE_FILTER_BUTTON = 1;

    private final Context activity;
	private final ArrayList<MainLectureItem> lectures;
	private final boolean showingFilters;
	private final ViewDimension dimension;
	private final ImageLoader imageLoader;

	/**
	 * True only when init appended the filter placeholder to the free section.
	 */
	public final boolean isShowingFilters() {
		return showingFilters;
	}

	public HomeLectureListAdapter(
			FragmentActivity activity
			, ArrayList<MainLectureItem> items
			, ImageLoader imageLoader
			, ViewDimension dimension) {
		// The header adapter holds Integer items. The section keys added in init are drawable ids
		// that it shows as title images.
		super(new HeaderAdapter(activity));
		this.activity = activity;
		this.lectures = items;
		this.dimension = dimension;
		this.imageLoader = imageLoader;
		showingFilters = init();
	}

    private boolean init() {
		super.clear(true);

		boolean showingFilters = false;
		// Keys are the two header drawable ids. A type with no lectures has no entry, so the
		// lookups below fall back to a fresh empty list.
		final SparseArray<ArrayList<MainLectureItem>> map = sortItems(lectures);
		final ArrayList<MainLectureItem> secPaid = map.get(R.drawable.home_text_lecture, new ArrayList<MainLectureItem>());
		// A paid adapter exists only when there are paid lectures, so a null adpPaid means no paid
		// section. The free adapter is always built, but it is registered only if its list ends up
		// non-empty.
		final SectionAdapter adpPaid = secPaid.isEmpty() ? null : new SectionAdapter(activity, secPaid, imageLoader, dimension);
		if (!secPaid.isEmpty()) {
            addSection(R.drawable.home_text_lecture, adpPaid);
		}
		final ArrayList<MainLectureItem> secFree = map.get(R.drawable.home_text_sample, new ArrayList<MainLectureItem>());
		final SectionFreeAdapter adpFree = new SectionFreeAdapter(activity, secFree, imageLoader, dimension);

		// On a large screen, both adapters get 300 scaled px when both sections have rows.
		// Otherwise they get 330.
		if (WindowHelper.isLargeScreen()) {
			if (adpPaid != null) {
				if (adpPaid.getCount() > 0 && adpFree.getCount() > 0) {
					final int px300 = dimension.getScaledPxInt(300);
					adpPaid.setItemSize(px300);
					adpFree.setItemSize(px300);
				} else {
					final int px330 = dimension.getScaledPxInt(330);
					adpPaid.setItemSize(px330);
					adpFree.setItemSize(px330);
				}
			} else {
				final int px330 = dimension.getScaledPxInt(330);
				adpFree.setItemSize(px330);
			}
		} else {
			// The group sizes add up to lectures.size(), so one paid plus one free lecture reaches
			// this case before the two-lecture case below. Both rows get 274.
			if (secPaid.size() == 1 && secFree.size() == 1 && adpPaid != null) {
				final int px274 = dimension.get274px();
				adpPaid.setItemSize(px274);
				adpFree.setItemSize(px274);
			} else if (lectures.size() == 2) {
				// Exactly two lectures of one type: two paid gives paid rows 300, and two free
				// gives free rows 300.
				if (secPaid.size() == 2 && adpPaid != null) {
					adpPaid.setItemSize(dimension.get300px());
				} else {
					adpFree.setItemSize(dimension.get300px());
				}
			} else if (secPaid.size() > 1 || secFree.size() > 1 || lectures.size() > 1) {
				// 2개 수업 이상이면...
				if (secPaid.size() == 3 && adpPaid != null) {
					adpPaid.setItemSize(dimension.get200px());
				} else if (secFree.size() == 3) {
					adpFree.setItemSize(dimension.get200px());
				} else {
					if (adpPaid != null) {
						adpPaid.setItemSize(dimension.get180px());
						adpFree.setItemSize(dimension.get180px());
					}
				}
			} else { // 1개 이하일 때
				// Reached with zero or one lecture. The -99 type fails isLectureItem, so this row
				// is drawn as the filter layout. secFree is the list the free adapter was built
				// on, so the placeholder becomes its last row and the free section is always
				// added.
				final MainLectureItem empty = new MainLectureItem();
				empty.LectureType = -99;
				showingFilters = true;
				secFree.add(empty);
				if (!secPaid.isEmpty() && adpPaid != null) {
					// One paid lecture gives a paid row of 235, and the free section holds only
					// the placeholder. Otherwise a lone free lecture, if any, is sized 285.
					adpPaid.setItemSize(dimension.get235px());
				} else if (!secFree.isEmpty()) {
					adpFree.setItemSize(dimension.get285px());
				}
			}
		}

		// Added after the paid section, so free lectures always follow paid ones.
		if (!secFree.isEmpty()) {
			addSection(R.drawable.home_text_sample, adpFree);
		}

        return showingFilters;
    }

    /**
     * Any LectureType other than TYPE_PAID, including the placeholder value, falls under the
     * sample header. Input order is kept within each group.
     */
    private SparseArray<ArrayList<MainLectureItem>> sortItems(
            ArrayList<MainLectureItem> items) {
        final SparseArray<ArrayList<MainLectureItem>> map;
        map = new SparseArray<ArrayList<MainLectureItem>>();
        for (final MainLectureItem item : items) {
            final Integer resId = (item.LectureType == Const.LECTURES.TYPE_PAID ? R.drawable.home_text_lecture
                    : R.drawable.home_text_sample);
            ArrayList<MainLectureItem> section = map.get(resId);
            if (section == null) {
                section = new ArrayList<MainLectureItem>();
                map.put(resId, section);
            }
            section.add(item);
        }
        return map;
    }

	/**
	 * Header rows: each item is a drawable resource id, shown as the row's title image.
	 */
	private static class HeaderAdapter extends ArrayAdapter<Integer> {

		private final LayoutInflater lf;
		private final ViewDimension dimension;
		private final int itemHeight;

		HeaderAdapter(FragmentActivity activity) {
			super(activity, R.layout.list_item_title, new ArrayList<Integer>());
			lf = LayoutInflater.from(activity);
			dimension = ViewDimension.getInstance();
			itemHeight = dimension.getScaledPxInt(activity, R.dimen.master_list_item_caption_height);
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView,
		                    @NonNull ViewGroup parent) {
			if (convertView == null) {
				LinearLayout layout;
				layout = (LinearLayout) lf.inflate(
						R.layout.list_item_title, parent, false);
				// Replaces the inflated layout params with a fixed caption height taken from a
				// dimension resource.
				layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
				convertView = layout;
			}
			// A missing title view or a bad resource id is logged, and the row is still returned.
			try {
				ImageView title = (ImageView) convertView
						.findViewById(android.R.id.title);
				title.setImageResource(getItem(position));
			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			return convertView;
		}

	}

	static class SectionAdapter extends ArrayAdapter<MainLectureItem> {

		protected final Context activity;
		protected final ViewDimension dimension;
		private int itemSize;
		private final ImageLoader imageLoader;
		private final DisplayImageOptions displayImageOptions;

		public SectionAdapter(Context activity, @NonNull ArrayList<MainLectureItem> lectures, ImageLoader imageLoader, ViewDimension dimension) {
			// The text view id lets the base getView inflate the layout and fill LectureCrsName
			// from the item's toString(). init then overwrites that text with CrsName.
			super(activity, R.layout.home_lecture_list_item, R.id.LectureCrsName, lectures);
			this.activity = activity;
			this.dimension = dimension;
			// Default row height, used whenever init does not call setItemSize.
			this.itemSize = dimension.get180px();
			this.imageLoader = imageLoader;
			// Profile images are drawn as circles and cached on disk only. One placeholder covers
			// loading, an empty URL and a failed load.
			this.displayImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.lecture_list_t_base) // resource or drawable
					.showImageForEmptyUri(R.drawable.lecture_list_t_base) // resource or drawable
					.showImageOnFail(R.drawable.lecture_list_t_base) // resource or drawable
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.displayer(new CircularBitmapDisplayer(activity))
					.build();
		}

		/**
		 * itemSize is read only when a ViewHolder is created, so rows that already exist keep
		 * their old height. Call this before the list creates its rows.
		 */
		void setItemSize(int itemSize) {
			this.itemSize = itemSize;
		}


		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return ITEM_TYPE_LIST_ITEM;
		}

		@NonNull
		@Override
		public View getView(int position, View convertView,
		                    @NonNull ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = super.getView(position, null, parent);
				holder = new ViewHolder(convertView);
			} else {
				// The holder is read back from the row's tag. onLectureOpenClickListener reads the
				// same tag to find the clicked position.
				holder = (ViewHolder) convertView.getTag();
			}
			try {

				final MainLectureItem item = getItem(position);

				holder.init(position, item);

			} catch (Exception e) {
				Logger.printStackTrace(e);
			}
			return convertView;
		}

		private final class ViewHolder extends com.galleza.android.adapter.ViewHolder {

			final View SeperatorLine;
			public final ImageView ProfImage;
			public final TextView LectureCrsName;
			final View Section1Layout;
			final TextView SectionName1;
			final View Section2Layout;
			final TextView SectionName2;

			public ViewHolder(View convertView) {
				super(convertView);

				// Gives every new row a fixed height of itemSize, captured at this moment.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize);
				convertView.setLayoutParams(lp);
				convertView.setOnClickListener(onLectureOpenClickListener);
				float descSize = dimension.getScaledPx(activity, R.dimen.sec_list_desc_font);
				SeperatorLine = convertView.findViewById(R.id.SeperatorLine);
				ProfImage = (ImageView) convertView.findViewById(R.id.ProfImage);
				LectureCrsName = (TextView) convertView.findViewById(R.id.LectureCrsName);
				LectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(activity, R.dimen.detail_fragment_heading_font));
				Section1Layout = convertView.findViewById(R.id.SectionItemTitle1);
				Section1Layout.setOnClickListener(onSectionClicked);
				SectionName1 = (TextView) convertView.findViewById(R.id.SectionItemTitleText1);
				SectionName1.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
				Section2Layout = convertView.findViewById(R.id.SectionItemTitle2);
				Section2Layout.setOnClickListener(onSectionClicked);
				SectionName2 = (TextView) convertView.findViewById(R.id.SectionItemTitleText2);
				SectionName2.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);
			}

			/**
			 * Shows at most the first two sections; any further ones are ignored. A missing
			 * section is made INVISIBLE, which keeps its space in the row. The separator is hidden
			 * only on the first row of this section. The stored position is what the row click
			 * uses.
			 */
			public final void init(int position, MainLectureItem item) {
				final ArrayList<MainSectionItem> sections = item.SectionsList;

				imageLoader.displayImage(item.ProfImageUrl, ProfImage, displayImageOptions);
				LectureCrsName.setText(item.CrsName);
				LectureCrsName.setTag(item);

				if (sections.size() > 0) {
					MainSectionItem section = sections.get(0);
					SectionName1.setText(section.SecName);
					Section1Layout.setTag(section);
					Section1Layout.setVisibility(View.VISIBLE);
				} else {
					Section1Layout.setVisibility(View.INVISIBLE);
				}

				if (sections.size() > 1) {
					MainSectionItem section = sections.get(1);
					SectionName2.setText(section.SecName);
					Section2Layout.setTag(section);
					Section2Layout.setVisibility(View.VISIBLE);
				} else {
					Section2Layout.setVisibility(View.INVISIBLE);
				}

				SeperatorLine.setVisibility(position != 0 ? View.VISIBLE : View.INVISIBLE);

				this.position = position;
			}
		}

		private View.OnClickListener onSectionClicked = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the section bound in init. Layouts hidden for lack of a section
				// cannot be clicked, so the tag is set on any layout that can be.
				// offlineAvailable() chooses between the offline player and the online player.
				final MainSectionItem section = (MainSectionItem) v.getTag();
				final MainLectureItem lecture = section.Lecture;
				if (section.offlineAvailable()) {
					VideoPlayerHelper.playVideoOffline((FragmentActivity) activity, lecture.getLectureListItem(), section.getSectionListItem());
				} else {
					VideoPlayerHelper.playVideo((FragmentActivity) activity, lecture.getLectureListItem(), section.getSectionListItem());
				}
			}
		};

		final View.OnClickListener onLectureOpenClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the holder's stored position because the same row view is rebound to
				// different items as it is recycled.
				final ViewHolder holder = (ViewHolder) v.getTag();
				final int position = holder.position;

	            final MainLectureItem item = getItem(position);
				if (item != null) {
					// Large screens open LectureListActivity; other screens open
					// SectionListActivity. Both get the same type and list item.
					if (WindowHelper.isLargeScreen()) {
						LectureListActivity.show(activity, item.LectureType, item.getLectureListItem());
					} else {
						SectionListActivity.show(activity, item.LectureType, item.getLectureListItem());
					}
				}
			}
		};
	}

	/**
	 * Adds a second view type so the placeholder row gets its own recycled views, separate from
	 * lecture rows.
	 */
	private static class SectionFreeAdapter extends SectionAdapter {
		SectionFreeAdapter(Context activity, @NonNull ArrayList<MainLectureItem> lectures, ImageLoader imageLoader, ViewDimension dimension) {
			super(activity, lectures, imageLoader, dimension);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isLectureItem(position) ? ITEM_TYPE_LIST_ITEM : ITEM_TYPE_FILTER_BUTTON;
		}

		private boolean isLectureItem(int position) {
			// Real lectures have a non-negative type; the placeholder set in init uses -99.
			return (getItem(position).LectureType >= 0);
		}

		@NonNull
		@Override
		public View getView(int position, View convertView,
		                    @NonNull ViewGroup parent) {
			View view;
			if (isLectureItem(position)) {
				view = super.getView(position, convertView, parent);
			} else {
				// getViewTypeCount returns 2, so a recycled view here is always a filter layout.
				// Its height is fixed at 318 scaled px, regardless of itemSize.
				if (convertView == null) {
					convertView = new HomeControlsFilterLayout(activity);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dimension.get318px());
					convertView.setLayoutParams(lp);
				}
				view = convertView;
			}
			return view;
		}
	}
}
