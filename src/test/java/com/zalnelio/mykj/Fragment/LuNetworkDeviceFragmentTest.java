/*
 * Checks the router list fragment inside a bare FragmentActivity: its first row shows the router's
 * name, location and online label, a tap starts the control activity for that router, and a
 * confirmed long press deletes it and leaves the empty placeholder showing. Each test runs between
 * RouterFlow.start and RouterFlow.stop, and the assertions expect the data left by start.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnelio.mykj.Activity.NetworkDevice.LuRouterControlActivity;
import com.zalnelio.mykj.Activity.NetworkDevice.RouterFlow;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Network tab lists the routers; an online one opens its dashboard; a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class LuNetworkDeviceFragmentTest {

    @Before
    public void setUp() throws Exception {
        RouterFlow.start();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    @Test
    public void listsTheRouterOpensItAndDeletesIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LuNetworkDeviceFragment fragment = new LuNetworkDeviceFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        // A RecyclerView creates no row views until it is measured and laid out, so without these
        // two steps getChildAt(0) returns null; an exact 720 by 1200 pixel size gives the first
        // row room.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        View row = list.getChildAt(0);
        assertEquals("Office", ((TextView) row.findViewById(R.id.tv_dev_name)).getText().toString());
        assertEquals("Floor 2", ((TextView) row.findViewById(R.id.tv_dev_location)).getText().toString());
        assertEquals(host.getString(R.string.global_online), ((TextView) row.findViewById(R.id.tv_state)).getText().toString());

        row.performClick();
        // Robolectric records started intents instead of opening them, so the next one must name
        // the control activity and carry the router id under "devid".
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(LuRouterControlActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RouterFlow.ROUTER, next.getStringExtra("devid"));

        row.performLongClick();
        // The long press must show an alert dialog, and its positive button confirms the deletion;
        // idling the looper afterwards lets the work posted by that click run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(LuNetworkDeviceCenter.getInstance().camModelForDevID(RouterFlow.ROUTER));
        // With its only router gone the list is empty, so the empty placeholder must be visible.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_layout).getVisibility());
    }
}
