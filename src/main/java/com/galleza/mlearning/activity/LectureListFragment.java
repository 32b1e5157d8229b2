/*
 * Shows the lectures of one lecture type and hands each selection to the host activity.
 * refreshList starts an async task that downloads the list when the network is up, or reads
 * locally stored lectures when it is not. On completion the task calls loadItems, which refills
 * mLectureListItemAllArray, resets the adapter filters and runs setFilter to redraw the list and
 * show or hide the empty-view message. Subclasses must create mLectureListAdapter in onCreate,
 * because this class only uses it. On large screens the list uses single choice, and setFilter
 * reselects the stored item or the first row. The selection survives recreation through the
 * saved-state bundle, and onStop cancels the latest list task and resume task.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.FilterTabsLayout;
import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.LectureListMeta;
import com.galleza.data.SectionListItem;
import com.galleza.data.xml.parsers.CrsListUpdater;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.LectureListAdapter;
import com.galleza.mlearning.adapter.LectureListAdapterBase;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.LectureListDownloader;
import com.galleza.mlearning.net.downloaders.LectureListLoader;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SectionListDownloader;
import com.galleza.mlearning.views.ListItemArrowButtonView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class LectureListFragment extends ListFragment implements LectureListAdapterBase.OnLectureListAdapterListener {
    /**
     * Bundle key for the selected position. initState reads it from saved state, or from the
     * launching intent's extras on first creation.
     */
    final static String ARG_POSITION = "position";
    /**
     * -1 means nothing is selected. It is written only through setCurrentPosition or initState.
     */
    private int mCurrentPosition = -1;
    private LectureListItem mCurrentLectureListItem = null;
    /**
     * Set in onCreate from WindowHelper.isLargeScreen. It turns on single-choice highlighting,
     * automatic selection and the list border fix.
     */
    boolean isLargeLayout;
    /**
     * Fixed at construction and passed to every download, URL, resume call and selection callback.
     */
    final protected int mLectureType;
    protected LectureListAdapter mLectureListAdapter;
    protected TextView mUserInfoText;
    protected View mInfoBar;
    protected FilterTabsLayout tabFilters;
    TextView mLectureEmptyView;
    /**
     * Holds only the most recently started list task, either the downloader or the local loader.
     */
    private BaseAsyncTask<Boolean, Boolean> mAsyncLectureListTask;
    private AsyncSectionContinueTask mAsyncContinueTask;

    protected int getCurrentPosition() {
        return mCurrentPosition;
    }

    protected void setCurrentPosition(int currentPosition) {
        mCurrentPosition = currentPosition;
    }

    protected LectureListItem getCurrentLectureListItem() {
        return mCurrentLectureListItem;
    }

    protected void setCurrentLectureListItem(LectureListItem currentLectureListItem) {
        mCurrentLectureListItem = currentLectureListItem;
    }

    /////////////////////////////////////////////////////////////////////////

    public interface OnLectureListFragmentListener {
        void onItemSelected(int position, LectureListItem lectureListItem, int lectureType);
    }

    /**
     * Assigned in onAttach by casting the host context, so a host that does not implement the
     * interface fails as soon as the fragment attaches.
     */
    OnLectureListFragmentListener mCallback;
    protected ProgressWheelUpdater mProgressWheelUpdater;
    /**
     * The full, unfiltered list, created in onCreate. loadItems replaces its contents in place
     * rather than the reference, so an adapter built around this list sees each reload.
     */
    protected ArrayList<LectureListItem> mLectureListItemAllArray;

    public LectureListFragment(int lectureType) {
        super();
        mLectureType = lectureType;
    }

    /////////////////////////////////////////////////////////////////////////
    // OnLectureListAdapterListener
    @Override
    public void onItemSelected(LectureListItem lectureListItem, int position) {
        // Drops null items and out-of-range positions. For example, raiseOnItemSelected on an
        // empty list passes -1, and nothing is reported.
        if (null != lectureListItem && position >= 0 && position < mLectureListAdapter.getCount()) {
            setCurrentPosition(position);
            setCurrentLectureListItem(lectureListItem);
            mCallback.onItemSelected(position, lectureListItem, mLectureType);
            // Highlighting applies only in single-choice mode, which onStart sets on large
            // layouts.
            if (ListView.CHOICE_MODE_SINGLE == getListView().getChoiceMode()) {
                getListView().setItemChecked(position, true);
            }
        }
    }

    @Override
    public void onVisibilityChanged(final LectureListItem lectureListItem, final int position, final boolean hidden) {
    }

    @Override
    public void onFavoriteChanged(final LectureListItem lectureListItem, final int position, final boolean favorite) {
    }

    @Override
    public void resumeLastRunTimeForLecture(LectureListItem lecture) {
        // Online, the server is asked for the last studied section. Offline, playback resumes from
        // local data using only the lecture type.
        if (AppInitialize.networkAvailable()) {
            final String url = UrlHelper.getLastStudiedCrsUrl(mLectureType, lecture);
            mAsyncContinueTask = new AsyncSectionContinueTask(
                    getActivity(),
                    mProgressWheelUpdater, url, lecture, mLectureType, BaseScreen.getUserID(mLectureType));
            // The task is kept in a field so onStop can cancel it.
            mAsyncContinueTask.execute();

        } else {
            VideoPlayerHelper.resumeLastRunTimeForLecture(getActivity(), lecture, mLectureType);
        }
    }

    /**
     * Static, and it holds the activity weakly, so a task that finishes after the activity is gone
     * does nothing.
     */
    private static class AsyncSectionContinueTask extends SectionListDownloader {
        private final WeakReference<FragmentActivity> refActivity;
        private final LectureListItem lecture;

        AsyncSectionContinueTask(final FragmentActivity activity, ProgressWheelUpdater progressWheelUpdater,
                                 final String url, final LectureListItem lecture, final int lectureType, final String userId) {
            super(progressWheelUpdater, url, lecture.CrsCode, lectureType, userId);
            refActivity = new WeakReference<>(activity);
            this.lecture = lecture;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            FragmentActivity activity = refActivity.get();
            if (null != activity) {
                // Resumes at the first returned section only when the download succeeded and
                // returned at least one section. A failure or an empty result falls back to the
                // same resume call the offline path uses.
                if (result && mItems.count() > 0) {
                    // 강의를 이어서 수강할 때 CrsCode와 Section을 지정해줘야 한다
                    SectionListItem section = mItems.item(0);
                    // The section carries the task's lecture type into the section-based resume
                    // overload.
                    section.LectureType = mLectureType;
                    VideoPlayerHelper.resumeLastRunTimeForLecture(activity, lecture, section);
                } else {
                    VideoPlayerHelper.resumeLastRunTimeForLecture(activity, lecture, mLectureType);
                }
            }
        }
    }

    /**
     * Large layouts only. It finds the stored item's position in the current adapter contents,
     * because a reload or refilter can move it. If the item is missing (-1) and rows exist, it
     * falls back to row 0. On an empty list the position stays -1, and onItemSelected ignores it.
     */
    protected void raiseOnItemSelected() {
        if (isLargeLayout) {
            setCurrentPosition(mLectureListAdapter.getPosition(getCurrentLectureListItem()));
            if (getCurrentPosition() < 0 && mLectureListAdapter.getCount() > 0) {
                setCurrentPosition(0);
                setCurrentLectureListItem(mLectureListAdapter.getItem(0));
            }
            onItemSelected(getCurrentLectureListItem(), getCurrentPosition());
        }
    }

    /**
     * Posted by subclasses after the filter index changes, so setFilter runs later on the UI
     * thread.
     */
    protected Runnable asyncUpdateLectureListTable = new Runnable() {
        @Override
        public void run() {
            setFilter();
        }
    };

    // List 항목 필터링 처리
    protected void setFilter() {
        // The base version only refreshes rows and the empty view. A subclass override applies its
        // own filter first and then calls this.
        mLectureListAdapter.notifyDataSetChanged();
        if (mLectureListAdapter.getCount() > 0) {
            mLectureEmptyView.setVisibility(View.INVISIBLE);
            // Reselects and scrolls on every reload or filter change, so the detail pane follows
            // the visible list.
            if (isLargeLayout) {
                raiseOnItemSelected();
                ListView listView = getListView();
                if (null != listView) {
                    listView.setSelection(getCurrentPosition());
                }
            }

        } else {
            // Chooses the empty-list message. Offline shows the offline-mode text. Online, the
            // free type shows the "being prepared" text and every other type shows "not
            // available".
            if (BaseScreen.networkAvailable()) {
                if (mLectureType == Const.LECTURES.TYPE_FREE)
                    mLectureEmptyView.setText(R.string.lectures_being_prepared);
                else
                    mLectureEmptyView.setText(R.string.lectures_not_available);

            } else {
                mLectureEmptyView.setText(R.string.msg_running_in_offline_mode);
            }
            mLectureEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the fragment weakly, so a download that outlives the fragment does not load items into
     * it.
     */
    private class AsyncLectureListDownloader extends LectureListDownloader {
        private final WeakReference<LectureListFragment> refFragment;
        private boolean needLoading = true;

        AsyncLectureListDownloader(LectureListFragment fragment, ProgressWheelUpdater progressWheelUpdater, int lectureType, boolean force) {
            super(progressWheelUpdater, lectureType, false, force);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // The vararg params are ignored, and the base download always runs with false.
            boolean status = super.doInBackground(false);
            if (status) {
                // Runs only after a successful download, and still on the background thread, so
                // the UI thread is not blocked.
                CrsListUpdater.hardUpdateLocalLectures(lectureType, mItems, false);
            }
            return status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LectureListFragment fragment = refFragment.get();
            // If mItems already holds items after the base onPreExecute and the refresh is not
            // forced, they are shown at once. needLoading is then cleared, so onPostExecute does
            // not load them a second time.
            if (null != fragment && mItems.size() > 0 && !force) {
                needLoading = false;
                fragment.loadItems(meta, mItems);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Loads only on success, while the fragment still exists, and when onPreExecute did
            // not already show the items.
            if (needLoading) {
                LectureListFragment fragment = refFragment.get();
                if (null != fragment && result) {
                    fragment.loadItems(meta, mItems);
                }
            }
        }
    }

    /**
     * Online, a forced call first empties the adapter, and a download starts only when the adapter
     * is empty. For example, onStart calls refreshList(false), and if rows are already shown
     * nothing happens. Offline, local data is always reloaded, with no empty check.
     */
    public final void refreshList(boolean force) {
        if (BaseScreen.networkAvailable()) {
            if (force) {
                mLectureListAdapter.clear();
            }
            if (mLectureListAdapter.getCount() <= 0) {
                mLectureEmptyView.setVisibility(View.INVISIBLE);
                // Replaces the earlier task reference, so onStop cancels only the latest task.
                mAsyncLectureListTask = new AsyncLectureListDownloader(this, mProgressWheelUpdater, mLectureType, force);
                mAsyncLectureListTask.executeParallel();
            }

        } else {
            // Hides the empty message while loading, and setFilter shows it again if the result is
            // empty.
            mLectureEmptyView.setVisibility(View.INVISIBLE);
            mAsyncLectureListTask = new AsyncLectureListLoader(this, mProgressWheelUpdater, mLectureType);
            mAsyncLectureListTask.execute();
        }
    }

    /////////////////////////////////////////////////////////////////////////

    private class AsyncLectureListLoader extends LectureListLoader {
        private final WeakReference<LectureListFragment> refFragment;

        AsyncLectureListLoader(LectureListFragment fragment, ProgressWheelUpdater progressWheelUpdater, int lectureType) {
            super(progressWheelUpdater, lectureType);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean status = super.doInBackground(false);
            if (status) {
                LectureListFragment fragment = refFragment.get();
                if (null != fragment) {
                    // Replaces mItems in place with the list returned by softUpdateLocalLectures.
                    // The work is skipped if the fragment is already gone.
                    ArrayList<LectureListItem> localLectures = CrsListUpdater.softUpdateLocalLectures(lectureType, mItems, false);
                    mItems.clear();
                    mItems.addAll(localLectures);
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            LectureListFragment fragment = refFragment.get();
            if (null != fragment && result) {
                // The local path has no list metadata, so meta is passed as null.
                fragment.loadItems(null, mItems);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////

    public void loadItems(LectureListMeta meta, ArrayList<LectureListItem> items) {
        // Clears and refills the shared array, then calls initFilters before setFilter so the new
        // items are filtered from a fresh state.
        mLectureListItemAllArray.clear();
        mLectureListItemAllArray.addAll(items);
        mLectureListAdapter.initFilters();
        setFilter();
    }

    // Save the current position to the Bundle
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written when no item is selected. initState then falls back to position -1
        // and a null item.
        if (null != mCurrentLectureListItem) {
            outState.putInt(ARG_POSITION, mCurrentPosition);
            outState.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, mCurrentLectureListItem);
        }
    }

    protected void initState(final Bundle state) {
        if (null != state) {
            // Defaults to -1 when the key is absent.
            mCurrentPosition = state.getInt(ARG_POSITION, -1);
            mCurrentLectureListItem = state.getParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the restore so every later lifecycle step sees the layout mode.
        isLargeLayout = WindowHelper.isLargeScreen();
        // Restore the current selection from the saved state or the intent extras
        if (null != savedInstanceState) {
            initState(savedInstanceState);
        } else {
            // On first creation the launching intent's extras are read with the same keys, so a
            // caller can preselect a lecture.
            initState(getActivity().getIntent().getExtras());
        }

        // Created here, after super.onCreate, so a subclass that calls super.onCreate first can
        // hand it to its adapter.
        mLectureListItemAllArray = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Image loading pauses during flings only on a 3G connection. Touch scrolling never pauses
        // it, because the second flag is false.
        final boolean pauseOnFling = BaseScreen.network3GAvailable();
        final ImageLoader imageLoader = ImageLoader.getInstance();
        final ViewDimension mViewDimension = ViewDimension.getInstance();

        View view = inflater.inflate(R.layout.lecture_list_fragment, container, false);
        {
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, pauseOnFling));
        }
        mLectureEmptyView = (TextView) view.findViewById(android.R.id.empty);
        mLectureEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewDimension.getScaledPx(getActivity(), R.dimen.master_list_empty_font));

        // 강좌목록 아래의 정보처리부분
        mInfoBar = view.findViewById(R.id.LectureInformationLayout);
        {
            mInfoBar.setVisibility(View.VISIBLE);
            mUserInfoText = (TextView) mInfoBar.findViewById(R.id.LectureInformationText);
            mUserInfoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewDimension.getScaledPx(getActivity(), R.dimen.lec_list_filter_info));
        }

        tabFilters = (FilterTabsLayout) view.findViewById(R.id.tabFilters);

        // A fresh updater is made for each view and cleared in onDestroyView. Tasks started
        // afterwards receive whichever updater is current.
        mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
        mProgressWheelUpdater.initDialog(getActivity());

        if (isLargeLayout) {
            ListItemArrowButtonView.fixListBorder(view, mViewDimension);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops references to views that no longer exist once the view is torn down.
        super.onDestroyView();
        mProgressWheelUpdater = null;
        mUserInfoText = null;
        mInfoBar = null;
        mLectureEmptyView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isLargeLayout) {
            /**
             * When using two-pane layout, configure the ListView to highlight the selected item We do
             * this outside onCreateView because if we're restoring the fragment state onCreateView will
             * be called before the list item selection is restored by onRestoreInstanceState
			 */
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        // Runs on every start without forcing, so a list that already has rows is not downloaded
        // again.
        refreshList(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            mCallback = (OnLectureListFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the latest list task is cancelled, because earlier references were overwritten in
        // refreshList.
        if (null != mAsyncLectureListTask) {
            mAsyncLectureListTask.safeCancel();
        }

        if (null != mAsyncContinueTask) {
            mAsyncContinueTask.safeCancel();
        }
    }
}
