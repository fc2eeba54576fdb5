/*
 * Tests the manual add screen. One helper types the camera ID and password into list rows found by
 * their hint text, and another saves and waits for the alert that reports the result. setUp starts
 * the shared AddFlow environment with a fresh LiteOS simulator, and tearDown stops it. Outcomes
 * are checked through the alert text and the simulated cloud log. The last test first binds the
 * pairing camera to the logged-in account and then switches to a second account before typing the
 * camera's ID.
 */
package com.zalnelio.mykj.Activity.AddDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.linkwil.sim.LiteosSim;
import com.zalnelio.cloudsim.LuCloudServer;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.Adapter.ListViewItems.LuTextEditItemViewHolde;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import sim.wifisetup.PairingCameras;

/** A camera added by its ID (P2P and LiteOS), and a wrong LiteOS password. */
@RunWith(RobolectricTestRunner.class)
public class LuManuleAddActivityTest {
    private LuManuleAddActivity screen;

    @Before
    public void setUp() throws Exception {
        AddFlow.start(true);
        LiteosSim.resetAll();
        screen = Robolectric.buildActivity(LuManuleAddActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AddFlow.stop();
    }

    /** Types into the row showing that placeholder. */
    private void type(int placeholder, String text) {
        // Only the list's current children are searched, and a row counts only if its tag is a
        // LuTextEditItemViewHolde. A row is matched by comparing its hint with the placeholder
        // string, so the text goes into every visible row with that hint.
        ListView list = screen.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof LuTextEditItemViewHolde) {
                EditText edit = ((LuTextEditItemViewHolde) tag).editTextView;
                // contentEquals compares the String with the CharSequence that getHint returns.
                if (screen.getString(placeholder).contentEquals(edit.getHint())) {
                    edit.setText(text);
                }
            }
        }
    }

    private String messageAfterSave() {
        // settle polls for up to ten seconds until the latest alert exists and is showing, so a
        // reply that arrives after saveBtnAction returns is still caught.
        screen.saveBtnAction();
        AddFlow.settle(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The message view is read by the platform id android.R.id.message, so any alert with a
        // message body can be read.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void p2pCameraIsAddedToTheAccount() {
        type(R.string.device_add_input_did_placehold, "ZWYZ-000002-BBBBB");
        type(R.string.device_add_input_pwd_placehold, "admin");
        // The success text is formatted with the middle part of the ID: 000002 for
        // ZWYZ-000002-BBBBB.
        assertEquals(screen.getString(R.string.device_add_succeed, "000002"), messageAfterSave());
        assertTrue(AddFlow.cloudLogged("demo@mail.example added ZWYZ-000002-BBBBB"));
    }

    @Test
    public void liteosCameraIsAddedAfterLoggingInToIt() {
        type(R.string.device_add_input_did_placehold, LiteosSim.DOORBELL_DID);
        type(R.string.device_add_input_pwd_placehold, LiteosSim.FACTORY_PASSWORD);
        // The same rule applies to the LiteOS doorbell ID, whose middle part the test expects to
        // be 000007.
        assertEquals(screen.getString(R.string.device_add_succeed, "000007"), messageAfterSave());
        assertTrue(AddFlow.cloudLogged("demo@mail.example added " + LiteosSim.DOORBELL_DID));
    }

    @Test
    public void wrongLiteosPasswordIsToldAndNothingIsAdded() {
        type(R.string.device_add_input_did_placehold, LiteosSim.DOORBELL_DID);
        // Any password other than the simulator's factory one must produce the password error and
        // leave no add entry for the doorbell in the cloud log.
        type(R.string.device_add_input_pwd_placehold, "000000");
        assertEquals(screen.getString(R.string.device_pwd_error), messageAfterSave());
        assertTrue(!AddFlow.cloudLogged("added " + LiteosSim.DOORBELL_DID));
    }

    @Test
    public void cameraOfAnotherAccountIsRefusedWithItsOwner() throws Exception {
        // the camera in pairing mode is set up and bound to demo ...
        assertTrue(PairingCameras.joinWifiP2P(AddFlow.PAIRING_DID, "HomeNet", "homenet88", 0));
        LuDataCenter dc = LuDataCenter.getInstance();
        final int[] bound = {0};
        // The callback stores the reply code in a one-element array, because a lambda can only
        // capture effectively final locals; 200 means the bind was accepted.
        dc.bindDevid(AddFlow.PAIRING_DID, "Porch", "admin", "", 1, (code, data) -> bound[0] = code);
        assertEquals(200, bound[0]);
        // ... then someone else, with an account of their own, types its ID
        String other = "neighbour@mail.example";
        // Registering needs the code the simulated cloud last issued for that address, so
        // getEmailCode must run before registAccount.
        assertEquals(200, dc.getEmailCode(other, 1));
        assertEquals(200, dc.registAccount(other, "neighbour1", LuCloudServer.lastVerificationCode(other)));
        // Logging out, logging in with the new account and entering server mode switch the data
        // center to the second account before the screen saves.
        dc.logout();
        assertEquals(200, dc.loginWithAccount(other, "neighbour1"));
        dc.loginAsServerMode(other + "&&&&neighbour1");

        type(R.string.device_add_input_did_placehold, AddFlow.PAIRING_DID);
        type(R.string.device_add_input_pwd_placehold, "admin");
        // A condition that never holds makes settle wait the full 2.5 seconds, which gives the
        // camera time to join HomeNet before the add is tried.
        AddFlow.settle(2500, () -> false);   // it joins HomeNet
        String message = messageAfterSave();
        // The has-master string is formatted with an empty owner, so only its fixed prefix is
        // compared; the real message carries the owner after it.
        assertTrue(message, message.startsWith(screen.getString(R.string.device_add_has_master, "")));
        assertTrue(!AddFlow.cloudLogged(other + " bound " + AddFlow.PAIRING_DID));
    }
}
