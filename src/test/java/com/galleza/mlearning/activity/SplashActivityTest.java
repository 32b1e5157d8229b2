/*
 * Checks the first-start path: an EULA dialog fragment tagged "EULADialog" appears first, and
 * declining it finishes the splash. Accepting it leads to a notice dialog and then a mobile-data
 * warning, after which the trial is set up for "mltests" and HomeActivity starts. A later start
 * skips the EULA because the accepted licence version is stored, and lowering that stored version
 * brings the EULA back without the notice. start, confirmMobileDataAndWait and eula run each
 * splash through these steps in order.
 */
package com.galleza.mlearning.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheEulaThenSetsUpTheTrialAndOpensHome() throws Exception {
        TestBackend.useServer();

        SplashActivity declined = start();
        eula(declined).getDialog().findViewById(R.id.eula_no).performClick();
        // Declining the EULA finishes the splash without going further.
        assertTrue(declined.isFinishing());

        final SplashActivity splash = start();
        DialogFragment eula = eula(splash);
        assertTrue(eula.getDialog().isShowing());
        eula.getDialog().findViewById(R.id.eula_yes).performClick();
        // Idling lets the accept handler show the notice dialog before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.yes).performClick();
        confirmMobileDataAndWait(splash);
        // After the warning is confirmed, startup has provisioned user "mltests".
        assertFalse(AppInitialize.getProvisioner().isNotProvisionedForUser("mltests"));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        final SplashActivity later = start();
        // The stored accepted licence version makes this start skip the EULA fragment.
        assertNull(later.getSupportFragmentManager().findFragmentByTag("EULADialog"));
        confirmMobileDataAndWait(later);
        Intent home = shadowOf(later).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // A raised licence version (the stored accepted one is below it) shows the EULA again; the permission
        // notice was already shown, so once the EULA is accepted startup goes on to home.
        PreferenceHelper.Settings.putAcceptedLicenseVersion(0);
        final SplashActivity revised = start();
        eula(revised).getDialog().findViewById(R.id.eula_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmMobileDataAndWait(revised);
        assertEquals(HomeActivity.class.getName(), shadowOf(revised).getNextStartedActivity().getComponent().getClassName());
    }

    private static SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work setup posts, such as adding the EULA dialog fragment, before the
        // test inspects the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /** Robolectric's network is mobile data: the app warns, the user goes on. */
    private static void confirmMobileDataAndWait(final SplashActivity splash) throws Exception {
        // Moves the paused looper's clock on one second so delayed startup work that shows the
        // warning runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.dialog_msg_data_warning),
                ((TextView) warning.findViewById(R.id.message)).getText().toString());
        warning.findViewById(R.id.button1).performClick();
        // After the positive button, the splash starts the next screen and finishes, possibly
        // later, so the test waits.
        TestBackend.waitFor(splash::isFinishing);
    }

    private static DialogFragment eula(SplashActivity splash) {
        DialogFragment eula = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("EULADialog");
        // Fails here when no EULA fragment was shown.
        assertNotNull(eula);
        return eula;
    }
}
