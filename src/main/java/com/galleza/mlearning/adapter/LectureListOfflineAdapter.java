/*
 * Builds a sectioned offline lecture list. init clears the base with clear(true), takes the map
 * from getSectionedLectures, adds one SectionAdapter per entry under its key, and then notifies
 * the list. Each SectionAdapter creates this file's ViewHolder for new rows, and that holder adds
 * the course term label and value at 20px. After the base binding, the row's term text is set from
 * the item's CrsTerm.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.R;

import java.util.ArrayList;
import java.util.Map;

public class LectureListOfflineAdapter extends LectureListOfflineAdapterBase {

	public LectureListOfflineAdapter(Activity activity, LectureListOfflineAdapterBase.OnLectureListAdapterListener callback, ArrayList<LectureListItem> lectureList) {
		super(activity, callback, lectureList);
	}

	/**
	 * Adds the term title and term text views; the first constructor inflates a row and sets its
	 * click listener, while the second works on a layout that already exists.
	 */
	static final class ViewHolder extends LectureListOfflineAdapterBase.ViewHolder {
		public TextView LectureCrsTermTitle;
		public TextView LectureCrsTerm;
		public ImageView ProfImage;
		public TextView LectureCrsName;

		private final boolean isLargeScreen;

		public ViewHolder(Activity activity, LayoutInflater inflater, ViewDimension dimension, boolean isLarge, View.OnClickListener onListItemClickListener) {
			super(activity, inflater, dimension, isLarge, onListItemClickListener);

			this.isLargeScreen = isLarge;

			convertView.setOnClickListener(onListItemClickListener);

			init(activity, convertView, dimension);
		}

		public ViewHolder(Activity activity, View layout, ViewDimension dimension, boolean isLarge) {
			super(activity, layout, dimension, isLarge);

			this.isLargeScreen = isLarge;

			init(activity, layout, dimension);
		}

		@Override
		public void init(Activity activity, View layout, ViewDimension dimension) {
			super.init(activity, layout, dimension);

			LectureCrsTermTitle = (TextView) layout.findViewById(R.id.LectureCrsTermTitle);
			// Both term views use the scaled 20px size from ViewDimension instead of their XML
			// size.
			LectureCrsTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get20px());

			LectureCrsTerm = (TextView) layout.findViewById(R.id.LectureCrsTerm);
			LectureCrsTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get20px());
		}

	}

	@Override
	public void init(Activity activity) {

		super.clear(true);

		Map<String, ArrayList<LectureListItem>> items = getSectionedLectures();

		for (Map.Entry<String, ArrayList<LectureListItem>> item : items.entrySet()) {
			// Sections are added in the map's iteration order, and each gets its own adapter
			// sharing the outer callback.
			LectureListOfflineAdapter.SectionAdapter sectionAdapter = new LectureListOfflineAdapter.SectionAdapter(activity, mAdapterCallback, item.getValue());
			super.addSection(item.getKey(), sectionAdapter);
		}

		super.notifyDataSetChanged();
	}

	static class SectionAdapter extends LectureListOfflineAdapterBase.SectionAdapter {

		public SectionAdapter(Activity activity, LectureListOfflineAdapterBase.OnLectureListAdapterListener callback, ArrayList<LectureListItem> sections) {
			super(activity, callback, sections);
		}

		@Override
		protected void initContentView(int position, View convertView) {
			super.initContentView(position, convertView);

			// The cast holds because this class's getView creates every row with this file's
			// ViewHolder.
			LectureListOfflineAdapter.ViewHolder holder = (LectureListOfflineAdapter.ViewHolder) convertView.getTag();

			LectureListItem item = sections.get(position);

			// The term is taken from the CrsTerm field directly.
			holder.LectureCrsTerm.setText(item.CrsTerm);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// New rows are built with the offline holder that has term views; recycled rows
				// are bound again through initContentView.
				LectureListOfflineAdapter.ViewHolder holder = new LectureListOfflineAdapter.ViewHolder(activity, mInflater, dimension, isLargeScreen, onListItemClickListener);
				convertView = holder.convertView;
			}

			initContentView(position, convertView);

			return convertView;
		}
	}
}
