/*
 * Holds one device's IR-cut and night-vision settings as a JSONObject, gives the settings screen
 * typed getters and setters over it, and writes edited values back into the device's original XML
 * text. setIRCutInfo must run first. It stores the XML and JSON, copies "Mode" into "IRCutMode",
 * and reads the capability list to build dictionaries that map protocol strings to localized
 * labels. Most setters and getters branch on the current "Mode" value to pick the JSON key they
 * touch, so a call to setNightMode or setIrcutMode redirects later time, threshold and
 * control-mode calls. saveParam then rewrites each key's element in the stored XML.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_IRCutInfoModel {
    private static final String TAG = "IRCutInfoModel";

    /**
     * These values are indices into ircutModeArr. setIrcutMode turns them into the protocol
     * strings "passivity", "day", "night", "time" and "initiative"; the timer constant maps to
     * "time", not "timer".
     */
    public static final int zalnelio_IRCutMode_passivity = 0;
    public static final int zalnelio_IRCutMode_day = 1;
    public static final int zalnelio_IRCutMode_night = 2;
    public static final int zalnelio_IRCutMode_timer = 3;
    public static final int zalnelio_IRCutMode_initiative = 4;

    /**
     * These strings are the keys of nightModeDict. Apart from NormalMode, they are also the values
     * setNightMode writes into "Mode", so nightMode() can return them unchanged.
     */
    public static final String _nightmode_normal = "NormalMode";
    public static final String _nightmode_color = "color";
    public static final String _nightmode_smart = "intelligent";
    public static final String _nightmode_variable_infrared = "variableinfraredlight";
    public static final String _nightmode_variable_white = "variablewhitelight";
    public static final String _nightmode_star_light = "starlightnightvision";

    public static final int zalnelio_NightMode_normal = 0;
    public static final int zalnelio_NightMode_color = 1;
    public static final int zalnelio_NightMode_smart = 2;
    public static final int zalnelio_NightMode_variable_white = 3;

    /**
     * Stored in "VarWhiteWorkMode" as "timing" (timer) and "threshold" (manule).
     */
    public static final int zalnelio_variableWorkMode_timer = 0;
    public static final int zalnelio_variableWorkMode_manule = 1;

    /**
     * Stored as "auto" or "custom". The JSON key depends on the current "Mode": ColorWorkmode for
     * color, VarInfraredWorkMode for variable infrared, and VarWhiteControlMode for variable
     * white.
     */
    public static final int zalnelio_variableControlMode_auto = 0;
    public static final int zalnelio_variableControlMode_manule = 1;




    public List<String> ircutModeArr = new ArrayList<>();
    public List<String> workModeArr = new ArrayList<>();
    /**
     * sensitivityDescribArr and sensitivityValueArr are parallel lists: label i describes value i.
     * sensifitityStr depends on both having the same length and order.
     */
    public List<String> sensitivityDescribArr = new ArrayList<>();
    public List<String> sensitivityValueArr = new ArrayList<>();
    Context m_context;
    /**
     * Maps a protocol night-mode key to its localized label. setIRCutInfo replaces the whole map.
     * Because HashMap order is unspecified, nightModeArr imposes a fixed display order.
     */
    Map<String, String> nightModeDict = new HashMap<>();
    /**
     * Maps a lowercase image-mode key such as "licenseplate" to its label. It is rebuilt only when
     * supportImageMode is true; otherwise it keeps its previous contents, which start out empty.
     */
    Map<String, String> imageModeDict = new HashMap<>();
    public boolean supportImageMode;
    /**
     * The device's XML as received. saveParam uses it as the template to patch.
     */
    String originXML;
    /**
     * The live settings object that every setter edits in place. It also carries the extra
     * "IRCutMode" key, which remembers the last IR-cut mode while "Mode" holds a night mode.
     */
    public JSONObject ircutInfo;
    /**
     * These three flags are set only by setIRCutInfo and keep their earlier value when the
     * capability data is absent.
     */
    public boolean supportColorControlMode;
    public boolean supportVarInfraredControlMode;
    public boolean supportVarWhiteControlMode;
    public zalnelio_IRCutInfoModel(Context context){
        m_context = context;

        // The list order matches zalnelio_variableWorkMode_timer (0) and
        // zalnelio_variableWorkMode_manule (1), so an index can be used as the constant.
        workModeArr.add(m_context.getString(R.string.device_setting_ircut_control_type_timer));
        workModeArr.add(m_context.getString(R.string.device_setting_ircut_control_type_threshold));

        // The list order matches the zalnelio_IRCutMode_* constants 0 to 4.
        ircutModeArr.add(m_context.getString(R.string.device_setting_ircut_mode_passivity));
        ircutModeArr.add(m_context.getString(R.string.device_setting_ircut_mode_day));
        ircutModeArr.add(m_context.getString(R.string.device_setting_ircut_mode_night));
        ircutModeArr.add(m_context.getString(R.string.device_setting_ircut_mode_timer));
        ircutModeArr.add(m_context.getString(R.string.device_setting_ircut_mode_initiative));


        // This replaces the initial ArrayList with a fixed-size list of five values, 0 to 99 in
        // steps of about 25.
        sensitivityValueArr = (List)Arrays.asList("0","25","50","75","99");
        sensitivityDescribArr.add(m_context.getString(R.string.device_setting_ircut_smart_sensitivity_smallest));
        sensitivityDescribArr.add(m_context.getString(R.string.device_setting_ircut_smart_sensitivity_low));
        sensitivityDescribArr.add(m_context.getString(R.string.device_setting_ircut_smart_sensitivity_medium));
        sensitivityDescribArr.add(m_context.getString(R.string.device_setting_ircut_smart_sensitivity_high));
        sensitivityDescribArr.add(m_context.getString(R.string.device_setting_ircut_smart_sensitivity_highest));


    }

    /**
     * xml is kept for saveParam, and json becomes the live model; the object itself is kept and
     * edited, not a copy of it. funList supplies the capabilities. A JSONException at any step is
     * printed, and the rest of the capability parsing is skipped.
     */
    public void setIRCutInfo(String xml, JSONObject json, JSONObject funList){
        originXML = xml;
        ircutInfo = json;
        try {
            // Saving "Mode" here lets setNightModeDescrib restore the IR-cut mode after
            // setNightMode has overwritten "Mode" with a night mode. If "Mode" is missing, the
            // error is printed and "IRCutMode" is never created.
            ircutInfo.put("IRCutMode", ircutInfo.getString("Mode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LuLog.d(TAG,"IRCutInfoModel: " + ircutInfo);
        // With no capability list, only the JSON is stored. The dictionaries and support flags
        // keep whatever values they had before.
        if(funList == null){
            return;
        }
        try {
            // The path must exist as nested objects FunctionListAboutChannel, ChannelList,
            // Channel. A missing level throws, which skips everything below, including the
            // assignment of nightModeDict.
            JSONObject channel = funList.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel");
        supportImageMode = channel.has("ImageMode");

            Map<String, String> nightmodeDict = new HashMap<>();
            // Normal night mode is offered unless NormalInfrared is explicitly "false" (any case).
            // The other modes below need an explicit "true".
            if(!channel.has("NormalInfrared") || !channel.getString("NormalInfrared").toUpperCase().equals("FALSE")){
                nightmodeDict.put(_nightmode_normal, m_context.getString(R.string.device_setting_ircut_night_mode_normal));
            }
            if(channel.has("ColorNight") && channel.getString("ColorNight").toUpperCase().equals("TRUE")){
                nightmodeDict.put(_nightmode_color, m_context.getString(R.string.device_setting_ircut_night_mode_color));
            }

            supportColorControlMode = (channel.has("WarmLight") && channel.getString("WarmLight").toUpperCase().equals("TRUE"));

            if(channel.has("IntelligentNight") && channel.getString("IntelligentNight").toUpperCase().equals("TRUE")){
                nightmodeDict.put(_nightmode_smart, m_context.getString(R.string.device_setting_ircut_night_mode_intelligent));
            }

            // A flat VariableInfrared flag on the channel takes precedence. Only when it is absent
            // is the nested IrCutMode object consulted, and only that nested path sets
            // supportVarInfraredControlMode. For example, Channel {VariableInfrared:"TRUE"} adds
            // the entry but leaves the control flag unchanged.
            if(channel.has("VariableInfrared")){
                if(channel.getString("VariableInfrared").toUpperCase().equals("TRUE")){
                    nightmodeDict.put(_nightmode_variable_infrared, m_context.getString(R.string.device_setting_ircut_night_mode_variable_infrared));
                }
            }else {
                JSONObject obj = null;
                if(channel.has("IrCutMode")){
                    obj = channel.getJSONObject("IrCutMode");
                }
                if(obj != null){
                    if(obj.has("VariableInfrared") && obj.getString("VariableInfrared").toUpperCase().equals("TRUE")){
                        nightmodeDict.put(_nightmode_variable_infrared, m_context.getString(R.string.device_setting_ircut_night_mode_variable_infrared));
                    }
                    supportVarInfraredControlMode = (obj.has("WorkMode") && obj.getString("WorkMode").toUpperCase().equals("TRUE"));
                }
            }


            // Works like the infrared block above. supportVarWhiteControlMode can be set only
            // through the nested IrCutMode object.
            if(channel.has("VariableWhite")){
                if(channel.getString("VariableWhite").toUpperCase().equals("TRUE")){
                    nightmodeDict.put(_nightmode_variable_white, m_context.getString(R.string.device_setting_ircut_night_mode_variable_white));
                }
            }else {
                JSONObject obj = null;
                if(channel.has("IrCutMode")){
                    obj = channel.getJSONObject("IrCutMode");
                }
                if(obj != null){
                    if(obj.has("VariableWhite") && obj.getString("VariableWhite").toUpperCase().equals("TRUE")){
                        nightmodeDict.put(_nightmode_variable_white, m_context.getString(R.string.device_setting_ircut_night_mode_variable_white));
                    }
                    supportVarWhiteControlMode = (obj.has("VarWriteControlMode") && obj.getString("VarWriteControlMode").toUpperCase().equals("TRUE"));
                }
            }



            // FunctionList must be present, or the exception prevents both nightModeDict and
            // imageModeDict from being updated.
            JSONObject funObj = funList.getJSONObject("FunctionList");
            if(funObj.has("AppUI")){
                Object appui = funObj.get("AppUI");
                // The class must be exactly JSONObject. The mere presence of the StarlightNight
                // key adds the entry; its value is not read.
                if(appui.getClass() == JSONObject.class){
                    JSONObject appuiobj = (JSONObject)appui;
                    if(appuiobj.has("StarlightNight")){
                        nightmodeDict.put(_nightmode_star_light, m_context.getString(R.string.device_setting_ircut_night_mode_star_light));
                    }
                }
            }
            // The map is published only after every check above has succeeded, so a failure
            // part-way keeps the previous dictionary intact.
            nightModeDict = nightmodeDict;

            if(supportImageMode){
                Map<String, String> imgdicts = new HashMap<>();
                Object imageObj = channel.get("ImageMode");
                // Sub-flags are read only when ImageMode is a JSON object. Any other form, such as
                // a plain string, takes the else branch.
                if(imageObj != null && imageObj.getClass() == JSONObject.class){
                    JSONObject imageJson = (JSONObject)imageObj;
                    if(imageJson.has("Normal") && imageJson.getString("Normal").toUpperCase().equals("TRUE")){
                        imgdicts.put("normal", m_context.getString(R.string.device_setting_ircut_image_mode_normal));
                    }
                    if(imageJson.has("LicensePlate") && imageJson.getString("LicensePlate").toUpperCase().equals("TRUE")){
                        imgdicts.put("licenseplate", m_context.getString(R.string.device_setting_ircut_image_mode_licenseplate));
                    }
                    if(imageJson.has("FaceNoExposure") && imageJson.getString("FaceNoExposure").toUpperCase().equals("TRUE")){
                        imgdicts.put("facenoexposure", m_context.getString(R.string.device_setting_ircut_image_mode_facenoexposure));
                    }
                }else {
                    //ImageMode 不带子项时，默认支持抓拍模式
                    if(!imgdicts.containsKey("facenoexposure")){
                        imgdicts.put("facenoexposure", m_context.getString(R.string.device_setting_ircut_image_mode_facenoexposure));
                    }
                }
                imageModeDict = imgdicts;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Written as "reverse" or "positive". reverse() reads either "reverse" or "true" as enabled.
     */
    public void setReverse(boolean value){
        try {
            ircutInfo.put("IrCutReverse", value ? "reverse" : "positive");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as a string, not a boolean, because light() compares against the text "true".
     */
    public void setLight(boolean value){
        try {
            ircutInfo.put("EnableLight", value ? "true" : "false");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The mode-specific key is written only for "initiative" or "passivity", while "SwitchTime" is
     * always written. switchTime() reads only the mode-specific keys, so in other modes it returns
     * 0 whatever was set here.
     */
    public void setSwitchTime(int value){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("initiative")){
                ircutInfo.put("InitiveSwitchTime", value);
            }else if(mode.equals("passivity")){
                ircutInfo.put("PassivitySwitchTime", value);
            }
            ircutInfo.put("SwitchTime", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The target key depends on "Mode". In any mode other than the two variable-light modes, the
     * value is silently dropped.
     */
    public void setWhiteThreshold(int value){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("variableinfraredlight")){
                ircutInfo.put("VariableInfraredThreshold", value);
            }else if(mode.equals("variablewhitelight")){
                ircutInfo.put("VariableWhiteThreshold", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setSensitivity(int value){
        try {
            ircutInfo.put("Sensitivity", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setVarInfraredBrightness(int value){
        try {
            ircutInfo.put("VarInfraredBrightness", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setVarWhiteBrightness(int value){
        try {
            ircutInfo.put("VarWhiteBrightness", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setVarWhiteLightOffThreshold(int value){
        try {
            ircutInfo.put("VarWhiteLightOffThreshold", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVarWhiteLightOnThreshold(int value){
        try {
            ircutInfo.put("VarWhiteLightOnThreshold", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The smart-night delay is stored under the device key "ColorLastTime".
     */
    public void setSmartDelay(int value){
        try {
            ircutInfo.put("ColorLastTime", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both "Mode" and a fixed "SwitchTime": 3 for NormalMode and star light, and 0 for
     * everything else, including IR-cut mode strings passed in by setNightModeDescrib. For
     * example, setNightMode("color") gives Mode "color" and SwitchTime 0. This overwrites any
     * value from setSwitchTime, so call it before setSwitchTime.
     */
    public void setNightMode(String describ){
        try {
            //NormalMode 对应 passivity 模式
            if(describ.equals("NormalMode")){
                ircutInfo.put("Mode", "passivity");
                ircutInfo.put("SwitchTime", 3);
            }else if(describ.equals(_nightmode_star_light)){
                ircutInfo.put("Mode", describ);
                ircutInfo.put("SwitchTime", 3);
            }else{
                ircutInfo.put("Mode", describ);
                ircutInfo.put("SwitchTime", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the key for a label by scanning the map's entries. A label with no match changes
     * nothing. If "IRCutMode" is missing, the exception is swallowed without logging and nothing
     * is set.
     */
    public void setNightModeDescrib(String nightdescrib){

        for (String nightmode : nightModeDict.keySet()) {
            String desc = nightModeDict.get(nightmode);
            if(desc.equals(nightdescrib)){
                try {
                    // When the chosen entry is the normal night mode, the IR-cut mode saved in
                    // IRCutMode is reapplied instead of the dictionary key, unless IRCutMode still
                    // holds another night mode loaded from the device.
                    if(nightmode.equals(_nightmode_normal) && isIRCutMode(ircutInfo.getString("IRCutMode"))){
                        setNightMode(ircutInfo.getString("IRCutMode"));
                    }else {
                        setNightMode(nightmode);
                    }

                } catch (JSONException e) {
                }

                break;
            }
        }

    }

    /**
     * Writes "IRCutMode" and then copies it into "Mode" so the two agree. A value outside 0 to 4
     * leaves "IRCutMode" as it was but still copies it into "Mode". That drops any night mode and
     * restores the saved IR-cut mode.
     */
    public void setIrcutMode(int mode){

        try {
            if(mode == zalnelio_IRCutMode_passivity){
                ircutInfo.put("IRCutMode","passivity");
            }else if(mode == zalnelio_IRCutMode_initiative){
                ircutInfo.put("IRCutMode","initiative");
            }else if(mode == zalnelio_IRCutMode_day){
                ircutInfo.put("IRCutMode","day");
            }else if(mode == zalnelio_IRCutMode_night){
                ircutInfo.put("IRCutMode","night");
            }else if(mode == zalnelio_IRCutMode_timer){
                ircutInfo.put("IRCutMode","time");
            }
            ircutInfo.put("Mode",ircutInfo.getString("IRCutMode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the key for the selected label in imageModeDict. A label that is not in the
     * dictionary leaves "ImageMode" unchanged.
     */
    public void setImageMode(String imagemode){

        for (String imgmode : imageModeDict.keySet()) {
            String desc = imageModeDict.get(imgmode);
            if(imagemode.equals(desc)){
                try {
                    ircutInfo.put("ImageMode",imgmode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    /**
     * In "time" mode the text is stored as given. In variable-white and color modes, colons are
     * removed and "00000000T" is prepended, so "18:30:00" becomes "00000000T183000". startTime()
     * reverses this, so it needs at least six digits after the prefix. Other modes ignore the
     * call.
     */
    public void setStartTime(String time){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("time")){
                ircutInfo.put("DayStartTime", time);
            }else if(mode.equals("variablewhitelight")){
                time = time.replace(":","");
                ircutInfo.put("VarWhiteModeStartTime", "00000000T" + time);
            }else if(mode.equals("color")){
                time = time.replace(":","");
                ircutInfo.put("CustomStartTime", "00000000T" + time);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors setStartTime, writing the Stop keys instead. For example, "06:00:00" in color mode
     * becomes CustomStopTime "00000000T060000".
     */
    public void setEndTime(String time){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("time")){
                ircutInfo.put("DayEndTime",time);
            }else if(mode.equals("variablewhitelight")){
                time = time.replace(":","");
                ircutInfo.put("VarWhiteModeStopTime","00000000T" + time);
            }else if(mode.equals("color")){
                time = time.replace(":","");
                ircutInfo.put("CustomStopTime", "00000000T" + time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The key written depends on "Mode", as described at the control-mode constants. Any other
     * mode, or a mode value other than 0 or 1, writes nothing.
     */
    public void setVariableControlMode(int mode){
        try {
            String workMode = ircutInfo.getString("Mode");
            if(workMode.equals("color")){
                if(mode == zalnelio_variableControlMode_auto){
                    ircutInfo.put("ColorWorkmode","auto");
                }else if(mode == zalnelio_variableControlMode_manule){
                    ircutInfo.put("ColorWorkmode","custom");
                }
            }else if(workMode.equals("variableinfraredlight")){
                if(mode == zalnelio_variableControlMode_auto){
                    ircutInfo.put("VarInfraredWorkMode","auto");
                }else if(mode == zalnelio_variableControlMode_manule){
                    ircutInfo.put("VarInfraredWorkMode","custom");
                }
            }else if(workMode.equals("variablewhitelight")){
                if(mode == zalnelio_variableControlMode_auto){
                    ircutInfo.put("VarWhiteControlMode","auto");
                }else if(mode == zalnelio_variableControlMode_manule){
                    ircutInfo.put("VarWhiteControlMode","custom");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always targets "VarWhiteWorkMode", whatever the current "Mode" is. Errors are swallowed
     * without logging.
     */
    public void setVariableWorkMode(int workMode){
        try {
            if(workMode == zalnelio_variableWorkMode_timer){
                ircutInfo.put("VarWhiteWorkMode", "timing");
            }else if(workMode == zalnelio_variableWorkMode_manule){
                ircutInfo.put("VarWhiteWorkMode", "threshold");
            }
        } catch (JSONException e) {
        }
    }


    /**
     * Support is inferred from the key simply being present in the device JSON.
     */
    public boolean supportLight(){
        return ircutInfo.has("EnableLight");
    }

    public boolean light(){
        try {
            return ircutInfo.getString("EnableLight").equals("true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing "IrCutReverse" key throws, which is caught, and the method reports no support.
     */
    public boolean supportReverse(){
        try {
            return !ircutInfo.getString("IrCutReverse").equals("notsupport");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public boolean reverse(){
        try {
            return ircutInfo.getString("IrCutReverse").equals("true") || ircutInfo.getString("IrCutReverse").equals("reverse");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only "initiative" and "passivity" have a switch time. Every other mode, and a missing key,
     * returns 0.
     */
    public int switchTime(){
        try {
            String value = ircutInfo.getString("Mode");
            if(value.equals("initiative")){
                return ircutInfo.getInt("InitiveSwitchTime");
            }else if(value.equals("passivity")){
                return ircutInfo.getInt("PassivitySwitchTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int whiteThreshold(){
        try {
            String workMode = ircutInfo.getString("Mode");
            if (workMode.equals("variableinfraredlight")) {
                return ircutInfo.getInt("VariableInfraredThreshold");
            } else if (workMode.equals("variablewhitelight")) {
                return ircutInfo.getInt("VariableWhiteThreshold");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int varInfraredBrightness(){
        try {
            return ircutInfo.getInt("VarInfraredBrightness");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int varWhiteBrightness(){
        try {
            return ircutInfo.getInt("VarWhiteBrightness");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int varWhiteLightOffThreshold(){
        try {
            return ircutInfo.getInt("VarWhiteLightOffThreshold");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int varWhiteLightOnThreshold(){
        try {
            return ircutInfo.getInt("VarWhiteLightOnThreshold");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int sensitivity(){
        try {
            return ircutInfo.getInt("Sensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int smartDelay(){
        try {
            return ircutInfo.getInt("ColorLastTime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finds the index of the current sensitivity in sensitivityValueArr and returns the label at
     * that index. The match must be exact: 75 gives index 3 (high), while 30 matches nothing and
     * falls back to index 0, the smallest label.
     */
    public String sensifitityStr(){
        int index = 0;
        for(int i = 0; i<sensitivityValueArr.size(); ++i){
            if(Integer.parseInt(sensitivityValueArr.get(i)) == sensitivity()){
                index = i;
                break;
            }
        }
        return sensitivityDescribArr.get(index);
    }

    /** True for the five IR-cut modes, which all show as the normal night mode. */
    private static boolean isIRCutMode(String mode){
        return mode.equals("initiative") || mode.equals("day") || mode.equals("night") || mode.equals("time") || mode.equals("passivity");
    }

    /**
     * With no model loaded, this returns "NormalMode". All five IR-cut modes collapse to
     * "NormalMode", and any other "Mode" value is returned as-is to match the nightModeDict keys.
     * A missing "Mode" key returns null.
     */
    public String nightMode(){

        if(ircutInfo == null)  return "NormalMode";

        String mode = null;
        try {
            mode = ircutInfo.getString("Mode");
            if(isIRCutMode(mode)){
                mode = "NormalMode";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mode;
    }
    /**
     * IR-cut modes return the normal label directly from resources. Other modes are looked up in
     * nightModeDict, which gives null when the device did not advertise that mode.
     */
    public String nightModeDescrib(){
        String mode = null;
        try {
            mode = ircutInfo.getString("Mode");
            if(isIRCutMode(mode)){
                return m_context.getString(R.string.device_setting_ircut_night_mode_normal);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return nightModeDict.get(mode);
    }
    /**
     * Builds the label list in a fixed order (normal, color, smart, variable infrared, variable
     * white, star light), skipping modes the device lacks, so the UI order does not depend on
     * HashMap iteration.
     */
    public List<String> nightModeArr(){
        List<String> arr = new ArrayList<>();
        if(nightModeDict.containsKey(_nightmode_normal)){
            arr.add(nightModeDict.get(_nightmode_normal));
        }
        if(nightModeDict.containsKey(_nightmode_color)){
            arr.add(nightModeDict.get(_nightmode_color));
        }
        if(nightModeDict.containsKey(_nightmode_smart)){
            arr.add(nightModeDict.get(_nightmode_smart));
        }
        if(nightModeDict.containsKey(_nightmode_variable_infrared)){
            arr.add(nightModeDict.get(_nightmode_variable_infrared));
        }
        if(nightModeDict.containsKey(_nightmode_variable_white)){
            arr.add(nightModeDict.get(_nightmode_variable_white));
        }

        if(nightModeDict.containsKey(_nightmode_star_light)){
            arr.add(nightModeDict.get(_nightmode_star_light));
        }
        return arr;
    }
    /**
     * "passivity", any night-mode string such as "color", and a missing key all map to
     * zalnelio_IRCutMode_passivity.
     */
    public int ircutMode(){
        try {
            String ircutMode = ircutInfo.getString("Mode");
            if(ircutMode.equals("initiative")){
                return zalnelio_IRCutMode_initiative;
            }else if(ircutMode.equals("day")){
                return zalnelio_IRCutMode_day;
            }else if(ircutMode.equals("night")){
                return zalnelio_IRCutMode_night;
            }else if(ircutMode.equals("time")){
                return zalnelio_IRCutMode_timer;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_IRCutMode_passivity;
    }
    /**
     * "normal" is resolved straight from resources even when imageModeDict has no such entry.
     * Other values go through the dictionary and yield null if absent. A missing key also returns
     * null.
     */
    public String imageMode(){
        try {
            String imageMode = ircutInfo.getString("ImageMode");
            if(imageMode.equals("normal")){
                return m_context.getString(R.string.device_setting_ircut_image_mode_normal);
            }else {
                return imageModeDict.get(imageMode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The labels come out in HashMap value order, which is unspecified. A caller mapping a
     * position back to a mode should go through setImageMode, which matches by label.
     */
    public List<String> imageModeArr(){
        List<String> arr = new ArrayList<>();
        arr.addAll(imageModeDict.values());
        return arr;
    }
    /**
     * Modes other than the three handled here fall back to "DayStartTime". A missing key gives
     * "00:00:00". substring(9) drops the nine-character "00000000T" prefix that setStartTime adds.
     */
    public String startTime(){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("time")){
                return ircutInfo.getString("DayStartTime");
            }else if(mode.equals("variablewhitelight")){
                String time = ircutInfo.getString("VarWhiteModeStartTime");
                time = time.substring(9);
                return String.format(Locale.ENGLISH,"%s:%s:%s",time.substring(0,2),time.substring(2,4),time.substring(4,6));
            }else if(mode.equals("color")){
                String time = ircutInfo.getString("CustomStartTime");
                time = time.substring(9);
                return String.format(Locale.ENGLISH,"%s:%s:%s",time.substring(0,2),time.substring(2,4),time.substring(4,6));
            }else {
                return ircutInfo.getString("DayStartTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "00:00:00";
    }
    /**
     * Mirrors startTime, reading the Stop/End keys. For example, "00000000T060000" becomes
     * "06:00:00".
     */
    public String endTime(){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("time")){
                return ircutInfo.getString("DayEndTime");
            }else if(mode.equals("variablewhitelight")){
                String time = ircutInfo.getString("VarWhiteModeStopTime");
                time = time.substring(9);
                return String.format(Locale.ENGLISH,"%s:%s:%s",time.substring(0,2),time.substring(2,4),time.substring(4,6));
            }else if(mode.equals("color")){
                String time = ircutInfo.getString("CustomStopTime");
                time = time.substring(9);
                return String.format(Locale.ENGLISH,"%s:%s:%s",time.substring(0,2),time.substring(2,4),time.substring(4,6));
            }else {
                return ircutInfo.getString("DayEndTime");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "00:00:00";
    }
    /**
     * Unknown or missing values, and modes without a control setting, all default to auto.
     */
    public int variableControlMode(){
        try {
            String workMode = ircutInfo.getString("Mode");
            if (workMode.equals("color")) {
                String modeStr = ircutInfo.getString("ColorWorkmode");
                if(modeStr.equals("auto")){
                    return zalnelio_variableControlMode_auto;
                }else if(modeStr.equals("custom")){
                    return zalnelio_variableControlMode_manule;
                }
            }else if (workMode.equals("variableinfraredlight")) {
                String modeStr = ircutInfo.getString("VarInfraredWorkMode");
                if(modeStr.equals("auto")){
                    return zalnelio_variableControlMode_auto;
                }else if(modeStr.equals("custom")){
                    return zalnelio_variableControlMode_manule;
                }
            } else if (workMode.equals("variablewhitelight")) {
                String modeStr = ircutInfo.getString("VarWhiteControlMode");
                if(modeStr.equals("auto")){
                    return zalnelio_variableControlMode_auto;
                }else if(modeStr.equals("custom")){
                    return zalnelio_variableControlMode_manule;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_variableControlMode_auto;
    }
    /**
     * A missing key or unrecognized text defaults to threshold (manule), not timer.
     */
    public int variableWorkMode(){
        try {
            String workMode = ircutInfo.getString("VarWhiteWorkMode");
            if(workMode.equals("timing")){
                return zalnelio_variableWorkMode_timer;
            }else if(workMode.equals("threshold")){
                return zalnelio_variableWorkMode_manule;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_variableWorkMode_manule;
    }

    /**
     * In color mode the second label is the timer label rather than the manual label. Index 1
     * still maps to zalnelio_variableControlMode_manule, which setVariableControlMode stores as
     * "custom".
     */
    public List<String> controlModeArr(){
        try {
            String mode = ircutInfo.getString("Mode");
            if(mode.equals("color")){
                return (List<String>)Arrays.asList(m_context.getString(R.string.device_setting_ircut_control_mode_auto),m_context.getString(R.string.device_setting_ircut_control_type_timer));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (List<String>)Arrays.asList(m_context.getString(R.string.device_setting_ircut_control_mode_auto),m_context
  .getString(R.string.device_setting_ircut_control_mode_manule));
    }



    /**
     * Needs the XML stored by setIRCutInfo. Every JSON key, including the extra "IRCutMode", is
     * tried in turn. Keys with no matching element in the XML are left out, and a failing key is
     * printed without stopping the others.
     */
    public String saveParam(){
        StringBuffer sb = new StringBuffer(originXML);

        Iterator<String> keys = ircutInfo.keys();

        while(keys.hasNext()){
            String key = keys.next();
            try {
                sb = replaceValueForKey(sb,key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Replaces only the first <key>…</key> span, including its tags, with the JSON value turned
     * into a string. For example, "<Mode>passivity</Mode>" becomes "<Mode>color</Mode>" when Mode
     * is "color". The search runs on the buffer as already changed by earlier keys.
     */
    private StringBuffer replaceValueForKey(StringBuffer sb, String key) throws JSONException {
        String tmpKeyBegin = String.format(Locale.ENGLISH,"<%s>",key);
        String tmpKeyEnd = String.format(Locale.ENGLISH,"</%s>",key);

        int begin,end;
        begin = sb.indexOf(tmpKeyBegin);
        if(begin < 0){
            return sb;
        }

        // end is placed just past the first closing tag, so replace() covers the whole element.
        end = sb.indexOf(tmpKeyEnd) + tmpKeyEnd.length();
        LuLog.d(TAG,key + " begin = " + begin + " end = " + end);
        sb = sb.replace(begin,end,tmpKeyBegin + ircutInfo.getString(key) + tmpKeyEnd);
        return sb;
    }
}
