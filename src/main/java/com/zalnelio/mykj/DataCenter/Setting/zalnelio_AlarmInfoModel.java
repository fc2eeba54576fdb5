/*
 * Holds an alarm configuration and a motion-region grid as JSON objects, each next to the XML text
 * it came from, lets callers read and toggle single fields, and writes the edits back into that
 * XML. setAlarmInfo and setMotionRegions must run first, because nearly every method reads
 * alarmInfo or motionRegions directly. The weekly schedule is seven strings TimeBlock_0 to
 * TimeBlock_6 of 48 digits, two per hour. The region grid is twelve strings RegionX_0 to
 * RegionX_11 of sixteen 0/1 characters. saveParam and motionRegionParam copy the stored XML and
 * splice regenerated elements over the matching tags through replaceValueForKey.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_AlarmInfoModel {
    Context m_context;

    /**
     * Level constants whose values 0, 1 and 2 line up with the order of sensitiveArr and are
     * mapped by setSensitive and sensitive to the strings low, middle and high.
     */
    public final static int zalnelio_MotionSenstive_low = 0;
    public final static int zalnelio_MotionSenstive_medium = 1;
    public final static int zalnelio_MotionSenstive_high = 2;

    /**
     * Localized labels in low, medium, high order.
     */
    public List<String> sensitiveArr;

    /**
     * Parsed alarm settings; originXML is the text they came from and serves as the template for
     * saveParam.
     */
    public JSONObject alarmInfo;
    String originXML;

    /**
     * Parsed region grid; motionRegionsXML is its template for motionRegionParam.
     */
    public JSONObject motionRegions;
    String motionRegionsXML;

    public zalnelio_AlarmInfoModel(Context ctx) {
        m_context = ctx;

        sensitiveArr = Arrays.asList(ctx.getString(R.string.device_setting_alarm_sensitivity_low),
                                     ctx.getString(R.string.device_setting_alarm_sensitivity_medium),
                                     ctx.getString(R.string.device_setting_alarm_sensitivity_high));
    }


    /**
     * True when the day's block equals 48 zeros, so no hour has a record type. A missing Schedule,
     * TimeBlockList or TimeBlock_<week> key is caught and also counts as empty.
     */
    public boolean isEmptyForWeek(int week) {
        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");
            String ablockStr = timeBlockList.getString("TimeBlock_" + week);
            if (ablockStr.equals("000000000000000000000000000000000000000000000000")) {
                return true;
            }

            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Checks one hour across all seven days. The hour's pair starts at index 2*hour, so hour 5
     * reads characters 10 and 11 of each day. It returns false at the first day whose pair is not
     * 00, and missing keys count as empty.
     */
    public boolean isEmptyForHour(int hour) {
        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");
            for (int i = 0; i < 7; i++) {
                String ablockStr = timeBlockList.getString("TimeBlock_" + i);
                int start = 2 * hour;
                if (!ablockStr.substring(start, start + 2).equals("00")) {
                    return false;
                }
            }

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * True only when every day passes isEmptyForWeek; it stops at the first day that has any hour
     * set.
     */
    public boolean isEmptyForAllday() {
        for (int i = 0; i < 7; i++) {
            if (!isEmptyForWeek(i)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first digit of the hour's pair, so hour 3 parses the character at index 6.
     * Missing schedule keys leave the result at 0.
     */
    public int recTypeForWeek(int week, int hour) {
        int recType = 0;

        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");
            String ablockStr = timeBlockList.getString("TimeBlock_" + week);

            int start = 2 * hour;
            String typeStr = ablockStr.substring(start, start+1);
            recType = Integer.parseInt(typeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return recType;
    }

    /**
     * Overwrites a whole day with one record type: a single-digit recordType such as 1 yields "11"
     * repeated 24 times, 48 characters, the layout that isEmptyForWeek compares against.
     */
    public void selectWeekday(int week, int recordType) {
        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");

            StringBuffer newBlockStr = new StringBuffer();
            for (int i = 0; i < 24; i++) {
                newBlockStr.append(String.format(Locale.ENGLISH, "%d%d", recordType, recordType));
            }

            timeBlockList.put("TimeBlock_" + week, newBlockStr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets one hour on all seven days by replacing the characters in [2*hour, 2*hour+2) of each
     * day string with the doubled record type; other hours keep their digits.
     */
    public void selectHour(int hour, int recordType)  {
        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");

            int start = 2 * hour;

            String newBlockStr = String.format(Locale.ENGLISH, "%d%d", recordType, recordType);
            for (int i = 0; i < 7; i++) {
                String ablockKey = "TimeBlock_" + i;
                String ablockStr = timeBlockList.getString(ablockKey);

                StringBuffer newString = new StringBuffer(ablockStr);
                newString.replace(start, start+2, newBlockStr);

                timeBlockList.put(ablockKey, newString.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the two-argument overload but changes only the day named by week.
     */
    public void selectHour(int hour, int week, int recordType)  {
        try {
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");

            String newBlockStr = String.format(Locale.ENGLISH, "%d%d", recordType, recordType);

            int start = 2 * hour;

            String ablockKey = "TimeBlock_" + week;
            String ablockStr = timeBlockList.getString(ablockKey);

            StringBuffer newString = new StringBuffer(ablockStr);
            newString.replace(start, start+2, newBlockStr);

            timeBlockList.put(ablockKey, newString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the whole week with one record type by calling selectWeekday for days 0 through 6.
     */
    public void selectAllWithRecordType(int recordType)  {
        for (int i = 0; i < 7; i++) {
            selectWeekday(i, recordType);
        }
    }

    /**
     * Reads one grid cell: week picks the RegionX_ row key and hour is the character index inside
     * that row. Only a 1 there gives true, and a missing row key gives false.
     */
    public boolean isSelectRegionForRow(int week, int hour) {
        boolean isEnable = false;
        try {
            String ablockStr = motionRegions.getString("RegionX_" + week);
            if (Integer.parseInt(ablockStr.substring(hour, hour + 1)) == 1) {
                isEnable = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return isEnable;
    }

    /**
     * Rewrites one character of the row string to 1 or 0; a negative week or hour returns with
     * nothing changed.
     */
    public void selectRegion(boolean enable, int week, int hour) {
        if (hour < 0 || week < 0) {
            return;
        }

        try {
            String key = "RegionX_" + week;
            String numStr = motionRegions.getString(key);

            StringBuffer newString = new StringBuffer(numStr);
            newString.replace(hour, hour + 1, enable ? "1" : "0");

            motionRegions.put(key, newString.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes all twelve rows at once, each as sixteen ones or sixteen zeros.
     */
    public void selectAllRegion(boolean enable) {
        for (int i = 0; i < 12; i++) {
            String numStr = enable ? "1111111111111111" : "0000000000000000";
            try {
                motionRegions.put("RegionX_" + i, numStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the caller's JSON object by reference, so later setters also change that object.
     */
    public void setAlarmInfo(String originXML, JSONObject alarmInfo) {
        this.originXML = originXML;
        this.alarmInfo = alarmInfo;
    }

    public void setMotionRegions(String originXML, JSONObject motionRegions) {
        this.motionRegionsXML = originXML;
        this.motionRegions = motionRegions;
    }

    /**
     * Each setter writes one flag into alarmInfo or into a nested Trigger or Schedule object; if a
     * nested object is missing, the JSONException is printed and the change is dropped.
     */
    public void setEnable(boolean enable) {
        try {
            alarmInfo.put("Enable",enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableMail(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            trigger.put("Mail",enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableFTP(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            trigger.put("Ftp", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Snapshot, Record and PTZ keep their flag one level deeper, as Trigger.<name>.Enable.
     */
    public void setEnableSDCapture(boolean enable) {
        try {
            JSONObject snapshot = alarmInfo.getJSONObject("Trigger").getJSONObject("Snapshot");
            snapshot.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableSDRecord(boolean enable) {
        try {
            JSONObject record = alarmInfo.getJSONObject("Trigger").getJSONObject("Record");
            record.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnablePush(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            trigger.put("Push",enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio toggle is stored under the BeepAlert key.
     */
    public void setEnableAudio(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            trigger.put("BeepAlert", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableFullscreen(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            trigger.put("FullScreen", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnablePTZ(boolean enable) {
        try {
            JSONObject ptz = alarmInfo.getJSONObject("Trigger").getJSONObject("PTZ");
            ptz.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * AllDay sits in Schedule next to TimeBlockList and is set apart from the block strings.
     */
    public void setScheduleAllDay(boolean enable) {
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Schedule");
            trigger.put("AllDay", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a level constant into the stored string; medium becomes "middle", and any value
     * outside 0 to 2 falls through to "low".
     */
    public void setSensitive(int sensitive) {
        String senstive;
        switch (sensitive) {
            case zalnelio_MotionSenstive_high:
                senstive = "high";
                break;
            case zalnelio_MotionSenstive_medium:
                senstive = "middle";
                break;
            case zalnelio_MotionSenstive_low:
            default:
                senstive = "low";
                break;
        }

        try {
            alarmInfo.put("Senstive", senstive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false both when alarmInfo has not been set and when Enable is missing.
     */
    public boolean enable() {
        boolean enable = false;

        if (null == alarmInfo) {
            return enable;
        }

        try {
            enable = alarmInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    /**
     * Like the getters after it, returns false when the key or its parent object is missing,
     * because the JSONException is caught.
     */
    public boolean enableMail() {
        boolean enable = false;
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            enable = trigger.getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enableFTP() {
        boolean enable = false;
        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            enable = trigger.getBoolean("Ftp");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enableSDCapture() {
        boolean enable = false;

        try {
            JSONObject snapshot = alarmInfo.getJSONObject("Trigger").getJSONObject("Snapshot");
            enable = snapshot.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enableSDRecord() {
        boolean enable = false;

        try {
            JSONObject record = alarmInfo.getJSONObject("Trigger").getJSONObject("Record");
            enable = record.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enablePush() {
        boolean enable = false;

        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            enable = trigger.getBoolean("Push");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enableAudio() {
        boolean enable = false;

        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            enable = trigger.getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enableFullscreen() {
        boolean enable = false;

        try {
            JSONObject trigger = alarmInfo.getJSONObject("Trigger");
            enable = trigger.getBoolean("FullScreen");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean enablePTZ() {
        boolean enable = false;

        try {
            JSONObject ptz = alarmInfo.getJSONObject("Trigger").getJSONObject("PTZ");
            enable = ptz.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    public boolean scheduleAllDay() {
        boolean enable = false;

        try {
            JSONObject trigger = alarmInfo.getJSONObject("Schedule");
            enable = trigger.getBoolean("AllDay");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return enable;
    }

    /**
     * Reverse of setSensitive; a missing key or an unrecognised string leaves the result at low.
     */
    public int sensitive() {
        int sensitive = zalnelio_MotionSenstive_low;

        try {
            String senstive = alarmInfo.getString("Senstive");

            if (senstive.equals("high")) {
                sensitive = zalnelio_MotionSenstive_high;
            } else if (senstive.equals("low")) {
                sensitive = zalnelio_MotionSenstive_low;
            } else if(senstive.equals("middle")){
                sensitive = zalnelio_MotionSenstive_medium;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sensitive;
    }

    /**
     * Copies originXML and overwrites each known element with one rebuilt from alarmInfo. A
     * missing JSON key stops the whole save and returns null. Elements not found in the template
     * are skipped by replaceValueForKey, so the output keeps the template's shape.
     */
    public String saveParam() {
        try {
            // Enable is replaced first, so it targets the first <Enable> in the original text
            // before the later blocks, which carry their own nested <Enable> tags, are spliced in.
            StringBuffer newString = new StringBuffer(originXML);
            /*AlarmInfo XML*/
            replaceValueForKey(newString, "Enable", "<Enable>" + enable() + "</Enable>");
            // Senstive is copied as the stored string, e.g. "middle"; get throws if the key is
            // absent, so the save returns null.
            replaceValueForKey(newString, "Senstive", "<Senstive>" + alarmInfo.get("Senstive") + "</Senstive>");
            replaceValueForKey(newString, "BeepAlert", "<BeepAlert Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").get("BeepAlert") + "</Enable></BeepAlert>");
            replaceValueForKey(newString, "FullScreen", "<FullScreen Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").get("FullScreen") + "</Enable></FullScreen>");
            replaceValueForKey(newString, "Ftp", "<Ftp Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").get("Ftp") + "</Enable></Ftp>");
            replaceValueForKey(newString, "Mail", "<Mail Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").get("Mail") + "</Enable></Mail>");
            replaceValueForKey(newString, "Push", "<Push Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").get("Push") + "</Enable></Push>");
            // Snapshot and Record are written with empty masks. PTZ is written with one fixed
            // action for ChannelID 1 and empty action fields.
            replaceValueForKey(newString, "Snapshot", "<Snapshot Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").getJSONObject("Snapshot").get("Enable") + "</Enable><SnapshotMask></SnapshotMask></Snapshot>");
            replaceValueForKey(newString, "Record", "<Record Version=\"1.0\"><Enable>" + alarmInfo.getJSONObject("Trigger").getJSONObject("Record").get("Enable") + "</Enable><RecordMask></RecordMask></Record>");
            replaceValueForKey(newString, "PTZ", "<PTZ Version=\"1.0\"><Enable>" + enablePTZ() + "</Enable><PTZActionList Version=\"1.0\"><PTZAction Version=\"1.0\"><ChannelID>1</ChannelID><ActionName></ActionName><ActionNum></ActionNum></PTZAction></PTZActionList></PTZ>");

            // The whole Schedule element is rebuilt with AllDay and all seven TimeBlock strings,
            // each written exactly as stored in the JSON.
            JSONObject timeBlockList = alarmInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");
            replaceValueForKey(newString, "Schedule", "<Schedule Version=\"1.0\"><AllDay>" + scheduleAllDay() + "</AllDay>"
                                                              + "<TimeBlockList Version=\"1.0\"><TimeBlock_0>" + timeBlockList.get("TimeBlock_0") + "</TimeBlock_0>"
                                                              + "<TimeBlock_1>" + timeBlockList.get("TimeBlock_1") + "</TimeBlock_1>"
                                                              + "<TimeBlock_2>" + timeBlockList.get("TimeBlock_2") + "</TimeBlock_2>"
                                                              + "<TimeBlock_3>" + timeBlockList.get("TimeBlock_3") + "</TimeBlock_3>"
                                                              + "<TimeBlock_4>" + timeBlockList.get("TimeBlock_4") + "</TimeBlock_4>"
                                                              + "<TimeBlock_5>" + timeBlockList.get("TimeBlock_5") + "</TimeBlock_5>"
                                                              + "<TimeBlock_6>" + timeBlockList.get("TimeBlock_6") + "</TimeBlock_6>"
                                                              + "</TimeBlockList></Schedule>");

            return newString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same splicing on motionRegionsXML for the region grid; returns null if any of the twelve
     * rows is missing from motionRegions.
     */
    public String motionRegionParam() {
        try {
            StringBuffer newString = new StringBuffer(motionRegionsXML);
            /*MotionRegions XML*/
            replaceValueForKey(newString, "RegionX_0", "<RegionX_0>" + motionRegions.getString("RegionX_0") + "</RegionX_0>");
            // The search key ends with '>', so RegionX_1 matches <RegionX_1> and not the start of
            // <RegionX_10>; rows 1, 10 and 11 never collide.
            replaceValueForKey(newString, "RegionX_1", "<RegionX_1>" + motionRegions.getString("RegionX_1") + "</RegionX_1>");
            replaceValueForKey(newString, "RegionX_2", "<RegionX_2>" + motionRegions.getString("RegionX_2") + "</RegionX_2>");
            replaceValueForKey(newString, "RegionX_3", "<RegionX_3>" + motionRegions.getString("RegionX_3") + "</RegionX_3>");
            replaceValueForKey(newString, "RegionX_4", "<RegionX_4>" + motionRegions.getString("RegionX_4") + "</RegionX_4>");
            replaceValueForKey(newString, "RegionX_5", "<RegionX_5>" + motionRegions.getString("RegionX_5") + "</RegionX_5>");
            replaceValueForKey(newString, "RegionX_6", "<RegionX_6>" + motionRegions.getString("RegionX_6") + "</RegionX_6>");
            replaceValueForKey(newString, "RegionX_7", "<RegionX_7>" + motionRegions.getString("RegionX_7") + "</RegionX_7>");
            replaceValueForKey(newString, "RegionX_8", "<RegionX_8>" + motionRegions.getString("RegionX_8") + "</RegionX_8>");
            replaceValueForKey(newString, "RegionX_9", "<RegionX_9>" + motionRegions.getString("RegionX_9") + "</RegionX_9>");
            replaceValueForKey(newString, "RegionX_10", "<RegionX_10>" + motionRegions.getString("RegionX_10") + "</RegionX_10>");
            replaceValueForKey(newString, "RegionX_11", "<RegionX_11>" + motionRegions.getString("RegionX_11") + "</RegionX_11>");

            return newString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Replaces, in the same buffer, the span from the first "<key>" (or "<key " when the tag has
     * attributes) through the first "/key>" with replacedStr, and returns that buffer. If neither
     * opening form is found, the buffer is unchanged. For key Ftp and <Ftp
     * Version="1.0"><Enable>x</Enable></Ftp>, the fallback finds "<Ftp " and the whole element is
     * replaced.
     */
    private StringBuffer replaceValueForKey(StringBuffer sbContent, String key, String replacedStr) throws JSONException{
        String keyStart = String.format(Locale.ENGLISH, "<%s>", key);
        // The closing pattern leaves out '<' and still matches "</key>"; adding its length to the
        // found index includes the final '>' in the replaced span.
        String keyEnd = String.format(Locale.ENGLISH, "/%s>", key);

        int keyStartIndex = sbContent.indexOf(keyStart);
        if (keyStartIndex < 0) {
            /*如果含有属性，则无该标签: <TimeBlock_%d/> (例如:TimeBlock_0,TimeBlock_1...)*/
            String keyattr = String.format(Locale.ENGLISH, "<%s ", key);
            keyStartIndex = sbContent.indexOf(keyattr);
        }

        if (keyStartIndex < 0) {
            return sbContent;
        }

        int keyEndIndex = sbContent.indexOf(keyEnd);
        return sbContent.replace(keyStartIndex, keyEndIndex + keyEnd.length(), replacedStr);
    }
}
