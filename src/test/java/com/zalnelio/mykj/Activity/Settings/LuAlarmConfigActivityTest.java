/*
 * Drives the motion alarm screen on a device seeded with a Motion document whose Senstive is low,
 * so picking high is a real change. setUp opens the screen only after the seed, so the seed is
 * what the screen loads. One test saves high sensitivity and reads the Senstive element the device
 * holds. The other answers the Motion path with a failure and expects the save-failed toast.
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
import org.robolectric.shadows.ShadowToast;

/** Motion alarm of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuAlarmConfigActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";
    private LuAlarmConfigActivity mScreen;

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // The element is spelled Senstive in both the seed and the held lookup below, so the two
        // must change together.
        SettingsScreens.put(DID, "/Pictures/1/Motion", "<Motion><Enable>true</Enable><Senstive>low</Senstive></Motion>");
        mScreen = SettingsScreens.openLoaded(LuAlarmConfigActivity.class, DID);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void sensitivityIsKeptByTheCamera() throws Exception {
        SettingsScreens.tapRow(SettingsScreens.list(mScreen), mScreen.getString(R.string.device_setting_alarm_sensitivity));
        SettingsScreens.pick(mScreen.getString(R.string.device_setting_alarm_sensitivity_high));
        assertTrue(SettingsScreens.save(mScreen));

        assertEquals("high", SettingsScreens.held(DID, "/Pictures/1/Motion", "Senstive"));
    }

    @Test
    public void failedPutIsReported() {
        // No save is tapped here: the failure answer for the Motion path alone must produce the
        // save-failed toast.
        SettingsScreens.failureAnswer(DID, "/Pictures/1/Motion");

        assertEquals(mScreen.getString(R.string.global_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
