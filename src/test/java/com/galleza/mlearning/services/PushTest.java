/*
 * Exercises the push-notification path with Firebase replaced by plain services. A message is an
 * Intent whose extras the messaging service receives, and the notifications it posts are read back
 * from Robolectric's NotificationManager shadow. The tests cover a message with a body and a
 * data-only one, then token storage and topic subscription started by the splash screen. They also
 * check that a tapped notification's extras travel from SplashActivity to FCMSchemeActivity, which
 * opens the address. Preference state set before each activity starts decides which steps the
 * splash screen takes.
 */
package com.galleza.mlearning.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.R;
import com.galleza.mlearning.activity.FCMSchemeActivity;
import com.galleza.mlearning.activity.HomeActivity;
import com.galleza.mlearning.activity.SplashActivity;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static com.galleza.mlearning.TestBackend.useServer;
import static com.galleza.mlearning.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The body goes under gcm.notification.body, which RemoteMessage reads as the notification; a
     * null body makes a data-only message. actionType and actionUri are added only when actionType
     * is non-null.
     */
    private static Intent delivered(String body, String actionType, String actionUri) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", body);
        if (actionType != null) {
            message.putExtra("actionType", actionType).putExtra("actionUri", actionUri);
        }
        return message;
    }

    @Test
    public void aDeliveredMessagePostsANotificationThatOpensHomeOrTheGivenAddress() {
        Application app = RuntimeEnvironment.getApplication();
        // The two deliveries use start ids 1 and 2, each on a newly built service.
        Robolectric.buildService(FCMMessagingService.class, delivered("New lectures", null, null)).create().startCommand(0, 1);
        SystemClock.sleep(1000);
        Robolectric.buildService(FCMMessagingService.class,
                delivered("Read this", "openInBrowser", "http://localhost/notice.html")).create().startCommand(0, 2);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        Intent first = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Intent second = shadowOf(posted.get(1).contentIntent).getSavedIntent();
        // The order of posted notifications is not relied on: the one whose saved intent names a
        // component is taken as the home intent, and the other as the browser's view intent.
        Intent home = first.getComponent() != null ? first : second;
        Intent browser = home == first ? second : first;
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost/notice.html", browser.getDataString());
    }

    @Test
    public void aDataOnlyMessageStillPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FCMMessagingService.class,
                delivered(null, "openInBrowser", "http://localhost/notice.html")).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        // Without a body a notification is still posted, and its intent carries actionUri as its
        // data.
        assertEquals("http://localhost/notice.html", shadowOf(posted.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void theStartStoresTheInstanceTokenAndSubscribesTheSubjects() throws Exception {
        useServer();
        // The stored subject "Land" must come back as the topic "subjects~Land" once the instance
        // service has run.
        PreferenceHelper.Notifications.putSubjects(Collections.singleton("Land"));
        // Accepting the largest possible license version and marking the permissions dialog as
        // shown leaves neither step pending when SplashActivity starts.
        PreferenceHelper.Settings.putAcceptedLicenseVersion(Integer.MAX_VALUE);
        PreferenceHelper.Settings.setPermissionsDialogShown();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The splash starts the registration service later, so this waits until one is queued;
        // peek leaves it there and getNextStartedService then takes it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(FCMInstanceService.class.getName(), registration.getComponent().getClassName());

        Robolectric.buildService(FCMInstanceService.class, registration).create().startCommand(0, 1);
        assertFalse(PreferenceHelper.Notifications.getUserToken().isEmpty());
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");
        topics.setAccessible(true);
        assertEquals(Collections.singleton("subjects~Land"), topics.get(FirebaseMessaging.getInstance()));
    }

    @Test
    public void aTappedNotificationOnAColdStartOpensItsAddressThroughFcmScheme() throws Exception {
        useServer();
        PreferenceHelper.Settings.putAcceptedLicenseVersion(Integer.MAX_VALUE);
        PreferenceHelper.Settings.setPermissionsDialogShown();
        Intent tapped = new Intent(Intent.ACTION_MAIN).putExtra("actionType", "openInBrowser")
                .putExtra("actionUri", "http://localhost/event.html");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tapped).setup().get();
        // The host's network is mobile data: the user goes on past the data warning.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(splash::isFinishing);

        Intent scheme = shadowOf(splash).getNextStartedActivity();
        // The splash may start other activities first, so intents are skipped until one targets
        // FCMSchemeActivity.
        while (scheme != null && !FCMSchemeActivity.class.getName().equals(scheme.getComponent().getClassName())) {
            scheme = shadowOf(splash).getNextStartedActivity();
        }
        Bundle extras = scheme.getExtras();
        assertEquals("http://localhost/event.html", extras.getString("actionUri"));

        // Starting FCMSchemeActivity with that intent must turn actionUri into an ACTION_VIEW
        // intent; only the path ending is compared.
        FCMSchemeActivity fcm = Robolectric.buildActivity(FCMSchemeActivity.class, scheme).setup().get();
        Intent opened = shadowOf(fcm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/event.html"));
    }
}
