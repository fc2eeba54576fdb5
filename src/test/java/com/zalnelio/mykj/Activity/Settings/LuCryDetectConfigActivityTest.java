/*
 * Walks from the settings hub to the cry detection screen as a user would. Tapping the AI row in
 * LuRootSettingActivity must start LuAIFunctionsActivity. Tapping the cry row there must start an
 * intent, and that intent is used to build LuCryDetectConfigActivity. The device is seeded with
 * cry detection at low sensitivity; the test picks high, saves, and checks the held Senstive
 * element.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Cry detection of the simulated IPC, reached from its settings hub through the AI functions screen. */
@RunWith(RobolectricTestRunner.class)
public class LuCryDetectConfigActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/AI/CryScreamDetect", "<CryScreamDetect><Enable>true</Enable><Senstive>low</Senstive></CryScreamDetect>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void cryDetectionSensitivityIsKeptByTheCamera() throws Exception {
        LuRootSettingActivity hub = SettingsScreens.open(LuRootSettingActivity.class, DID);
        SettingsScreens.tapRow(SettingsScreens.list(hub), hub.getString(R.string.device_setting_ai));
        // The hub's started intent is checked only by class name; the AI screen is then opened
        // anew with openLoaded, not from that intent.
        assertEquals(LuAIFunctionsActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        LuAIFunctionsActivity ai = SettingsScreens.openLoaded(LuAIFunctionsActivity.class, DID);
        SettingsScreens.tapRow(SettingsScreens.list(ai), ai.getString(R.string.device_setting_ai_cry));
        // The cry screen's intent is taken from the application shadow, and the screen is built
        // from that exact intent, so it receives whatever the AI screen put in it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        LuCryDetectConfigActivity screen = Robolectric.buildActivity(LuCryDetectConfigActivity.class, started).setup().get();
        // This screen is built with Robolectric and not with openLoaded, so loading is awaited
        // here instead, by waiting until the LuDialog instance is no longer showing.
        SettingsScreens.waitFor("values loaded", () -> !LuDialog.getInstance().isShowing());

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_alarm_sensitivity));
        SettingsScreens.pick(screen.getString(R.string.device_setting_alarm_sensitivity_high));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("high", SettingsScreens.held(DID, "/AI/CryScreamDetect", "Senstive"));
    }
}
