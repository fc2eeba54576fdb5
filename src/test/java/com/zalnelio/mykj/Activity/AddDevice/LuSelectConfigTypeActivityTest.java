/*
 * Walks the screens before the Wi-Fi step. For an h3 device the reset guide leads to the flashing
 * guide, which leads to the method picker. Picking a view sets the shared g_config_wifi_type (1
 * QR, 2 hotspot, 3 Bluetooth), and confirming starts the screen for that method. A result code of
 * 1 then finishes the picker with that same code.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zalnelio.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Reset guide -> flashing guide -> pick QR / hotspot / Bluetooth; a finished flow unwinds the chain. */
@RunWith(RobolectricTestRunner.class)
public class LuSelectConfigTypeActivityTest {

    /**
     * Returns the class name of the intent the activity last started; if the screen started
     * nothing, this throws.
     */
    private static String nextScreen(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void resetGuideLeadsToTheChosenMethod() {
        LuResetDeviceActivity.g_config_device_type = LuResetDeviceActivity.LuResetDevtype_h3;
        LuResetDeviceActivity reset = Robolectric.buildActivity(LuResetDeviceActivity.class).setup().get();
        reset.confirmBtnAction(null);
        assertEquals(LuResetWaitFlashActivity.class.getName(), nextScreen(reset));
        LuResetWaitFlashActivity flash = Robolectric.buildActivity(LuResetWaitFlashActivity.class).setup().get();
        flash.confirmBtnAction(null);
        assertEquals(LuSelectConfigTypeActivity.class.getName(), nextScreen(flash));

        LuSelectConfigTypeActivity select = Robolectric.buildActivity(LuSelectConfigTypeActivity.class).setup().get();
        // The picker starts at type 1, the QR method, before any view is picked.
        assertEquals(1, LuResetDeviceActivity.g_config_wifi_type);
        select.selectConfigType(select.findViewById(R.id.ap_view));
        assertEquals(2, LuResetDeviceActivity.g_config_wifi_type);
        select.confirmBtnAction(null);
        // The hotspot method still goes through the Wi-Fi entry screen; only Bluetooth opens its
        // own list.
        assertEquals(LuInputWiFiInfoActivity.class.getName(), nextScreen(select));
        select.selectConfigType(select.findViewById(R.id.ble_view));
        assertEquals(3, LuResetDeviceActivity.g_config_wifi_type);
        select.confirmBtnAction(null);
        assertEquals(LuBLEListActivity.class.getName(), nextScreen(select));

        // the result screen's 1 comes back up the chain and closes each screen
        select.onActivityResult(LuResetDeviceActivity.g_config_result_code, 1, null);
        // Passing the result back finishes the picker and hands result 1 to its own caller, which
        // is how a finished flow closes each screen up the chain.
        assertTrue(select.isFinishing());
        assertEquals(1, shadowOf(select).getResultCode());
    }
}
