package com.zalnelio.mykj.View.DateTimeDialog;

/**
 * Initial values handed to the wheel dialogs of LuDateTimeDialog. The time-only constructor
 * leaves year, month and day at 0. dialogWeek reuses the year, month and day slots for month,
 * week number and weekday.
 */
public class DateTimeVO {

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public DateTimeVO(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public DateTimeVO(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
