/*
 * Shows a list of paid lectures with three footer tabs (favorites, all and hidden), three filter
 * buttons that open choice dialogs, and filter tabs, all built on top of the base lecture list.
 * While the favorites tab is checked, the current position and the selected item are read from and
 * written to a separate pair of fields, which are saved and restored with the instance state.
 * Favorite and hidden toggles are written to preferences at once and then sent to the server by
 * background updaters that hold the fragment weakly. When an update fails, the updater writes the
 * opposite value back. When it succeeds, the updater may drop the item from the tab it no longer
 * fits. On the first loadItems the favorites tab is clicked once and the professor-selection
 * status is handed to the host activity.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galleza.android.views.CheckableImageButton;
import com.galleza.android.views.FilterTabsLayout;
import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.ViewHelper;
import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.data.LectureFilter;
import com.galleza.data.LectureListItem;
import com.galleza.data.LectureListMeta;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.LectureListPaidAdapter;
import com.galleza.mlearning.helper.ToastHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.LectureFavoriteHiddenUpdater;
import com.galleza.views.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LectureListPaidFragment extends LectureListFragment {

	static final String ARG_FAVORITE_POSITION = "favPosition";
	/**
	 * -1 means nothing is selected in the favorites tab. This field is kept apart from the base
	 * class position, so choosing an item under favorites leaves the position in the all tab
	 * untouched.
	 */
	protected int mFavoritePosition = -1;

	static final String ARG_FAVORITE_ITEM = "favItem";
	private LectureListItem mFavoriteLectureListItem = null;

	static final String ARG_FAVORITE_NOT_SHOWN = "favoriteNotShown";
	/**
	 * Stays true until the first loadItems, which clears it after auto-clicking the favorites tab.
	 * It is saved with the instance state, so a recreated fragment does not click the tab again.
	 */
	private boolean favoriteNotShown = true;

	@Override
	protected int getCurrentPosition() {
		// The routing depends on which footer tab is checked, so mLectureFavorites must already be
		// set by onCreateView before this is called.
		return mLectureFavorites.isChecked() ? mFavoritePosition : super.getCurrentPosition();
	}

	@Override
	protected void setCurrentPosition(int currentPosition) {
		if (mLectureFavorites.isChecked()) {
			mFavoritePosition = currentPosition;
		} else {
			super.setCurrentPosition(currentPosition);
		}
	}

	@Override
	protected LectureListItem getCurrentLectureListItem() {
		if (mLectureFavorites.isChecked()) {
			return mFavoriteLectureListItem;
		}
		return super.getCurrentLectureListItem();
	}

	@Override
	protected void setCurrentLectureListItem(LectureListItem currentLectureListItem) {
		if (mLectureFavorites.isChecked()) {
			mFavoriteLectureListItem = currentLectureListItem;
		} else {
			super.setCurrentLectureListItem(currentLectureListItem);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ARG_FAVORITE_NOT_SHOWN, favoriteNotShown);
		// The favorites position and item are written only when an item exists. On restore, the
		// defaults -1 and no parcelable give back the same empty state.
		if (mFavoriteLectureListItem != null) {
			outState.putInt(ARG_FAVORITE_POSITION, mFavoritePosition);
			outState.putParcelable(ARG_FAVORITE_ITEM, mFavoriteLectureListItem);
		}
	}

	@Override
	protected void initState(Bundle savedInstanceState) {
		super.initState(savedInstanceState);
		if (savedInstanceState != null) {
			// If the key is absent, the current value (true for a new instance) is kept.
			favoriteNotShown = savedInstanceState.getBoolean(ARG_FAVORITE_NOT_SHOWN, favoriteNotShown);

			mFavoritePosition = savedInstanceState.getInt(ARG_FAVORITE_POSITION, -1);
			mFavoriteLectureListItem = savedInstanceState.getParcelable(ARG_FAVORITE_ITEM);
		}
	}

	/**
	 * 필터 필드
	 */
	private Button mFilterSubjectButton;	// 과목
	private Button mFilterProfessorButton;	// 교수
	private Button mFilterLectureTypeButton;	// 강의유형

	/**
	 * 테이블 필드
	 */
	private FrameLayout listWrapper;
	private CheckableImageButton mLectureFavorites;
	private CheckableImageButton mLectureAll;
	private CheckableImageButton mLectureHide;
	private TextView mLectureFavoriteCount;

	protected LectureListPaidAdapter mLectureListPaidAdapter;
	private LectureFilter mFilter;

	private Toast mToast;

	// Container Activity must implement this interface
	interface OnProfessorSelectionListener {

		void onProfessorSelectionReceived(int status);
	}
	/**
	 * Set from the host context in onAttach. It is cleared in raiseProfessorSelectionEventOnce
	 * once a positive status has been delivered.
	 */
	OnProfessorSelectionListener mProfessorSelectionCallback;

	public void showToast(int message) {
		// Reuses the single toast made in onAttach instead of creating a new one for each message.
		ToastHelper.setTextAndShow(mToast, message);
	}

	public LectureListPaidFragment() {
		super(Const.LECTURES.TYPE_PAID);
	}

	public static LectureListPaidFragment newInstance() {
		LectureListPaidFragment fragment = new LectureListPaidFragment();
		Bundle args = new Bundle();
		// Starts the fragment at position 0 of its arguments.
		args.putInt("position", 0);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewDimension viewDimension = ViewDimension.getInstance();
		ImageLoader imageLoader = ImageLoader.getInstance();
		mFilter = LectureFilter.getInstance();
		// The adapter shares the base class item array and the singleton filter. Assigning it to
		// mLectureListAdapter lets the base class logic work through this paid adapter.
		mLectureListPaidAdapter = new LectureListPaidAdapter(getActivity(), this, mLectureType, mLectureListItemAllArray, mFilter, imageLoader, viewDimension);
		mLectureListAdapter = mLectureListPaidAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		ViewDimension viewDimension = ViewDimension.getInstance();

		// The paid list hides the user info line that the base layout shows.
		mUserInfoText.setVisibility(View.GONE);

		// 상단필터
		View wrapper1 = mInfoBar.findViewById(R.id.LectureFilterButtonWrapper1);
		wrapper1.setVisibility(View.VISIBLE);
		// dp10 is the left padding and dp_filter the right padding for all three filter buttons.
		int dp10 = viewDimension.getScaledPxInt(10.0f);
		int dp_filter = viewDimension.getScaledPxInt(getActivity(), R.dimen.lec_list_filter_padding_r);
		mFilterSubjectButton = (Button) wrapper1.findViewById(R.id.LectureFilterButton1);
		mFilterSubjectButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.lec_list_filter_font));
		mFilterSubjectButton.setPadding(dp10, 0, dp_filter, 0);
		mFilterSubjectButton.setText(Const.LECTURES.FILTER_DEFAULT);
		mFilterSubjectButton.setOnClickListener(dialogFilterClick);
		mFilterSubjectButton.setVisibility(View.VISIBLE);

		View wrapper2 = mInfoBar.findViewById(R.id.LectureFilterButtonWrapper2);
		wrapper2.setVisibility(View.VISIBLE);
		mFilterProfessorButton = (Button) wrapper2.findViewById(R.id.LectureFilterButton2);
		mFilterProfessorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.lec_list_filter_font));
		mFilterProfessorButton.setPadding(dp10, 0, dp_filter, 0);
		mFilterProfessorButton.setText(Const.LECTURES.FILTER_DEFAULT);
		mFilterProfessorButton.setOnClickListener(dialogFilterClick);
		mFilterProfessorButton.setVisibility(View.VISIBLE);

		// Unlike the first two buttons, the lecture-type button is looked up directly in the info
		// bar, with no wrapper to make visible.
		mFilterLectureTypeButton = (Button) mInfoBar.findViewById(R.id.LectureFilterButton3);
		mFilterLectureTypeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.lec_list_filter_font));
		mFilterLectureTypeButton.setPadding(dp10, 0, dp_filter, 0);
		mFilterLectureTypeButton.setText(Const.LECTURES.FILTER_DEFAULT);
		mFilterLectureTypeButton.setOnClickListener(dialogFilterClick);
		mFilterLectureTypeButton.setVisibility(View.VISIBLE);

		// The filter buttons above are set up through mInfoBar whether or not a view was returned.
		// The footer, the tabs and the list are only wired when the view exists.
		if (view != null) {
			// 리스트 푸터 (favorites)
			View footer = view.findViewById(R.id.LectureListFooter);
			footer.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams lpFooter = (LinearLayout.LayoutParams) footer.getLayoutParams();
			// The layout weight from XML is reused as an unscaled height. For example, a weight of
			// 100 becomes a fixed height of getScaledPxInt(100) pixels in new MATCH_PARENT-wide
			// params.
			lpFooter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewDimension.getScaledPxInt(lpFooter.weight));
			footer.setLayoutParams(lpFooter);

			mLectureFavorites = (CheckableImageButton) footer.findViewById(R.id.LectureFavorites);
			mLectureFavorites.setOnClickListener(onFooterButtonsClicked);
			mLectureAll = (CheckableImageButton) footer.findViewById(R.id.LectureAll);
			mLectureAll.setOnClickListener(onFooterButtonsClicked);
			mLectureHide = (CheckableImageButton) footer.findViewById(R.id.LectureHide);
			mLectureHide.setOnClickListener(onFooterButtonsClicked);
			mLectureFavoriteCount = (TextView) footer.findViewById(R.id.LectureFavoritesCount);
			// Gives the favorites count badge a square size from a scaled dimension.
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLectureFavoriteCount.getLayoutParams();
			int temp = viewDimension.getScaledPxInt(getContext(), R.dimen.lec_list_favorites_size);
			lp.height = temp;
			lp.width = temp;
			mLectureFavoriteCount.setLayoutParams(lp);
			mLectureFavoriteCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.lec_list_favorites_font));
			int favoritesTextColorNew = Color.parseColor("#444444");
			mLectureFavoriteCount.setTextColor(favoritesTextColorNew);

			// 즐겨찾기 개수 배경: 별 아이콘을 노란색으로 칠한다
			int favoriteBackgroundColorNew = Color.parseColor("#FFCA28");
			// A white star bitmap is recoloured and set as the badge background, so the count sits
			// on a yellow star.
			Bitmap mFavoriteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_star_white_24dp);
			Bitmap mFavoriteBitmapNew = Utils.changeImageColor(mFavoriteBitmap, favoriteBackgroundColorNew);
			ViewHelper.setBackground(mLectureFavoriteCount, mFavoriteBitmapNew);

			// tabFilters is the base class tab strip. Its changes go to tabFilterChanged, which
			// keeps mFilter and the buttons in step.
			tabFilters.setVisibility(View.VISIBLE);
			tabFilters.setOnFilterChangeListener(tabFilterChanged);

			listWrapper = (FrameLayout) view.findViewById(R.id.list_wrapper);
			ListView mListView = (ListView) listWrapper.findViewById(android.R.id.list);
			mListView.setAdapter(mLectureListAdapter);
		}

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		ViewDimension viewDimension = ViewDimension.getInstance();
		mToast = ToastHelper.initToast(context);
		ToastHelper.postInit(mToast, viewDimension);
		// Makes attaching to a host without the listener fail at once instead of failing later on
		// the first callback.
		try {
			mProfessorSelectionCallback = (OnProfessorSelectionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped on detach. The updaters check getContext before they call showToast.
		mToast = null;
	}

	@Override
	public void onFavoriteChanged(LectureListItem lectureListItem, int position, boolean favorite) {
		super.onFavoriteChanged(lectureListItem, position, favorite);
		// The preference is written before the server answers. LectureFavoriteUpdater writes it
		// back if the request fails. setHiddenCountTitle refreshes the badge and the enabled state
		// of the buttons right away.
		PreferenceHelper.Lectures.putFavorite(lectureListItem.CrsCode, lectureListItem.OpenCrsCode, favorite);
		LectureFavoriteUpdater updater = new LectureFavoriteUpdater(this, lectureListItem, favorite);
		updater.executeParallel();
		setHiddenCountTitle();
	}

	@Override
	public void onVisibilityChanged(LectureListItem lectureListItem, int position, boolean hidden) {
		super.onVisibilityChanged(lectureListItem, position, hidden);
		// Same order as for favorites: write the preference, start the server update in parallel,
		// then refresh the footer counts.
		PreferenceHelper.Lectures.putHidden(lectureListItem.CrsCode, lectureListItem.OpenCrsCode, hidden);
		LectureHiddenUpdater updater = new LectureHiddenUpdater(this, lectureListItem, hidden);
		updater.executeParallel();
		setHiddenCountTitle();
	}

	/**
	 * Holds the fragment only weakly, so a request still in progress does not keep a detached
	 * fragment alive. refItem and state are supplied by the base updater.
	 */
	private static class LectureFavoriteUpdater extends LectureFavoriteHiddenUpdater {

		private final WeakReference<LectureListPaidFragment> refFragment;

		private LectureFavoriteUpdater(LectureListPaidFragment fragment, LectureListItem lectureListItem, boolean isFavorite) {
			super(lectureListItem, isFavorite);
			refFragment = new WeakReference<LectureListPaidFragment>(fragment);
		}

		@Override
		protected String getUrl(LectureListItem lectureListItem) {
			// state is the requested favorite value and is sent with the lecture's codes and
			// ApplySeq.
			return UrlHelper.getLectureFavoriteUrl(lectureListItem.OpenCrsCode, lectureListItem.CrsCode, lectureListItem.ApplySeq, state);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			LectureListPaidFragment fragment = refFragment.get();
			// Nothing is shown or changed if the fragment has been collected or is no longer
			// attached to a context.
			if (fragment != null) {
				Context context = fragment.getContext();
				if (context != null) {
					fragment.showToast(getMessage(isSuccess));

					LectureListItem lectureListItem = refItem.get();
					if (lectureListItem != null) {
						if (isSuccess) {
							// 성공인 경우
							if (fragment.mLectureFavorites.isChecked() && !state) {
								int removePosition = fragment.mLectureListPaidAdapter.removeItem(lectureListItem);
								if (WindowHelper.isLargeScreen() && removePosition == fragment.getCurrentPosition()) {
									fragment.raiseOnItemSelected();
								}
							}
						} else {
						    // 실패인 경우 - 롤백한다. 아이템의 상태롤 즉시변경
							PreferenceHelper.Lectures.putFavorite(lectureListItem.CrsCode, lectureListItem.OpenCrsCode, !state);
						}
						// Runs after both success and failure, so the row always reflects the
						// latest state.
						fragment.mLectureListPaidAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		private int getMessage(boolean isSuccess) {
			if (isSuccess) {
				// The success text depends on the direction of the change. A failure shares one
				// message with the hidden updater.
				return state ? R.string.lecture_fav_on : R.string.lecture_fav_off;
			}
			return R.string.lecture_fav_hide_fail;
		}
	}

	private static class LectureHiddenUpdater extends LectureFavoriteHiddenUpdater {

		private final WeakReference<LectureListPaidFragment> refFragment;

		private LectureHiddenUpdater(LectureListPaidFragment fragment, LectureListItem item, boolean isHidden) {
			super(item, isHidden);
			refFragment = new WeakReference<LectureListPaidFragment>(fragment);
		}

		@Override
		protected String getUrl(LectureListItem lectureListItem) {
			return UrlHelper.getLectureHiddenUrl(lectureListItem.OpenCrsCode, lectureListItem.CrsCode, lectureListItem.ApplySeq, state);
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);

			LectureListPaidFragment fragment = refFragment.get();
			if (fragment != null) {
				Context context = fragment.getContext();
				if (context != null) {
					fragment.showToast(getMessage(isSuccess));

					LectureListItem lectureListItem = refItem.get();
					if (lectureListItem != null) {
						if (isSuccess) {
							// 성공인 경우 - 현재 탭에 맞지 않게 된 항목을 리스트에서 삭제
							if ((fragment.mLectureFavorites.isChecked() && state)
								|| (fragment.mLectureAll.isChecked() && state)	// 전체탭에서 강좌숨김 했을 때..
								|| (fragment.mLectureHide.isChecked() && !state)) {	// 강좌숨김 tab에서 강좌보기 시..
								int index = fragment.mLectureListPaidAdapter.removeItem(lectureListItem);
								if (WindowHelper.isLargeScreen() && index == fragment.getCurrentPosition()) {
									fragment.raiseOnItemSelected();
								}
							}
						} else {
						    // 실패인 경우 - 롤백한다. 아이템의 상태롤 즉시변경
							PreferenceHelper.Lectures.putHidden(lectureListItem.CrsCode, lectureListItem.OpenCrsCode, !state);
						}
						fragment.mLectureListPaidAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		private int getMessage(boolean isSuccess) {
			if (isSuccess) {
				return state ? R.string.lecture_hide_on : R.string.lecture_hide_off;
			}
			return R.string.lecture_fav_hide_fail;
		}
	}

	private View.OnClickListener onFooterButtonsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each case first checks only its own button with toggleViewChecked, then applies the
			// matching adapter filter.
			switch (v.getId()) {
				case R.id.LectureFavorites:		// 즐겨찾기 등록여부
					toggleViewChecked(true, false, false);

					// If the adapter does not apply the favorites filter, the button is disabled
					// and the all tab is clicked instead. That click re-enters this method through
					// the LectureAll case.
					if (mLectureListPaidAdapter.setFavoriteVisibleFilter()) {
						mLectureListPaidAdapter.notifyDataSetChanged();
						// GONE hides the info bar and the filter tabs, so the favorites list takes
						// the freed space.
						toggleViewStates(View.GONE);
						raiseOnItemSelected();
					} else {
						v.setEnabled(false);
						mLectureAll.performClick();
					}
					break;
				case R.id.LectureAll:	// 전체
					toggleViewChecked(false, true, false);

					// The all tab puts back the user's subject, professor and type filter in place
					// of the favorites or hidden filter.
					mLectureListPaidAdapter.setFilter(mFilter);
					mLectureListPaidAdapter.notifyDataSetChanged();
					toggleViewStates(View.VISIBLE);
					tabFilters.scrollToSelectedTabs();
					raiseOnItemSelected();
					break;
				case R.id.LectureHide:	// 강좌숨김
					toggleViewChecked(false, false, true);
					// Works like the favorites case: if the adapter does not apply the hidden
					// filter, the button is disabled and the view falls back to the all tab.
					if (mLectureListPaidAdapter.setHiddenFilter()) {
						mLectureListPaidAdapter.notifyDataSetChanged();
						toggleViewStates(View.GONE);
						raiseOnItemSelected();
					} else {
						v.setEnabled(false);
						mLectureAll.performClick();
					}
					break;
			}

			// In the fallback case this runs twice, once inside the nested performClick and once
			// here. Either way the badge count and the enabled buttons match the new state.
			setHiddenCountTitle();
		}

		private void toggleViewStates(int visibility) {
			mInfoBar.setVisibility(visibility);
			tabFilters.setVisibility(visibility);

			boolean isAll = (visibility == View.VISIBLE);

			mLectureAll.setChecked(isAll);
			// While the hidden tab is checked, favorites stays unchecked even though the bars are
			// GONE. This keeps favorites checked only on its own tab.
			mLectureFavorites.setChecked((visibility == View.GONE) && !mLectureHide.isChecked());

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listWrapper.getLayoutParams();
			// The list gets weight 820 when the filter bars show and 990 when they are hidden,
			// which enlarges it on the favorites and hidden tabs.
			lp.weight = isAll ? 820 : 990;
			listWrapper.setLayoutParams(lp);
		}

		private void toggleViewChecked (boolean favs, boolean all, boolean hide) {
			mLectureFavorites.setChecked(favs);
			mLectureAll.setChecked(all);
			mLectureHide.setChecked(hide);
		}
	};

	private final FilterTabsLayout.OnFilterChangeListener tabFilterChanged = new FilterTabsLayout.OnFilterChangeListener() {

		@Override
		public void onSubjectChanged(FilterTabsLayout fTabs, int offset, String value) {
			// Reacts only to an actual change. A new subject also recomputes the professor choices
			// for that subject and cascades them into the filter.
			if (!value.equals(mFilter.getSubject())) {
				mFilter.setSubject(value, offset);
				String[] filters = mLectureListPaidAdapter.getProfessorFilters(value);
				mFilter.setProfessorCascade(filters);
				updateViews(fTabs);
			}
		}

		@Override
		public void onProfessorChanged(FilterTabsLayout fTabs, int offset, String value) {
			if (!value.equals(mFilter.getProfessor())) {
				mFilter.setProfessor(value, offset);
				updateViews(fTabs);
			}
		}

		private void updateViews(View poster) {
			// The table refresh is posted to the view's message queue, so it runs after this
			// callback returns. The button texts are updated right away.
			poster.post(asyncUpdateLectureListTable);
			mFilterSubjectButton.setText(mFilter.getSubject());
			mFilterProfessorButton.setText(mFilter.getProfessor());
		}
	};

	private final View.OnClickListener dialogFilterClick = new View.OnClickListener() {

		private MyListDialog.MyListDialogListener filterSubjectListener = new MyListDialog.MyListDialogListener() {
			@Override
			public void onItemClicked(MyListDialog myListDialog, int item) {
				// The chosen name and its index are stored together, so the dialog can preselect
				// the same index the next time it opens.
				String subName = myListDialog.getItem(item);
				mFilter.setSubject(subName, item);
				String[] filters = mLectureListPaidAdapter.getProfessorFilters(subName);
				mFilter.setProfessorCascade(filters);
				mFilterSubjectButton.post(asyncUpdateLectureListTable);
				mFilterSubjectButton.setText(mFilter.getSubject());
				myListDialog.dismiss();
			}
		};

		private MyListDialog.MyListDialogListener filterProfessorListener = new MyListDialog.MyListDialogListener() {

			@Override
			public void onItemClicked(MyListDialog myListDialog, int item) {
				mFilter.setProfessor(myListDialog.getItem(item), item);
				mFilterProfessorButton.post(asyncUpdateLectureListTable);
				mFilterProfessorButton.setText(mFilter.getProfessor());
				myListDialog.dismiss();
			}
		};

		private MyListDialog.MyListDialogListener filterLectureTypeListener = new MyListDialog.MyListDialogListener() {

			@Override
			public void onItemClicked(MyListDialog myListDialog, int item) {
				mFilter.setLectureType(myListDialog.getItem(item), item);
				mFilterLectureTypeButton.post(asyncUpdateLectureListTable);
				mFilterLectureTypeButton.setText(mFilter.getLectureType());
				myListDialog.dismiss();
			}
		};

		@Override
		public void onClick(View v) {
			FragmentActivity activity = getActivity();
			// Without an attached activity, no dialog is built.
			if (activity != null) {
				MyListDialog dialogFilterItems = new MyListDialog(activity, ViewDimension.getInstance());
				String[] filters;
				switch (v.getId()) {
					case R.id.LectureFilterButton1:		/** 과목  */
						dialogFilterItems.setTitle("과목");
						dialogFilterItems.setTag(1);
						filters = mLectureListPaidAdapter.getSubjectFilters();
						// When the adapter has no subject choices, the method returns before
						// show(), so no dialog appears.
						if (filters != null) {
							dialogFilterItems.setSingleChoiceItems(filters, mFilter.getSubjectIndex(), filterSubjectListener);
						} else {
							return;
						}
						break;
					case R.id.LectureFilterButton2:		/** 교수 */
						dialogFilterItems.setTitle("교수");
						dialogFilterItems.setTag(2);
						filters = mLectureListPaidAdapter.getProfessorFilters();
						if (filters != null) {
							dialogFilterItems.setSingleChoiceItems(filters, mFilter.getProfessorIndex(), filterProfessorListener);
						} else {
							return;
						}
						break;
					case R.id.LectureFilterButton3:		/** 강의유형 */
						dialogFilterItems.setTitle("강의유형");
						dialogFilterItems.setTag(3);
						filters = mLectureListPaidAdapter.getLectureTypeFilters();
						if (filters != null) {
							dialogFilterItems.setSingleChoiceItems(filters, mFilter.getLectureTypeIndex(), filterLectureTypeListener);
						} else {
							return;
						}
						break;
					default:
						// Clicks from any other view do nothing.
						return;
				}
				dialogFilterItems.show();
			}
		}
	};

	@Override
	public void loadItems(LectureListMeta listMeta, ArrayList<LectureListItem> list) {
		super.loadItems(listMeta, list);

		// Runs only on the first load of this instance. The favorites click may itself fall back
		// to the all tab when the adapter does not apply the favorites filter.
		if (favoriteNotShown) {
			favoriteNotShown = false;
			mLectureFavorites.performClick();
			raiseProfessorSelectionEventOnce(listMeta);
		}
		// Refreshes the footer after every load, since the new items change the favorite and
		// hidden counts.
		setHiddenCountTitle();
	}

	public void setHiddenCountTitle() {
		// 숨긴 강좌가 없으면 강좌숨김 버튼 비활성화
		ArrayList<LectureListItem> lLectureListItem = mLectureListPaidAdapter.getAllHiddenLectures();
		int size = lLectureListItem.size();
		mLectureHide.setEnabled(0 < size );

		// 즐겨찾기 갯수 표시, 없으면 즐겨찾기 버튼 비활성화
		lLectureListItem = mLectureListPaidAdapter.getFavoriteVisibleLectures();
		size = lLectureListItem.size();
		// The badge shows the number of visible favorites, for example "0". At zero the favorites
		// button is also disabled.
		mLectureFavoriteCount.setText(String.valueOf(size));
		mLectureFavorites.setEnabled(0 < size);
	}

	//필터 버튼 set
	@Override
	protected void setFilter() {
		// The filter is validated against the adapter's data before it is applied, and only then
		// saved. Tabs and buttons are refreshed after that so they show the validated values.
		mLectureListPaidAdapter.validateFilter(mFilter);
		mLectureListPaidAdapter.setFilter(mFilter);
		mFilter.save();

		// 필터 탭 set
		tabFilters.setTabFilters(mLectureListPaidAdapter, mFilter);
		tabFilters.scrollToSelectedTabs();

		// 필터 버튼 set
		updateFilterButton(mFilterSubjectButton, mFilter.getSubjectIndex(), mFilter.getSubject());
		updateFilterButton(mFilterProfessorButton, mFilter.getProfessorIndex(), mFilter.getProfessor());
		updateFilterButton(mFilterLectureTypeButton, mFilter.getLectureTypeIndex(), mFilter.getLectureType());

		super.setFilter();

		// The favorites filter is applied again after the base refresh, because setFilter above
		// replaced the adapter filter with mFilter.
		if (mLectureFavorites.isChecked()) {
			mLectureFavorites.performClick();
		}
	}

	private void updateFilterButton(Button filterButton, int filterIndex, String filterText) {
		Context context = getContext();
		if (context != null) {
			int backgroundResourceId;

			int filterColor;
			// Index 0 gets the plain background and colour. Any other index gets the highlighted
			// style, so an active filter stands out.
			if (filterIndex == 0) {
				backgroundResourceId = R.drawable.cbo_filter;
				filterColor = ContextCompat.getColor(context, R.color.lec_list_filter);
			} else {
				backgroundResourceId = R.drawable.cbo_filter_on;
				filterColor = ContextCompat.getColor(context, R.color.lec_list_filter_on);
			}
			filterButton.setBackgroundResource(backgroundResourceId);
			filterButton.setTextColor(filterColor);
			filterButton.setText(filterText);
		}
	}


	private void raiseProfessorSelectionEventOnce(LectureListMeta meta) {
		// Without list meta, the host is not notified.
		if (meta != null) {
			int status = meta.getProfessorSelectionStatus();

			if (mProfessorSelectionCallback != null) {
				mProfessorSelectionCallback.onProfessorSelectionReceived(status);
			}
			// The callback is dropped only after a positive status. With 0 or less it stays set,
			// so a later call can still deliver a status. For example, a status of 2 is delivered
			// once and the callback is then cleared.
			if (status > 0) {
				mProfessorSelectionCallback = null;
			}
		}
	}
}
