/*
 * Tests LuPlaybackCenter's record searches against the simulated camera through the device core's
 * connection. The camera is connected through DevicesManage first; then the center, bound to a
 * model with that ID, searches the month and the day of a date two days back. Each search reports
 * through the center's interface, and the results land in validDateDictM, one string per month
 * with one character per day, and videoInfoDictM, a list of recordings per date. The month wait
 * runs the main looper while polling; the day wait only sleeps.
 */
package com.zalnelio.mykj.DataCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The days with recordings of a month and the recordings of a day, from the camera's SD card. */
@RunWith(RobolectricTestRunner.class)
public class LuPlaybackCenterTest {

    @Test
    public void monthAndDayRecordListsComeFromTheCamera() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
        // The callback only collects connection states; settings replies and device events are
        // ignored here.
        DevicesOperate.getInstance().setCallBack(new IReceiveSettingListener() {
            public void onReceiveSetting(String did, int cmd, String requestPath, String text) { }
            public void onDeviceEvent(String did, Intent data) { }
            public void onConnectState(String did, int state) { states.add(state); }
        });
        DevicesManage.getInstance().initAll();
        DevicesManage.getInstance().connect("ZWYZ-000001-AAAAA", "admin", "admin");
        // The first state reported within 10 s must be 1; poll returns null on a timeout, which
        // fails the comparison.
        assertEquals(Integer.valueOf(1), states.poll(10, TimeUnit.SECONDS));

        LuCameraModel cam = new LuCameraModel();
        // Only devId is set on the model; the center is bound to it through LuDisplayBindingInfo
        // with 0 as the second argument.
        cam.devId = "ZWYZ-000001-AAAAA";
        LuPlaybackCenter center = new LuPlaybackCenter(ctx);
        center.setBindInfo(new LuDisplayBindingInfo(cam, 0));
        String[] loaded = new String[2];
        center.setInterface(new LuPlaybackCenter.LuPlaybackCenterInterface() {
            public void didLoadRecordInfoForMonth(String dateStr) { loaded[0] = dateStr; }
            public void didLoadRecordInfoForDay(String dateStr) { loaded[1] = dateStr; }
        });

        // the simulated SD card holds recordings from two days ago, none from three days ago
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -2);
        // Builds yyyy-MM-dd with English digits; Calendar.MONTH counts from 0, hence the added 1.
        String date = String.format(Locale.ENGLISH, "%04d-%02d-%02d", day.get(Calendar.YEAR),
                day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        center.searchRecordInfoForMonth(date);
        // Polls up to 200 times every 50 ms, about 10 s, running the main looper each round so
        // results posted there reach the interface.
        for (int i = 0; i < 200 && loaded[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The month key is the first 7 characters of the date, yyyy-MM.
        String days = center.validDateDictM.get(date.substring(0, 7));
        assertNotNull(days);
        // One character per day of the month, so the length is the month's day count, for example
        // 30 for a 30-day month.
        assertEquals(day.getActualMaximum(Calendar.DAY_OF_MONTH), days.length());
        // A day's character sits at index day minus 1 and reads '1' when that day has recordings;
        // the day before must read '0', checked only when that day lies in the same month.
        assertEquals('1', days.charAt(day.get(Calendar.DAY_OF_MONTH) - 1));
        if (day.get(Calendar.DAY_OF_MONTH) > 1) {
            assertEquals('0', days.charAt(day.get(Calendar.DAY_OF_MONTH) - 2));
        }

        // no day chosen before: the search sets it
        center.searchRecordInfoForDay(date);
        // Waits up to about 10 s for the day result, only sleeping and not running the main
        // looper.
        for (int i = 0; i < 200 && loaded[1] == null; i++) {
            Thread.sleep(50);
        }
        List<LuCloudTimeInfoModel> list = center.videoInfoDictM.get(date);
        assertNotNull(list);
        // The day holds five recordings; the second is a motion recording and the first spans 60
        // timestamp units.
        assertEquals(5, list.size());
        assertEquals(LuCloudTimeInfoModel.LuRecordStreamType_motion, list.get(1).recType);
        assertEquals(60, list.get(0).endTimeStamp - list.get(0).startTimeStamp);
    }
}
