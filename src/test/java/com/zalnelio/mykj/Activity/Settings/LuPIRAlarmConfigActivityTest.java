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

/** I14: battery alarms of the two-channel LiteOS-V2 camera, reached from its settings hub. */
@RunWith(RobolectricTestRunner.class)
public class LuPIRAlarmConfigActivityTest {
    private static final String DID = "ZWVT-000008-IIIII";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/System/PowerConfig", "<PowerConfig><ShutdownAlarmSwitch>false</ShutdownAlarmSwitch></PowerConfig>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void shutdownAlarmIsKeptByTheCamera() throws Exception {
        LuRootSettingActivity hub = SettingsScreens.open(LuRootSettingActivity.class, DID);
        SettingsScreens.tapRow(SettingsScreens.list(hub), hub.getString(R.string.device_setting_alarm));
        assertEquals(LuPIRAlarmConfigActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        LuPIRAlarmConfigActivity screen = SettingsScreens.openLoaded(LuPIRAlarmConfigActivity.class, DID);

        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_pir_alarm_shutdown));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("true", SettingsScreens.held(DID, "/System/PowerConfig", "ShutdownAlarmSwitch"));
    }
}
