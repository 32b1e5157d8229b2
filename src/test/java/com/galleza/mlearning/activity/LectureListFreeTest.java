/*
 * Checks the free lecture list reached from the home screen's category buttons. A trial login
 * loads the home list, whose last row holds the category filter buttons. Tapping one starts the
 * free list activity with that category's filter value. The test then switches to a category with
 * no lectures and checks the empty view. Finally it cycles the activity through restart to reload
 * the list and checks that switching back still yields a single lecture.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.data.LectureListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.views.HomeControlsFilterLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureListFreeTest {

    @Test
    public void homeCategoryOpensTheFreeLecturesOfThatCategory() throws Exception {
        // A trial login is used, so the home screen shows the free lectures.
        TestBackend.useServer();
        TestBackend.loginTrial();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final ListView homeList = (ListView) home.findViewById(R.id.LectureListView);
        TestBackend.waitFor(() -> homeList.getAdapter() != null && homeList.getAdapter().getCount() > 0);

        // The free lecture row is followed by the category buttons.
        ListAdapter rows = homeList.getAdapter();
        // The filter buttons are the adapter's last row. It is built fresh from the adapter so it
        // can be tapped even if it is not on screen.
        View filters = rows.getView(rows.getCount() - 1, null, homeList);
        assertTrue(filters instanceof HomeControlsFilterLayout);
        filters.findViewById(R.id.home_control_filter_etc).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The tapped category reaches the free list as LectureListFilter 6. The default of -1
        // would show that the extra was missing.
        assertEquals(6, intent.getIntExtra("LectureListFilter", -1));

        ActivityController<LectureListFreeActivity> screen = Robolectric.buildActivity(LectureListFreeActivity.class, intent).setup();
        LectureListFreeActivity free = screen.get();
        final ListView list = (ListView) free.findViewById(android.R.id.list);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Only course 0900F belongs to this category.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("0900F", ((LectureListItem) list.getAdapter().getItem(0)).CrsCode);
        Button filter = (Button) free.findViewById(R.id.LectureFilterButton3);
        assertEquals("기타", filter.getText().toString());

        // Another category has no free lecture: the list says so.
        filter.performClick();
        MyListDialog dialog = (MyListDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.DialogListView)).performItemClick(null, 1, 1);
        // Idles the main looper so the selection from the dialog is applied to the button and the
        // list before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("공무원", filter.getText().toString());
        // The chosen category has no free lecture, so the adapter is empty and the empty view
        // shows the being-prepared text.
        assertEquals(0, list.getAdapter().getCount());
        TextView empty = (TextView) free.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(free.getString(R.string.lectures_being_prepared), empty.getText().toString());

        // Coming back to the screen downloads the empty list again; the categories still hold each lecture once.
        screen.pause().stop().restart().start().resume();
        // After the restart the list is downloaded again. Waiting until the empty view is visible
        // ensures the reload has finished before filtering again.
        TestBackend.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        filter.performClick();
        dialog = (MyListDialog) ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.DialogListView)).performItemClick(null, 6, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // Item 6 brings back the category from the first screen. Exactly one lecture must show:
        // the reload must not have added the lecture a second time.
        assertEquals("기타", filter.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
    }
}
