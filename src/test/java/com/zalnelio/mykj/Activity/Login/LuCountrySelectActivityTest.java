/*
 * Checks that a country picked from the login screen becomes the data center's server region and
 * the text of the login screen's region button. The test logs out and opens the login screen. It
 * taps the region button and opens the started picker from its intent. It clicks the first row
 * whose title differs from the current region. The picker must finish and the region must change
 * to the picked title. The resumed login screen must then show that title.
 */
package com.zalnelio.mykj.Activity.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StandIns;
import com.zalnelio.mykj.StartFlow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Picking a country on the login screen sets the server region shown there. */
@RunWith(RobolectricTestRunner.class)
public class LuCountrySelectActivityTest {

    @After
    public void tearDown() {
        // StartFlow.stop returns the app to the state the other tests expect.
        StartFlow.stop();
    }

    @Test
    public void pickedCountryBecomesTheRegionOfTheLoginScreen() throws Exception {
        StandIns.start(RuntimeEnvironment.getApplication());
        // Logging out first means the login screen opens without an account.
        LuDataCenter.getInstance().logout();
        ActivityController<LuLoginActivity> loginCtl = Robolectric.buildActivity(LuLoginActivity.class).setup();
        LuLoginActivity login = loginCtl.get();
        // The region before the pick, used to choose a row that changes it.
        String before = LuDataCenter.getInstance().serverRegion();

        login.findViewById(R.id.location_btn).performClick();
        // Waits up to 300 ms for the intent that the region button started.
        Intent next = StartFlow.nextStarted(login, 300);
        assertEquals(LuCountrySelectActivity.class.getName(), next.getComponent().getClassName());

        LuCountrySelectActivity picker = Robolectric.buildActivity(LuCountrySelectActivity.class, next).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // A RecyclerView has no row views until it is measured and laid out, so the list is given
        // a 720 by 1280 area before holders are asked for.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // the first row is the recommended country, the others come from the server region list
        String picked = null;
        // The loop stops at the first row whose title differs from the current region, so the
        // click always changes the region.
        for (int i = 0; i < list.getAdapter().getItemCount() && picked == null; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            String title = ((TextView) row.itemView.findViewById(R.id.title_textview)).getText().toString();
            if (!title.equals(before)) {
                picked = title;
                // The click goes to the row's rl_content, not to the row's outer view.
                row.itemView.findViewById(R.id.rl_content).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        assertNotEquals(before, picked);
        assertEquals(picked, LuDataCenter.getInstance().serverRegion());

        // Pausing and resuming makes the login screen refresh the region button text.
        loginCtl.pause().resume();
        assertEquals(picked, ((Button) login.findViewById(R.id.location_btn)).getText().toString());
    }
}
