package com.zalnelio.mykj.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.zalnelio.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** SD-card playback in the live-view screen: video plays, the calendar marks days with video, speed and pause. */
@RunWith(RobolectricTestRunner.class)
public class LuLiveviewPlaybackTest {

    @Before
    public void setUp() throws Exception {
        LiveSteps.start(LiveSteps.IPC);
    }

    @After
    public void tearDown() {
        LiveSteps.stop();
    }

    @Test
    public void playsMarksDaysChangesSpeedAndPauses() {
        // played from yesterday's alarm at 07:30, as a message opens it, so the time of day does not matter
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String alarm = new SimpleDateFormat("yyyy-MM-dd 07:30:10", Locale.ENGLISH).format(day.getTime());
        LuLiveviewActivity a = LiveSteps.open(LuLiveviewActivity.class, new Intent(LiveSteps.ctx(), LuLiveviewActivity.class).putExtra("devid", LiveSteps.IPC)
                        .putExtra("isLiveView", false).putExtra("playbacktime", alarm));
        LiveSteps.waitFor("playback picture", () -> a.didOpenPlayback && a.playbackDisplayView.getBitmap() != null);
        // the alarm's recording plays (the ruler follows its frames at 07:30), not the day's first one at 00:02
        LiveSteps.waitFor("a frame of 07:30", () -> a.mRulerView.currentSecond / 60 == 7 * 60 + 30);
        // the ruler draws over the visible width of its band, not inside the zero-width scroll content
        assertTrue(a.findViewById(R.id.rulerview).getWidth() > 0);
        View grid = a.findViewById(R.id.girdview);

        // the calendar opens on yesterday's month, which marks yesterday
        int marked = day.get(Calendar.DAY_OF_MONTH);
        LiveSteps.tagged(grid, "g_dateIdentifier").performClick();
        LiveSteps.waitFor("calendar marks", () -> a.calendarView != null && a.calendarView.mRecordTimeInfo.nDayBits.contains(marked));

        a.findViewById(R.id.rl_speed).performClick();
        assertEquals("x4", ((android.widget.TextView) a.findViewById(R.id.tv_speed)).getText().toString());

        LiveSteps.tagged(grid, "g_pauseIdentifier").performClick();
        LiveSteps.idle(300);
        assertTrue(a.bottomLayout.isSelectForIdentify("g_pauseIdentifier"));
    }
}
