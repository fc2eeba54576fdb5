/*
 * Covers the battery-alarm screen of a two-channel camera in two tests. The first starts on the
 * settings hub and checks that the alarm row launches LuPIRAlarmConfigActivity. It then opens that
 * screen itself, turns the shutdown alarm on, saves, and reads the switch from the camera. The
 * second seeds an audio alarm, switches it on, sets its volume to 30 and checks the stored volume.
 * setUp seeds the power config with the shutdown alarm off before any screen opens.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Battery alarms of the two-channel LiteOS-V2 camera, reached from its settings hub. */
@RunWith(RobolectricTestRunner.class)
public class LuPIRAlarmConfigActivityTest {
    /**
     * Id of the two-channel camera, distinct from the single-channel IPC used elsewhere.
     */
    private static final String DID = "ZWVT-000008-IIIII";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // Shutdown alarm starts off, so after one tap the camera should hold true.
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
        // Only the intent's target class is checked; the started screen is not run by the test.
        assertEquals(LuPIRAlarmConfigActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // The alarm screen is opened directly with the same id and waits for its data to load
        // before any tap.
        LuPIRAlarmConfigActivity screen = SettingsScreens.openLoaded(LuPIRAlarmConfigActivity.class, DID);

        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_pir_alarm_shutdown));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("true", SettingsScreens.held(DID, "/System/PowerConfig", "ShutdownAlarmSwitch"));
    }

    @Test
    public void sirenVolumeIsKeptByTheCamera() throws Exception {
        // Seeds the audio alarm as enabled with volume 80, so a stored 30 can only come from the
        // seek bar.
        SettingsScreens.put(DID, "/System/AudioAlarmConfig", "<AudioAlarmConfig><Enable>true</Enable><PeopleAudioType>alarm</PeopleAudioType><AudioOutputDelay>10</AudioOutputDelay><AudioVolume>80</AudioVolume></AudioAlarmConfig>");
        LuPIRAlarmConfigActivity screen = SettingsScreens.openLoaded(LuPIRAlarmConfigActivity.class, DID);
        ListView lv = SettingsScreens.list(screen);
        // switchOn is used rather than tapSwitch so the audio row ends up on whatever its loaded
        // state was.
        SettingsScreens.switchOn(lv, screen.getString(R.string.device_setting_pir_alarm_audio));

        ((SeekBar) SettingsScreens.row(lv, screen.getString(R.string.device_setting_audio_alarm_volume)).findViewById(R.id.seekbar)).setProgress(30);
        // save returns whether saving succeeded, so a failed save fails here before the camera is
        // read.
        assertTrue(SettingsScreens.save(screen));

        assertEquals("30", SettingsScreens.held(DID, "/System/AudioAlarmConfig", "AudioVolume"));
    }
}
