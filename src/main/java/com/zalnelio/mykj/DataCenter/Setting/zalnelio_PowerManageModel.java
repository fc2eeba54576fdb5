/*
 * Holds one device's power-management settings as a JSONObject next to the XML they came from, and
 * turns that XML back out with the edited values on save. setConfigInfo must be called first: all
 * the setters, and the getters that do not check for null, read configInfo directly. The wakeup
 * duration, wakeup interval and supply type getters turn device values into small indexes that
 * point into the display lists built in the constructor. The matching setters turn those indexes
 * back into device values. saveParam then splices the current JSON values into the stored XML one
 * element at a time.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PowerManageModel {

    Context m_context;
    String originXML;
    public JSONObject configInfo;

    /**
     * Supply type indexes point into supplyTypeArr. The device itself uses 1 for socket and 2 for
     * solar, and supplyType and setSupplyType convert between the two.
     */
    public static int zalnelio_SupplyType_socket = 0;
    public static int zalnelio_SupplyType_solar = 1;
    /**
     * Duration indexes are positions in wakeupDurationArr. The trailing comment on each is the
     * number of seconds stored under WakeUpDuration.
     */
    public static int Gran_WakeupDuration_5 = 0; // 5
    public static int Gran_WakeupDuration_10 = 1; // 10
    public static int Gran_WakeupDuration_15 = 2; // 15
    public static int Gran_WakeupDuration_30 = 3; // 30
    /**
     * Interval indexes are positions in wakeupIntervalArr. The trailing comment on each is the
     * value stored under WakeUpIntervalTime.
     */
    public static int Gran_WakeupInterval_15 = 0; // 15
    public static int Gran_WakeupInterval_30 = 1; // 30
    public static int Gran_WakeupInterval_60 = 2; // 60
    public static int Gran_WakeupInterval_180 = 3; // 180

    /**
     * The order of each list must match its index constants, because the getters return a position
     * in these lists.
     */
    public List<String> wakeupDurationArr; // 单次唤醒时长
    public List<String> wakeupIntervalArr; // 唤醒间隔
    public List<String> supplyTypeArr; // 供电类型

    /**
     * Builds the display lists from string resources, so the context must be able to resolve them.
     */
    public zalnelio_PowerManageModel(Context context) {
        m_context = context;
        wakeupDurationArr = Arrays.asList(
                "5 " + m_context.getString(R.string.global_second_simple),
                "10 " + m_context.getString(R.string.global_second_simple),
                "15 " + m_context.getString(R.string.global_second_simple),
                "30 " + m_context.getString(R.string.global_second_simple));

        wakeupIntervalArr = Arrays.asList(
                "15 " + m_context.getString(R.string.global_second_simple),
                "30 " + m_context.getString(R.string.global_second_simple),
                "60 " + m_context.getString(R.string.global_second_simple),
                "180 " + m_context.getString(R.string.global_second_simple));

        supplyTypeArr = Arrays.asList(
                m_context.getString(R.string.power_manage_supply_type_socket),
                m_context.getString(R.string.power_manage_supply_type_solar));
    }

    /**
     * The xml is kept unchanged for saveParam, and all edits go into configInfo.
     */
    public void setConfigInfo(String xml, JSONObject configInfo) {
        this.originXML = xml;
        this.configInfo = configInfo;
    }

    /**
     * 当前电量,0~100
     */
    public int currentPower() {
        if (null == configInfo) {
            return 0;
        }
        try {
            // getInt throws if the key is missing or not numeric. That is caught, so the method
            // falls back to 0.
            return configInfo.getInt("CurrentPowerPercentage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 是否开启节能模式
     */
    public boolean powerSaving() {
        try {
            // Only the integer 1 counts as on. A missing key also gives false.
            if (configInfo.getInt("AutoPowerSavingMode") == 1) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 触发省点模式阈值
     */
    public int powerSavingTrigger() {
        try {
            return configInfo.getInt("SetPowerSavingPercentage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 单次唤醒时长
     */
    public int wakeupDuration() {
        if (null == configInfo) {
            return Gran_WakeupDuration_5;
        }
        // A missing or non-numeric value defaults to 5. Values are bucketed upward: 12 gives index
        // 2 (15 s), and 20 gives index 3 (30 s), since anything above 15 falls into the last
        // bucket.
        int value = configInfo.optInt("WakeUpDuration", 5);
        if (value <= 5) {
            return Gran_WakeupDuration_5;
        } else if (value <= 10) {
            return Gran_WakeupDuration_10;
        } else if (value <= 15) {
            return Gran_WakeupDuration_15;
        } else {
            return Gran_WakeupDuration_30;
        }
    }

    /**
     * 唤醒间隔
     */
    public int wakeupInterval() {
        if (null == configInfo) {
            return Gran_WakeupInterval_15;
        }
        // Same upward bucketing with a default of 15: 45 gives index 2 (60), and 100 gives index 3
        // (180).
        int value = configInfo.optInt("WakeUpIntervalTime", 15);
        if (value <= 15) {
            return Gran_WakeupInterval_15;
        } else if (value <= 30) {
            return Gran_WakeupInterval_30;
        } else if (value <= 60) {
            return Gran_WakeupInterval_60;
        } else {
            return Gran_WakeupInterval_180;
        }
    }

    /**
     * 供电方式
     */
    public int supplyType() {
        if (null == configInfo) {
            return zalnelio_SupplyType_socket;
        }
        // Only 2 means solar. The default 1, or any other value, gives socket.
        int value = configInfo.optInt("PowerSupplyType", 1);
        if (value == 2) {
            return zalnelio_SupplyType_solar;
        } else {
            return zalnelio_SupplyType_socket;
        }
    }

    /**
     * 允许唤醒间隔
     */
    public boolean enableInterval() {
        if (null == configInfo) {
            return false;
        }
        // optBoolean gives false when the key is absent or cannot be read as a boolean.
        return configInfo.optBoolean("WakeUpIntervalTimeSwitch", false);
    }

    /**
     * 低阈值电量告警
     */
    public boolean lowBatteryAlarm() {
        if (null == configInfo) {
            return false;
        }
        return configInfo.optBoolean("LowBatteryAlarmSwitch", false);
    }

    /**
     * 关机告警
     */
    public boolean shutdownAlarm() {
        if (null == configInfo) {
            return false;
        }
        return configInfo.optBoolean("ShutdownAlarmSwitch", false);
    }

    /**
     * 充电状态
     */
    public String powerStatus() {
        try {
            // 1 is not charging, 2 is charging, and any other value is shown as no status. A
            // missing key skips this block and returns the not-charging text.
            int value = configInfo.getInt("PowerStatus");
            if (value == 1) {
                return m_context.getString(R.string.power_manage_power_status_no_charge);
            } else if (value == 2) {
                return m_context.getString(R.string.power_manage_power_status_charge);
            } else {
                return m_context.getString(R.string.power_manage_power_status_none);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return m_context.getString(R.string.power_manage_power_status_no_charge);
    }

    /**
     * 设备是否充电状态
     */
    public boolean isCharging() {
        if (null == configInfo) {
            return false;
        }
        try {
            // Uses the same code as powerStatus: 2 means charging.
            if (configInfo.getInt("PowerStatus") == 2) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPowerSaving(boolean isb) {
        try {
            // Stored as 1 or 0 rather than a boolean, because powerSaving compares against the
            // integer 1.
            configInfo.put("AutoPowerSavingMode", isb ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setLowBatteryAlarm(boolean isb) {
        try {
            // Stored as a JSON boolean, so saveParam writes true or false into the element.
            configInfo.put("LowBatteryAlarmSwitch", isb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShutdownAlarm(boolean isb) {
        try {
            configInfo.put("ShutdownAlarmSwitch", isb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableInterval(boolean isb) {
        try {
            configInfo.put("WakeUpIntervalTimeSwitch", isb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPowerSavingTrigger(int value) {
        try {
            // The value is stored as given, with no range check.
            configInfo.put("SetPowerSavingPercentage", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWakeupDuration(int granularity) {
        // An index outside the four constants keeps the default of 5. For example, index 3 stores
        // 30.
        int value = 5;
        if (granularity == Gran_WakeupDuration_5) {
            value = 5;
        } else if (granularity == Gran_WakeupDuration_10) {
            value = 10;
        } else if (granularity == Gran_WakeupDuration_15) {
            value = 15;
        } else if (granularity == Gran_WakeupDuration_30) {
            value = 30;
        }
        try {
            configInfo.put("WakeUpDuration", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWakeupInterval(int granularity) {
        // An index outside the four constants stores 0.
        int value = 0;
        if (granularity == Gran_WakeupInterval_15) {
            value = 15;
        } else if (granularity == Gran_WakeupInterval_30) {
            value = 30;
        } else if (granularity == Gran_WakeupInterval_60) {
            value = 60;
        } else if (granularity == Gran_WakeupInterval_180) {
            value = 180;
        }
        try {
            configInfo.put("WakeUpIntervalTime", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSupplyType(int type) {
        // Socket maps to 1 and solar to 2. Any other index keeps 1.
        int value = 1;
        if (type == zalnelio_SupplyType_socket) {
            value = 1;
        } else if (type == zalnelio_SupplyType_solar) {
            value = 2;
        }
        try {
            configInfo.put("PowerSupplyType", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns originXML with each known element replaced by the current JSON value. Elements the
     * device did not send are left out, so a configuration without one still keeps the other edits.
     */
    public String saveParam() {
        try {
            // Edits a copy, so originXML itself stays as the device sent it.
            StringBuffer strBuf = new StringBuffer(originXML);
            // Each replacement text includes the opening and closing tags, because
            // replaceValueForKey replaces the whole element, not just its text.
            replaceValueForKey(strBuf, "AutoPowerSavingMode", "<AutoPowerSavingMode>" + configInfo.opt("AutoPowerSavingMode") + "</AutoPowerSavingMode>");
            replaceValueForKey(strBuf, "SetPowerSavingPercentage", "<SetPowerSavingPercentage>" + configInfo.opt("SetPowerSavingPercentage") + "</SetPowerSavingPercentage>");
            replaceValueForKey(strBuf, "WakeUpDuration", "<WakeUpDuration>" + configInfo.opt("WakeUpDuration") + "</WakeUpDuration>");
            replaceValueForKey(strBuf, "WakeUpIntervalTime", "<WakeUpIntervalTime>" + configInfo.opt("WakeUpIntervalTime") + "</WakeUpIntervalTime>");
            replaceValueForKey(strBuf, "WakeUpIntervalTimeSwitch", "<WakeUpIntervalTimeSwitch>" + configInfo.opt("WakeUpIntervalTimeSwitch") + "</WakeUpIntervalTimeSwitch>");
            replaceValueForKey(strBuf, "ShutdownAlarmSwitch", "<ShutdownAlarmSwitch>" + configInfo.opt("ShutdownAlarmSwitch") + "</ShutdownAlarmSwitch>");
            replaceValueForKey(strBuf, "LowBatteryAlarmSwitch", "<LowBatteryAlarmSwitch>" + configInfo.opt("LowBatteryAlarmSwitch") + "</LowBatteryAlarmSwitch>");
            replaceValueForKey(strBuf, "PowerSupplyType", "<PowerSupplyType>" + configInfo.opt("PowerSupplyType") + "</PowerSupplyType>");
            return strBuf.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originXML;
    }

    /**
     * Finds the element by its opening tag "<key>", or by "<key " when the tag carries attributes.
     * It ends just past the first "/key>" in the buffer. The closing bracket in both patterns
     * keeps WakeUpIntervalTime from matching WakeUpIntervalTimeSwitch.
     */
    private StringBuffer replaceValueForKey(StringBuffer strBuf, String key, String value) throws JSONException {
        String keyLeft = String.format(Locale.ENGLISH, "<%s>", key);
        String keyRight = String.format(Locale.ENGLISH, "/%s>", key);
        int begin = strBuf.indexOf(keyLeft);
        if (begin < 0) {
            keyLeft = String.format(Locale.ENGLISH, "<%s ", key);
            begin = strBuf.indexOf(keyLeft);
        }
        if (begin < 0) {
            // If the element is absent from the XML, nothing is inserted, so keys the device never
            // sent do not appear in the output.
            return strBuf;
        }
        // Example: in "<WakeUpDuration>5</WakeUpDuration>", begin is at the first '<' and end is
        // just past the final '>'. The whole span becomes the new element.
        int end = strBuf.indexOf(keyRight) + keyRight.length();
        return strBuf.replace(begin, end, value);
    }
}
