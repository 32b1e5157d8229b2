/*
 * Shows the user's subnote course list, downloaded from the server each time the fragment starts,
 * and passes a chosen course to the hosting activity, which must implement OnItemSelectedListener.
 * onCreate binds an adapter to an empty list. The downloader is given this fragment, and loadItems
 * refills that same list in place and notifies the adapter. On large screens the list uses single
 * choice, and loadItems auto-selects the remembered row, or the first row, so the detail pane has
 * a course to show. The selected position survives recreation through the saved instance state.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.SubNoteCrsListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SubNoteCrsListAdapter;
import com.galleza.mlearning.adapter.SubNoteCrsListAdapterBase;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SubNoteCrsListDownloader;
import com.galleza.mlearning.views.ListItemArrowButtonView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class SubNoteCrsListFragment extends ListFragment implements SubNoteCrsListAdapterBase.OnSubNoteCrsListAdapterListener {
	static final String ARG_POSITION = "position";

	OnItemSelectedListener mCallback;
	/**
	 * -1 means no selection: onSaveInstanceState then writes nothing, and loadItems treats any
	 * negative value as row 0 on large layouts.
	 */
	int mCurrentPosition = -1;

	boolean isLargeLayout;

	public interface OnItemSelectedListener {
		void onItemSelected(int position, SubNoteCrsListItem subNoteCrsListItem);
	}

	@Override
	public void onItemSelected(int position, SubNoteCrsListItem subNoteCrsListItem) {
		mCurrentPosition = position;
		// Notifies the host first, then marks the row as checked; the checked highlight only shows
		// when onStart has set single choice mode.
		mCallback.onItemSelected(position, subNoteCrsListItem);
		//체크된 아이템으로 변경
		if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			getListView().setItemChecked(position, true);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Fails at attach time if the host does not implement the interface, with a message that
		// names the host.
		try {
			mCallback = (OnItemSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentPosition > -1) {
			outState.putInt(ARG_POSITION, mCurrentPosition);
		}
	}

	private void initState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The default of -1 covers bundles that lack the key, such as intent extras without a
			// position.
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
		}
	}

	private int mLectureType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLargeLayout = WindowHelper.isLargeScreen();

		if (savedInstanceState != null) {
			initState(savedInstanceState);
		} else {
			// On first creation the position comes from the launching intent's extras; getExtras
			// may return null, which initState ignores.
			initState(getActivity().getIntent().getExtras());
		}

		//정규 or 비정규의 정보를 서버로 전송하여야 함
		mLectureType = BaseScreen.getLectureTypeForCurrentLogin();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The adapter is built on this list object, so later loads change its contents and never
		// replace the reference.
		mSubNoteLectureItems = new ArrayList<SubNoteCrsListItem>();
		mSubNoteListAdapter = new SubNoteCrsListAdapter(getActivity(), this, mSubNoteLectureItems, imageLoader);
		setListAdapter(mSubNoteListAdapter);
	}

	private ProgressWheelUpdater mProgressWheelUpdater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subnote_crslist_fragment, container, false);

		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity());

		// With pauseOnScroll set to false, images keep loading during a normal scroll; they pause
		// during a fling only when this network check returns true.
		boolean pauseOnFling = BaseScreen.network3GAvailable();
		ImageLoader imageLoader = ImageLoader.getInstance();
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, pauseOnFling));

		if (isLargeLayout) {
			ViewDimension viewDimension = ViewDimension.getInstance();
			ListItemArrowButtonView.fixListBorder(view, viewDimension);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		//체크된 아이템으로 유지
		if (isLargeLayout) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// The list is fetched again on every start, because onStop cancels any download still
		// running.
		refreshAdapter();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mSubNoteCrsListDownloader != null) {
			// Stops the pending course list download when the screen stops; onStart fetches it again.
			mSubNoteCrsListDownloader.safeCancel();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressWheelUpdater = null;
	}

	private ArrayList<SubNoteCrsListItem> mSubNoteLectureItems;
	SubNoteCrsListAdapter mSubNoteListAdapter;

	SubNoteCrsListDownloader mSubNoteCrsListDownloader = null;

	public final void refreshAdapter() {
		//서버에서 자료를 넘겨받음
		String requestUrl = UrlHelper.getSubNoteListUrl(null, null);

		// The field keeps the latest downloader so that onStop can cancel it.
		mSubNoteCrsListDownloader = new SubNoteCrsListDownloader(this, mProgressWheelUpdater, mLectureType, requestUrl);
		mSubNoteCrsListDownloader.execute();
	}

	public final void loadItems(ArrayList<SubNoteCrsListItem> subNoteItems) {
		mSubNoteLectureItems.clear();
		mSubNoteLectureItems.addAll(subNoteItems);
		mSubNoteListAdapter.notifyDataSetChanged();
		if (isLargeLayout) {
			// Example: on a fresh start with no saved position, the position becomes 0 and the
			// first course is selected. With a saved position of 5 but only 3 items, 3 > 5 is
			// false, so nothing is selected.
			if (mCurrentPosition < 0) {
				mCurrentPosition = 0;
			}
			if (mSubNoteListAdapter.getCount() > mCurrentPosition) {
				// This goes through this fragment's own onItemSelected, so the host also receives
				// the course, and in two-pane mode the detail pane fills in.
				onItemSelected(mCurrentPosition, mSubNoteListAdapter.getItem(mCurrentPosition));
				getListView().setSelection(mCurrentPosition);
			}
		}
	}
}
