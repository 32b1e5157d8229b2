/*
 * Specializes the lecture list for free-trial lectures by attaching a LectureListFreeAdapter and
 * adding a filter button that opens a category dialog. Picking a category stores its index and
 * posts asyncUpdateLectureListTable. That runs the setFilter override here, which filters the
 * adapter, restyles the button and then calls the base setFilter. The index is saved with the
 * instance state and is also read from the launching intent on first creation.
 */
package com.galleza.mlearning.activity;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.LectureListFreeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LectureListFreeFragment extends LectureListFragment {
    final static String ARG_POSITION = "position";

    private Button mFilterButton;
    /**
     * Index into FILTER_ITEMS. Index 0 shows the plain button style, and any other index shows the
     * highlighted style.
     */
    private int mFilterIndex = 0;

    protected LectureListFreeAdapter mLectureListFreeAdapter;

    public LectureListFreeFragment() {
        super(Const.LECTURES.TYPE_FREE);
    }

    public static LectureListFreeFragment newInstance() {
        LectureListFreeFragment f = new LectureListFreeFragment();
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, 0);
        f.setArguments(args);
        return f;
    }

    /**
     * FilterIndex에 기반하여 Filter를 처리한다
     */
    @Override
    protected void setFilter() {
        // The adapter filter is applied before super.setFilter, so its notifyDataSetChanged and
        // empty check see the filtered rows.
        mLectureListFreeAdapter.setFilter(mFilterIndex);
        @DrawableRes int bgResId;
        int fontColor;
        if (mFilterIndex == 0) {
            bgResId = R.drawable.cbo_filter;
            fontColor = ContextCompat.getColor(getContext(), R.color.lec_list_filter);
        } else {
            bgResId = R.drawable.cbo_filter_on;
            fontColor = ContextCompat.getColor(getContext(), R.color.lec_list_filter_on);
        }
        mFilterButton.setBackgroundResource(bgResId);
        mFilterButton.setTextColor(fontColor);
        super.setFilter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Const.LECTURES.ARG_CRS_LIST_FILTER, mFilterIndex);
    }

    @Override
    protected void initState(final Bundle state) {
        super.initState(state);
        // With no default argument, Bundle.getInt returns 0 when the key is missing.
        if (null != state)
            mFilterIndex = state.getInt(Const.LECTURES.ARG_CRS_LIST_FILTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ViewDimension mViewDimension = ViewDimension.getInstance();
        final ImageLoader imageLoader = ImageLoader.getInstance();

        // Receives mLectureListItemAllArray, created in super.onCreate, so the adapter shares the
        // list that loadItems refills.
        mLectureListFreeAdapter =
                new LectureListFreeAdapter(getActivity(), this, mLectureType, mLectureListItemAllArray, imageLoader, mViewDimension);
        // The base class works through the generic field, and this subclass keeps a typed
        // reference for setFilter.
        mLectureListAdapter = mLectureListFreeAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        final ViewDimension mViewDimension = ViewDimension.getInstance();

        if (null != savedInstanceState) {
            // Restored again here, giving the same value initState read, before the button label
            // is chosen.
            mFilterIndex = savedInstanceState.getInt(Const.LECTURES.ARG_CRS_LIST_FILTER, 0);
        }

        // 강좌목록 아래의 정보처리부분
        {
            int filter_btn_p_lr = mViewDimension.getScaledPxInt(10.0F);
            int filter_btn_p_r = mViewDimension.getScaledPxInt(getActivity(), R.dimen.lec_list_filter_padding_r);

            mFilterButton = (Button) mInfoBar.findViewById(R.id.LectureFilterButton3);
            mFilterButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, mViewDimension.getScaledPx(getActivity(), R.dimen.lec_list_filter_font));
            mFilterButton.setPadding(filter_btn_p_lr, 0, filter_btn_p_r, 0);

            // Indexes FILTER_ITEMS directly, so any index outside 0 to 6 throws here.
            mFilterButton.setText(FILTER_ITEMS[mFilterIndex]);
            mFilterButton.setOnClickListener(this.filterClick);
            mFilterButton.setVisibility(View.VISIBLE);

            mUserInfoText.setText("강의를 직군별로 무료체험할 수 있습니다.▷");
        }

        {
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            // The adapter is attached only after the base view is built.
            listView.setAdapter(mLectureListAdapter);
        }

        return view;
    }

    private final static CharSequence[] FILTER_ITEMS = { "전체", "공무원", "경찰", "부동산", "임용", "외국어", "기타" };

    private final View.OnClickListener filterClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                MyListDialog dialogFilterItems = new MyListDialog(activity, ViewDimension.getInstance());
                dialogFilterItems.setTitle(getString(R.string.main_title_lecture_list_free));
                // Opens with the current filter already checked.
                dialogFilterItems.setSingleChoiceItems(FILTER_ITEMS, mFilterIndex, new MyListDialog.MyListDialogListener() {
                                @Override
                                public void onItemClicked(MyListDialog dialog, int which) {
                                    mFilterIndex = which;
                                    // Posting defers the refilter to the UI thread's queue, so it
                                    // runs after this click handler returns.
                                    mFilterButton.post(asyncUpdateLectureListTable);
                                    mFilterButton.setText(FILTER_ITEMS[mFilterIndex]);
                                    dialog.dismiss();
                                }
                        }
                );
                dialogFilterItems.show();
            }
        }
    };
}
