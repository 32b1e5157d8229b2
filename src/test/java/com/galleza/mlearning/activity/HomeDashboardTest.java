/*
 * Logs in the trial account and then the member, opens HomeActivity and waits until the banner
 * pager has two pages and the lecture list is filled. It then checks that the indicator shows and
 * that the first banner opens a browser VIEW intent for a board URL. It also checks that the
 * lecture list's item 1 is course 0101A with two sections, and that each of the eight shortcuts,
 * four per pager page, starts its screen.
 */
package com.galleza.mlearning.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.galleza.data.MainLectureItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {

    @Test
    public void homeShowsBannersShortcutsAndTheMembersRecentLectures() throws Exception {
        TestBackend.useServer();
        TestBackend.loginTrial();
        TestBackend.loginMember();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        final ViewPager banners = (ViewPager) home.findViewById(R.id.home_banner_pager_view);
        final ListView lectures = (ListView) home.findViewById(R.id.LectureListView);
        TestBackend.waitFor(() -> banners.getAdapter().getCount() == 2 && lectures.getAdapter() != null
                && lectures.getAdapter().getCount() > 0);
        CirclePageIndicator indicator = (CirclePageIndicator) home.findViewById(R.id.home_banner_pager_indicator);
        assertTrue(indicator.isShown());

        // findViewWithTag(0) finds the first banner page by its Integer tag.
        banners.findViewWithTag(0).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("BoardView.asp?device=ML&bbsid=3399&ID=2"));

        MainLectureItem first = (MainLectureItem) lectures.getAdapter().getItem(1);
        assertEquals("0101A", first.CrsCode);
        assertEquals(2, first.SectionsList.size());

        ViewPager shortcuts = (ViewPager) home.findViewById(R.id.home_control_pager_view);
        Class<?>[] screens = {NewsListActivity.class, LectureListFreeActivity.class, SubNoteListActivity.class,
                LectureListOfflineActivity.class, DailyTestActivity.class, ScheduleCalendarActivity.class,
                WebBrowserActivity.class, QnaListActivity.class};
        int[] items = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        // i / 4 picks the pager page by its tag and i % 4 picks the item on it: i = 5 gives page
        // 1, item2, which must start ScheduleCalendarActivity.
        for (int i = 0; i < screens.length; i++) {
            View page = shortcuts.findViewWithTag(i / 4);
            page.findViewById(items[i % 4]).performClick();
            // getNextStartedActivity consumes each intent, so every check sees only the latest
            // click's intent.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
