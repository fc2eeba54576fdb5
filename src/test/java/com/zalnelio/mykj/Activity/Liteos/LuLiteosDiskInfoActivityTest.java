/*
 * Checks the SD card screen against what the simulated camera answers to cmdId 512. The total is
 * shown as sdTotalMB in GB with one decimal after a slash, and the card starts with used space.
 * Formatting through the confirm dialog ends with the success toast and a card whose free space
 * equals its total.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The SD card's capacity as the camera reports it; formatting empties the card. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosDiskInfoActivityTest {
    private ActivityController<LuLiteosDiskInfoActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void showsCapacityAndFormatsTheCard() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosDiskInfoActivity.class, CAM);
        LuLiteosDiskInfoActivity a = mScreen.get();
        // sdTotalMB / 1024.0 gives GB; for example, 30436 MB gives 29.72, shown as /29.7.
        double total = LiteosScreens.held(CAM, 512).getInt("sdTotalMB") / 1024.0;
        assertEquals(String.format(Locale.ENGLISH, "/%.1f", total), ((TextView) a.findViewById(R.id.tv_total_capacity)).getText().toString());
        // Used space is total minus free. It must be nonzero before formatting, or the equality
        // checked afterwards would prove nothing.
        int usedBefore = LiteosScreens.held(CAM, 512).getInt("sdTotalMB") - LiteosScreens.held(CAM, 512).getInt("sdFreeMB");
        assertNotEquals(0, usedBefore);

        // formatBtnAction shows a confirm dialog; the format is sent once its positive button is
        // clicked.
        a.formatBtnAction(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LiteosScreens.settle(5000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        assertEquals(a.getString(R.string.global_operation_succeed), ShadowToast.getTextOfLatestToast());
        // An emptied card reports free space equal to its total.
        assertEquals(LiteosScreens.held(CAM, 512).getInt("sdTotalMB"), LiteosScreens.held(CAM, 512).getInt("sdFreeMB"));
    }
}
