package com.zalnelio.mykj.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date <-> text in the phone's time zone. Patterns are SimpleDateFormat patterns with English
 * digits and names, e.g. "yyyy-MM-dd HH:mm:ss" or the camera's "yyyyMMdd HH:mm:ss".
 */
public class DateUtil {

    public static String parseDateToStr(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(date);
    }

    /**
     * Parsing is lenient like SimpleDateFormat's default: a value out of range rolls over (a
     * picker's "2024-02-30" gives 1 March, "24:00:00" the next day's 00:00:00). Returns null when
     * the text does not match the pattern at all.
     */
    public static Date parseStrToDate(String str, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        try {
            return dateFormat.parse(str);
        } catch (ParseException e) {
            LuLog.e("DateUtil", "can not parse \"" + str + "\" with " + format);
            return null;
        }
    }

    /**
     * Seconds the phone's local time is ahead of UTC at this moment (daylight saving included),
     * e.g. 28800 for UTC+8, -18000 for UTC-5.
     */
    public static int getTimeZoneDiffSec() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
