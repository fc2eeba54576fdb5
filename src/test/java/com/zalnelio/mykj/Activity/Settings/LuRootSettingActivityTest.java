/*
 * Tests the settings hub of the online IPC. Mirror and PTZ speed choices must reach the camera,
 * and an alias or user name typed in the list must be saved into the matching field. The QR and
 * password rows must start their screens, removal in local mode must drop the camera, and the FTP
 * row must open the FTP screen. tearDown resets the camera's login to admin and stops the
 * simulation. It also deletes the camera from local data if a test left it there, so the remove
 * test and the others do not affect each other.
 */
package com.zalnelio.mykj.Activity.Settings;

import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.IPC;
import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.ctx;
import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.list;
import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.pick;
import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.tapRow;
import static com.zalnelio.mykj.Activity.Settings.SettingsScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.Login.LuModifyLoginPwdActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings hub of an online camera: rename, share QR, mirror, PTZ speed, password, remove. */
@RunWith(RobolectricTestRunner.class)
public class LuRootSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(IPC);
    }

    @After
    public void tearDown() {
        com.zalnelio.mykj.Activity.LiveSteps.resetCamera(IPC, "admin");
        SettingsScreens.stop();
        // After the remove test the camera is already gone, so deletion runs only when it is still
        // known.
        if (LuDataCenter.getInstance().camModelForDevID(IPC) != null) {
            LuDataCenter.getInstance().deleteDeviceFromLocal(IPC);
        }
    }

    /**
     * Shorthand for looking up a string resource through the test context.
     */
    private static String s(int id) {
        return ctx().getString(id);
    }

    @Test
    public void mirrorAndPtzSpeedReachTheCamera() throws Exception {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        ListView lv = list(a);
        // The camera model is held so the test can watch fields the hub's answers write into it.
        LuCameraModel cam = LuDataCenter.getInstance().camModelForDevID(IPC);

        tapRow(lv, s(R.string.device_setting_mirror));
        pick(s(R.string.device_setting_mirror_up_down));
        // what the camera answers when asked again
        cam.mirrorMode = null;
        // Asks channel 1 of the camera for its mirror mode again.
        DevicesManage.getInstance().getMirrorMode(IPC, "1");
        waitFor("mirror mode read back", () -> "up-down".equals(cam.mirrorMode));

        tapRow(lv, s(R.string.device_setting_ptz));
        // Speed 8 is chosen by its text in the open list.
        pick("8");
        // held may throw while the PTZ block is not yet stored, so an exception counts as not yet
        // saved and the wait goes on.
        waitFor("PTZ speed at the camera", () -> {
            try {
                return SettingsScreens.held(IPC, "/PTZ/1/Config", "Speed").equals("8");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void renameSavesTheAliasAndLeaves() {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        SettingsScreens.type(list(a), s(R.string.device_add_alias), "Porch");
        // The edit button saves the typed fields and is expected to close the screen.
        a.findViewById(R.id.edit_button).performClick();
        waitFor("screen closed", a::isFinishing);
        assertEquals("Porch", LuDataCenter.getInstance().camModelForDevID(IPC).camAlias);
        // Called after the check, with the camera id passed again and the other values null.
        LuDataCenter.getInstance().updateCameraInfo(IPC, null, null, null, IPC);
    }

    @Test
    public void userNameTypedAfterAScrollIsSavedAsUserName() {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        LuCameraModel cam = LuDataCenter.getInstance().camModelForDevID(IPC);
        // The alias is kept so the test can check that typing the user name did not change it.
        String alias = cam.camAlias;
        ListView lv = list(a);
        // The list is laid out at 720 by 240 pixels so only part of it is shown, which makes
        // scrolling recycle row views.
        lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 720, 240);
        // Scrolls down 240 then back 80, idling the looper after each, so rows are rebuilt from
        // recycled views before the user name is typed.
        lv.scrollListBy(240);
        ShadowLooper.idleMainLooper();
        lv.scrollListBy(-80);
        ShadowLooper.idleMainLooper();
        SettingsScreens.type(lv, s(R.string.device_add_username), "guest");
        a.findViewById(R.id.edit_button).performClick();
        waitFor("screen closed", a::isFinishing);

        // The typed text must land in username and the alias must stay as it was, even though row
        // views were reused by the scroll.
        assertEquals("guest", cam.username);
        assertEquals(alias, cam.camAlias);
    }

    @Test
    public void shareQrAndChangePasswordOpenTheirScreens() {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        ListView lv = list(a);
        tapRow(lv, s(R.string.device_add_did));
        Intent qr = shadowOf(a).getNextStartedActivity();
        assertEquals(LuShareQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen must receive the camera id under devid.
        assertEquals(IPC, qr.getStringExtra("devid"));

        tapRow(lv, s(R.string.device_setting_modify_pwd));
        Intent pwd = shadowOf(a).getNextStartedActivity();
        assertEquals(LuModifyLoginPwdActivity.class.getName(), pwd.getComponent().getClassName());
        // The default is true, so false shows the hub set isLoginPwd itself.
        assertEquals(false, pwd.getBooleanExtra("isLoginPwd", true));
    }

    @Test
    public void removeInLocalModeDropsTheCamera() {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        tapRow(list(a), s(R.string.device_setting_remove));
        // Removal asks first; confirm accepts the dialog.
        SettingsScreens.confirm();
        waitFor("screen closed", a::isFinishing);
        // The hub finishes with result code 1101 and the camera is gone from local data.
        assertEquals(1101, shadowOf(a).getResultCode());
        assertNull(LuDataCenter.getInstance().camModelForDevID(IPC));
    }

    @Test
    public void ftpRowOpensTheFtpScreen() {
        LuRootSettingActivity a = SettingsScreens.open(LuRootSettingActivity.class, IPC);
        tapRow(list(a), s(R.string.device_setting_ftp));
        assertEquals(LuFTPActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
