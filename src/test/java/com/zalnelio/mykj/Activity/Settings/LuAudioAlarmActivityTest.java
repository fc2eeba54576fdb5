/*
 * Tests the siren screen on a device seeded with an enabled AudioAlarm and a Delay of 10. One test
 * picks the "30s" duration, saves, and expects the held Delay to be the bare number "30". The
 * other replies to the config path with an "unsupport" status and expects a dialog that is showing
 * and contains the not-supported text. The private shows helper finds that text by walking the
 * dialog's view tree.
 */
package com.zalnelio.mykj.Activity.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Alarm sound (siren) of the simulated IPC. */
@RunWith(RobolectricTestRunner.class)
public class LuAudioAlarmActivityTest {
    private static final String DID = "ZWYZ-000001-AAAAA";
    private LuAudioAlarmActivity mScreen;

    @Before
    public void setUp() throws Exception {
        SettingsScreens.online(DID);
        SettingsScreens.put(DID, "/System/AudioAlarmConfig", "<AudioAlarm><Enable>true</Enable><Delay>10</Delay></AudioAlarm>");
        mScreen = SettingsScreens.openLoaded(LuAudioAlarmActivity.class, DID);
    }

    @After
    public void tearDown() {
        SettingsScreens.stop();
    }

    @Test
    public void durationIsKeptByTheCamera() throws Exception {
        SettingsScreens.tapRow(SettingsScreens.list(mScreen), mScreen.getString(R.string.device_setting_audio_alarm_duration));
        SettingsScreens.pick("30s");
        assertTrue(SettingsScreens.save(mScreen));

        assertEquals("30", SettingsScreens.held(DID, "/System/AudioAlarmConfig", "Delay"));
    }

    @Test
    public void unsupportedSirenIsExplained() {
        // The reply carries a status document for the config path instead of an AudioAlarm
        // document.
        SettingsScreens.reply(DID, "/System/AudioAlarmConfig", SettingsScreens.status("/System/AudioAlarmConfig", "unsupport"));

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(shows(d.getWindow().getDecorView(), mScreen.getString(R.string.global_notsupport)));
    }

    /**
     * Depth-first search: returns true when v, or any view below it, is a TextView whose text
     * equals text exactly. contentEquals compares with the CharSequence, so text that is not a
     * String still matches. A leaf that is not a matching TextView gives false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
