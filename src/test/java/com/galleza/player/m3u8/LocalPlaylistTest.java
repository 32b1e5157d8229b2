/*
 * Sets up a downloaded, encrypted HLS lecture on disk and in the database, then lets
 * VideoPlayerActivity play it. The test checks that the playlist written for playback points its
 * key and segments at a loopback proxy. It then fetches from that proxy and expects the stored key
 * and segment bytes back. Setup order matters: the server, playback service and member login come
 * first, then the files and the LspInfo row, then the player.
 */
package com.galleza.player.m3u8;

import android.app.Application;
import android.content.Intent;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.VideoPlayerActivity;
import com.galleza.mlearning.helper.PathHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: a downloaded HLS playlist, stored as LspInfo keeps it, is rewritten for the local key proxy when played. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistTest {

    /**
     * Two segments, of 600 and 300 seconds, and an AES-128 key whose URI is on the remote host;
     * none of these addresses may survive in the played playlist.
     */
    private static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:600\n#EXT-X-MEDIA-SEQUENCE:0\n"
            + "#EXT-X-KEY:METHOD=AES-128,URI=\"https://learning.example/HlsKey.asp?c=0101A&s=1&tk=ab\"\n"
            + "#EXTINF:600,\nhttps://learning.example/seg/0101A_1_0.ts\n#EXTINF:300,\nhttps://learning.example/seg/0101A_1_1.ts\n#EXT-X-ENDLIST\n";

    @Test
    public void playedPlaylistAsksTheLocalProxyForKeyAndSegments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestBackend.hostPlaybackService();
        TestBackend.useServer();
        TestBackend.loginMember();

        // Stored as PlayListDownloader stores a download of section 1 of 0101A.
        String videoDir = PathHelper.getLecturesVideoDirectory("0101A", 1);
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        // The playlist is kept in the form Playlist gives for section 1 of 0101A under that
        // section's video directory.
        String stored = Playlist.parse(PLAYLIST).toString(videoDir, "0101A", 1);
        Files.createDirectories(Paths.get(videoDir));
        byte[] segment = "encrypted segment".getBytes(StandardCharsets.US_ASCII);
        // Both segment files hold the same bytes, so fetching one of them checks the proxy's file
        // serving.
        Files.write(Paths.get(videoDir, "0101A_1_0.ts"), segment);
        Files.write(Paths.get(videoDir, "0101A_1_1.ts"), segment);
        DataBaseHelper db = new DataBaseHelper();
        // The row ties the stored playlist and the 16-byte key to the logged-in member's user id,
        // lecture 0101A and section 1.
        db.insertLspInfo(new LspInfo(BaseScreen.getUserID(1), "0101A", 1, stored, new ByteArrayInputStream(key)));
        db.close();

        LectureListItem lecture = new LectureListItem("행정법 기본강의", "", 0, 7, "O2401", "0101A", "", 72);
        SectionListItem section = new SectionListItem();
        section.SecNo = 1;
        section.LectureType = 1;
        section.SecUrl = PathHelper.getLecturesDirectory("0101A", 1);
        Intent intent = new Intent(app, VideoPlayerActivity.class).putExtra("LECTURE_TYPE", 1)
                .putExtra("LectureListItem", lecture).putExtra("SectionListItem", section);
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Once the player is loaded, stream.m3u8 must already be written in the video directory.
        TestBackend.waitFor(player.mVideoPlayerLayout::isPlayerLoaded);

        String played = new String(Files.readAllBytes(Paths.get(videoDir, "stream.m3u8")), StandardCharsets.UTF_8);
        Matcher proxy = Pattern.compile("URI=\"(http://127\\.0\\.0\\.1:\\d+/0101A/1)\"").matcher(played);
        // Passing the playlist as the message shows its whole text when an assertion fails.
        assertTrue(played, proxy.find());
        assertTrue(played, played.contains("\n" + proxy.group(1) + "/0101A_1_0.ts\n"));
        assertTrue(played, played.contains("\n" + proxy.group(1) + "/0101A_1_1.ts\n"));
        // The proxy answers both: the key (to the logged-in member who downloaded it) and the segment file.
        assertArrayEquals(key, fetch(proxy.group(1)));
        assertArrayEquals(segment, fetch(proxy.group(1) + "/0101A_1_0.ts"));
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            // read returns -1 at the end of the stream and never 0 for a 256-byte buffer, so the
            // loop stops only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
