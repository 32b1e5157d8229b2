/*
 * Lists news items one page at a time and reports each selection to the hosting activity. The
 * parser and adapter share one ArrayList, so items the parser adds show up in the list. onStart
 * either asks for the next page or goes straight to selection. Each finished download bumps the
 * page counter and calls loadItems, which re-enters getNextListPageRecurse. That loop fetches more
 * pages until the list covers the wanted position. On large screens it then selects that row. A
 * download still running at pause is cancelled and requested again on resume.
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
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.data.xml.parsers.BoardListXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.NewsListAdapter;
import com.galleza.mlearning.adapter.NewsListAdapterBase;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.BoardListDownloader;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.views.ListItemArrowButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsListFragment extends ListFragment implements NewsListAdapterBase.OnInfoListAdapterListener {
	
	public interface OnItemSelectedListener {
		public void onItemSelected(int position, BoardListItem item);
	}
	
	/**
	 * -1 means no selection; it comes from saved state or launch extras and is saved only when it
	 * is 0 or more.
	 */
	int mCurrentPosition = -1;
	OnItemSelectedListener mCallback;
	boolean isLargeLayout;
	private TextView mNewsCount;
	private BoardListXmlParser mParser;
	private NewsListAdapter mNewsListAdapter;
	/**
	 * Counts completed downloads; the next request is for this value plus one.
	 */
	private int mListCurrentPage = 0;
	/**
	 * The pending download, or null once it finishes; a cancelled task left here tells onResume to
	 * ask again.
	 */
	private AsyncNewsListDownloader mAsyncNewsListTask;
	private ProgressWheelUpdater mProgressWheelUpdater;
	
	static final String ARG_POSITION = "position";
	static final String ARG_NEWS_LIST_ITEM = "NewsListItem";

	@Override
	public void getNextListPage() {
		// The counter starts at 0, so the first request asks for page 1. It advances when the
		// download finishes.
		mAsyncNewsListTask = new AsyncNewsListDownloader(this, mParser, mListCurrentPage + 1, mProgressWheelUpdater);
		mAsyncNewsListTask.execute();
	}
	
	/**
	 * Example: a restored position of 25 with 21 adapter rows and pages remaining gives a count of
	 * 20. Since 20 ≤ 25, another page is fetched, and loadItems calls back here until the count
	 * passes 25 or nothing remains.
	 */
	void getNextListPageRecurse() {
		if (mParser.getRemaining() > 0 && getItemsCount() <= mCurrentPosition) {
			/** current position 만큼 채우기 */
			getNextListPage();
		} else {
			/* 첫번째 아아템으로 디폴트 선택 */
			if (isLargeLayout) {
				if (mCurrentPosition < 0) {
					mCurrentPosition = 0;
				}
				// If the last page still leaves fewer rows than the wanted position, nothing is
				// selected.
				if (mNewsListAdapter.getCount() > mCurrentPosition) {
					onItemSelected(mCurrentPosition, mNewsListAdapter.getItem(mCurrentPosition));
					getListView().setSelection(mCurrentPosition);
				}
			}
		}
	}
	
	/** 다음 페이지 로딩 처리에 사용 */
	private int getItemsCount() {
		int count;
		// While pages remain, one adapter row is left out of the item count, e.g. 21 rows count as
		// 20.
		if (mParser.getRemaining() > 0) {
			count = mNewsListAdapter.getCount() - 1;
		} else {
			count = mNewsListAdapter.getCount();
		}
		return count;
	}

	@Override
	public void onItemSelected(int position, BoardListItem item) {
		// The position is stored before the callback, so onSaveInstanceState keeps the latest
		// choice.
		mCurrentPosition = position;
		mCallback.onItemSelected(position, item);
		// Single choice mode is only set on large layouts in onStart, so rows are checked only
		// there.
		if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			getListView().setItemChecked(position, true);
		}
	}

	@Override
	public int getRemaining() {
		return mParser.getPagingRemaining();
	}
	
	/**
	 * Runs only after a successful download; the count label comes from the parser's total.
	 */
	void loadItems() {
		/** 전체 List 개수를 UI에 설정한다 */
		String countText = String.valueOf(mParser.getTotalCount());
		mNewsCount.setText(countText);
		mNewsListAdapter.setTotalCount(mParser.getTotalCount());
		mNewsListAdapter.notifyDataSetChanged();
		getNextListPageRecurse();
	}
	
	/**
	 * The task holds the fragment only weakly, so a pending download does not keep a destroyed
	 * fragment reachable.
	 */
	private static class AsyncNewsListDownloader extends BoardListDownloader {
		private final WeakReference<NewsListFragment> refFragment;

		public AsyncNewsListDownloader(NewsListFragment f, BoardListXmlParser parser, int page, ProgressWheelUpdater updater) {
			super(updater, parser, UrlHelper.getNewsListUrl(page), PathHelper.getOfflineNewsList());
			refFragment = new WeakReference<NewsListFragment>(f);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			NewsListFragment f = refFragment.get();
			if (f != null) {
				// The counter advances whenever the fragment is still reachable, whatever the
				// result; loadItems runs only on success.
				f.mListCurrentPage++;
				// A finished task is forgotten, so the cancel in onPause doesn't mark it for onResume.
				if (f.mAsyncNewsListTask == this)
					f.mAsyncNewsListTask = null;
			}
			if (result && f != null) {
				f.loadItems();
			}
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			// A host that does not implement OnItemSelectedListener fails here, with a message
			// naming it.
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
	
	private void initState(Bundle bundle) {
		if (bundle != null) {
			// A missing key yields -1, i.e. no selection.
			mCurrentPosition = bundle.getInt(ARG_POSITION, -1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isLargeLayout = WindowHelper.isLargeScreen();
		// Saved state wins over the activity's launch extras, so a rotation keeps the latest
		// choice.
		if (savedInstanceState != null) {
			initState(savedInstanceState);
		} else {
			initState(getActivity().getIntent().getExtras());
		}
		// One list backs both the parser and the adapter, and it lives as long as the fragment,
		// not its view.
		ArrayList<BoardListItem> myList = new ArrayList<BoardListItem>();
		mParser = new BoardListXmlParser(myList);
		/* 어댑터 생성 */
		mNewsListAdapter = new NewsListAdapter(getActivity(), this, myList);
		/* 리스트 어댑터 설정 */
		setListAdapter(mNewsListAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewDimension viewDimension = ViewDimension.getInstance();
		final View layout = inflater.inflate(R.layout.news_list_fragment, container, false);
		mNewsCount = (TextView) layout.findViewById(R.id.NewsListCountText);
		// Size unit 0 is TypedValue.COMPLEX_UNIT_PX, so the scaled value is applied as raw pixels.
		mNewsCount.setTextSize(0, viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_count_font));
		/** Progress Wheel */
		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity());
		if (isLargeLayout) {
			ListItemArrowButtonView.fixListBorder(layout, viewDimension);
		}
		return layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (isLargeLayout) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		// When the parser reports that it may skip, items it already holds are reused and only the
		// selection step runs.
		if (mParser.doNotSkip()) {
			getNextListPage();
		} else {
			getNextListPageRecurse();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mAsyncNewsListTask != null) {
			// The running download is cancelled on pause; onResume requests it again.
			mAsyncNewsListTask.safeCancel();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a task cancelled by onPause leads to a new request; finished tasks are already
		// cleared to null.
		if (mAsyncNewsListTask != null && mAsyncNewsListTask.isCancelled()) {
			getNextListPage();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressWheelUpdater = null;
		mNewsCount = null;
	}
	
}
