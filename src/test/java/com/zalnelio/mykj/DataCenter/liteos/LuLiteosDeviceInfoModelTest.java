/*
 * Logs in to a camera through EasyCamApi after LiteosSim.resetAll, reads its parameters into
 * LuLiteosDeviceInfoModel with command 512, changes some fields, sends the JSON from saveParam
 * back, and checks that a fresh read returns the changes. login and command turn the SDK's
 * callbacks into blocking calls, each with a one-count latch and a 5-second wait. mHandle is
 * shared between the login callback and the caller under the test instance's lock, and tearDown
 * logs it out when it is set.
 */
package com.zalnelio.mykj.DataCenter.liteos;

import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.sim.LiteosSim;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The LiteOS settings screens log in and read / write the camera through this model. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosDeviceInfoModelTest {
    private static final String DID = "LWYZ-000006-FFFFF";
    /**
     * -1 means no login has been made; tearDown only logs out a handle of 0 or more.
     */
    private int mHandle = -1;

    @Before
    public void setUp() {
        LiteosSim.resetAll();
    }

    @After
    public void tearDown() {
        if (mHandle >= 0) {
            EasyCamApi.getInstance().logOut(mHandle);
        }
    }

    /** Logs in like LuLiteosSettingBasicActivity; returns the errCode of the login result. */
    private int login(String pwd) throws Exception {
        // One-element arrays let the callback, an inner class, store a result that the caller
        // reads once the latch opens.
        final int[] err = {Integer.MIN_VALUE};
        final CountDownLatch done = new CountDownLatch(1);
        EasyCamApi.getInstance().addLogInResultCallback(new EasyCamApi.LoginResultCallback() {
            @Override
            public void onLoginResult(int handle, int errCode, int token, int isCharging, int batPercent) {
                synchronized (LuLiteosDeviceInfoModelTest.this) {
                    // the app may be logging in to another camera meanwhile: only this login counts
                    if (handle != mHandle) {
                        return;
                    }
                }
                // The callback removes itself once its own login is seen, so later logins don't
                // reach it.
                EasyCamApi.getInstance().removeLogInResultCallback(this);
                err[0] = errCode;
                done.countDown();
            }
        }, 0);
        // Holding the lock while logIn runs and its handle is stored makes a callback that fires
        // early wait until mHandle is set, instead of comparing against -1.
        synchronized (this) {
            mHandle = EasyCamApi.getInstance().logIn(DID, pwd, "255.255.255.255", 0, 0, 0, 0, 7, 15);
        }
        // A negative handle means logIn was refused at once; otherwise the result must arrive
        // through the callback within 5 seconds.
        assertTrue(mHandle >= 0);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return err[0];
    }

    private JSONObject command(String json, int seq) throws Exception {
        final String[] data = {null};
        final CountDownLatch done = new CountDownLatch(1);
        // The callback is registered under seq, and the command is sent with the same seq; the
        // reply's data string is parsed as JSON.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String d, int s) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                // If this assert throws, countDown is skipped, so the await below fails after its
                // 5 seconds.
                assertEquals(0, errCode);
                data[0] = d;
                done.countDown();
            }
        }, seq);
        // json.length() counts chars, which matches the byte count only for ASCII text such as
        // these commands.
        EasyCamApi.getInstance().sendCommand(mHandle, json, json.length(), seq);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return new JSONObject(data[0]);
    }

    @Test
    public void savedParamsAreWhatTheNextReadReturns() throws Exception {
        assertEquals(0, login("123456"));
        LuLiteosDeviceInfoModel model = new LuLiteosDeviceInfoModel();
        // 0x200 is 512, the same value as the cmdId of the read.
        model.init(RuntimeEnvironment.getApplication(), command("{\"cmdId\":512}", 0x200));
        // ringVolume is left unchanged, so the re-read must return the value first read.
        int ringVolume = model.ringVolume;
        model.talkVol = 35;
        model.timeZone = 3600;
        model.removeAlarm = 1;

        // The save is sent with seq 0x201, one above the read's, and its reply must carry result
        // 0.
        String save = model.saveParam();
        assertEquals(0, command(save, 0x201).getInt("result"));

        // A new model filled from a fresh read, so its values can only come from the camera and
        // not from the first model.
        LuLiteosDeviceInfoModel reread = new LuLiteosDeviceInfoModel();
        reread.init(RuntimeEnvironment.getApplication(), command("{\"cmdId\":512}", 0x200));
        assertEquals(35, reread.talkVol);
        assertEquals(3600, reread.timeZone);
        assertEquals(1, reread.removeAlarm);
        assertEquals(ringVolume, reread.ringVolume);
    }
}
