/*
 * Checks that the LiteOS Wi-Fi info screen shows the network name and signal that the simulated
 * doorbell reports. Both expected values are read from the camera's 512 reply. Each value is then
 * looked for as text inside the row with the matching title.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.BELL;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Wi-Fi the camera is on and its signal, as the camera reports them. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosWiFiInfoActivityTest {
    private ActivityController<LuLiteosWiFiInfoActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void showsTheCamerasWifiAndSignal() throws Exception {
        LiteosScreens.known(BELL, "123456");
        mScreen = LiteosScreens.open(LuLiteosWiFiInfoActivity.class, BELL);
        LuLiteosWiFiInfoActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // Expected values come from the simulated camera, so the test holds whatever network and
        // quality it reports.
        String ssid = LiteosScreens.held(BELL, 512).getString("connectedWiFi");
        int quality = LiteosScreens.held(BELL, 512).getInt("wifiQuality");
        assertNotNull(LiteosScreens.find(LiteosScreens.row(list, a.getString(R.string.liteos_wifi_name)), ssid));
        // The signal row shows the quality followed by a percent sign, so 72 would appear as 72%.
        assertNotNull(LiteosScreens.find(LiteosScreens.row(list, a.getString(R.string.liteos_wifi_signal)), quality + "%"));
    }
}
