/*
 * setUp seeds the simulated IPC with an audio alarm and grants the record permission. It then
 * opens the siren screen and chooses the custom type there, which starts the recording screen;
 * that screen is built from the started intent. One test records past the minimum length, uploads,
 * and expects the camera to switch to the custom type and hold a sound. The other stops after one
 * second and expects a too-short toast with recording still running. tearDown backs out of the
 * recording screen before stopping the simulation.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.welteren.gcd10000.sim.SimNetwork;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** A custom alarm sound recorded on the phone (from the siren screen) and kept by the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuRecordCustomAudioActivityTest {
    /**
     * Device id of the simulated IPC used by both tests.
     */
    private static final String DID = "ZWYZ-000001-AAAAA";
    /**
     * Recording screen created in setUp, used by both tests and left in tearDown.
     */
    private LuRecordCustomAudioActivity mScreen;

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/System/AudioAlarmConfig", "<AudioAlarm><Enable>true</Enable><Type>alarm</Type></AudioAlarm>");
        // Without RECORD_AUDIO granted, the record button could not start on the test device.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LuAudioAlarmActivity siren = SettingsScreens.openLoaded(LuAudioAlarmActivity.class, DID);
        SettingsScreens.tapRow(SettingsScreens.list(siren), siren.getString(R.string.device_setting_audio_alarm_type));
        SettingsScreens.pick(siren.getString(R.string.device_setting_audio_alarm_type_custom));
        // The intent the siren screen launched, so the recording screen gets the same extras it
        // would in the app.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mScreen = Robolectric.buildActivity(LuRecordCustomAudioActivity.class, started).setup().get();
    }

    @After
    public void tearDown() {
        mScreen.doBackAction();
        SettingsScreens.stop();
    }

    @Test
    public void recordedSoundIsUploadedAndChosen() throws Exception {
        // Reads the simulated camera's private customSound field through reflection and clears it,
        // so a non-null value later can only come from this upload.
        Object cam = SimNetwork.getInstance().camera(DID);
        Field sound = cam.getClass().getDeclaredField("customSound");
        sound.setAccessible(true);
        sound.set(cam, null);
        SettingsScreens.click(mScreen, R.id.btn_record);
        // Advances the main looper by 3.5 seconds so the recording passes the three-second minimum
        // checked in the other test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // Gives the recorder 300 more with a condition that never holds.
        com.zalnelio.mykj.StartFlow.settle(300, () -> false);
        // The second press stops the recording; the upload press then sends it and the test waits
        // for the success toast.
        SettingsScreens.click(mScreen, R.id.btn_record);
        SettingsScreens.click(mScreen, R.id.btn_upload);
        SettingsScreens.waitFor("saved", () -> mScreen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // Type is read from the camera and must now be custom.
        assertEquals("custom", SettingsScreens.held(DID, "/System/AudioAlarmConfig", "Type"));
        assertNotNull(sound.get(cam));
    }

    @Test
    public void recordingUnderThreeSecondsCannotBeStopped() {
        SettingsScreens.click(mScreen, R.id.btn_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Only one second has passed, under the minimum, so the stop press is expected to be
        // refused.
        mScreen.findViewById(R.id.btn_record).performClick();

        assertEquals(mScreen.getString(R.string.custom_audio_short), ShadowToast.getTextOfLatestToast());
        // The refused stop leaves isRecording true.
        assertTrue(mScreen.isRecording);
    }
}
