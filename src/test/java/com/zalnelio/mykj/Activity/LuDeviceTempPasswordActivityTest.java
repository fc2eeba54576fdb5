/*
 * Opens the temporary-password screen with a scanned secret as the "secret" extra. For a known
 * camera it waits for the text view to fill with six digits, then checks that copyBtnAction puts
 * the same text on the clipboard. For an unknown secret it expects the failure toast and an empty
 * text view.
 */
package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zalnelio.mykj.Activity.NetworkDevice.RouterFlow;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The secret scanned from a camera gives its temporary password, which can be copied. */
@RunWith(RobolectricTestRunner.class)
public class LuDeviceTempPasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    private static LuDeviceTempPasswordActivity open(String secret) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuDeviceTempPasswordActivity.class).putExtra("secret", secret);
        return Robolectric.buildActivity(LuDeviceTempPasswordActivity.class, start).setup().get();
    }

    @Test
    public void showsAndCopiesTheTemporaryPassword() {
        LuDeviceTempPasswordActivity screen = open("QR-ZWYZ-000001-AAAAA");
        TextView text = screen.findViewById(R.id.secret_textview);
        // The password arrives after the screen opens, so this polls up to 5000 ms for any text.
        assertTrue(RouterFlow.settle(5000, () -> text.getText().length() > 0));
        String password = text.getText().toString();
        // Exactly six digits: "123456" passes, while "12345" or "12a456" would fail.
        assertTrue(password.matches("\\d{6}"));
        screen.copyBtnAction(null);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads back the first item of the clipboard's primary clip.
        assertEquals(password, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void unknownSecretShowsTheFailure() {
        LuDeviceTempPasswordActivity screen = open("QR-NOT-A-CAMERA");
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.temp_device_password_failed).equals(ShadowToast.getTextOfLatestToast())));
        // Nothing is shown in place of the password.
        assertEquals("", ((TextView) screen.findViewById(R.id.secret_textview)).getText().toString());
    }
}
