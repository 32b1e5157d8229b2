package com.galleza.mlearning.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.BoardListItem;
import com.galleza.data.xml.parsers.BoardListXmlParser;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.InformationListAdapter;
import com.galleza.mlearning.adapter.InformationListAdapterBase;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.BoardListDownloader;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;
import com.galleza.mlearning.views.ListItemArrowButtonView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Paged list of board items. Selections are passed on to the host activity.
 */
public class InformationListFragment extends ListFragment implements 
	InformationListAdapterBase.OnInfoListAdapterListener{

	static final String ARG_POSITION = "position";
	/**
	 * -1 means nothing selected.
	 */
	int mCurrentPosition = -1;
    
    private InformationListAdapter mInformationListAdapter;
	private BoardListXmlParser mParser;
	private TextView mInformationCount;

	/**
	 * 0 before the first load. getNextListPage requests the page after it, so the first request
	 * is for page 1.
	 */
	private int mListCurrentPage = 0;
	private ProgressWheelUpdater mProgressWheelUpdater;
	private AsyncInformationListDownloader mAsyncInformationListTask;

	boolean isLargeLayout;
	/**
	 * When in two-pane layout, set the listview to highlight the selected list item
	 * (We do this during onStart because at the point the listview is available.)
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (isLargeLayout) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
        
		if (mParser.doNotSkip()) {
		   getNextListPage();
		}
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    
	    // A download still running at pause is cancelled. onStart may request the next page when
	    // the fragment returns.
	    if (mAsyncInformationListTask != null) {
           mAsyncInformationListTask.safeCancel();
        } 
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests again the page that onPause cancelled; the page counter was not advanced for it.
		if (mAsyncInformationListTask != null && mAsyncInformationListTask.isCancelled()) {
			getNextListPage();
		}
	}
		
	/**
	* Container Activity must implement this interface
	*/
	public interface OnItemSelectedListener {

	   /**
	    * Called when the item in the list is selected.
	    */
	   void onItemSelected(int index, BoardListItem item);
	}

	OnItemSelectedListener mCallback;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement OnItemSelectedListener, otherwise attaching fails.
			mCallback = (OnItemSelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnItemSelectedListener");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the current position selection in case we need to recreate the fragment
		if (mCurrentPosition > -1) {
			outState.putInt(ARG_POSITION, mCurrentPosition);
        }
	}

	private void initState(Bundle args) {
        if (args != null) {
            // Restore the selected position passed in
            mCurrentPosition = args.getInt(ARG_POSITION, -1);
        }
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isLargeLayout = WindowHelper.isLargeScreen();
		
		// Saved state takes precedence over the launching intent's extras.
		if (savedInstanceState != null) {
		    initState(savedInstanceState);
	    } else {
	        initState(getActivity().getIntent().getExtras());
	    }

		// The parser and the adapter share this one list. The parser fills it and the adapter
		// shows it, so loadItems only has to notify the adapter.
		ArrayList<BoardListItem> informationList = new ArrayList<>();	
		
		mParser = new BoardListXmlParser(informationList);
		mInformationListAdapter = new InformationListAdapter(getActivity(), this, informationList);
		setListAdapter(mInformationListAdapter);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    // getInt without a default returns 0 when the key is absent, not -1.
	    if (savedInstanceState != null) {
            // Restore the current selection from the saved state
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
	    
	    final ViewDimension viewDimension = ViewDimension.getInstance();

		View view = inflater.inflate(R.layout.information_list_fragment, container, false);

		mInformationCount = (TextView)view.findViewById(R.id.InformationListCountText);
		mInformationCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				viewDimension.getScaledPx(getActivity(), R.dimen.master_list_item_count_font));		

		// Created on the main thread, so progress updates are posted there.
		mProgressWheelUpdater = new ProgressWheelUpdater(new Handler());
		mProgressWheelUpdater.initDialog(getActivity());

		if (isLargeLayout) {
			ListItemArrowButtonView.fixListBorder(view, viewDimension);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mProgressWheelUpdater = null;
		mInformationCount = null;
	}
	
	@Override
	public void getNextListPage() {
	    // The page counter advances when the download finishes, even when it fails.
	    mAsyncInformationListTask = new AsyncInformationListDownloader(this, mParser, mListCurrentPage + 1, mProgressWheelUpdater);
	    mAsyncInformationListTask.execute();	    
	}
	
    @Override
    public void onItemSelected(int position, BoardListItem item) {
            
        // Set the item as checked to be highlighted when in two-pane layout
        mCurrentPosition = position;
        mCallback.onItemSelected(position, item);
        
        // Single choice mode is only set on large layouts (in onStart), so the highlight only
        // appears there.
        if (getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            getListView().setItemChecked(position, true);
        }     
    }	  
	
    @Override
    public int getRemaining() {
        return mParser.getPagingRemaining();
    }
    
	void loadItems() {
        
        mInformationCount.setText(String.valueOf(mParser.getTotalCount()));
           
        mInformationListAdapter.setTotalCount(mParser.getTotalCount());
        
        // add new received items to the adapter view
        mInformationListAdapter.notifyDataSetChanged();
           
        if (isLargeLayout) {
               
            // On large layouts an empty selection falls back to the first item. The pane is only
            // filled once that position is loaded: position 25 with 20 items selects nothing until
            // a later page arrives.
            if (mCurrentPosition < 0) {
                mCurrentPosition = 0;
            }
               
            if (mInformationListAdapter.getCount() > mCurrentPosition) {
                onItemSelected(mCurrentPosition, mInformationListAdapter.getItem(mCurrentPosition));
                getListView().setSelection(mCurrentPosition);
            }
        }
    }
        
    /**
     * Holds the fragment weakly. A failed download, or one that finishes after the fragment is
     * gone, changes nothing.
     */
    private static class AsyncInformationListDownloader extends BoardListDownloader {

        private final WeakReference<InformationListFragment> refFragment;

        public AsyncInformationListDownloader(InformationListFragment fragment, BoardListXmlParser parser, int currentPage, ProgressWheelUpdater progressWheelUpdater ) {
            super(progressWheelUpdater, parser, UrlHelper.getInformationListUrl(currentPage), PathHelper.getOfflineInformationList());
            refFragment = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            InformationListFragment fragment = refFragment.get();
            if (fragment != null) {
                fragment.mListCurrentPage++;
                // A finished task is forgotten, so the cancel in onPause doesn't mark it for onResume.
                if (fragment.mAsyncInformationListTask == this)
                    fragment.mAsyncInformationListTask = null;
            }

            if (success) {
                if(fragment != null)
                    fragment.loadItems();
            }
        }
    }
}
