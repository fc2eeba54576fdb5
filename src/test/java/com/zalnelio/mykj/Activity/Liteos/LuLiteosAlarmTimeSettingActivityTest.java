/*
 * Walks from the alarm screen's time row into the time page and switches Sunday's first hour off.
 * It then copies Sunday to Monday through the copy dialog, saves, and reads the camera's own
 * answer to cmdId 517. The time page is built from the intent the alarm screen started, so it
 * receives that screen's extras. tearDown stops the time page first and then the alarm screen.
 */
package com.zalnelio.mykj.Activity.Liteos;

import static com.zalnelio.mykj.Activity.Liteos.LiteosScreens.CAM;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A weekday's detection hours, copied to another day, are saved to the camera from the time page. */
@RunWith(RobolectricTestRunner.class)
public class LuLiteosAlarmTimeSettingActivityTest {
    private ActivityController<LuLiteosAlarmSettingActivity> mAlarm;
    private ActivityController<LuLiteosAlarmTimeSettingActivity> mTime;

    @After
    public void tearDown() {
        LiteosScreens.stop(mTime, mAlarm);
    }

    @Test
    public void sundayHoursCopiedToMondayAreSaved() throws Exception {
        LiteosScreens.known(CAM, "123456");
        mAlarm = LiteosScreens.open(LuLiteosAlarmSettingActivity.class, CAM);
        LuLiteosAlarmSettingActivity alarm = mAlarm.get();
        LiteosScreens.layout(alarm);
        // The alarm screen is laid out just before this, so its time row has a view to tap.
        LiteosScreens.tapRow(alarm.findViewById(R.id.listview), alarm.getString(R.string.liteos_motion_detect_time));
        // The intent the tap started is taken from the application's queue; asserting its class
        // shows that the right row was hit.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LuLiteosAlarmTimeSettingActivity.class.getName(), next.getComponent().getClassName());
        mTime = Robolectric.buildActivity(LuLiteosAlarmTimeSettingActivity.class, next).setup();
        LuLiteosAlarmTimeSettingActivity time = mTime.get();
        LiteosScreens.layout(time);
        ListView list = time.findViewById(R.id.listview);

        // Sunday opened: the hour 00:00-01:00 is switched off
        LiteosScreens.tapRow(list, time.getString(R.string.liteos_week_sunday));
        // Layout runs again after Sunday opens so its hour rows exist; find returns the first view
        // showing that text.
        LiteosScreens.layout(time);
        LiteosScreens.find(list, "00:00-01:00").performClick();
        // copied to Monday
        View sunday = LiteosScreens.row(list, time.getString(R.string.liteos_week_sunday));
        sunday.findViewById(R.id.btn_copy).performClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        ListView days = copy.findViewById(R.id.listview);
        // The copy dialog's list is laid out by hand at 720 px wide, because tapRow needs the day
        // rows as child views.
        days.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        days.layout(0, 0, 720, days.getMeasuredHeight());
        LiteosScreens.tapRow(days, time.getString(R.string.liteos_week_monday));
        copy.findViewById(R.id.btn_confirm).performClick();
        // saved with the page's save button
        time.findViewById(R.id.right_text_button).performClick();
        // The wait ends when the save's loading dialog closes, or after 3000 ms, before the camera
        // is read.
        LiteosScreens.settle(3000, () -> !com.zalnelio.mykj.View.LuDialog.getInstance().isShowing());

        // Each day is a 24-bit hour mask. 0xfffffe has only bit 0 clear (00:00-01:00) for Sunday
        // and for Monday, while Tuesday, which was not copied to, keeps all 24 bits as 0xffffff.
        assertEquals(0xfffffe, LiteosScreens.held(CAM, 517).getInt("detectTimeSun"));
        assertEquals(0xfffffe, LiteosScreens.held(CAM, 517).getInt("detectTimeMon"));
        assertEquals(0xffffff, LiteosScreens.held(CAM, 517).getInt("detectTimeTue"));
    }
}
