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

/** I9: motion alarm of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuAlarmConfigActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";
    private LuAlarmConfigActivity mScreen;

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/Pictures/1/Motion", "<Motion><Enable>true</Enable><Senstive>low</Senstive></Motion>");
        mScreen = SettingsScreens.open(LuAlarmConfigActivity.class, DID).get();
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void sensitivityIsKeptByTheCamera() throws Exception {
        SettingsScreens.tapRow(mScreen, mScreen.getString(R.string.device_setting_alarm_sensitivity));
        SettingsScreens.choose(2);
        assertTrue(SettingsScreens.save(mScreen));

        assertEquals("high", SettingsScreens.held(DID, "/Pictures/1/Motion", "Senstive"));
    }

    @Test
    public void failedPutIsReported() {
        SettingsScreens.reply(DID, "/Pictures/1/Motion", SettingsScreens.failedPut("/Pictures/1/Motion"));

        assertEquals(mScreen.getString(R.string.global_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
