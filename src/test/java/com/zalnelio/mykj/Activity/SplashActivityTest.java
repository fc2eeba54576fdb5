/*
 * Tests the splash screen's first-run privacy dialog and its delay. Confirming the dialog starts
 * TabbarMainActivity with FLAG_ACTIVITY_CLEAR_TOP and clears the need-show-privacy setting;
 * cancelling finishes the splash, starts nothing, and leaves the setting on. With the setting
 * cleared beforehand no dialog appears, nothing starts at once, and the main screen is started
 * within 3000 ms.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The first-run agreement, its two answers, and the plain splash once it was accepted. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void agreeingOpensTheMainScreenAndIsRemembered() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm_button).performClick();

        // StartFlow.nextStarted returns the intent the splash started within the given
        // milliseconds, or null, which the disagree test relies on.
        Intent next = StartFlow.nextStarted(splash, 500);
        assertEquals(TabbarMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(LuDefaultSetting.isNeedShowPrivacy(splash));
    }

    @Test
    public void disagreeingEndsTheAppAndAsksAgainNextTime() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();

        assertTrue(splash.isFinishing());
        // Nothing is started even after 300 ms, so refusing does not lead on to the main screen
        // later.
        assertNull(StartFlow.nextStarted(splash, 300));
        assertTrue(LuDefaultSetting.isNeedShowPrivacy(splash));
    }

    @Test
    public void onceAcceptedTheSplashOpensTheMainScreenAfterItsDelay() {
        // The setting is cleared before the splash is built, so it comes up without the dialog.
        LuDefaultSetting.setNeedShowPrivacy(org.robolectric.RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // Right after setup nothing has been started: the main screen only follows the splash's
        // delay, which the 3000 ms wait below allows for.
        assertNull(org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());

        Intent next = StartFlow.nextStarted(splash, 3000);
        assertNotNull(next);
        assertEquals(TabbarMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
