/*
 * Tests the screen that changes the router's Wi-Fi name and password. setUp adds the router
 * through RouterFlow and opens the screen for it. The first test types a name padded with spaces
 * and a new password into rows 1 and 3, confirms on row 4, waits for the save-succeeded toast and
 * reads both values back from the router API with a fresh request. The second shows a
 * seven-character password refused by a toast, with no setDevAttrs request reaching the router API
 * log.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The router's Wi-Fi name and password change on the router. */
@RunWith(RobolectricTestRunner.class)
public class LuRouterModifyWiFiActivityTest {
    private LuRouterModifyWiFiActivity screen;

    @Before
    public void setUp() throws Exception {
        RouterFlow.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterModifyWiFiActivity.class).putExtra("devid", RouterFlow.ROUTER);
        screen = Robolectric.buildActivity(LuRouterModifyWiFiActivity.class, start).setup().get();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    /** The edit field of list row n (1 name, 3 password). */
    private EditText field(int row) {
        // Child index equals row position only because all rows fit on screen; a row that is not
        // laid out makes this throw.
        return screen.mListView.getChildAt(row).findViewById(R.id.edittext_view);
    }

    @Test
    public void newNameAndPasswordAreReadBackFromTheRouter() throws Exception {
        // The name field starts with the router's current Wi-Fi name, fetched when RouterFlow
        // added it.
        assertEquals("R4AB-5G1", field(1).getText().toString());
        // The read-back name has no surrounding spaces, so the screen trims before sending.
        field(1).setText(" Office-Net ");
        field(3).setText("secret-99");
        screen.mListView.getChildAt(4).findViewById(R.id.confirm_button).performClick();
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Office-Net", RouterFlow.readBack().getString("ssidName"));
        assertEquals("secret-99", RouterFlow.readBack().getString("ssidPwd"));
    }

    @Test
    public void shortPasswordIsRefusedWithoutAsking() {
        // Seven characters, one fewer than the eight-character password the router starts with.
        field(3).setText("abcd123");
        screen.mListView.getChildAt(4).findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.getString(R.string.device_setting_wireless_invalid_pwd), ShadowToast.getTextOfLatestToast());
        // logged scans the router API log for the request name; false shows no save request was
        // sent.
        assertFalse(RouterFlow.logged("setDevAttrs"));
    }
}
