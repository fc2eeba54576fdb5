/*
 * Checks that picking a different time server is saved to the camera: after the save-succeeded
 * alert is confirmed the screen finishes, and a newly opened screen reads the new server back.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Time and time zone: the NTP server is kept by the camera, and the screen closes after saving. */
@RunWith(RobolectricTestRunner.class)
public class LuTimeSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // online starts the app's simulated services, makes the app know this camera, and waits
        // until the camera's device info and capabilities are in.
        online(IPC);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void ntpServerIsKeptByTheCamera() {
        String server = ctx().getString(R.string.device_setting_time_time_server);
        LuTimeSettingActivity a = openLoaded(LuTimeSettingActivity.class, IPC);
        // Chooses whichever of the first two offered servers the row does not show now, so the
        // save always changes the value: if the row shows entry 0, entry 1 is picked, otherwise
        // entry 0.
        String value = a.timeInfoModel.timeServerArr.get(detail(list(a), server).equals(a.timeInfoModel.timeServerArr.get(0)) ? 1 : 0);
        tapRow(list(a), server);
        pick(value);
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), shadowMessage());
        confirm();
        assertTrue(a.isFinishing());

        // A new screen loads its values from the camera, so this proves the server is held there
        // and not only in the closed screen.
        assertEquals(value, detail(list(openLoaded(LuTimeSettingActivity.class, IPC)), server));
    }

    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(alert()).getMessage().toString();
    }
}
