/*
 * Drives WiPNSDK's subscribe, check and unsubscribe calls against the push server started by
 * StandIns, and reads each result as a Message sent to a main-looper Handler. setUp sets the
 * static token, app name and DPS agent name the SDK reads. tearDown deinitialises NDT and DPS and
 * empties sub_token so no state carries over. Each call is expected to post exactly one message.
 */
package com.velleno.pushcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ndt.ppcs_api.NDT_API;
import com.torbemex.ppcs_api.DPS_API;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Subscribing and unsubscribing a camera's alarm push through WiPNSDK. */
@RunWith(RobolectricTestRunner.class)
public class WiPNSDKTest {
    private static final String DID = "ZWYZ-000001-AAAAA";

    private Context mContext;
    private final List<Message> mMessages = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copies each message with Message.obtain, since the handler's message is recycled
            // after it returns and its what, obj and data would be lost.
            mMessages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        StandIns.start(mContext);
        WiPNSDK.sub_token = WiPNSDK.getDPSToken();
        WiPNSDK.gAPP_Name = mContext.getPackageName();
        WiPNSDK.getInstance().AG_Name = PushConstants.AG_DPS;
    }

    @After
    public void tearDown() {
        NDT_API.NDT_PPCS_DeInitialize();
        DPS_API.DPS_DeInitialize();
        StandIns.stop();
        WiPNSDK.sub_token = "";
    }

    /**
     * Runs pending main-looper work, then demands exactly one queued result and removes it, so a
     * missing or extra reply fails at the call that caused it.
     */
    private Message nextMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mMessages.size());
        return mMessages.remove(0);
    }

    @Test
    public void subscribeThenUnsubscribe() {
        WiPNSDK sdk = WiPNSDK.getInstance();
        sdk.subOrUnSub(mHandler, DID, true);
        Message msg = nextMessage();
        PushMsgModel model = (PushMsgModel) msg.obj;
        assertEquals(PushConstants.NET_SUCCESS, msg.what);
        assertEquals(PushConstants.PUSH_ACT_SUB, model.getAction());
        assertEquals("0", model.getErrorCode());

        // After subscribing, the check must return CHK_SUCCESS and a SUB_LIST string that contains
        // DID.
        sdk.checkSubscribe(mHandler, PushConstants.AG_DPS, mContext.getPackageName(), WiPNSDK.sub_token);
        msg = nextMessage();
        assertEquals(PushConstants.CHK_SUCCESS, msg.what);
        assertTrue(msg.getData().getString(PushConstants.SUB_LIST).contains(DID));

        sdk.subOrUnSub(mHandler, DID, false);
        msg = nextMessage();
        model = (PushMsgModel) msg.obj;
        assertEquals(PushConstants.NET_SUCCESS, msg.what);
        assertEquals(PushConstants.PUSH_ACT_UNSUB, model.getAction());

        sdk.checkSubscribe(mHandler, PushConstants.AG_DPS, mContext.getPackageName(), WiPNSDK.sub_token);
        msg = nextMessage();
        // Once unsubscribed, the same check must report CHK_NO_SUBER instead of a list.
        assertEquals(PushConstants.CHK_NO_SUBER, msg.what);
    }

    @Test
    public void subscribeWithoutPushServerReportsNetError() {
        // With the push.server.host setting cleared, subscribing is expected to report NET_ERROR
        // for the sub action with an error code other than "0".
        LuDefaultSetting.setStringForKey(mContext, null, "push.server.host");
        WiPNSDK.getInstance().subOrUnSub(mHandler, DID, true);
        Message msg = nextMessage();
        PushMsgModel model = (PushMsgModel) msg.obj;
        assertEquals(PushConstants.NET_ERROR, msg.what);
        assertEquals(PushConstants.PUSH_ACT_SUB, model.getAction());
        assertFalse("0".equals(model.getErrorCode()));
    }
}
