/*
 * Tests the human alarm screen together with its polygon area editor. setUp seeds people detection
 * as off and a four-point polygon. The test switches detection on, opens the area row, and builds
 * LuPolygonAreaActivity from the intent that was started. It clears and saves in the editor, which
 * must finish it, and then saves the main screen. The device must then hold Enable true and a
 * polygon marked for people detection.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Human + motion alarm with its polygon area (LuPolygonAreaActivity) on the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuHumanAlarmDetecActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/Pictures/1/PeopleDetect", "<PeopleDetect><Enable>false</Enable></PeopleDetect>");
        // The four points are the corners of a rectangle, listed in order: (100,100), (600,100),
        // (600,475), (100,475).
        SettingsScreens.put(DID, "/Alarm/1/PolygonConfig", "<PolygonConfig><Point><PosX>100</PosX><PosY>100</PosY></Point>"
                + "<Point><PosX>600</PosX><PosY>100</PosY></Point><Point><PosX>600</PosX><PosY>475</PosY></Point>"
                + "<Point><PosX>100</PosX><PosY>475</PosY></Point></PolygonConfig>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void humanDetectionAndDrawnAreaAreKeptByTheCamera() throws Exception {
        LuHumanAlarmDetecActivity screen = SettingsScreens.openLoaded(LuHumanAlarmDetecActivity.class, DID);
        SettingsScreens.tapSwitch(SettingsScreens.list(screen), screen.getString(R.string.device_setting_human_enable));

        SettingsScreens.tapRow(SettingsScreens.list(screen), screen.getString(R.string.device_setting_alarm_motion_area));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        LuPolygonAreaActivity area = Robolectric.buildActivity(LuPolygonAreaActivity.class, started).setup().get();
        // After clear then save, the held polygon must contain the point (703,575), which the seed
        // does not have, so that point comes from the cleared editor.
        SettingsScreens.click(area, R.id.btn_clear);
        SettingsScreens.click(area, R.id.btn_save);
        assertTrue(area.isFinishing());
        // The main screen is saved only after the editor has finished, and both held documents are
        // read after this save.
        assertTrue(SettingsScreens.save(screen));

        assertEquals("true", SettingsScreens.held(DID, "/Pictures/1/PeopleDetect", "Enable"));
        String polygon = SettingsScreens.held(DID, "/Alarm/1/PolygonConfig");
        assertTrue(polygon, polygon.contains("<PosX>703</PosX><PosY>575</PosY>"));
        assertTrue(polygon, polygon.contains("<UseForPeopleDetect>true</UseForPeopleDetect>"));
    }
}
