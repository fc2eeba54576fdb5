/*
 * Robolectric tests for the screen that adds a 4G router by its UID. setUp starts StandIns,
 * initialises the network device centre singleton and removes router R4GB00000002 if an earlier
 * run left it, then builds the screen with extra type 1. The first test goes through the QR path:
 * the capture screen is started, its result is fed back by hand, a name is typed, confirm is
 * pressed, and the main looper is advanced until a success dialog shows, after which the kept
 * record is checked. The second test shows that confirming with an empty UID adds nothing and
 * shows no dialog.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** A 4G router added by its UID (typed, or scanned into the field), then its state fetched. */
@RunWith(RobolectricTestRunner.class)
public class LuAdd4GRouterActivityTest {
    /**
     * Built anew in setUp for each test.
     */
    private LuAdd4GRouterActivity screen;

    @Before
    public void setUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        LuNetworkDeviceCenter.getInstance().init(RuntimeEnvironment.getApplication());
        LuNetworkDevice old = LuNetworkDeviceCenter.getInstance().camModelForDevID("R4GB00000002");
        // camModelForDevID returns null when the router is not kept; deleting only in the other
        // case lets the add test start without an existing entry for this UID.
        if (old != null) {
            LuNetworkDeviceCenter.getInstance().deleteDevice(old);
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuAdd4GRouterActivity.class).putExtra("type", 1);
        screen = Robolectric.buildActivity(LuAdd4GRouterActivity.class, start).setup().get();
    }

    @After
    public void tearDown() {
        // Pending main-looper work is run before StandIns stops, while the services it may still
        // call are up.
        ShadowLooper.idleMainLooper();
        StandIns.stop();
    }

    @Test
    public void scannedRouterIsAddedAndItsStateFetched() {
        screen.findViewById(R.id.iv_qrcode).performClick();
        assertEquals(CaptureActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // the scanner answers 110 with the UID it read
        screen.onActivityResult(1000, CaptureActivity.g_capture_network_device_result_code, new Intent().putExtra("devid", "R4GB00000002"));
        EditText uid = screen.findViewById(R.id.et_uid);
        assertEquals("R4GB00000002", uid.getText().toString());
        ((EditText) screen.findViewById(R.id.et_name)).setText("Shop");

        screen.findViewById(R.id.confirm_button).performClick();
        // A wall-clock deadline of 8000 ms; each pass advances the shadow main looper by 50 ms so
        // scheduled callbacks run, and the loop ends as soon as the latest alert dialog is
        // showing. If time runs out, d below may be null or hidden and the assertions fail.
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && (ShadowAlertDialog.getLatestAlertDialog() == null
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing())) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.device_add_succeed, "R4GB00000002"),
                ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        LuNetworkDevice router = LuNetworkDeviceCenter.getInstance().camModelForDevID("R4GB00000002");
        assertEquals("Shop", router.camAlias);
        assertEquals(LuNetworkDevice.LuNetworkDeviceType_r4gb, router.type);
        // A non-empty imei shows that the state fetch after the add returned data for the router.
        assertTrue(router.imei.length() > 0);
    }

    @Test
    public void emptyUidAddsNothing() {
        // The count is taken before the click so the test needs no assumption about what the
        // centre already holds.
        int before = LuNetworkDeviceCenter.getInstance().deviceList().size();
        screen.findViewById(R.id.confirm_button).performClick();
        assertEquals(before, LuNetworkDeviceCenter.getInstance().deviceList().size());
        // A null latest dialog means no alert dialog was created at all in this test, so the empty
        // UID was refused without even an error dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
