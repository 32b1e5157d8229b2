/*
 * Checks the continue button on the paid lecture list. It logs in a member with the network on and
 * waits for the two lectures to load. A first tap, with nothing studied yet, must show an alert.
 * After one offline study record is stored, a second tap must open the video player with that
 * course's lecture and the recorded section and position.
 */
package com.galleza.mlearning.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric, so the activity, its views and the dialogs live in the JVM and are
 * inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureContinueTest {

    @Test
    public void continueResumesTheLastStudiedSectionAtItsPosition() throws Exception {
        // The server, the Wi-Fi state and the member login are set before the activity is built,
        // because the list loads as soon as the activity is set up.
        TestBackend.useServer();
        TestBackend.setWifi(true);
        TestBackend.loginMember();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureListPaidActivity.class)
                .putExtra("LECTURE_TYPE", 1).putExtra("LectureListFilter", 0);
        final LectureListPaidActivity act = Robolectric.buildActivity(LectureListPaidActivity.class, intent).setup().get();
        final ListView list = (ListView) act.findViewById(android.R.id.list);
        // The list fills in the background, so the test polls until the adapter reports the
        // member's two lectures before tapping a row.
        TestBackend.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        // Nothing studied yet: the app says so.
        list.getChildAt(0).findViewById(R.id.LectureContinueBtn).performClick();
        // The alert is shown asynchronously, so the wait also needs its message view to exist
        // before that view is read.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("본 강좌에 재생된 영상이 없습니다.", ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.dismiss();

        // The recorded course code, section 2 and position 600 reappear below: the position
        // reaches the player in milliseconds, 600 × 1000 = 600_000.
        TestBackend.studiedOffline("0101A", "O2401", 7, 2, 12f, 600);
        list.getChildAt(0).findViewById(R.id.LectureContinueBtn).performClick();
        // Starting the player is asynchronous; peek waits without consuming the intent, and the
        // following getNextStartedActivity call takes it.
        TestBackend.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent player = shadowOf(act).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        SectionListItem section = player.getParcelableExtra("SectionListItem");
        assertEquals(2, section.SecNo);
        assertEquals(600_000, section.SecPosition);
        assertEquals("0101A", ((LectureListItem) player.getParcelableExtra("LectureListItem")).CrsCode);
    }
}
