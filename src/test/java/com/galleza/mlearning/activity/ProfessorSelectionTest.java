/*
 * Checks the paid-lecture list's web button end to end. LectureListPaidActivity opens
 * WebBrowserActivity for a result, and the browser loads a login-cookie page from the test server.
 * Because the shadow WebView only records URLs, the test fetches that page itself, sends the save
 * request the page's form would send, and calls the page's "android" JavaScript bridge as the
 * page's reply asks. The browser's result is then handed back to the list, which reloads from two
 * rows to three.
 */
package com.galleza.mlearning.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfessorSelectionTest {

    /** What the WebView fetches: the page at the url. */
    private static String fetch(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8; try-with-resources closes the
        // stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void webButtonOpensTheProfessorPageAndSavingReloadsTheList() throws Exception {
        TestBackend.useServer();
        TestBackend.loginMember();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureListPaidActivity.class)
                .putExtra("LECTURE_TYPE", 1).putExtra("LectureListFilter", 0);
        // Built with the intent above, so onCreate sees both extras.
        LectureListPaidActivity paid = Robolectric.buildActivity(LectureListPaidActivity.class, intent).setup().get();
        final ListView list = (ListView) paid.findViewById(android.R.id.list);
        // The adapter is null until the first load, so the wait checks it before counting the two
        // rows.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        View webButton = paid.findViewById(R.id.other_right);
        assertEquals(View.VISIBLE, webButton.getVisibility());
        webButton.performClick();
        // Consumes the browser's intent and its request code. The code must be ACTIVITY_RESULT for
        // the list to treat the returned result as the browser's.
        ShadowActivity.IntentForResult web = shadowOf(paid).getNextStartedActivityForResult();
        assertEquals(LectureListPaidActivity.ACTIVITY_RESULT, web.requestCode);

        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, web.intent).setup().get();
        ShadowWebView webView = shadowOf((WebView) browser.findViewById(R.id.webView));
        String url = webView.getLastLoadedUrl();
        // The URL is passed as the failure message, so a wrong address shows up in the report.
        assertTrue(url, url.startsWith(TestBackend.useServer().getBaseUrl() + "LoginSetCookie.asp?"));
        String page = fetch(url);
        assertTrue(page, page.contains("변학도"));

        // The member ticks a professor and saves; the page answers with android.saveAndClose().
        Matcher sid = Pattern.compile("name='sid' value='([^']*)'").matcher(page);
        // The pattern captures the value of the page's single-quoted sid field; the save needs it.
        assertTrue(sid.find());
        // The loaded URL's query is swapped for the save request's parameters, with the sid taken
        // from the page.
        String saved = fetch(url.substring(0, url.indexOf('?')) + "?act=save&open=P2401&crs=0302C&sid=" + sid.group(1));
        assertTrue(saved, saved.contains("android.saveAndClose()"));
        ((LectureListPaidActivity.AndroidBridge) webView.getJavascriptInterface("android")).saveAndClose();
        // saveAndClose finishes the browser and sets its result, which is read next.
        assertTrue(browser.isFinishing());

        // receiveResult delivers the browser's code and intent to the list as the answer to the
        // request that web.intent started.
        shadowOf(paid).receiveResult(web.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // Saving a professor makes the reloaded list grow from 2 to 3 rows.
        TestBackend.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
    }
}
