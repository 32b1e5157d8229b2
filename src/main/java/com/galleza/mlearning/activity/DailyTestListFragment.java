package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.DailyTestListAdapter;
import com.galleza.mlearning.adapter.DailyTestListAdapterBase;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.views.ListItemArrowButtonView;

/**
 * List of daily tests. It forwards each selection to the host activity. On large screens it uses
 * single choice and selects an item on its own.
 */
public class DailyTestListFragment extends ListFragment implements DailyTestListAdapterBase.OnListAdapterListener {
    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnItemSelectedListener {
        /** Called by DailyTestListFragment when a list item is selected */
        void onItemSelected(int position, String url);
    }
    OnItemSelectedListener mCallback;

    static final String ARG_POSITION = "position";
    static final String ARG_URL = "url";

    int mCurrentPosition = -1;
    String mCurrentUrl = null;

    boolean isLargeLayout;
    DailyTestListAdapter dailyTestListAdapter;
    View layout;

    /**
     * The position argument is ignored. Only listPosition is stored, reported and checked.
     */
    @Override
    public void onItemSelected(int position, int listPosition, String url) {
        mCurrentPosition = listPosition;
        mCurrentUrl = url;

        mCallback.onItemSelected(mCurrentPosition, url);

        // The item is highlighted only in single choice mode, which onStart sets only on large
        // screens.
        if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE)
            getListView().setItemChecked(mCurrentPosition, true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnItemSelectedListener) context;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the host, which must implement
            // OnItemSelectedListener.
            throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved until a URL has been selected, so restoring then gives position -1 and
        // a null URL.
        if (mCurrentUrl != null) {
            outState.putInt(ARG_POSITION, mCurrentPosition);
            outState.putString(ARG_URL, mCurrentUrl);
        }
    }

    private void initState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restore last state for checked position
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
            mCurrentUrl = savedInstanceState.getString(ARG_URL);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLargeLayout = WindowHelper.isLargeScreen();
        if (savedInstanceState != null) {
            initState(savedInstanceState);
        } else {
            // On first creation the selection comes from the activity's intent extras under the
            // same keys. initState ignores null extras.
            initState(getActivity().getIntent().getExtras());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This read defaults to -1, so a bundle saved with no selection gives the same -1 as
        // onCreate.
        if (savedInstanceState != null) {
            // Restore last state for checked position
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION, -1);
        }
        ViewDimension dimension = ViewDimension.getInstance();

        View layout = inflater.inflate(R.layout.daily_test_list_fragment, container, false);
        if (isLargeLayout)
            ListItemArrowButtonView.fixListBorder(layout, dimension);
        this.layout = layout;
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layout = null;
        dailyTestListAdapter  = null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // In dual-pane mode, the list view highlights the selected item.
        if (isLargeLayout) {
            // We can display everything in-place with fragments, so update
            // the list to highlight the selected item and show the data.
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // The adapter is rebuilt on every start, and onDestroyView drops it.
        dailyTestListAdapter = new DailyTestListAdapter(getActivity(), this);
        setListAdapter(dailyTestListAdapter);
        dailyTestListAdapter.notifyDataSetChanged();

        loadItems();
    }

    public final void loadItems() {
        if (isLargeLayout) {
            // With no selection, the item at list position 1 is picked. A count above 1 guarantees
            // that index exists. Items with a null URL are skipped.
            if (mCurrentPosition < 0 && dailyTestListAdapter.getCount() > 1) {
                // Nothing selected yet: load the web view with the item at list position 1.
                Pair<String, String> val = dailyTestListAdapter.getItem(1);
                if (val.second != null) {
                    onItemSelected(0,1, val.second);
                }
            } else if (mCurrentUrl != null) {
                // A restored selection is sent to the host again so the detail pane shows it after
                // recreation.
                onItemSelected(-1, mCurrentPosition, mCurrentUrl);
            }
        }
    }
}
