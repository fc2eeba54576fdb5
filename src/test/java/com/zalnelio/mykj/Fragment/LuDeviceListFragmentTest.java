/*
 * Exercises LuDeviceListFragment inside TabbarMainActivity through its rows and menus, checked
 * against the LuDataCenter singleton: cameras coming online, pull-to-refresh picking up a camera
 * added to the account, pin and unpin order, delete, the privacy toggle, a refused unsubscribe,
 * and re-entering a wrong camera password. open starts StartFlow, builds the activity, pauses and
 * resumes it, then finds the list fragment as a child of LuDeviceMainFragment. Rows are found by
 * alias after a fixed 720 by 4000 layout, because a ListView only has child views for rows it has
 * laid out. Conditions are polled with StartFlow.settle within a time limit, and tearDown stops
 * StartFlow.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** List with live states, refresh, pin/unpin/delete, privacy (hides the preview), a wrong camera password. */
@RunWith(RobolectricTestRunner.class)
public class LuDeviceListFragmentTest {
    private static final String FRONT = "ZWYZ-000001-AAAAA";
    private static final String GARDEN = "LWYZ-000006-FFFFF";
    private TabbarMainActivity main;
    private View root;
    private LuDeviceListFragment fragment;
    /**
     * The singleton data center the fragment also uses; tests read and change the account's
     * cameras through it.
     */
    private final LuDataCenter dc = LuDataCenter.getInstance();

    private void open(boolean loggedIn) throws Exception {
        // loggedIn is passed to StartFlow.start; the wrong-password test opens with false and adds
        // its camera only locally.
        StartFlow.start(loggedIn);
        org.robolectric.android.controller.ActivityController<TabbarMainActivity> ctl =
                Robolectric.buildActivity(TabbarMainActivity.class).setup();
        main = ctl.get();
        // the login screen it opened has closed: the main screen resumes and loads the list
        ctl.pause().resume();
        // The list fragment is a child of LuDeviceMainFragment, so it is found through that
        // fragment's child manager; root must be found here, as relayout uses it next.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuDeviceMainFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof LuDeviceListFragment) {
                        fragment = (LuDeviceListFragment) c;
                        root = c.getView();
                    }
                }
            }
        }
        relayout();
    }

    private void relayout() {
        // Measures and lays out the root at 720 by 4000 so the ListView creates child views for
        // its rows; without a layout there may be no children to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 4000);
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    private ListView list() {
        return root.findViewById(R.id.listview);
    }

    /** The row view showing this camera's alias. */
    private View row(String alias) {
        // Lays out again first, so rows added or reordered since the last layout have views;
        // returns null when no laid-out row shows the alias, which tests use to check that a
        // camera has left the list.
        relayout();
        ListView l = list();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView name = l.getChildAt(i).findViewById(R.id.alias_textview);
            if (name != null && alias.contentEquals(name.getText())) {
                return l.getChildAt(i);
            }
        }
        return null;
    }

    private String state(String alias) {
        View r = row(alias);
        // Null when the row is absent, so callers check for null before calling startsWith.
        return r == null ? null : ((TextView) r.findViewById(R.id.state_textview)).getText().toString();
    }

    private String firstAlias() {
        relayout();
        // Alias of child 0, the top row after layout.
        return ((TextView) list().getChildAt(0).findViewById(R.id.alias_textview)).getText().toString();
    }

    /** Picks the entry at index in the long-press menu. */
    private void menu(String alias, int index) {
        // A long press on the row's play button opens the menu, and entries are picked by
        // position; the settle condition is never true, so it waits out its full 300 and its
        // result is ignored.
        row(alias).findViewById(R.id.play_btn).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d.findViewById(R.id.listview);
        items.performItemClick(null, index, index);
        StartFlow.settle(300, () -> false);
    }

    @Test
    public void camerasOfTheAccountComeOnlineInTheList() throws Exception {
        open(true);
        // as the login screen does once logged in
        dc.autoReconnectDevices(true);
        // Both states must start with the online text; the message shows both states if the 10000
        // limit passes first.
        String online = main.getString(R.string.global_online);
        assertTrue(state("Front door") + " / " + state("Garden"), StartFlow.settle(10000, () -> state("Front door") != null && state("Front door").startsWith(online)
                && state("Garden") != null && state("Garden").startsWith(online)));
        // With cameras listed, the empty placeholder must be hidden.
        assertEquals(View.GONE, root.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void pullToRefreshBringsCamerasAddedElsewhere() throws Exception {
        open(true);
        // 200 is the success code expected from the server; the camera is added outside the
        // fragment, so its row can't appear until the list reloads.
        assertEquals(200, dc.addCamera2Server("ZWYZ-000002-BBBBB", "Yard", "admin", "admin", 1, false));
        assertEquals(null, row("Yard"));
        ((SmartRefreshLayout) root.findViewById(R.id.refreshLayout)).autoRefresh();
        // autoRefresh starts a refresh as if pulled, and the new row must appear within the 8000
        // limit.
        assertTrue(StartFlow.settle(8000, () -> row("Yard") != null));
    }

    @Test
    public void pinnedCameraComesFirstAndDeletedOneLeavesTheAccount() throws Exception {
        open(true);
        // Garden starts at the top; entry 0 for Front door pins it, giving ontopIndex above 0, and
        // entry 0 again unpins it, which restores the order.
        assertEquals("Garden", firstAlias());
        menu("Front door", 0);
        assertEquals("Front door", firstAlias());
        assertTrue(dc.camModelForDevID(FRONT).ontopIndex > 0);
        menu("Front door", 0);
        assertEquals("Garden", firstAlias());

        // Entry 1 deletes; after confirming, the row must leave the list and a fresh
        // loadDeviceList from the server must no longer hold the camera.
        menu("Garden", 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StartFlow.settle(5000, () -> row("Garden") == null));
        assertEquals(200, dc.loadDeviceList());
        assertEquals(null, dc.camModelForDevID(GARDEN));
    }

    @Test
    public void privacyHidesThePreviewAndIsKeptByTheServer() throws Exception {
        open(true);
        View privacy = row("Front door").findViewById(R.id.privacy_btn);
        // The button's selected state mirrors isPrivacy before the tap and flips at once after it.
        boolean before = dc.camModelForDevID(FRONT).isPrivacy;
        assertEquals(before, privacy.isSelected());
        privacy.performClick();
        assertEquals(!before, privacy.isSelected());
        // The server's copy is checked by reloading the device list on each poll until isPrivacy
        // differs from its value before the tap.
        assertTrue(StartFlow.settle(3000, () -> {
            dc.loadDeviceList();
            return dc.camModelForDevID(FRONT).isPrivacy != before;
        }));
    }

    @Test
    public void failedUnsubscribeKeepsTheCameraSubscribed() throws Exception {
        open(true);
        // The camera starts subscribed; waitPushStateDID is set to FRONT before the failure for
        // FRONT is delivered, and after the 300 wait isSubscribed must still be true.
        dc.camModelForDevID(FRONT).setSubscribed(main, true);
        // the user turned push off for the camera and the push server refuses
        LuDeviceListFragment.waitPushStateDID = FRONT;
        fragment.didReceiveNotificationForName("UnSubscribResultFail", FRONT, new JSONObject());
        StartFlow.settle(300, () -> false);
        assertTrue(dc.camModelForDevID(FRONT).isSubscribed);
    }

    @Test
    public void wrongCameraPasswordIsAskedForAgainAndTheCameraReconnects() throws Exception {
        open(false);
        // A camera with the password wrong is added only locally and reconnected; its state must
        // reach 4 while its row shows the global_invalid_pwd text, within 8000.
        LuCameraModel cam = new LuCameraModel();
        cam.init(RuntimeEnvironment.getApplication(), "ZWYZ-000002-BBBBB", "Yard", "admin", "wrong", 1);
        dc.addCamera2Local(cam);
        dc.reconnectDevice(cam.devId);
        main.showDeviceListFragment(true);
        assertTrue(StartFlow.settle(8000, () -> LuDeviceStateCenter.getInstance().stateForDevID(cam.devId) == 4
                && main.getString(R.string.global_invalid_pwd).equals(state("Yard"))));

        // Tapping play on that row opens the prompt; entering admin and committing must bring the
        // state to 3 and store admin as camPwd.
        row("Yard").findViewById(R.id.play_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        StartFlow.type(d.findViewById(R.id.lxDialogInputEdit0), "admin");
        d.findViewById(R.id.lxDialogPromptCommitBtn).performClick();

        assertTrue(StartFlow.settle(8000, () -> LuDeviceStateCenter.getInstance().stateForDevID(cam.devId) == 3));
        assertEquals("admin", dc.camModelForDevID(cam.devId).camPwd);
        // Removes the locally added camera at the end; this line isn't reached if an assertion
        // above fails.
        dc.deleteDeviceFromLocal(cam.devId);
    }
}
