/*
 * Checks DateUtil's conversion between text and Date, its null result for text that does not fit
 * the pattern, and its time-zone offset in seconds. The offset test changes the JVM's default time
 * zone, and tearDown puts the saved zone back after each test so later tests see the usual
 * default.
 */
package com.zalnelio.mykj.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {
    /**
     * Captured when the test instance is built, before any test changes the default, so it holds
     * the zone to restore.
     */
    private final TimeZone mDefault = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefault);
    }

    /** SD-card recordings: duration and local file name from the camera's start/stop times. */
    @Test
    public void cameraRecordTimesGiveDurationAndFileName() {
        Date start = DateUtil.parseStrToDate("20240509 09:45:18", "yyyyMMdd HH:mm:ss");
        Date stop = DateUtil.parseStrToDate("20240509 10:00:00", "yyyyMMdd HH:mm:ss");
        // 09:45:18 to 10:00:00 is 14 min 42 s, which is 882 s or 882000 ms; both texts are parsed
        // in the same default zone.
        assertEquals(882000, stop.getTime() - start.getTime());
        assertEquals("20240509_094518", DateUtil.parseDateToStr(start, "yyyyMMdd_HHmmss"));
    }

    @Test
    public void textNotMatchingThePatternGivesNull() {
        assertNull(DateUtil.parseStrToDate("09:45", "yyyy-MM-dd HH:mm:ss"));
    }

    /** Sent to a LiteOS camera as its time zone (seconds east of UTC). */
    @Test
    public void timeZoneDiffIsSecondsEastOfUtc() {
        // UTC+8 is 8 × 3600 = 28800 s east; UTC-5 gives -5 × 3600 = -18000.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals(28800, DateUtil.getTimeZoneDiffSec());
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        assertEquals(-18000, DateUtil.getTimeZoneDiffSec());
    }
}
