/*
 * Shows the lecture list for the lecture type of the current login and reloads it from a
 * background task every time the fragment starts. When the network is up, a downloader first shows
 * whatever a soft sync returns for an empty item list, then replaces it with hard-synced results
 * after a successful download; offline, a loader soft-syncs its loaded items. Both tasks hold the
 * fragment only weakly and pass their items to loadItems, which rebuilds the adapter, switches
 * between the list and the empty view, and on large screens reselects an item. The selection comes
 * from saved state, or from the activity's intent extras on first creation, and each selection is
 * forwarded to the host activity.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.LectureListItem;
import com.galleza.data.xml.parsers.CrsListUpdater;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.LectureListOfflineAdapter;
import com.galleza.mlearning.adapter.LectureListOfflineAdapterBase;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.downloaders.LectureListDownloader;
import com.galleza.mlearning.net.downloaders.LectureListLoader;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.views.ListItemArrowButtonView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A list fragment representing a list of Lectures. On large screens list items
 * are given an 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnLectureListFragmentListener}
 * interface.
 */
public class LectureListOfflineFragment extends ListFragment implements LectureListOfflineAdapterBase.OnLectureListAdapterListener {
    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    static final String ARG_POSITION = "position";
    /**
     * Read once in the constructor and final, so every task this fragment starts uses the type of
     * the login that was current at construction.
     */
    private final int mLectureType;

    /**
     * The current activated item position.
     */
    int mCurrentPosition = -1;
    /**
     * Item matching mCurrentPosition; onSaveInstanceState saves the position and this item only
     * when this is non-null.
     */
    LectureListItem mCurrentLectureListItem = null;
    private ListView mLectureListView;
    private TextView mLectureEmptyView;
    /**
     * Set in onCreate; it enables single choice mode in onStart, auto-selection in loadItems and
     * the list border fix in onCreateView.
     */
    boolean isLargeLayout;
    private ProgressWheelUpdater mProgressWheelUpdater;
    OnLectureListFragmentListener mCallback;
    /**
     * Typed by the shared base so that either task subclass can be stored and cancelled the same
     * way.
     */
    private BaseAsyncTask<Boolean, Boolean> mAsyncLectureListTask;
    /**
     * Created in onCreate and handed to every adapter that loadItems builds, so loadItems must not
     * run before onCreate.
     */
    private ArrayList<LectureListItem> mLectureListItems;

    public LectureListOfflineFragment() {
        mLectureType = BaseScreen.getLectureTypeForCurrentLogin();
    }


    /**
     * Online task: it shows a first list before the download, and after a successful download it
     * hard-syncs mItems with the database and shows that.
     */
    private static class AsyncLectureListDownloader extends LectureListDownloader {
        private final WeakReference<LectureListOfflineFragment> refFragment;

        public AsyncLectureListDownloader(LectureListOfflineFragment fragment, ProgressWheelUpdater uiUpdater, int lectureType) {
            super(uiUpdater, lectureType, true, true);

            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing first means the early render holds only what softUpdateLocalLectures
            // returns for an empty list, and postLoad(true) shows it before any download result
            // exists.
            mItems.clear();
            syncItemsWithDb(false);
            postLoad(true);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean status = super.doInBackground(true);

            // The && skips the hard sync when the download fails, so the task returns false and
            // onPostExecute leaves the list shown in onPreExecute.
            return status && syncItemsWithDb(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            this.postLoad(result);
        }

        /**
         * Replaces mItems with the hard or soft CrsListUpdater result, and leaves mItems as they
         * are if the fragment has been collected; it returns true either way.
         */
        private boolean syncItemsWithDb(boolean isHard){

            LectureListOfflineFragment fragment = refFragment.get();
            if(fragment != null){

                ArrayList<LectureListItem> localLectures;
                if(isHard){
                    localLectures = CrsListUpdater.hardUpdateLocalLectures(lectureType, this.mItems, true);
                }else {
                    localLectures = CrsListUpdater.softUpdateLocalLectures(lectureType, this.mItems, true);
                }

                mItems.clear();
                mItems.addAll(localLectures);
            }
            return true;
        }
        /**
         * Delivers mItems only while the fragment is still reachable and the result is true.
         */
        private void postLoad(boolean result) {
            LectureListOfflineFragment fragment = refFragment.get();
            if(fragment != null && result){
                fragment.loadItems(mItems);
            }
        }
    }

    /**
     * Offline task: after the base load succeeds it soft-syncs mItems and shows them; on failure
     * nothing is loaded into the list.
     */
    private static class AsyncLectureListLoader extends LectureListLoader {
        private final WeakReference<LectureListOfflineFragment> refFragment;

        public AsyncLectureListLoader(LectureListOfflineFragment fragment, ProgressWheelUpdater uiUpdater, int lectureType) {
            super(uiUpdater, lectureType);

            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean status = super.doInBackground(true);
            if(status){
                LectureListOfflineFragment fragment = refFragment.get();
                if(fragment != null) {
                    ArrayList<LectureListItem> localLectures = CrsListUpdater.softUpdateLocalLectures(lectureType, this.mItems, true);

                    mItems.clear();
                    mItems.addAll(localLectures);
                }
            }

            return status;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The fragment is read again here because it may have been collected after
            // doInBackground ran.
            LectureListOfflineFragment fragment = refFragment.get();
            if(fragment != null && result){
                fragment.loadItems(mItems);
            }
        }
    }
    /**
     * Only the most recently started task is kept, and that is the one onStop cancels.
     */
    public final void refreshList(){
        // INVISIBLE hides the empty view during loading but keeps its space; loadItems makes it
        // visible again when the result is empty.
        mLectureEmptyView.setVisibility(TextView.INVISIBLE);

        if (BaseScreen.networkAvailable()) {
            mAsyncLectureListTask = new AsyncLectureListDownloader(this, mProgressWheelUpdater, mLectureType);
            mAsyncLectureListTask.execute();
        } else {
            mAsyncLectureListTask = new AsyncLectureListLoader(this, mProgressWheelUpdater, mLectureType);
            mAsyncLectureListTask.execute();
        }
    }

    /**
     * Clears the backing list first, so an empty result or a detached fragment leaves the list
     * empty and shows the empty view instead; a new adapter is built on each call.
     */
    public final  void loadItems(ArrayList<LectureListItem> items) {
        mLectureListItems.clear();
        Activity activity = getActivity();

        if (items.size() > 0 && activity != null) {
            mLectureListItems.addAll(items);
            LectureListOfflineAdapter adapter = new LectureListOfflineAdapter(activity, this, mLectureListItems);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();

            if (isLargeLayout) {
                int lastPosition;
                // Example: with 5 items and a remembered position of 2, the item at adapter
                // position 2 is selected again; a remembered position of 7 is out of range and is
                // reset to -1.
                if (mCurrentPosition > -1 && mCurrentPosition < adapter.getCount()) {
                    Object curItem = adapter.getItem(mCurrentPosition);
                    if (curItem instanceof LectureListItem) {
                        mCurrentLectureListItem = (LectureListItem) curItem;
                        lastPosition = mLectureListItems.indexOf(mCurrentLectureListItem);
                        onItemSelected(lastPosition, mCurrentPosition, mCurrentLectureListItem);
                    } else
                        mCurrentPosition = -1;
                } else
                    mCurrentPosition = -1;


                // With no valid remembered position, the item at adapter position 1 is selected
                // and reported with index 0.
                if (mCurrentPosition < 0) {
                    mCurrentLectureListItem = (LectureListItem) adapter.getItem(1);
                    onItemSelected(0, 1, mCurrentLectureListItem);
                } else if (mCurrentLectureListItem != null) {
                    onItemSelected(-1, mCurrentPosition, mCurrentLectureListItem);
                }
            }

            // The list and the empty view are always switched together, so only one of them shows
            // at a time.
            mLectureEmptyView.setVisibility(TextView.GONE);
            mLectureListView.setVisibility(ListView.VISIBLE);
        } else {
            mLectureEmptyView.setVisibility(TextView.VISIBLE);
            mLectureListView.setVisibility(ListView.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement the listener, because onItemSelected calls it
            // without a null check.
            mCallback = (OnLectureListFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnLectureListFragmentListener");
        }
    }

    @Override
    public void onItemSelected(int position, int listPosition, LectureListItem lectureListItem) {
        // Both values are stored so that loadItems and onSaveInstanceState can restore this
        // selection later.
        mCurrentPosition = listPosition;
        mCurrentLectureListItem = lectureListItem;

        // Notify the parent activity of selected item
        mCallback.onItemSelected(listPosition, lectureListItem, lectureListItem.LectureType);

        // When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        if (getListView().getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE)
            getListView().setItemChecked(listPosition, true);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mCurrentLectureListItem != null) {
            outState.putInt(ARG_POSITION, mCurrentPosition);
            outState.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, mCurrentLectureListItem);
        }
    }

    private void initState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key gives -1, which loadItems treats as no selection.
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
            mCurrentLectureListItem = savedInstanceState.getParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isLargeLayout = WindowHelper.isLargeScreen();
        // On first creation the same keys are read from the launching intent's extras, so the
        // starting activity can preselect an item; initState ignores a null Bundle.
        if (savedInstanceState != null)
            initState(savedInstanceState);
        else
            initState(getActivity().getIntent().getExtras());

        mLectureListItems = new ArrayList<>();
        // The Handler is bound to the thread that runs onCreate.
        mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Image loading pauses only during flings, and only on a 3G connection; the false argument
        // keeps it running during normal scrolling.
        boolean isPauseOnFling = BaseScreen.network3GAvailable();

        ImageLoader imageLoader = ImageLoader.getInstance();
        ViewDimension viewDimension = ViewDimension.getInstance();
        View rootView = inflater.inflate(R.layout.lecture_list_offline_fragment, container, false);

        mLectureListView = (ListView) rootView.findViewById(android.R.id.list);
        mLectureListView.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, isPauseOnFling));

        mLectureEmptyView = (TextView) rootView.findViewById(android.R.id.empty);
        mLectureEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimension.getScaledPx(getActivity(), R.dimen.master_list_empty_font));

        // A new updater bound to the current activity is made for each view, since onDestroyView
        // sets the field to null.
        mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
        mProgressWheelUpdater.initDialog(getActivity());

        if (isLargeLayout)
            ListItemArrowButtonView.fixListBorder(rootView, viewDimension);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Released together with the views; onCreateView rebuilds all three.
        mProgressWheelUpdater = null;
        mLectureEmptyView = null;
        mLectureListView = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Choice mode is set before refreshList so that setItemChecked in onItemSelected marks the
        // selected row.
        if (isLargeLayout)
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // The list reloads every time the fragment starts, and onStop cancels the load.
        refreshList();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Null before the first onStart.
        if (mAsyncLectureListTask != null)
            mAsyncLectureListTask.safeCancel();
    }


    /**
     * Implemented by the host activity and told about each selection, including the lecture type
     * of the selected item.
     */
    public interface OnLectureListFragmentListener {
        void onItemSelected(int position, LectureListItem lectureListItem, int lectureType);
    }
}
