/*
 * Drives the password screen in its camera mode against a live camera started by LiveSteps. Each
 * test fills the old, new and confirm fields and presses confirm. One test changes the password,
 * then waits for the success dialog, the new stored camPwd and the camera coming online again. One
 * gives a wrong old password and expects the failure toast with camPwd unchanged. One shows that a
 * short or mismatched new password is refused on the screen. tearDown puts both the camera and the
 * app's record back to "admin", so every test starts from the same password.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zalnelio.mykj.Activity.LiveSteps;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.LuCustomTextEditView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The camera's access password is changed on the camera, kept by the app, and the camera comes back online. */
@RunWith(RobolectricTestRunner.class)
public class LuModifyLoginPwdActivityCameraTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
    }

    @After
    public void tearDown() {
        // Puts the camera's own password back to "admin" after a test that changed it, before
        // LiveSteps is stopped last.
        LiveSteps.resetCamera(LiveSteps.IPC, "admin");
        // the app's record of the camera outlives the test
        LuDataCenter.getInstance().updateCameraInfo(null, "admin", null, null, LiveSteps.IPC);
        LiveSteps.stop();
    }

    private static LuModifyLoginPwdActivity open() {
        // Opens the screen in camera mode: isLoginPwd false, and devid naming the camera under
        // test.
        return LiveSteps.open(LuModifyLoginPwdActivity.class, new Intent(LiveSteps.ctx(), LuModifyLoginPwdActivity.class)
                .putExtra("isLoginPwd", false).putExtra("devid", LiveSteps.IPC));
    }

    private static void fill(LuModifyLoginPwdActivity a, String old, String pwd, String confirm) {
        ((LuCustomTextEditView) a.findViewById(R.id.oldpwd_editview)).setText(old);
        ((LuCustomTextEditView) a.findViewById(R.id.newpwd_editview)).setText(pwd);
        ((LuCustomTextEditView) a.findViewById(R.id.confirmpwd_editview)).setText(confirm);
        // Confirm is called directly with a null view, so each call acts on whatever the three
        // fields hold at that moment.
        a.confirmBtnAction(null);
    }

    @Test
    public void newPasswordReachesTheCameraAndTheAppReconnectsWithIt() {
        LuModifyLoginPwdActivity a = open();
        fill(a, "admin", "door42", "door42");
        String ok = a.getString(R.string.device_setting_pwd_modify_succeed);
        // Success is read from the message view of the latest dialog, compared with contentEquals
        // because getText returns a CharSequence; each step is null-checked because the dialog may
        // not exist yet while waitFor polls.
        LiveSteps.waitFor("changed", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ok.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        // Checked only after the dialog appeared, so the app has had its chance to record the new
        // password.
        assertEquals("door42", LuDataCenter.getInstance().camModelForDevID(LiveSteps.IPC).camPwd);
        // Waits until the device state reports the camera online again under its new password.
        LiveSteps.waitFor("online again", () -> LuDeviceStateCenter.getInstance().isOnlineForDevID(LiveSteps.IPC));
    }

    @Test
    public void wrongOldPasswordIsRefusedByTheCamera() {
        LuModifyLoginPwdActivity a = open();
        // Clears earlier toasts so the latest toast can only come from this attempt.
        ShadowToast.reset();
        fill(a, "nope", "door42", "door42");
        LiveSteps.waitFor("refused", () -> a.getString(R.string.device_setting_pwd_modify_failed).equals(ShadowToast.getTextOfLatestToast()));
        // The stored password stays "admin" after the camera's refusal.
        assertEquals("admin", LuDataCenter.getInstance().camModelForDevID(LiveSteps.IPC).camPwd);
    }

    @Test
    public void shortOrUnmatchedNewPasswordIsNotSent() {
        LuModifyLoginPwdActivity a = open();
        ShadowToast.reset();
        fill(a, "admin", "abc", "abc");
        // Asserted right after confirm with no wait, so this refusal of a three-character password
        // comes without any reply from the camera.
        assertEquals(a.getString(R.string.device_setting_pwd_invalid), ShadowToast.getTextOfLatestToast());
        fill(a, "admin", "abcd", "abce");
        assertEquals(a.getString(R.string.device_setting_pwd_not_match), ShadowToast.getTextOfLatestToast());
        // The camera is still online after both refused attempts.
        assertTrue(LuDeviceStateCenter.getInstance().isOnlineForDevID(LiveSteps.IPC));
    }
}
