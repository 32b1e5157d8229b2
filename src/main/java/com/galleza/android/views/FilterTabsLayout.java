/*
 * Builds a vertical panel with two horizontally scrolling rows of filter tabs, one for subjects
 * and one for professors, each with a left and right scroll button. The constructors inflate the
 * layout and wire the shared listeners. setTabFilters then fills both rows from the adapter's
 * subject and professor lists and preselects the values held by the LectureFilter. A tab selection
 * reaches the OnFilterChangeListener as its position and its text. Scroll-bound callbacks from
 * each row enable or disable that row's arrow buttons, and scrollToSelectedTabs brings the
 * selected tabs into view.
 */
package com.galleza.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galleza.data.LectureFilter;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.LectureListPaidAdapter;

/**
 * Contains the horizontal tab layout for the Subject and Professor filter tabs on the filter Screen.
 */
public class FilterTabsLayout extends LinearLayout {

    /**
     * Set only by setTabFilters and read by setSubjectTabFilters and setProfessorTabFilters, so
     * those helpers need setTabFilters to run first or they hit a null field.
     */
    private LectureListPaidAdapter mAdapter;
    private LectureFilter mFilter;

    /**
     * Both rows are looked up in init. Their ids tlSubjects and tlProfessors are how the shared
     * bounds listener tells the two rows apart.
     */
    private FilterTabLayout subjectTabs, professorTabs;
    /**
     * May be null; both raise methods check it before reporting, so selections made with no
     * listener set are dropped.
     */
    private OnFilterChangeListener listener;

    /**
     * Their enabled state is driven only by onScrollBoundsListener and never set in init.
     */
    private View subjectLeftScroller, subjectRightScroller, professorLeftScroller, professorRightScroller;

    /**
     * The boundary listener, used to control the state of the scroll buttons
     */
    private FilterTabLayout.OnScrollBoundsListener onScrollBoundsListener = new FilterTabLayout.OnScrollBoundsListener() {

        // Updates one row's left and right buttons together, so a pair never keeps a stale state
        // from an earlier callback.
        private void toggleViews(View lScroller, boolean lEnabled, View rScroller, boolean rEnabled) {
            lScroller.setEnabled(lEnabled);
            rScroller.setEnabled(rEnabled);
        }

        /**
         * Cannot scroll to any left direction.
         *
         * @param view
         */
        @Override
        public void onStartReached(FilterTabLayout view) {
            // The row's id picks which button pair to update. A view with any other id matches no
            // case and changes nothing.
            int id = view.getId();

            switch (id) {
                case R.id.tlSubjects:
                    toggleViews(subjectLeftScroller, false, subjectRightScroller, true);
                    break;

                case R.id.tlProfessors:
                    toggleViews(professorLeftScroller, false, professorRightScroller, true);
                    break;
            }
        }

        /**
         * Cannot scroll to any right direction.
         *
         * @param view
         */
        @Override
        public void onEndReached(FilterTabLayout view) {
            // Same id dispatch as onStartReached: left button on, right button off.
            int id = view.getId();

            switch (id) {
                case R.id.tlSubjects:
                    toggleViews(subjectLeftScroller, true, subjectRightScroller, false);
                    break;

                case R.id.tlProfessors:
                    toggleViews(professorLeftScroller, true, professorRightScroller, false);
                    break;
            }
        }

        /**
         * Can scroll to both directions.
         *
         * @param view
         */
        @Override
        public void onScrolled(FilterTabLayout view) {
            // Same id dispatch: both buttons on while the row is between its two ends.
            int id = view.getId();

            switch (id) {
                case R.id.tlSubjects:
                    toggleViews(subjectLeftScroller, true, subjectRightScroller, true);
                    break;

                case R.id.tlProfessors:
                    toggleViews(professorLeftScroller, true, professorRightScroller, true);
                    break;
            }
        }

        /**
         * Cannot scroll to any direction.
         *
         * @param view
         */
        @Override
        public void onCannotScroll(FilterTabLayout view) {
            // Same id dispatch: both buttons off when the tabs fit and there is nothing to scroll.
            int id = view.getId();

            switch (id) {
                case R.id.tlSubjects:
                    toggleViews(subjectLeftScroller, false, subjectRightScroller, false);
                    break;

                case R.id.tlProfessors:
                    toggleViews(professorLeftScroller, false, professorRightScroller, false);
                    break;
            }
        }
    };

    /**
     * The onClick listener for the scroll buttons
     */
    private OnClickListener onScrollButtonClicked = new OnClickListener() {

        /**
         * Performs Scrolling.
         *
         * @param view
         */
        @Override
        public void onClick(View view) {
            // The clicked button's id picks the row and the direction, and the row's own
            // arrowScroll does the scrolling.
            switch (view.getId()) {
                case R.id.scroll_left_subjects:
                    subjectTabs.arrowScroll(View.FOCUS_LEFT);
                    break;

                case R.id.scroll_right_subjects:
                    subjectTabs.arrowScroll(View.FOCUS_RIGHT);
                    break;

                case R.id.scroll_left_professors:
                    professorTabs.arrowScroll(View.FOCUS_LEFT);
                    break;

                case R.id.scroll_right_professors:
                    professorTabs.arrowScroll(View.FOCUS_RIGHT);
                    break;

            }
        }
    };

    /**
     * onSubjectSelected tab listener.
     */
    private TabLayout.OnTabSelectedListener onSubjectSelected = new TabLayout.OnTabSelectedListener() {

        // Starts at -1 and returns to -1 whenever no tab is selected, so any first selection is
        // reported.
        private int lastPosition = -1;

        /**
         * Notifies the parent of tab selected changed.
         *
         * @param tab Selected tab
         */
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab is reported only when its position differs from the remembered one. For
            // example, with tabs 0 to 3, selecting 2 reports 2 and remembers it, and a second
            // onTabSelected for 2 with no unselect in between reports nothing.
            int position = tab.getPosition();

            if (lastPosition != position) {
                raiseOnSubjectChanged(position, tab);
                lastPosition = position;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // The tab argument is ignored, which lets setSubjectTabFilters call this with null
            // just to reset lastPosition.
            lastPosition = -1;
        }

        // Tapping the already selected tab reports nothing.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * To listen for onProfessorSelected tab event.
     */
    private TabLayout.OnTabSelectedListener onProfessorSelected = new TabLayout.OnTabSelectedListener() {

        // Same rule as the subject listener: starts at -1, and only a change of position is
        // reported.
        private int lastPosition = -1;

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Same rule as the subject listener, but it reports through raiseOnProfessorChanged.
            int position = tab.getPosition();

            if (lastPosition != position) {
                raiseOnProfessorChanged(position, tab);
                lastPosition = position;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Resets so the next selection of any position is reported; setProfessorTabFilters
            // also calls this with null.
            lastPosition = -1;
        }

        // Reselecting a professor tab reports nothing.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };


    /**
     * Creating the FilterTabsLayout.
     *
     * @param context
     */
    public FilterTabsLayout(Context context) {
        super(context);
        // init runs after super in every constructor, so the child views and listeners exist
        // however the view is created.
        init(context);
    }

    /**
     * Creating the Filter Tabs Layout.
     *
     * @param context
     * @param attrs
     */
    public FilterTabsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The three-argument LinearLayout constructor exists from API 11, and this annotation marks it
     * for that level.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FilterTabsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument LinearLayout constructor exists from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterTabsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /*****************************************************
     * END -Definitions & Declarations
     *****************************************************/


    public void setTabFilters(LectureListPaidAdapter adapter, LectureFilter filter) {
        // Both fields are stored before the rows are rebuilt because the helpers read them.
        // Rebuilding can select tabs, so the listener may receive subject and then professor
        // callbacks during this call.
        mAdapter = adapter;
        mFilter = filter;
        setSubjectTabFilters();
        setProfessorTabFilters();
    }

    public void scrollToSelectedTabs() {
        // Posting defers the scroll until after the current message, when the newly added tabs
        // have been laid out. Each row is scrolled to its selected position with a zero offset,
        // and the final argument also updates the selection indicator.
        post(new Runnable() {
            @Override
            public void run() {
                subjectTabs.setScrollPosition(subjectTabs.getSelectedTabPosition(),0,true);
                professorTabs.setScrollPosition(professorTabs.getSelectedTabPosition(),0,true);
            }
        });

    }

    /**
     * Sets the styling and data for the subject filter tabs
     */
    private void setSubjectTabFilters() {
        // The adapter must return a non-null array, because the for-each in setTabFilters would
        // throw on null.
        String[] subjects = mAdapter.getSubjectFilters();
        setTabFilters( subjectTabs, subjects, mFilter.getSubject());
        // When no tab matched the filter's subject, nothing is selected, so lastPosition is reset.
        // The next selection is then reported even if it matches the position remembered from
        // before the rebuild.
        if (subjectTabs.getSelectedTabPosition() == -1) {
            onSubjectSelected.onTabUnselected(null);
        }
    }

    /**
     * Sets the styling and data for the professor filter tabs
     */
    private void setProfessorTabFilters() {
        // Same steps as the subject row, using the professor list and the filter's professor
        // value.
        String[] professors = mAdapter.getProfessorFilters();
        setTabFilters(professorTabs, professors, mFilter.getProfessor());
        if (professorTabs.getSelectedTabPosition() == -1) {
            onProfessorSelected.onTabUnselected(null);
        }
    }

    /**
     * Sets the styling and data for the subjects/professor filter tabs
     *
     * @param tabFilters
     * @param filters
     */
    private void setTabFilters( TabLayout tabFilters, String[] filters, String selected) {
        // Clears the old tabs first so repeated calls replace the row instead of appending to it.
        tabFilters.removeAllTabs();

        // A new instance is created on each call, so the scale reflects the display metrics at
        // that moment.
        ViewDimension dimension = ViewDimension.getInstance();

        for (String filter : filters) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Takes the font dimension in pixels, multiplies it by the screen scale factor and
            // truncates it to a whole pixel.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.getScaledPx(getContext(), R.dimen.lec_list_filter_tab_font));
            // A color state list lets the text color follow the tab's selected state.
            textView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.lecture_list_selected_tab));
            textView.setText(filter);
            TabLayout.Tab tab = tabFilters.newTab().setCustomView(textView);
            // Each tab is selected while it is added only if its text equals the selected value,
            // and selecting it fires the row's tab listener. For example, filters {"A","B","C"}
            // with selected "B" select only tab 1; a null selected value selects none.
            tabFilters.addTab( tab, filter.equals( selected ) );
        }
    }

    /**
     * Attaches the view to the parent and instantiates a variables
     *
     * @param context
     */
    private void init(Context context) {
        //Serves as a container class for the 2 tab layouts
        LayoutInflater.from(context).inflate(R.layout.filter_tabs_layout, this);

        // findViewById finds these children because inflate attached the layout to this view. One
        // click listener serves all four buttons.
        subjectLeftScroller = findViewById(R.id.scroll_left_subjects);
        subjectLeftScroller.setOnClickListener(onScrollButtonClicked);
        subjectTabs = (FilterTabLayout) findViewById(R.id.tlSubjects);
        subjectTabs.addOnTabSelectedListener( onSubjectSelected );
        // Both rows share one bounds listener, which dispatches on the row's id.
        subjectTabs.setOnScrollBoundsListener(onScrollBoundsListener);
        subjectRightScroller = findViewById(R.id.scroll_right_subjects);
        subjectRightScroller.setOnClickListener(onScrollButtonClicked);

        professorLeftScroller = findViewById(R.id.scroll_left_professors);
        professorLeftScroller.setOnClickListener(onScrollButtonClicked);
        professorTabs = (FilterTabLayout) findViewById(R.id.tlProfessors);
        professorTabs.addOnTabSelectedListener( onProfessorSelected );
        professorTabs.setOnScrollBoundsListener(onScrollBoundsListener);
        professorRightScroller = findViewById(R.id.scroll_right_professors);
        professorRightScroller.setOnClickListener(onScrollButtonClicked);

        // Stacks the subject block above the professor block.
        setOrientation(VERTICAL);
    }

    /***************************************************
     * Subject Filter Tab
     ***************************************************/


    private void raiseOnSubjectChanged(int position, TabLayout.Tab tab) {
        // Reports only when a listener is set and the tab has a custom view. Tabs built by
        // setTabFilters always carry a TextView, so the reported string is that tab's filter text.
        if (listener != null) {
            TextView textView = (TextView) tab.getCustomView();
            if (textView != null) {
                CharSequence subject = textView.getText();
                listener.onSubjectChanged(this, position, String.valueOf(subject));
            }
        }
    }

    /***************************************************
     * Professor Filter Tab
     ***************************************************/

    private void raiseOnProfessorChanged(int position, TabLayout.Tab tab) {
        // Same steps as raiseOnSubjectChanged, reporting through onProfessorChanged.
        if (listener != null) {
            TextView textView = (TextView) tab.getCustomView();
            if (textView != null) {
                CharSequence professor = textView.getText();
                listener.onProfessorChanged(this, position, String.valueOf(professor));
            }
        }
    }

    /***************************************************
     * Interfaces
     ***************************************************/

    /**
     * Sets a listener for FilterTab Events
     *
     * @param listener
     */
    public void setOnFilterChangeListener(OnFilterChangeListener listener) {
        // Replaces any earlier listener; passing null stops all reporting.
        this.listener = listener;
    }

    /**
     * Receives this view, the selected tab's position in its row and the tab's text.
     */
    public static interface OnFilterChangeListener {
        void onSubjectChanged(FilterTabsLayout view, int position, String filter);

        void onProfessorChanged(FilterTabsLayout view, int position, String filter);
    }
}
