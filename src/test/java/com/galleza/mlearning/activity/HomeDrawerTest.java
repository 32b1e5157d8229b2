/*
 * Tests the trial login, the side drawer and logging out from HomeActivity against the local
 * server. The trial login is logged in but not paid, and its drawer lists nine item ids. The
 * member's drawer has eleven rows, and each row starts its screen. Logging out through the right
 * navigation button clears the login state, cuts the lecture list to two rows and brings back the
 * nine-item drawer, where a login-only entry shows an alert instead of starting a screen. home
 * builds a visible HomeActivity and waits for the drawer adapter; drawerIds reads the drawer's ids
 * in row order.
 */
package com.galleza.mlearning.activity;

import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.DrawerItem;
import com.galleza.data.MainLectureItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trial login (J3), logging out from Home (J4) and the side drawer (J6). */
@RunWith(RobolectricTestRunner.class)
public class HomeDrawerTest {

    @Test
    public void theFreeButtonLogsInTheTrialWithoutPaidItems() throws Exception {
        TestBackend.useServer();
        TestBackend.loginTrial();
        assertTrue(BaseScreen.getLoginCheck());
        assertFalse(BaseScreen.isPaidUser());
        assertEquals("mltests", BaseScreen.getUserID());

        HomeActivity home = home();
        assertEquals(Arrays.asList(2, 3, 4, 6, 7, 8, 9, 10, 11), drawerIds(home));
    }

    @Test
    public void theDrawerOpensEachScreenAMemberMaySee() throws Exception {
        TestBackend.useServer();
        TestBackend.loginTrial(); // as the first start does
        TestBackend.loginMember();
        HomeActivity home = home();
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // Tapping the navigation button starts the drawer sliding open; the loop below moves it
        // along.
        home.findViewById(R.id.navigation_drawer).performClick();
        TestBackend.waitFor(() -> {
            drawer.computeScroll(); // the drawer slides per drawn frame; the host draws none
            return drawer.isDrawerOpen(Gravity.LEFT);
        });

        Class<?>[] screens = {LectureListPaidActivity.class, LectureListFreeActivity.class, NewsListActivity.class,
                InformationListActivity.class, SubNoteListActivity.class, LectureListOfflineActivity.class,
                DailyTestActivity.class, ScheduleCalendarActivity.class, WebBrowserActivity.class,
                QnaListActivity.class, SettingsListActivity.class};
        ListView list = (ListView) home.findViewById(R.id.drawer_listView);
        // The member sees all 11 entries, in the order of screens.
        assertEquals(screens.length, list.getCount());
        for (int i = 0; i < screens.length; i++) {
            // Each click starts one screen, and getNextStartedActivity removes that screen's
            // intent before the next click.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutReloadsHomeWithoutTheMembersLectures() throws Exception {
        TestBackend.useServer();
        TestBackend.loginTrial(); // as the first start does
        TestBackend.loginMember();
        final HomeActivity home = home();
        final ListView lectures = (ListView) home.findViewById(R.id.LectureListView);
        TestBackend.waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() > 0);
        assertEquals("0101A", ((MainLectureItem) lectures.getAdapter().getItem(1)).CrsCode);

        // Logging out takes effect within this click, because the checks below run without any
        // wait.
        home.findViewById(R.id.navigation_right).performClick();
        assertFalse(BaseScreen.getLoginCheck());
        assertFalse(PreferenceHelper.Auth.wasLoggedIn());
        assertEquals(2, lectures.getAdapter().getCount()); // the sample header and its filter row only
        assertEquals(-99, ((MainLectureItem) lectures.getAdapter().getItem(1)).LectureType);

        // Logged out, the drawer hides the paid items and a screen behind login says so.
        assertEquals(Arrays.asList(2, 3, 4, 6, 7, 8, 9, 10, 11), drawerIds(home));
        ListView list = (ListView) home.findViewById(R.id.drawer_listView);
        // Position 2 holds item id 4 in the logged-out list above; that entry needs login, so no
        // activity starts and an alert shows instead.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Idles so the alert's dialog fragment is committed and shown before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("로그인 후 사용가능한 메뉴입니다.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    private static HomeActivity home() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        final ListView list = (ListView) home.findViewById(R.id.drawer_listView);
        // Waits for the drawer list's adapter, so callers can read its rows.
        TestBackend.waitFor(() -> list.getAdapter() != null);
        return home;
    }

    private static List<Integer> drawerIds(HomeActivity home) {
        ListView list = (ListView) home.findViewById(R.id.drawer_listView);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            ids.add(((DrawerItem) list.getItemAtPosition(i)).id);
        }
        return ids;
    }
}
