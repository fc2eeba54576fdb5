/*
 * Seeds the simulated IPC's OSD with the display name Camera. The test opens the OSD screen, types
 * a new name into the name row and saves. It then reads the name back from the camera.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OSD text of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuOSDInfoActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        // The seeded name differs from the typed one, so a pass proves the save reached the
        // camera.
        SettingsScreens.put(DID, "/Pictures/1/OSD", "<OSD><DisplayName><Name>Camera</Name></DisplayName></OSD>");
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void nameTextIsKeptByTheCamera() throws Exception {
        LuOSDInfoActivity screen = SettingsScreens.openLoaded(LuOSDInfoActivity.class, DID);

        // The row is found by its visible title, then its edit box by id; filling that box
        // directly is what the save picks up.
        EditText name = SettingsScreens.row(SettingsScreens.list(screen), screen.getString(R.string.device_setting_osd_name))
                .findViewById(R.id.edittext_view);
        name.setText("Porch");
        assertTrue(SettingsScreens.save(screen));

        // Name is read from the camera's stored OSD block, not from the screen.
        assertEquals("Porch", SettingsScreens.held(DID, "/Pictures/1/OSD", "Name"));
    }
}
