/*
 * Holds a device's exception alarm settings as a JSON object alongside the XML text they were
 * parsed from, and lets the caller toggle beep and mail flags under four trigger sections before
 * writing them back. setExceptionInfo must run first, because every other method reads
 * exceptionInfo or originXML and both stay null until then. The setters change exceptionInfo in
 * place and the getters read it back. saveParam then uses the getters to splice the current flags
 * into a copy of originXML, so flag changes reach the returned XML only through exceptionInfo.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_DVRExceptionModel {
    /**
     * Raw XML kept unchanged; saveParam edits a copy of it, so repeated saves always start from
     * the same text.
     */
    String originXML;
    /**
     * Keyed by trigger name, each entry holding BeepAlert and Mail values; changed in place by the
     * setters.
     */
    public JSONObject exceptionInfo;
    Context m_context;


    public zalnelio_DVRExceptionModel(Context context) {
        m_context = context;
    }

    /**
     * The JSON is expected to mirror the XML: saveParam looks up each trigger section in the XML
     * by tag while taking its values from this object.
     */
    public void setExceptionInfo(String originXML, JSONObject info) {
        this.originXML = originXML;
        exceptionInfo = info;
    }

    /**
     * Each setter stores a JSON boolean under the named trigger and only prints the trace if that
     * trigger object is absent, so a missing section is ignored.
     */
    public void setHddErrorBeep(boolean beep) {
        try {
            exceptionInfo.getJSONObject("TriggerHddError").put("BeepAlert", beep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHddErrorEmail(boolean email) {
        try {
            exceptionInfo.getJSONObject("TriggerHddError").put("Mail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTilegalAccessBeep(boolean beep) {
        try {
            exceptionInfo.getJSONObject("TriggerIilegalAccess").put("BeepAlert", beep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTilegalAccessEmail(boolean email) {
        try {
            exceptionInfo.getJSONObject("TriggerIilegalAccess").put("Mail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBrokenlineBeep(boolean beep) {
        try {
            exceptionInfo.getJSONObject("TriggerBrokenline").put("BeepAlert", beep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHddFullBeep(boolean beep) {
        try {
            exceptionInfo.getJSONObject("TriggerHddFull").put("BeepAlert", beep);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHddFullEmail(boolean email) {
        try {
            exceptionInfo.getJSONObject("TriggerHddFull").put("Mail", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter returns false when the trigger object or key is missing or not a boolean, so
     * saveParam then writes false into that element.
     */
    public boolean hddErrorBeep() {
        try {
            return exceptionInfo.getJSONObject("TriggerHddError").getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hddErrorEmail() {
        try {
            return exceptionInfo.getJSONObject("TriggerHddError").getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean tilegalAccessBeep() {
        try {
            return exceptionInfo.getJSONObject("TriggerIilegalAccess").getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean tilegalAccessEmail() {
        try {
            return exceptionInfo.getJSONObject("TriggerIilegalAccess").getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean brokenlineBeep() {
        try {
            return exceptionInfo.getJSONObject("TriggerBrokenline").getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hddFullBeep() {
        try {
            return exceptionInfo.getJSONObject("TriggerHddFull").getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean hddFullEmail() {
        try {
            return exceptionInfo.getJSONObject("TriggerHddFull").getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Each trigger section is located again in the updated buffer before it is edited, because
     * each earlier replacement can change its length and move every later offset.
     */
    public String saveParam() {
        StringBuffer currentBuffer = new StringBuffer(originXML);
        int start;
        int end;
        StringBuffer replace;
        String mailXML;
        String beepXML;

        // Hard disk error: rewrite the BeepAlert and Mail elements
        start = currentBuffer.indexOf("<TriggerHddError");
        // Adding the closing tag's length moves end just past that tag; if the tag starts at 100,
        // end is 118 and substring(start, end) includes the whole closing tag.
        end = currentBuffer.indexOf("</TriggerHddError>") + 18;
        replace = new StringBuffer(currentBuffer.substring(start, end));
        beepXML = "<BeepAlert Version=\"1.0\"><Enable>" + hddErrorBeep() + "</Enable></BeepAlert>";
        mailXML = "<Mail Version=\"1.0\"><Enable>" + hddErrorEmail() + "</Enable></Mail>";
        // Searching only inside the extracted section keeps a BeepAlert element from another
        // trigger from being matched.
        int _start = replace.indexOf("<BeepAlert");
        int _end = replace.indexOf("</BeepAlert>") + 12;
        // The whole element, attributes and child content included, is replaced with a fresh
        // Version 1.0 element whose Enable text is the boolean printed as true or false.
        replace = replace.replace(_start, _end, beepXML);
        _start = replace.indexOf("<Mail");
        _end = replace.indexOf("</Mail>") + 7;
        replace = replace.replace(_start, _end, mailXML);
        // The section is put back at its original start, and the buffer length changes by the
        // difference between the old and new section lengths.
        currentBuffer = currentBuffer.replace(start, end, replace.toString());

        // Illegal access: rewrite the BeepAlert and Mail elements
        start = currentBuffer.indexOf("<TriggerIilegalAccess");
        // 23 is the length of the closing illegal-access tag, so end again lands just past it.
        end = currentBuffer.indexOf("</TriggerIilegalAccess>") + 23;
        replace = new StringBuffer(currentBuffer.substring(start, end));
        beepXML = "<BeepAlert Version=\"1.0\"><Enable>" + tilegalAccessBeep() + "</Enable></BeepAlert>";
        mailXML = "<Mail Version=\"1.0\"><Enable>" + tilegalAccessEmail() + "</Enable></Mail>";
        _start = replace.indexOf("<BeepAlert");
        _end = replace.indexOf("</BeepAlert>") + 12;
        replace = replace.replace(_start, _end, beepXML);
        _start = replace.indexOf("<Mail");
        _end = replace.indexOf("</Mail>") + 7;
        replace = replace.replace(_start, _end, mailXML);
        currentBuffer = currentBuffer.replace(start, end, replace.toString());

        // Broken line: rewrite the BeepAlert element only
        start = currentBuffer.indexOf("<TriggerBrokenline");
        // 20 is the length of the closing broken-line tag.
        end = currentBuffer.indexOf("</TriggerBrokenline>") + 20;
        replace = new StringBuffer(currentBuffer.substring(start, end));
        beepXML = "<BeepAlert Version=\"1.0\"><Enable>" + brokenlineBeep() + "</Enable></BeepAlert>";
        _start = replace.indexOf("<BeepAlert");
        _end = replace.indexOf("</BeepAlert>") + 12;
        replace = replace.replace(_start, _end, beepXML);
        currentBuffer = currentBuffer.replace(start, end, replace.toString());

        // Hard disk full: rewrite the BeepAlert and Mail elements
        start = currentBuffer.indexOf("<TriggerHddFull");
        // 17 is the length of the closing full-disk tag.
        end = currentBuffer.indexOf("</TriggerHddFull>") + 17;
        replace = new StringBuffer(currentBuffer.substring(start, end));
        beepXML = "<BeepAlert Version=\"1.0\"><Enable>" + hddFullBeep() + "</Enable></BeepAlert>";
        mailXML = "<Mail Version=\"1.0\"><Enable>" + hddFullEmail() + "</Enable></Mail>";
        _start = replace.indexOf("<BeepAlert");
        _end = replace.indexOf("</BeepAlert>") + 12;
        replace = replace.replace(_start, _end, beepXML);
        _start = replace.indexOf("<Mail");
        _end = replace.indexOf("</Mail>") + 7;
        replace = replace.replace(_start, _end, mailXML);
        currentBuffer = currentBuffer.replace(start, end, replace.toString());
        // Sections or elements not named above keep their original text.
        return currentBuffer.toString();
    }
}
