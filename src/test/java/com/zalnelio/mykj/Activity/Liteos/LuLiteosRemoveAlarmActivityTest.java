/*
 * Toggles the anti-removal switch on the LiteOS doorbell screen and checks what the simulated
 * camera stores. In the first test, turning the switch on is written and then read back by a
 * reopened screen. In the second test, the camera is reset before the tap, so the save cannot
 * reach it. The screen's model must then show the switch off.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.BELL;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The anti-removal alarm switch is written to the camera (cmdId 513) and read back. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosRemoveAlarmActivityTest {
    private ActivityController<LuLiteosRemoveAlarmActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void switchOnReachesTheCamera() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosRemoveAlarmActivity.class, BELL);
        LuLiteosRemoveAlarmActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // The switch is reached through its row, found by the row's title, and then through the
        // switcher_button inside it.
        LiteosScreens.row(list, a.getString(R.string.liteos_remove_alarm)).findViewById(R.id.switcher_button).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        // 1 is the on value in the camera's 512 reply after the save.
        assertEquals(1, LiteosScreens.held(BELL, 512).getInt("removeAlarm"));

        LiteosScreens.close(mScreen);
        mScreen = LiteosScreens.open(LuLiteosRemoveAlarmActivity.class, BELL);
        // The reopened screen fills devInfoModel from the camera, so 1 here proves the value came
        // back from the camera.
        assertEquals(1, mScreen.get().devInfoModel.removeAlarm);
    }

    @Test
    public void failedSaveLeavesTheSwitchOff() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosRemoveAlarmActivity.class, BELL);
        LuLiteosRemoveAlarmActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // the camera drops off its Wi-Fi (reset button), so the save of the switch fails
        LiteosSim.pressResetButton(BELL);
        LiteosScreens.row(list, a.getString(R.string.liteos_remove_alarm)).findViewById(R.id.switcher_button).performClick();
        // Waits until the model shows 0 again, or until 3000 ms pass. The assertion below still
        // fails if the wait timed out with the switch on.
        LiteosScreens.settle(3000, () -> a.devInfoModel.removeAlarm == 0);
        assertEquals(0, a.devInfoModel.removeAlarm);
    }
}
