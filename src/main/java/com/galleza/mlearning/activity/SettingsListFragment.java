package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galleza.android.views.ViewDimension;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.SettingsListAdapter;
import com.galleza.mlearning.adapter.SettingsListAdapterBase;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.views.ListItemArrowButtonView;

/**
 * List of settings entries. It forwards each selection to the host activity, which must implement
 * OnItemSelectedListener.
 */
public class SettingsListFragment extends ListFragment implements SettingsListAdapterBase.SettingsListAdapterListener {
    OnItemSelectedListener mCallback;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnItemSelectedListener {
        /** Called when a list item is selected */
        public void onItemSelected(int position);
    }

    @Override
    public void onItemSelected(int position) {
        // Recorded so the selection survives rotation through onSaveInstanceState.
        mCurrentPosition = position;
        mCallback.onItemSelected(position);

        // Highlight the selected item
        if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            // Single choice mode is set only in onStart on large screens, so one-pane lists never
            // show a checked row.
            getListView().setItemChecked(position, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // Fails when the fragment is attached rather than later, on the first selection.
            mCallback = (OnItemSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnItemSelectedListener");
        }
    }

    SettingsListAdapter mSettingsListAdapter;

    // Save the current position to restore it on screen rotate
    static final String ARG_POSITION = "position";
    /**
     * -1 means nothing is selected. Only values of 0 or more are saved, so a restore without the
     * key falls back to -1.
     */
    int mCurrentPosition = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the currently selected position
        if (mCurrentPosition > -1)
            outState.putInt(ARG_POSITION, mCurrentPosition);
    }


    private void initState(Bundle state) {
        // A null bundle leaves the current position unchanged.
        if (state != null) {
            mCurrentPosition = state.getInt(ARG_POSITION, -1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettingsListAdapter = new SettingsListAdapter(getActivity(), this);
        setListAdapter(mSettingsListAdapter);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over the activity's intent extras. When ARG_POSITION is
        // absent from both, the position becomes -1.
        if (savedInstanceState != null) {
            initState(savedInstanceState);
        } else {
            initState(getActivity().getIntent().getExtras());
        }

        ViewDimension dimension = ViewDimension.getInstance();
        View v = inflater.inflate(R.layout.settings_list_fragment, container, false);

        if(WindowHelper.isLargeScreen())
            ListItemArrowButtonView.fixListBorder(v, dimension);

        return v;
    }

    @Override public void onStart() {
        super.onStart();

        if(WindowHelper.isLargeScreen()) {
            // When in two-pane layout, set the listview to highlight the selected list item
            // (We do this during onStart because at the point the listview is available.)
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The two-pane layout defaults to the first item so the details pane is filled. With
            // an empty adapter the bounds check selects nothing.
            if (mCurrentPosition < 0)
                mCurrentPosition = 0;
            // Select the current item so the details pane shows it
            if (mCurrentPosition > -1 && mCurrentPosition < mSettingsListAdapter.getCount())
                onItemSelected(mCurrentPosition);

        }
    }
}
