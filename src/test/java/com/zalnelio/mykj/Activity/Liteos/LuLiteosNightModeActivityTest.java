/*
 * Sets the night options on the LiteOS night mode screen and checks that they reach the simulated
 * camera. Rows are tapped by their titles and then Save is pressed. The test reads what the
 * simulated camera holds, reopens the screen and checks that both modes are loaded again.
 * LiteosScreens.layout is run after each tap so that the rows exist for the next lookup by text.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Infrared with the lamp always on is written to the camera (538, then 523) and read back. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosNightModeActivityTest {
    private ActivityController<LuLiteosNightModeActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void infraredAlwaysOnIsSavedAndReadBack() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosNightModeActivity.class, CAM);
        LuLiteosNightModeActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // Chooses the infrared option for the dual LED first; the night mode row is picked after
        // it.
        LiteosScreens.tapRow(list, a.getString(R.string.liteos_dualed_auto_infrared));
        LiteosScreens.layout(a);
        LiteosScreens.tapRow(list, a.getString(R.string.liteos_night_mode_open_title));
        LiteosScreens.layout(a);
        // The save control is found as a list row by its text, like the options.
        LiteosScreens.find(list, a.getString(R.string.global_save)).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());

        // The camera's stored reply for 537 carries the LED mode, and the one for 522 carries the
        // night mode and intensity. The test never sets an intensity, yet the save must arrive
        // with 50.
        assertEquals(LuLiteosNightModeActivity.LuDuaLedMode_infrared, LiteosScreens.held(CAM, 537).getInt("mode"));
        assertEquals(LuLiteosNightModeActivity.LuNightMode_open, LiteosScreens.held(CAM, 522).getInt("mode"));
        assertEquals(50, LiteosScreens.held(CAM, 522).getInt("intensity"));

        LiteosScreens.close(mScreen);
        // A fresh activity takes its modes from the camera, so matching fields show that the save
        // was kept and not only displayed.
        mScreen = LiteosScreens.open(LuLiteosNightModeActivity.class, CAM);
        assertEquals(LuLiteosNightModeActivity.LuDuaLedMode_infrared, mScreen.get().duaLedMode);
        assertEquals(LuLiteosNightModeActivity.LuNightMode_open, mScreen.get().nightMode);
    }
}
