/*
 * Connects to the camera DID with a wrong password and waits up to ten seconds for the first
 * connect state reported through the DevicesOperate callback. setUp registers a listener that
 * queues only onConnectState values, then calls initAll.
 */
package com.welteren.gcd10000.core.global;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device core against the simulated camera: the password check. */
@RunWith(RobolectricTestRunner.class)
public class DevicesManageTest {

    private static final String DID = "ZWYZ-000001-AAAAA";

    /**
     * Filled from the callback and read with a timed poll, so the test blocks until a state
     * arrives; poll yields null after 10 s, which fails the assertion.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();

    @Before
    public void setUp() {
        DevicesOperate.getInstance().setCallBack(new IReceiveSettingListener() {
            @Override
            public void onReceiveSetting(String did, int cmd, String requestPath, String text) {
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
    public void wrongPasswordIsReportedAsState4() throws Exception {
        DevicesManage.getInstance().connect(DID, "admin", "not-the-password");
        assertEquals(Integer.valueOf(4), states.poll(10, TimeUnit.SECONDS));
    }
}
