/*
 * Parses a device-info JSON object into public fields, keeps that object, and builds a settings
 * JSON string back from the fields. init must run before saveParam, because saveParam copies
 * powerFreq, recordMode, batType and audioSwitchRing straight from the stored object rather than
 * from fields. reset clears only the stored object and the firmware string, so the numeric and
 * boolean fields keep their last values.
 */
package com.zalnelio.mykj.DataCenter.liteos;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosDeviceInfoModel {
    /**
     * Kept so saveParam can echo back keys that init does not copy into fields.
     */
    JSONObject devinfoJson = null;
    public String frimwareVersion = "";
    public int timeDst = 0;
    public int timeZone = 0;
    public int talkVol = 0;
    public int micVolume = 0;
    public int ringVolume = 0;
    public int ledSwitch = 0;
    public int removeAlarm = 0;
    public String wifiname = "";
    public int wifiQuality = 0;
    public double sdTotalMB = 0.0;
    public double sdFreeMB = 0.0;
    public double sdUsedMB = 0.0;
    public boolean capacityDualLed = false;
    public int devType = 0;
    public int batPerCent = 0;
    public boolean supportCW2015 = false;
    public boolean supportPtz = false;
    /**
     * Each getX call throws JSONException if its key is missing or has the wrong type; fields
     * assigned before that point keep their new values and later ones keep their old values.
     */
    public void init(Context context, JSONObject devinfoJson) throws JSONException {
        this.devinfoJson = devinfoJson;
        this.frimwareVersion = devinfoJson.getString("versionName");
        this.timeDst = devinfoJson.getInt("timeDst");
        this.timeZone = devinfoJson.getInt("timeZone");
        this.talkVol = devinfoJson.getInt("talkVol");
        this.micVolume = devinfoJson.getInt("micVolume");
        this.ringVolume = devinfoJson.getInt("ringVolume");
        this.ledSwitch = devinfoJson.getInt("ledSwitch");
        this.removeAlarm = devinfoJson.getInt("removeAlarm");
        this.wifiname = devinfoJson.getString("connectedWiFi");
        this.wifiQuality = devinfoJson.getInt("wifiQuality");
        // Both SD values are divided by 1024 before storing, so a reported 2048 becomes 2.0, and
        // the used figure below is derived from these scaled values.
        this.sdTotalMB = devinfoJson.getDouble("sdTotalMB") / 1024.0;
        this.sdFreeMB = devinfoJson.getDouble("sdFreeMB") / 1024.0;
        this.sdUsedMB = this.sdTotalMB - this.sdFreeMB;
        this.batPerCent = devinfoJson.getInt("batPercent");
        // A flag is true only when the integer is exactly 1; 0, 2 or any other value gives false.
        this.supportCW2015 = devinfoJson.getInt("supportCW2015") == 1 ? true:false;
        // Capability values come from a nested capability object, which is fetched again for each
        // key.
        this.capacityDualLed = devinfoJson.getJSONObject("capability").getInt("dualLed") == 1 ? true:false;
        this.devType = devinfoJson.getJSONObject("capability").getInt("devType");
        this.supportPtz = devinfoJson.getJSONObject("capability").getInt("supportPtz") == 1 ? true:false;
    }

    public void reset() {
        devinfoJson = null;
        frimwareVersion = "";
    }

    /**
     * Returns an empty string if building the JSON fails, for example when the stored object lacks
     * one of the echoed keys, so callers never get an exception.
     */
    public String saveParam() {
        String saveJson = "";

        // The language code comes from the default locale: zh gives 1, de gives 2, and anything
        // else, such as en, stays 0.
        String language = Locale.getDefault().getLanguage();
        int langCode = 0;
        if (language.equals("zh")) {
            langCode = 1;
        }
        else if (language.equals("de")) {
            langCode = 2;
        }

        try{
            JSONObject object = new JSONObject();
            // Editable settings come from the fields, while powerFreq, recordMode, batType and
            // audioSwitchRing are taken unchanged from the stored device-info object.
            object.put("cmdId", 513);
            object.put("timeZone", timeZone);
            object.put("powerFreq", devinfoJson.get("powerFreq"));
            object.put("langCode", langCode);
            object.put("recordMode", devinfoJson.get("recordMode"));
            object.put("talkVol", talkVol);
            object.put("timeDst", timeDst);
            object.put("removeAlarm", removeAlarm);
            object.put("batType", devinfoJson.get("batType"));
            object.put("audioSwitchRing", devinfoJson.get("audioSwitchRing"));
            object.put("ledSwitch", ledSwitch);
            object.put("ringVolume", ringVolume);
            object.put("micVolume", micVolume);
            saveJson = object.toString();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return saveJson;
    }
}
