/*
 * Keeps a weekly recording schedule as JSON, where Schedule.TimeBlockList holds TimeBlock_0 to
 * TimeBlock_6, one string per weekday. Each string has two characters per hour, so selectWeekday
 * writes 48 characters. Readers and writers find an hour at offset hour*2. setRecordInfo must be
 * called before any other method. saveParam builds a fresh XML document from the JSON and does not
 * use originXML.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_RecordInfoModel {

    Context m_context;
    String originXML;
    public JSONObject recordInfo;

    public zalnelio_RecordInfoModel(Context context) {
        m_context = context;
    }

    public void setRecordInfo(String xml, JSONObject recordInfo) {
        this.originXML = xml;
        this.recordInfo = recordInfo;
    }

    /**
     * Reads only the first of the hour's two characters. For example, hour 3 reads substring(6,
     * 7). The select methods write the same digit twice, so both characters agree. A missing key
     * returns 0.
     */
    public int recTypeForWeek(int weekday, int hour) {
        try {
            JSONObject schedule = recordInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String recordType = timeBlockList.getString("TimeBlock_" + weekday);
            String typeReal = recordType.substring(hour * 2, hour * 2 + 1);
            return Integer.parseInt(typeReal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Overwrites the whole day. Type 1 gives 24 pairs of "11", which is 48 characters of 1.
     */
    public void selectWeekday(int weekday, int recordType) {
        try {
            JSONObject schedule = recordInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < 24; i++) {
                sb.append(String.format(Locale.ENGLISH, "%d%d", recordType, recordType));
            }
            timeBlockList.put("TimeBlock_" + weekday, sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets one hour on all seven days. If any TimeBlock key is missing, getString throws partway
     * through, and the days already updated stay changed.
     */
    public void selectHour(int hour, int recordType) {
        try {
            JSONObject schedule = recordInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String subString = String.format(Locale.ENGLISH, "%d%d", recordType, recordType);
            for (int weekday = 0; weekday < 7; weekday++) {
                String recordTypeOfWeekday = timeBlockList.getString("TimeBlock_" + weekday);
                StringBuffer sbNew = new StringBuffer(recordTypeOfWeekday);

                // Replaces the two characters for the hour. For example, hour 10 covers offsets 20
                // and 21.
                sbNew.replace(hour * 2, hour * 2 + 2, subString);
                timeBlockList.put("TimeBlock_" + weekday, sbNew.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a single hour on a single weekday.
     */
    public void selectHour(int hour, int weekday, int recordType) {
        try {
            JSONObject schedule = recordInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String subString = String.format(Locale.ENGLISH, "%d%d", recordType, recordType);

            String recordTypeOfWeekday = timeBlockList.getString("TimeBlock_" + weekday);
            StringBuffer sbNew = new StringBuffer(recordTypeOfWeekday);

            sbNew.replace(hour * 2, hour * 2 + 2, subString);
            timeBlockList.put("TimeBlock_" + weekday, sbNew.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites all seven days with the same type.
     */
    public void selectAllWithRecordType(int recordType) {
        for (int i = 0; i < 7; i++) {
            selectWeekday(i, recordType);
        }
    }

    public void setRecordMainStream(boolean isb) {
        try {
            // Stored as the string main or sub, which recordMainStream reads back.
            recordInfo.put("StreamType", isb ? "main" : "sub");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean recordMainStream() {
        try {
            String streamType = recordInfo.getString("StreamType");
            // Any value other than main, or a missing key, counts as the sub stream.
            return streamType.equals("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * StreamType and all seven TimeBlock keys are required. If any is missing, the method returns
     * an empty string. The AllDay element is always written empty.
     */
    public String saveParam() {
        try {
            JSONObject schedule = recordInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String xml = "<RecordSchedule Version=\"1.0\"><StreamType>" + recordInfo.getString("StreamType") + "</StreamType>" +
                    "<Schedule Version=\"1.0\"><AllDay></AllDay><TimeBlockList Version=\"1.0\">" +
                    "<TimeBlock_0>" + timeBlockList.getString("TimeBlock_0") + "</TimeBlock_0>" +
                    "<TimeBlock_1>" + timeBlockList.getString("TimeBlock_1") + "</TimeBlock_1>" +
                    "<TimeBlock_2>" + timeBlockList.getString("TimeBlock_2") + "</TimeBlock_2>" +
                    "<TimeBlock_3>" + timeBlockList.getString("TimeBlock_3") + "</TimeBlock_3>" +
                    "<TimeBlock_4>" + timeBlockList.getString("TimeBlock_4") + "</TimeBlock_4>" +
                    "<TimeBlock_5>" + timeBlockList.getString("TimeBlock_5") + "</TimeBlock_5>" +
                    "<TimeBlock_6>" + timeBlockList.getString("TimeBlock_6") + "</TimeBlock_6>" +
                    "</TimeBlockList></Schedule></RecordSchedule>";
            return xml;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
