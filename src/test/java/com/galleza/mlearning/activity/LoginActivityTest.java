/*
 * Checks the login screen against the local server. A wrong password keeps the screen open with an
 * alert. A correct login finishes the screen, marks a paid user, provisions the device, sends an
 * offline play record waiting in the local queue, stamps the last update time, writes the offline
 * course list and keeps only the saved id. A third device is refused with an alert.
 */
package com.galleza.mlearning.activity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galleza.data.LectureListItem;
import com.galleza.data.SectionListItem;
import com.galleza.data.storage.DataBaseHelper;
import com.galleza.data.storage.PreferenceHelper;
import com.galleza.mlearning.AppInitialize;
import com.galleza.mlearning.R;
import com.galleza.mlearning.TestBackend;
import com.galleza.mlearning.helper.PathHelper;
import com.galleza.mlearning.net.UrlHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void memberLogsInWithHisPasswordAndNotWithAnother() throws Exception {
        TestBackend.useServer();

        // A failed login leaves the activity running and the login flag cleared.
        LoginActivity wrong = TestBackend.login(TestBackend.MEMBER, "wrong-password");
        assertFalse(wrong.isFinishing());
        assertEquals("로그인 실패. 아이디/패스워드를 확인하세요.", alertMessage());
        assertFalse(BaseScreen.getLoginCheck());

        // A play record studied offline waits in the queue, as ProgressRate leaves it.
        BaseScreen.setUserID(TestBackend.MEMBER);
        SectionListItem section = new SectionListItem();
        section.SecNo = 1;
        section.LectureType = 1;
        String record = UrlHelper.getCrsPlayRecordUrl(new LectureListItem("", "", 0, 7, "O2401", "0101A", "", 0),
                section, 1.5f, 1.5f, 90, 0, 0, "offline");
        // The record is queued in the database. The successful login below must send it, which
        // leaves getLectureRate returning null.
        new DataBaseHelper().insertLectureRate(TestBackend.MEMBER, record);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_id)).setText(TestBackend.MEMBER);
        ((EditText) login.findViewById(R.id.et_pw)).setText(TestBackend.MEMBER_PASSWORD);
        login.findViewById(R.id.iv_save_pw).performClick(); // both options start checked: keep the id only
        TestBackend.tapLogin(login);
        assertTrue(login.isFinishing());
        assertTrue(BaseScreen.getLoginCheck());
        assertTrue(BaseScreen.isPaidUser());
        // After login the member's device is provisioned, the offline record was sent and its time
        // stamped, and the offline course list for lecture type 1 names course 0101A.
        assertFalse(AppInitialize.getProvisioner().isNotProvisionedForUser(TestBackend.MEMBER));
        assertNull(new DataBaseHelper().getLectureRate(TestBackend.MEMBER));
        assertTrue(PreferenceHelper.Offline.getLastRateUpdateTime() > 0);
        assertTrue(new String(Files.readAllBytes(PathHelper.getOfflineMyCrs(1).toPath()), StandardCharsets.UTF_8)
                .contains("0101A"));

        // A new login screen shows the saved id with an empty password, matching the unchecked
        // save-password option.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TestBackend.MEMBER, ((EditText) again.findViewById(R.id.et_id)).getText().toString());
        assertEquals(0, ((EditText) again.findViewById(R.id.et_pw)).length());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_save_id)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_save_pw)).isChecked());
    }

    @Test
    public void aThirdDeviceIsRefused() throws Exception {
        TestBackend.useServer();

        // member2 is refused with the device-limit alert and stays logged out.
        LoginActivity login = TestBackend.login("member2", "pass5678");
        assertFalse(login.isFinishing());
        assertEquals("한 ID당 한 개의 스마트폰과 태블릿이 사용 가능합니다. 인증 단말기를 이용해주세요.", alertMessage());
        assertFalse(BaseScreen.getLoginCheck());
    }

    /**
     * Reads the latest dialog's message directly. Both tests call it right after the login attempt
     * has returned.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }
}
