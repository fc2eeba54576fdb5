/*
 * Tests the screen with the router's Wi-Fi switch and hidden-SSID switch. Each test builds the
 * screen itself so it can change settings around it. The first reads ssidHide as 0 from the
 * router's initial state, taps the hidden-SSID switch, waits for the save-succeeded toast and
 * expects ssidHide 1 with ssidStatus still 1. The second points the router API base URL, kept
 * under "netdev.api.base", at an unreachable local port, taps the Wi-Fi switch and expects the
 * save-failed toast with the kept record still reporting Wi-Fi on.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The router's Wi-Fi switch and hidden-SSID switch change on the router. */
@RunWith(RobolectricTestRunner.class)
public class LuRouterWiFiManageActivityTest {

    @Before
    public void setUp() throws Exception {
        RouterFlow.start();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    @Test
    public void hidingTheSsidIsReadBackFromTheRouter() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterWiFiManageActivity.class).putExtra("devid", RouterFlow.ROUTER);
        LuRouterWiFiManageActivity screen = Robolectric.buildActivity(LuRouterWiFiManageActivity.class, start).setup().get();
        // Precondition: the SSID is not hidden before the tap, so a 1 afterwards can only come
        // from this switch.
        assertEquals(0, RouterFlow.readBack().getInt("ssidHide"));
        // row 2 is the hidden-SSID switch
        screen.mListView.getChildAt(2).findViewById(R.id.switcher_button).performClick();
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, RouterFlow.readBack().getInt("ssidHide"));
        // Hiding the SSID leaves Wi-Fi itself switched on.
        assertEquals(1, RouterFlow.readBack().getInt("ssidStatus"));
    }

    @Test
    public void aFailedSwitchKeepsTheRoutersState() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterWiFiManageActivity.class).putExtra("devid", RouterFlow.ROUTER);
        LuRouterWiFiManageActivity screen = Robolectric.buildActivity(LuRouterWiFiManageActivity.class, start).setup().get();
        // the router API cannot be reached
        LuDefaultSetting.setStringForKey(screen, "http://127.0.0.1:1/api/app/", "netdev.api.base");
        // row 1 is the Wi-Fi switch, on
        screen.mListView.getChildAt(1).findViewById(R.id.switcher_button).performClick();
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.global_save_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The app's own record keeps the Wi-Fi status on, so a failed request does not flip the
        // stored state.
        assertTrue(LuNetworkDeviceCenter.getInstance().camModelForDevID(RouterFlow.ROUTER).getSSIDStatus());
    }
}
