/*
 * Sets the time zone and DST on the LiteOS time zone screen and checks them on the simulated
 * camera and on a reopened screen. Rows open choice dialogs, and pick taps an entry in the latest
 * dialog's list. The zone is chosen by looking up the index of the entry with offset 5.5 in the
 * screen's timezoneArr. After Save, the camera's 512 reply must hold the zone in seconds and DST
 * in minutes. A new screen must show both values as formatted text.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A time zone from the list and DST are saved to the camera (cmdId 513) and shown again. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosTimezoneInfoActivityTest {
    private ActivityController<LuLiteosTimezoneInfoActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    /** Picks the row at index in the choice dialog that is up. */
    private static void pick(int index) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.listview);
        // The view is null and the id equals the position, which fires the list's item listener as
        // a tap on that row would.
        list.performItemClick(null, index, index);
    }

    @Test
    public void zoneAndDstAreSavedAndShownAgain() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosTimezoneInfoActivity.class, CAM);
        LuLiteosTimezoneInfoActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        LiteosScreens.tapRow(list, a.getString(R.string.device_setting_time_timezone));
        // Stays -1 if no entry has offset 5.5. If several match, the last one wins.
        int india = -1;
        for (int i = 0; i < a.timezoneArr.length(); i++) {
            if (a.timezoneArr.getJSONObject(i).getDouble("offset") == 5.5) india = i;
        }
        pick(india);
        LiteosScreens.tapRow(list, a.getString(R.string.device_setting_time_dst));
        // The first DST choice is the one held as 60 and shown as +1H below.
        pick(0);
        LiteosScreens.layout(a);
        LiteosScreens.find(list, a.getString(R.string.global_save)).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());

        // The 5.5-hour offset is held in seconds: 5.5 × 3600 = 19800.
        assertEquals(19800, LiteosScreens.held(CAM, 512).getInt("timeZone"));
        assertEquals(60, LiteosScreens.held(CAM, 512).getInt("timeDst"));

        LiteosScreens.close(mScreen);
        mScreen = LiteosScreens.open(LuLiteosTimezoneInfoActivity.class, CAM);
        LiteosScreens.layout(mScreen.get());
        ListView again = mScreen.get().findViewById(R.id.listview);
        // The reopened screen formats the held 19800 s back as GMT +05:30 and the 60 as +1H.
        assertNotNull(LiteosScreens.find(again, "GMT +05:30"));
        assertNotNull(LiteosScreens.find(again, "+1H"));
    }
}
