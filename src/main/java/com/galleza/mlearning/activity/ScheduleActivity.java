/*
 * Runs one screen that creates, shows or edits a single schedule memo. initData copies the intent
 * extras (mode, date, time range, title, content, memo class) into the activity's fields.
 * initViews binds both layouts, and setMode switches between the read-only layout and the edit
 * layout, filling whichever one is shown from those fields. The date and time pickers write back
 * into the same fields, and saveMemo formats them and inserts or updates a row through
 * DataBaseHelper before finishing with a result. Sizing that depends on the screen waits for a
 * Runnable posted on the first onResume.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galleza.android.views.ViewDimension;
import com.galleza.android.views.dialogs.MyAlertDialog;
import com.galleza.data.ScheduleMemoListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.helper.DialogHelper;
import com.galleza.mlearning.helper.Logger;
import com.galleza.mlearning.helper.NavigationBarHelper;
import com.galleza.mlearning.helper.StringHelper;
import com.galleza.mlearning.helper.WindowHelper;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Every listener and picker shares the date, time, title and content fields below, so all of them
 * work on one in-memory copy of the memo until saveMemo writes it out.
 */
public class ScheduleActivity extends FragmentActivity implements View.OnClickListener, ViewDimension.ViewDimensionInterface {
    /**
     * Stays -1 for a new memo. saveMemo updates an existing row only when this is greater than 0,
     * and inserts otherwise.
     */
    int id = -1;
    /**
     * Year, month and day are kept with a 1-based month. The month is shifted to 0-based only when
     * it is passed to Calendar or DatePickerDialog.
     */
    int iYear;
    int iMonth;
    int iDay;
    /**
     * A negative hour means the time has not been set. TimeButtonViewText replaces it with a
     * default before it is shown or saved.
     */
    int iStartHour = -1;
    int iStartMinute;
    int iEndHour = -1;
    int iEndMinute;

    String iTitle = "";
    String iContent = "";

    /**
     * Shown once in MemoNo by initViews; setMode never refreshes it.
     */
    int iNumber;
    /**
     * setMode updates this only after the views have changed, so onBackPressed and
     * exitSavingListener read the mode that is currently on screen.
     */
    public int displayMode;
    public static final int MODE_CREATE = 0;
    public static final int MODE_VIEW = 1;
    public static final int MODE_MODIFY = 2;

    View EditLayout;
    View ViewLayout;
    View MemoSaveBtn;

    EditText TitleEditor;
    EditText MemoEditor;
    /**
     * Class 1 memos have no time range and no modify or delete bar. Any other value is treated as
     * a timed memo, and 2 is the default when the extra is missing.
     */
    int memoClass = 2;

    TextView StartDateButton;
    TextView StartTimeButton;
    TextView EndTimeButton;

    TextView MemoNo;
    TextView MemoTitle;
    TextView MemoDescription;
    TextView MemoContent;

    /**
     * 메모 한 개의 정보를 보여줄 때, 표시되는 라벨 스타일을 지정
     */
    private static final String FORMAT_DATE_HYPHEN = "%02d-%02d-%02d";
    /**
     * Label format for the time buttons in the edit layout. FORMAT_TIME_COLON is the format used
     * for the stored times and for the view-mode description.
     */
    private static final String FORMAT_TIME_KOREAN = "%02d시 %02d분";
    private static final String FORMAT_TIME_COLON = "%02d:%02d";

    /**
     * Request code that both show overloads pass to startActivityForResult.
     */
    public final static int ACTIVITY_RESULT = 0;

    /**
     * Stays null until delayedPostInit runs on the first resume.
     */
    private ViewDimension dimension;
    /**
     * Created in initData and reused for every delayed mode change. Because there is only one
     * instance, a second request made before the first one runs changes the mode that both posts
     * will apply.
     */
    private AsyncSetMode asyncSetMode;

	/*
     * Activity override
	 */

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.setRequestedOrientationDefault(this);

        // The layout must be set before initViews, because initViews looks up every view by id.
        super.setContentView(R.layout.schedule_activity);

        // initData has to run first, because initViews reads iNumber and memoClass and the click
        // listeners depend on the asyncSetMode instance it creates.
        initData();
        initViews();
        // This is the first fill of the chosen layout from the loaded fields.
        setMode(displayMode);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.setTag(getClass());

        // delayedPostInit sets itself to null after it runs, so the resizing is posted on the
        // first resume only. Posting to TitleEditor defers it to the UI queue instead of running
        // it inside onResume.
        if (delayedPostInit != null) {
            TitleEditor.post(delayedPostInit);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is only intercepted in modify mode. In create and view mode it finishes the
        // activity as usual.
        switch(displayMode) {
            case MODE_MODIFY:
                if (isDirty()) {
                    // The dialog gets the save listener, which validates, saves and finishes, and
                    // exitSavingListener, which drops the edits and goes back to view mode.
                    MyAlertDialog myAlertDialog = DialogHelper.initYesNoDialog(
                            ScheduleActivity.this,
                            getString(R.string.msg_want_to_save_changes),
                            rightButtonOnClickListener,
                            exitSavingListener);
                    myAlertDialog.show();
                }
                else {
                    // With nothing changed, back leaves modify mode for view mode instead of
                    // closing the screen.
                    asyncSetMode(MODE_VIEW);
                }
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public ViewDimension getViewDimension() {
        return dimension;
    }

    /*
	 * private methods
	 */
    private boolean isDirty() {
        // iTitle and iContent keep the values loaded by initData, so any difference from the
        // editors counts as an unsaved edit. Date and time changes are not part of this
        // comparison.
        return !iContent.equals(MemoEditor.getText().toString()) || !iTitle.equals(TitleEditor.getText().toString());
    }

    private Runnable delayedPostInit = new Runnable() {
        @Override
        public void run() {
            // From here on getViewDimension returns this instance instead of null.
            dimension = ViewDimension.getInstance();
            postInit(dimension);

            // Layout heights and weights are fixed after the text sizes are set, in the same
            // single pass.
            ScheduleActivity.lockHeight(ScheduleActivity.this, dimension);

            // Clearing the field stops onResume from posting the resize again. This matters
            // because lockHeight adds to existing weights and would grow them on every run.
            delayedPostInit = null;
        }

        /**
         * 스크린 사이즈에 따라서 Dynamic으로 바뀌어야할 뷰의 사이즈를 지정한다.
         */
        private void postInit(ViewDimension dimension) {
            TitleEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());
            MemoEditor.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());

            StartDateButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());
            StartTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());
            EndTimeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());

            MemoNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get40px());
            MemoTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get26px());
            MemoDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get20px());
            MemoContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension.get24px());
        }
    };

    /**
     * In modify mode this discards the edits: setMode(MODE_VIEW) redraws the view layout from the
     * unchanged iTitle and iContent. In any other mode it simply closes the screen.
     */
    private final View.OnClickListener exitSavingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (displayMode == MODE_MODIFY) {
                WindowHelper.hideSoftInput(ScheduleActivity.this);
                setMode(MODE_VIEW);
            }
            else {
                finish();
            }
        }
    };

    /**
     * Runnable that applies whatever mode was last stored in its field when it runs.
     */
    private class AsyncSetMode implements Runnable {
        public int mode;

        @Override
        public void run() {
            setMode(mode);
        }
    }

    private void asyncSetMode(int mode) {
        asyncSetMode.mode = mode;
        // setMode runs on the UI thread after a 100 ms delay, not during the current click or back
        // event.
        TitleEditor.postDelayed(asyncSetMode, 100);
    }

    /**
     * 두개의 모드값에 맞게 Edit Layout이나 BrowserLayout을 보여줄지 결정한다.
     */
    public void setMode(int mode) {
        // 보기 메모면 editlayout을 숨기고 browserlayout을 보여준다.
        switch (mode) {
            // View mode: only the read-only layout is visible. The save button is made INVISIBLE,
            // not GONE, so the navigation bar keeps its spacing.
            case MODE_VIEW:
                ViewLayout.setVisibility(View.VISIBLE);
                EditLayout.setVisibility(View.GONE);

                MemoSaveBtn.setVisibility(View.INVISIBLE);

                String description;
                if (memoClass != 1) {
                    // The year prints in full because %02d only sets a minimum width, while month
                    // and day are padded, so month 3 becomes 03. A start of 9:05 and end of 10:30
                    // add ", 09:05~10:30".
                    description = String.format(Locale.ENGLISH, "%02d.%02d.%02d, " + FORMAT_TIME_COLON + "~" + FORMAT_TIME_COLON, iYear, iMonth, iDay, iStartHour, iStartMinute, iEndHour, iEndMinute);
                } else {
                    // Class 1 memos show only the date, because they never have a time range.
                    description = String.format(Locale.ENGLISH, "%02d.%02d.%02d", iYear, iMonth, iDay);
                }
                MemoDescription.setText(description);
                MemoContent.setText(iContent);
                MemoTitle.setText(iTitle);

                WindowHelper.hideSoftInput(this);
                break;
            // Create, modify and any unknown mode all use the edit layout.
            case MODE_CREATE:
            case MODE_MODIFY:
            default:
                ViewLayout.setVisibility(View.GONE);
                EditLayout.setVisibility(View.VISIBLE);
                MemoSaveBtn.setVisibility(View.VISIBLE);

                TitleEditor.setText(iTitle);
                // These calls also write defaults into any negative hour field, so after edit mode
                // is shown both hours are 0 to 23. saveMemo and the time picker rely on that.
                DateButtonViewText(StartDateButton);
                TimeButtonViewText(StartTimeButton);
                TimeButtonViewText(EndTimeButton);

                MemoEditor.setText(iContent);
                break;
        }

        displayMode = mode;
    }

    /**
     * intent로 넘어온 내용을 화면에 적용한다.
     */
    private void initData() {
        Intent intent = getIntent();

        // Without the extra the screen opens in create mode with an empty memo.
        displayMode = intent.getIntExtra("DisplayMode", MODE_CREATE);

        iNumber = intent.getIntExtra("NUMBER", 0);

        // 현재 시간에 대한 기본값 세팅
        Calendar calendar = Calendar.getInstance();
        iYear = intent.getIntExtra("YEAR", calendar.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based, so 1 is added to match the 1-based iMonth.
        iMonth = intent.getIntExtra("MONTH", calendar.get(Calendar.MONTH)+1);
        iDay = intent.getIntExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));

        memoClass = intent.getIntExtra("MEMO_CLASS", 2);

        // Only view mode reads the parcel. Create mode keeps id at -1, so saving later inserts a
        // new row.
        if (displayMode == MODE_VIEW) {
            ScheduleMemoListItem item = intent.getParcelableExtra("ScheduleMemoListItem"); //Parcelable
            // Class 1 memos carry no time range, so their hours stay unset and minutes stay 0.
            // Later, in edit mode, they get the default hour.
            if (memoClass != 1) {
                String time = item.SetTime;
                // The time range is taken from after the first comma, then split on "~" and ":".
                // For "..., 09:05~10:30" this gives " 09:05" and "10:30", which trim and parse to
                // 9:05 and 10:30. With no comma, indexOf returns -1, so the whole string is
                // parsed.
                String substring = time.substring(time.indexOf(",") + 1);
                String[] startEnd = substring.split("~"); // 0: start, 1: end
                String[] startHour = startEnd[0].split(":");
                String[] endHour = startEnd[1].split(":");

                iStartHour = Integer.parseInt(startHour[0].trim());
                iStartMinute = Integer.parseInt(startHour[1].trim());

                iEndHour = Integer.parseInt(endHour[0].trim());
                iEndMinute = Integer.parseInt(endHour[1].trim());
            }

            // The row id read here makes a later save an update instead of an insert.
            id = item.Id;
            iTitle = item.MemoTitle;
            iContent = item.Memo;
        }

        // Created before any view exists, so onBackPressed and the modify button can always post
        // it.
        asyncSetMode = new AsyncSetMode();
    }

    /**
     * 보기/쓰기 화면의 뷰를 세팅한다.
     */
    private void initViews() {
        EditLayout = findViewById(R.id.wrapper_layout_edit);
        // The same focus listener is attached to both editors.
        View.OnFocusChangeListener onEditorFocusChangeListener = ResizeWorkaround.getFocusChangeListener(this);

        //제목
        TitleEditor = (EditText) EditLayout.findViewById(R.id.ScheduleTitleText);
        // Texts are cleared here; setMode fills them right after initViews returns.
        TitleEditor.setText("");
        TitleEditor.setOnFocusChangeListener(onEditorFocusChangeListener);

        //내용
        MemoEditor = (EditText) EditLayout.findViewById(R.id.ScheduleMemoContentEditor);
        MemoEditor.setText("");
        MemoEditor.setOnFocusChangeListener(onEditorFocusChangeListener);

        StartDateButton = (TextView) EditLayout.findViewById(R.id.ScheduleStartDate);
        StartDateButton.setText("");
        // The activity's own onClick handles the three picker buttons by switching on the view id.
        StartDateButton.setOnClickListener(ScheduleActivity.this);

        StartTimeButton = (TextView) EditLayout.findViewById(R.id.ScheduleStartTime);
        StartTimeButton.setText("");
        StartTimeButton.setOnClickListener(ScheduleActivity.this);

        EndTimeButton = (TextView) EditLayout.findViewById(R.id.ScheduleEndTime);
        EndTimeButton.setText("");
        EndTimeButton.setOnClickListener(ScheduleActivity.this);

        ViewLayout = findViewById(R.id.wrapper_layout_view);
        MemoNo = (TextView) ViewLayout.findViewById(R.id.ScheduleMemoNo);
        // The memo number is written once here and is not changed by setMode.
        MemoNo.setText(String.valueOf(iNumber));

        MemoTitle = (TextView) ViewLayout.findViewById(R.id.ScheduleMemoTitle);
        MemoTitle.setText("");

        MemoDescription = (TextView) ViewLayout.findViewById(R.id.ScheduleMemoDescription);
        MemoDescription.setText("");
        MemoDescription.setTextColor(ContextCompat.getColor(this, R.color.sechedule_memo_item_desc_edit));

        MemoContent = (TextView) ViewLayout.findViewById(R.id.ScheduleMemoContent);
        MemoContent.setText("");

        View modeBar = ViewLayout.findViewById(R.id.bottom_mode_layout);
        // Only timed memos get working modify and delete buttons. Class 1 memos hide the whole
        // bar, so they can only be viewed.
        if (memoClass != 1) {
            // modify & delete button
            View modify = modeBar.findViewById(R.id.ScheduleMemoModifyBtn);
            modify.setOnClickListener(onModifyClickListener);

            View delete = modeBar.findViewById(R.id.ScheduleMemoDeleteBtn);
            delete.setOnClickListener(onDeleteClickListener);
        }
        else {
            modeBar.setVisibility(View.GONE);
        }

        // The navigation bar's right button saves through rightButtonOnClickListener. Its view is
        // kept so setMode can hide it in view mode.
        View navigationLayout = NavigationBarHelper.init(this, R.drawable.main_title_schedule, R.drawable.main_title_save_button, rightButtonOnClickListener);
        MemoSaveBtn = navigationLayout.findViewById(R.id.navigation_right);
    }

    private View.OnClickListener onModifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // Entering edit mode goes through the delayed setMode, like the back press does.
            asyncSetMode(MODE_MODIFY);
        }
    };

    private View.OnClickListener onDeleteClickListener = new View.OnClickListener() {
        // The confirmation dialog is built on the first click and reused after that.
        MyAlertDialog dialog = null;

        final View.OnClickListener onPositiveButtonRListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the row for the current user and this memo id, then closes the screen.
                // No result is set here, so the caller receives Android's default RESULT_CANCELED.
                DataBaseHelper database = new DataBaseHelper();
                database.ScheduleDataDelete(BaseScreen.getUserID(), id);
                database.close();

                dialog.dismiss();
                finish();
            }
        };

        @Override
        public void onClick(View arg0) {
            if (dialog == null) {
                String message = getString(R.string.msg_delete_confirm);
                // The message is read from resources only when the dialog is first built.
                dialog = DialogHelper.initYesNoDialog(ScheduleActivity.this, message, onPositiveButtonRListener);
            }
            DialogHelper.safeShow(ScheduleActivity.this, dialog);
        }
    };

    /**
     * Adjusts the screen layout once a ViewDimension is available. It must run only once, because
     * several of its steps add to existing weights.
     */
    public static void lockHeight(ScheduleActivity activity, ViewDimension dimension) {
        NavigationBarHelper.lockHeight(activity, dimension);

        View editorLayout = activity.findViewById(R.id.wrapper_layout);
        LinearLayout.LayoutParams lpEditorLayout = (LinearLayout.LayoutParams)editorLayout.getLayoutParams();
        // The navigation bar's weight is added to the current weight of each wrapper, so both
        // wrappers grow by the same amount.
        lpEditorLayout.weight += NavigationBarHelper.getNavigationBarWeight(activity);
        editorLayout.setLayoutParams(lpEditorLayout);

        View ViewLayout = activity.findViewById(R.id.wrapper_layout_view);
        LinearLayout.LayoutParams lpViewLayout = (LinearLayout.LayoutParams)ViewLayout.getLayoutParams();
        lpViewLayout.weight += NavigationBarHelper.getNavigationBarWeight(activity);
        ViewLayout.setLayoutParams(lpViewLayout);

        // bottom bar
        int px104 = dimension.get104px();
        View modeBar = activity.findViewById(R.id.bottom_mode_layout);
        // A new LayoutParams replaces the one from the layout file, which also drops any weight or
        // margins set there. Only the fixed pixel height from the dimension is kept.
        LinearLayout.LayoutParams lpModeBar = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , px104);
        modeBar.setLayoutParams(lpModeBar);

        int px20 = (int) dimension.get20px();
        int px60 = dimension.get60px();
        // The memo editor's weight grows by 240, and the edit layout's weight grows by 240 - 200 =
        // 40.
        float adjustWeight = 240f; // value for padding top & bottom and split title and memo with bigger

        View WrapperLayoutPaddingTop = activity.findViewById(R.id.wrapper_layout_padding_top);
        LinearLayout.LayoutParams lpWrapperLayoutPaddingTop = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px20);
        WrapperLayoutPaddingTop.setLayoutParams(lpWrapperLayoutPaddingTop);

        View ScheduleEditLayout = activity.findViewById(R.id.schedule_edit_layout);
        View titleEditor = ScheduleEditLayout.findViewById(R.id.ScheduleTitleText);
        LinearLayout.LayoutParams lpTitleEditor = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px60);
        titleEditor.setLayoutParams(lpTitleEditor);

        View QnaTitleTextPadding = ScheduleEditLayout.findViewById(R.id.QnaTitleTextPadding);
        LinearLayout.LayoutParams lpQnaTitleTextPadding = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px20);
        QnaTitleTextPadding.setLayoutParams(lpQnaTitleTextPadding);

        View ScheduleStartLayout = ScheduleEditLayout.findViewById(R.id.ScheduleStartLayout);
        LinearLayout.LayoutParams lpScheduleStartLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px60);
        ScheduleStartLayout.setLayoutParams(lpScheduleStartLayout);

        View ScheduleStartLayoutPadding = ScheduleEditLayout.findViewById(R.id.ScheduleStartLayoutPadding);
        LinearLayout.LayoutParams lpScheduleStartLayoutPadding = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px20);
        ScheduleStartLayoutPadding.setLayoutParams(lpScheduleStartLayoutPadding);

        View ScheduleEndLayout = ScheduleEditLayout.findViewById(R.id.ScheduleEndLayout);
        LinearLayout.LayoutParams lpScheduleEndLayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px60);
        ScheduleEndLayout.setLayoutParams(lpScheduleEndLayout);

        View ScheduleEndLayoutPadding = ScheduleEditLayout.findViewById(R.id.ScheduleEndLayoutPadding);
        LinearLayout.LayoutParams lpScheduleEndLayoutPadding = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px20);
        ScheduleEndLayoutPadding.setLayoutParams(lpScheduleEndLayoutPadding);

        View ScheduleMemoContentEditor = ScheduleEditLayout.findViewById(R.id.ScheduleMemoContentEditor);
        LinearLayout.LayoutParams lpScheduleMemoContentEditor = (LinearLayout.LayoutParams)ScheduleMemoContentEditor.getLayoutParams();
        // The memo editor takes the extra weight, so it gets most of the space left after the
        // fixed-height title and date/time rows.
        lpScheduleMemoContentEditor.weight += adjustWeight;
        ScheduleMemoContentEditor.setLayoutParams(lpScheduleMemoContentEditor);

        View WrapperLayoutPaddingBottom = activity.findViewById(R.id.wrapper_layout_padding_bottom);
        LinearLayout.LayoutParams lpWrapperLayoutPaddingBottom = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, px20);
        WrapperLayoutPaddingBottom.setLayoutParams(lpWrapperLayoutPaddingBottom);

        LinearLayout.LayoutParams lpScheduleEditLayout = (LinearLayout.LayoutParams)ScheduleEditLayout.getLayoutParams();
        // 40 is added to whatever weight the edit layout already has, giving it a larger share of
        // its parent.
        lpScheduleEditLayout.weight += adjustWeight - 200f;
        ScheduleEditLayout.setLayoutParams(lpScheduleEditLayout);
    }

    /**
     * Save handler used by the navigation bar button and by the unsaved-changes dialog.
     */
    private View.OnClickListener rightButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            String title = TitleEditor.getText().toString();
            String content = MemoEditor.getText().toString();

            // The && stops checking after an empty title, so at most one alert is shown. The
            // keyboard is hidden only when both checks pass.
            if (validateTitleData(title) && validateContentData(content)) {
                WindowHelper.hideSoftInput(ScheduleActivity.this);
                saveMemo(title, content);
            }
        }

        final boolean validateTitleData(String title) {
            boolean isValid = true;

            // A title that is null, empty or only whitespace is rejected with an alert.
            if (StringHelper.isNullOrWhitespace(title)) {
                DialogHelper.showAlertDialog(ScheduleActivity.this, R.string.msg_enter_title);
                isValid = false;
            }

            return isValid;
        }

        final boolean validateContentData(String content) {
            boolean isValid = true;

            // Same rule for the content: null, empty or whitespace-only text shows an alert and
            // blocks the save.
            if (StringHelper.isNullOrWhitespace(content)) {
                DialogHelper.showAlertDialog(ScheduleActivity.this, R.string.msg_enter_content);
                isValid = false;
            }

            return isValid;
        }
    };



    /**
     * 위젯의 뷰들의 클릭 이벤트를 연결시킨다.
     */
    public void onClick(View v) {
        // Start and end time share one picker method, which uses the view id to decide which
        // fields it updates.
        switch (v.getId()) {
            case R.id.ScheduleStartDate:
                DialogDatePicker((TextView) v);
                break;
            case R.id.ScheduleStartTime:
                DialogTimePicker((TextView) v);
                break;
            case R.id.ScheduleEndTime:
                DialogTimePicker((TextView) v);
                break;
        }
    }

    //db저장
    private void saveMemo(String title, String memo) {
        // The year is written in full and month and day are zero-padded, so month 3, day 7 become
        // "-03-07".
        String startDate = String.format(Locale.ENGLISH, FORMAT_DATE_HYPHEN, iYear, iMonth, iDay);
        String InputWeek = weekFromDate(iYear, iMonth, iDay);

        // Both hours were set to 0 to 23 when the edit layout was shown, so a start of 9:05 is
        // stored as "09:05".
        String startTime = String.format(Locale.ENGLISH, FORMAT_TIME_COLON, iStartHour, iStartMinute);
        String endTime = String.format(Locale.ENGLISH, FORMAT_TIME_COLON, iEndHour, iEndMinute);

        DataBaseHelper db = new DataBaseHelper();
        // id comes from the parcel in view mode, so a memo opened for modify is updated and a new
        // one is inserted.
        if (id > 0) {
            db.ScheduleDataUpdate(BaseScreen.getUserID(), id, title, startDate, InputWeek, startTime, endTime, memo);
        }
        else {
            db.ScheduleDataInsert(BaseScreen.getUserID(), "B", title, startDate, InputWeek, startTime, endTime, memo);
        }
        db.close();

        Intent intent = new Intent();
        // Returns the saved date to the caller as "InputDate" with RESULT_OK.
        intent.putExtra("InputDate", startDate);
        setResult(RESULT_OK, intent);

        finish();
    }

    //날짜Picker
    private void DialogDatePicker(final TextView textView) {
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                iYear = year;
                // DatePicker months are 0-based, so 1 is added here, and 1 is subtracted when the
                // dialog is opened below.
                iMonth = monthOfYear+1;
                iDay = dayOfMonth;
                // Refreshes the button label from the updated fields, including the weekday.
                DateButtonViewText(textView);
            }
        };

        DatePickerDialog alert = new DatePickerDialog(this, mDateSetListener, iYear, iMonth-1, iDay);
        alert.show();
    }

    //날짜Text
    final void DateButtonViewText(TextView textView) {
        String InputWeek = weekFromDate(iYear, iMonth, iDay);

        // The label uses unpadded numbers with unit suffixes, followed by the weekday in
        // parentheses.
        String strDate = Integer.toString(iYear) + "년 " + Integer.toString(iMonth) + "월 " + Integer.toString(iDay) + "일 ";
        strDate += "(" + InputWeek + ") ";

        textView.setText(strDate);
    }

    //시간Text
    final void TimeButtonViewText(View v) {
        SimpleDateFormat timeHourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        // The default hour is the next hour after now, wrapping with % 24. At 23:xx it becomes 0.
        // The current minute is ignored and the default minute is 0.
        int hourOfDay = (Integer.parseInt(timeHourFormat.format(date)) + 1) % 24;
        int minute = 0;

        // The view id decides which pair of fields, start or end, this label reads or fills.
        if (v.getId() == R.id.ScheduleStartTime) {
            // A negative hour counts as unset, so the start becomes the current hour plus one
            // with minute 0.
            if (iStartHour < 0) {
                iStartHour = hourOfDay;
                iStartMinute = 0;
            }
            else {
                hourOfDay = iStartHour;
                minute = iStartMinute;
            }
        }
        else {
            // Same rule as the start time: a negative end hour is replaced by the current
            // hour plus one, minute 0.
            if (iEndHour < 0) {
                iEndHour = hourOfDay;
                iEndMinute = 0;
            }
            else {
                hourOfDay = iEndHour;
                minute = iEndMinute;
            }
        }

        // The label shows the stored time, or the default that was just written into the fields.
        String time = String.format(Locale.ENGLISH, FORMAT_TIME_KOREAN, hourOfDay, minute);
        ((TextView)v).setText(time);
    }

    //시간Picker
    private void DialogTimePicker(final TextView textView) {
        TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The chosen time is stored in the start or end fields depending on which button
                // opened the picker, and the label is updated immediately.
                if (textView.getId() == R.id.ScheduleStartTime) {
                    iStartHour = hourOfDay;
                    iStartMinute = minute;
                }
                else {
                    iEndHour = hourOfDay;
                    iEndMinute = minute;
                }

                String time = String.format(Locale.ENGLISH, FORMAT_TIME_KOREAN, hourOfDay, minute);
                textView.setText(time);
            }
        };

        TimePickerDialog alert;
        // The picker opens at the stored time in 24-hour mode. Those hours are valid because
        // setMode filled any unset hour when it showed the edit layout.
        if (textView.getId() == R.id.ScheduleStartTime) {
            alert = new TimePickerDialog(this, mTimeSetListener, iStartHour, iStartMinute, true);
        }
        else {
            alert = new TimePickerDialog(this, mTimeSetListener, iEndHour, iEndMinute, true);
        }
        alert.show();
    }

    //요일값 가져오기
    public String weekFromDate(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.MONTH, m-1);
        cal.set(Calendar.DAY_OF_MONTH, d);

        int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

        return
                day_of_week == 1 ? "일" :
                        day_of_week == 2 ? "월" :
                                day_of_week == 3 ? "화" :
                                        day_of_week == 4 ? "수" :
                                                day_of_week == 5 ? "목" :
                                                        day_of_week == 6 ? "금" :
                                                                day_of_week == 7 ? "토" : "";
    }

    /**
     * Opens the screen in create mode: there is no DisplayMode extra, and MEMO_CLASS falls back to
     * 2, so the time rows are shown. month is expected 1-based, to match the default in initData.
     */
    public static void show(Activity activity, int no, int year, int month, int day) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        intent.putExtra("NUMBER", no);
        intent.putExtra("YEAR", year);
        intent.putExtra("MONTH", month);
        intent.putExtra("DAY", day);
        activity.startActivityForResult(intent, ACTIVITY_RESULT);
    }
    /**
     * Opens an existing memo in view mode. The item's memo class decides whether times are parsed,
     * and its parcel supplies the id, title, content and time range.
     */
    public static void show(Activity activity, int no, int year, int month, int day, ScheduleMemoListItem item) {
        Intent intent = new Intent(activity, ScheduleActivity.class);
        intent.putExtra("DisplayMode", MODE_VIEW);
        intent.putExtra("NUMBER", no);
        intent.putExtra("YEAR", year);
        intent.putExtra("MONTH", month);
        intent.putExtra("DAY", day);
        intent.putExtra("MEMO_CLASS", item.MemoClass);
        intent.putExtra("ScheduleMemoListItem", item);
        activity.startActivityForResult(intent, ACTIVITY_RESULT);
    }
}
