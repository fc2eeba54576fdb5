/*
 * Drives the camera password screen against the simulated camera and checks both outcomes. Each
 * test registers the camera with password 123456, opens the screen for it, fills the three fields
 * and confirms. It then waits for the progress dialog to close. The success case checks the new
 * password on the simulated camera, in the data center's model and that the screen finishes. The
 * refused case checks the error toast, that the camera still takes 123456 and that the screen
 * stays open.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.linkwil.sim.LiteosSim;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The camera's password is changed (cmdId 514) and kept for the camera; a wrong old one is refused. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosModifyPwdActivityTest {
    /**
     * Kept in a field so tearDown can stop whichever screen the test opened.
     */
    private ActivityController<LuLiteosModifyPwdActivity> mScreen;

    @After
    public void tearDown() {
        LiteosScreens.stop(mScreen);
    }

    /**
     * Puts the same new password into both the new and confirm fields, so they always match.
     * confirmBtnAction is called directly with a null view instead of through a click.
     */
    private void enter(LuLiteosModifyPwdActivity a, String old, String pwd) {
        ((EditText) a.findViewById(R.id.edittext_old_pwd)).setText(old);
        ((EditText) a.findViewById(R.id.edittext_new_pwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.edittext_confirm_pwd)).setText(pwd);
        a.confirmBtnAction(null);
        // Waits up to 3000 ms for the shared LuDialog to close, that is, for the camera's answer
        // to be handled. The result of settle is not checked here.
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());
    }

    @Test
    public void changesTheCameraPassword() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosModifyPwdActivity.class, CAM);
        enter(mScreen.get(), "123456", "654321");
        // Finishing can follow the dialog closing, so the test waits a second time before its
        // checks.
        LiteosScreens.settle(3000, () -> mScreen.get().isFinishing());
        assertTrue(LiteosSim.camera(CAM).checkPassword("654321"));
        // The data center's stored model for the camera must carry the new password, not only the
        // camera itself.
        assertEquals("654321", LuDataCenter.getInstance().camModelForDevID(CAM).camPwd);
        assertTrue(mScreen.get().isFinishing());
    }

    @Test
    public void wrongOldPasswordIsRefused() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mScreen = LiteosScreens.open(LuLiteosModifyPwdActivity.class, CAM);
        LuLiteosModifyPwdActivity a = mScreen.get();
        enter(a, "111111", "654321");
        // A wrong old password must show this exact string as the latest toast, and the camera
        // must keep 123456.
        assertEquals(a.getString(R.string.mine_userinfo_modify_pwd_falied_errowpwd), ShadowToast.getTextOfLatestToast());
        assertTrue(LiteosSim.camera(CAM).checkPassword("123456"));
        assertFalse(a.isFinishing());
    }
}
