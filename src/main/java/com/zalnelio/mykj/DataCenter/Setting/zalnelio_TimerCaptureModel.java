/*
 * Holds a device's timed-capture settings as one JSON object with two sub-objects, TimedCaptureSD
 * and TimedCaptureFTP, each carrying an Enable flag and a TimeInterval. Setters write into those
 * sub-objects in place, and getters read them back, falling back to false or 0 when a key is
 * missing. saveParam rebuilds a fixed XML document from the four getter values. setCaptureInfo
 * must run before any other accessor, because every one of them reads captureInfo.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_TimerCaptureModel {
    Context m_context;

    String originXML;
    public JSONObject captureInfo;

    public zalnelio_TimerCaptureModel(Context context){
        this.m_context =context;

    }
    /**
     * Stores the caller's JSONObject reference rather than a copy, so setter edits are also
     * visible to any other holder of that object.
     */
    public void setCaptureInfo(String xml,JSONObject info){
        this.originXML =xml;
        this.captureInfo = info;
    }
    public void setEnableSDCapture(boolean enable){
        JSONObject sdCaptureInfo = null;
        try {
            // If captureInfo has no TimedCaptureSD object, this throws before the put, so nothing
            // changes and the error is only printed.
            sdCaptureInfo = captureInfo.getJSONObject("TimedCaptureSD");
            sdCaptureInfo.put("Enable",enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void setEnableFTPCapture(boolean enable){
        JSONObject ftpCaptureInfo = null;
        try {
            ftpCaptureInfo = captureInfo.getJSONObject("TimedCaptureFTP");
            ftpCaptureInfo.put("Enable",enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setSDCaptureTime(int time){
        JSONObject sdCaptureInfo = null;
        try {
            sdCaptureInfo = captureInfo.getJSONObject("TimedCaptureSD");
            sdCaptureInfo.put("TimeInterval",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setFTPCaptureTime(int time){
        JSONObject ftpCaptureInfo = null;
        try {
            ftpCaptureInfo = captureInfo.getJSONObject("TimedCaptureFTP");
            ftpCaptureInfo.put("TimeInterval",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public boolean enableSDCapture(){
        JSONObject sdCaptureInfo = null;

        try {
            sdCaptureInfo = captureInfo.getJSONObject("TimedCaptureSD");
            return sdCaptureInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when the sub-object or its Enable value is missing or cannot be read as a
        // boolean.
        return false;
    }
    public boolean enableFTPCapture(){
        JSONObject ftpCaptureInfo = null;
        try {
            ftpCaptureInfo = captureInfo.getJSONObject("TimedCaptureFTP");
            return ftpCaptureInfo.getBoolean("Enable");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public int SDCaptureTime(){
        JSONObject sdCaptureInfo = null;
        try {
            sdCaptureInfo = captureInfo.getJSONObject("TimedCaptureSD");
            return sdCaptureInfo.getInt("TimeInterval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing interval reads as 0, and saveParam writes that 0 out unchanged.
        return 0;
    }
    public int FTPCaptureTime(){
        JSONObject ftpCaptureInfo = null;
        try {
            ftpCaptureInfo = captureInfo.getJSONObject("TimedCaptureFTP");
            return ftpCaptureInfo.getInt("TimeInterval");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;

    }
    public String saveParam() {
        //<TimedCaptureConfig Version="1.0"><TimedCaptureFTP Version="1.0"><Enable>false</Enable><TimeInterval>0</TimeInterval></TimedCaptureFTP><TimedCaptureSD Version="1.0"><Enable>false</Enable><TimeInterval>0</TimeInterval></TimedCaptureSD></TimedCaptureConfig>

        String cmdStr = String.format(Locale.ENGLISH,"<TimedCaptureConfig Version=\"1.0\"><TimedCaptureFTP Version=\"1.0\"><Enable>%b</Enable><TimeInterval>%d</TimeInterval></TimedCaptureFTP><TimedCaptureSD Version=\"1.0\"><Enable>%b</Enable><TimeInterval>%d</TimeInterval></TimedCaptureSD></TimedCaptureConfig>",enableFTPCapture(),FTPCaptureTime(),enableSDCapture(),SDCaptureTime());
        return cmdStr;
    }
}
