/*
 * Tests streaming a section and the play records the player sends. setUp puts the device on Wi-Fi,
 * makes the player's service bindable and logs the member in. The static helpers lecture,
 * streamFirstSection and alertMessage are also called from other test classes. play opens
 * VideoPlayerActivity, passes its first-run guide, waits for playback and advances the clock five
 * seconds. The tests cover a record sent on leaving the player, a course whose term is over, a
 * record queued while offline, and paused time left out of the recorded play time.
 */
package com.galleza.mlearning.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 (stream a section) and the play-record rules of ProgressRate during playback. */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** On Wi-Fi, the player's service bindable, the member logged in. */
    @Before
    public void setUp() throws Exception {
        TestBackend.setWifi(true);
        // Makes the player's service bindable so VideoPlayerActivity can play.
        TestBackend.hostPlaybackService();
        TestBackend.useServer();
        TestBackend.loginMember();
    }


    static LectureListItem lecture(String openCrsCode, int applySeq, String crsCode) {
        // Only the open-course code, apply sequence and course code vary between tests; the other
        // fields are fixed.
        return new LectureListItem("강의", "", 0, applySeq, openCrsCode, crsCode, "", 72);
    }


    /** Taps the first section's play button, chooses streaming and waits for the server's verdict. */
    static SectionListActivity streamFirstSection(ListView list) throws Exception {
        SectionListActivity activity = (SectionListActivity) list.getContext();
        // Taps the stream button of row 0; button2 of the dialog that follows chooses streaming.
        list.getAdapter().getView(0, null, list).findViewById(R.id.SectionItemPlayStream).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // The server's verdict is either a started player or an alert, so the wait ends on
        // whichever comes first.
        TestBackend.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || alertMessage() != null);
        return activity;
    }

    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and has a message view, so callers can poll it
        // safely.
        TextView message = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }

    /** Opens the player with the intent the app starts it with, past its first-run guide, until it plays. */
    private static ActivityController<VideoPlayerActivity> play(Intent intent) throws Exception {
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = controller.get();
        // The guide shows only on a first run; its two pages are tapped away in turn.
        if (player.mPlayerHelpLayout.isShowing()) {
            player.findViewById(R.id.player_help_guide1_layout).performClick();
            player.findViewById(R.id.player_help_guide2_layout).performClick();
        }
        TestBackend.waitFor(player::isPlaying);
        // Advancing the clock 5 seconds should play about 5000 ms; the check allows a second of
        // slack at 4000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(player.getPosition() >= 4000);
        // 30 * 60000 is 1,800,000 ms, the 30-minute length the progress bar uses as its maximum.
        assertEquals(30 * 60000, player.mPlaybackControlsLayout.getVideoProgressMax());
        return controller;
    }

    private Intent playerIntent(LectureListItem lecture) throws Exception {
        SectionListItem section = (SectionListItem) TestBackend.openSections(lecture).getAdapter().getItem(0);
        // Matches the LECTURE_TYPE extra of 1 put in the intent below.
        section.LectureType = 1;
        Intent intent = new Intent(app, VideoPlayerActivity.class);
        intent.putExtra("LECTURE_TYPE", 1).putExtra("LectureListItem", lecture).putExtra("SectionListItem", section);
        return intent;
    }

    @Test
    public void streamedSectionPlaysAndRecordsItsTimeUnlessTheTermEnded() throws Exception {
        SectionListActivity activity = streamFirstSection(TestBackend.openSections(lecture("O2401", 7, "0101A")));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoPlayerActivity> player = play(intent);

        // Leaving the player sends its play record; the section list then resumes at the recorded time.
        long left = System.currentTimeMillis();
        // Leaving with back must finish the player; the lifecycle calls then let it send its
        // record.
        player.get().onBackPressed();
        assertTrue(player.get().isFinishing());
        player.pause().stop().destroy();
        // The time is taken before leaving, so a last-update time at or after it proves a record
        // was sent afterwards.
        TestBackend.waitFor(() -> PreferenceHelper.Offline.getLastRateUpdateTime() >= left);
        SectionListItem first = (SectionListItem) TestBackend.openSections(lecture("O2401", 7, "0101A")).getAdapter().getItem(0);
        // Reopening the list shows the section resuming at the recorded position, at least the
        // 4000 ms played.
        assertTrue(first.SecPosition >= 4000);

        activity = streamFirstSection(TestBackend.openSections(lecture("O2301", 3, "0201B")));
        // The 0201B course's term is over, so streaming is refused with lecture_time_over and no
        // player starts.
        assertEquals(app.getString(R.string.lecture_time_over), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void periodOverDuringPlaybackPausesAndShowsTheAlert() throws Exception {
        // The term of 0201B ends while its section plays.
        VideoPlayerActivity player = play(playerIntent(lecture("O2301", 3, "0201B"))).get();

        // The record sent on pause is answered with 3: playback stays paused and ServiceDialogActivity shows the alert.
        player.pause();
        // The alert comes from an activity started on the application, not on the player, so the
        // application's queue is polled.
        TestBackend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceDialogActivity.class.getName(), alert.getComponent().getClassName());
        Robolectric.buildActivity(ServiceDialogActivity.class, alert).setup();
        assertEquals(app.getString(R.string.lecture_time_over), alertMessage());
        player.play();
        // Once the period is over, play() leaves the player paused.
        assertFalse(player.isPlaying());
    }

    @Test
    public void offlineRecordIsQueued() throws Exception {
        VideoPlayerActivity player = play(playerIntent(lecture("O2401", 7, "0101A"))).get();

        // With Wi-Fi off, the record sent on pause cannot go out and is stored in the database
        // instead.
        TestBackend.setWifi(false);
        player.pause();
        DataBaseHelper db = new DataBaseHelper();
        String queued = db.getLectureRate(BaseScreen.getUserID());
        db.close();
        assertNotNull(queued);
        // A queued record is stored as a URL marked uType=offline.
        assertTrue(queued.contains("uType=offline"));
    }

    /** The player and its helpers instrumented: their wall clock is the host clock that idleFor moves on. */
    @Test
    @Config(instrumentedPackages = {"com.galleza.player", "com.galleza.mlearning.helper"})
    public void pauseBetweenPlaysAddsNoStudyTime() throws Exception {
        VideoPlayerActivity player = play(playerIntent(lecture("O2401", 7, "0101A"))).get();
        // Offline, every record sent on pause is queued and can be summed below.
        TestBackend.setWifi(false);

        // About 70 s of play around a 5-minute pause are recorded as one minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        player.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        player.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        player.pause();
        DataBaseHelper db = new DataBaseHelper();
        double minutes = 0;
        // Reads queued records until getLectureRate returns null, adding the PlayTime number taken
        // from each URL by the regular expression.
        for (String url; (url = db.getLectureRate(BaseScreen.getUserID())) != null; ) {
            minutes += Double.parseDouble(url.replaceAll(".*PlayTime=([0-9.]+).*", "$1"));
        }
        db.close();
        // About 60 + 5 + 5 seconds of play sum to exactly 1 minute, so the 5-minute pause adds no
        // time.
        assertEquals(1, minutes, 0);
    }
}
