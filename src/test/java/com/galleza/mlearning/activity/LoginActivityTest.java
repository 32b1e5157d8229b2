package com.galleza.mlearning.activity;

import com.galleza.mlearning.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void memberLogsInWithHisPasswordAndNotWithAnother() throws Exception {
        TestBackend.useServer();

        LoginActivity wrong = TestBackend.login(TestBackend.MEMBER, "wrong-password");
        assertFalse(wrong.isFinishing());
        assertFalse(BaseScreen.getLoginCheck());

        TestBackend.loginMember();
        assertTrue(BaseScreen.getLoginCheck());
        assertTrue(BaseScreen.isPaidUser());
    }
}
