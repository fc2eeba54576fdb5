/*
 * Checks that one save on the audio parameters screen writes two device documents. The input
 * volume goes to /Streams/AudioStream and the intercom mode goes to /System/DeviceIntercomMode.
 * setUp seeds HalfDuplex, so choosing the phone talk type, which must be stored as FullDuplex, is
 * a change.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Audio parameters of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuAudioParamActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/System/DeviceIntercomMode", "<DeviceIntercomMode><IntercomMode>HalfDuplex</IntercomMode></DeviceIntercomMode>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void inputVolumeAndTalkModeAreKeptByTheCamera() throws Exception {
        LuAudioParamActivity screen = SettingsScreens.openLoaded(LuAudioParamActivity.class, DID);
        // Besides openLoaded, the test waits until audioStreamModel holds its stream info, so the
        // volume is not changed before those values are present.
        SettingsScreens.waitFor("audio values", () -> screen.audioStreamModel.audioStreamInfo != null);

        SeekBar volume = SettingsScreens.row(SettingsScreens.list(screen), screen.getString(R.string.device_setting_audio_in_volume))
                .findViewById(R.id.seekbar);
        // Progress 37 must come back as "37" in AudioInVolume, so the SeekBar value is stored
        // without any scaling.
        volume.setProgress(37);
        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.speak_type_title));
        SettingsScreens.pick(screen.getString(R.string.speak_type_phone));
        assertTrue(SettingsScreens.save(screen));

        assertEquals("37", SettingsScreens.held(DID, "/Streams/AudioStream", "AudioInVolume"));
        assertEquals("FullDuplex", SettingsScreens.held(DID, "/System/DeviceIntercomMode", "IntercomMode"));
    }
}
