/*
 * Tests the router details screen for the router that RouterFlow adds before the test. The test
 * lays out the list tall enough to read every row, checks three detail rows by position, then
 * presses the reboot row's button and confirms, waiting for the save-succeeded toast and the
 * matching line in the router API log. It then presses the delete row's button, confirms, checks
 * the centre no longer holds the router, confirms a second dialog and expects the screen to be
 * finishing. tearDown runs pending main-looper work and stops StandIns through RouterFlow.stop.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The router's details, reboot on the router, delete from the app. */
@RunWith(RobolectricTestRunner.class)
public class LuRouterDeviceInfoActivityTest {
    private LuNetworkDevice router;
    private LuRouterDeviceInfoActivity screen;

    @Before
    public void setUp() throws Exception {
        router = RouterFlow.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterDeviceInfoActivity.class).putExtra("devid", RouterFlow.ROUTER);
        screen = Robolectric.buildActivity(LuRouterDeviceInfoActivity.class, start).setup().get();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    /**
     * Reads the detail text of a list row by child index, which only matches the adapter position
     * after a layout pass with all rows visible.
     */
    private static String detail(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.detail_textview)).getText().toString();
    }

    /**
     * Clicks the positive button of the newest alert dialog and runs the work the click posted; if
     * no dialog was shown, the call throws a NullPointerException.
     */
    private static void confirm() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rebootsTheRouterAndDeletesItFromTheApp() {
        ListView list = screen.mListView;
        // a tall window, so every row is laid out
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        assertEquals("Office", detail(list, 1));
        assertEquals("860000000000001", detail(list, 5));
        assertEquals("R4AB_V1.2.7", detail(list, 7));

        // no report interval known: the reboot is sent with no countdown
        router.deviceInfo = new JSONObject();
        // Row 8 holds the reboot button; its confirmation dialog must be accepted before any
        // request is sent.
        list.getChildAt(8).findViewById(R.id.confirm_button).performClick();
        confirm();
        // Waits up to 5000 ms, running the main looper, for the toast that follows a successful
        // reboot request.
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(RouterFlow.logged(RouterFlow.ROUTER + " rebooted (1)"));

        // Row 10 holds the delete button, which removes the router from the app only.
        list.getChildAt(10).findViewById(R.id.confirm_button).performClick();
        confirm();
        // The router is already gone after the first confirmation; the second confirmation is a
        // further dialog whose positive button closes the screen.
        assertNull(LuNetworkDeviceCenter.getInstance().camModelForDevID(RouterFlow.ROUTER));
        confirm();
        assertTrue(screen.isFinishing());
    }
}
