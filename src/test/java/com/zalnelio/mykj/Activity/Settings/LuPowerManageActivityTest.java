/*
 * Opens the power management screen of the 4G camera and checks the battery row shows 100%. The
 * test flips the power-saving switch, waits for the answer and expects the save-succeeded toast.
 * It then closes the screen, opens a fresh one and expects the switch to read the flipped value,
 * which has to come from the camera.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Power management (4G camera): battery shown, power saving is kept by the camera. */
@RunWith(RobolectricTestRunner.class)
public class LuPowerManageActivityTest {

    @Before
    public void setUp() throws Exception {
        online(CAM_4G);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void powerSavingIsKeptByTheCamera() {
        String saving = ctx().getString(R.string.power_manage_power_saving);
        LuPowerManageActivity a = openLoaded(LuPowerManageActivity.class, CAM_4G);
        assertEquals("100%", detail(list(a), ctx().getString(R.string.power_manage_current_power)));
        // The expected value is the opposite of the loaded one, so the test works whatever state
        // the camera starts in.
        boolean value = !isOn(list(a), saving);
        tapSwitch(list(a), saving);
        // The tap saves at once with no save button, so the test waits for any toast before
        // checking that it is the success text.
        waitFor("answer to the save", () -> toast() != null);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        // Finishing the first screen makes the later read come from a new load, not from the old
        // list.
        a.finish();

        ListView again = list(openLoaded(LuPowerManageActivity.class, CAM_4G));
        assertEquals(value, isOn(again, saving));
    }
}
