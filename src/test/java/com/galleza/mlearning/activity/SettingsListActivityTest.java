/*
 * Drives the settings screen end to end under Robolectric: each test builds SettingsListActivity,
 * opens a section by tapping a row of its list fragment, taps items by their SettingsItem id, and
 * answers the dialog that opens. It then checks the stored preference, the item descriptions on a
 * fresh screen, or the intent that was started. The helpers build on one another: section idles
 * the main looper so the new fragment sits in fragment_container, and click finds an item's row by
 * id before tapping it. pick and alertText act on whichever dialog came last, so each must follow
 * the click that opened its dialog. The first test needs the WithSdCard shadow; the second reaches
 * the debug login by tapping the title.
 */
package com.galleza.mlearning.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galleza.data.SettingsItem;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.views.dialogs.DebugLoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsListActivityTest {

    /** A device with a memory card: the second external files directory the storage location offers. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithSdCard extends ShadowContextImpl {
        /**
         * Returns the primary external files directory plus one registered with ShadowEnvironment,
         * so the storage location dialog offers a second row; pick(1) for FILES_LOCATION chooses
         * that one.
         */
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            return new File[] {getExternalFilesDir(type), ShadowEnvironment.addExternalDir("sdcard1")};
        }
    }

    @Test
    @Config(shadows = WithSdCard.class)
    public void itemsChangeAndKeepTheirValuesAndSupportItemsHandOverIntents() throws Exception {
        // The test server's base URL is kept to build the expected previous-version download
        // address below.
        String base = TestBackend.useServer().getBaseUrl();
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).setup().get();

        // network: version check against version.asp (59), previous version, 3G, storage location
        SettingsFragment network = section(settings, 0);
        // With the package's own version code, the server's answer is no update.
        click(network, SettingsItem.CHECK_VERSION);
        assertEquals(settings.getString(R.string.dialog_msg_update_not_available), alertText());
        // Lowering the installed versionCode to 58 puts it below the version the server reports,
        // so the same check now offers an update.
        shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionCode = 58;
        click(network, SettingsItem.CHECK_VERSION);
        assertEquals(settings.getString(R.string.dialog_msg_update_available), alertText());
        // button1 is the positive button; the started intent is taken from the queue with
        // getNextStartedActivity, which also removes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals(Uri.parse("market://details?id=com.galleza.mlearning"), shadowOf(settings).getNextStartedActivity().getData());

        Intent browser = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(base + "files/mlearning_58.apk"), "text/html");
        // Registering a ResolveInfo for exactly this intent makes the package manager report a
        // handler for it.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        click(network, SettingsItem.DOWNLOAD_PREVIOUS_VERSION);
        // The download intent is started only after background work, so the test polls instead of
        // reading it at once; filterEquals then compares action, data, type, class and categories,
        // ignoring extras.
        TestBackend.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertTrue(browser.filterEquals(shadowOf(settings).getNextStartedActivity()));

        click(network, SettingsItem.MOBILE_USAGE);
        // Row 1 turns mobile data use off, which the new screen later shows as the item's
        // description.
        pick(1);
        assertFalse(PreferenceHelper.Settings.getDataEnabled());

        File section = new File(PathHelper.getLecturesDirectory("0101A", 1));
        // Both calls must return true, so the section directory must not exist beforehand; the
        // file lets the test see whether a move happened.
        assertTrue(section.mkdirs() && new File(section, "1.ts").createNewFile());
        click(network, SettingsItem.FILES_LOCATION);
        pick(1);
        // button2 cancels, so the index stays 0 and the file stays in the old location.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick(); // cancelled: nothing changes
        assertEquals(0, PreferenceHelper.Settings.getFilesLocationIndex());
        assertTrue(section.exists());
        click(network, SettingsItem.FILES_LOCATION);
        pick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The move finishes off the main thread and only then stores index 1, so the test waits
        // before checking that the old directory is gone.
        TestBackend.waitFor(() -> PreferenceHelper.Settings.getFilesLocationIndex() == 1);
        assertFalse(section.exists());

        // player: skip seconds, background play, chroma, sync-note pen
        SettingsFragment player = section(settings, 1);
        // The default pen is checked before it is changed, so the later description shows a real
        // change.
        assertEquals("옐로우, 4pt", description(player, SettingsItem.SYNC_NOTE)); // the default pen
        click(player, SettingsItem.LECTURE_VIDEO_SEARCH);
        Dialog numbers = ShadowDialog.getLatestDialog();
        ((NumberPicker) numbers.findViewById(R.id.pref_num_picker)).setValue(2); // 0, 5, [10], ..., 120
        numbers.findViewById(R.id.ok).performClick();
        assertEquals(10, PreferenceHelper.Settings.getSkipDuration());
        click(player, SettingsItem.BACKGROUND_PLAYBACK);
        pick(0);
        assertTrue(PreferenceHelper.Settings.isBackgroundPlayback());
        click(player, SettingsItem.VIDEO_CHROMA);
        pick(1);
        assertEquals("RV16", PreferenceHelper.Settings.getVideoChroma());
        click(player, SettingsItem.SYNC_NOTE);
        Dialog pen = ShadowDialog.getLatestDialog();
        pen.findViewById(R.id.syncnote_pen_color_red).performClick();
        ((SeekBar) pen.findViewById(R.id.syncnote_pen_width)).setProgress(4);
        pen.findViewById(R.id.close).performClick();

        // a new Settings screen shows the kept values
        SettingsListActivity again = Robolectric.buildActivity(SettingsListActivity.class).setup().get();
        // A second activity reads the stored preferences again, so these descriptions prove the
        // values were saved and not only held by the first screen's items.
        assertEquals("사용안함", description(section(again, 0), SettingsItem.MOBILE_USAGE));
        assertEquals("SD카드", description(section(again, 0), SettingsItem.FILES_LOCATION));
        SettingsFragment kept = section(again, 1);
        assertEquals("10 (초)", description(kept, SettingsItem.LECTURE_VIDEO_SEARCH));
        assertEquals("사용", description(kept, SettingsItem.BACKGROUND_PLAYBACK));
        // Index 1 matches pick(1) above, which stored "RV16".
        assertEquals(SettingsItem.chromaOptions[1], description(kept, SettingsItem.VIDEO_CHROMA));
        assertEquals("레드, 5pt", description(kept, SettingsItem.SYNC_NOTE));

        // support: dial the customer centre; share; review in the store
        click(section(again, 2), SettingsItem.CUSTOMER_CENTER);
        Intent dial = shadowOf(again).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SettingsItem.customerCareOption, dial.getDataString());
        SettingsFragment rumor = section(again, 3);
        click(rumor, SettingsItem.INFORM_FRIEND);
        // The share item starts a wrapping intent; the ACTION_SEND intent travels in its
        // EXTRA_INTENT extra.
        Intent share = shadowOf(again).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Mobile learning"));
        click(rumor, SettingsItem.USER_REVIEW);
        Intent review = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        // The review item opens the https store page, unlike the market: URI used for the update.
        assertEquals("https://play.google.com/store/apps/details?id=com.galleza.mlearning", review.getDataString());
    }

    @Test
    public void elevenQuickTapsOnTheTitleOpenTheDebugLoginWhichOnlyAnAdminPasses() throws Exception {
        TestBackend.useServer();
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).setup().get();
        // Without the debug login the list has 5 sections; after an admin login it has 6.
        assertEquals(5, sectionCount(settings));

        // A non-admin id is refused with a message that names it, and an admin id with the wrong
        // password fails; only both right turn isDebuggable on.
        assertEquals("member1 invalid.", debugLogin(settings, "member1", "pass1234"));
        assertEquals("Login Failed!", debugLogin(settings, "admin_alpha", "wrong"));
        assertFalse(AppInitialize.isDebuggable());
        assertEquals("Login Success!", debugLogin(settings, "admin_alpha", "admin1234"));
        assertTrue(AppInitialize.isDebuggable());
        // A successful login finishes this screen and starts a new one; building an activity from
        // that intent gives the list with the extra section.
        assertTrue(settings.isFinishing());
        SettingsListActivity debug = Robolectric.buildActivity(SettingsListActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals(6, sectionCount(debug));
        click(section(debug, 5), SettingsItem.SERVER_INFO);
        ListView servers = ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
        // The server dialog has one row per entry of networkServersUrls.
        assertEquals(SettingsItem.networkServersUrls.length, servers.getAdapter().getCount());
    }

    /** Taps the title 11 times (10 do not open the dialog), logs in and returns the toast shown. */
    private static String debugLogin(SettingsListActivity settings, String id, String password) throws Exception {
        View title = settings.findViewById(R.id.navigation_title);
        // Ten taps must not open the dialog, which the next assertion checks before the eleventh
        // tap.
        for (int i = 0; i < 10; i++) title.performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DebugLoginDialog && ShadowDialog.getLatestDialog().isShowing());
        title.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof DebugLoginDialog && login.isShowing());
        // Clearing earlier toasts makes the wait below end on this login's toast, not on one left
        // by a previous call.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(id);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        // The dialog closes on the login tap whether or not the login succeeds.
        assertFalse(login.isShowing());
        TestBackend.waitFor(() -> ShadowToast.getLatestToast() != null);
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static int sectionCount(SettingsListActivity settings) {
        // Counts the rows of the left-hand settings list, one per section.
        return ((SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.list_fragment)).getListAdapter().getCount();
    }

    /** Taps a row of the settings list and returns the section it opens. */
    static SettingsFragment section(SettingsListActivity settings, int position) {
        SettingsListFragment list = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // getView builds a fresh row whose click listener opens the section; idling lets the
        // fragment transaction commit before fragment_container is read.
        list.getListAdapter().getView(position, null, list.getListView()).performClick();
        shadowOf(settings.getMainLooper()).idle();
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int position(SettingsFragment section, int id) {
        for (int i = 0; i < section.getListAdapter().getCount(); i++) {
            // A linear search by item id; an id missing from this section, such as SERVER_INFO
            // outside the debug section, fails with an AssertionError.
            if (((SettingsItem<?>) section.getListAdapter().getItem(i)).id == id) return i;
        }
        throw new AssertionError("no settings item " + id);
    }

    static void click(SettingsFragment section, int id) {
        section.getListAdapter().getView(position(section, id), null, section.getListView()).performClick();
        // Idles so the dialog or intent the click posts exists before the caller looks for it.
        shadowOf(section.getActivity().getMainLooper()).idle();
    }

    private static String description(SettingsFragment section, int id) {
        // Returns the description text the item holds, which is what its row displays.
        return ((SettingsItem<?>) section.getListAdapter().getItem(position(section, id))).description;
    }

    /** Picks a row of the list dialog on top. */
    private static void pick(int row) {
        ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
        // performItemClick fires the list's item click listener for that row; idling lets its
        // result post before the caller checks.
        shadowOf(rows).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String alertText() throws Exception {
        // Waits because answers such as the version check arrive asynchronously; a dismissed
        // dialog is not showing, so each call waits for a new one.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        String text = ((TextView) alert.findViewById(R.id.message)).getText().toString();
        // Dismissing here is what lets the next alertText call tell a new alert from this one.
        alert.dismiss();
        return text;
    }
}
