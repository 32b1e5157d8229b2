/*
 * Shows a month calendar grid in which each day cell carries counts of "R" and "B" schedule rows
 * from the local database, with a memo list for the selected day below it. On resume,
 * getScheduleList either downloads the month's schedule XML and stores each entry as an "R" row
 * before reloading, or reloads straight from the database when there is no network. A reload fixes
 * the previous and next month calendars, then getCalendar rebuilds the day cells and
 * initCalendarAdapter refills the memo list and resizes the grid. Month buttons and returned
 * results move mThisMonthCalendar first and then start the same chain. The heavy steps are posted
 * to mHandler with a 100 ms delay, after the progress dialog has been asked to show.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.ViewDimension;
import com.galleza.data.DayInfo;
import com.galleza.data.DrawerItem;
import com.galleza.data.ScheduleMemoListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.Const;
import com.galleza.mlearning.R;
import com.galleza.mlearning.adapter.ScheduleCalendarAdapter;
import com.galleza.mlearning.adapter.ScheduleMemoListAdapter;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.IOHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.MainDrawerMenuHelper;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.WindowHelper;
import com.galleza.mlearning.net.BaseAsyncTask;
import com.galleza.mlearning.net.BaseProgressAsyncTask;
import com.galleza.mlearning.net.UrlHelper;
import com.galleza.mlearning.net.downloaders.ProgressWheelUpdater;

import java.io.IOException;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Adapters are built only in delayedPostInit, so a null mCalendarAdapter marks a first start in
 * onResume and in onActivityResult.
 */
public class ScheduleCalendarActivity extends BaseScreen implements OnClickListener {
    /**
     * Days per week: sets the column count used to size the grid.
     */
    private static final int COLUMN_NUMBER = 7;

    /**
     * The only request code that onActivityResult handles; any other code is ignored once the
     * adapters exist.
     */
    private static final int ACTIVITY_RESULT = 0;
    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity; every
     * Runnable below runs on that thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Run once from onResume after a 100 ms delay: sizes the views, creates both adapters, and
     * only then fetches the schedule, because getCalendar needs mTvCalendarTitle and
     * mCalendarAdapter to be set.
     */
    private Runnable delayedPostInit = new Runnable() {
        public void run() {
            postInit();
            getScheduleList();
        }

        // Every size comes from the ViewDimension instance, so bar heights and text sizes are set
        // in raw pixels.
        private void postInit() {
            final ViewDimension dimension = ViewDimension.getInstance();
            NavigationBarHelper.lockHeight(ScheduleCalendarActivity.this, dimension);
            View gridTitle = findViewById(R.id.title_bar_layout);

            LinearLayout.LayoutParams gvTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension.get64px());
            gridTitle.setLayoutParams(gvTitleParams);


            View daysTitle = findViewById(R.id.schedule_days_title_layout);
            LinearLayout.LayoutParams dayTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension.get66px());
            daysTitle.setLayoutParams(dayTitleParams);


            mTvCalendarTitle = (TextView) gridTitle.findViewById(R.id.ScheduleCalendarCurrentMonthTitle);
            mTvCalendarTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());

            TextView tvMonthSunday = (TextView) findViewById(R.id.schedule_day_title_sunday);
            tvMonthSunday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthMonday = (TextView) findViewById(R.id.schedule_day_title_monday);
            tvMonthMonday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthTuesday = (TextView) findViewById(R.id.schedule_day_title_tuesday);
            tvMonthTuesday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthWednesday = (TextView) findViewById(R.id.schedule_day_title_wednesday);
            tvMonthWednesday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthThursday = (TextView) findViewById(R.id.schedule_day_title_thursday);
            tvMonthThursday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthFriday = (TextView) findViewById(R.id.schedule_day_title_friday);
            tvMonthFriday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            TextView tvMonthSaturday = (TextView) findViewById(R.id.schedule_day_title_saturday);
            tvMonthSaturday.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());

            // Both adapters are given the activity's own lists; getCalendar and
            // setScheduleMemoList clear and refill those lists, then call notifyDataSetChanged.
            mScheduleMemoListAdapter = new ScheduleMemoListAdapter(ScheduleCalendarActivity.this, dimension, mScheduleMemoList);
            mScheduleMemoListView.setAdapter(mScheduleMemoListAdapter);

            mCalendarAdapter = new ScheduleCalendarAdapter(ScheduleCalendarActivity.this, dimension, mDayList);
            mGvCalendar.setAdapter(mCalendarAdapter);
        }
    };

    /**
     * Add button: hands the current memo count and the calendar adapter's selected year, month and
     * day to ScheduleActivity.show.
     */
    private final OnClickListener rightButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            final int memoCount = mScheduleMemoListAdapter.getCount();
            ScheduleActivity.show(ScheduleCalendarActivity.this,
                memoCount,
                mCalendarAdapter.getSelectedYear(),
                mCalendarAdapter.getSelectedMonth(),
                mCalendarAdapter.getSelectedDay());
        }
    };

    private DrawerLayout drawerLayout;

    private GridView mGvCalendar;
    private TextView mTvCalendarTitle;
    /**
     * Always kept on day 1 of the month on screen (initData, getLastMonth, getNextMonth,
     * onActivityResult), so getCalendar can read the weekday of the first from it.
     */
    public Calendar mThisMonthCalendar;
    /**
     * Both are set by ActivityDataReloadAsync or by the month-step methods; getCalendar and
     * setScheduleMemoListRefresh read them to date the cells outside the month.
     */
    public Calendar mLastMonthCalendar;
    public Calendar mNextMonthCalendar;
    private ScheduleCalendarAdapter mCalendarAdapter;
    /**
     * Grid cells in order: leading days of the previous month, every day of this month, then
     * trailing days of the next month.
     */
    private ArrayList<DayInfo> mDayList;

    private ArrayList<ScheduleMemoListItem> mScheduleMemoList;
    private ScheduleMemoListAdapter mScheduleMemoListAdapter;

    private ListView mScheduleMemoListView;

    private ProgressWheelUpdater mProgressWheelUpdater;

    /**
     * Kept so onPause can cancel a download that is still running.
     */
    private AsyncScheduleGetter mAsyncScheduleGetter; // Download schedule using network..

    private View mGVCalendarWrapper;
    /**
     * Its height is rewritten in setScheduleMemoList to match the number of week rows.
     */
    private LinearLayout.LayoutParams mGVCalendarWrapperParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);
        super.setContentView(R.layout.schedule_calendar_activity);
        initData();
        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // First resume defers setup through delayedPostInit, which then fetches on its own; later
        // resumes only fetch again.
        if (mCalendarAdapter == null) {
            mHandler.postDelayed(delayedPostInit, 100);
        } else {
            getScheduleList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MainDrawerMenuHelper.close(drawerLayout);
        // Stops the download so its onPostExecute does not start a reload while the activity is
        // paused.
        BaseAsyncTask.safeCancel(mAsyncScheduleGetter);
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first; it leaves the screen only when no drawer was open to
        // close.
        final boolean closed = MainDrawerMenuHelper.close(drawerLayout);
        if (!closed)
            super.onBackPressed();
    }

    /**
     * Both branches end in ActivityDataReload: the network branch reaches it through the download
     * task's onPostExecute.
     */
    public void getScheduleList() {
        if (AppInitialize.networkAvailable()) {
            getGallezaSchedule();
        } else {
            ActivityDataReload();
        }
    }

    private void initData() {
        mScheduleMemoList = new ArrayList<ScheduleMemoListItem>();
        mDayList = new ArrayList<DayInfo>();

        mThisMonthCalendar = Calendar.getInstance(); // Today
        // Day 1 makes DAY_OF_WEEK give the weekday of the month's first day, which getCalendar
        // uses for the leading cells.
        mThisMonthCalendar.set(Calendar.DATE, 1); // Move. (1st day!)

    }

    private void initViews() {

        mProgressWheelUpdater = new ProgressWheelUpdater(mHandler);
        mProgressWheelUpdater.initDialog(this);

        final View tvCalendarLastMonth = findViewById(R.id.ScheduleCalendarLastMonth);
        tvCalendarLastMonth.setOnClickListener(this);
        final View tvCalendarNextMonth = findViewById(R.id.ScheduleCalendarNextMonth);
        tvCalendarNextMonth.setOnClickListener(this);

        //Calendar View Stable Size fitting.
        mGVCalendarWrapper = findViewById(R.id.ScheduleCalendarWrapper);
        mGVCalendarWrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mGvCalendar = (GridView) mGVCalendarWrapper.findViewById(R.id.ScheduleCalendarGrid);
        // Calendar Container.
        int screenWidth = WindowHelper.getDisplayMetrics().widthPixels;
        int columnWidth;
        int marginWidth = 0;
        {
            // Shrinks the width to the nearest multiple of 7 so all columns are equal; for a 1080
            // px screen 1080 % 7 = 2, so the width is 1078, columns are 154 px and the 2 px left
            // over become 1 px of padding on each side.
            int calendarWidth = screenWidth;
            while (calendarWidth % COLUMN_NUMBER != 0) {
                calendarWidth--; // Optimal size
            }
            columnWidth = (calendarWidth / COLUMN_NUMBER);
            marginWidth = (screenWidth - calendarWidth);
        }
        mGvCalendar.setColumnWidth(columnWidth);
        // Splits the leftover pixels between left and right padding to center the columns.
        mGvCalendar.setPadding(marginWidth / 2, 0, marginWidth / 2, 0);


        // Taps on the grid itself are turned off.
        mGvCalendar.setEnabled(false); // Do not tap!

        mScheduleMemoListView = (ListView) findViewById(R.id.ScheduleDataListView);

        NavigationBarHelper.init(this,R.drawable.main_title_schedule,R.drawable.main_title_add_button,rightButtonOnClickListener);

        drawerLayout = MainDrawerMenuHelper.init(this, DrawerItem.DRAWER_ITEM_SCHEDULE, false);
    }

    Runnable asyncActivityLoad = new Runnable() {
        public void run() {
            ActivityDataReloadAsync();
        }
    };

    /**
     * Recomputes the neighbour months from mThisMonthCalendar before building cells, because
     * getCalendar dates the leading and trailing cells from them.
     */
    public void ActivityDataReloadAsync() {

        // Clones are needed: add() changes the Calendar it is called on, and mThisMonthCalendar
        // must stay on its own month.
        this.mLastMonthCalendar = (Calendar) this.mThisMonthCalendar.clone();
        this.mLastMonthCalendar.add(Calendar.MONTH, -1);

        this.mNextMonthCalendar = (Calendar) this.mThisMonthCalendar.clone();
        this.mNextMonthCalendar.add(Calendar.MONTH, +1);

        getCalendar(mThisMonthCalendar);
    }

    public void ActivityDataReload() {

        // The dialog is shown here and dismissed at the end of initCalendarAdapter; the reload
        // runs 100 ms later as a separate message.
        showProgressCircularDialog();
        mHandler.postDelayed(asyncActivityLoad, 100);

    }

    Runnable asyncGetGallezaSchedule = new Runnable() {
        public void run() {
            getGallezaScheduleAsync();
        }
    };

    private void getGallezaScheduleAsync() {
        final String requestUrl = UrlHelper.getCrsScheduleUrl(mThisMonthCalendar);
        // The network is checked again after the 100 ms delay; if it is now down, an alert is
        // shown and the cached data is reloaded instead.
        if (networkNotAvailable()) {
            DialogHelper.showAlertDialog(ScheduleCalendarActivity.this, Const.NETWORK.MESSAGE_NO_NETWORK_ENABLE_AND_RETRY);
            ActivityDataReload();
        } else {
            mAsyncScheduleGetter = new AsyncScheduleGetter(this, mProgressWheelUpdater, requestUrl);
            mAsyncScheduleGetter.execute();
        }
    }

    //데이타 가져와야함.
    private void getGallezaSchedule() {
        // Called only when AppInitialize reports a network; the request itself starts 100 ms later
        // in getGallezaScheduleAsync.
        showProgressCircularDialog();
        mHandler.postDelayed(asyncGetGallezaSchedule, 100);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so a running download does not
     * keep a finished activity alive.
     */
    private static class AsyncScheduleGetter extends BaseProgressAsyncTask<Void, Boolean> {

        private WeakReference<ScheduleCalendarActivity> refActivity;

        private final String mUrl;

        AsyncScheduleGetter(ScheduleCalendarActivity activity, ProgressWheelUpdater progressWheelUpdater, String url) {
            super(progressWheelUpdater);
            this.refActivity = new WeakReference<ScheduleCalendarActivity>(activity);
            this.mUrl = url;
        }

        /**
         * Runs off the main thread: reads the response for mUrl and writes the parsed rows to the
         * database; true only when reading and parsing both finish without an exception.
         */
        @Override
        protected Boolean doInBackground(Void... unused) {

            Reader reader = null;
            try {
                reader = super.getInputReader(mUrl);
                parse(reader);
            } catch (Exception e) {
                Logger.printStackTrace(e);
                return false;
            } finally {
                // Runs on success and on failure; reader is still null if getInputReader threw.
                IOHelper.safeClose(reader);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // The reload runs whatever the result, so the grid is rebuilt from whatever the
            // database holds after the attempt.
            super.onPostExecute(success);
            final ScheduleCalendarActivity activity = this.refActivity.get();
            if (activity != null) {
                activity.ActivityDataReload();
            }
        }

        /**
         * Expects CrsTurn elements whose CrsSchTurn children each hold CSVdate, CSMessage and
         * CSTitle elements; each CrsSchTurn becomes one "R" row for the current user.
         */
        private void parse(Reader reader) throws IOException, SAXException,
            ParserConfigurationException {

            String SchTitle, SchDate, TrainMessage;
            // Closed in the finally block whether parsing succeeds or throws.
            DataBaseHelper database = new DataBaseHelper();
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance(); //DOM 파서의 인스턴스 생성
                try {
                    // DOCTYPE 선언을 막아 외부 엔티티 처리를 차단
                    dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    // 지원하지 않는 파서는 기본 설정으로 진행
                }
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder(); //문서 빌더 생성

                InputSource inputSource = new InputSource(reader);

                Document doc = dBuilder.parse(inputSource); //문서를 Document 개체로 만들어 줌
                Element root =  doc.getDocumentElement(); // 루트 요소

                // getElementsByTagName searches all descendants of the root, so CrsTurn elements
                // at any depth are found.
                NodeList SecondNode = root.getElementsByTagName("CrsTurn");

                Node SecondNodeItem;
                NodeList DataNodeList;
                Node DetailNode;
                Node DataNode;
                NodeList ThirdNode;
                Node ThirdNodeItem;

                //가정  .. 누락된값 = "" 표시.
                SchDate = "";
                SchTitle = "";
                TrainMessage = "";
                String NodeTitle;
                for (int i = 0; i < SecondNode.getLength(); i++) {

                    SecondNodeItem = SecondNode.item(i);

                    if(SecondNodeItem.getNodeName().equals("CrsTurn")){

                        ThirdNode = SecondNodeItem.getChildNodes();

                        for(int i2 = 0; i2 < ThirdNode.getLength(); i2++){
                            ThirdNodeItem = ThirdNode.item(i2);

                            if(ThirdNodeItem.getNodeName().equals("CrsSchTurn")){

                                DataNodeList = ThirdNodeItem.getChildNodes();
                                // Reset for each entry so a field missing from one entry does not
                                // carry over the value from the entry before it.
                                SchDate = "";
                                SchTitle = "";
                                TrainMessage = "";

                                for(int i3 = 0; i3 < DataNodeList.getLength(); i3++){
                                    DataNode = DataNodeList.item(i3);
                                    // An element with no text has no first child. It is skipped,
                                    // so that field stays "".
                                    DetailNode = DataNode.getFirstChild();
                                    NodeTitle = DataNode.getNodeName();
                                    // Whitespace text nodes between elements report the name
                                    // "#text" and are skipped; tags other than the three below are
                                    // ignored.
                                    if(!NodeTitle.equals("#text") && DetailNode != null){
                                        switch (NodeTitle){
                                            case  "CSVdate" : SchDate = DetailNode.getNodeValue().trim(); break;
                                            case  "CSMessage" : TrainMessage = DetailNode.getNodeValue().trim(); break;
                                            case  "CSTitle" : SchTitle = DetailNode.getNodeValue().trim(); break;
                                        }
                                    }
                                }
                                // Written once per CrsSchTurn even if none of the three tags
                                // appeared, in which case the title, date and message are all "".
                                database.ScheduleDataInsert(BaseScreen.getUserID(), "R", SchTitle, SchDate, "", "", "", TrainMessage); // 받아온 일정은 "R"로 저장
                            }

                        }


                    }

                }

            } finally {
                database.close();
            }
        }
    }

    /**
     * Builds the full grid for calendar, which must be mThisMonthCalendar on day 1, and needs
     * mLastMonthCalendar and mNextMonthCalendar set for the neighbour months; each cell costs two
     * count queries.
     */
    private void getCalendar(Calendar calendar) {

        showProgressCircularDialog(); //Loading ....

        DataBaseHelper database = new DataBaseHelper();
        mDayList.clear(); //Empty Calendar Date data.

        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so this is 0 down to -6: minus the number
        // of days before the first in its week.
        int selectedMonthFirstDayOfWeek = 1 - calendar.get(Calendar.DAY_OF_WEEK);
        int selectedMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Steps back a month only to read how long that month is, then returns; on day 1 the round
        // trip always lands on the same date.
        calendar.add(Calendar.MONTH, -1);
        int lastMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.MONTH, +1);

        // Equals lastMonthLastDay - DAY_OF_WEEK + 2; for a month starting on Wednesday (4) after a
        // 30-day month it gives 28, so the leading cells are 28, 29 and 30.
        int lastMonthStartDay = lastMonthLastDay + selectedMonthFirstDayOfWeek + 1;

        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + "년 " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + "월");

        int leadingCellCount = calendar.get(Calendar.DAY_OF_WEEK);
        Logger.v("DayOfMOnth", leadingCellCount + "");
        // The number of leading cells: 0 when the month starts on Sunday, 6 when it starts on
        // Saturday.
        leadingCellCount = leadingCellCount - 1;

        // Query keys use the form YYYY-MM-DD with the month and day padded to two digits, e.g.
        // month 3 becomes "03".
        String SearchDate = Integer.toString(mLastMonthCalendar.get(Calendar.YEAR)) + "-";
        if (mLastMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
            SearchDate += "0";
        }
        SearchDate += Integer.toString(mLastMonthCalendar.get(Calendar.MONTH) + 1) + "-";

        // Day numbers here are at least 23 (a 28-day month before a Saturday start), so the
        // padding branch never fires for them.
        for (int i = 0; i < leadingCellCount; i++) {
            DayInfo day = new DayInfo();
            day.setDay((lastMonthStartDay + i) + "");
            day.setInMonth(false);
            String SelectDate="";
            if ((lastMonthStartDay + i) < 10) {
                SelectDate = "0";
            }
            SelectDate += Integer.toString(lastMonthStartDay + i);
            day.setRedCount(database.getScheduleDataCount(BaseScreen.getUserID(), "R", SearchDate + SelectDate));
            day.setBlueCount(database.getScheduleDataCount(BaseScreen.getUserID(), "B", SearchDate + SelectDate));
            Logger.v("Search Date : " + SearchDate + SelectDate);
            Logger.v("R Data : " + day.getRedCount());
            Logger.v("B Data : " + day.getBlueCount());
            mDayList.add(day);
        }

        SearchDate = Integer.toString(calendar.get(Calendar.YEAR)) + "-";

        if (calendar.get(Calendar.MONTH) + 1 < 10) {
            SearchDate += "0";
        }

        SearchDate += Integer.toString(calendar.get(Calendar.MONTH) + 1) + "-";

        // One cell for every day of the displayed month, marked in-month so
        // setScheduleMemoListRefresh dates it with mThisMonthCalendar.
        for (int i = 0; i < selectedMonthLastDay; i++) {
            DayInfo day = new DayInfo();
            day.setDay((i + 1) + "");
            day.setInMonth(true);
            String SelectDate="";
            if ((i + 1) < 10) {
                SelectDate = "0";
            }
            SelectDate += Integer.toString(i + 1);
            day.setRedCount(database.getScheduleDataCount(BaseScreen.getUserID(), "R", SearchDate + SelectDate));
            day.setBlueCount(database.getScheduleDataCount(BaseScreen.getUserID(), "B", SearchDate + SelectDate));
            Logger.v("Search Date : " + SearchDate + SelectDate);
            Logger.v("R Data : " + day.getRedCount());
            Logger.v("B Data : " + day.getBlueCount());
            mDayList.add(day);
        }

        SearchDate = Integer.toString(mNextMonthCalendar.get(Calendar.YEAR)) + "-";


        if (mNextMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
            SearchDate += "0";
        }
        SearchDate += Integer.toString(mNextMonthCalendar.get(Calendar.MONTH) + 1) + "-";


        final int TOTAL_SLOT_COUNT = 42; // 6주
        final int DAY_PER_WEEK = 7;

        // 다음 달 칸이 한 주를 넘지 않도록 전체 칸 수를 줄임
        int slotCount = TOTAL_SLOT_COUNT;
        // Drops whole weeks while seven or more trailing cells would be needed, so the total stays
        // a multiple of 7 with 0 to 6 trailing cells: a 28-day month that starts on Sunday ends at
        // 28 cells, and a 31-day month that starts on Saturday (37 filled) keeps all 42.
        while (slotCount - (selectedMonthLastDay + leadingCellCount) + 1 > DAY_PER_WEEK) {
            slotCount -= DAY_PER_WEEK;
        }

        // Adds exactly slotCount - (days + leading) next-month cells, numbered from 1.
        for (int i = 1; i < slotCount - (selectedMonthLastDay + leadingCellCount) + 1; i++) {
            DayInfo day = new DayInfo();
            day.setDay(i + "");
            day.setInMonth(false);
            String SelectDate="";
            if (i < 10) {
                SelectDate = "0";
            }
            SelectDate += Integer.toString(i);
            day.setRedCount(database.getScheduleDataCount(BaseScreen.getUserID(), "R", SearchDate + SelectDate));
            day.setBlueCount(database.getScheduleDataCount(BaseScreen.getUserID(), "B", SearchDate + SelectDate));
            Logger.v("Search Date : " + SearchDate + SelectDate);
            Logger.v("R Data : " + day.getRedCount());
            Logger.v("B Data : " + day.getBlueCount());
            mDayList.add(day);
        }
        database.close();

        // Hands the rebuilt cells to the adapter and loads the memo list; this is where the
        // progress dialog from the reload is dismissed.
        initCalendarAdapter();
    }

    /**
     * Moves the given Calendar itself to day 1 of the previous month and returns that same object,
     * then sets the neighbour months from it.
     */
    public final Calendar getLastMonth(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        calendar.add(Calendar.MONTH, -1);
        // The title is read from mThisMonthCalendar, so it shows the new month only when that
        // field is the calendar passed in, as onClick does.
        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + "년 " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + "월");

        this.mLastMonthCalendar = (Calendar) calendar.clone();
        this.mLastMonthCalendar.add(Calendar.MONTH, -1);
        this.mNextMonthCalendar = (Calendar) calendar.clone();
        this.mNextMonthCalendar.add(Calendar.MONTH, +1);
        return calendar;
    }

    /**
     * Same steps as getLastMonth, one month forward.
     */
    public final Calendar getNextMonth(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        calendar.add(Calendar.MONTH, +1);
        mTvCalendarTitle.setText(mThisMonthCalendar.get(Calendar.YEAR) + "년 " + (mThisMonthCalendar.get(Calendar.MONTH) + 1) + "월");

        this.mLastMonthCalendar = (Calendar) calendar.clone();
        this.mLastMonthCalendar.add(Calendar.MONTH, -1);

        this.mNextMonthCalendar = (Calendar) calendar.clone();
        this.mNextMonthCalendar.add(Calendar.MONTH, +1);
        return calendar;
    }

    /**
     * Runs at the end of each getCalendar: refreshes the grid, then loads the memos for the
     * adapter's selected day within the displayed month.
     */
    private void initCalendarAdapter() {
        this.mCalendarAdapter.setThisMonth(mThisMonthCalendar);
        this.mCalendarAdapter.notifyDataSetChanged();
        String SearchDate = Integer.toString(mThisMonthCalendar.get(Calendar.YEAR)) + "-";
        if (mThisMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
            SearchDate += "0";
        }
        SearchDate += Integer.toString(mThisMonthCalendar.get(Calendar.MONTH) + 1) + "-";
        // Only the day number comes from the adapter; year and month come from mThisMonthCalendar.
        int currentDay = mCalendarAdapter.getSelectedDay();
        if (currentDay < 10) {
            SearchDate += "0";
        }
        SearchDate += Integer.toString(currentDay);
        setScheduleMemoList(SearchDate);
        dismissProgressCircularDialog();
    }

    /**
     * SelectedDate must use the YYYY-MM-DD form that getCalendar builds; the list is replaced with
     * that date's memos for the current user.
     */
    public void setScheduleMemoList(String SelectedDate) {
        mScheduleMemoList.clear();
        DataBaseHelper database = new DataBaseHelper();
        mScheduleMemoList.addAll(database.getScheduleMemoList(BaseScreen.getUserID(), SelectedDate));
        database.close();

        final ViewDimension dimension = ViewDimension.getInstance();
        final int calendarItemCount = mCalendarAdapter.getCount();
        // Divides the adapter's item count by 7 to get the rows: 35 items give 5 rows and a height
        // of 5 × get79px() + 5, one extra pixel per row.
        final int weeks = calendarItemCount / 7;
        mGVCalendarWrapperParams.height = (dimension.get79px() * weeks) + (weeks);
        mGVCalendarWrapper.setLayoutParams(mGVCalendarWrapperParams);

        mScheduleMemoListAdapter.setDate(mCalendarAdapter.getSelectedYear(), mCalendarAdapter.getSelectedMonth(), mCalendarAdapter.getSelectedDay());
        mScheduleMemoListAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a grid position into a date key and loads that day's memos.
     */
    public void setScheduleMemoListRefresh(int position) {
        String SearchDate;
        if (mDayList.get(position).isInMonth()) {
            SearchDate = Integer.toString(mThisMonthCalendar.get(Calendar.YEAR));
            SearchDate = SearchDate + "-";
            if (mThisMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
                SearchDate += "0";
            }
            SearchDate = SearchDate + Integer.toString(mThisMonthCalendar.get(Calendar.MONTH) + 1);
            SearchDate = SearchDate + "-";
            if (Integer.parseInt(mDayList.get(position).getDay()) < 10) {
                SearchDate += "0";
            }
            SearchDate = SearchDate + mDayList.get(position).getDay();
        } else {
            // Leading cells sit at positions 0 to 5 and trailing cells start at position 28 or
            // later, so 25 separates the two groups.
            if (position < 25) {
                SearchDate = Integer.toString(mLastMonthCalendar.get(Calendar.YEAR));
                SearchDate += "-";
                if (mLastMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
                    SearchDate += "0";
                }
                SearchDate += Integer.toString(mLastMonthCalendar.get(Calendar.MONTH) + 1);
                SearchDate += "-";
                // No padding here, because leading days are always 23 or more.
                SearchDate += mDayList.get(position).getDay();
            } else {
                SearchDate = Integer.toString(mNextMonthCalendar.get(Calendar.YEAR));
                SearchDate += "-";
                if (mNextMonthCalendar.get(Calendar.MONTH) + 1 < 10) {
                    SearchDate += "0";
                }
                SearchDate += Integer.toString(mNextMonthCalendar.get(Calendar.MONTH) + 1);
                SearchDate += "-";
                if (Integer.parseInt(mDayList.get(position).getDay()) < 10) {
                    SearchDate += "0";
                }
                SearchDate += mDayList.get(position).getDay();
            }
        }
        setScheduleMemoList(SearchDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ScheduleCalendarLastMonth:
                // The step methods change mThisMonthCalendar in place; getScheduleList then
                // downloads or reloads the new month.
                mThisMonthCalendar = getLastMonth(mThisMonthCalendar);
                getScheduleList(); //Get Calendar Info. & Get APIDataReload directly.
                break;
            case R.id.ScheduleCalendarNextMonth:
                mThisMonthCalendar = getNextMonth(mThisMonthCalendar);
                getScheduleList();
                break;
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Before the first setup has run, results go to the base class.
        if (mCalendarAdapter == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            switch (requestCode) {
                case ACTIVITY_RESULT:
                    if (resultCode == RESULT_OK) {
                        final String inputDate = data.getStringExtra("InputDate");
                        // InputDate must start with a four-digit year, a separator and a two-digit
                        // month, as in YYYY-MM-DD; a shorter string makes substring throw.
                        final String year = inputDate.substring(0, 4);
                        final String month = inputDate.substring(5, 7);
                        mThisMonthCalendar = Calendar.getInstance();
                        mThisMonthCalendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1, 1);
                        // getScheduleList only posts its work, so the memo list for inputDate is
                        // shown first and is then replaced by initCalendarAdapter with the
                        // adapter's selected day.
                        getScheduleList();
                        setScheduleMemoList(inputDate);
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the grid from the database for the same month, with no download.
     */
    public final void refresh() {
        ActivityDataRefresh();
    }

    public void ActivityDataRefresh() {
        showProgressCircularDialog();
        mHandler.postDelayed(asyncActivityRefresh, 100);
    }

    /**
     * Calls getCalendar directly, so it relies on the neighbour months already set by an earlier
     * reload or month step.
     */
    Runnable asyncActivityRefresh = new Runnable() {
        public void run() {
            getCalendar(mThisMonthCalendar);
        }
    };

    @SuppressWarnings("unused")
    public static boolean showCheck(FragmentActivity activity) {
        boolean result;
        if (getLoginCheck()) {
            result = true;
        } else {
            DialogHelper.showAlertDialog(activity, Const.LOGIN.MESSAGE_FEATURE_NEEDS_LOGIN);
            result = false;
        }
        return result;
    }

    /**
     * False when the login check fails or startActivity throws.
     */
    public static boolean show(FragmentActivity activity) {
        boolean result = showCheck(activity);
        if (result) {
            try {
                Intent intent = new Intent(activity, ScheduleCalendarActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a copy of this screen already in the task and
                // drops the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            } catch (Exception ex) {
                Logger.printStackTrace(ex);
                result = false;
            }
        }
        return result;
    }
}
