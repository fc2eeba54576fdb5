/*
 * Exercises the login-password screen with the demo account signed in, typing the three passwords
 * through StartFlow.type and pressing confirm. A successful change must start TabbarMainActivity
 * with isNeedCheckLogin raised, log the account out, save the new password in the stored account
 * info and let the server accept it. A wrong old password shows the server's error text and keeps
 * the session. A three-character new password is refused on the screen, and the old password still
 * works.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Changing the login password logs out and sends the person back to log in. */
@RunWith(RobolectricTestRunner.class)
public class LuModifyLoginPwdActivityTest {
    private LuModifyLoginPwdActivity screen;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(true);
        screen = Robolectric.buildActivity(LuModifyLoginPwdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    private void fill(String old, String pwd, String confirm) {
        StartFlow.type(screen.findViewById(R.id.oldpwd_editview), old);
        StartFlow.type(screen.findViewById(R.id.newpwd_editview), pwd);
        StartFlow.type(screen.findViewById(R.id.confirmpwd_editview), confirm);
        screen.confirmBtnAction(null);
    }

    @Test
    public void newPasswordIsTakenAndTheAppAsksToLogInAgain() {
        // Cleared first so the true value asserted below can only come from this change.
        TabbarMainActivity.isNeedCheckLogin = false;
        fill(StartFlow.DEMO_PWD, "newpass1", "newpass1");
        // Waits up to 5000 ms for the screen to start its next activity.
        Intent next = StartFlow.nextStarted(screen, 5000);
        assertEquals(TabbarMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(TabbarMainActivity.isNeedCheckLogin);
        assertFalse(LuDataCenter.getInstance().isLogined());
        assertEquals("newpass1", LuDefaultSetting.getAccountInfo(screen).get("password"));
        // A fresh login answering 200 with the new password shows the server holds the change too.
        assertEquals(200, LuDataCenter.getInstance().loginWithAccount(StartFlow.DEMO, "newpass1"));
    }

    @Test
    public void wrongOldPasswordKeepsTheAccountAsItWas() {
        fill("nottheone", "newpass1", "newpass1");
        // Expects, within 5000 ms, the toast text that errorForCode gives for 2103.
        assertTrue(StartFlow.toastShown(LuDataCenter.getInstance().errorForCode(2103, false), 5000));
        assertTrue(LuDataCenter.getInstance().isLogined());
        assertEquals(200, LuDataCenter.getInstance().loginWithAccount(StartFlow.DEMO, StartFlow.DEMO_PWD));
    }

    @Test
    public void tooShortNewPasswordIsRefusedHere() {
        fill(StartFlow.DEMO_PWD, "abc", "abc");
        // Only 200 ms is allowed, since this refusal needs no server reply.
        assertTrue(StartFlow.toastShown(screen.getString(R.string.mine_userinfo_modify_pwd_invalid), 200));
        // The old password still logs in, so nothing was changed on the server.
        assertEquals(200, LuDataCenter.getInstance().loginWithAccount(StartFlow.DEMO, StartFlow.DEMO_PWD));
    }
}
