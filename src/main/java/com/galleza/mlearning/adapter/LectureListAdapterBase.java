/*
 * An abstract list adapter that shows lecture rows from lectureList, which subclasses fill from
 * the full item list in initFilters. When there are enough items, the count includes one extra
 * last row that holds a "top" button. getView picks between a lecture row, built through
 * ViewHolder and filled by initContentView, and that button row. Each holder records its row
 * position, and the click and favorite listeners shared by every row read it back from the view
 * tag before they call OnLectureListAdapterListener. For paid lectures, the favorite and hidden
 * states are read from PreferenceHelper.
 */
package com.galleza.mlearning.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galleza.android.views.AutoResizeTextView;
import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.ColorHelper;
import com.galleza.mlearning.helper.HtmlHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.views.CompoundFavoriteButton;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public abstract class LectureListAdapterBase extends BaseAdapter {

	public interface OnLectureListAdapterListener {
		void resumeLastRunTimeForLecture(LectureListItem item);

		void onVisibilityChanged(LectureListItem item, int position, boolean isHide);

		void onFavoriteChanged(LectureListItem item, int position, boolean isFavorite);

		void onItemSelected(LectureListItem item, int position);
	}

	/**
	 * Held weakly so the adapter does not keep the Activity alive; get() may return null once it
	 * is gone.
	 */
	protected final WeakReference<Activity> refActivity;
	protected final LayoutInflater mInflater;

	/**
	 * Full, unfiltered items passed in by the caller, as opposed to lectureList, which holds only
	 * the rows currently shown.
	 */
	protected final ArrayList<LectureListItem> mLectureListItemAllArray;
	protected final ArrayList<LectureListItem> lectureList;

	private final ImageLoader imageLoader;
	private final DisplayImageOptions displayImageOptions;

	protected final int mLectureType;
	final boolean isLargeScreen;
	protected final ViewDimension dimension;
	protected final String subColor;

	OnLectureListAdapterListener mAdapterCallback;

	public LectureListAdapterBase(Activity activity, OnLectureListAdapterListener callback, int type,
			ArrayList<LectureListItem> items, ImageLoader imageLoader, ViewDimension dimension) {
		this.mLectureType = type;
		this.refActivity = new WeakReference<Activity>(activity);
		this.mAdapterCallback = callback;
		this.imageLoader = imageLoader;
		this.mInflater = LayoutInflater.from(activity);
		this.isLargeScreen = WindowHelper.isLargeScreen();
		this.dimension = dimension;
		subColor = ColorHelper.getColorWithoutAlpha(R.color.lecture_list_item_hilight);

		mLectureListItemAllArray = items;
		lectureList = new ArrayList<LectureListItem>();

		// Every image state (loading, empty URI, failure) falls back to the same base drawable,
		// drawn as a circle and cached only on disk.
		displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lecture_list_t_base)
				.showImageForEmptyUri(R.drawable.lecture_list_t_base).showImageOnFail(R.drawable.lecture_list_t_base)
				.cacheInMemory(false).cacheOnDisk(true).displayer(new CircularBitmapDisplayer(activity)).build();
	}

	public abstract void initFilters();

	@Override
	public int getCount() {
		// With 4 items on a small screen the count is 5, and the last row is the top button; with
		// 3 items it is 3 and no button appears.
		return showListViewTopButton() ? lectureList.size() + 1 : lectureList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types keep recycled lecture rows and the button row in separate pools, so getView
		// never gets a button view to reuse as a lecture row.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a lecture row (position below lectureList.size()), and type 1 is the button
		// row at index size().
		return isNotTopButtonItem(position) ? 0 : 1;
	}

	protected boolean isNotTopButtonItem(int position) {
		return position < lectureList.size();
	}

	/**
	 * The button needs more than 7 items on a large screen or more than 3 otherwise; for example,
	 * 7 items on a large screen show no button.
	 */
	private boolean showListViewTopButton() {
		// display on
		boolean showButton = true;
		if (isLargeScreen) {
			if (lectureList.size() <= 7) {
				showButton = false;
			}
		} else {
			if (lectureList.size() <= 3) {
				showButton = false;
			}
		}
		return showButton;
	}

	protected void initContentView(int position, View convertView) {
		ViewHolder holder = (ViewHolder) convertView.getTag();

		// Nothing is bound when the view carries no holder tag or the position is outside
		// lectureList, such as the button row.
		if (holder != null && position >= 0 && position < lectureList.size()) {
			LectureListItem item = lectureList.get(position);
			// The position must be stored before any click, because the shared listeners look up
			// the item through holder.position.
			holder.setPosition(position, isLargeScreen);

			imageLoader.displayImage(item.ProfImageUrl, holder.ProfImage, displayImageOptions);

			if (mLectureType == Const.LECTURES.TYPE_PAID) {
				// The hidden and favorite flags are keyed by CrsCode plus OpenCrsCode, so both
				// codes must be set for the stored state to match.
				boolean isHide = PreferenceHelper.Lectures.getHidden(item.CrsCode, item.OpenCrsCode);
				holder.hideButton.setFavorite(isHide);
				holder.hideButton.setValue(position + 1);
				boolean isFavorited = PreferenceHelper.Lectures.getFavorite(item.CrsCode, item.OpenCrsCode);
				holder.favoriteButton.setFavorite(isFavorited);
				holder.favoriteButton.setValue(position + 1);

				// A hidden lecture cannot be marked as a favorite, so the star is disabled while
				// the hide toggle is on.
				holder.favoriteButton.setEnabled(!isHide);
			}

			// The subject is wrapped in a font tag colored with subColor and put before the course
			// name, then parsed as HTML so the subject shows highlighted.
			String crsName = "<font color=\"" + subColor + "\">" + item.Subject + "</font> " + item.CrsName;
			SpannableString html = new SpannableString(HtmlHelper.fromHtml(crsName));
			holder.LectureCrsName.setText(html);
			holder.LectureCrsName.requestLayout();

			if (!WindowHelper.isLargeScreen()) {
				// Only a CrsStatus of 0 counts as active; any other value disables both the
				// continue button and the section list button.
				boolean isActive = (item.CrsStatus == 0);
				holder.LectureContinueBtn.setEnabled(isActive);
				holder.SectionListBtn.setEnabled(isActive);

				holder.LectureCrsTerm.setTextSafe(item.getCrsTerm(), 1);
				holder.LectureLastStudyTimeText.setTextSafe(item.getLastStudyTime(), 1);

				// Gives, for example, studied=3 and total=10 with the 3 colored in subColor,
				// followed by the suffix and CourseTime. The Korean locale fixes how the digits
				// are formatted.
				String lectureStudied = String.format(Locale.KOREAN, "<font color=\"%s\">%d</font>/%d강, %s",
						subColor, item.NumOfStudiedCourse, item.NumOfCourse, item.CourseTime);
				holder.LectureStudiedText.setText(HtmlHelper.fromHtml(lectureStudied));

				// progress >>>>>>>>>>>>>>>>>>>>>>>
				holder.LectureCrsProgressBar.setProgress(item.CrsProgress);
				// An English locale keeps ASCII digits; a progress of 75 shows as "75%".
				holder.LectureCrsProgressText.setTextSafe(String.format(Locale.ENGLISH, "%d%%", item.CrsProgress),
						1);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (isNotTopButtonItem(position)) {
			// A holder is built only when there is no recycled view. initContentView expects it as
			// the view's tag.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder(refActivity.get(), mInflater, dimension, mLectureType,
						onLectureContinueClickListener, onLectureOpenClickListener, onFavoriteChangeListener);
				convertView = holder.convertView;
			}
			initContentView(position, convertView);
		} else {
			if (convertView == null) {
				// The cast needs the adapter to be attached to a ListView; a recycled button view
				// is reused as it is, with no rebinding.
				convertView = ListViewTopButton.getInstance(refActivity.get(), (ListView) parent);
			}
		}

		return convertView;
	}

	@Override
	public LectureListItem getItem(int position) {
		// Valid only for lecture rows; the button row's position equals lectureList.size() and is
		// not an index into the list.
		return lectureList.get(position);
	}

	/**
	 * Empties only the displayed list; mLectureListItemAllArray is left as it is.
	 */
	public void clear() {
		lectureList.clear();
	}

	/**
	 * Linear search that matches on CrsCode alone and returns the first match. It returns -1 for a
	 * null argument or when no item matches.
	 */
	public int getPosition(LectureListItem lectureItem) {
		if (lectureItem != null) {
			for (int i = 0; i < lectureList.size(); i++) {
				LectureListItem item = getItem(i);
				if (lectureItem.CrsCode.equals(item.CrsCode))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Holds the inflated lecture_list_item row and its child views. Rows are recycled, so the
	 * stored position is what links a view back to its current item.
	 */
	static class ViewHolder extends com.galleza.android.adapter.ViewHolder {

		public LinearLayout controls;

		public CompoundFavoriteButton favoriteButton;
		public CompoundFavoriteButton hideButton;

		public ImageView ProfImage;
		public TextView LectureCrsName;

		public ImageButton LectureContinueBtn;
		public ImageButton SectionListBtn;

		public AutoResizeTextView LectureCrsTermTitle;
		public AutoResizeTextView LectureCrsTerm;
		public AutoResizeTextView LectureLastStudyTimeTitle;
		public AutoResizeTextView LectureLastStudyTimeText;

		public AutoResizeTextView LectureStudiedTitle;
		public AutoResizeTextView LectureStudiedText;

		public ProgressBar LectureCrsProgressBar;
		public AutoResizeTextView LectureCrsProgressTitle;
		public AutoResizeTextView LectureCrsProgressText;

		protected final int lectureType;

		public ViewHolder(Activity activity, LayoutInflater inflater, ViewDimension dimension, int type,
				View.OnClickListener onContinueClickListener,
				View.OnClickListener onOpenClickListener,
				CompoundFavoriteButton.OnFavoriteChangeListener favoriteChangeListener) {
			super(inflater, R.layout.lecture_list_item);

			// A tap on the whole row goes to the open listener, which reads this holder from the
			// row's tag.
			convertView.setOnClickListener(onOpenClickListener);

			this.lectureType = type;

			init(activity, convertView, dimension, onContinueClickListener, onOpenClickListener, favoriteChangeListener);
		}

		public void init(Activity activity, View layout, ViewDimension dimension, View.OnClickListener onContinueClickListener,
				View.OnClickListener onOpenClickListener, CompoundFavoriteButton.OnFavoriteChangeListener favoriteChangeListener) {

			View controlLayout0 = layout.findViewById(R.id.lecture_control_layout0);

			LinearLayout.LayoutParams layoutParamsControlLayout0 = (LinearLayout.LayoutParams) controlLayout0.getLayoutParams();
			// Sets 20px top and 10px bottom margins, scaled through ViewDimension, around the
			// thumbnail and title block.
			layoutParamsControlLayout0.setMargins(0, (int) dimension.get20px(), 0, (int) dimension.get10px());

			controls = (LinearLayout) layout.findViewById(R.id.lecture_item_controls);

			favoriteButton = (CompoundFavoriteButton) controls.findViewById(R.id.favorite_button);
			hideButton = (CompoundFavoriteButton) controls.findViewById(R.id.hide_button);

			// For paid lectures, one star bitmap is tinted twice to give the on and off images.
			// The hide button uses its own drawables. Both buttons share one listener, which tells
			// them apart by view id.
			if (lectureType == Const.LECTURES.TYPE_PAID) {
				controls.setVisibility(View.VISIBLE);

				int favFont = dimension.getScaledPxInt(activity, R.dimen.lec_list_favorite_font);
				int favSize = dimension.getScaledPxInt(activity, R.dimen.lec_list_favorite_size);
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_star_white_24dp);
				int onColor = Color.parseColor("#FFCA28");
				Bitmap onBitmap = com.galleza.views.Utils.changeImageColor(bitmap, onColor);

				int offColor = Color.parseColor("#e1e4e9");
				Bitmap offBitmap = com.galleza.views.Utils.changeImageColor(bitmap, offColor);

				int fontColor = Color.parseColor("#444444");
				favoriteButton.init(favFont, fontColor, favSize, onBitmap, offBitmap);

				favoriteButton.setOnFavoriteChangeListener(favoriteChangeListener);

				onBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lecture_list_hide_on);
				offBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.lecture_list_hide);
				hideButton.init(favFont, 0, favSize, onBitmap, offBitmap);

				hideButton.setOnFavoriteChangeListener(favoriteChangeListener);
			} else {
				// Made INVISIBLE rather than GONE so the controls still take layout space,
				// weighted to 40.
				controls.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) controls.getLayoutParams();
				lp.weight = 40;
			}

			ProfImage = (ImageView) controlLayout0.findViewById(R.id.ProfImage);
			LinearLayout.LayoutParams lpProfImage = (LinearLayout.LayoutParams) ProfImage.getLayoutParams();

			// The same scaled value is used for width and height, so the thumbnail is square.
			int size = dimension.getScaledPxInt(activity, R.dimen.professor_thumbnail_height);
			lpProfImage.height = size;
			lpProfImage.width = size;

			LectureCrsName = (TextView) controlLayout0.findViewById(R.id.LectureCrsName);
			LectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					dimension.getScaledPx(activity, R.dimen.master_list_item_title_font));
		}

		/**
		 * The holder is set as the tag on each button so the shared listeners can find the row's
		 * position. The buttons that do not apply to this screen size or lecture type are skipped.
		 */
		public void setPosition(int position, boolean isLarge) {
			this.position = position;

			if (!isLarge) {
				LectureContinueBtn.setTag(this);
				SectionListBtn.setTag(this);
			}

			if (lectureType == Const.LECTURES.TYPE_PAID) {
				favoriteButton.setTag(this);
				hideButton.setTag(this);
			}
		}
	}

	/**
	 * Shared by every row: it reads the row from the tagged holder and asks the callback to resume
	 * that lecture.
	 */
	final View.OnClickListener onLectureContinueClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			int position = holder.position;
			LectureListItem lecture = lectureList.get(position);
			mAdapterCallback.resumeLastRunTimeForLecture(lecture);
		}
	};

	/**
	 * Shared by every row, and set on the whole row view in the ViewHolder constructor.
	 */
	final View.OnClickListener onLectureOpenClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			int position = holder.position;
			LectureListItem item = lectureList.get(position);
			mAdapterCallback.onItemSelected(item, position);
		}
	};

	final CompoundFavoriteButton.OnFavoriteChangeListener onFavoriteChangeListener = new CompoundFavoriteButton.OnFavoriteChangeListener() {
		@Override
		public void onFavoriteChanged(CompoundFavoriteButton favoriteButton, boolean isFavorite) {
			ViewHolder holder = (ViewHolder) favoriteButton.getTag();
			int position = holder.position;

			// A stale or unset position is ignored rather than indexing outside lectureList.
			if (position >= 0 && position < lectureList.size()) {
				LectureListItem item = lectureList.get(position);
				if (favoriteButton.getId() == R.id.favorite_button)
					mAdapterCallback.onFavoriteChanged(item, position, isFavorite);
				else if (favoriteButton.getId() == R.id.hide_button) {

					// For the hide button, isFavorite is the new hidden state. After the callback,
					// the favorite flag is read again from preferences so the star shows the
					// stored value, and it stays disabled while the lecture is hidden.
					mAdapterCallback.onVisibilityChanged(item, position, isFavorite);

					// saved value query
					boolean savedFavorite = PreferenceHelper.Lectures.getFavorite(item.CrsCode, item.OpenCrsCode);
					holder.favoriteButton.setFavorite(savedFavorite);

					holder.favoriteButton.setEnabled(!isFavorite);
				}
			}

		}
	};
}
