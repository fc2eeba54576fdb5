/*
 * Opens the channel list of the simulated NVR and checks two rows. The detail text of channel 2
 * must be the address of its connected camera, and channel 3 must show the idle text. The device
 * constants and helpers come from SettingsScreens through the static import.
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

/** NVR channel list: each channel shows the camera connected to it, or idle. */
@RunWith(RobolectricTestRunner.class)
public class LuNVRChannelListActivityTest {

    @Before
    public void setUp() throws Exception {
        online(NVR);
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void connectedChannelsShowTheirCamera() {
        ListView lv = list(openLoaded(LuNVRChannelListActivity.class, NVR));
        // Row titles are the channel label, a colon, a space and the channel number, so appending
        // 2 or 3 gives the exact title that detail looks up.
        String channel = ctx().getString(R.string.device_channel_name) + ": ";
        assertEquals("192.168.1.65", detail(lv, channel + 2));
        assertEquals(ctx().getString(R.string.device_setting_channel_list_idle), detail(lv, channel + 3));
    }
}
