/*
 * Shows one course's header, which holds the name together with either the last-written time or
 * the professor's image, above that course's section list, and reports a tapped section to the
 * host together with the course. The course comes from saved state, then from the fragment
 * arguments set by newInstance, then from the activity's intent. listRefresh fills the header and,
 * when the course has non-empty open-course and course codes, starts a section download.
 * AsyncSectionListDownloader holds the fragment weakly: it clears the list before fetching and
 * loads the results after a successful fetch. On small screens onStart refreshes the stored
 * course; on large screens the host calls listRefresh when the course list selects a row.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SubNoteSecListAdapter;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SectionListDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.lang.ref.WeakReference;

public class SubNoteSecListFragment extends ListFragment implements SubNoteSecListAdapter.OnSubNoteSecListAdapterListener {
	static final String ARG_POSITION = "position";
	/**
	 * The same key is used in the fragment arguments, the saved state and the intent extras.
	 */
	static final String ARG_SUB_NOTE_CRS_LIST_ITEM = "SubNoteCrsListItem";

	OnItemSelectedListener mCallback;
	boolean isLargeLayout;

	public interface OnItemSelectedListener {
		void onItemSelected(int position, SubNoteCrsListItem subNoteCrsListItem, SectionListItem sectionListItem);
	}

	@Override
	public void onItemSelected(int position, SectionListItem sectionListItem) {
		// The current course is sent along with the section, so the host knows which course the
		// section belongs to.
		mCallback.onItemSelected(position, mSubNoteCrsListItem, sectionListItem);
		//체크된 아이템으로 변경
		if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			getListView().setItemChecked(position, true);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mCallback = (OnItemSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(ARG_SUB_NOTE_CRS_LIST_ITEM, mSubNoteCrsListItem);
	}

	private void initState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// getParcelable returns null when the key is absent, which leaves no course, and
			// onStart then skips the refresh.
			mSubNoteCrsListItem = savedInstanceState.getParcelable(ARG_SUB_NOTE_CRS_LIST_ITEM);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLargeLayout = WindowHelper.isLargeScreen();

		// Priority: saved state, then arguments, then the intent's extras.
		if (savedInstanceState != null) {
			initState(savedInstanceState);
		} else if (getArguments() != null) {
			initState(getArguments());
		} else {
			initState(getActivity().getIntent().getExtras());
		}

		// The base drawable is shown while an image loads, when its URL is empty and when loading
		// fails. Images are cached on disk only and drawn as circles.
		displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.lecture_list_t_base)
				.showImageForEmptyUri(R.drawable.lecture_list_t_base)
				.showImageOnFail(R.drawable.lecture_list_t_base)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.displayer(new CircularBitmapDisplayer(getActivity()))
				.build();

		imageLoader = ImageLoader.getInstance();

		// The adapter is built on this list object; clearItems and loadItems change its contents
		// in place.
		mSectionList = new SectionListItems();
		mSubNoteSecListAdapter = new SubNoteSecListAdapter(getActivity(), this, mSectionList);
		setListAdapter(mSubNoteSecListAdapter);
	}

	View mLayout;
	ImageView mProfImage;
	TextView mLectureCrsName;
	TextView mLectureCrsTermTitle;
	TextView mLectureCrsTerm;
	TextView mLastSubNoteWrittenTitle;
	TextView mLastSubNoteWrittenDate;
	DisplayImageOptions displayImageOptions;

	ImageLoader imageLoader;
	private ProgressWheelUpdater mProgressWheelUpdater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewDimension viewDimension = ViewDimension.getInstance();
		// One scaled size is shared by the four description text views.
		float descFontPx = viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_desc_font);

		View view = inflater.inflate(R.layout.subnote_seclist_fragment, container, false);

		mLayout = view.findViewById(R.id.subnote_crslist_item_layout);
		// The header stays hidden until listRefresh has a course to show.
		mLayout.setVisibility(View.INVISIBLE);

		mLectureCrsName = (TextView) mLayout.findViewById(R.id.LectureCrsName);
		mLectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

		mLectureCrsTermTitle = (TextView) mLayout.findViewById(R.id.LectureCrsTermTitle);
		mLectureCrsTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontPx);
		mLectureCrsTerm = (TextView) mLayout.findViewById(R.id.LectureCrsTerm);
		mLectureCrsTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontPx);

		mLastSubNoteWrittenTitle = (TextView) mLayout.findViewById(R.id.LastSubNoteWrittenTitle);
		mLastSubNoteWrittenTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontPx);
		mLastSubNoteWrittenDate = (TextView) mLayout.findViewById(R.id.LastSubNoteWrittenDate);
		mLastSubNoteWrittenDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, descFontPx);

		// The large layout pads the header fields and never looks up mProfImage; listRefresh only
		// uses the image in the non-large branch.
		if (isLargeLayout) {
			final int sidePadding = viewDimension.getScaledPxInt(20.0F);
			final int titleBottomMargin = viewDimension.getScaledPxInt(30.0F);
			final int listBottomMargin = viewDimension.getScaledPxInt(50.0F);
			mLectureCrsName.setPadding(0, 0, 0, titleBottomMargin);
			mLectureCrsTermTitle.setPadding(sidePadding, titleBottomMargin, 0, 0);
			mLectureCrsTerm.setPadding(0, titleBottomMargin, 0, 0);
			mLastSubNoteWrittenTitle.setPadding(sidePadding, sidePadding, 0, titleBottomMargin);
			mLastSubNoteWrittenDate.setPadding(0, sidePadding, 0, titleBottomMargin);
			view.setPadding(0, listBottomMargin, 0, listBottomMargin);
		} else {
			// The profile image is sized as a square from one scaled dimension.
			int profileImageSize = viewDimension.getScaledPxInt(getActivity(), R.dimen.professor_thumbnail_height);
			mProfImage = (ImageView) mLayout.findViewById(R.id.ProfImage);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mProfImage.getLayoutParams();
			lp.height = profileImageSize;
			lp.width = profileImageSize;
			mProfImage.setLayoutParams(lp);
		}

		// A new updater is made for each view and passed to every section download started by
		// listRefresh.
		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity());

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the small layout refreshes here. On large screens, the course list's loadItems
		// selects a row, and that selection reaches listRefresh through the activity.
		if (!isLargeLayout) {
			if (mSubNoteCrsListItem != null) {
				listRefresh(mSubNoteCrsListItem);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the pending section download when the screen stops; onStart fetches it again.
		if (mAsyncSectionListDownloader != null) {
			// Cancels the pending section download when the screen stops; onStart fetches it again
			// on small layouts.
			mAsyncSectionListDownloader.safeCancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// These references are cleared together with the view, so listRefresh must only run while
		// the view exists.
		mProgressWheelUpdater = null;

		mLayout = null;
		mProfImage = null;
		mLectureCrsName = null;
		mLectureCrsTermTitle = null;
		mLectureCrsTerm = null;
		mLastSubNoteWrittenTitle = null;
		mLastSubNoteWrittenDate = null;
	}

	SectionListItems mSectionList;
	SubNoteSecListAdapter mSubNoteSecListAdapter;
	SubNoteCrsListItem mSubNoteCrsListItem;

	AsyncSectionListDownloader mAsyncSectionListDownloader = null;

	public void listRefresh(SubNoteCrsListItem subNoteCrsListItem) {
		// Precondition: the view must exist and subNoteCrsListItem must be non-null, because both
		// are dereferenced right away.
		mLayout.setVisibility(View.VISIBLE);

		mSubNoteCrsListItem = subNoteCrsListItem;

		mLectureCrsName.setText(mSubNoteCrsListItem.CrsName);
		// The large layout shows the last-written time and hides the term fields; the small layout
		// loads the professor image instead.
		if (isLargeLayout) {
			mLastSubNoteWrittenDate.setText(mSubNoteCrsListItem.WriteTime);
			mLectureCrsTermTitle.setVisibility(View.GONE);
			mLectureCrsTerm.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(mSubNoteCrsListItem.ProfImageUrl, mProfImage, displayImageOptions);
		}

		// Both codes must be non-empty. Example: with CrsCode set to "", the header updates but no
		// download starts, and the list keeps the sections of the previous course.
		if (mSubNoteCrsListItem.OpenCrsCode != null && mSubNoteCrsListItem.OpenCrsCode.length() > 0
				&& mSubNoteCrsListItem.CrsCode != null && mSubNoteCrsListItem.CrsCode.length() > 0) {
			//서버에서 자료를 넘겨받음
			String requestUrl = UrlHelper.getSectionListUrl(Const.LECTURES.TYPE_PAID, mSubNoteCrsListItem.OpenCrsCode, mSubNoteCrsListItem.ApplySeq, mSubNoteCrsListItem.CrsCode);

			//TODO: Asynctask 이전 작업 취소 코드 넣어
			mAsyncSectionListDownloader = new AsyncSectionListDownloader(this, mProgressWheelUpdater, requestUrl, mSubNoteCrsListItem.CrsCode, Const.LECTURES.TYPE_PAID, BaseScreen.getUserID());
			// Sections are always requested with the paid lecture type, which matches showCheck
			// letting only paid users reach this screen.
			mAsyncSectionListDownloader.execute();
		}
	}

	private static class AsyncSectionListDownloader extends SectionListDownloader {
		/**
		 * A weak reference keeps a pending download from holding on to a destroyed fragment; when
		 * get() returns null, the UI updates are skipped.
		 */
		private final WeakReference<SubNoteSecListFragment> refFragment;

		public AsyncSectionListDownloader(SubNoteSecListFragment fragment, ProgressWheelUpdater progressWheelUpdater, String requestUrl, String crsCode, int lectureType, String userId) {
			super(progressWheelUpdater, requestUrl, crsCode, lectureType, userId);
			refFragment = new WeakReference<>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			SubNoteSecListFragment fragment = refFragment.get();
			if (fragment != null) {
				// Empties the list on the UI thread before the fetch, so sections from the
				// previous course are not shown while the new ones load.
				fragment.clearItems();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			SubNoteSecListFragment fragment = refFragment.get();
			// Results are applied only if the fragment is still reachable and the download
			// succeeded; after a failure the list stays empty because onPreExecute cleared it.
			if (fragment != null && result) {
				fragment.loadItems(mItems);
			}
		}
	}

	public final void clearItems() {
		mSectionList.clear();
		mSubNoteSecListAdapter.notifyDataSetChanged();
	}

	public final void loadItems(SectionListItems sectionItems) {
		// Clearing first makes the downloaded sections replace the current ones instead of being
		// added after them.
		mSectionList.clear();
		mSectionList.loadItems(sectionItems);
		mSubNoteSecListAdapter.notifyDataSetChanged();
	}

	/**
	 * Create a new instance of SubNoteSecListFragment, initialized with
	 * the given position and course item.
	 */
	public static SubNoteSecListFragment newInstance(int index, SubNoteCrsListItem subNoteCrsListItem) {
		SubNoteSecListFragment f = new SubNoteSecListFragment();

		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, index);
		// Putting the course in the arguments lets onCreate restore it when there is no saved
		// state, including after the fragment is recreated.
		args.putParcelable(ARG_SUB_NOTE_CRS_LIST_ITEM, subNoteCrsListItem);
		f.setArguments(args);

		return f;
	}
}
