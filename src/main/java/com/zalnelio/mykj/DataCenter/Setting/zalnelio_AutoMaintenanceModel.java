package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Automatic reboot of a camera, from the AutoMaintenance XML: Enable, Mode (0 weekly, 1 daily,
 * 2 once, the order of maintenanceModeArr), WeekDay (bit mask of the weekly days, bit 0 Sunday to
 * bit 6 Saturday), Date ("yyyy-MM-dd", for once) and Time ("HH:mm:ss"). Date and time are read by
 * their digits, so "03:00" is 03:00:00; a missing date is today and a missing time midnight.
 */
public class zalnelio_AutoMaintenanceModel {

    Context m_context;
    String originXML;
    public JSONObject maintInfo;
    /**
     * Display names of the modes, in mode() order.
     */
    public List<String> maintenanceModeArr;

    public zalnelio_AutoMaintenanceModel(Context context) {
        m_context = context;
        maintenanceModeArr = Arrays.asList(
                m_context.getString(R.string.device_setting_system_autoreboot_mode_week),
                m_context.getString(R.string.device_setting_system_autoreboot_mode_day),
                m_context.getString(R.string.device_setting_system_autoreboot_mode_once));
    }

    public void setMaintInfo(String xml, JSONObject maintInfo) {
        this.originXML = xml;
        this.maintInfo = maintInfo;
    }

    public boolean enable() {
        if (maintInfo == null) return false;
        try {
            return maintInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEnable(boolean enable) {
        if (maintInfo == null) return;
        try {
            maintInfo.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 weekly, 1 daily, 2 once; a missing or unknown mode reads as weekly.
     */
    public int mode() {
        if (maintInfo == null) return 0;
        int mode = maintInfo.optInt("Mode", 0);
        if (mode < 0 || mode >= maintenanceModeArr.size()) {
            mode = 0;
        }
        return mode;
    }

    public void setMode(int mode) {
        if (maintInfo == null) return;
        try {
            maintInfo.put("Mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seven flags, Sunday first.
     */
    public List<Boolean> weekStateArr() {
        int mask = maintInfo == null ? 0 : maintInfo.optInt("WeekDay", 0);
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            states.add(((mask >> i) & 1) == 1);
        }
        return states;
    }

    public void setWeekStateArr(List<Boolean> states) {
        if (maintInfo == null) return;
        int mask = 0;
        for (int i = 0; i < 7; i++) {
            if (states.get(i)) {
                mask |= (1 << i);
            }
        }
        try {
            maintInfo.put("WeekDay", mask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names of the selected weekdays separated by spaces, or the every-day text when all seven are
     * selected.
     */
    public String weekInfo() {
        int[] weekNames = new int[]{R.string.global_week_sunday, R.string.global_week_monday, R.string.global_week_tuesday,
                R.string.global_week_wednesday, R.string.global_week_thursday, R.string.global_week_friday,
                R.string.global_week_saturday};
        List<Boolean> states = weekStateArr();
        if (!states.contains(false)) {
            return m_context.getString(R.string.global_everyday);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (states.get(i)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(m_context.getString(weekNames[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Digits of the stored date, "yyyyMMdd"; today when the device has none.
     */
    private String maintemanceDate() {
        String date = maintInfo == null ? "" : maintInfo.optString("Date").replaceAll("[^0-9]", "");
        if (date.length() < 8) {
            date = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        }
        return date;
    }

    /**
     * Digits of the stored time, "HHmmss", missing seconds or minutes counting as 0.
     */
    private String maintemanceTime() {
        String time = maintInfo == null ? "" : maintInfo.optString("Time").replaceAll("[^0-9]", "");
        while (time.length() < 6) {
            time = time + "0";
        }
        return time;
    }

    /**
     * The date as "yyyy-MM-dd".
     */
    public String formatMaintemanceDate() {
        String date = maintemanceDate();
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * The time as "HH:mm:ss".
     */
    public String formatMaintemanceTime() {
        String time = maintemanceTime();
        return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
    }

    /**
     * date is "yyyyMMdd", e.g. "20240105".
     */
    public void setMaintemanceDate(String date) {
        if (maintInfo == null) return;
        try {
            maintInfo.put("Date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * time is "HHmmss", e.g. "033000".
     */
    public void setMaintemanceTime(String time) {
        if (maintInfo == null) return;
        try {
            maintInfo.put("Time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the next reboot happens, as "yyyy-MM-dd HH:mm:ss" in local time: daily the next time
     * the time of day comes, weekly the next selected weekday at that time, once the stored date
     * and time. Empty when none is ahead (no weekday selected, or a single run already past).
     */
    public String nextExcuteDateTime() {
        String time = maintemanceTime();
        Calendar now = Calendar.getInstance();
        Calendar next = Calendar.getInstance();
        next.set(Calendar.MILLISECOND, 0);
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        next.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
        next.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));

        int mode = mode();
        if (mode == 2) {
            String date = maintemanceDate();
            next.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                    Integer.parseInt(date.substring(6, 8)));
            if (!next.after(now)) {
                return "";
            }
        } else if (mode == 1) {
            if (!next.after(now)) {
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
        } else {
            List<Boolean> states = weekStateArr();
            boolean found = false;
            // Today counts only while its time is still ahead, so a week later is the last chance.
            for (int i = 0; i <= 7; i++) {
                int weekIndex = next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                if (states.get(weekIndex) && next.after(now)) {
                    found = true;
                    break;
                }
                next.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (!found) {
                return "";
            }
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(next.getTime());
    }

    /**
     * Body of PUT /System/DeviceAutoMaintenance: the device's XML with this model's values set
     * (each added before the closing tag when the device sent none). Returns null before the
     * device has answered.
     */
    public String saveParam() {
        if (originXML == null || maintInfo == null) return null;
        StringBuffer newString = new StringBuffer(originXML);
        int weekMask = 0;
        List<Boolean> states = weekStateArr();
        for (int i = 0; i < 7; i++) {
            if (states.get(i)) {
                weekMask |= (1 << i);
            }
        }
        putValueForKey(newString, "Enable", "<Enable>" + enable() + "</Enable>");
        putValueForKey(newString, "Mode", "<Mode>" + mode() + "</Mode>");
        putValueForKey(newString, "WeekDay", "<WeekDay>" + weekMask + "</WeekDay>");
        putValueForKey(newString, "Date", "<Date>" + formatMaintemanceDate() + "</Date>");
        putValueForKey(newString, "Time", "<Time>" + formatMaintemanceTime() + "</Time>");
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
