/*
 * Holds a cry-and-scream detection setting, an on/off flag and a three-step sensitivity, as JSON
 * that the getters and setters read and change. Sensitivity is exchanged as a level that indexes
 * sensitiveArr: "low" is 0, "middle" is 1 and "high" is 2. saveParam does not edit the received
 * XML. It fills the two values into a fixed template, and every trigger and schedule element in
 * that template is left empty.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_CryDetectInfoModel {
    public JSONObject configInfo;
    public List<String> sensitiveArr;
    String originXML;
    Context m_context;

    public zalnelio_CryDetectInfoModel(Context context) {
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
     * Returns false when no config is set or when Enable is missing or not a boolean.
     */
    public boolean enable() {
        if (configInfo == null) {
            return false;
        }
        
        try {
            return configInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * A missing Senstive key is caught and any unknown value falls through, so both give level 0.
     */
    public int sensitive() {
        if (configInfo == null) {
            return  0;
        }
        
        try {
            String sens = configInfo.getString("Senstive");
            if (sens.equals("high")) {
                return 2;
            } else if (sens.equals("low")) {
                return  0;
            } else if (sens.equals("middle")) {
                return 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return 0;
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

    public String saveParam() {
        // Only the two format slots, %b for Enable and %s for Senstive, are filled; originXML
        // plays no part in the result.
        String str = "<CryScreamDetect Version=\"1.0\"><Enable>%b</Enable><Senstive>%s</Senstive><Polygon Version=\"1.0\"/><Trigger Version=\"1.0\"><NotifyAMS Version=\"1.0\"><Enable></Enable></NotifyAMS><BeepAlert Version=\"1.0\"><Enable></Enable></BeepAlert><FullScreen Version=\"1.0\"><Enable></Enable></FullScreen><Mail Version=\"1.0\"><Enable></Enable></Mail><Ftp Version=\"1.0\"><Enable></Enable></Ftp><Push Version=\"1.0\"><Enable></Enable></Push><AlarmOut Version=\"1.0\"><Enable></Enable><AlarmOutMask></AlarmOutMask></AlarmOut><Snapshot Version=\"1.0\"><Enable></Enable><SnapshotMask></SnapshotMask></Snapshot><Record Version=\"1.0\"><Enable></Enable><RecordMask></RecordMask></Record><PTZ Version=\"1.0\"><Enable></Enable><PTZActionList Version=\"1.0\"><PTZAction Version=\"1.0\"><ChannelID></ChannelID><ActionName></ActionName><ActionNum></ActionNum></PTZAction></PTZActionList></PTZ><LightAlarm Version=\"1.0\"><Enable></Enable></LightAlarm></Trigger><Schedule Version=\"1.0\"><AllDay></AllDay><TimeBlockList Version=\"1.0\"><TimeBlock_0></TimeBlock_0><TimeBlock_1></TimeBlock_1><TimeBlock_2></TimeBlock_2><TimeBlock_3></TimeBlock_3><TimeBlock_4></TimeBlock_4><TimeBlock_5></TimeBlock_5><TimeBlock_6></TimeBlock_6></TimeBlockList></Schedule></CryScreamDetect>";
        
        try {
            boolean enable = enable();
            // When Senstive is missing, get throws and the method returns null instead of XML.
            return String.format(str, enable, configInfo.get("Senstive"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        
        return null;
    }
}
