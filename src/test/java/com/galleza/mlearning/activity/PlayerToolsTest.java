/*
 * Robolectric tests that drive VideoPlayerActivity while it streams the first section of a
 * lecture, one test per group of player tools: speed, seek, A-B repeat and locks; bookmarks;
 * handwritten notes; brightness; lesson-plan pages; and sub-notes. Each test reaches the player
 * the way a member would, through openPlayer, which clicks the section list's stream button and
 * builds the started activity. Each test then waits on playing and moves time forward with play or
 * playPast, since the player's position only advances with the main looper's clock. The controller
 * field belongs to the latest opened player, so a test that reopens the section calls leave first
 * to take the old player through pause, stop and destroy. Positions are in milliseconds and are
 * compared with tolerances, because the clock moves in whole seconds.
 */
package com.galleza.mlearning.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.LectureListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.helper.SystemUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17: the player's tools on a streamed section (0101A section 1), each group through the buttons the player offers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerToolsTest {

    /**
     * Set by each openPlayer and used by leave; a second openPlayer replaces it, so leave must
     * come before a reopen.
     */
    private ActivityController<VideoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Before every test: the test server, a hosted playback service, wifi on and a logged-in
        // member, all of which openPlayer relies on to reach a playing stream.
        TestBackend.setWifi(true);
        TestBackend.hostPlaybackService();
        TestBackend.useServer();
        TestBackend.loginMember();
    }

    /** Streams section 1 of 0101A from its section list (play button, streaming) and closes the first-run guide. */
    private VideoPlayerActivity openPlayer() throws Exception {
        LectureListItem lecture = new LectureListItem("행정법 기본강의", "", 0, 7, "O2401", "0101A", "", 72);
        // openSections hands back the section ListView for this lecture; its context is the
        // SectionListActivity whose started intents are read below.
        ListView list = TestBackend.openSections(lecture);
        SectionListActivity sections = (SectionListActivity) list.getContext();
        // getView builds row 0 afresh, so the click reaches that row's own stream button without
        // the list having laid it out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.SectionItemPlayStream).performClick();
        // Pressing button2 on the dialog the stream button raises is the step after which the
        // section list starts the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still receives it.
        TestBackend.waitFor(() -> shadowOf(sections).peekNextStartedActivity() != null);
        // setup takes the player through create, start and resume with the section list's own
        // intent.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(sections).getNextStartedActivity()).setup();
        VideoPlayerActivity player = controller.get();
        // The guide is closed only when it shows, so a reopen within the same test, when the guide
        // is absent, skips both clicks.
        if (player.findViewById(R.id.player_help_layout).getVisibility() == View.VISIBLE) {
            player.findViewById(R.id.player_help_guide1_layout).performClick();
            player.findViewById(R.id.player_help_guide2_layout).performClick();
        }
        return player;
    }

    /** Back leaves the player (once it has played a moment), which the host then stops. */
    private void leave(VideoPlayerActivity player) {
        // The player is left only after two seconds of clock have passed.
        play(2);
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // A finishing activity runs no lifecycle callbacks on its own under Robolectric, so the
        // controller drives them until the player is destroyed.
        controller.pause().stop().destroy();
    }

    private static VideoPlayerActivity playing(VideoPlayerActivity player) throws Exception {
        // Blocks until isPlaying is true, then returns the same player so calls can chain as
        // playing(openPlayer()).
        TestBackend.waitFor(player::isPlaying);
        return player;
    }

    /** Lets the renderer play on for the given seconds (the player's clock). */
    private static void play(int seconds) {
        // idleFor advances the paused main looper's clock and runs every task due within it, so
        // playback moves by simulated seconds, not wall time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void playPast(VideoPlayerActivity player, int position) {
        // Seconds still needed to pass the position, plus two. Example: a target of 10000 ms with
        // the player at 4000 gives 6000/1000 + 2 = 8 seconds; a target already passed gives 0 + 2.
        // The two extra seconds cover the remainder that integer division drops.
        play(Math.max(0, position - player.getPosition()) / 1000 + 2);
    }

    private static void click(VideoPlayerActivity player, int id) {
        player.findViewById(id).performClick();
    }

    private static boolean visible(VideoPlayerActivity player, int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Pixels the note canvas shows. */
    private static int ink(View canvas) {
        // The view is drawn into an ARGB_8888 bitmap of its own size, so it must already be laid
        // out: createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only a fully transparent pixel reads as 0, so any drawn stroke, whatever its
                // colour, adds to the count.
                if (bitmap.getPixel(x, y) != 0) count++;
            }
        }
        return count;
    }

    /**
     * Each check starts from the state the one before it left behind: the raised speed is still on
     * during the seeks, and the repeat runs at that speed.
     */
    @Test
    public void speedSeekRepeatAndLocks() throws Exception {
        VideoPlayerActivity player = playing(openPlayer());
        // Ten seconds at normal speed first, so the later gain can be told apart from the starting
        // rate.
        play(10);
        int before = player.getPosition();
        click(player, R.id.player_button_speed_up);
        assertEquals("1.1x", text(player.getWindow().getDecorView(), R.id.player_button_speed));
        play(10);
        // At 1.1x, 10 seconds of clock move the position 10 × 1.1 = 11 s, that is 11000 ms, give
        // or take 300.
        assertEquals(before + 11000, player.getPosition(), 300);

        // seek by the set seconds (30 by default)
        before = player.getPosition();
        // The 1200 ms tolerance absorbs the one second of play(1) after the seek, which moves the
        // position a further 1.1 s at the raised speed.
        click(player, R.id.player_button_next);
        play(1);
        assertEquals(before + 30000, player.getPosition(), 1200);
        before = player.getPosition();
        click(player, R.id.player_button_previous);
        play(1);
        assertEquals(before - 30000, player.getPosition(), 1200);

        // A-B repeat: past B the player goes back to A
        click(player, R.id.player_button_repeat);
        // The first press marks A at the current position; the second press, after five more
        // seconds, marks B.
        int a = player.getPosition();
        play(5);
        click(player, R.id.player_button_repeat);
        int b = player.getPosition();
        play(3);
        // Without the repeat, three more seconds would put the position past B. Inside (A, B), the
        // player has jumped back to A and played on.
        assertTrue(player.getPosition() > a && player.getPosition() < b);

        // controls lock: a tap shows only the unlock button, which gives the controls back
        click(player, R.id.player_button_lock_on);
        // Locking hides the bottom bar. A tap on the lock layout brings up only the unlock button,
        // and pressing that returns both the flag and the bar.
        assertTrue(player.isLockedByUser());
        assertFalse(visible(player, R.id.player_control_bottom_bar));
        click(player, R.id.player_lock_layout);
        click(player, R.id.player_button_lock_off);
        assertFalse(player.isLockedByUser());
        assertTrue(visible(player, R.id.player_control_bottom_bar));

        // rotation lock
        click(player, R.id.player_button_rotation);
        // Presses alternate: the first pins plain LANDSCAPE, the second frees it to
        // SENSOR_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        click(player, R.id.player_button_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
    }

    @Test
    public void bookmarksAreAddedListedAndJumpedTo() throws Exception {
        VideoPlayerActivity player = playing(openPlayer());

        play(10);
        // The mark is read before the add button, which pauses playback, as the next assertion
        // checks.
        int mark = player.getPosition();
        click(player, R.id.player_button_bookmark_add);
        assertFalse(player.isPlaying());
        click(player, R.id.BookmarkAddSaveButton);
        // This list view is looked up once and reused when the bookmark list is opened again
        // below.
        ListView list = (ListView) player.findViewById(R.id.BookmarkListView);
        assertTrue(visible(player, R.id.bookmark_linearlayout));
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the saved position as SystemUtility.getTimeString formats it, and the
        // default title starts with the prefix checked next.
        assertEquals(SystemUtility.getTimeString(mark), text(row, R.id.BookmarkTimeText));
        assertTrue(text(row, R.id.BookmarkTitleText).startsWith("북마크 "));

        click(player, R.id.BookmarkListClose);
        // Twenty seconds on from the mark, so a jump back to it is clearly visible.
        play(20);
        click(player, R.id.player_button_bookmark_list);
        TestBackend.tapRow(list, 0);
        play(1);
        assertFalse(visible(player, R.id.bookmark_linearlayout));
        // After the tapped row, the panel closes and the position is back at the mark, within the
        // 1200 ms of play(1).
        assertEquals(mark, player.getPosition(), 1200);
    }

    @Test
    public void handwrittenNotesAreSavedAndReplayed() throws Exception {
        VideoPlayerActivity player = playing(openPlayer());
        play(10);
        int mark = player.getPosition();
        click(player, R.id.player_button_syncnote_edit);
        assertTrue(visible(player, R.id.player_syncnote_tools_layout));
        View canvas = player.findViewById(R.id.canvas);
        // A single timestamp t serves every event. The drawn stroke runs from (50, 50) to (100,
        // 80), and the second gesture never reaches an ACTION_UP.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 80, 0));
        // a touch the system cancels after the finger went down leaves no stroke and keeps the replay on
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 60, 60, 0));
        // Saving closes the tools but leaves the stroke on the canvas.
        click(player, R.id.syncnote_save);
        assertFalse(visible(player, R.id.player_syncnote_tools_layout));
        assertTrue(ink(canvas) > 0);

        // back before the note: the canvas clears; playing past it draws the note again
        click(player, R.id.player_button_previous);
        // The previous button seeks back by the set seconds, which lands before the mark taken
        // about ten seconds in; at that position the canvas holds no pixels.
        play(1);
        assertEquals(0, ink(canvas));
        // Running the clock past the mark brings the saved stroke back.
        playPast(player, mark);
        assertTrue(ink(canvas) > 0);

        // a new player of the section reads the note back from the STROKES table
        leave(player);
        // The old player was left first; this canvas comes from the new player, which has never
        // drawn a stroke.
        player = playing(openPlayer());
        canvas = player.findViewById(R.id.canvas);
        playPast(player, mark);
        assertTrue(ink(canvas) > 0);
    }

    @Test
    public void brightnessStartsAtTheSystemSetting() throws Exception {
        // The system brightness is set to 255, the top of its range, before the player opens, so
        // the window should start at 255/255 = 1.0.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        // No wait for playback here: the window brightness is read right after setup.
        VideoPlayerActivity player = openPlayer();
        assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 0.01f);
    }

    @Test
    public void lessonPlanPagesFollowThePlayer() throws Exception {
        VideoPlayerActivity player = playing(openPlayer());
        // the plan and its pages came with the play check (LecPlan.asp and its zip)
        File cache = new File(PathHelper.getLecturesPlanCache());
        assertTrue(new File(cache, "p1.html").exists() && new File(cache, "p2.html").exists());
        click(player, R.id.player_button_plan);
        play(1);
        WebView web = (WebView) player.findViewById(R.id.player_lesson_view);
        assertTrue(web.isShown());
        // getLastLoadedUrl reports only the latest load into the lesson view, which is this
        // setFontColor script call.
        assertEquals("javascript:setFontColor(127)", shadowOf(web).getLastLoadedUrl());

        click(player, R.id.player_lesson_list_show);
        ListView list = (ListView) player.findViewById(R.id.player_lesson_list);
        assertTrue(list.isShown());
        // Row 1 of the lesson list, built through getView, carries the title checked here.
        assertEquals("법치행정", text(list.getAdapter().getView(1, null, list), R.id.LessonTitleText));
        TestBackend.tapRow(list, 1);
        play(1);
        // Tapping that row seeks the player to 600000 ms, within the 1200 ms of play(1), then
        // hides the list and shows the page view again.
        assertEquals(600000, player.getPosition(), 1200);
        assertFalse(list.isShown());
        assertTrue(web.isShown());
    }

    @Test
    public void subNoteIsSavedToTheServer() throws Exception {
        VideoPlayerActivity player = playing(openPlayer());
        click(player, R.id.player_button_subnote);
        // The sub-note opens asynchronously; its back button showing is the sign that it is ready.
        TestBackend.waitFor(() -> visible(player, R.id.player_subnote_back));
        EditText editor = (EditText) player.findViewById(R.id.player_subnote_editor);
        // The note starts empty for a member who has saved none.
        assertEquals("", editor.getText().toString());

        // A long click turns on editing, which is what reveals the save button.
        editor.performLongClick();
        assertTrue(visible(player, R.id.player_subnote_save));
        // Text of spaces only counts as empty and is refused with the enter-content toast; nothing
        // is sent.
        editor.setText("  ");
        click(player, R.id.player_subnote_save);
        assertEquals(player.getString(R.string.msg_enter_content), TestBackend.toastText());

        editor.setText("법률유보 정리");
        click(player, R.id.player_subnote_save);
        // The success toast comes only after the server answers, hence the wait.
        TestBackend.waitFor(() -> player.getString(R.string.msg_create_success).equals(TestBackend.toastText()));
        assertTrue(visible(player, R.id.player_subnote_back));
        click(player, R.id.player_subnote_back);
        assertFalse(visible(player, R.id.player_subnote_layout));

        // a new player of the section shows the note the server keeps
        leave(player);
        // A fresh player whose sub-note has to come from the server, not from the earlier screen.
        VideoPlayerActivity again = playing(openPlayer());
        click(again, R.id.player_button_subnote);
        EditText shown = (EditText) again.findViewById(R.id.player_subnote_editor);
        // The saved text arrives asynchronously, so the test waits for any text before comparing.
        TestBackend.waitFor(() -> shown.getText().length() > 0);
        assertEquals("법률유보 정리", shown.getText().toString());

        // a saved note cleared and saved is deleted
        shown.performLongClick();
        // A single space counts as cleared, so saving it deletes the stored note.
        shown.setText(" ");
        click(again, R.id.player_subnote_save);
        TestBackend.waitFor(() -> again.getString(R.string.msg_delete_success).equals(TestBackend.toastText()));
    }
}
