/*
 * Tests ScheduleCalendarActivity with ScheduleActivity, where server schedule entries and local
 * memos sit side by side. The first test adds a memo, checking that an empty title is refused and
 * setting date and time through the picker dialogs. It then edits the memo's title and deletes it,
 * passing each result back to the calendar. Along the way it checks the month title, the per-day
 * markers in the grid, the day's list and what DataBaseHelper holds. The second test sets the host
 * clock late in the evening and reads the default start time of a new memo. settle pumps the main
 * looper with real pauses between rounds so background work can post back; marker and the click at
 * index 2 + day rely on three leading cells before day 1 in the month shown.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.ScheduleMemoListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCalendarActivityTest {

    @Test
    public void memoIsAddedEditedAndDeletedBesideTheServersSchedule() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        ScheduleCalendarActivity calendar = Robolectric.buildActivity(ScheduleCalendarActivity.class).setup().get();
        // setup starts asynchronous loads, so the looper is settled before the title is read.
        settle();
        TextView title = calendar.findViewById(R.id.ScheduleCalendarCurrentMonthTitle);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the + 1 in the expected title.
        assertEquals(now.get(Calendar.YEAR) + "년 " + (now.get(Calendar.MONTH) + 1) + "월", title.getText().toString());

        // add a memo: an empty title is refused, then one on 2024-05-15
        calendar.findViewById(R.id.navigation_right).performClick();
        // navigation_right on the calendar starts ScheduleActivity with this intent; the same
        // intent is used below to return the result.
        Intent add = shadowOf(calendar).getNextStartedActivity();
        ScheduleActivity memo = Robolectric.buildActivity(ScheduleActivity.class, add).setup().get();
        settle();
        ((EditText) memo.findViewById(R.id.ScheduleMemoContentEditor)).setText("5장 복습");
        // Only the body is filled in, so saving raises the enter-title alert.
        memo.findViewById(R.id.navigation_right).performClick();
        settle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(memo.getString(R.string.msg_enter_title), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.dismiss();
        memo.findViewById(R.id.ScheduleStartDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate also counts months from zero, so 4 is the fifth month.
        picker.updateDate(2024, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // starting at 00:30, which the later edit keeps
        memo.findViewById(R.id.ScheduleStartTime).performClick();
        // The time picker is opened only after the date has been set and settled.
        TimePickerDialog clock = (TimePickerDialog) ShadowDialog.getLatestDialog();
        clock.updateTime(0, 30);
        clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) memo.findViewById(R.id.ScheduleTitleText)).setText("복습");
        memo.findViewById(R.id.navigation_right).performClick();
        // A valid save finishes the memo screen at once; its result goes back on the add intent.
        assertTrue(memo.isFinishing());
        shadowOf(calendar).receiveResult(add, shadowOf(memo).getResultCode(), shadowOf(memo).getResultIntent());
        settle();

        // the calendar moved to May 2024 (the 1st is a Wednesday: 3 leading cells); the server's entries and the memo are marked
        assertEquals("2024년 5월", title.getText().toString());
        GridView grid = calendar.findViewById(R.id.ScheduleCalendarGrid);
        // Each marker counts that day's entries; the 15th shows 2, one from the server and the
        // memo.
        assertEquals("1", marker(grid, 3));
        assertEquals("2", marker(grid, 15));
        assertEquals("1", marker(grid, 24));
        assertEquals("", marker(grid, 16));

        // the 15th lists the server's entry (view only) and the memo, which is edited
        grid.getChildAt(2 + 15).performClick();
        // Cell 2 + 15 = 17 is the 15th; clicking it fills the day list below.
        ListView memos = calendar.findViewById(R.id.ScheduleDataListView);
        assertEquals(2, memos.getAdapter().getCount());
        assertEquals("휴강", ((ScheduleMemoListItem) memos.getAdapter().getItem(0)).MemoTitle);
        // Row 0 is the server's entry, which is view only; row 1 is the memo.
        ScheduleActivity view = openMemo(calendar, memos, 1);
        assertEquals("복습", ((TextView) view.findViewById(R.id.ScheduleMemoTitle)).getText().toString());
        view.findViewById(R.id.ScheduleMemoModifyBtn).performClick();
        // Settling lets the modify button switch the screen into editing before the title is
        // changed.
        settle();
        ((EditText) view.findViewById(R.id.ScheduleTitleText)).setText("6장 복습");
        view.findViewById(R.id.navigation_right).performClick();
        assertTrue(view.isFinishing());
        shadowOf(calendar).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        settle();
        assertEquals("6장 복습", ((ScheduleMemoListItem) memos.getAdapter().getItem(1)).MemoTitle);
        // stored() reads the local table, where the memo is the second of the day's rows.
        assertEquals("6장 복습", stored().get(1).MemoTitle);
        // Only the part before " ~" is the start; it keeps the 00:30 set at creation.
        assertEquals("2024-05-15, 00:30", stored().get(1).SetTime.split(" ~")[0]);

        // and deleted after confirming
        ScheduleActivity delete = openMemo(calendar, memos, 1);
        // The delete needs the button1 confirmation; after it, only the server's entry remains in
        // storage.
        delete.findViewById(R.id.ScheduleMemoDeleteBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(delete.isFinishing());
        List<ScheduleMemoListItem> left = stored();
        assertEquals(1, left.size());
        assertEquals("휴강", left.get(0).MemoTitle);
    }

    /** ScheduleActivity instrumented: its wall clock is the host clock, set here to 23:30. */
    @Test
    @Config(instrumentedPackages = "com.galleza.mlearning.activity")
    public void newMemoAfter11pmStartsAtMidnight() throws Exception {
        // Calendar.MAY is zero-based like MONTH.
        Calendar late = Calendar.getInstance();
        late.set(2024, Calendar.MAY, 15, 23, 30, 0);
        // The Config above instruments ScheduleActivity so that its clock reads this value.
        SystemClock.setCurrentTimeMillis(late.getTimeInMillis());
        ScheduleActivity memo = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        settle();
        // At 23:30 the default start shows midnight, not a time in the current hour.
        assertEquals("00시 00분", ((TextView) memo.findViewById(R.id.ScheduleStartTime)).getText().toString());
    }

    private static String marker(GridView grid, int day) {
        // With three leading cells (0, 1, 2), day 1 sits at index 3, so a day's cell is 2 + day. A
        // hidden marker reads as "", whatever text it holds.
        TextView marker = grid.getChildAt(2 + day).findViewById(R.id.ScheduleMarker);
        return marker.getVisibility() == View.VISIBLE ? marker.getText().toString() : "";
    }

    private static ScheduleActivity openMemo(Activity calendar, ListView memos, int row) throws Exception {
        // The row view is built afresh and clicked, which starts ScheduleActivity from the
        // calendar.
        memos.getAdapter().getView(row, null, memos).performClick();
        ScheduleActivity memo = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        settle();
        return memo;
    }

    private static List<ScheduleMemoListItem> stored() {
        // A new helper per call, closed right after reading; the query covers the current user and
        // the one day the tests use.
        DataBaseHelper db = new DataBaseHelper();
        List<ScheduleMemoListItem> memos = db.getScheduleMemoList(BaseScreen.getUserID(), "2024-05-15");
        db.close();
        return memos;
    }

    private static void settle() throws Exception {
        // Twenty rounds of a 50 ms real sleep and 100 ms of looper time, about 1 s of wall time
        // and 2 s of simulated time, let background threads post their results and the main looper
        // run them.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
