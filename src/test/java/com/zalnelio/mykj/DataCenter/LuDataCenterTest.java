/*
 * Tests LuDataCenter's device-ID helpers and how it handles a settings reply. A reply for the
 * motion path fills the added camera's alarm model at once, while the listener set with
 * setInterface is called only after the main looper runs, with the name Motion, the device ID and
 * a JSON object holding the raw XML and the parsed values. setUp starts StandIns, and tearDown
 * clears the listener, logs out and stops them.
 */
package com.zalnelio.mykj.DataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalnelio.mykj.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The device family a DID names, and device replies reaching the model and the screen. */
@RunWith(RobolectricTestRunner.class)
public class LuDataCenterTest {

    private Context ctx;
    private LuDataCenter dc;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        StandIns.start(ctx);
        dc = LuDataCenter.getInstance();
    }

    @After
    public void tearDown() {
        dc.setInterface(null);
        dc.logout();
        StandIns.stop();
    }

    @Test
    public void didPrefixesPickTheDeviceFamily() {
        // An LWYZ ID counts as a liteos device and a ZWYZ ID does not.
        assertTrue(dc.isLiteosDevice("LWYZ-000006-FFFFF"));
        assertFalse(dc.isLiteosDevice("ZWYZ-000001-AAAAA"));
        // A ZWVT ID counts as a second-generation liteos device, while the LWYZ ID does not.
        assertTrue(LuDataCenter.isLiteosV2Device("ZWVT-000005-EEEEE"));
        assertFalse(LuDataCenter.isLiteosV2Device("LWYZ-000006-FFFFF"));
        // The RS after the prefix is dropped for a liteos ID and kept for a ZWYZ one.
        assertEquals("LWYZ-000006-FFFFF", LuDataCenter.removeRSForLiteosID("LWYZRS-000006-FFFFF"));
        assertEquals("ZWYZRS-000001-AAAAA", LuDataCenter.removeRSForLiteosID("ZWYZRS-000001-AAAAA"));
    }

    @Test
    public void deviceReplyReachesTheModelAndTheScreen() throws Exception {
        String did = "ZWYZ-000001-AAAAA";
        // Local mode with the camera added locally gives the reply below a camera model for this
        // ID to fill.
        dc.loginAsLocalMode();
        LuCameraModel model = new LuCameraModel();
        model.init(ctx, did, "Hall", "admin", "admin", LuCameraModel.LuDeviceType_ipc);
        dc.addCamera2Local(model);
        final List<String> names = new ArrayList<>();
        final List<JSONObject> params = new ArrayList<>();
        dc.setInterface(new LuDataCenter.LuDataCenterInterface() {
            @Override
            public void didReceiveNotificationForName(String name, String devid, JSONObject p) {
                names.add(name + " " + devid);
                params.add(p);
            }
        });

        // Raw reply with status line and a header, and the XML after the blank line; Senstive is
        // spelled as the capacity key below expects it.
        dc.onReceiveSetting(did, 902, "/Pictures/1/Motion", "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n"
                + "<Motion Version=\"1.0\"><Enable>true</Enable><Senstive>high</Senstive>"
                + "<Trigger><Mail>true</Mail><Ftp>false</Ftp></Trigger></Motion>");

        // The model is filled synchronously inside onReceiveSetting: Enable true and Trigger Mail
        // true are seen before any looper run.
        assertTrue(model.alarmModel.enable());
        assertTrue(model.alarmModel.enableMail());
        // The listener has not run yet: the notification waits on the main looper until idle below
        // delivers it.
        assertTrue(names.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, names.size());
        assertEquals("Motion " + did, names.get(0));
        assertTrue(params.get(0).getString("xml").startsWith("<Motion"));
        // The capacity object holds the parsed values by element name, here high from Senstive.
        assertEquals("high", params.get(0).getJSONObject("capacity").getString("Senstive"));
    }
}
