/*
 * Keeps image color settings (brightness, contrast, hue, saturation, sharpness) as integer entries
 * of a JSONObject and writes them out as a Color XML string. setColorInfo must run first, because
 * every setter and getter works directly on that object. The stored reference is the caller's own
 * object, so edits made by the setters are visible through it too. Getters fall back to 0 when a
 * key can't be read, and saveParam builds its XML from those getters.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_ImageColorModel
{
    /**
     * The object handed to setColorInfo; the keys read and written are Brightness, Contrast, Hue,
     * Saturation and Sharpness.
     */
    public JSONObject colorInfo;
    String originXML;
    Context m_context;

    public zalnelio_ImageColorModel(Context context) {
        m_context = context;
    }

    public void setColorInfo(String xml, JSONObject colorInfo) {
        originXML = xml;
        this.colorInfo = colorInfo;
    }

    public void setBrighness(int value) {
        try {
            // JSONObject.put replaces any existing Brightness value, so only the last call's value
            // remains.
            this.colorInfo.put("Brightness", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setContrast(int value) {
        try {
            this.colorInfo.put("Contrast", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //set Hue
    public void setHue(int value) {
        try {
            this.colorInfo.put("Hue", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //set Saturation
    public void setSaturation(int value) {
        try {
            this.colorInfo.put("Saturation", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // set Sharpness
    public void setSharpness(int value) {
        try {
            this.colorInfo.put("Sharpness", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int brighness() {
        try {
            // A missing or non-numeric Brightness makes getInt throw; the exception is logged and
            // the method falls through to 0.
            return this.colorInfo.getInt("Brightness");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int contrast() {
        try {
            return this.colorInfo.getInt("Contrast");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public int hue() {
        try {
            return this.colorInfo.getInt("Hue");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }
    public int saturation() {
        try {
            return this.colorInfo.getInt("Saturation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int sharpness() {
        try {
            return this.colorInfo.getInt("Sharpness");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public String saveParam() {
        // Values come from the getters, so a missing key is written as 0. Mode is sent empty, and
        // the element order is Brightness, Contrast, Saturation, Hue, Sharpness; for example
        // brightness 50 yields <Brightness>50</Brightness>.
        String colorXml = "<Color Version=\"1.0\"><Mode></Mode><Brightness>" + brighness() + "</Brightness>" +
                "<Contrast>" + contrast() + "</Contrast><Saturation>" + saturation() + "</Saturation>" +
                "<Hue>" + hue() + "</Hue><Sharpness>"+ sharpness() +"</Sharpness>"
                +"</Color>";
        return colorXml;
    }
}
