/*
 * Opens the mirror screen on the simulated battery camera and presses horizontal, then vertical
 * flip. Both flags are then read from the camera's private state, since no command reads them
 * back.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The flip buttons turn the camera's picture (cmdId 515 / 516). */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosMirrorActivityTest {
    private ActivityController<LuLiteosMirrorActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void flipsTheCamerasPicture() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosMirrorActivity.class, CAM);
        LuLiteosMirrorActivity a = mScreen.get();
        // Each press is followed by a wait for its loading dialog to close, so the second command
        // starts only after the first is done.
        a.hFlipBtnAction(null);
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        a.vFlipBtnAction(null);
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        // Both flags read 1 after the two presses, and the latest toast is the save-succeeded
        // message.
        assertEquals(1, LiteosScreens.state(CAM, "mFlipH"));
        assertEquals(1, LiteosScreens.state(CAM, "mFlipV"));
        assertEquals(a.getString(R.string.global_save_succeed), ShadowToast.getTextOfLatestToast());
    }
}
