package com.zalnelio.mykj.View.calendar;

import java.util.Calendar;

/**
 * Weekday helpers for the calendar grid.
 */
public class DayStyle {

    /**
     * Calendar weekday (Calendar.SUNDAY .. Calendar.SATURDAY) shown in header column index
     * (0..6) when the week starts on iFirstDayOfWeek. With a Sunday start column 0 is SUNDAY;
     * with a Monday start column 6 is SUNDAY.
     */
    public static int getWeekDay(int index, int iFirstDayOfWeek) {
        int iWeekDay = iFirstDayOfWeek + index;
        if (iWeekDay > Calendar.SATURDAY) {
            iWeekDay -= 7;
        }
        return iWeekDay;
    }
}
