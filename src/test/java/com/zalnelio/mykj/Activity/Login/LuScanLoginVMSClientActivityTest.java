/*
 * Checks the screen that confirms a PC client's login from a code made by
 * LuCloudServer.newVmsLoginCode; the code's datetime and cipherText fields open the activity. The
 * app signs in as the demo account in setUp and signs out in tearDown. The test confirms once and
 * expects the screen to finish with the success toast. It then opens a second screen with the same
 * code and expects the error text for 2301, with that screen left open.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.mykj.Activity.NetworkDevice.RouterFlow;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A PC client's login code, scanned by the signed-in app, logs that client in once. */
@RunWith(RobolectricTestRunner.class)
public class LuScanLoginVMSClientActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // setUp fails unless the login returns 200.
        assertEquals(200, LuDataCenter.getInstance().loginWithAccount("demo@mail.example", "demo123"));
    }

    @After
    public void tearDown() {
        LuDataCenter.getInstance().logout();
        StandIns.stop();
    }

    private static LuScanLoginVMSClientActivity open(JSONObject code) throws Exception {
        // Only the code's two fields are passed to the screen, as extras.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuScanLoginVMSClientActivity.class)
                .putExtra("datetime", code.getString("datetime")).putExtra("cipherText", code.getString("cipherText"));
        return Robolectric.buildActivity(LuScanLoginVMSClientActivity.class, start).setup().get();
    }

    @Test
    public void confirmLogsTheClientInOnce() throws Exception {
        JSONObject code = LuCloudServer.newVmsLoginCode();
        LuScanLoginVMSClientActivity screen = open(code);
        screen.confirmBtnAction(null);
        // Waits up to 5000 ms for the screen to close.
        assertTrue(RouterFlow.settle(5000, screen::isFinishing));
        assertEquals(screen.getString(R.string.account_login_succeed), ShadowToast.getTextOfLatestToast());

        // the same code a second time is refused and the screen stays
        LuScanLoginVMSClientActivity again = open(code);
        again.confirmBtnAction(null);
        String refused = LuDataCenter.getInstance().errorForCode(2301);
        // Polls up to 5000 ms until the latest toast is the error text for 2301.
        assertTrue(RouterFlow.settle(5000, () -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(again.isFinishing());
    }
}
