/*
 * Tests the PIR detection screen of the two-channel camera, seeded with detection on and
 * sensitivity low. One test reaches the screen from the hub, picks the far distance and expects
 * the camera to store high. Another turns detection off. A third gives the camera a power config
 * that only carries wake-up interval fields, then turns the interval switch on and expects the
 * camera to keep it.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PIR detection of the two-channel LiteOS-V2 camera, reached from its settings hub. */
@RunWith(RobolectricTestRunner.class)
public class LuPIRDetectConfigActivityTest {
    private static final String DID = "ZWVT-000008-IIIII";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // The element is spelled Senstive, matching the name the test reads back.
        SettingsScreens.put(DID, "/Pictures/1/PIRDetect", "<PirDetect><Enable>true</Enable><Senstive>low</Senstive></PirDetect>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void pirDistanceIsKeptByTheCamera() throws Exception {
        LuRootSettingActivity hub = SettingsScreens.open(LuRootSettingActivity.class, DID);
        SettingsScreens.tapRow(SettingsScreens.list(hub), hub.getString(R.string.device_setting_pir_detect));
        // Only the launched class is checked; the screen is then opened directly and loaded.
        assertEquals(LuPIRDetectConfigActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        LuPIRDetectConfigActivity screen = SettingsScreens.openLoaded(LuPIRDetectConfigActivity.class, DID);

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_pir_detect_distance));
        // pick chooses the far option by its visible text in the open choice list.
        SettingsScreens.pick(screen.getString(R.string.device_setting_pir_detect_distance_far));
        assertTrue(SettingsScreens.save(screen));

        // The far distance is stored as sensitivity high, replacing the seeded low.
        assertEquals("high", SettingsScreens.held(DID, "/Pictures/1/PIRDetect", "Senstive"));
    }

    @Test
    public void pirTurnedOnCanBeTurnedOffAgain() throws Exception {
        LuPIRDetectConfigActivity screen = SettingsScreens.openLoaded(LuPIRDetectConfigActivity.class, DID);
        String pir = screen.getString(R.string.device_setting_pir_detect);
        // Confirms the seeded Enable true reached the switch before toggling it, so the expected
        // false really comes from the tap.
        assertTrue(SettingsScreens.isOn(SettingsScreens.list(screen), pir));
        SettingsScreens.tapSwitch(SettingsScreens.list(screen), pir);
        assertTrue(SettingsScreens.save(screen));

        assertEquals("false", SettingsScreens.held(DID, "/Pictures/1/PIRDetect", "Enable"));
    }

    @Test
    public void wakeUpIntervalIsKeptByACameraWithoutAlarmSwitches() throws Exception {
        LuPIRDetectConfigActivity screen = SettingsScreens.openLoaded(LuPIRDetectConfigActivity.class, DID);
        // The power config given here has only battery, interval time and interval switch, with no
        // alarm-switch elements, and is supplied after the screen has loaded.
        SettingsScreens.reply(DID, "/System/PowerConfig", "<PowerConfig Version=\"1.0\"><CurrentPowerPercentage>76</CurrentPowerPercentage>"
                + "<WakeUpIntervalTime>30</WakeUpIntervalTime><WakeUpIntervalTimeSwitch>false</WakeUpIntervalTimeSwitch></PowerConfig>");
        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_pir_detect_interval_enable));
        assertTrue(SettingsScreens.save(screen));

        // The interval switch started false in the supplied config, so true shows the tap was
        // saved.
        assertEquals("true", SettingsScreens.held(DID, "/System/PowerConfig", "WakeUpIntervalTimeSwitch"));
    }
}
