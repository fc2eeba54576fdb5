package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J3: human detection and its region are written to the camera (cmdId 518) and read back (517). */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosAlarmSettingActivityTest {
    private ActivityController<LuLiteosAlarmSettingActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void humanDetectionAndRegionReachTheCamera() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosAlarmSettingActivity.class, CAM);
        LuLiteosAlarmSettingActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        assertEquals(0, LiteosScreens.held(CAM, 517).getInt("aiDetType"));

        View human = LiteosScreens.row(list, a.getString(R.string.liteos_motion_detect_human));
        human.findViewById(R.id.switcher_button).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        assertEquals(1, LiteosScreens.held(CAM, 517).getInt("aiDetType"));

        // the region row came with human detection: clear the whole grid and confirm
        LiteosScreens.layout(a);
        LiteosScreens.tapRow(list, a.getString(R.string.liteos_motion_detect_area));
        Dialog region = ShadowDialog.getLatestDialog();
        assertNotNull(region.findViewById(R.id.girdview));
        region.findViewById(R.id.clear_button).performClick();
        region.findViewById(R.id.confirm_button).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        JSONArray roi = LiteosScreens.held(CAM, 517).getJSONArray("aiDetRoi");
        assertEquals(18, roi.length());
        for (int i = 0; i < roi.length(); i++) assertEquals(0, roi.getInt(i));

        // reopened, the screen shows what the camera now holds
        LiteosScreens.close(mScreen);
        mScreen = LiteosScreens.open(LuLiteosAlarmSettingActivity.class, CAM);
        assertEquals(1, mScreen.get()._aiDetType);
    }
}
