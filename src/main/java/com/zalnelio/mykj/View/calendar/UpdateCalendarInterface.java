/*
 * Callbacks from the calendar view for month changes and day picks.
 */
package com.zalnelio.mykj.View.calendar;

public interface UpdateCalendarInterface {
    void updateCalendar(int Year, int Month);
    void selectDay(int Year, int Month, int Day, boolean bCur);
}
