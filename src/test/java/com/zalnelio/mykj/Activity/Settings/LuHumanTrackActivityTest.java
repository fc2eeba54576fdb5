/*
 * Tests human tracking. setUp seeds Track as false and a stay time of 120. The test turns follow
 * on, picks five minutes, saves, and checks both documents the device holds.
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

/** Human tracking of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuHumanTrackActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/Pictures/1/PeopleDetect", "<PeopleDetect><Track>false</Track></PeopleDetect>");
        SettingsScreens.put(DID, "/Pictures/1/PeopleDetectStayTime", "<PeopleDetectStayTime><StayTime>120</StayTime></PeopleDetectStayTime>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void followAndStayTimeAreKeptByTheCamera() throws Exception {
        LuHumanTrackActivity screen = SettingsScreens.openLoaded(LuHumanTrackActivity.class, DID);

        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_human_follow));
        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_human_follow_staytime));
        // The label is "5" followed by the localized minute word; the held StayTime of "300" shows
        // it is stored in seconds, 5 × 60.
        SettingsScreens.pick("5" + screen.getString(R.string.global_minute));
        assertTrue(SettingsScreens.save(screen));

        // The follow switch is stored in the Track element of the PeopleDetect document, not in a
        // document of its own.
        assertEquals("true", SettingsScreens.held(DID, "/Pictures/1/PeopleDetect", "Track"));
        assertEquals("300", SettingsScreens.held(DID, "/Pictures/1/PeopleDetectStayTime", "StayTime"));
    }
}
