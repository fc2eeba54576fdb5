/*
 * Holds a car-detection setting, an on/off flag and a three-step sensitivity, as JSON together
 * with the XML it came from. The getters and setters read and change the JSON, and saveParam
 * copies the two values back into a copy of that XML. Sensitivity is exchanged as a level from 0
 * to 2 that indexes sensitiveArr: "low" is 0, "middle" is 1 and "high" is 2.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_CarDetectInfoModel {
    public JSONObject configInfo;
    public List<String> sensitiveArr;
    String originXML;
    Context m_context;

    public zalnelio_CarDetectInfoModel(Context context) {
        m_context = context;
        sensitiveArr = Arrays.asList(
                m_context.getString(R.string.device_setting_alarm_sensitivity_low),
                m_context.getString(R.string.device_setting_alarm_sensitivity_medium),
                m_context.getString(R.string.device_setting_alarm_sensitivity_high));
    }
    
    public void setConfigInfo(String originXML, JSONObject configInfo) {
        this.originXML = originXML;
        this.configInfo = configInfo;
    }
    
    /**
     * Needs setConfigInfo to have run first, since configInfo is used without a null check.
     */
    public void setEnable(boolean Enable) {
        try {
            configInfo.put("Enable", Enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A level outside 0 to 2 matches no case and stores "low".
     */
    public void setSensitive(int sensitive) {
        String sens = "low";
        switch (sensitive) {
            case 0:
                sens = "low";
                break;
        
            case 1:
                sens = "middle";
                break;
                
            case 2:
                sens = "high";
                break;
        }
        
        try {
            configInfo.put("Senstive", sens);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public boolean enable() {
        boolean enable = false;
        
        if (configInfo != null) {
            enable = configInfo.optBoolean("Enable", false);
        }
        
        return enable;
    }
    
    /**
     * Returns 0 when nothing is set, when the key is missing (it defaults to "low"), or when the
     * value is not one of the three known strings.
     */
    public int sensitive() {
        int level = 0;
        
        if (configInfo != null) {
            String sens = configInfo.optString("Senstive", "low");
            if (sens.equals("high")) {
                level = 2;
            } else if (sens.equals("low")) {
                level = 0;
            } else if (sens.equals("middle")) {
                level = 1;
            }
        }
        
        return level;
    }

    public String saveParam() {
        try {
            // Edits a copy, so originXML itself stays as received.
            StringBuffer buffer = new StringBuffer(originXML);

            boolean enable = enable();
            String replaceStr = String.format("<Enable>%b</Enable>", enable);
            replaceValueForKey(buffer, "Enable", replaceStr);
            // get throws when Senstive is missing; the catch then returns originXML with neither
            // element changed.
            replaceStr = String.format("<Senstive>%s</Senstive>", configInfo.get("Senstive"));
            replaceValueForKey(buffer, "Senstive", replaceStr);

            String str = buffer.toString();
            return str;
        }catch (JSONException e){
            e.printStackTrace();
        }
        
        return originXML;
    }

    // Replaces the element from its opening tag (with or without attributes) up to the first matching close.
    private StringBuffer replaceValueForKey(StringBuffer buffer, String key, String replaceStr) throws JSONException {
        String beignKey = String.format(Locale.ENGLISH,"<%s>", key);
        String endKey = String.format(Locale.ENGLISH,"/%s>", key);
        int startIndex = buffer.indexOf(beignKey);
        if (startIndex < 0) {
            // Fallback for an opening tag with attributes, for example <Senstive Version="1.0">.
            beignKey = String.format(Locale.ENGLISH,"<%s ", key);
            startIndex = buffer.indexOf(beignKey);
            if (startIndex < 0) {
                return buffer;
            }
        }

        // The end is the first "/key>" in the whole buffer, which matches the ordinary closing
        // tag.
        int endIndex = buffer.indexOf(endKey);
        return buffer.replace(startIndex, endIndex + endKey.length(), replaceStr);
    }
}
