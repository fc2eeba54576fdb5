/*
 * Sets the doorbell's ring volume and turns its LED switch on the LiteOS volume screen, then
 * saves. The test checks the values in the simulated camera's 512 reply. It then reopens the
 * screen to see the ring volume loaded again. Rows are found by their titles, and the list is
 * scrolled to the end before the Save row is looked up.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.BELL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The doorbell's ring volume and indicator LED are saved to the camera (cmdId 513) and read back. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosVolumeActivityTest {
    private ActivityController<LuLiteosVolumeActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void ringVolumeAndLedAreSaved() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosVolumeActivity.class, BELL);
        LuLiteosVolumeActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        View ring = LiteosScreens.row(list, a.getString(R.string.liteos_doorbell_volume));
        // Fails with a clear message if this device shows no ring volume row.
        assertNotNull("doorbell has the ring volume row", ring);
        ((SeekBar) ring.findViewById(R.id.seekbar)).setProgress(35);
        // A single tap flips the LED switch, and the assertion below expects 0 after it.
        LiteosScreens.row(list, a.getString(R.string.liteos_setting_led_power)).findViewById(R.id.switcher_button).performClick();
        LiteosScreens.layout(a);
        // the save button is the last row
        list.setSelection(list.getCount() - 1);
        LiteosScreens.layout(a);
        View save = LiteosScreens.find(list, a.getString(R.string.global_save));
        save.performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());

        assertEquals(35, LiteosScreens.held(BELL, 512).getInt("ringVolume"));
        assertEquals(0, LiteosScreens.held(BELL, 512).getInt("ledSwitch"));
        // The test never touches talkVol, yet the save must carry it as 80 together with the
        // changed values.
        assertEquals(80, LiteosScreens.held(BELL, 512).getInt("talkVol"));

        LiteosScreens.close(mScreen);
        mScreen = LiteosScreens.open(LuLiteosVolumeActivity.class, BELL);
        // The reopened screen reads 35 back from the camera into its model.
        assertEquals(35, mScreen.get().devInfoModel.ringVolume);
    }
}
