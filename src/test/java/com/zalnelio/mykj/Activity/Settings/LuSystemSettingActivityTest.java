/*
 * Opens the system maintenance screen of the simulated IPC and turns automatic reboot on. The test
 * switches its mode between daily and once, saves and expects the success toast. It then reopens
 * the screen and expects reboot still on and the new mode, which has to come back from the camera.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** System maintenance: the automatic reboot mode is kept by the camera. */
@RunWith(RobolectricTestRunner.class)
public class LuSystemSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        online(IPC);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void autoRebootModeIsKeptByTheCamera() {
        String enable = ctx().getString(R.string.device_setting_system_autoreboot_enable);
        String mode = ctx().getString(R.string.device_setting_system_autoreboot_mode);
        LuSystemSettingActivity a = openLoaded(LuSystemSettingActivity.class, IPC);
        // switchOn leaves the enable switch on whatever its loaded state, so the saved config has
        // reboot enabled.
        switchOn(list(a), enable);
        String daily = ctx().getString(R.string.device_setting_system_autoreboot_mode_day);
        // Chooses once when the mode reads daily, otherwise daily, so the value always differs
        // from the loaded one.
        String value = detail(list(a), mode).equals(daily) ? ctx().getString(R.string.device_setting_system_autoreboot_mode_once) : daily;
        tapRow(list(a), mode);
        pick(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        // A fresh screen is loaded, so both the switch and the mode are read back from the camera.
        ListView again = list(openLoaded(LuSystemSettingActivity.class, IPC));
        assertTrue(isOn(again, enable));
        assertEquals(value, detail(again, mode));
    }
}
