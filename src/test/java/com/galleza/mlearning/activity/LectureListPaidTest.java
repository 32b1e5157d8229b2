/*
 * Checks filtering and marking on the member's paid lecture list. Helpers open the list, pick a
 * value from a filter button's dialog and render the shown course codes as a space-separated
 * string. The test narrows the list with each of the three filters in turn, favourites one lecture
 * and hides the other, and checks the hidden tab. It then clears both marks locally and reopens
 * the list to show that the server restores them.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.Checkable;
import android.widget.ListView;

import com.galleza.android.views.dialogs.MyListDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureListPaidTest {

    /**
     * LECTURE_TYPE 1 with filter 0 matches the extras used by the continue test for the same
     * screen.
     */
    private static LectureListPaidActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureListPaidActivity.class)
                .putExtra("LECTURE_TYPE", 1).putExtra("LectureListFilter", 0);
        return Robolectric.buildActivity(LectureListPaidActivity.class, intent).setup().get();
    }

    /** Taps a filter button and picks the value in its list dialog; returns the lecture codes then shown. */
    private static String pick(LectureListPaidActivity act, int button, String value) {
        act.findViewById(button).performClick();
        MyListDialog dialog = (MyListDialog) ShadowDialog.getLatestDialog();
        int i = 0;
        while (!dialog.getItem(i).equals(value)) i++;
        ListView items = (ListView) dialog.findViewById(R.id.DialogListView);
        items.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(act);
    }

    /**
     * Joins the course codes with spaces and trims the trailing one; an empty list gives "".
     */
    private static String shown(LectureListPaidActivity act) {
        ListView list = (ListView) act.findViewById(android.R.id.list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((LectureListItem) list.getAdapter().getItem(i)).CrsCode).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void membersCoursesAreFilteredAndFavouriteAndHideAreKept() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        final LectureListPaidActivity act = open();
        final ListView list = (ListView) act.findViewById(android.R.id.list);
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("0101A 0201B", shown(act));

        // Each filter is reset to its all value before the next one is tried, so every check
        // applies a single filter to the full list of two.
        assertEquals("0201B", pick(act, R.id.LectureFilterButton1, "민법"));
        assertEquals("0101A 0201B", pick(act, R.id.LectureFilterButton1, "전체"));
        assertEquals("0101A", pick(act, R.id.LectureFilterButton2, "홍길동"));
        assertEquals("0101A 0201B", pick(act, R.id.LectureFilterButton2, "전체"));
        assertEquals("0201B", pick(act, R.id.LectureFilterButton3, "기출"));
        assertEquals("0101A 0201B", pick(act, R.id.LectureFilterButton3, "전체"));

        // The favourite and hide controls are nested views; the click goes to the inner sf_button
        // of each.
        list.getChildAt(0).findViewById(R.id.favorite_button).findViewById(R.id.sf_button).performClick();
        list.getChildAt(1).findViewById(R.id.hide_button).findViewById(R.id.sf_button).performClick();
        // Hiding 0201B drops it from the main list, leaving only the favourite 0101A.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("0101A", shown(act));
        assertTrue(PreferenceHelper.Lectures.getFavorite("0101A", "O2401"));
        // The hidden tab lists the hidden lecture and leaves Favorites unchecked.
        act.findViewById(R.id.LectureHide).performClick();
        assertEquals("0201B", shown(act));
        assertFalse(((Checkable) act.findViewById(R.id.LectureFavorites)).isChecked());

        // Kept by the server: a fresh list restores both marks.
        PreferenceHelper.Lectures.putFavorite("0101A", "O2401", false);
        PreferenceHelper.Lectures.putHidden("0201B", "O2301", false);
        act.finish();
        open();
        TestBackend.waitFor(() -> PreferenceHelper.Lectures.getFavorite("0101A", "O2401")
                && PreferenceHelper.Lectures.getHidden("0201B", "O2301"));
        // The server must restore only the marks it holds; 0101A was favourited, never hidden.
        assertFalse(PreferenceHelper.Lectures.getHidden("0101A", "O2401"));
    }
}
