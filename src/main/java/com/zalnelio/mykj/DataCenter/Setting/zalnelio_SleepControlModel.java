package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sleep state and sleep timer of a camera, from the DeviceSleepInfo XML: IsSleeping (sleeps now),
 * EnableTimer (timed sleep on), TimerType (0 night 20:00-08:00, 1 day 08:00-20:00, 2 custom) and,
 * for the custom week, Schedule/TimeBlockList with TimeBlock_0 (Sunday) to TimeBlock_6, two digits
 * per hour for 24 hours, "11" for an hour the camera sleeps and "00" for an hour it is awake. The
 * week is also offered as one bit mask per day (bit n = hour n) for the day-slot editor and as
 * hour cells for the schedule grid; editing single days or hours makes the timer custom. Before
 * the device has answered, the getters read as awake, timer off and an empty week.
 */
public class zalnelio_SleepControlModel {

    private static final int TIMER_NIGHT = 0;
    private static final int TIMER_DAY = 1;
    private static final int TIMER_CUSTOM = 2;

    /**
     * Hour masks of the two presets: day sleeps 08:00-20:00, night 20:00 to 08:00 the next day.
     */
    private static final int DAY_MASK = 0x000FFF00;
    private static final int NIGHT_MASK = 0x00F000FF;
    private static final int ALL_HOURS_MASK = 0x00FFFFFF;

    Context m_context;
    String originXML;
    public JSONObject sleepInfo;

    public zalnelio_SleepControlModel(Context context) {
        m_context = context;
    }

    /**
     * Stores the DeviceSleepInfo reply: the XML text and its capacity JSON.
     */
    public void setSleepInfo(String xml, JSONObject sleepInfo) {
        this.originXML = xml;
        this.sleepInfo = sleepInfo;
    }

    public boolean isSleeping() {
        if (sleepInfo == null) return false;
        try {
            return sleepInfo.getBoolean("IsSleeping");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Changes only the local copy, e.g. right after the device confirmed a wake-up.
     */
    public void setIsSleeping(boolean sleeping) {
        if (sleepInfo == null) return;
        try {
            sleepInfo.put("IsSleeping", sleeping);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Body of PUT /System/DeviceSleepControl: sleep now (true) or wake up (false).
     */
    public String sleepControlParam(boolean sleep) {
        return "<DeviceSleepControl Version=\"1.0\"><IsSleeping>" + sleep + "</IsSleeping></DeviceSleepControl>";
    }

    public boolean enableTimer() {
        if (sleepInfo == null) return false;
        try {
            return sleepInfo.getBoolean("EnableTimer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEnableTimer(boolean enable) {
        if (sleepInfo == null) return;
        try {
            sleepInfo.put("EnableTimer", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 night, 1 day, 2 custom. A missing or unknown value reads as night.
     */
    public int timerType() {
        if (sleepInfo == null) return TIMER_NIGHT;
        int type = sleepInfo.optInt("TimerType", TIMER_NIGHT);
        if (type != TIMER_DAY && type != TIMER_CUSTOM) {
            type = TIMER_NIGHT;
        }
        return type;
    }

    private void setTimerType(int type) {
        if (sleepInfo == null) return;
        try {
            sleepInfo.put("TimerType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the day preset; a custom week stays stored until the next save sends the preset's
     * hours.
     */
    public void setTimerForDay() {
        setTimerType(TIMER_DAY);
    }

    public void setTimerForNight() {
        setTimerType(TIMER_NIGHT);
    }

    /**
     * The stored custom week in words: each day with sleep hours, its name and hour spans, e.g.
     * "Sunday 00:00-06:00 22:00-24:00", days separated by "; ". Empty when no hour is set.
     */
    public String customDescription() {
        int[] weekNames = new int[]{R.string.global_week_sunday, R.string.global_week_monday, R.string.global_week_tuesday,
                R.string.global_week_wednesday, R.string.global_week_thursday, R.string.global_week_friday,
                R.string.global_week_saturday};
        StringBuilder sb = new StringBuilder();
        for (int week = 0; week < 7; week++) {
            int mask = customWeekMask(week);
            if (mask == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(m_context.getString(weekNames[week]));
            int hour = 0;
            while (hour < 24) {
                if (((mask >> hour) & 1) == 0) {
                    hour++;
                    continue;
                }
                int start = hour;
                while (hour < 24 && ((mask >> hour) & 1) == 1) {
                    hour++;
                }
                // Locale.ENGLISH keeps ASCII digits; the end is the first awake hour.
                sb.append(String.format(Locale.ENGLISH, " %02d:00-%02d:00", start, hour));
            }
        }
        return sb.toString();
    }

    public int pirWeek0Time() { return weekMask(0); }
    public int pirWeek1Time() { return weekMask(1); }
    public int pirWeek2Time() { return weekMask(2); }
    public int pirWeek3Time() { return weekMask(3); }
    public int pirWeek4Time() { return weekMask(4); }
    public int pirWeek5Time() { return weekMask(5); }
    public int pirWeek6Time() { return weekMask(6); }

    public void setPirWeek0Time(int mask) { setWeekMask(0, mask); }
    public void setPirWeek1Time(int mask) { setWeekMask(1, mask); }
    public void setPirWeek2Time(int mask) { setWeekMask(2, mask); }
    public void setPirWeek3Time(int mask) { setWeekMask(3, mask); }
    public void setPirWeek4Time(int mask) { setWeekMask(4, mask); }
    public void setPirWeek5Time(int mask) { setWeekMask(5, mask); }
    public void setPirWeek6Time(int mask) { setWeekMask(6, mask); }

    /**
     * The hours the camera sleeps on that weekday under the current timer type, bit n for hour n.
     */
    private int weekMask(int weekday) {
        if (sleepInfo == null) return 0;
        int type = timerType();
        if (type == TIMER_DAY) {
            return DAY_MASK;
        } else if (type == TIMER_NIGHT) {
            return NIGHT_MASK;
        }
        return customWeekMask(weekday);
    }

    /**
     * The day's hours as stored in its TimeBlock; 0 when there is none.
     */
    private int customWeekMask(int weekday) {
        int mask = 0;
        if (sleepInfo == null) return mask;
        JSONObject schedule = sleepInfo.optJSONObject("Schedule");
        JSONObject timeBlockList = schedule == null ? null : schedule.optJSONObject("TimeBlockList");
        String block = timeBlockList == null ? "" : timeBlockList.optString("TimeBlock_" + weekday);
        for (int hour = 0; hour < 24 && hour * 2 < block.length(); hour++) {
            if (block.charAt(hour * 2) != '0') {
                mask |= (1 << hour);
            }
        }
        return mask;
    }

    /**
     * Changes one day and so makes the timer custom; the other days keep what they showed.
     */
    private void setWeekMask(int weekday, int mask) {
        if (sleepInfo == null) return;
        if (timerType() != TIMER_CUSTOM) {
            for (int week = 0; week < 7; week++) {
                putTimeBlock(week, weekMask(week));
            }
            setTimerType(TIMER_CUSTOM);
        }
        putTimeBlock(weekday, mask & ALL_HOURS_MASK);
    }

    /**
     * Writes the day's TimeBlock, making Schedule and TimeBlockList when the device sent none.
     */
    private void putTimeBlock(int weekday, int mask) {
        if (sleepInfo == null) return;
        StringBuilder sb = new StringBuilder();
        for (int hour = 0; hour < 24; hour++) {
            sb.append(((mask >> hour) & 1) == 1 ? "11" : "00");
        }
        try {
            JSONObject schedule = sleepInfo.optJSONObject("Schedule");
            if (schedule == null) {
                schedule = new JSONObject();
                sleepInfo.put("Schedule", schedule);
            }
            JSONObject timeBlockList = schedule.optJSONObject("TimeBlockList");
            if (timeBlockList == null) {
                timeBlockList = new JSONObject();
                schedule.put("TimeBlockList", timeBlockList);
            }
            timeBlockList.put("TimeBlock_" + weekday, sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A day counts as empty when none of its hours sleeps; no info reads as empty.
     */
    public boolean isEmptyForWeek(int week) {
        return weekMask(week) == 0;
    }

    /**
     * Whether the hour is awake on all seven days.
     */
    public boolean isEmptyForHour(int hour) {
        for (int week = 0; week < 7; week++) {
            if (((weekMask(week) >> hour) & 1) == 1) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptyForAllday() {
        for (int week = 0; week < 7; week++) {
            if (!isEmptyForWeek(week)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 1 when the camera sleeps in that hour of that day, else 0.
     */
    public int recTypeForWeek(int week, int hour) {
        return (weekMask(week) >> hour) & 1;
    }

    /**
     * recordType 1 makes the whole day sleep, 0 clears it.
     */
    public void selectWeekday(int week, int recordType) {
        setWeekMask(week, recordType == 1 ? ALL_HOURS_MASK : 0);
    }

    /**
     * Sets this hour on all seven days.
     */
    public void selectHour(int hour, int recordType) {
        for (int week = 0; week < 7; week++) {
            selectHour(hour, week, recordType);
        }
    }

    public void selectHour(int hour, int weekday, int recordType) {
        int mask = weekMask(weekday);
        if (recordType == 1) {
            mask |= (1 << hour);
        } else {
            mask &= ~(1 << hour);
        }
        setWeekMask(weekday, mask);
    }

    public void selectAllWithRecordType(int recordType) {
        for (int week = 0; week < 7; week++) {
            selectWeekday(week, recordType);
        }
    }

    /**
     * Body of PUT /System/DeviceSleepInfo: the device's XML with EnableTimer, TimerType and the
     * week's Schedule set from this model (added before the closing tag when the device sent
     * none). IsSleeping is sent as read; sleeping now goes through sleepControlParam. Returns null
     * before the device has answered.
     */
    public String saveParam() {
        if (originXML == null || sleepInfo == null) return null;
        StringBuffer newString = new StringBuffer(originXML);
        putValueForKey(newString, "EnableTimer", "<EnableTimer>" + enableTimer() + "</EnableTimer>");
        putValueForKey(newString, "TimerType", "<TimerType>" + timerType() + "</TimerType>");

        StringBuilder blocks = new StringBuilder();
        for (int week = 0; week < 7; week++) {
            StringBuilder block = new StringBuilder();
            int mask = weekMask(week);
            for (int hour = 0; hour < 24; hour++) {
                block.append(((mask >> hour) & 1) == 1 ? "11" : "00");
            }
            blocks.append(String.format(Locale.ENGLISH, "<TimeBlock_%d>%s</TimeBlock_%d>", week, block, week));
        }
        putValueForKey(newString, "Schedule", "<Schedule Version=\"1.0\"><TimeBlockList Version=\"1.0\">"
                + blocks + "</TimeBlockList></Schedule>");
        return newString.toString();
    }

    /**
     * Replaces from the first "<key>" or "<key " through the first "/key>" with replacedStr, as
     * the other setting models do; without that tag replacedStr goes before the root's closing
     * tag.
     */
    private StringBuffer putValueForKey(StringBuffer sbContent, String key, String replacedStr) {
        String keyStart = String.format(Locale.ENGLISH, "<%s>", key);
        String keyEnd = String.format(Locale.ENGLISH, "/%s>", key);

        int keyStartIndex = sbContent.indexOf(keyStart);
        if (keyStartIndex < 0) {
            String keyattr = String.format(Locale.ENGLISH, "<%s ", key);
            keyStartIndex = sbContent.indexOf(keyattr);
        }

        if (keyStartIndex < 0) {
            int rootEnd = sbContent.lastIndexOf("</");
            return sbContent.insert(rootEnd < 0 ? sbContent.length() : rootEnd, replacedStr);
        }

        int keyEndIndex = sbContent.indexOf(keyEnd);
        return sbContent.replace(keyStartIndex, keyEndIndex + keyEnd.length(), replacedStr);
    }
}
