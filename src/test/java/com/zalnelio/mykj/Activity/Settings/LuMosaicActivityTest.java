/*
 * Starts the simulated IPC with a privacy mask that is switched off and has two empty regions. The
 * test then uses the mosaic screen to turn the mask on, picks the whole-picture option and saves.
 * It checks that the camera now holds Enable true and a region reaching the far corner. Each test
 * brings the camera online in setUp and stops the simulation in tearDown.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy mask of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuMosaicActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // A region with every corner at zero covers nothing, so the seeded mask starts with no
        // area.
        String none = "<Region><ID>1</ID><TopLeftX>0</TopLeftX><TopLeftY>0</TopLeftY><BottomRightX>0</BottomRightX><BottomRightY>0</BottomRightY></Region>";
        // The same empty region is listed twice, giving the list two entries.
        SettingsScreens.put(DID, "/Pictures/1/Mosaic", "<Mosaic><Enable>false</Enable><MosaicRegionList>" + none + none + "</MosaicRegionList></Mosaic>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void wholePictureMaskIsKeptByTheCamera() throws Exception {
        LuMosaicActivity screen = SettingsScreens.openLoaded(LuMosaicActivity.class, DID);

        // The switch is turned on first, so the saved mask has Enable true as well as a region.
        SettingsScreens.click(screen, R.id.switcher_button);
        SettingsScreens.click(screen, R.id.all_button);
        assertTrue(SettingsScreens.save(screen));

        // The whole stored mask text serves as the failure message for both checks, so a failure
        // shows what the camera actually holds.
        String mosaic = SettingsScreens.held(DID, "/Pictures/1/Mosaic");
        assertEquals(mosaic, "true", SettingsScreens.held(DID, "/Pictures/1/Mosaic", "Enable"));
        // After choosing the whole picture, one region must reach 703,575 as its bottom-right
        // corner.
        assertTrue(mosaic, mosaic.contains("<BottomRightX>703</BottomRightX><BottomRightY>575</BottomRightY>"));
    }
}
