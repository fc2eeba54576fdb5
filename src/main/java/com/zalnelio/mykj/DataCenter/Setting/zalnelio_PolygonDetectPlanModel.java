/*
 * Keeps a weekly detection schedule as JSON and writes it out as PolygonDetectPlan XML. Under
 * TimeBlockList, each of the keys TimeBlock_0 to TimeBlock_6 holds a 48-character string with two
 * characters per hour. Both characters of a slot hold the same single-digit record type, and 00
 * counts as empty. The query methods read those slots, and the select methods rewrite a whole day,
 * one hour on every day, or one hour on one day. saveParam copies the seven strings unchanged
 * beside the AllDay flag.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PolygonDetectPlanModel {

    String originXML;
    public JSONObject humanInfo;
    Context m_context;

    public zalnelio_PolygonDetectPlanModel(Context context) {
        this.m_context = context;
    }

    /**
     * A day is empty only when its string is exactly 48 zeros. A missing key also counts as empty.
     */
    public boolean isEmptyForWeek(int week) {
        if (humanInfo == null) return true;
        try {
            JSONObject timeBlockList = humanInfo.getJSONObject("TimeBlockList");
            String value = timeBlockList.getString("TimeBlock_" + week);
            if (value.equals("000000000000000000000000000000000000000000000000") )
                return true;
            else
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checks the same hour on all seven days and stops at the first non-zero pair. hour must be 0
     * to 23 or substring throws. A missing day key ends the scan and reports empty.
     */
    public boolean isEmptyForHour(int hour) {
        if (humanInfo == null) return true;
        try {
            JSONObject timeBlockList = humanInfo.getJSONObject("TimeBlockList");
            for (int week=0; week<7; week++) {
                String value = timeBlockList.getString("TimeBlock_" + week);
                String temp = value.substring(2*hour, 2*hour+2);
                if (!"00".equals(temp)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Uses isEmptyForWeek, so with humanInfo null every day counts as empty and the result is
     * true.
     */
    public boolean isEmptyForAllday() {
        for (int week = 0; week<7; week++) {
            if (!isEmptyForWeek(week))
                return false;
        }
        return true;
    }

    /**
     * Reads only the first character of the pair, so hour 3 reads index 6, and a slot holding 22
     * returns 2. A non-digit there throws NumberFormatException, which is not caught here.
     */
    public int recTypeForWeek(int week, int hour) {
        if (humanInfo == null) return 0;
        try {
            JSONObject timeBlockList = humanInfo.getJSONObject("TimeBlockList");
            String value = timeBlockList.getString("TimeBlock_" + week);
            String temp = value.substring(hour*2, hour*2+1);
            return Integer.parseInt(temp);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds 24 copies of the doubled digit and replaces the whole day; for example, recType 1
     * gives 11 repeated to 48 characters. recType must be 0 to 9, since a two-digit value would
     * double each slot's width.
     */
    public void selectWeekday(int week, int recType) {
        if (humanInfo == null) return;
        try {
            JSONObject timeBlock = humanInfo.getJSONObject("TimeBlockList");
            StringBuffer temp = new StringBuffer();
            for (int i=0;i<24;i++) {
                String tempStr = String.format(Locale.ENGLISH, "%d%d", recType, recType);
                temp.append(tempStr);
            }

            timeBlock.put("TimeBlock_" + week, temp.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites one hour on all seven days. For example, hour 5 with recType 2 puts 22 at
     * characters 10 and 11 of each day string.
     */
    public void selectHour(int hour, int recType) {
        if (humanInfo == null) return;
        try {
            JSONObject timeBlockList = humanInfo.getJSONObject("TimeBlockList");
            String temp = String.format(Locale.ENGLISH, "%d%d", recType, recType);
            for (int week=0; week<7; week++) {
                String weekKey = "TimeBlock_" + week;
                String value = timeBlockList.getString(weekKey);
                StringBuffer sbuf = new StringBuffer(value);
                sbuf.replace(hour*2, hour*2+2, temp);
                timeBlockList.put(weekKey, sbuf.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same replacement on one day only. weekday must name an existing TimeBlock key, or
     * the call only logs the error.
     */
    public void selectHour(int hour, int weekday, int recType) {
        if (humanInfo == null) return;
        try {
            JSONObject timeBlockList = humanInfo.getJSONObject("TimeBlockList");
            String temp = String.format(Locale.ENGLISH, "%d%d", recType, recType);
            String weekKey = "TimeBlock_" + weekday;
            String value = timeBlockList.getString(weekKey);
            StringBuffer sbuf = new StringBuffer(value);
            sbuf.replace(hour*2, hour*2+2, temp);
            timeBlockList.put(weekKey, sbuf.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every day to one type; for example, 0 empties the whole week.
     */
    public void selectAllWithRecordType(int recType) {
        for (int i=0; i<7; i++) {
            selectWeekday(i, recType);
        }
    }

    public void setHumanInfo(String originXML, JSONObject obj) {
        this.originXML = originXML;
        humanInfo = obj;
    }

    public void setScheduleAllDay(boolean enable) {
        if (humanInfo == null) return;
        try {
            humanInfo.put("AllDay", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean scheduleAllDay() {
        if (humanInfo == null) return false;
        try {
            return humanInfo.getBoolean("AllDay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Any missing day key makes the method log the error and return null rather than partial XML.
     */
    public String saveParam() {
        try {
            String temp = "<PolygonDetectPlan Version=\"1.0\"><ChannelID>1</ChannelID><AllDay>"
                    + (scheduleAllDay() == true ? "true" : "false")
                    + "</AllDay><TimeBlockList Version=\"1.0\"><TimeBlock_0>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_0")
                    + "</TimeBlock_0><TimeBlock_1>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_1")
                    + "</TimeBlock_1><TimeBlock_2>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_2")
                    + "</TimeBlock_2><TimeBlock_3>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_3")
                    + "</TimeBlock_3><TimeBlock_4>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_4")
                    + "</TimeBlock_4><TimeBlock_5>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_5")
                    + "</TimeBlock_5><TimeBlock_6>"
                    + humanInfo.getJSONObject("TimeBlockList").getString("TimeBlock_6")
                    + "</TimeBlock_6></TimeBlockList></PolygonDetectPlan>";


            return temp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
