/*
 * Checks that the help and legal screens open the web browser activity on pages packaged in the
 * app's assets. Each click makes its activity record a started intent. open replays that intent
 * into a WebBrowserActivity and reads the address its WebView last loaded. The legal pages are
 * checked twice, with Wi-Fi on and then off, and the same bundled addresses are expected both
 * times.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galleza.data.DrawerItem;
import com.galleza.data.SettingsItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {

    @Test
    public void guidesAndLegalPagesOpenFromTheBundledAssets() throws Exception {
        TestBackend.useServer();
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).setup().get();

        // the user guide from the drawer, the lecture-list help from the free list's title button
        ListView drawer = settings.findViewById(R.id.drawer_listView);
        // Every drawer row whose item id is the guide id gets clicked, so the row's position in
        // the drawer does not matter.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((DrawerItem) drawer.getAdapter().getItem(i)).id == DrawerItem.DRAWER_ITEM_GUIDE) {
                shadowOf(drawer).performItemClick(i);
            }
        }
        assertEquals("file:///android_asset/user_guide.html", open(settings));
        LectureListFreeActivity free = Robolectric.buildActivity(LectureListFreeActivity.class).setup().get();
        free.findViewById(R.id.navigation_right).performClick();
        assertEquals("file:///android_asset/lecture_help.html", open(free));

        // the legal pages from the settings' last section: the bundled pages, online and offline
        SettingsFragment legal = SettingsListActivityTest.section(settings, 4);
        // items and pages are parallel arrays: index i pairs a settings item with the asset it
        // must load, e.g. LICENSE_TAC with terms.html.
        int[] items = {SettingsItem.LICENSE_EULA, SettingsItem.LICENSE_TAC, SettingsItem.LICENSE_POLICY};
        String[] pages = {"eula.html", "terms.html", "privacy_policy.html"};
        for (boolean online : new boolean[] {true, false}) {
            TestBackend.setWifi(online);
            for (int i = 0; i < 3; i++) {
                SettingsListActivityTest.click(legal, items[i]);
                assertEquals("file:///android_asset/" + pages[i], open(settings));
            }
        }
    }

    /** Opens the browser the activity started and returns the address its WebView loads; checks a bundled page exists. */
    private static String open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call picks up
        // the activity started by the next earlier click, in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        String url = shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
        if (url.startsWith("file:///android_asset/")) {
            try (InputStream in = browser.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(in.read() > 0);
            }
        }
        return url;
    }
}
