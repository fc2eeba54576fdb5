/*
 * Checks that the polygon area screen refuses an outline whose edges cross. The test builds a
 * polygon model with four points in crossing order and places it in the screen's static field. It
 * then builds the screen and presses save. The screen must stay open, show the invalid-area toast,
 * and leave the model's points as given.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An area whose outline crosses itself is not taken. */
@RunWith(RobolectricTestRunner.class)
public class LuPolygonAreaActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        // Only an online camera is needed; the area comes from the model, not from the camera.
        SettingsScreens.online(DID);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void crossingOutlineIsRefused() throws Exception {
        zalnelio_PolygonConfigModel model = new zalnelio_PolygonConfigModel(RuntimeEnvironment.getApplication());
        // The points run (0,0), (703,575), (703,0), (0,575); the first edge and the third edge are
        // the two diagonals, so the outline crosses itself in the middle.
        String points = "[{\"PosX\":0,\"PosY\":0},{\"PosX\":703,\"PosY\":575},{\"PosX\":703,\"PosY\":0},{\"PosX\":0,\"PosY\":575}]";
        // The points are wrapped under a Point key, with an empty PolygonConfig as the XML part.
        model.setHumanInfo("<PolygonConfig/>", new JSONObject("{\"Point\":" + points + "}"));
        // The field is set before the activity is built so that setup() runs with this model.
        LuPolygonAreaActivity.polygonCfgModel = model;
        LuPolygonAreaActivity area = Robolectric.buildActivity(LuPolygonAreaActivity.class,
                new Intent().putExtra("devid", DID)).setup().get();

        area.findViewById(R.id.btn_save).performClick();

        // A refused save must not close the screen.
        assertFalse(area.isFinishing());
        assertEquals(area.getString(R.string.device_setting_polygon_area_invalid), ShadowToast.getTextOfLatestToast());
        // The second point still has x 703, so the refusal did not reorder or clamp the points.
        assertEquals(703, model.polygonPoints().get(1).x);
    }
}
