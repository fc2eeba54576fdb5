/*
 * Holds a detection setting as JSON next to its source XML, offers an on/off flag and a
 * three-level sensitivity, and writes both back into that XML. Sensitivity reuses the level
 * constants of zalnelio_AlarmInfoModel and the same low, middle and high strings. The getters fall
 * back to defaults when configInfo is unset, but the setters and saveParam need configInfo filled
 * in, and saveParam also uses originXML as its template.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_AnimalDetectInfoModel {
    String originXML;
    public JSONObject configInfo;
    /**
     * Localized labels in low, medium, high order, matching the level constants 0, 1 and 2.
     */
    public List<String> sensitiveArr;

    Context m_context;

    public zalnelio_AnimalDetectInfoModel(Context ctx) {
        m_context = ctx;

        sensitiveArr = Arrays.asList(ctx.getString(R.string.device_setting_alarm_sensitivity_low),
                ctx.getString(R.string.device_setting_alarm_sensitivity_medium),
                ctx.getString(R.string.device_setting_alarm_sensitivity_high));
    }

    /**
     * Writes straight into configInfo, which must already be set; a JSONException is printed and
     * the change dropped.
     */
    public void setEnable(boolean enable) {
        try {
            configInfo.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same mapping as in zalnelio_AlarmInfoModel: medium is stored as "middle", and any unknown
     * value becomes "low".
     */
    public void setSensitive(int sensitive) {
        String senstive;
        switch (sensitive) {
            case zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_high:
                senstive = "high";
                break;
            case zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_medium:
                senstive = "middle";
                break;
            case zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_low:
            default:
                senstive = "low";
                break;
        }

        try {
            configInfo.put("Senstive", senstive);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optBoolean gives false when configInfo has no usable Enable value, so this never throws.
     */
    public boolean enable() {
        boolean ret = false;
        if (configInfo != null) {
            ret = configInfo.optBoolean("Enable", false);
        }
        return ret;
    }

    /**
     * A missing key defaults to "low", and an unrecognised string also leaves the result at the
     * low level.
     */
    public int sensitive() {
        int ret = zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_low;
        if (configInfo != null) {
            String senstive = configInfo.optString("Senstive", "low");
            if (senstive.equals("high")) {
                ret = zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_high;
            } else if (senstive.equals("low")) {
                ret = zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_low;
            } else if (senstive.equals("middle")) {
                ret = zalnelio_AlarmInfoModel.zalnelio_MotionSenstive_medium;
            }
        }
        return ret;
    }

    /**
     * Splices Enable and Senstive into a copy of originXML. If Senstive is missing, the
     * JSONException is caught and the unchanged originXML is returned rather than null.
     */
    public String saveParam() {
        try {
            StringBuffer newString = new StringBuffer(originXML);
            replaceValueForKey(newString, "Enable", "<Enable>" + enable() + "</Enable>");
            replaceValueForKey(newString, "Senstive", "<Senstive>" + configInfo.get("Senstive") + "</Senstive>");
            return newString.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return originXML;
    }

    /**
     * Finds "<key>" or, for tags with attributes, "<key ", then replaces everything through the
     * first "/key>"; if no opening tag is found, the buffer is returned untouched.
     */
    private StringBuffer replaceValueForKey(StringBuffer sbContent, String key, String replacedStr) throws JSONException {
        String keyStart = String.format(Locale.ENGLISH, "<%s>", key);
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

        // Adding keyEnd's length makes the replaced span end after the closing '>'.
        int keyEndIndex = sbContent.indexOf(keyEnd);
        return sbContent.replace(keyStartIndex, keyEndIndex + keyEnd.length(), replacedStr);
    }
}
