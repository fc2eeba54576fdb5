/*
 * Opens the device info screen for the simulated battery camera in two cases. The first logs into
 * an account, loads its device list and switches the data center to server mode. It then reads the
 * firmware from its row and renames the alias through the input dialog. Overwriting the alias
 * locally and reloading the list shows the new name is stored in the account. The second case
 * starts with a wrong password, so the screen asks for it; the right one answered there loads the
 * info and is kept in the camera model.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The camera's firmware is shown and the alias is renamed in the account; a wrong password asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosDeviceInfoActivityTest {
    private ActivityController<LuLiteosDeviceInfoActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    @Test
    public void showsFirmwareAndRenamesInTheAccount() throws Exception {
        LiteosScreens.known(CAM, "123456");
        LuDataCenter dc = LuDataCenter.getInstance();
        // Both calls return 200 on success; the server-mode login after them takes the account and
        // password joined by &&&&.
        assertEquals(200, dc.loginWithAccount("demo@mail.example", "demo123"));
        assertEquals(200, dc.loadDeviceList());
        dc.loginAsServerMode("demo@mail.example&&&&demo123");
        mScreen = LiteosScreens.open(LuLiteosDeviceInfoActivity.class, CAM);
        LuLiteosDeviceInfoActivity a = mScreen.get();
        LiteosScreens.layout(a);
        ListView list = a.findViewById(R.id.listview);
        // The firmware row has to contain a view showing 3.0.4, the version the simulated camera
        // reports.
        assertNotNull(LiteosScreens.find(LiteosScreens.row(list, a.getString(R.string.device_setting_devinfo_firmware)), "3.0.4"));

        LiteosScreens.tapRow(list, a.getString(R.string.device_setting_devinfo_alias));
        assertTrue(LiteosScreens.answerInput("Porch"));
        // The wait lasts until the model holds the new alias and no loading dialog is up, for at
        // most 5000 ms.
        LiteosScreens.settle(5000, () -> "Porch".equals(dc.camModelForDevID(CAM).camAlias) && !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
        // The alias is overwritten locally, so the check below passes only if loadDeviceList
        // brings the renamed alias back from the account.
        dc.camModelForDevID(CAM).camAlias = "x";
        assertEquals(200, dc.loadDeviceList());
        assertEquals("Porch", dc.camModelForDevID(CAM).camAlias);
    }

    @Test
    public void wrongPasswordAsksForItAndTheRightOneLoads() throws Exception {
        // 000000 differs from 123456, the password the other tests use for this camera, so opening
        // the screen meets a password prompt.
        LiteosScreens.known(CAM, "000000");
        mScreen = LiteosScreens.open(LuLiteosDeviceInfoActivity.class, CAM);
        LuLiteosDeviceInfoActivity a = mScreen.get();
        assertTrue("password prompt", LiteosScreens.answerInput("123456"));
        LiteosScreens.settle(5000, () -> "3.0.4".equals(a.devInfoModel.frimwareVersion));
        assertEquals("3.0.4", a.devInfoModel.frimwareVersion);
        // The answered password replaces the wrong one in the shared camera model.
        assertEquals("123456", LuDataCenter.getInstance().camModelForDevID(CAM).camPwd);
    }
}
