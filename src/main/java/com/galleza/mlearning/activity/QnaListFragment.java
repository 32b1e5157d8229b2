/*
 * Shows the paged Q&A board list, downloading one page at a time in the background. The parser and
 * the adapter share the same ArrayList. When a download finishes, the page counter advances and
 * loadItems refreshes the question, answered and unanswered counters. It then calls
 * getNextListPageRecurse, which keeps requesting pages until the saved selection index is loaded.
 * On large screens it then selects that item and forwards it to the host, which onAttach requires
 * to implement OnItemSelectedListener. Downloads are cancelled in onPause and requested again in
 * onResume.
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
import android.widget.AbsListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.data.xml.parsers.BoardListXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.QnaListAdapter;
import com.galleza.mlearning.adapter.QnaListAdapterBase;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.BoardListDownloader;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.views.ListItemArrowButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class QnaListFragment extends ListFragment implements QnaListAdapterBase.OnInfoListAdapterListener {

    /**
     * Bundle key for the selected position, read from saved state or from the launching intent's
     * extras.
     */
    static final String ARG_POSITION = "position";

    /**
     * -1 means no selection. It is set by onItemSelected, restored by initState, and raised to 0
     * on large screens when nothing was selected.
     */
    int mCurrentPosition = -1;
    /**
     * On large screens the list uses single choice mode, and an item is selected automatically
     * once enough pages are loaded.
     */
    boolean isLargeLayout;
    OnItemSelectedListener mCallback;

    private QnaListAdapter mQnaListAdapter;
    private BoardListXmlParser mParser;
    /**
     * Number of finished page downloads; the next request asks for mListCurrentPage + 1, so after
     * a reset it asks for page 1.
     */
    private int mListCurrentPage = 0;

    private ProgressWheelUpdater mProgressWheelUpdater;
    private AsyncQnaListDownloader mAsyncQnaListTask;

    private TextView mQnaListQuestionsCount;
    private TextView mQnaListAnsweredCount;
    private TextView mQnaListUnAnsweredCount;

    public interface OnItemSelectedListener {
        public void onItemSelected(int position, BoardListItem item);
    }

    public void reset() {
        mListCurrentPage = 0;
        mParser.reset();
        getNextListPage();
    }

    public void getNextListPage() {
        // Each call replaces the stored task, so onPause cancels only the latest request. The page
        // counter advances when the download finishes.
        mAsyncQnaListTask = new AsyncQnaListDownloader(this, mParser, mListCurrentPage + 1, mProgressWheelUpdater);
        mAsyncQnaListTask.execute();
    }

    /**
     * Example: with mCurrentPosition 25, 20 loaded items and items remaining, it fetches another
     * page. That page's completion calls loadItems, which calls this method again, until more than
     * 25 items are loaded or nothing remains.
     */
    void getNextListPageRecurse() {
        int itemsCount = getItemsCount();
        if (mParser.getRemaining() > 0 && itemsCount <= mCurrentPosition)
            getNextListPage();
        else if (isLargeLayout) {
            // With no saved selection, large screens default to the first item.
            if (mCurrentPosition < 0)
                mCurrentPosition = 0;
            // Guards against a position that was never loaded, e.g. when no pages remained before
            // reaching it.
            if (mQnaListAdapter.getCount() > mCurrentPosition) {
                BoardListItem item = mQnaListAdapter.getItem(mCurrentPosition);
                if (item != null) {
                    onItemSelected(mCurrentPosition, item);
                    getListView().setSelection(mCurrentPosition);
                }
            }
        }
    }

    private int getItemsCount() {
        // If there was a remaining item to fetch, last item will be the remaining button so
		// let's exclude its count
        return mParser.getRemaining() > 0 ? mQnaListAdapter.getCount() - 1 : mQnaListAdapter.getCount() ;
    }

    /**
     * Storing the position lets onSaveInstanceState keep it; in single choice mode the row is also
     * shown as checked.
     */
    public void onItemSelected(int position, BoardListItem item) {
        mCurrentPosition = position;
        mCallback.onItemSelected(position, item);
        if (getListView().getChoiceMode() == AbsListView.CHOICE_MODE_SINGLE)
            getListView().setItemChecked(position, true);
    }

    public int getRemaining() {
        // Returns getPagingRemaining, not getRemaining, which the paging checks in this class use.
        return mParser.getPagingRemaining();
    }

    private void loadItems() {
        int questionsCount = mParser.getQuestionsCount();
        mQnaListQuestionsCount.setText(String.valueOf(questionsCount));
        int answeredCount = mParser.getAnswersCount();
        mQnaListAnsweredCount.setText(String.valueOf(answeredCount));
        // Unanswered is derived, e.g. 12 questions and 9 answers show 3.
        int unAnswered = questionsCount - answeredCount;
        mQnaListUnAnsweredCount.setText(String.valueOf(unAnswered));
        mQnaListAdapter.setTotalCount(mParser.getTotalCount());
        mQnaListAdapter.notifyDataSetChanged();
        // Continues paging toward the saved position, or selects it on large screens.
        getNextListPageRecurse();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach with a message naming
            // it.
            mCallback = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentPosition > -1) // -1 is a flag for NO selection
            outState.putInt(ARG_POSITION, mCurrentPosition);
    }

    private void initState(Bundle savedInstanceState) {
        // A bundle without the key yields -1 (no selection); a null bundle leaves the field
        // unchanged.
        if (savedInstanceState != null)
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLargeLayout = WindowHelper.isLargeScreen();

        // Saved state wins; on first creation the launching intent's extras may carry the
        // position.
        if (savedInstanceState != null)
            initState(savedInstanceState);
        else
            initState(getActivity().getIntent().getExtras());
        // The same list instance goes to the parser and the adapter, so both see the same items.
        ArrayList<BoardListItem> qnaList = new ArrayList<>();
        mParser = new BoardListXmlParser(qnaList);
        mQnaListAdapter = new QnaListAdapter(getActivity(), this, qnaList);
        setListAdapter(mQnaListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewDimension vd = ViewDimension.getInstance();
        View view = inflater.inflate(R.layout.qna_list_fragment, container, false);

        mQnaListQuestionsCount = (TextView) view.findViewById(R.id.QnaListQuestionsCount);
        // The three counters use the same scaled font size from ViewDimension.
        mQnaListQuestionsCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, vd.getScaledPx(getActivity(), R.dimen.master_list_item_count_font));
        mQnaListAnsweredCount = (TextView) view.findViewById(R.id.QnaListAnsweredCount);
        mQnaListAnsweredCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, vd.getScaledPx(getActivity(), R.dimen.master_list_item_count_font));
        mQnaListUnAnsweredCount = (TextView) view.findViewById(R.id.QnaListUnAnsweredCount);
        mQnaListUnAnsweredCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, vd.getScaledPx(getActivity(), R.dimen.master_list_item_count_font));

        // The Handler binds to the thread running onCreateView, which is the main thread.
        mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
        mProgressWheelUpdater.initDialog(getActivity());

        if (isLargeLayout)
            ListItemArrowButtonView.fixListBorder(view, vd);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Single choice mode is set before any selection, so setItemChecked in onItemSelected has
        // an effect.
        if (isLargeLayout)
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        // If the result list is loaded for the first, let's go to the next list page.
        if (mParser.doNotSkip())
            getNextListPage();
        else
            getNextListPageRecurse();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field holds only the latest unfinished task, because onPostExecute clears it when it
        // finishes.
        if (mAsyncQnaListTask != null)
            mAsyncQnaListTask.safeCancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests again the page that onPause cancelled, unless onStart already did.
        if (mAsyncQnaListTask != null && mAsyncQnaListTask.isCancelled())
            getNextListPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These view-bound objects are rebuilt in onCreateView when the view is recreated.
        mProgressWheelUpdater = null;
        mQnaListQuestionsCount = null;
        mQnaListAnsweredCount = null;
        mQnaListUnAnsweredCount = null;
    }

    /**
     * A static class with a WeakReference lets the download run without keeping the fragment
     * alive.
     */
    private static class AsyncQnaListDownloader extends BoardListDownloader {

        private final WeakReference<QnaListFragment> refFragment;

        public AsyncQnaListDownloader(QnaListFragment fragment, BoardListXmlParser parser, int page, ProgressWheelUpdater updater) {
            // The URL is built from the requested page number and passed to the downloader with an
            // offline list path.
            super(updater, parser, UrlHelper.getQnaListUrl(page), PathHelper.getOfflineQnaList());
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            QnaListFragment fragment = refFragment.get();
            if (fragment != null) {
                // The counter advances whenever the fragment still exists, whatever the result.
                fragment.mListCurrentPage++;
                // A finished task is forgotten, so the cancel in onPause doesn't mark it for onResume.
                if (fragment.mAsyncQnaListTask == this)
                    fragment.mAsyncQnaListTask = null;
            }
            // Items are refreshed only on success and while the fragment is still reachable.
            if (result && fragment != null)
                fragment.loadItems();
        }
    }
}
