/*
 * Checks the daily test gate and its page. For a guest, DailyTestActivity.show returns false and
 * starts nothing; after a member logs in it returns true and starts the screen. There a subject
 * row opens DailyTestFragment, whose WebView must be visible and must have loaded the server's
 * oneday_test page for that subject's category. The test then fetches that URL itself and looks
 * for a known question in the HTML.
 */
package com.galleza.mlearning.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DailyTestActivityTest {

    @Test
    public void aSubjectOpensTheServersQuizPageOfItsCategory() throws Exception {
        TestBackend.useServer();
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertFalse(DailyTestActivity.show(home));
        assertNull(shadowOf(home).getNextStartedActivity());

        TestBackend.loginMember();
        assertTrue(DailyTestActivity.show(home));
        DailyTestActivity activity = Robolectric.buildActivity(DailyTestActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        ListView list = ((DailyTestListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.list_fragment)).getListView();
        // Expects 15 rows in all.
        assertEquals(2 + 6 + 7, list.getAdapter().getCount());
        View row = null;
        // Builds every row and keeps the last one whose title view exists and matches; if none
        // does, row stays null and the click below throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            TextView title = v.findViewById(R.id.DailyTestItemTitleText);
            if (title != null && "부동산공법".contentEquals(title.getText())) row = v;
        }
        row.performClick();
        // Idles so the click's fragment transaction commits before fragment_container is read.
        shadowOf(activity.getMainLooper()).idle();

        DailyTestFragment test = (DailyTestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        WebView web = test.getView().findViewById(R.id.DailyTestWebView);
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/CM/oneday_test.asp?") && url.contains("domainname=landspa") && url.contains("Cate=A3"));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes next() return the whole stream as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page, page.contains("헌법 개정안의 공고 기간은?"));
        }
    }
}
