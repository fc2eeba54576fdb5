/*
 * Tests the screen that sets the router's upload and download speed limits. setUp adds the router
 * through RouterFlow and opens the screen. The first test enters 512 for upload, clears download,
 * confirms on row 3, waits for the save-succeeded toast and reads both limits back from the router
 * API. The second shows text with a letter refused by a toast, with no setDevAttrs request in the
 * log.
 */
package com.zalnelio.mykj.Activity.NetworkDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The router's upload/download speed limits change on the router. */
@RunWith(RobolectricTestRunner.class)
public class LuRouterNetManageActivityTest {
    private LuRouterNetManageActivity screen;

    @Before
    public void setUp() throws Exception {
        RouterFlow.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LuRouterNetManageActivity.class).putExtra("devid", RouterFlow.ROUTER);
        screen = Robolectric.buildActivity(LuRouterNetManageActivity.class, start).setup().get();
    }

    @After
    public void tearDown() {
        RouterFlow.stop();
    }

    private EditText speed(int row) {
        // Row 1 holds the upload field and row 2 the download field, as the read-back keys below
        // show.
        return screen.mListView.getChildAt(row).findViewById(R.id.et_vale);
    }

    @Test
    public void limitsAreReadBackFromTheRouter() throws Exception {
        speed(1).setText("512");
        speed(2).setText("");
        // Row 3 holds the confirm button, below the two fields.
        screen.mListView.getChildAt(3).findViewById(R.id.confirm_button).performClick();
        assertTrue(RouterFlow.settle(5000, () -> screen.getString(R.string.global_save_succeed).equals(ShadowToast.getTextOfLatestToast())));
        // readBack asks the router API afresh, so this checks what the router kept, not what the
        // screen shows.
        assertEquals(512, RouterFlow.readBack().getInt("limitUpSpeed"));
        // an empty field is saved as 0
        assertEquals(0, RouterFlow.readBack().getInt("limitDownSpeed"));
    }

    @Test
    public void nonNumbersAreRefused() {
        // Digits followed by a letter: the whole text must be numeric, not just its start.
        speed(1).setText("12a");
        screen.mListView.getChildAt(3).findViewById(R.id.confirm_button).performClick();
        assertEquals(screen.getString(R.string.network_speed_suport_numbers), ShadowToast.getTextOfLatestToast());
        assertFalse(RouterFlow.logged("setDevAttrs"));
    }
}
