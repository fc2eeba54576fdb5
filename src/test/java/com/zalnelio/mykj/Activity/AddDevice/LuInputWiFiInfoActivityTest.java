/*
 * Tests the Wi-Fi entry screen of the add-device flow under Robolectric. setUp grants location
 * permission, puts the phone on HomeNet and remembers its password, clears the shared config
 * fields, then builds the screen. Each test calls confirmBtnAction and then reads the next started
 * activity and the static config fields on LuResetDeviceActivity to see whether the flow moved on.
 * Those fields are static and outlive a single test, so setUp resets them before each one.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The phone's Wi-Fi and its remembered password are filled in; the rules before going on. */
@RunWith(RobolectricTestRunner.class)
public class LuInputWiFiInfoActivityTest {
    private LuInputWiFiInfoActivity screen;

    @Before
    public void setUp() {
        // Location permissions are granted before the screen is built, because the first test
        // expects the SSID field to be filled from the phone's current network when the screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AddFlow.phoneOnWifi("HomeNet");
        // The first test expects this remembered password to appear in the password field.
        LuDefaultSetting.setPasswordToSSID(RuntimeEnvironment.getApplication(), "HomeNet", "homenet88");
        // Type 1 with a null SSID and password gives every test the same start; the short-password
        // test relies on the SSID staying null when the flow is refused.
        LuResetDeviceActivity.g_config_wifi_type = 1;
        LuResetDeviceActivity.g_config_wifi_ssid = null;
        LuResetDeviceActivity.g_config_wifi_pwd = null;
        screen = Robolectric.buildActivity(LuInputWiFiInfoActivity.class).setup().get();
    }

    @Test
    public void phonesWifiIsFilledInAndHandedOn() {
        assertEquals("HomeNet", screen.mSSIDEdittext.getText().toString());
        assertEquals("homenet88", screen.mPwdEdittext.getText().toString());
        // Null stands in for the clicked view, since the handler is called directly rather than
        // through a click.
        screen.confirmBtnAction(null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LuQRCodeConfigWiFiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", LuResetDeviceActivity.g_config_wifi_ssid);
        assertEquals("homenet88", LuResetDeviceActivity.g_config_wifi_pwd);
    }

    @Test
    public void passwordButtonMasksAndShowsThePassword() {
        // The first click is expected to mask the password, so the field starts in plain view; the
        // second click reverses it.
        screen.findViewById(R.id.show_pwd_btn).performClick();
        assertTrue(screen.mPwdEdittext.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.show_pwd_btn).performClick();
        assertFalse(screen.mPwdEdittext.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void passwordShorterThanEightIsRefused() {
        // Seven characters is one below the eight the test name gives as the minimum, so nothing
        // starts and the shared SSID keeps the null from setUp.
        screen.mPwdEdittext.setText("1234567");
        screen.confirmBtnAction(null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(LuResetDeviceActivity.g_config_wifi_ssid);
    }

    @Test
    public void fiveGigWifiGoesOnOnlyWhenConfirmed() {
        // An SSID such as Office_5G is expected to stop the flow with a dialog instead of starting
        // the next screen.
        screen.mSSIDEdittext.setText("Office_5G");
        screen.mPwdEdittext.setText("office555");
        screen.confirmBtnAction(null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button lets the flow go on, and idling the main looper runs what the click
        // posted; the last assertion shows the password was also remembered for the new SSID.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LuQRCodeConfigWiFiActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("office555", LuDefaultSetting.getPasswordBySSID(RuntimeEnvironment.getApplication(), "Office_5G"));
    }
}
