/*
 * Tests the night vision screen against an IrCutFilter document that each test seeds before it
 * opens the screen. One test picks day mode and expects the held Mode to be "day". Another starts
 * in day, picks color night mode and then normal again, and expects Mode to be back at "day". The
 * last types 20 as the smart delay and expects the dialog to stay open, the invalid-delay toast,
 * and the model's delay still at 5.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Night vision / IR-cut of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuIRCutActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void ircutModeIsKeptByTheCamera() throws Exception {
        // The seeded mode is not day, so picking day is a change.
        SettingsScreens.put(DID, "/Images/1/IrCutFilter", "<IrCutFilter><Mode>passivity</Mode></IrCutFilter>");
        LuIRCutActivity screen = SettingsScreens.openLoaded(LuIRCutActivity.class, DID);

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_ircut_mode));
        SettingsScreens.pick(screen.getString(R.string.device_setting_ircut_mode_day));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("day", SettingsScreens.held(DID, "/Images/1/IrCutFilter", "Mode"));
    }

    @Test
    public void ircutModeComesBackWithStandardNightMode() throws Exception {
        SettingsScreens.put(DID, "/Images/1/IrCutFilter", "<IrCutFilter><Mode>day</Mode></IrCutFilter>");
        LuIRCutActivity screen = SettingsScreens.openLoaded(LuIRCutActivity.class, DID);

        String nightMode = screen.getString(R.string.device_setting_ircut_night_mode);
        // Choosing color and then normal before the save checks that normal restores the loaded
        // day mode instead of keeping the color choice.
        SettingsScreens.tapRow(SettingsScreens.list(screen), nightMode);
        SettingsScreens.pick(screen.getString(R.string.device_setting_ircut_night_mode_color));
        SettingsScreens.tapRow(SettingsScreens.list(screen), nightMode);
        SettingsScreens.pick(screen.getString(R.string.device_setting_ircut_night_mode_normal));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("day", SettingsScreens.held(DID, "/Images/1/IrCutFilter", "Mode"));
    }

    @Test
    public void smartDelayOutsideThreeToFifteenIsRefused() throws Exception {
        SettingsScreens.put(DID, "/Images/1/IrCutFilter", "<IrCutFilter><Mode>intelligent</Mode><ColorLastTime>5</ColorLastTime></IrCutFilter>");
        LuIRCutActivity screen = SettingsScreens.openLoaded(LuIRCutActivity.class, DID);

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_ircut_smart_delay));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.username_textview)).setText("20");
        d.findViewById(R.id.confirm_button).performClick();

        // 20 is above the 3 to 15 range the test's name gives, so the dialog must remain open and
        // the model must keep the seeded ColorLastTime of 5.
        assertTrue(d.isShowing());
        assertEquals(screen.getString(R.string.device_setting_ircut_smart_delay_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(5, screen.ircutModel.smartDelay());
    }
}
