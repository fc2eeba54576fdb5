package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** I13: PIR detection of the simulated battery LiteOS-V2 camera. */
@RunWith(RobolectricTestRunner.class)
public class LuPIRDetectConfigActivityTest {
    private static final String DID = "ZWVT-000005-EEEEE";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/Pictures/1/PIRDetect", "<PirDetect><Enable>true</Enable><Senstive>low</Senstive></PirDetect>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void pirDistanceIsKeptByTheCamera() throws Exception {
        LuPIRDetectConfigActivity screen = SettingsScreens.openLoaded(LuPIRDetectConfigActivity.class, DID);

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_pir_detect_distance));
        SettingsScreens.pick(screen.getString(R.string.device_setting_pir_detect_distance_far));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("high", SettingsScreens.held(DID, "/Pictures/1/PIRDetect", "Senstive"));
    }
}
