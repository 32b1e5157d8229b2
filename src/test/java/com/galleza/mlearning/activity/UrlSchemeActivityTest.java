package com.galleza.mlearning.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galleza.data.SectionListItem;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30: a web link to a section opens the app, which logs in again and plays that section. */
@RunWith(RobolectricTestRunner.class)
public class UrlSchemeActivityTest {

    private static final String LINK = "https://learning.example/M/mlVideo.asp?oCode=O2401&cCode=0101A&aSeq=7&cLim=72&sNo=2&lType=1";

    private final Application app = RuntimeEnvironment.getApplication();

    /** The member used the app before (his id and password saved); the EULA and the notice were accepted then. */
    @Before
    public void setUp() throws Exception {
        TestBackend.setWifi(true);
        TestBackend.useServer();
        PreferenceHelper.Settings.putAcceptedLicenseVersion(app.getResources().getInteger(R.integer.version_license));
        PreferenceHelper.Settings.setPermissionsDialogShown();
        TestBackend.loginMember();
    }

    /** Opens the link as the browser does: through the activity that takes it, Splash, which hands it on. */
    private ActivityController<UrlSchemeActivity> open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                view.setClassName(app, target.activityInfo.name)).create();
        final SplashActivity splash = controller.get();
        // Logged in, Splash hands on at once and finishes in onCreate (so it never starts).
        if (!splash.isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        TestBackend.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UrlSchemeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UrlSchemeActivity.class, next).setup();
    }

    @Test
    public void linkLogsInAndPlaysItsSection() throws Exception {
        BaseScreen.setLoginCheck(false, false); // the app was closed since: a new start is logged out
        ActivityController<UrlSchemeActivity> scheme = open(LINK + "&uId=member1");

        // The saved account logs in by itself.
        Intent login = shadowOf(scheme.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        final LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        TestBackend.waitFor(loginActivity::isFinishing);
        assertTrue(BaseScreen.getLoginCheck());

        scheme.pause().resume();
        TestBackend.waitFor(() -> shadowOf(scheme.get()).peekNextStartedActivity() != null);
        Intent player = shadowOf(scheme.get()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        SectionListItem section = player.getParcelableExtra("SectionListItem");
        assertEquals(2, section.SecNo);
    }

    @Test
    public void linkWithoutUserIsRefused() throws Exception {
        ActivityController<UrlSchemeActivity> scheme = open(LINK);
        assertEquals(app.getString(R.string.player_video_not_supported), VideoStreamingTest.alertMessage());
        assertNull(shadowOf(scheme.get()).getNextStartedActivity());
    }
}
