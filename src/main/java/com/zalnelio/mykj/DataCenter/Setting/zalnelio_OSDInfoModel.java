/*
 * Reads and edits a device's on-screen display settings, a name label and a time stamp, held in a
 * JSONObject, and renders them back as XML. isMultiLineOSD chooses between two layouts. Multi-line
 * keeps the name as Text, Enable, x and y on an OSD entry, which may be a single object or an
 * array whose first element is used. The classic layout keeps Name, Enable, PosX and PosY under
 * DisplayName, and both layouts keep the time under DisplayTime. setOSDInfo must come first; JSON
 * errors are logged and getters fall back to "", false or (0, 0).
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_OSDInfoModel {
    public JSONObject osdInfo;
    String originXML;
    /**
     * Not set by this class; it must match the shape of osdInfo, since the wrong value sends reads
     * and writes to keys that aren't there.
     */
    public boolean isMultiLineOSD;
    Context m_context;

    public zalnelio_OSDInfoModel(Context context) {
        this.m_context = context;
    }

    public void setOSDInfo(String xml, JSONObject osdInfo) {
        originXML = xml;
        this.osdInfo = osdInfo;
    }

    public void setOsdName(String name) {
        // Only setOsdName and osdName check for a missing osdInfo; the other accessors expect
        // setOSDInfo to have run.
        if (this.osdInfo==null) return;
        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                // The OSD entry may arrive as one object or as an array; only element 0 is edited,
                // and the rest stay untouched.
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                ((JSONObject)osd).put("Text", name);
            } else {
                this.osdInfo.getJSONObject("DisplayName").put("Name", name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShowName(boolean value) {
        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                ((JSONObject)osd).put("Enable", value);
            } else {
                this.osdInfo.getJSONObject("DisplayName").put("Enable", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setShowTime(boolean value) {
        try {
            this.osdInfo.getJSONObject("DisplayTime").put("Enable", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNamePos(PointF ponit) {
        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                ((JSONObject)osd).put("x", ponit.x);
                ((JSONObject)osd).put("y", ponit.y);
            } else {
                this.osdInfo.getJSONObject("DisplayName").put("PosX", ponit.x);
                this.osdInfo.getJSONObject("DisplayName").put("PosY", ponit.y);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTimePos(PointF ponit) {
        try {
            this.osdInfo.getJSONObject("DisplayTime").put("PosX", ponit.x);
            this.osdInfo.getJSONObject("DisplayTime").put("PosY", ponit.y);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String osdName() {
        // Returns "" when osdInfo is absent, and also when the name key can't be read.
        if (this.osdInfo==null) return "";

        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                return ((JSONObject)osd).getString("Text");
            } else {
                return this.osdInfo.getJSONObject("DisplayName").getString("Name");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    public boolean showName() {
        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                // A missing or non-boolean Enable is logged and reported as false.
                return ((JSONObject)osd).getBoolean("Enable");
            } else {
                return this.osdInfo.getJSONObject("DisplayName").getBoolean("Enable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean showTime() {
        try {
            return this.osdInfo.getJSONObject("DisplayTime").getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public PointF namePos() {
        try {
            if (isMultiLineOSD) {
                Object osd = this.osdInfo.get("OSD");
                if (osd.getClass().equals(JSONArray.class)) {
                    osd = ((JSONArray)osd).getJSONObject(0);
                }
                int x = ((JSONObject)osd).getInt("x");
                int y = ((JSONObject)osd).getInt("y");
                // Positions are whole numbers here even though PointF holds floats.
                return new PointF(x, y);
            } else {
                int x = this.osdInfo.getJSONObject("DisplayName").getInt("PosX");
                int y = this.osdInfo.getJSONObject("DisplayName").getInt("PosY");
                return new PointF(x, y);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  new PointF(0, 0);
    }

    public PointF timePos() {
        try {
            int x = this.osdInfo.getJSONObject("DisplayTime").getInt("PosX");
            int y = this.osdInfo.getJSONObject("DisplayTime").getInt("PosY");

            return new PointF(x, y);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return  new PointF(0, 0);
    }

    public String saveParam() {
        // The position getters are called once per coordinate, so x and y each re-read the JSON.
        // PointF fields are floats, so a stored position of 12 is written as 12.0.
        String xml= null;
        if (isMultiLineOSD) {
            xml = "<MultiLineOSD Version=\"1.0\">"+
                    "<DisplayTime Version=\"1.0\">"+
                    "<Enable>"+showTime()+"</Enable>"+
                    "<PosX>"+timePos().x+"</PosX>"+
                    "<PosY>"+timePos().y+"</PosY>"+
                    "</DisplayTime>" +
                    "<OSD Version=\"1.0\">"+
                    "<ID>1</ID>"+"<Enable>"+showName()+"</Enable>"+
                    "<Text>"+TextUtils.htmlEncode(osdName())+"</Text>"+
                    "<x>"+namePos().x+"</x><y>"+namePos().y+"</y>"+
                    "</OSD>"+
                    "<OSD Version=\"1.0\"><ID>2</ID><Enable>false</Enable><Text/><x>0</x><y>0</y></OSD><OSD Version=\"1.0\"><ID>3</ID><Enable>false</Enable><Text/><x>0</x><y>0</y></OSD><OSD Version=\"1.0\"><ID>4</ID><Enable>false</Enable><Text/><x>0</x><y>0</y></OSD></MultiLineOSD>";
        } else {
            // The classic layout writes the name under DisplayName with PosX and PosY, escaped the
            // same way as the multi-line Text.
            xml= "<OSD Version=\"1.0\">"+
                    "<DisplayName Version=\"1.0\">"+
                    "<Enable>"+showName()+"</Enable>"+
                    "<PosX>"+namePos().x+"</PosX>"+
                    "<PosY>"+namePos().y+"</PosY>"+
                    "<Name>"+TextUtils.htmlEncode(osdName())+"</Name>"+
                    "</DisplayName>" +
                    "<DisplayTime Version=\"1.0\">"+
                    "<Enable>"+showTime()+"</Enable>"+
                    "<PosX>"+timePos().x+"</PosX>"+
                    "<PosY>"+timePos().y+"</PosY>"+
                    "</DisplayTime>" +
                    "</OSD>";
        }

        return xml;
    }

}
