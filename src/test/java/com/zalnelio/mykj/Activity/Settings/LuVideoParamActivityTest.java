/*
 * Tests the custom bitrate entry on the video stream screen against the simulated camera. A valid
 * bitrate saved with the action bar button ends up in the camera's /Streams/1/1 settings with
 * codec H.264; a bitrate below range or an empty one keeps the dialog open and the model's bitrate
 * unchanged; and a failure reply to the stream path shows the save-failed toast. Each test starts
 * with the screen open and capacityInfo filled, and tearDown resets the app through
 * SettingsScreens.stop.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Video stream parameters of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuVideoParamActivityTest {
    /**
     * Same ID as SettingsScreens.IPC; this file calls the helpers by class name instead of a
     * static import.
     */
    private static final String DID = "ZWYZ-000001-AAAAA";
    private LuVideoParamActivity mScreen;

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        mScreen = SettingsScreens.openLoaded(LuVideoParamActivity.class, DID);
        // openLoaded only waits for the loading dialog to close; the bitrate checks read the
        // stream model, so they also wait until capacityInfo is filled.
        SettingsScreens.waitFor("video values", () -> mScreen.videoStreamModel.capacityInfo != null);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    /**
     * Opens the custom bitrate dialog, types into its text field (view ID username_textview) and
     * taps confirm; the dialog is returned so callers can check that a refused value left it
     * showing.
     */
    private Dialog typeCustomBitrate(String value) {
        mScreen.inputCustomBitrate();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.username_textview)).setText(value);
        d.findViewById(R.id.confirm_button).performClick();
        return d;
    }

    @Test
    public void customBitrateIsKeptByTheCamera() throws Exception {
        typeCustomBitrate("3000");
        mScreen.findViewById(R.id.edit_button).performClick();
        // The save is answered asynchronously; waiting for the success toast makes sure the camera
        // has stored the change before held reads it back.
        SettingsScreens.waitFor("saved", () -> mScreen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast()));

        // held sends GET /Streams/1/1 straight to the simulated camera's handler and returns the
        // text of the first Bitrate element, so this checks the camera, not the app's model.
        assertEquals("3000", SettingsScreens.held(DID, "/Streams/1/1", "Bitrate"));
        assertEquals("H.264", SettingsScreens.held(DID, "/Streams/1/1", "VideoCodecType"));
    }

    @Test
    public void bitrateOutOfRangeIsRefused() {
        int before = mScreen.videoStreamModel.bitrate();
        // 64 lies below the 128 Kbps lower end that the toast names.
        Dialog d = typeCustomBitrate("64");

        assertTrue(d.isShowing());
        assertEquals(before, mScreen.videoStreamModel.bitrate());
        assertEquals(String.format(mScreen.getString(R.string.device_setting_video_bitrate_invalid), "128~12288Kbps"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyBitrateIsRefused() {
        int before = mScreen.videoStreamModel.bitrate();

        assertTrue(typeCustomBitrate("").isShowing());
        assertEquals(before, mScreen.videoStreamModel.bitrate());
    }

    @Test
    public void failedPutIsReported() {
        // Hands the app a ResponseStatus reply with statusCode 1 for the stream path;
        // failureAnswer waits until a toast or alert appears.
        SettingsScreens.failureAnswer(DID, "/Streams/1/1");

        assertEquals(mScreen.getString(R.string.global_save_failed), ShadowToast.getTextOfLatestToast());
    }
}
