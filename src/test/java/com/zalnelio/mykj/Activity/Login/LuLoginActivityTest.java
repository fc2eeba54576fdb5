/*
 * Checks the login screen's three ways out and the saved last-login state that decides the next
 * launch. The cases are an account login, a wrong password, local mode, and a launch that logs in
 * by itself. setUp starts the simulated services and logs out, so each test begins without an
 * account. From the assertions, the state is 1 after an account login, 0 after a refused one and 2
 * after local mode. A state of 1 with saved account details makes a new login screen log in
 * without input.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging in with the account (also a wrong password), or using the app without one. */
@RunWith(RobolectricTestRunner.class)
public class LuLoginActivityTest {
    /**
     * Data center singleton, taken fresh in setUp after StandIns.start.
     */
    private LuDataCenter dc;

    @Before
    public void setUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        dc = LuDataCenter.getInstance();
        dc.logout();
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    /**
     * Types the account and password and calls loginBtnAction directly with a null view. It
     * returns the screen so the caller can wait on it.
     */
    private LuLoginActivity loginWith(String account, String pwd) {
        LuLoginActivity login = Robolectric.buildActivity(LuLoginActivity.class).setup().get();
        StartFlow.type(login.findViewById(R.id.account_editview), account);
        StartFlow.type(login.findViewById(R.id.pwd_editview), pwd);
        login.loginBtnAction(null);
        return login;
    }

    @Test
    public void accountLoginLoadsTheDevicesAndClosesTheScreen() {
        LuLoginActivity login = loginWith(StartFlow.DEMO, StartFlow.DEMO_PWD);
        // The screen closes only after the login finishes, so the test waits up to 5000 ms for it.
        assertTrue(StartFlow.settle(5000, login::isFinishing));
        assertTrue(dc.isLogined());
        // The account on the simulated server holds two devices, and the login loads both.
        assertEquals(2, dc.curDeviceArr().size());
        assertEquals(1, LuDefaultSetting.getLastLoginState(login));
    }

    @Test
    public void wrongPasswordIsToldAndTheScreenStays() {
        // State 1 is set first so the test can see the failed login reset it to 0.
        LuDefaultSetting.setLastLoginState(RuntimeEnvironment.getApplication(), 1);
        LuLoginActivity login = loginWith(StartFlow.DEMO, "wrong");
        // 2103 is the code this test expects for the wrong password. The toast must carry the data
        // center's text for it within 5000 ms.
        assertTrue(StartFlow.toastShown(dc.errorForCode(2103), 5000));
        assertFalse(login.isFinishing());
        assertFalse(dc.isLogined());
        // the next launch does not try the saved account by itself
        assertEquals(0, LuDefaultSetting.getLastLoginState(login));
    }

    @Test
    public void localModeClosesTheScreenWithoutAnAccount() {
        LuLoginActivity login = Robolectric.buildActivity(LuLoginActivity.class).setup().get();
        // Local mode closes the screen at once, without waiting for anything.
        login.localModeBtnAction(null);
        assertTrue(login.isFinishing());
        assertFalse(dc.isLogined());
        assertEquals(2, LuDefaultSetting.getLastLoginState(login));
    }

    @Test
    public void aSuccessfulLastLoginLogsInAgainByItself() {
        // Saved account details and state 1 are what make a new login screen log in without any
        // typing.
        LuDefaultSetting.setAccountInfo(RuntimeEnvironment.getApplication(), StartFlow.DEMO, StartFlow.DEMO_PWD);
        LuDefaultSetting.setLastLoginState(RuntimeEnvironment.getApplication(), 1);
        LuLoginActivity login = Robolectric.buildActivity(LuLoginActivity.class).setup().get();
        // The screen must finish on its own within 5000 ms and leave the app logged in.
        assertTrue(StartFlow.settle(5000, login::isFinishing));
        assertTrue(dc.isLogined());
    }
}
