package com.zalnelio.mykj.DataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Account jobs (B1, B4), adding/deleting a device on the account (D8, C3) and device replies. */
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
    public void loginLoadsTheAccountsDevices() throws Exception {
        assertEquals(200, dc.loginWithAccount("demo@mail.example", "demo123"));
        assertEquals(200, dc.loadDeviceList());
        dc.loginAsServerMode("demo@mail.example&&&&demo123");

        assertTrue(dc.isLogined());
        assertEquals(2, dc.curDeviceArr().size());
        LuCameraModel camera = dc.camModelForDevID("ZWYZ-000001-AAAAA");
        assertEquals("Front door", camera.camAlias);
        LuCameraModel liteos = dc.camModelForDevID("LWYZ-000006-FFFFF");
        assertTrue(liteos.isLiteosDevice());
        assertNotNull(liteos.encrypt);
        assertEquals(1, LuDefaultSetting.getLastLoginState(ctx));
    }

    @Test
    public void wrongPasswordIsRefusedWithItsText() {
        int code = dc.loginWithAccount("demo@mail.example", "wrong-pwd");

        assertEquals(2103, code);
        assertEquals(ctx.getString(R.string.dc_error_wrong_pwd), dc.errorForCode(code));
        assertFalse(dc.isLogined());
    }

    @Test
    public void registersWithTheMailedCode() {
        String account = "new.user@mail.example";
        assertEquals(200, dc.getEmailCode(account, 1));
        String code = LuCloudServer.lastVerificationCode(account);
        assertNotNull(code);
        assertEquals(2104, dc.registAccount(account, "secret1", code.equals("000000") ? "111111" : "000000"));

        assertEquals(200, dc.registAccount(account, "secret1", code));
        assertEquals(200, dc.loginWithAccount(account, "secret1"));
        assertEquals(200, dc.loadDeviceList());
        assertEquals(0, dc.curDeviceArr().size());
    }

    @Test
    public void deviceIsAddedToAndDeletedFromTheAccount() throws Exception {
        assertEquals(200, dc.loginWithAccount("demo@mail.example", "demo123"));
        assertEquals(200, dc.loadDeviceList());
        dc.loginAsServerMode("demo@mail.example&&&&demo123");

        String did = "ZWYZ-000002-BBBBB";
        assertEquals(200, dc.addCamera2Server(did, "Yard", "admin", "admin", 1, true));
        LuCameraModel model = dc.camModelForDevID(did);
        assertEquals("Yard", model.camAlias);
        assertEquals(2202, dc.addCamera2Server(did, "Yard", "admin", "admin", 1, true));

        assertEquals(200, dc.deleteDeviceFromServer(model.serverInfo.getString("id"), did));
        assertNull(dc.camModelForDevID(did));
        assertEquals(200, dc.loadDeviceList());
        assertNull(dc.camModelForDevID(did));
        assertEquals(2, dc.curDeviceArr().size());
    }

    @Test
    public void didPrefixesPickTheDeviceFamily() {
        assertTrue(dc.isLiteosDevice("LWYZ-000006-FFFFF"));
        assertFalse(dc.isLiteosDevice("ZWYZ-000001-AAAAA"));
        assertTrue(LuDataCenter.isLiteosV2Device("ZWVT-000005-EEEEE"));
        assertFalse(LuDataCenter.isLiteosV2Device("LWYZ-000006-FFFFF"));
        assertEquals("LWYZ-000006-FFFFF", LuDataCenter.removeRSForLiteosID("LWYZRS-000006-FFFFF"));
        assertEquals("ZWYZRS-000001-AAAAA", LuDataCenter.removeRSForLiteosID("ZWYZRS-000001-AAAAA"));
    }

    @Test
    public void deviceReplyReachesTheModelAndTheScreen() throws Exception {
        String did = "ZWYZ-000001-AAAAA";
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

        dc.onReceiveSetting(did, 902, "/Pictures/1/Motion", "HTTP/1.1 200 OK\r\nContent-Type: application/xml\r\n\r\n"
                + "<Motion Version=\"1.0\"><Enable>true</Enable><Senstive>high</Senstive>"
                + "<Trigger><Mail>true</Mail><Ftp>false</Ftp></Trigger></Motion>");

        assertTrue(model.alarmModel.enable());
        assertTrue(model.alarmModel.enableMail());
        assertTrue(names.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, names.size());
        assertEquals("Motion " + did, names.get(0));
        assertTrue(params.get(0).getString("xml").startsWith("<Motion"));
        assertEquals("high", params.get(0).getJSONObject("capacity").getString("Senstive"));
    }
}
