/*
 * Keeps a snapshot configuration as JSON, lets callers read and change how many pictures are
 * taken, and builds a new SnapshotConfig XML that carries only that count. setSnapInfo must run
 * before setCaptureCount, captureCount or saveParam, since all three read snapInfo directly.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_AlarmCaptureModel {
    String originXML;
    public List<String> captureCountArr;
    public JSONObject snapInfo;

    Context m_context;

    public zalnelio_AlarmCaptureModel(Context ctx) {
        m_context = ctx;
        // Fixed choices of one to three, held as strings.
        captureCountArr = Arrays.asList("1", "2", "3");
    }

    public void setSnapInfo(String originXML, JSONObject snapInfo) {
        this.originXML = originXML;
        this.snapInfo = snapInfo;
    }

    public void setCaptureCount(int count) {
        try {
            snapInfo.put("SnapshotCount",count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int captureCount() {
        // Stays 1 when SnapshotCount is missing or not a number.
        int ret = 1;
        try {
            ret = snapInfo.getInt("SnapshotCount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String saveParam() {
        StringBuilder xmlParam = new StringBuilder();
        // The XML is built fresh rather than from originXML: resolution, quality and interval tags
        // stay empty, and only the count is filled, e.g. <SnapshotCount>2</SnapshotCount>.
        xmlParam.append("<SnapshotConfig Version=\"1.0\">");
        xmlParam.append("<ResolutionWidth></ResolutionWidth>");
        xmlParam.append("<ResolutionHeight></ResolutionHeight>");
        xmlParam.append("<Quality></Quality>");
        xmlParam.append("<SnapshotCount>").append(captureCount()).append("</SnapshotCount>");
        xmlParam.append("<SnapshotIntervalTime></SnapshotIntervalTime>");
        xmlParam.append("</SnapshotConfig>");

        return xmlParam.toString();
    }


}
