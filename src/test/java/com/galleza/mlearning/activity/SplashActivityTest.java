package com.galleza.mlearning.activity;

import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.galleza.mlearning.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartShowsTheEula() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment eula = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("EULADialog");
        assertNotNull(eula);
        assertTrue(eula.getDialog().isShowing());
        assertNotNull(eula.getDialog().findViewById(R.id.eula_yes));
        assertNotNull(eula.getDialog().findViewById(R.id.eula_no));
    }
}
