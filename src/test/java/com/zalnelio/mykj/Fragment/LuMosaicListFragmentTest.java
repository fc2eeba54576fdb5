/*
 * Checks the group list of LuMosaicListFragment, reached by clicking the group segment button of
 * LuDeviceMainFragment on a logged-out start. Every change is checked against the list
 * LuDefaultSetting stores for localAccount: four groups at first, five after an add, a rename
 * saved on the first group, and deletes that remove a group while there are more than four but
 * only reset one at four. Each dialog step runs the main looper before the stored list is read.
 */
package com.zalnelio.mykj.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalnelio.mykj.Activity.TabbarMainActivity;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.StartFlow;
import com.zalnelio.mykj.Tools.LuDefaultSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The Groups segment: four default groups, add, rename, and delete that keeps at least four. */
@RunWith(RobolectricTestRunner.class)
public class LuMosaicListFragmentTest {
    private TabbarMainActivity main;
    private View root;

    @Before
    public void setUp() throws Exception {
        StartFlow.start(false);
        main = Robolectric.buildActivity(TabbarMainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LuDeviceMainFragment) {
                f.getView().findViewById(R.id.btn_group_segment).performClick();
                // The looper runs after the click so the child fragment is added and has a view.
                ShadowLooper.idleMainLooper();
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof LuMosaicListFragment) {
                        root = c.getView();
                    }
                }
            }
        }
    }

    @After
    public void tearDown() {
        StartFlow.stop();
    }

    private List<LuMosaicModel> stored() {
        // Groups for a logged-out start are stored under the localAccount key.
        return LuDefaultSetting.getMosaicList(main, "localAccount");
    }

    /** The n-th (0-based) group row after laying the list out. */
    private View row(int n) {
        // Lays the list out tall enough for the rows, then returns the child at n, or null if
        // there are fewer rows.
        ListView list = root.findViewById(R.id.listview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.getChildAt(n);
    }

    private void delete(int n) {
        // Clicks the row's delete button, confirms the alert and runs the looper, so the stored
        // list is updated before it's read.
        row(n).findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void groupsAreAddedRenamedAndDeletedDownToFour() {
        assertEquals(4, stored().size());
        // row(0) lays the list out so the add control can be found by its text.
        row(0);
        StartFlow.withText(root, main.getString(R.string.device_mosaic_add)).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, stored().size());

        // The rename through row 0's edit dialog must be stored and shown in the list.
        row(0).findViewById(R.id.edit_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        StartFlow.type(d.findViewById(R.id.lxDialogInputEdit0), "Yard");
        d.findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Yard", stored().get(0).name);
        assertTrue(StartFlow.withText(root, "Yard") != null);

        // Deleting row 4, the fifth group, brings the count back to four.
        delete(4);
        assertEquals(4, stored().size());
        // at four groups a delete only resets the group
        delete(0);
        assertEquals(4, stored().size());
        // The reset name is the title text, a space and 1, so the group renamed Yard gets a
        // default name back.
        assertEquals(main.getString(R.string.device_mosaic_title) + " 1", stored().get(0).name);
    }
}
