package com.galleza.mlearning;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.Dialog;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.activity.BaseScreen;
import com.galleza.mlearning.activity.LoginActivity;
import com.galleza.mlearning.activity.SectionListActivity;
import com.galleza.mlearning.net.UrlHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.videolan.vlc.PlaybackService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.LearningServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the local learning server (stubs/server) with the app's ServerURL setting
 * pointed at it, waiting for the app's background work, and a member's login through LoginActivity.
 */
public final class TestBackend {
    public static final String MEMBER = "member1";
    public static final String MEMBER_PASSWORD = "pass1234";

    private static LearningServer server;
    private static PausedExecutorService heldBackground;

    private TestBackend() {
    }

    /** Starts the server once per test JVM and points this test's app at it. */
    public static LearningServer useServer() throws Exception {
        if (server == null) {
            server = LearningServer.start(0);
        }
        PreferenceHelper.Settings.putServerURL(server.getBaseUrl());
        return server;
    }

    /** Puts the phone on Wi-Fi (on) or off the network (off); the host's default is mobile data. */
    public static void setWifi(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Lets the player bind to its PlaybackService, as the host does for a bound service. */
    public static void hostPlaybackService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                Robolectric.buildService(PlaybackService.class).create().get().onBind(null));
    }

    /** The lecture's section list as the lecture lists open it (a paid lecture), once loaded from the server. */
    public static ListView openSections(LectureListItem lecture) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionListActivity.class)
                .putExtra("LECTURE_TYPE", 1).putExtra("LectureListItem", lecture);
        final ListView list = (ListView) Robolectric.buildActivity(SectionListActivity.class, intent).setup().get()
                .findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Holds the app's AsyncTasks for waitFor to run between steps of the main looper. A board page is parsed
     * into its list's adapter in the background, and the next page is asked for as the last one is shown, so
     * a list laid out during that parse meets rows it wasn't told of: a phone's network is seldom that quick,
     * the local server often is.
     */
    public static PausedExecutorService holdBackground() {
        heldBackground = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(heldBackground);
        return heldBackground;
    }

    /** Runs the main looper, its clock going on, while background threads work, until the condition holds (or fails after 60 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            if (heldBackground != null) {
                heldBackground.runAll();
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Types the id and password into LoginActivity and taps its login button, confirming the first-login notice. */
    public static LoginActivity login(String id, String password) throws Exception {
        // The same phone in every test of a JVM (else each test is a new device and the member's slots fill up).
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("35000000000001");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        tapLogin(login);
        return login;
    }

    /** Taps LoginActivity's login button, confirming the first-login notice, and waits for the answer. */
    public static void tapLogin(final LoginActivity login) throws Exception {
        login.findViewById(R.id.iv_login).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            notice.findViewById(R.id.button1).performClick();
        }
        waitFor(() -> login.isFinishing() || isShowingAlert(login));
    }

    /** Taps LoginActivity's free button: the trial account logs in (and its device is provisioned). */
    public static void loginTrial() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("35000000000001");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.iv_login_free).performClick();
        waitFor(login::isFinishing);
    }

    /** Logs the paid member in; the login must succeed. */
    public static void loginMember() throws Exception {
        Activity login = login(MEMBER, MEMBER_PASSWORD);
        assertTrue(login.isFinishing());
    }

    /**
     * The member studied a section of a course offline (the player queues its play record as ProgressRate does
     * offline); his next login sends the record to the server.
     */
    public static void studiedOffline(String crsCode, String openCode, int applySeq, int secNo, float minutes,
                                      int positionSec) throws Exception {
        LectureListItem lecture = new LectureListItem();
        lecture.CrsCode = crsCode;
        lecture.OpenCrsCode = openCode;
        lecture.ApplySeq = applySeq;
        SectionListItem section = new SectionListItem();
        section.SecNo = secNo;
        section.LectureType = 1;
        long end = System.currentTimeMillis();
        String url = UrlHelper.getCrsPlayRecordUrl(lecture, section, minutes, minutes, positionSec,
                end - (long) (minutes * 60000), end, "offline");
        DataBaseHelper db = new DataBaseHelper();
        db.insertLectureRate(BaseScreen.getUserID(), url);
        db.close();
        loginMember();
    }

    static boolean isShowingAlert(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity
                && dialog.findViewById(R.id.message) != null;
    }

    /** Taps a list row as a user does: through the row view's own click listener. */
    public static void tapRow(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** The message of the alert now showing (its dialog fragment committed first). */
    public static String alertText() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** The text of the latest toast (ToastHelper's toast view is a TextView). */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

}
