/*
 * Checks the alarm settings screen against the simulated battery camera. Each test makes the
 * camera known with password 123456 and opens the screen after its loading dialog closes; tearDown
 * stops whatever mScreen holds. One test switches human detection on and clears the detection
 * region, reading the camera's own answer to cmdId 517 after each step, then reopens the screen to
 * see the value read back. The other two build the region dialog directly over an 18-row list and
 * feed drag rectangles to its cover view's callback, checking which column bits of row 0 get
 * cleared.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.RectF;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.liteos.LuLiteosMotionRegionDialog;
import com.zalnelio.mykj.View.zalnelio_LiteosCoverView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** Human detection and its region are written to the camera (cmdId 518) and read back (517). */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosAlarmSettingActivityTest {
    /**
     * This field is reassigned when the screen is reopened, so tearDown stops only the last
     * instance; the first one is closed by LiteosScreens.close before that.
     */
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
        // The screen is laid out first because row() searches only the list's child views, which
        // exist once the list is measured and laid out.
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // Human detection starts off on a freshly reset camera, so aiDetType reads 0.
        assertEquals(0, LiteosScreens.held(CAM, 517).getInt("aiDetType"));

        View human = LiteosScreens.row(list, a.getString(R.string.liteos_motion_detect_human));
        human.findViewById(R.id.switcher_button).performClick();
        // settle returns when the loading dialog closes (the write is done) or after 3000 ms; its
        // result is not asserted, but the read that follows is.
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        assertEquals(1, LiteosScreens.held(CAM, 517).getInt("aiDetType"));

        // the region row came with human detection: clear the whole grid and confirm
        LiteosScreens.layout(a);
        // tapRow can find the region row only because the layout just above made a view for it.
        LiteosScreens.tapRow(list, a.getString(R.string.liteos_motion_detect_area));
        Dialog region = ShadowDialog.getLatestDialog();
        assertNotNull(region.findViewById(R.id.girdview));
        region.findViewById(R.id.clear_button).performClick();
        region.findViewById(R.id.confirm_button).performClick();
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        JSONArray roi = LiteosScreens.held(CAM, 517).getJSONArray("aiDetRoi");
        // The camera holds one value per grid row, 18 in all. After clear, every value is 0, so no
        // cell is selected.
        assertEquals(18, roi.length());
        for (int i = 0; i < roi.length(); i++) assertEquals(0, roi.getInt(i));

        // reopened, the screen shows what the camera now holds
        LiteosScreens.close(mScreen);
        // The new screen instance has to take aiDetType from the camera, since it shares no state
        // with the closed one.
        mScreen = LiteosScreens.open(LuLiteosAlarmSettingActivity.class, CAM);
        assertEquals(1, mScreen.get()._aiDetType);
    }

    /** The region dialog over roi (all 18 rows selected), laid out 640 px wide. */
    private Dialog region(ArrayList<Integer> roi) throws Exception {
        LiteosScreens.known(CAM, "123456");
        // known() resets the simulated cameras, so roi is filled after it; each of the 18 rows
        // starts as 0xFFFFFFFF, with all 32 column bits set.
        roi.addAll(Collections.nCopies(18, 0xFFFFFFFF));
        mScreen = LiteosScreens.open(LuLiteosAlarmSettingActivity.class, CAM);
        LuLiteosAlarmSettingActivity a = mScreen.get();
        // The dialog works on this same list, so its edits show up in roi without reading the
        // camera.
        Dialog d = new LuLiteosMotionRegionDialog.Builder(a, roi, a.loginHandler, a.mCamModel, null).create();
        d.show();
        View root = d.getWindow().getDecorView();
        // The width is exact at 640 px and the height is at most 2000 px, so the grid gets real
        // cell sizes that the drag tests divide into 32 columns and 18 rows.
        root.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return d;
    }

    @Test
    public void dragClearsABlockHoldingAClearedCell() throws Exception {
        ArrayList<Integer> roi = new ArrayList<>();
        Dialog d = region(roi);
        GridView grid = d.findViewById(R.id.girdview);
        // column 1 of row 0 cleared by a tap, then a drag over columns 0 to 2 of row 0 clears them all
        grid.performItemClick(null, 1, 1);
        // cw and ch are one cell's size; a rectangle at 0.5*ch stays in row 0 and runs from mid
        // column 0 (0.5*cw) to mid column 2 (2.5*cw).
        float cw = grid.getWidth() / 32f, ch = grid.getHeight() / 18f;
        ((zalnelio_LiteosCoverView) d.findViewById(R.id.cover_view)).callback.didSelectRect(new RectF(cw * 0.5f, ch * 0.5f, cw * 2.5f, ch * 0.5f));
        // 0xFFFFFFF8 has every bit set except the low three, so columns 0 to 2 are cleared,
        // including the one the tap had already cleared.
        assertEquals(0xFFFFFFF8, (int) roi.get(0));
    }

    @Test
    public void dragStartingAtACellsEdgeLeavesTheColumnBeforeIt() throws Exception {
        ArrayList<Integer> roi = new ArrayList<>();
        Dialog d = region(roi);
        GridView grid = d.findViewById(R.id.girdview);
        // a drag on row 0 from just inside column 2 to the middle of column 3 clears columns 2 and 3 only
        float cw = grid.getWidth() / 32f, ch = grid.getHeight() / 18f;
        ((zalnelio_LiteosCoverView) d.findViewById(R.id.cover_view)).callback.didSelectRect(new RectF(cw * 2.05f, ch * 0.5f, cw * 3.5f, ch * 0.5f));
        // 2.05*cw lies just past the left edge of column 2, so column 1 keeps its bit; 0xFFFFFFF3
        // has bits 2 and 3 clear and all the others set.
        assertEquals(0xFFFFFFF3, (int) roi.get(0));
    }
}
