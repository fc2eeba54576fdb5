/*
 * Holds a pan-tilt-zoom channel's settings in a JSONObject and rebuilds a PTZConfigChannel XML
 * from its Enable, Address, Bitrate, Protocol and Speed values. setConfigInfo must run first; it
 * keeps the XML from the PTZConfigChannel tag onward and the JSON object the other methods use.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import org.dom4j.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PTZConfigModel
{
    public JSONObject configInfo;
    String originXML;
    private int speed;
    Context m_context;

    public zalnelio_PTZConfigModel(Context context) {
        m_context = context;
    }

    public void setSpeed(int speed) {
        try {
            this.configInfo.put("Speed", speed);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int speed() {
        int value = 0;
        try {
            if (this.configInfo != null) {
                value = this.configInfo.getInt("Speed");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A zero speed, a missing Speed key or an absent config all come out as 5; Speed 0 reads
        // as 5, and Speed 3 reads as 3.
        return (value == 0) ? 5 : value;
    }

    public void setConfigInfo( String xml,Element chFileInfo, JSONObject configInfo) {

        // The xml is expected to contain "<PTZConfigChannel"; everything before that tag is
        // dropped.
        int startIndex = xml.indexOf("<PTZConfigChannel");
        String ptzXML = xml.substring(startIndex);
        originXML = ptzXML;
        this.configInfo = configInfo;
    }

    public String saveParam() {
        try {
            // getString turns numeric values into text, so an int Speed of 3 becomes "3", and
            // speed()'s default of 5 is not applied here. The protocol list and PTZWatch go out
            // empty, and if any of the five keys is missing the method returns "".
            String retStr = "<PTZConfigChannel Version=\"1.0\"><Enable>"+this.configInfo.getString("Enable") +"</Enable>"+
                    "<Address>"+ this.configInfo.getString("Address")+"</Address><Bitrate>"+
                    this.configInfo.getString("Bitrate")+"</Bitrate>"+
                    "<Protocol>"+this.configInfo.getString("Protocol")+"</Protocol>"+
                    "<Speed>"+this.configInfo.getString("Speed")+"</Speed>"+
                    "<PTZProtocolList Version=\"1.0\"><ProtocolCount></ProtocolCount>"+
                    "<PTZProtocol Version=\"1.0\"><ProtocolName></ProtocolName></PTZProtocol>"+
                    "<PTZProtocol Version=\"1.0\"><ProtocolName></ProtocolName></PTZProtocol>"+
                    "</PTZProtocolList>"+
                    "<PTZWatch Version=\"1.0\"><Enable></Enable><WatchMode></WatchMode><PTZActionType></PTZActionType><PTZActionID></PTZActionID></PTZWatch>"+
                    "</PTZConfigChannel>";
            return retStr;
        }catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
