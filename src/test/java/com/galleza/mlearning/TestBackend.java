package com.galleza.mlearning;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    /** Runs the main looper while background threads work, until the condition holds (or fails after 20 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types the id and password into LoginActivity and taps its login button, confirming the first-login notice. */
    public static LoginActivity login(String id, String password) throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_pw)).setText(password);
        login.findViewById(R.id.iv_login).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            notice.findViewById(R.id.button1).performClick();
        }
        waitFor(() -> login.isFinishing() || isShowingAlert(login));
        return login;
    }

    /** Logs the paid member in; the login must succeed. */
    public static void loginMember() throws Exception {
        Activity login = login(MEMBER, MEMBER_PASSWORD);
        assertTrue(login.isFinishing());
    }

    static boolean isShowingAlert(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity
                && dialog.findViewById(R.id.message) != null;
    }

}
