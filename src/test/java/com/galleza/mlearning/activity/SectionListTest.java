/*
 * Walks from HomeActivity into SectionListActivity for a lecture with offline study on record. It
 * checks each section's title, progress and percent; the course notice dialog; the file list,
 * which only the first section has; the sub-note launch; and, with wifi on, that a second
 * streaming attempt shows the wait wheel at the same size as the first.
 */
package com.galleza.mlearning.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.android.views.dialogs.MyProgressWheelDialog;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SectionListTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void lectureFromHomeShowsItsSectionsWithProgressNoticeFilesAndSubNotes() throws Exception {
        TestBackend.useServer();
        TestBackend.loginTrial();
        TestBackend.loginMember();
        // Recording offline study before HomeActivity starts gives the first section the progress
        // checked below.
        TestBackend.studiedOffline("0101A", "O2401", 7, 1, 12f, 300);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView homeList = (ListView) home.findViewById(R.id.LectureListView);
        // The adapter may still be null at first; the wait needs more than one row because row 1
        // is the one clicked.
        TestBackend.waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getCount() > 1);
        ListAdapter rows = homeList.getAdapter();
        rows.getView(1, null, homeList).performClick();
        // Clicking the home row starts SectionListActivity; its intent is reused to build that
        // screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionListActivity.class.getName(), intent.getComponent().getClassName());

        SectionListActivity act = Robolectric.buildActivity(SectionListActivity.class, intent).setup().get();
        final ListView list = (ListView) act.findViewById(android.R.id.list);
        // Four sections in the adapter and more than one child laid out, so getChildAt(0) and
        // getChildAt(1) exist.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 1);
        View first = list.getChildAt(0);
        assertEquals("1강. 행정법 총론", text(first, R.id.SectionItemTitle));
        assertEquals("12분/30분", text(first, R.id.SectionItemProgress));
        // 12 of 30 minutes gives 12 / 30 = 40%.
        assertEquals("40%", text(first, R.id.SectionItemProgressPercent));
        assertEquals("0%", text(list.getChildAt(1), R.id.SectionItemProgressPercent));

        act.findViewById(R.id.LectureCrsName).performClick();
        // The notice dialog appears only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("5월 3일 중간평가가 있습니다.", text(notice.getWindow().getDecorView(), R.id.message));
        notice.dismiss();

        // Only the first section has files.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.SectionItemFile).getVisibility());
        // The second row's file icon is INVISIBLE; the first row's opens a MyListDialog whose
        // first item is the file name.
        first.findViewById(R.id.SectionItemFile).performClick();
        MyListDialog files = (MyListDialog) ShadowDialog.getLatestDialog();
        assertEquals("lecture1.txt", files.getItem(0));
        files.dismiss();

        first.findViewById(R.id.SectionItemSubNote).performClick();
        // The sub-note icon starts SubNoteActivity, not a dialog.
        assertEquals(SubNoteActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

        // streaming first asks the server under the wait wheel; a second try shows that wheel at the same size
        TestBackend.setWifi(true);
        View stream = first.findViewById(R.id.SectionItemPlayStream);
        stream.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // getNextStartedActivity consumes the intent, so the second attempt's start is not counted
        // here.
        TestBackend.waitFor(() -> shadowOf(act).getNextStartedActivity() != null);
        View box = ((MyProgressWheelDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_wrapper);
        // The wrapper's layout weight stands for the wheel's size in the dialog.
        float size = ((LinearLayout.LayoutParams) box.getLayoutParams()).weight;
        stream.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The weight must match exactly (delta 0) after the second attempt.
        assertEquals(size, ((LinearLayout.LayoutParams) box.getLayoutParams()).weight, 0f);
    }
}
