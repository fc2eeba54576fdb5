/*
 * Tests the router dashboard for the single router that RouterFlow adds and fetches before each
 * test. open builds the screen for RouterFlow.ROUTER through setup, which takes it through create,
 * start and resume. The first test checks the shown Wi-Fi name, signal, online state and password
 * toggle, and that the Wi-Fi change link starts the modify screen with the same devid. The other
 * two delete the router from the centre, once while the screen is stopped and once before it
 * opens, and expect the screen to finish.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The router dashboard shows the router's Wi-Fi, signal and state and leads to its sub-screens. */
@RunWith(RobolectricTestRunner.class)
public class LuRouterControlActivityTest {
    /**
     * The record returned by RouterFlow.start; the closing tests delete it from the centre.
     */
    private LuNetworkDevice router;

    @Before
    public void setUp() throws Exception {
        router = RouterFlow.start();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    /**
     * Returns the controller rather than the activity so a test can drive later lifecycle steps
     * itself.
     */
    private static ActivityController<LuRouterControlActivity> open() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterControlActivity.class).putExtra("devid", RouterFlow.ROUTER);
        return Robolectric.buildActivity(LuRouterControlActivity.class, start).setup();
    }

    @Test
    public void showsTheRouterAndOpensTheWifiChange() {
        LuRouterControlActivity screen = open().get();
        assertEquals("R4AB-5G1", ((TextView) screen.findViewById(R.id.tv_wifi_name)).getText().toString());
        assertEquals("-67dbm", ((TextView) screen.findViewById(R.id.tv_db_info)).getText().toString());
        assertEquals(screen.getString(R.string.global_online), ((TextView) screen.findViewById(R.id.tv_online_state)).getText().toString());
        TextView pwd = screen.findViewById(R.id.tv_wifi_pwd);
        assertEquals("12345678", pwd.getText().toString());
        screen.findViewById(R.id.show_pwd_btn).performClick();
        // The toggle masks the password with ten asterisks, not one per character of the
        // eight-character password.
        assertEquals("**********", pwd.getText().toString());

        screen.findViewById(R.id.tv_change_wifi).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LuRouterModifyWiFiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RouterFlow.ROUTER, next.getStringExtra("devid"));
    }

    @Test
    public void closesWhenTheRouterWasDeletedMeanwhile() {
        ActivityController<LuRouterControlActivity> c = open();
        // The screen is paused and stopped before the deletion and restarted after it, so only its
        // restart path can notice that the router is gone.
        c.pause().stop();
        LuNetworkDeviceCenter.getInstance().deleteDevice(router);
        c.restart();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void closesWhenOpenedForARouterNoLongerKept() {
        LuNetworkDeviceCenter.getInstance().deleteDevice(router);
        // Here the router is missing from the start, so the check happens while the screen is
        // first set up.
        assertTrue(open().get().isFinishing());
    }
}
