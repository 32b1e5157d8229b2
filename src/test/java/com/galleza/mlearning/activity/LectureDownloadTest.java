/*
 * Exercises offline study end to end against a local learning server. It downloads sections from
 * the member's lecture, checks the stored segments, playlist and key, and plays a section offline
 * through a local proxy that releases keys and serves segments by range. It also checks the
 * offline time limit, the end of the course term, deleting downloads one or several at a time, the
 * cache cleanup in settings, and downloading lecture material. Shared helpers open the online or
 * offline section list, tap rows built fresh from the adapter, and read the text of the latest
 * alert. Each test polls with TestBackend.waitFor because downloads and deletes finish on
 * background threads.
 */
package com.galleza.mlearning.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.android.views.dialogs.MyProgressDialog;
import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.SettingsItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.player.m3u8.LspInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.LearningServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** Downloads for offline study (J13), playing them offline (J14), deleting them (J15) and lecture materials (J16). */
public class LectureDownloadTest {
    /**
     * Every test except the term-end test uses this lecture, whose term runs until far in the
     * future. Its course code 0101A names the download directories checked below.
     */
    private static final LectureListItem LECTURE = new LectureListItem("행정법 기본강의", "24/03/01~40/12/31", 0, 7, "O2401", "0101A", "", 72);
    /**
     * This must match the alert text exactly. Both the time-limit check and the term-end check
     * wait for this same message.
     */
    private static final String OFFLINE_LIMIT = "오프라인 상태에서 동영상 강의는 약 72시간 동안 학습이 가능합니다.";
    /**
     * Set in setUp from TestBackend.useServer. It is queried to confirm that the server recorded a
     * finished download.
     */
    private LearningServer server;

    /**
     * Every test starts online and logged in as the member. openOffline later switches Wi-Fi off
     * for the offline screens.
     */
    @Before
    public void setUp() throws Exception {
        TestBackend.setWifi(true);
        server = TestBackend.useServer();
        TestBackend.loginMember();
    }

    private static ListView openSections() throws Exception {
        return TestBackend.openSections(LECTURE);
    }


    /** Taps the section's play button and chooses download. */
    private static void download(ListView list, int position) {
        // The row comes from adapter.getView rather than from a child of the list, so the position
        // does not have to be laid out on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.SectionItemPlayStream).performClick();
        // The dialog that the play button just opened is taken to be the latest one, and button1
        // is its download choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    /**
     * Returns null when there is no dialog, when it is hidden or when it has no message view.
     * Predicates written as expected.equals(alertMessage()) therefore stay false instead of
     * throwing while the test waits.
     */
    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }

    /**
     * Only SecNo is set on the section, which is enough for the lookup. The result is null until a
     * download has stored its info, so it also serves as a completion check.
     */
    private static LspInfo lspInfo(int secNo) {
        SectionListItem section = new SectionListItem();
        section.SecNo = secNo;
        return new DataBaseHelper().getLspInfo(TestBackend.MEMBER, LECTURE, section);
    }

    /**
     * Two section lists are opened before anything is downloaded. The stale one still shows
     * section 1 as not downloaded, so tapping download there again must raise the overwrite
     * warning rather than start a new download.
     */
    @Test
    public void sectionDownloadsAndASecondDownloadAsksBeforeOverwriting() throws Exception {
        ListView list = openSections();
        ListView stale = openSections();
        download(list, 0);
        TestBackend.waitFor(() -> list.getContext().getString(R.string.lecture_download_complete_play_confirm).equals(alertMessage()));

        // Segments are named course_section_index. Section 1 arrives as three HLS segments,
        // numbered 0 to 2.
        String[] files = new File(PathHelper.getLecturesVideoDirectory("0101A", 1)).list();
        // File.list gives no guaranteed order, so the names are sorted before they are compared as
        // a string.
        Arrays.sort(files);
        assertEquals("[0101A_1_0.ts, 0101A_1_1.ts, 0101A_1_2.ts]", Arrays.toString(files));
        LspInfo info = lspInfo(1);
        assertEquals(LspInfo.ENCRYPTION_AES, info.getEncryptionType());
        assertTrue(info.getPlaylist().contains("0101A_1_2.ts"));
        // A 16-byte key is an AES-128 key, matching the AES encryption type asserted above.
        assertEquals(16, info.getKeyBytes().length);
        TestBackend.waitFor(() -> server.wasDownloaded(TestBackend.MEMBER, "0101A", 1));

        download(stale, 0);
        TestBackend.waitFor(() -> list.getContext().getString(R.string.lecture_exists_overwrite_warning).equals(alertMessage()));
    }

    /** With the network off, opens the downloaded lectures and picks the first; returns its section list. */
    private static ListView openOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.setWifi(false);
        Intent intent = new Intent(app, LectureListOfflineActivity.class).putExtra("LECTURE_TYPE", 1);
        LectureListOfflineActivity offline = Robolectric.buildActivity(LectureListOfflineActivity.class, intent).setup().get();
        final ListView lectures = (ListView) offline.findViewById(android.R.id.list);
        TestBackend.waitFor(() -> lectures.getAdapter() != null && lectures.getAdapter().getCount() > 0);
        for (int i = 0; i < lectures.getAdapter().getCount(); i++) {
            if (lectures.getAdapter().getItem(i) instanceof LectureListItem) {
                lectures.getAdapter().getView(i, null, lectures).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        final ListView sections = (ListView) offline.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(android.R.id.list);
        TestBackend.waitFor(() -> sections.getAdapter().getCount() > 0);
        return sections;
    }

    /** Taps the first downloaded section to play it offline. */
    private static FragmentActivity playOffline() throws Exception {
        ListView sections = openOffline();
        sections.getAdapter().getView(0, null, sections).performClick();
        return (FragmentActivity) sections.getContext();
    }

    /**
     * The status is handed back through a one-element array because the method already returns the
     * body. The response code is read before the stream is opened, and the body is copied in 4 KB
     * chunks until read reports the end.
     */
    private static byte[] get(String url, String range, int[] status) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        status[0] = c.getResponseCode();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            return o.toByteArray();
        }
    }

    @Test
    public void downloadedSectionPlaysOfflineThroughTheKeyProxy() throws Exception {
        // The playback service must be hosted before the download so that the offline player can
        // reach the key proxy.
        TestBackend.hostPlaybackService();
        download(openSections(), 0);
        TestBackend.waitFor(() -> lspInfo(1) != null);

        FragmentActivity offline = playOffline();
        Intent play = shadowOf(offline).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        // Both help guide layouts are tapped before the test waits for playback to start.
        player.findViewById(R.id.player_help_guide1_layout).performClick();
        player.findViewById(R.id.player_help_guide2_layout).performClick();
        TestBackend.waitFor(player::isPlaying);

        // The renderer's playlist points at the key proxy: the key it releases opens the downloaded segment.
        String dir = PathHelper.getLecturesVideoDirectory("0101A", 1);
        String list = new String(Files.readAllBytes(new File(dir, "stream.m3u8").toPath()), "UTF-8");
        // Captures the local key URI for course 0101A section 1 from the playlist written next to
        // the segments. The assertion message below is the whole playlist, shown if the pattern
        // fails.
        Matcher key = Pattern.compile("URI=\"(http://[^\"]+/0101A/1)\"").matcher(list);
        assertTrue(list, key.find());
        int[] status = new int[1];
        byte[] segment = Files.readAllBytes(new File(dir, "0101A_1_0.ts").toPath());
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key bytes come from the proxy itself, so a successful decryption of segment 0 shows
        // that the proxy returned the key of the matching section.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(get(key.group(1), null, status), "AES"), new IvParameterSpec(new byte[16]));
        assertTrue(new String(aes.doFinal(segment), "UTF-8").contains("행정법 총론 / part 1"));
        // Another section's key is not released.
        assertFalse(Arrays.equals(get(key.group(1), null, status), get(key.group(1).replace("/0101A/1", "/0101A/2"), null, status)));
        // Segments are served whole and in ranges.
        String segmentUrl = key.group(1) + "/0101A_1_0.ts";
        assertArrayEquals(segment, get(segmentUrl, null, status));
        // HTTP ranges are inclusive: bytes=16-47 asks for 32 bytes, which is copyOfRange(16, 48),
        // and the server must answer 206 Partial Content.
        assertArrayEquals(Arrays.copyOfRange(segment, 16, 48), get(segmentUrl, "bytes=16-47", status));
        assertEquals(206, status[0]);
        // A suffix range such as bytes=-16 asks for the last 16 bytes, from segment.length - 16 to
        // the end.
        assertArrayEquals(Arrays.copyOfRange(segment, segment.length - 16, segment.length), get(segmentUrl, "bytes=-16", status));
        assertEquals(206, status[0]);

        // Past the offline hours since the last online record, play is refused.
        PreferenceHelper.Offline.putLastRateUpdateTime(System.currentTimeMillis() - 73L * 3600 * 1000);
        playOffline();
        TestBackend.waitFor(() -> OFFLINE_LIMIT.equals(alertMessage()));
    }

    @Test
    public void offlinePlayIsRefusedAfterTheTermEnds() throws Exception {
        // Formats yesterday, 86 400 000 ms back, in the yy/MM/dd form of the lecture's term
        // string. Locale.ENGLISH keeps the digits ASCII. With the term ending yesterday, offline
        // play must be refused.
        String yesterday = new SimpleDateFormat("yy/MM/dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 86400000L));
        download(TestBackend.openSections(new LectureListItem("행정법 기본강의", "24/03/01~" + yesterday, 0, 7, "O2401", "0101A", "", 72)), 0);
        TestBackend.waitFor(() -> lspInfo(1) != null);

        FragmentActivity offline = playOffline();
        TestBackend.waitFor(() -> OFFLINE_LIMIT.equals(alertMessage()));
        // A refused play starts no activity, so no intent is queued.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    /**
     * A section counts as downloaded only when its directory exists and the database still has a
     * row for it. The delete checks below need both to be gone.
     */
    private static boolean downloaded(int secNo) {
        return new File(PathHelper.getLecturesDirectory("0101A", secNo)).exists() && new DataBaseHelper()
                .getSectionListItemCount(TestBackend.MEMBER, "0101A", secNo) > 0;
    }

    @Test
    public void sectionsDownloadedTogetherAreDeletedOneOrSeveralAndSettingsRemovesLeftovers() throws Exception {
        // Download mode: the three selected sections (HLS, HLS, MP4) download one after another.
        ListView list = openSections();
        View root = list.getRootView();
        // This button switches the list into download mode, where each row's select control marks
        // it for the download-all button.
        root.findViewById(R.id.SectionListBtn).performClick();
        for (int i = 0; i < 3; i++) list.getAdapter().getView(i, null, list).findViewById(R.id.SectionItemSelect).performClick();
        root.findViewById(R.id.SectionListDownloadAll).performClick();
        TestBackend.waitFor(() -> downloaded(1) && downloaded(2) && downloaded(3));
        assertEquals(LspInfo.ENCRYPTION_AES, lspInfo(2).getEncryptionType());
        // Section 3 is the MP4 one, so it is stored with MES encryption instead of AES.
        assertEquals(LspInfo.ENCRYPTION_MES, lspInfo(3).getEncryptionType());
        assertTrue(new File(PathHelper.getLecturesVideoDirectory("0101A", 3), "0101A_sd_3.mp4").length() > 0);

        // A partial download left without its row goes with the temporary files; downloaded sections stay.
        File leftover = new File(PathHelper.getLecturesVideoDirectory("0101A", 4), "0101A_4_0.ts");
        // Creates a segment for section 4 with no database row. Both calls must succeed for the
        // setup to be valid.
        assertTrue(leftover.getParentFile().mkdirs() && leftover.createNewFile());
        SettingsListActivity settings = Robolectric.buildActivity(SettingsListActivity.class).setup().get();
        SettingsListFragment titles = (SettingsListFragment) settings.getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        // Opens the first settings title, then idles the looper so the detail fragment is attached
        // before it is looked up.
        titles.getListAdapter().getView(0, null, titles.getListView()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment section = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Clicks the cache management row by its id rather than its position.
        for (int i = 0; i < section.getListAdapter().getCount(); i++) {
            if (((SettingsItem<?>) section.getListAdapter().getItem(i)).id == SettingsItem.CACHE_MANAGEMENT) {
                section.getListAdapter().getView(i, null, section.getListView()).performClick();
            }
        }
        TestBackend.waitFor(() -> settings.getString(R.string.dialog_msg_cache_cleared).equals(alertMessage()));
        // The cache cleanup must remove the orphaned section 4 directory and keep sections 1 to 3,
        // which have rows.
        assertFalse(new File(PathHelper.getLecturesDirectory("0101A", 4)).exists());
        assertTrue(downloaded(1) && downloaded(2) && downloaded(3));

        // One section by its delete button.
        ListView sections = openOffline();
        // Row 2 is section 3. Its single delete button opens a confirmation whose button1 is
        // tapped next.
        sections.getAdapter().getView(2, null, sections).findViewById(R.id.SectionListDeleteSingleBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        TestBackend.waitFor(() -> !downloaded(3) && sections.getAdapter().getCount() == 2);
        assertFalse(new File(PathHelper.getLecturesDirectory("0101A", 3)).exists());

        // Several: the selected ones; with none selected it asks for one first.
        View offlineRoot = sections.getRootView();
        // With no section selected, the multi-delete button shows the select-at-least-one alert
        // instead of deleting.
        offlineRoot.findViewById(R.id.SectionListDeleteManyBtn).performClick();
        TestBackend.waitFor(() -> settings.getString(R.string.offline_lecture_delete_all_select_least_one).equals(alertMessage()));
        offlineRoot.findViewById(R.id.SectionListSelectAll).performClick();
        offlineRoot.findViewById(R.id.SectionListDeleteManyBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // The lecture row goes after the last section's row, on the same background thread.
        TestBackend.waitFor(() -> !downloaded(1) && !downloaded(2)
                && new DataBaseHelper().getLectureListItemCount(TestBackend.MEMBER, "0101A") == 0);
    }

    /**
     * Taps the material button on section 1, picks the first file in the dialog and waits for it
     * to appear under the public Downloads folder. The path there is built from the app name, the
     * lecture title and the section title.
     */
    @Test
    public void sectionMaterialDownloadsToTheDownloadsFolder() throws Exception {
        ListView list = openSections();
        list.getAdapter().getView(0, null, list).findViewById(R.id.SectionItemFile).performClick();
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.DialogListView);
        assertEquals("lecture1.txt", files.getAdapter().getItem(0).toString());
        shadowOf(files).performItemClick(0);
        // A progress dialog is shown while the material downloads and is closed when the file is
        // written, as checked at the end.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                list.getContext().getString(R.string.app_name) + "/행정법 기본강의/1. 행정법 총론/lecture1.txt");
        TestBackend.waitFor(file::exists);
        assertEquals("행정법 총론 요약\n1. 법치행정\n2. 행정의 법원\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
