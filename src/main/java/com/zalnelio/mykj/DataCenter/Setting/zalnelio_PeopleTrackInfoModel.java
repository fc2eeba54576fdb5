/*
 * Holds two people-tracking settings, stay time and preset, each as a parsed JSONObject with its
 * source XML, and builds fixed XML fragments to save them. The matching setInfo method must run
 * before any getter, setter or save call, since those use the JSON objects without a null check.
 * The constructor builds stay-time choices of 1 to 10 minutes.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PeopleTrackInfoModel {
    Context m_context;

    /**
     * Parallel lists: entry i is the label for i+1 minutes in stayTimeArr and the number i+1 in
     * stayTimeValueArr.
     */
    public List<String> stayTimeArr = new ArrayList<>();
    public List<Integer> stayTimeValueArr = new ArrayList<>();

    public JSONObject staytimeInfo;
    String staytimeInfoXML;

    public JSONObject watchCarInfo;
    String watchCarInfoXML;


    public zalnelio_PeopleTrackInfoModel(Context context) {
        super();
        m_context = context;

        for (int i = 1; i <= 10; i++) {
            stayTimeArr.add(String.format(Locale.ENGLISH, "%d%s", i, m_context.getString(R.string.global_minute)));
            stayTimeValueArr.add(i);
        }
    }

    public void setStaytimeInfo(String timeInfoStr, JSONObject jsonObject) {
        staytimeInfoXML = timeInfoStr;
        staytimeInfo = jsonObject;
    }

    public void setWatchCarInfo(String watchcarStr, JSONObject jsonObject) {
        watchCarInfoXML = watchcarStr;
        watchCarInfo = jsonObject;
    }

    /**
     * Stores seconds: minute 3 is saved as 180.
     */
    public void setStayTime(int minute) {

        try {
            staytimeInfo.put("StayTime", minute * 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setWatchCarePreset(int value) {

        try {
            watchCarInfo.put("Preset", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts stored seconds to whole minutes, with 60 seconds as the minimum; a missing key or
     * 30 gives 1, and 150 gives 2 by integer division.
     */
    public int stayTime() {
        int time = staytimeInfo.optInt("StayTime", 60);
        if (time < 60) {
            time = 60;
        }
        return time /60;
    }

    public int watchCarePreset() {

        try {
            return watchCarInfo.getInt("Preset");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns an empty string when StayTime is missing; the preset save below does the same for
     * Preset.
     */
    public String stayTimeSaveParam() {
        String staytime = "";
        try {
            staytime = "<PeopleDetectStayTime Version=\"1.0\">" + "<StayTime>" + staytimeInfo.get("StayTime") + "</StayTime></PeopleDetectStayTime>";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return staytime;
    }

    public String watchCareSaveParam() {
        String watchCareStr = "";
        try {
            watchCareStr = "<WatchCarePreset Version=\"1.0\">" + "<Preset>" + watchCarInfo.get("Preset") + "</Preset></WatchCarePreset>";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return watchCareStr;
    }
}
