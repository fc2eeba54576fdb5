package com.welteren.gcd10000.core.shake;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** D4: LAN search, a UDP exchange on 127.0.0.1 with the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
public class ShakeManagerTest {

    @Test
    public void lanSearchFindsTheCamerasOnTheLan() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        LuDefaultSetting.setStringForKey(ctx, "127.0.0.1", "lansearch.host");
        DevicesManage.getInstance().initAll();
        Set<String> found = new HashSet<>();
        ShakeManager.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    JSONObject o = new JSONObject(msg.obj.toString());
                    if (msg.what == 18 && o.getString("ip").equals("127.0.0.1")) {
                        found.add(o.getString("DID"));
                    }
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        ShakeManager.getInstance().setSearchTime(3000);
        ShakeManager.getInstance().shaking();
        for (int i = 0; i < 100 && !found.contains("ZWYZ-000003-CCCCC"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShakeManager.getInstance().stopShaking();
        assertTrue(found.toString(), found.contains("ZWYZ-000001-AAAAA") && found.contains("ZWYZ-000003-CCCCC"));
        assertFalse("the 4G camera is not on the LAN", found.contains("ZWYZ-000004-DDDDD"));
    }
}
