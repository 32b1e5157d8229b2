/*
 * Checks that streaming is refused while the same member's play of the same section is recorded as
 * live from another device. A live play record is sent straight to the test server for another
 * device, and the server keeps it for the whole JVM. Then the app streams that section and must
 * show lecture_being_viewed_already without starting the player.
 */
package com.galleza.mlearning.activity;

import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J12: while the member plays on another device, streaming here is refused (a JVM of its own: that play stays live on the server). */
@RunWith(RobolectricTestRunner.class)
public class StreamingOnAnotherDeviceTest {

    @Test
    public void streamShowsTheMessageInsteadOfPlaying() throws Exception {
        TestBackend.setWifi(true);
        String server = TestBackend.useServer().getBaseUrl();
        TestBackend.loginMember();
        URL otherDevice = new URL(server + "CrsPlayRecord.asp?uType=live&OpenCrsCode=O2401&CrsCode=0101A&CrsSecNo=2&"
                + TestBackend.MEMBER + "!$!~!$!Tablet!$!OTHER-DEVICE!$!00:00:00:00:00:00!$!127.0.0.1!$!20240501120000");
        // A 200 answer confirms the server took the other device's record before the app asks to
        // stream.
        assertEquals(200, ((HttpURLConnection) otherDevice.openConnection()).getResponseCode());

        SectionListActivity sections = VideoStreamingTest.streamFirstSection(
                TestBackend.openSections(VideoStreamingTest.lecture("O2401", 7, "0101A")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.lecture_being_viewed_already),
                VideoStreamingTest.alertMessage());
        // Null means no player activity was started.
        assertNull(shadowOf(sections).getNextStartedActivity());
    }
}
