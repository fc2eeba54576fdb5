package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device core against the simulated camera: 902 settings (I7-I37) and the password check (C1). */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {

    private static final String DID = "ZWYZ-000001-AAAAA";

    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        DevicesOperate.getInstance().setCallBack(new IReceiveSettingListener() {
            @Override
            public void onReceiveSetting(String did, int cmd, String requestPath, String text) {
                replies.add(requestPath + "|" + text);
            }

            @Override
            public void onDeviceEvent(String did, Intent data) {
            }

            @Override
            public void onConnectState(String did, int state) {
                states.add(state);
            }
        });
        DevicesManage.getInstance().initAll();
    }

    @Test
    public void putChangesWhatTheNextGetReturns() throws Exception {
        DevicesManage dm = DevicesManage.getInstance();
        dm.connect(DID, "admin", "admin");
        assertEquals(Integer.valueOf(1), states.poll(10, TimeUnit.SECONDS));

        dm.cmd902(DID, "PUT /Images/1/Color\r\n\r\n<Color><Brightness>77</Brightness></Color>", "");
        String put = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(put);
        assertTrue(put, put.startsWith("/Images/1/Color|") && put.contains("<requestURL>/Images/1/Color</requestURL><statusCode>0</statusCode>"));

        dm.cmd902(DID, "GET /Images/1/Color", "");
        String get = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(get);
        assertTrue(get, get.contains("<Brightness>77</Brightness>") && get.contains("<Contrast>50</Contrast>"));
    }

    @Test
    public void wrongPasswordIsReportedAsState4() throws Exception {
        DevicesManage.getInstance().connect(DID, "admin", "not-the-password");
        assertEquals(Integer.valueOf(4), states.poll(10, TimeUnit.SECONDS));
    }
}
