/*
 * Opens the recording screen of the simulated IPC and switches the record quality to whichever
 * stream is not shown. It saves and expects the success toast. It then reopens the screen and
 * expects the new quality, which has to come back from the camera.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.*;
import static org.junit.Assert.assertEquals;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Recording schedule: the record quality (stream) is kept by the camera. */
@RunWith(RobolectricTestRunner.class)
public class LuRecordInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        online(IPC);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void recordQualityIsKeptByTheCamera() {
        String quality = ctx().getString(R.string.device_setting_record_quality);
        String main = ctx().getString(R.string.device_setting_record_quality_main);
        String sub = ctx().getString(R.string.device_setting_record_quality_sub);
        LuRecordInfoActivity a = openLoaded(LuRecordInfoActivity.class, IPC);
        // If the row shows main, sub is chosen; any other text leads to main, so the value always
        // differs from what was loaded.
        String value = detail(list(a), quality).equals(main) ? sub : main;
        tapRow(list(a), quality);
        pick(value);
        // save's result is not asserted here; the toast check after it is the test.
        save(a);
        assertEquals(ctx().getString(R.string.global_save_succeed), toast());
        a.finish();

        // The screen is reloaded, so the quality is read back from the camera and not from the
        // closed screen.
        assertEquals(value, detail(list(openLoaded(LuRecordInfoActivity.class, IPC)), quality));
    }
}
