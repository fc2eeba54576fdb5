/*
 * Checks that switching human detection on and saving leaves "true" in the Enable element of the
 * PeopleDetect document. setUp seeds Enable as false, so the single tap is a change from off to
 * on.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Human detection of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuHumanDetecActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/Pictures/1/PeopleDetect", "<PeopleDetect><Enable>false</Enable></PeopleDetect>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void switchingDetectionOnIsKeptByTheCamera() throws Exception {
        LuHumanDetecActivity screen = SettingsScreens.openLoaded(LuHumanDetecActivity.class, DID);

        // tapSwitch flips the seeded false; the expected "true" depends on that seed.
        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_human_enable));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("true", SettingsScreens.held(DID, "/Pictures/1/PeopleDetect", "Enable"));
    }
}
