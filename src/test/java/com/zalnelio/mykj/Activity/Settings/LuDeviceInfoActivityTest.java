/*
 * Opens the device information screen for CAM_4G and compares four detail rows with the values the
 * CAM_4G device reports: model, network type, firmware and IMEI. An empty IMEI is treated as not
 * yet loaded, so it is awaited before any assert.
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

/** Device information: what the 4G camera reports (model, network, firmware, IMEI). */
@RunWith(RobolectricTestRunner.class)
public class LuDeviceInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        online(CAM_4G);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void showsWhatTheCameraReports() {
        ListView lv = list(openLoaded(LuDeviceInfoActivity.class, CAM_4G));
        // The IMEI row is found by the literal label "IMEI", not by a string resource, so the
        // row's label must stay exactly that.
        waitFor("IMEI", () -> !detail(lv, "IMEI").isEmpty());
        assertEquals("SIM-4G-L1", detail(lv, ctx().getString(R.string.device_setting_devinfo_model_type)));
        assertEquals("4G", detail(lv, ctx().getString(R.string.device_setting_devinfo_net_type)));
        assertEquals("V5.2.1_build20260101", detail(lv, ctx().getString(R.string.device_setting_devinfo_firmware)));
        assertEquals("860000000000004", detail(lv, "IMEI"));
    }
}
