/*
 * Tracks a passive infrared detector's on/off state and sensitivity in a JSONObject and writes
 * them back by patching the device's original XML rather than rebuilding it. Sensitivity is
 * exchanged as an index from 0 to 2 and stored as "low", "middle" or "high" under the key
 * Senstive, the spelling used throughout. setConfigInfo must run before the setters and saveParam.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PIRDetectInfoModel {
    /**
     * Three localized labels in index order, matching the values sensitive() returns and
     * setSensitive accepts.
     */
    public List<String> sensitiveArr;

    public JSONObject configInfo;
    String originXML;
    Context m_context;
    public zalnelio_PIRDetectInfoModel(Context context) {
        this.m_context = context;
        sensitiveArr = Arrays.asList(this.m_context.getString(R.string.device_setting_pir_detect_distance_near),
                this.m_context.getString(R.string.device_setting_pir_detect_distance_medium),
                this.m_context.getString(R.string.device_setting_pir_detect_distance_far));
    }

    public void setConfigInfo(String xml, JSONObject configInfo) {
        originXML = xml;
        this.configInfo = configInfo;
    }

    public void setEnable(boolean value) {
        try {
            this.configInfo.put("Enable", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSensitive(int index) {
        // An index outside 0 to 2 falls to default and keeps "low".
        String value = "low";
        switch (index) {
            case 0:
                value = "low";
                break;
            case 1:
                value = "middle";
                break;
            case 2:
                value = "high";
                break;
            default:
                break;
        }
        try {
            this.configInfo.put("Senstive", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean enable() {
        if (configInfo != null) {
            // A missing config or a non-boolean value reads as disabled.
            return configInfo.optBoolean("Enable",false);
        }
        return false;
    }

    public int sensitive() {
        if (configInfo != null) {
            // An absent key defaults to "low", so it reads as index 0, as does any string that
            // isn't recognised.
            String sensitive = configInfo.optString("Senstive","low");
            if (sensitive.equals("high")) {
                return 2;
            }
            if (sensitive.equals("low")) {
                return 0;
            }
            if (sensitive.equals("middle")) {
                return 1;
            }
        }
        return 0;
    }

    public String saveParam() {
        try {
            // Edits a copy, so originXML itself never changes and each call starts again from the
            // device's XML.
            StringBuffer stringBuffer = new StringBuffer(originXML);
            replaceValueForKey(stringBuffer, "Enable", "<Enable>" + enable() + "</Enable>");
            // get throws if Senstive is absent; the catch then returns the unmodified originXML,
            // which drops the Enable edit as well.
            replaceValueForKey(stringBuffer, "Senstive", "<Senstive>" + this.configInfo.get("Senstive") + "</Senstive>");

            return stringBuffer.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return originXML;
    }

    /**
     * Replaces the first whole element named key, from start tag to closing tag, with value; if no
     * start tag is found the buffer is returned unchanged. For "<Enable>false</Enable>" the start
     * is 0 and "/Enable>" is found at 14, so characters 0 to 22 are replaced by the new element.
     */
    private StringBuffer replaceValueForKey(StringBuffer stringBuffer, String key, String value) throws JSONException {
        String startTag = String.format(Locale.ENGLISH, "<%s>", key);
        String endTag = String.format(Locale.ENGLISH, "/%s>", key);

        int startIndex = stringBuffer.indexOf(startTag);
        if (startIndex < 0) {
            // the start tag may carry attributes
            startTag = String.format(Locale.ENGLISH, "<%s ", key);
            startIndex = stringBuffer.indexOf(startTag);
        }
        if (startIndex < 0) {
            return stringBuffer;
        } else {
            // The closing tag's length is added so the replacement runs through its final ">".
            int endIndex  = stringBuffer.indexOf(endTag) + endTag.length();
            stringBuffer = stringBuffer.replace(startIndex, endIndex, value);
        }

        return stringBuffer;
    }
}
