/*
 * Wraps a polygon detection-zone setting, held as JSON in humanInfo, and serializes it as
 * PolygonConfig XML. setHumanInfo supplies the parsed object. Paired setters and getters then flip
 * or read boolean flags under its Trigger object, and replace or read the Point array of polygon
 * vertices. saveParam builds the XML from the Point array, the three public UseFor flags and the
 * trigger getters. The trigger setters do nothing and the getters report false while humanInfo is
 * null or a key is missing. The point methods instead turn JSON errors into RuntimeException.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PolygonConfigModel {
    /**
     * These three flags are neither read from nor written to humanInfo. They start false and reach
     * the output only through saveParam, so a caller must set them before saving.
     */
    public boolean UseForCarDetect;
    public boolean UseForMotionDetect;
    public boolean UseForPeopleDetect;

    public void setHumanInfo(String originXML, JSONObject obj) {
        this.originXML = originXML;
        humanInfo = obj;
    }


    /**
     * Mail, Ftp, Push, BeepAlert and FullScreen sit directly under Trigger. Snapshot, Record and
     * PTZ each keep their flag in a nested Enable key. If Trigger or the nested object is missing,
     * the call only logs the error.
     */
    public void setEnableMail(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Mail", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableFTP(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Ftp", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes one level deeper, to Trigger.Snapshot.Enable.
     */
    public void setEnableSDCapture(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject snap_shot = trigger.getJSONObject("Snapshot");
            snap_shot.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableSDRecord(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject record = trigger.getJSONObject("Record");
            record.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnablePush(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("Push", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableAudio(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("BeepAlert", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnableFullscreen(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            trigger.put("FullScreen", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEnablePTZ(boolean enable) {
        if (humanInfo == null) return;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject ptz = trigger.getJSONObject("PTZ");
            ptz.put("Enable", enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole vertex list in the given order, and that order fixes the polygon's shape.
     * An empty list stores an empty array, which saveParam then reports as zero lines.
     */
    public void setPolygonPoints(List<Point> points) {
        if (humanInfo == null) return;
        JSONArray array = new JSONArray();
        for(Point point : points) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("PosX", point.x);
                obj.put("PosY", point.y);
                array.put(obj);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        try {
            humanInfo.put("Point", array);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds new Point objects from the stored PosX/PosY pairs, so changing them does not touch
     * humanInfo; call setPolygonPoints to store edits. A null humanInfo gives an empty list, but a
     * missing Point array throws.
     */
    public List<Point> polygonPoints() {
        List<Point> points = new ArrayList<>();

        JSONArray array;
        if (humanInfo == null) return points;

        try {
            array = humanInfo.getJSONArray("Point");
            for (int i=0; i< array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Point point = new Point();
                point.x = obj.getInt("PosX");
                point.y = obj.getInt("PosY");
                points.add(point);
            }
            return points;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Each getter follows its setter's key path. A missing key or non-boolean value is logged and
     * read as false, so an absent flag and a disabled one look the same.
     */
    public boolean enableMail() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Mail");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableFTP() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Ftp");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableSDCapture() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject snap_shot = trigger.getJSONObject("Snapshot");
            return snap_shot.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableSDRecord() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject record = trigger.getJSONObject("Record");
            return record.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enablePush() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("Push");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableAudio() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("BeepAlert");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enableFullscreen() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            return trigger.getBoolean("FullScreen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean enablePTZ() {
        if (humanInfo == null) return false;
        try {
            JSONObject trigger = humanInfo.getJSONObject("Trigger");
            JSONObject ptz = trigger.getJSONObject("PTZ");
            return ptz.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }


    String originXML;
    public JSONObject humanInfo;
    Context m_context;
    public zalnelio_PolygonConfigModel(Context context) {
        this.m_context = context;
    }

    /**
     * Writes one Point element per vertex and sets PolygonLineNum to the vertex count. For
     * example, a triangle gives three Point elements and PolygonLineNum 3. ChannelID is always 1.
     */
    public String saveParam() {
        try {
            StringBuffer sbuf = new StringBuffer();
            JSONArray array = humanInfo.getJSONArray("Point");
            for (int i=0; i<array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String tmp = "<Point Version=\"1.0\"><PosX>%d</PosX><PosY>%d</PosY></Point>";
                String tmpStr = String.format(Locale.ENGLISH, tmp,
                        obj.getInt("PosX"), obj.getInt("PosY"));
                sbuf.append(tmpStr);
            }

            // Only BeepAlert, Mail, Ftp, Push, Snapshot and Record take values from the model.
            // NotifyAMS, FullScreen, AlarmOut, PTZ and LightAlarm are written with empty Enable
            // elements, so the FullScreen and PTZ flags in humanInfo do not reach the output.
            // Concatenating a boolean renders it as the text true or false.
            String rst = "<PolygonConfig Version=\"1.0\"><ChannelID>1</ChannelID><PolygonLineNum>" + array.length() + "</PolygonLineNum><Direction></Direction>" +
                    "<TrackZoom></TrackZoom>" + sbuf.toString() +
                    "<PolygonUseful Version=\"1.0\"><UseForMotionDetect>" + (UseForMotionDetect ? "true": "false") + "</UseForMotionDetect><UseForPeopleDetect>" +
                    (UseForPeopleDetect ? "true": "false") + "</UseForPeopleDetect><UseForFaceDetect></UseForFaceDetect><UseForCarDetect>" + (UseForCarDetect ? "true":"false") + "</UseForCarDetect></PolygonUseful>" +
                    "<Trigger Version=\"1.0\"><NotifyAMS Version=\"1.0\"><Enable></Enable></NotifyAMS><BeepAlert Version=\"1.0\"><Enable>" + enableAudio()
                    + "</Enable></BeepAlert><FullScreen Version=\"1.0\"><Enable></Enable></FullScreen><Mail Version=\"1.0\"><Enable>" + enableMail()
                    + "</Enable></Mail><Ftp Version=\"1.0\"><Enable>" + enableFTP()
                    + "</Enable></Ftp><Push Version=\"1.0\"><Enable>" + enablePush()
                    + "</Enable></Push><AlarmOut Version=\"1.0\"><Enable></Enable><AlarmOutMask></AlarmOutMask></AlarmOut>" +
                    "<Snapshot Version=\"1.0\"><Enable>" + enableSDCapture() + "</Enable><SnapshotMask></SnapshotMask></Snapshot><Record Version=\"1.0\"><Enable>"
                    + enableSDRecord()
                    + "</Enable><RecordMask></RecordMask></Record>" +
                    "<PTZ Version=\"1.0\"><Enable></Enable><PTZActionList Version=\"1.0\"><PTZAction Version=\"1.0\"><ChannelID>1</ChannelID><ActionName></ActionName><ActionNum></ActionNum></PTZAction></PTZActionList></PTZ>" +
                    "<LightAlarm Version=\"1.0\"><Enable></Enable></LightAlarm></Trigger></PolygonConfig>";



            return rst;
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return null;
    }
}
