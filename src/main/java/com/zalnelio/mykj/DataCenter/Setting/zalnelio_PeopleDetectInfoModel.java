/*
 * Holds one people-detection settings record twice: as the device's original XML text and as a
 * parsed JSONObject that the getters and setters read and change in place. setHumanInfo must be
 * called first; until then the getters return defaults and the setters do nothing. The schedule is
 * seven TimeBlock strings of 48 digit characters, two per hour. saveParam writes the edited JSON
 * values back by cutting whole elements out of a copy of the original XML and putting rebuilt text
 * in their place. Sensitivity is kept in one of two formats, chosen by whether the XML starts with
 * "<PeopleDetectV1".
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.graphics.RectF;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PeopleDetectInfoModel {

    /**
     * Sensitivity levels used by the UI; they are also the positions of the matching labels in
     * sensitiveArr, and setSensitive converts them to the device's values.
     */
    public static final int zalnelio_HumanDetecSenstive_low = 0;
    public static final int zalnelio_HumanDetecSenstive_medium = 1;
    public static final int zalnelio_HumanDetecSenstive_high = 2;
    Context m_context;

    /**
     * Labels in the same order as the level constants, so entry i is the label for level i (0 low,
     * 1 medium, 2 high).
     */
    public List<String> sensitiveArr;

    /**
     * Parsed settings tree, null until setHumanInfo; every setter changes it in place, and
     * saveParam reads it back.
     */
    public JSONObject humanInfo;
    public JSONObject motionRegions;

    /**
     * Template XML that saveParam copies and edits; it must be non-null before saveParam runs.
     */
    String originXML;
    String motionRegionsXML;
    /**
     * Picks the numeric "SenstiveV1" key (true) or the text "Senstive" key (false) in
     * setSensitive, sensitive and saveParam.
     */
    public boolean isHumanDetectV1 = false;

    public zalnelio_PeopleDetectInfoModel(Context context) {
        super();
        m_context = context;
        sensitiveArr = Arrays.asList(m_context.getString(R.string.device_setting_alarm_sensitivity_low),
                m_context.getString(R.string.device_setting_alarm_sensitivity_medium),
                m_context.getString(R.string.device_setting_alarm_sensitivity_high));
    }

    /**
     * Day index week (0..6) selects key TimeBlock_week; returns true when that string is 48 zeros,
     * and also when humanInfo is null or any key is missing, because the JSONException falls
     * through to the final return true.
     */
    public boolean isEmptyForWeek(int week) {
        if (humanInfo == null) {
            return true;
        }
        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String timeblock = timeBlockList.getString("TimeBlock_" + week);
            // 24 hours times 2 characters per hour gives the 48-character all-zero string an
            // unused day holds.
            String emptyStr = "";
            for (int i = 0; i < 48; i++) {
                emptyStr += "0";
            }
            if (timeblock.equals(emptyStr)) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads characters hour*2 and hour*2+1 of every day and returns false at the first pair that
     * is not "00"; for example hour 5 checks characters 10 and 11. An hour outside 0..23 makes
     * substring throw StringIndexOutOfBoundsException, which is not caught here.
     */
    public boolean isEmptyForHour(int hour) {
        if (humanInfo == null) {
            return true;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            for (int i = 0; i < 7; ++i) {
                String timeblock = timeBlockList.getString("TimeBlock_" + i);
                String weekbitsForHour = timeblock.substring(hour * 2, hour * 2 + 2);
                if (!weekbitsForHour.equals("00")) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Also true when humanInfo is null, since isEmptyForWeek returns true in that case.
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
     * Returns only the first of the hour's two characters as a number; with the block "0011…" and
     * hour 1 it reads character 2 and returns 1. A non-digit there throws NumberFormatException,
     * which is not caught.
     */
    public int recTypeForWeek(int week, int hour) {
        if (humanInfo == null) {
            return 0;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String timeblock = timeBlockList.getString("TimeBlock_" + week);
            String weekbitsForHour = timeblock.substring(hour * 2, hour * 2 + 1);
            return Integer.parseInt(weekbitsForHour);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Overwrites the whole day with the type digit written 48 times; type 3 gives "33" repeated 24
     * times. A type of 10 or more writes four characters per hour, so the string grows past 48.
     */
    public void selectWeekday(int week, int type) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");

            StringBuffer buffer = new StringBuffer();
            for (int hour = 0; hour < 24; ++hour) {
                buffer.append(String.format(Locale.ENGLISH, "%d%d", type, type));
            }

            // Replacing the value in the shared TimeBlockList is what makes the change visible to
            // saveParam.
            timeBlockList.put("TimeBlock_" + week, buffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the same hour to type on all seven days, replacing characters hour*2 and hour*2+1 in
     * each day's string. If a day's key is missing, the exception stops the loop, so earlier days
     * stay changed.
     */
    public void selectHour(int hour, int type) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String typeStr = String.format(Locale.ENGLISH, "%d%d", type, type);
            for (int i = 0; i < 7; ++i) {
                String tempBlockName = "TimeBlock_" + i;
                String tempTimeBlock = timeBlockList.getString(tempBlockName);
                StringBuffer sbuffer = new StringBuffer(tempTimeBlock);
                sbuffer.replace(hour * 2, hour * 2 + 2, typeStr);

                timeBlockList.put(tempBlockName, sbuffer.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Single-day form: only TimeBlock_week changes, at characters hour*2 and hour*2+1.
     */
    public void selectHour(int hour, int week, int type) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            JSONObject timeBlockList = schedule.getJSONObject("TimeBlockList");
            String typestr = String.format(Locale.ENGLISH, "%d%d", type, type);
            String tempBlockName = "TimeBlock_" + week;
            String tempTimeBlock = timeBlockList.getString(tempBlockName);
            StringBuffer sbuffer = new StringBuffer(tempTimeBlock);
            sbuffer.replace(hour * 2, hour * 2 + 2, typestr);

            timeBlockList.put(tempBlockName, sbuffer.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every hour of every day with type, one selectWeekday call per day.
     */
    public void selectAllWithRecordType(int type) {
        for (int i = 0; i < 7; ++i) {
            selectWeekday(i, type);
        }
    }

    /**
     * The index counts from zero and region IDs count from one, so index 0 matches ID 1. Returns
     * an all-zero RectF when humanInfo is null, no ID matches or a key is missing.
     */
    public RectF regionForIndex(int index) {
        RectF rectF = new RectF();
        if (humanInfo == null) {
            return rectF;
        }
        try {
            JSONObject peopleDetectRegionList = humanInfo.getJSONObject("PeopleDetectRegionList");
            JSONArray regionArr = peopleDetectRegionList.getJSONArray("Region");
            for (int i = 0; i < regionArr.length(); ++i) {
                JSONObject objRegion = regionArr.getJSONObject(i);
                int id = objRegion.getInt("ID");
                if (id == (index + 1)) {
                    int topLeftX = objRegion.getInt("TopLeftX");
                    int topLeftY = objRegion.getInt("TopLeftY");
                    int bottomRightX = objRegion.getInt("BottomRightX");
                    int bottomRightY = objRegion.getInt("BottomRightY");
                    return new RectF(topLeftX, topLeftY, bottomRightX, bottomRightY);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rectF;
    }

    /**
     * Rebuilds the region list from scratch. Empty rectangles (RectF.isEmpty: left >= right or top
     * >= bottom) are left out, and each kept one gets its argument position as its ID, so
     * regionForIndex(i) returns argument i+1. Coordinates are truncated to int. A null argument
     * throws NullPointerException.
     */
    public void setRegion(RectF region1, RectF region2, RectF region3, RectF region4) {
        if (humanInfo == null) {
            return;
        }
        try {
            JSONArray rectarr = new JSONArray();
            if (!region1.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TopLeftX", (int) region1.left);
                jsonObject.put("TopLeftY", (int) region1.top);
                jsonObject.put("BottomRightX", (int) region1.right);
                jsonObject.put("BottomRightY", (int) region1.bottom);
                jsonObject.put("ID", 1);
                rectarr.put(jsonObject);
            }
            if (!region2.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TopLeftX", (int) region2.left);
                jsonObject.put("TopLeftY", (int) region2.top);
                jsonObject.put("BottomRightX", (int) region2.right);
                jsonObject.put("BottomRightY", (int) region2.bottom);
                jsonObject.put("ID", 2);
                rectarr.put(jsonObject);
            }
            if (!region3.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TopLeftX", (int) region3.left);
                jsonObject.put("TopLeftY", (int) region3.top);
                jsonObject.put("BottomRightX", (int) region3.right);
                jsonObject.put("BottomRightY", (int) region3.bottom);
                jsonObject.put("ID", 3);
                rectarr.put(jsonObject);
            }
            if (!region4.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TopLeftX", (int) region4.left);
                jsonObject.put("TopLeftY", (int) region4.top);
                jsonObject.put("BottomRightX", (int) region4.right);
                jsonObject.put("BottomRightY", (int) region4.bottom);
                jsonObject.put("ID", 4);
                rectarr.put(jsonObject);
            }
            // A new PeopleDetectRegionList object replaces the old one, so any other keys the old
            // one held are dropped.
            JSONObject peopleDetectRegionList = new JSONObject();
            peopleDetectRegionList.put("Region", rectarr);

            humanInfo.put("PeopleDetectRegionList", peopleDetectRegionList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string and the object should describe the same settings: the object feeds the getters,
     * and the string is the template for saveParam. A null string throws NullPointerException at
     * startsWith.
     */
    public void setHumanInfo(String humanInfoStr, JSONObject jsonObject) {
        originXML = humanInfoStr;
        humanInfo = jsonObject;
        isHumanDetectV1 = humanInfoStr.startsWith("<PeopleDetectV1");
    }

    public void setMotionRegions(String motionRegionsStr, JSONObject jsonObject) {
        motionRegionsXML = motionRegionsStr;
        motionRegions = jsonObject;
    }

    public void setEnable(boolean enable) {
        if (humanInfo == null) {
            return;
        }
        try {
            humanInfo.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other setters, a JSONException here is rethrown as a RuntimeException rather than
     * logged.
     */
    public void setStreamOverlay(boolean enable) {
        if (humanInfo == null) {
            return;
        }
        try {
            humanInfo.put("MainStreamOverlay", enable);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void setHumanFollow(boolean track) {
        if (humanInfo == null) {
            return;
        }
        try {
            humanInfo.put("Track", track);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Trigger setters change the existing Trigger object and never create it; if Trigger is
     * missing, the change is skipped after logging.
     */
    public void setEnableMail(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Mail", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableFTP(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Ftp", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes Trigger.Snapshot.Enable; the Record setter below uses the same nesting under Record.
     */
    public void setEnableSDCapture(boolean enable) {
        if (humanInfo == null) {
            return;
        }
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject snapshot = trigger.getJSONObject("Snapshot");
            snapshot.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableSDRecord(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject record = trigger.getJSONObject("Record");
            record.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnablePush(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Push", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableAudio(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("BeepAlert", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setScheduleAllDay(boolean enable) {
        if (humanInfo == null) {
            return;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            schedule.put("AllDay", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * V1 devices store 15, 25 or 35 under "SenstiveV1"; others store "low", "middle" or "high"
     * under "Senstive". An index outside 0..2 keeps the starting value, 15 or "low".
     */
    public void setSensitive(int sensitiveIndex) {

        if (humanInfo == null) {
            return;
        }

        if (isHumanDetectV1) {
            int senstive = 15;
            switch (sensitiveIndex) {
                case zalnelio_HumanDetecSenstive_low:
                    senstive = 15;
                    break;
                case zalnelio_HumanDetecSenstive_medium:
                    senstive = 25;
                    break;
                case zalnelio_HumanDetecSenstive_high:
                    senstive = 35;
                    break;
            }
            try {
                humanInfo.put("SenstiveV1", senstive);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            String senstive = "low";
            switch (sensitiveIndex) {
                case zalnelio_HumanDetecSenstive_low:
                    senstive = "low";
                    break;
                case zalnelio_HumanDetecSenstive_medium:
                    senstive = "middle";
                    break;
                case zalnelio_HumanDetecSenstive_high:
                    senstive = "high";
                    break;
            }
            try {
                humanInfo.put("Senstive", senstive);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public boolean enable() {
        if (humanInfo == null) {
            return false;
        }

        try {
            return humanInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * optBoolean returns false for a missing key without logging, whereas the other getters catch
     * and log a JSONException.
     */
    public boolean streamOverlay() {
        if (humanInfo == null) {
            return false;
        }

        return humanInfo.optBoolean("MainStreamOverlay", false);
    }

    public boolean humanFollow() {
        if (humanInfo == null) {
            return false;
        }

        try {
            return humanInfo.getBoolean("Track");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableMail() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableFTP() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Ftp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableSDCapture() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject snapshot = trigger.getJSONObject("Snapshot");
            return snapshot.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableSDRecord() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject record = trigger.getJSONObject("Record");
            return record.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enablePush() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Push");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableAudio() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean scheduleAllDay() {
        if (humanInfo == null) {
            return false;
        }

        try {
            JSONObject schedule = humanInfo.getJSONObject("Schedule");
            return schedule.getBoolean("AllDay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * V1 values map by range: up to 15 is low, 16–25 is medium, above 25 is high; for example 20
     * gives medium. A missing V1 key gives low, and in the text format an unknown or missing value
     * also ends at low.
     */
    public int sensitive() {
        if (humanInfo == null) {
            return 0;
        }

        if (isHumanDetectV1) {
            try {
                int senstive = humanInfo.getInt("SenstiveV1");
                if (senstive <= 15) {
                    return zalnelio_HumanDetecSenstive_low;
                } else if (senstive <= 25) {
                    return zalnelio_HumanDetecSenstive_medium;
                } else {
                    return zalnelio_HumanDetecSenstive_high;
                }
            } catch (JSONException e) {
                return zalnelio_HumanDetecSenstive_low;
            }
        } else {
            try {
                String senstiveStr = humanInfo.getString("Senstive");
                if (senstiveStr.equals("high")) {
                    return zalnelio_HumanDetecSenstive_high;
                } else if (senstiveStr.equals("low")) {
                    return zalnelio_HumanDetecSenstive_low;
                } else if (senstiveStr.equals("middle")) {
                    return zalnelio_HumanDetecSenstive_medium;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return zalnelio_HumanDetecSenstive_low;
    }

    /**
     * Turns each region, in array order, into one Region XML element. humanInfo must be non-null,
     * because only JSONException is caught. A bad region stops the loop, and the elements already
     * built are returned.
     */
    public String regionStr() {
        StringBuffer strBuf = new StringBuffer();
        try {
            JSONObject peopleDetectRegionList = humanInfo.getJSONObject("PeopleDetectRegionList");
            JSONArray regionArr = peopleDetectRegionList.getJSONArray("Region");
            for (int i = 0; i < regionArr.length(); ++i) {
                JSONObject objRegion = regionArr.getJSONObject(i);
                strBuf.append(String.format(Locale.ENGLISH, "<Region Version=\"1.0\"><ID>%d</ID><TopLeftX>%d</TopLeftX><TopLeftY>%d</TopLeftY><BottomRightX>%d</BottomRightX><BottomRightY>%d</BottomRightY></Region>",
                        objRegion.getInt("ID"), objRegion.getInt("TopLeftX"), objRegion.getInt("TopLeftY"),
                        objRegion.getInt("BottomRightX"), objRegion.getInt("BottomRightY")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strBuf.toString();
    }

    /**
     * Works on a copy of originXML, so calling it repeatedly never changes the template. Each
     * replaceValueForKey call swaps out the first matching element. Any missing key throws
     * JSONException from get(), and the method then returns null instead of partial XML.
     */
    public String saveParam() {
        try {
            StringBuffer sb = new StringBuffer(originXML);

            // 插入开关
            sb = replaceValueForKey(sb, "Enable", "<Enable>" + enable() + "</Enable>");

            // 插入灵敏度
            if (isHumanDetectV1) {
                sb = replaceValueForKey(sb, "SenstiveV1", "<SenstiveV1>" + humanInfo.get("SenstiveV1") + "</SenstiveV1>");
            } else {
                sb = replaceValueForKey(sb, "Senstive", "<Senstive>" + humanInfo.get("Senstive") + "</Senstive>");
            }

            // 插入是否追踪
            sb = replaceValueForKey(sb, "Track", "<Track>" + humanInfo.get("Track") + "</Track>");

            // 插入是否叠加
            sb = replaceValueForKey(sb, "MainStreamOverlay", "<MainStreamOverlay>" + humanInfo.get("MainStreamOverlay") + "</MainStreamOverlay>");
            // SubStreamOverlay is written with the MainStreamOverlay value, so both streams take
            // the same overlay setting.
            sb = replaceValueForKey(sb, "SubStreamOverlay", "<SubStreamOverlay>" + humanInfo.get("MainStreamOverlay") + "</SubStreamOverlay>");

            // 声音报警
            sb = replaceValueForKey(sb, "BeepAlert",
                    "<BeepAlert Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").get("BeepAlert") + "</Enable></BeepAlert>");
            // ftp，email,push
            sb = replaceValueForKey(sb, "Ftp",
                    "<Ftp Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").get("Ftp") + "</Enable></Ftp>");
            sb = replaceValueForKey(sb, "Mail",
                    "<Mail Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").get("Mail") + "</Enable></Mail>");
            sb = replaceValueForKey(sb, "Push",
                    "<Push Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").get("Push") + "</Enable></Push>");

            // Snapshot and Record are written with empty mask elements, so any mask content in the
            // original is dropped.
            sb = replaceValueForKey(sb, "Snapshot",
                    "<Snapshot Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").getJSONObject("Snapshot").get("Enable") + "</Enable><SnapshotMask></SnapshotMask></Snapshot>");
            sb = replaceValueForKey(sb, "Record",
                    "<Record Version=\"1.0\"><Enable>" + humanInfo.getJSONObject("Trigger").getJSONObject("Record").get("Enable") + "</Enable><RecordMask></RecordMask></Record>");

            // 布防
            JSONObject timeBlockList = humanInfo.getJSONObject("Schedule").getJSONObject("TimeBlockList");
            // The whole Schedule element is rebuilt from AllDay and all seven TimeBlock strings;
            // if any day's key is missing, get throws and saveParam returns null.
            String timeBlockStr = "<Schedule Version=\"1.0\">" + "<AllDay>" + scheduleAllDay() + "</AllDay>"
                    + "<TimeBlockList " + "Version=\"1.0\">" + "<TimeBlock_0>"
                    + timeBlockList.get("TimeBlock_0")
                    + "</TimeBlock_0>" + "<TimeBlock_1>"
                    + timeBlockList.get("TimeBlock_1")
                    + "</TimeBlock_1>" + "<TimeBlock_2>"
                    + timeBlockList.get("TimeBlock_2")
                    + "</TimeBlock_2>" + "<TimeBlock_3>"
                    + timeBlockList.get("TimeBlock_3")
                    + "</TimeBlock_3>" + "<TimeBlock_4>"
                    + timeBlockList.get("TimeBlock_4")
                    + "</TimeBlock_4>" + "<TimeBlock_5>"
                    + timeBlockList.get("TimeBlock_5")
                    + "</TimeBlock_5>" + "<TimeBlock_6>"
                    + timeBlockList.get("TimeBlock_6")
                    + "</TimeBlock_6>" + "</TimeBlockList>" + "</Schedule>";

            sb = replaceValueForKey(sb, "Schedule", timeBlockStr);

            // regionstr
            sb = replaceValueForKey(sb, "PeopleDetectRegionList", "<PeopleDetectRegionList Version=\"1.0\">" + regionStr() + "</PeopleDetectRegionList>");

            return sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Finds the start as "<key>" or, for tags with attributes, "<key ". It finds the end as the
     * first "/key>" in the whole buffer plus its length, then replaces that span with newValue.
     * For key Ftp in "<Ftp Version=\"1.0\"><Enable>1</Enable></Ftp>", the whole element is
     * replaced. The buffer is changed in place and returned.
     */
    private StringBuffer replaceValueForKey(StringBuffer stringBuffer, String key, String newValue) throws JSONException {
        String startKey = String.format(Locale.ENGLISH, "<%s>", key);
        String shortEnterPoint = String.format(Locale.ENGLISH, "<%s ", key);
        String endKey = String.format(Locale.ENGLISH, "/%s>", key);
        int startTagIndex = stringBuffer.indexOf(startKey);
        if (startTagIndex < 0) {
            startTagIndex = stringBuffer.indexOf(shortEnterPoint);
        }
        // No start tag means the key is absent, so the text stays unchanged.
        if (startTagIndex < 0) {
            return stringBuffer;
        }
        // The end search starts at the beginning of the buffer, not at the start tag. If "/key>"
        // is missing, -1 plus the length falls below the start, and the check below leaves the
        // text unchanged.
        int endTagIndex = stringBuffer.indexOf(endKey) + endKey.length();
        if (endTagIndex < startTagIndex) {
            return stringBuffer;
        }
        return stringBuffer.replace(startTagIndex, endTagIndex, newValue);
    }
}
