/*
 * Puts the simulated IPC online with a stored brightness of 50 and opens the image-quality screen
 * once it has loaded. The test then drags brightness to 72 and checks that both the camera and the
 * label show 72. setUp must seed the value before openLoaded runs so the screen reads it, and
 * tearDown stops the simulation so the next test starts fresh.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Image colour of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuImageQualityActivityTest {
    /**
     * Device id of the simulated IPC; setUp, the test and held all use it to reach the same
     * camera.
     */
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // Seeds the colour block with brightness 50, so reaching 72 can only come from the drag.
        SettingsScreens.put(DID, "/Images/1/Color", "<Color><Brightness>50</Brightness></Color>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void brightnessDraggedIsKeptByTheCamera() throws Exception {
        LuImageQualityActivity screen = SettingsScreens.openLoaded(LuImageQualityActivity.class, DID);

        // The value 72 is set in code rather than by a touch gesture.
        screen.brightSeekbar.setProgress(72);
        // setProgress does not call onStopTrackingTouch, so the listener is invoked by hand as a
        // finished drag would invoke it.
        screen.mSeekbarListener.onStopTrackingTouch(screen.brightSeekbar);
        // The save runs asynchronously; the test waits until the latest toast is the
        // save-succeeded text before reading the camera.
        SettingsScreens.waitFor("saved", () -> screen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("72", SettingsScreens.held(DID, "/Images/1/Color", "Brightness"));
        assertEquals("72", screen.brightTextview.getText().toString());
    }
}
