/*
 * Covers the account-code screen in the modes set through LuSelectServerActivity.g_registType: 1
 * is used for registering, 2 for password recovery, and 3 is what the delete-account screen sets.
 * Each test requests a code, reads the code issued for the account through StartFlow.code and
 * types it. It then checks the result code the screen finishes with and what loginWithAccount
 * returns afterwards. setUp starts StandIns and logs out, so every test begins signed out.
 * codeScreen gathers the shared steps of opening the screen, requesting the code and typing it.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.StartFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register, recover the password, delete the account: all with the code the cloud "mails". */
@RunWith(RobolectricTestRunner.class)
public class LuRegistActivityTest {
    private static final String NEW = "new@mail.example";
    /**
     * Shared data center, used for the session and login checks each test ends with.
     */
    private LuDataCenter dc;

    @Before
    public void setUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        dc = LuDataCenter.getInstance();
        // Logs out so registration and recovery begin without a session.
        dc.logout();
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    /** The code screen for this mode and account, with the code requested and typed in. */
    private LuRegistActivity codeScreen(int type, String account) {
        // Static fields set before the activity is built; they keep their values for later tests
        // until overwritten.
        LuSelectServerActivity.g_registType = type;
        LuRegistActivity.defaultAccount = account;
        LuRegistActivity regist = Robolectric.buildActivity(LuRegistActivity.class).setup().get();
        regist.identifyBtnAction(null);
        // Waits up to 5000 ms for the toast confirming the code was sent, before the code is read.
        assertTrue(StartFlow.toastShown(regist.getString(R.string.account_login_get_email_identify_ok), 5000));
        StartFlow.type(regist.findViewById(R.id.identify_editview), StartFlow.code(account));
        return regist;
    }

    private void passwords(LuRegistActivity regist, String pwd, String confirm) {
        StartFlow.type(regist.findViewById(R.id.pwd_editview), pwd);
        StartFlow.type(regist.findViewById(R.id.confirm_pwd_editview), confirm);
    }

    @Test
    public void registeringWithTheMailedCodeLogsTheNewAccountIn() {
        // Registration starts on the account-entry screen, whose confirm must lead on to the code
        // screen.
        LuSelectServerActivity.g_registType = 1;
        LuSelectServerActivity.bOnlyEmail = true;
        LuInputAccountActivity input = Robolectric.buildActivity(LuInputAccountActivity.class).setup().get();
        StartFlow.type(input.findViewById(R.id.account_editview), NEW);
        input.confirmBtnAction(null);
        // The code screen is started for a result, so its intent is taken from
        // getNextStartedActivityForResult.
        Intent next = shadowOf(input).getNextStartedActivityForResult().intent;
        assertEquals(LuRegistActivity.class.getName(), next.getComponent().getClassName());

        // Building the code screen from that intent carries over whatever the input screen put in
        // it.
        LuRegistActivity regist = Robolectric.buildActivity(LuRegistActivity.class, next).setup().get();
        regist.identifyBtnAction(null);
        // Polls until a code exists for the new address, instead of waiting for a toast.
        assertTrue(StartFlow.settle(5000, () -> StartFlow.code(NEW) != null));
        StartFlow.type(regist.findViewById(R.id.identify_editview), StartFlow.code(NEW));
        passwords(regist, "secret1", "secret1");
        regist.confirmBtnAction(null);

        assertTrue(StartFlow.settle(5000, regist::isFinishing));
        // Registration finishes the screen with result code 1002.
        assertEquals(1002, shadowOf(regist).getResultCode());
        assertTrue(dc.isLogined());
        // The session now belongs to the new address.
        assertEquals(NEW, dc.account);
    }

    @Test
    public void screenOpensWithoutAnAccount() {
        LuSelectServerActivity.g_registType = 1;
        LuRegistActivity.defaultAccount = null;
        LuRegistActivity regist = Robolectric.buildActivity(LuRegistActivity.class).setup().get();
        // With no default account, the image-code layout is shown.
        assertEquals(View.VISIBLE, regist.findViewById(R.id.image_code_layout).getVisibility());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServersReason() {
        LuRegistActivity regist = codeScreen(1, NEW);
        // Types a six-digit code that always differs from the issued one: "111111" if the issued
        // code happens to be "000000", otherwise "000000".
        StartFlow.type(regist.findViewById(R.id.identify_editview), "000000".equals(StartFlow.code(NEW)) ? "111111" : "000000");
        passwords(regist, "secret1", "secret1");
        regist.confirmBtnAction(null);
        assertTrue(StartFlow.toastShown(dc.errorForCode(2104, false), 5000));
        // The screen stays open after the refusal.
        assertFalse(regist.isFinishing());
    }

    @Test
    public void shortOrUnequalPasswordsSendNothing() {
        LuRegistActivity regist = codeScreen(1, NEW);
        // Five characters are refused; the next pair is long enough but unequal.
        passwords(regist, "12345", "12345");
        regist.confirmBtnAction(null);
        assertTrue(StartFlow.toastShown(regist.getString(R.string.account_login_invalid_pwd), 200));
        passwords(regist, "secret1", "secret2");
        regist.confirmBtnAction(null);
        assertTrue(StartFlow.toastShown(regist.getString(R.string.account_login_pwd_not_match), 200));
        // 2102 for the new address shows that neither attempt created the account.
        assertEquals(2102, dc.loginWithAccount(NEW, "secret1"));
    }

    @Test
    public void recoveredPasswordIsTheOneTheServerTakes() {
        // Mode 2 for the demo account, whose password is replaced below.
        LuRegistActivity regist = codeScreen(2, StartFlow.DEMO);
        passwords(regist, "demo456", "demo456");
        regist.confirmBtnAction(null);
        assertTrue(StartFlow.settle(5000, regist::isFinishing));
        // Recovery finishes with 1001, not the 1002 of registration.
        assertEquals(1001, shadowOf(regist).getResultCode());
        assertEquals(200, dc.loginWithAccount(StartFlow.DEMO, "demo456"));
        // The old password now gets 2103, so it was really replaced.
        assertEquals(2103, dc.loginWithAccount(StartFlow.DEMO, StartFlow.DEMO_PWD));
    }

    @Test
    public void deletedAccountIsGoneAfterConfirming() {
        assertEquals(200, dc.loginWithAccount(StartFlow.DEMO, StartFlow.DEMO_PWD));
        // Account and password are passed as one string, joined by "&&&&".
        dc.loginAsServerMode(StartFlow.DEMO + "&&&&" + StartFlow.DEMO_PWD);
        LuDeleteAccountActivity delete = Robolectric.buildActivity(LuDeleteAccountActivity.class).setup().get();
        delete.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(delete).getNextStartedActivityForResult().intent;
        // The delete screen's confirm sets the shared mode to 3 before opening the code screen.
        assertEquals(3, LuSelectServerActivity.g_registType);

        LuRegistActivity regist = Robolectric.buildActivity(LuRegistActivity.class, next).setup().get();
        regist.identifyBtnAction(null);
        assertTrue(StartFlow.settle(5000, () -> StartFlow.code(StartFlow.DEMO) != null));
        StartFlow.type(regist.findViewById(R.id.identify_editview), StartFlow.code(StartFlow.DEMO));
        // No password fields are filled in this mode; confirm brings up a dialog first.
        regist.confirmBtnAction(null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only the positive button goes on to delete the account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(StartFlow.settle(5000, regist::isFinishing));
        assertEquals(1003, shadowOf(regist).getResultCode());
        // Afterwards the login gets 2102, the same value an unregistered address gets above.
        assertEquals(2102, dc.loginWithAccount(StartFlow.DEMO, StartFlow.DEMO_PWD));
    }
}
