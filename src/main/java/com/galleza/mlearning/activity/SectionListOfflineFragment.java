/*
 * Shows the locally stored sections of one lecture as a checkable list and lets the user play or
 * delete them. listRefresh starts one of two tasks: with a network it downloads the section list
 * and drops entries not available offline, and without one it loads the list from local storage.
 * Either task hands its items to loadItems, which refills the shared mSectionList in place.
 * Deletion fills selectedPositions, asks for confirmation, then runs AsyncSectionDeleter, which
 * deletes each item through CrsListUpdater in the background and removes it from mSectionList
 * afterwards. Once the list is empty, the host's refresh is called.
 */
package com.galleza.mlearning.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ListViewTopButton;
import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SectionListItems;
import com.galleza.data.xml.parsers.CrsListUpdater;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SectionListOfflineAdapter;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.VideoPlayerHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.net.downloaders.SectionListDownloader;
import com.galleza.mlearning.net.downloaders.SectionListLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircularBitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SectionListOfflineFragment extends ListFragment {
    /**
     * Bundle key for mCurrentPosition, shared by newInstance arguments and saved instance state.
     */
    static final String ARG_POSITION = "position";

    /**
     * Positions handed to AsyncSectionDeleter; the deleter keeps this same list instance rather
     * than a copy. It is cleared and refilled before each confirmation dialog.
     */
    final ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * Attached to both the select-all row and its checkbox, so tapping either one toggles
     * selection of every row in the adapter.
     */
    private final View.OnClickListener onSelectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mSectionListAdapter.toggleSelectAll();
        }
    };
    /**
     * Adapter callbacks; each position is an index into mSectionList, the list the adapter was
     * built on in onCreate.
     */
    private final SectionListOfflineAdapter.SectionListOfflineListener sectionListOfflineListener = new SectionListOfflineAdapter.SectionListOfflineListener() {
        @Override
        public void onSelectionChanged(Object sender, boolean updatedSelectAllFlag, int index) {
            // Mirrors the select-all state reported by the adapter after a row's check changes, so
            // the header checkbox matches the rows.
            mSelectAllButton.setChecked(updatedSelectAllFlag);
        }

        @Override
        public void playDownloadedVideo(int position) {
            SectionListItem item = mSectionList.item(position);
            VideoPlayerHelper.playVideoOffline(getActivity(), mLectureListItem, item);
        }

        @Override
        public void deleteVideo(int position) {
            // A single-row delete discards any earlier selection, e.g. deleting row 3 leaves
            // selectedPositions = [3].
            selectedPositions.clear();
            selectedPositions.add(position);
            showDeleteConfirmDialog();
        }
    };
    private final View.OnClickListener onDeleteConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new task is built per confirmation and receives the live mSectionList and
            // selectedPositions, so it deletes exactly what was chosen before the dialog opened.
            mAsyncSectionDeleter = new AsyncSectionDeleter(SectionListOfflineFragment.this, mLectureListItem, mSectionList, selectedPositions);
            mAsyncSectionDeleter.execute();
            SectionListOfflineFragment.deleteConfirmDialog.dismiss();
        }
    };
    View layout;
    OnSectionListOfflineFragmentListener mCallback;
    private int mLectureType;
    private LectureListItem mLectureListItem;
    ImageView mProfImage;
    TextView mLectureCrsName;
    TextView mLectureCrsTerm;
    View mLectureListDetailLayout;
    DisplayImageOptions displayImageOptions;

    private BaseAsyncTask<Void, Boolean> mAsyncSectionListTask;
    private AsyncSectionDeleter mAsyncSectionDeleter;

    private ProgressWheelUpdater mProgressWheelUpdater;

    ListView mSectionListView;
    TextView mSectionEmptyView;
    SectionListOfflineAdapter mSectionListAdapter;
    SectionListItems mSectionList;
    /**
     * -1 when no position was passed in arguments or saved state.
     */
    int mCurrentPosition = -1;
    private boolean isLargeScreen;
    CheckBox mSelectAllButton;
    View mLectureItemOfflineLayout;
    View mDeleteAllLayout;
    /**
     * Static, so it is shared across instances; set by showDeleteConfirmDialog and set to null in
     * onDestroyView.
     */
    public static MyAlertDialog deleteConfirmDialog;
    final View.OnClickListener deleteManyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the adapter's checked rows; with none checked, an alert is shown instead of
            // the confirmation dialog.
            ArrayList<Integer> delList = mSectionListAdapter.getSelectedPositions();
            if (delList.size() > 0) {
                selectedPositions.clear();
                selectedPositions.addAll(delList);
                showDeleteConfirmDialog();
            } else {
                DialogHelper.showAlertDialog(getActivity(), R.string.offline_lecture_delete_all_select_least_one);
            }
        }
    };

    public SectionListOfflineFragment() {
    }

    /**
     * Hides this fragment's root and lets the host activity rebuild; AsyncSectionDeleter calls it
     * once every section has been deleted.
     */
    public void refresh() {
        layout.setVisibility(View.INVISIBLE);
        mCallback.refresh();
    }

    /**
     * Does nothing unless both OpenCrsCode and CrsCode are non-null and non-empty. It reads view
     * fields, so it needs onCreateView to have run first.
     */
    public void listRefresh(LectureListItem lectureListItem, final int lectureType) {
        if (lectureListItem.OpenCrsCode != null && lectureListItem.OpenCrsCode.length() > 0 && lectureListItem.CrsCode != null && lectureListItem.CrsCode.length() > 0) {
            this.mLectureType = lectureType;
            mLectureListItem = lectureListItem;
            layout.setVisibility(View.VISIBLE);
            mSectionEmptyView.setVisibility(View.INVISIBLE);
            // Online: download the list for this lecture type; the downloader filters out sections
            // that cannot be played offline.
            if (AppInitialize.networkAvailable()) {
                String requestUrl = UrlHelper.getSectionListUrl(lectureType, lectureListItem.OpenCrsCode, lectureListItem.ApplySeq, lectureListItem.CrsCode);
                mAsyncSectionListTask = new AsyncSectionListDownloader(this, mProgressWheelUpdater, requestUrl, lectureListItem, lectureType, BaseScreen.getUserID(lectureType));
            } else {
                // Offline: read the stored list by course code, always with the user ID for the
                // paid lecture type, whatever lectureType was passed.
                mAsyncSectionListTask = new AsyncSectionListLoader(this, mProgressWheelUpdater, BaseScreen.getUserID(Const.LECTURES.TYPE_PAID), lectureListItem.CrsCode);
            }
            // The field keeps only the newest task, and onStop cancels only that one.
            mAsyncSectionListTask.execute();

            mLectureCrsName.setText(lectureListItem.CrsName);
            mLectureCrsTerm.setText(lectureListItem.CrsTerm);
            mLectureCrsName.requestLayout();

            // The professor image, its options and the wrapper layout are only set up in the
            // small-screen branch of onCreateView, so they stay null on large screens.
            if (!isLargeScreen) {
                ImageLoader mImageLoader = ImageLoader.getInstance();
                mImageLoader.displayImage(lectureListItem.ProfImageUrl, mProfImage, displayImageOptions);
                mLectureItemOfflineLayout.requestLayout();
            }
            mLectureListDetailLayout.requestLayout();
        }
    }

    /**
     * Results that arrive after onDestroyView are dropped, because mSectionListView is null by
     * then. The list is refilled in place so the adapter keeps pointing at the same object, and
     * zero items shows the empty view instead.
     */
    final public void loadItems(SectionListItems items) {
        if (mSectionListView != null) {
            mSectionList.clear();
            if (items.count() > 0) {
                mSectionList.loadItems(items);
                mSectionListView.setVisibility(View.VISIBLE);
                mSectionEmptyView.setVisibility(View.GONE);
            } else {
                mSectionListView.setVisibility(View.GONE);
                mSectionEmptyView.setVisibility(View.VISIBLE);
            }
            notifyDataChanged();
        }
    }

    /**
     * Writes the same three keys as newInstance, so initState(Bundle) can read either source.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
        outState.putInt(Const.LECTURES.TYPE, mLectureType);
        outState.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, mLectureListItem);
    }

    /**
     * Falls back from fragment arguments to the host activity's intent extras; if both are
     * missing, nothing changes.
     */
    private void initState() {
        if (getArguments() != null) {
            initState(getArguments());
        } else if (getActivity() != null) {
            initState(getActivity().getIntent().getExtras());
        }
    }

    /**
     * A null bundle leaves the fields as they are; a missing lecture type reads as 0.
     */
    private void initState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
            mLectureType = savedInstanceState.getInt(Const.LECTURES.TYPE);
            mLectureListItem = savedInstanceState.getParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM);
        }
    }

    /**
     * The host must implement OnSectionListOfflineFragmentListener; otherwise attaching fails with
     * a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnSectionListOfflineFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSectionListOfflineFragmentListener");
        }
    }

    /**
     * Saved state wins over arguments. The list and adapter are built here, not in onCreateView,
     * so they outlive view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLargeScreen = WindowHelper.isLargeScreen();

        if (savedInstanceState != null) {
            initState(savedInstanceState);
        } else {
            initState();
        }

        mSectionList = new SectionListItems();
        mSectionListAdapter = new SectionListOfflineAdapter(getActivity(), mSectionList);
        mSectionListAdapter.setSectionListOfflineListener(sectionListOfflineListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDimension viewDimen = ViewDimension.getInstance();
        float descSize = viewDimen.getScaledPx(getActivity(), R.dimen.sec_list_desc_font);
        // A fresh progress updater is made for each view and passed to the list tasks started from
        // listRefresh.
        mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
        mProgressWheelUpdater.initDialog(getActivity());

        View root = inflater.inflate(R.layout.section_list_offline_fragment, container, false);

        // Bind the section list to its adapter.
        mSectionListView = (ListView) root.findViewById(android.R.id.list);
        mSectionListView.setAdapter(mSectionListAdapter);

        // Init empty views
        mSectionEmptyView = (TextView) root.findViewById(android.R.id.empty);
        mSectionEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimen.getScaledPx(getActivity(), R.dimen.master_list_empty_font));
        mSectionEmptyView.setVisibility(View.GONE);

        // init deleteall buttons
        mDeleteAllLayout = root.findViewById(R.id.delete_all_layout);

        // The whole select row and the checkbox inside it share one listener.
        View SectionItemSelectLayout = mDeleteAllLayout.findViewById(R.id.SectionItemSelectLayout);
        SectionItemSelectLayout.setOnClickListener(onSelectAllClickListener);
        mSelectAllButton = (CheckBox) SectionItemSelectLayout.findViewById(R.id.SectionListSelectAll);
        mSelectAllButton.setOnClickListener(onSelectAllClickListener);

        View deleteManyButton = mDeleteAllLayout.findViewById(R.id.SectionListDeleteManyBtn);
        deleteManyButton.setOnClickListener(deleteManyClickListener);

        mLectureListDetailLayout = root.findViewById(R.id.lecture_list_detail_layout);
        mLectureCrsName = (TextView) mLectureListDetailLayout.findViewById(R.id.LectureCrsName);
        mLectureCrsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewDimen.getScaledPx(getActivity(), R.dimen.detail_fragment_heading_font));

        TextView mLectureCrsTermTitle = (TextView) mLectureListDetailLayout.findViewById(R.id.LectureCrsTermTitle);
        mLectureCrsTermTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        mLectureCrsTerm = (TextView) mLectureListDetailLayout.findViewById(R.id.LectureCrsTerm);
        mLectureCrsTerm.setTextSize(TypedValue.COMPLEX_UNIT_PX, descSize);

        // The height is chosen per screen size below and then applied once, after the branches.
        ViewGroup.LayoutParams deleteAllLayoutParams = mDeleteAllLayout.getLayoutParams();

        // Large screens: scaled paddings, a 124-unit bar and resized checkbox, and a top button
        // wired to this list.
        if (isLargeScreen) {
            int spc20 = viewDimen.getScaledPxInt(20);
            int spc30 = viewDimen.getScaledPxInt(30);
            int spc50 = viewDimen.getScaledPxInt(50);

            mLectureCrsName.setPadding(0, 0, 0, spc30);
            mLectureCrsTermTitle.setPadding(spc20, spc20, 0, spc30);
            mLectureCrsTerm.setPadding(0, spc20, 0, spc30);
            root.setPadding(0, spc50, 0, spc50);

            deleteAllLayoutParams.height = viewDimen.getScaledPxInt(124);

            int checkSize = viewDimen.getScaledPxInt(getActivity(), R.dimen.check_box_size);
            ViewGroup.LayoutParams lp = mSelectAllButton.getLayoutParams();
            lp.height = checkSize;
            lp.width = checkSize;

            View sectionListTop = root.findViewById(R.id.SectionListTop);
            sectionListTop.setOnClickListener(ListViewTopButton.getOnClickEvent(mSectionListView));
        } else {
            // Small screens: a 90px bar and a 90px circular professor image, loaded from the disk
            // cache only.
            mLectureItemOfflineLayout = mLectureListDetailLayout.findViewById(R.id.lecture_item_wrapper_layout);
            deleteAllLayoutParams.height = viewDimen.get90px();

            displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.lecture_list_t_base)
                    .showImageForEmptyUri(R.drawable.lecture_list_t_base)
                    .showImageOnFail(R.drawable.lecture_list_t_base)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .displayer(new CircularBitmapDisplayer(getActivity()))
                    .build();
            mProfImage = (ImageView) root.findViewById(R.id.ProfImage);

            LinearLayout.LayoutParams lpProfImage = (LinearLayout.LayoutParams) mProfImage.getLayoutParams();
            lpProfImage.height = viewDimen.get90px();
            lpProfImage.width = viewDimen.get90px();
        }

        mDeleteAllLayout.setLayoutParams(deleteAllLayoutParams);

        layout = root;
        // Hidden until listRefresh gets a valid lecture and makes it visible.
        layout.setVisibility(View.INVISIBLE);
        return root;
    }

    /**
     * Drops every view reference; afterwards loadItems ignores results and notifyDataChanged skips
     * the checkbox.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layout = null;
        mProgressWheelUpdater = null;
        displayImageOptions = null;
        mProfImage = null;
        mLectureCrsName = null;
        mLectureCrsTerm = null;
        mSelectAllButton = null;
        mDeleteAllLayout = null;
        mLectureItemOfflineLayout = null;
        mLectureListDetailLayout = null;
        deleteConfirmDialog = null;
        mSectionListView = null;
        mSectionEmptyView = null;
    }

    /**
     * Cancels the newest list task and any running deletion; the deleter's onCancelled still
     * removes the items it had already deleted.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mAsyncSectionListTask != null) {
            mAsyncSectionListTask.safeCancel();
        }
        if (mAsyncSectionDeleter != null) {
            mAsyncSectionDeleter.safeCancel();
        }
    }

    /**
     * Reloads the list on every start, restoring the lecture from arguments or intent first if it
     * is still missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mLectureListItem == null) {
            initState();
        }
        if (mLectureListItem != null) {
            listRefresh(mLectureListItem, mLectureType);
        }
    }

    /**
     * Builds a new dialog on each call and replaces the static reference, so the confirm listener
     * always dismisses the latest dialog.
     */
    public final void showDeleteConfirmDialog() {
        deleteConfirmDialog = DialogHelper.initYesNoDialog(getActivity(), getString(R.string.msg_delete_confirm), onDeleteConfirmClickListener);
        DialogHelper.safeShow(getActivity(), deleteConfirmDialog);
    }

    /**
     * Clears the header checkbox and all row checks before redrawing, so no earlier selection
     * carries over onto the changed list.
     */
    private void notifyDataChanged() {
        if (mSelectAllButton != null) {
            mSelectAllButton.setChecked(false);
        }
        if (mSectionListAdapter != null) {
            mSectionListAdapter.clearChecks();
            mSectionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Packs the position, lecture type and lecture item under the keys that initState reads back.
     */
    public static SectionListOfflineFragment newInstance(int position, LectureListItem lectureItem, int lectureType) {
        SectionListOfflineFragment f = new SectionListOfflineFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putInt(Const.LECTURES.TYPE, lectureType);
        args.putParcelable(Const.LECTURES.ARG_CRS_LIST_ITEM, lectureItem);
        f.setArguments(args);
        return f;
    }

    interface OnSectionListOfflineFragmentListener {
        void refresh();
    }

    /**
     * Holds the fragment only weakly, so a running load does not keep a destroyed fragment alive.
     */
    private static class AsyncSectionListLoader extends SectionListLoader {
        private final WeakReference<SectionListOfflineFragment> refFragment;

        AsyncSectionListLoader(SectionListOfflineFragment fragment, ProgressWheelUpdater updater, String userID, String courseID) {
            super(updater, userID, courseID);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            SectionListOfflineFragment fragment = refFragment.get();
            // A failed load or a collected fragment leaves the current list untouched.
            if (fragment != null && result) {
                fragment.loadItems(mItems);
            }
        }
    }

    private static class AsyncSectionListDownloader extends SectionListDownloader {
        private final WeakReference<SectionListOfflineFragment> refFragment;

        AsyncSectionListDownloader(SectionListOfflineFragment fragment, ProgressWheelUpdater updater, String url, LectureListItem lectureListItem, int courseType, String userId) {
            super(updater, url, lectureListItem.CrsCode, courseType, userId);
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            SectionListOfflineFragment fragment = refFragment.get();
            if (fragment != null && result) {
                // Walks backwards so each removal doesn't shift indexes still to be visited, e.g.
                // [a,b,c] with b unavailable: i=2 keeps c, i=1 removes b, i=0 keeps a.
                for (int i = mItems.count() - 1; i >= 0; i--) {
                    if (mItems.item(i).offlineNotAvailable()) {
                        mItems.remove(i);
                    }
                }
                fragment.loadItems(mItems);
            }
        }
    }

    /**
     * Deletes local copies off the UI thread and edits the shared list only from onPostExecute or
     * onCancelled.
     */
    private static class AsyncSectionDeleter extends AsyncTask<Void, Integer, Boolean> {
        private final WeakReference<SectionListOfflineFragment> refFragment;
        private final ArrayList<Integer> selectedPositions;
        private final SectionListItems sectionList;
        private final LectureListItem lectureListItem;
        /**
         * Items whose local copy was deleted, kept until the UI thread removes them from the list.
         */
        private final ArrayList<SectionListItem> deletedItems = new ArrayList<>();
        /**
         * Stays null when the fragment was not added at onPreExecute; the dismiss code allows for
         * this.
         */
        private MyProgressDialog pDialog;

        AsyncSectionDeleter(SectionListOfflineFragment fragment, LectureListItem lectureItem, SectionListItems sectionItems, ArrayList<Integer> positions) {
            selectedPositions = positions;
            sectionList = sectionItems;
            lectureListItem = lectureItem;
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SectionListOfflineFragment fragment = refFragment.get();
            if (fragment != null) {
                showProgressDialogForInfoDelete();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            SectionListOfflineFragment fragment = refFragment.get();
            if (fragment != null) {
                // Positions are indexes into sectionList. Deleted items are removed from the list
                // on the UI thread once the task finishes.
                for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                    // Cancellation or detaching skips the remaining positions without ending the
                    // loop.
                    if (!isCancelled() && !fragment.isDetached()) {
                        int pos = selectedPositions.get(i);
                        // Positions outside the list are skipped, e.g. position 5 in a 3-item
                        // list.
                        if (pos >= 0 && pos < sectionList.count()) {
                            SectionListItem secItem = sectionList.item(pos);
                            CrsListUpdater.deleteLocalLecture(lectureListItem, secItem);
                            deletedItems.add(secItem);
                        }
                    }
                }
            }
            // A cancelled run reports false even if some items were already deleted.
            return !isCancelled();
        }

        /**
         * Items already deleted are still removed from the list, so it matches what remains
         * stored.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            SectionListOfflineFragment fragment = refFragment.get();
            dismissProgressDialog();
            removeDeletedItems();
            if (fragment != null) {
                fragment.notifyDataChanged();
            }
        }

        /**
         * If sections remain, the rows are redrawn; if none remain, the host is asked to refresh,
         * but only while the fragment still has an activity.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            SectionListOfflineFragment fragment = refFragment.get();
            dismissProgressDialog();
            removeDeletedItems();
            if (fragment != null) {
                if (sectionList.count() > 0) {
                    fragment.notifyDataChanged();
                } else {
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        fragment.refresh();
                    }
                }
            }
        }

        /**
         * Built only while the fragment is added; both the cancel button and the back key cancel
         * the deletion.
         */
        private void showProgressDialogForInfoDelete() {
            SectionListOfflineFragment fragment = refFragment.get();
            if (fragment != null && fragment.isAdded()) {
                pDialog = DialogHelper.initProgressDialog(fragment.getActivity(), fragment.getString(R.string.main_title_lecture_list_offline),
                        fragment.getString(R.string.msg_deleting), R.drawable.cancel_dialog_button, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                safeCancel();
                            }
                        },
                        new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface mainProgressDialog, int keyCode, KeyEvent event) {
                                // Reacts only on key-up of back and consumes it, so one press
                                // cancels once.
                                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                                    safeCancel();
                                    return true;
                                }
                                return false;
                            }
                        });
                pDialog.show();
            }
        }

        /**
         * Matches by reference (==), not equals, removing at most one entry per deleted item and
         * scanning from the end.
         */
        private void removeDeletedItems() {
            for (SectionListItem deleted : deletedItems) {
                for (int j = sectionList.count() - 1; j >= 0; j--) {
                    if (sectionList.item(j) == deleted) {
                        sectionList.remove(j);
                        break;
                    }
                }
            }
            deletedItems.clear();
        }

        private void dismissProgressDialog() {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }

        /**
         * Closes the dialog first, then cancels, interrupting the background thread if it is
         * running; onCancelled then updates the list.
         */
        public void safeCancel() {
            dismissProgressDialog();
            this.cancel(true);
        }
    }
}
