/*
 * Holds a single-block recording schedule: enable flag, event or sequence record type, main or sub
 * stream, and one begin-end time range in TimeBlock_0. Setters write device strings into
 * configInfo, and getters read them back, falling back to defaults when a key is missing.
 * recordTypeArr supplies the display labels, and the record type constants index into it.
 * saveParam(channel) builds a complete RecordScheduleV2 document from the JSON for the given
 * channel.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_RecordInfoV2Model {

    Context m_context;
    String originXML;
    public JSONObject configInfo;
    /**
     * The JSON stores these as EventRecord and SequenceRecord. getRecordType and setRecordType
     * convert between the index and the string.
     */
    public static final int zalnelio_RecordType_event = 0;
    public static final int zalnelio_RecordType_sequence = 1;

    public List<String> recordTypeArr; // 录像类型

    public zalnelio_RecordInfoV2Model(Context context) {
        m_context = context;

        // List order must match the record type constants.
        recordTypeArr = new ArrayList<>();
        recordTypeArr.add(m_context.getString(R.string.device_setting_record_v2_type_event));
        recordTypeArr.add(m_context.getString(R.string.device_setting_record_v2_type_sequence));
    }

    public void setConfigInfo(String xml, JSONObject configInfo) {
        this.originXML = xml;
        this.configInfo = configInfo;
    }

    public void setEnable(boolean isb) {
        try {
            configInfo.put("Enable", isb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRecordMainStream(boolean isb) {
        try {
            configInfo.put("StreamType", isb ? "main" : "sub");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRecordType(int type) {
        try {
            // 0, which is the event constant, stores EventRecord. Any other value stores
            // SequenceRecord.
            configInfo.put("RecordType", type == 0 ? "EventRecord" : "SequenceRecord");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setRecordTime(String begin, String end) {
        try {
            // Joined with a dash. For example, 08:00 and 18:00 give "08:00-18:00", the same shape
            // as the getRecordTime default.
            configInfo.put("TimeBlock_0", begin + "-" + end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean enable() {
        if (null == configInfo) {
            return false;
        }
        try {
            // getBoolean also accepts the strings true and false. A missing key gives false.
            return configInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean recordMainStream() {
        try {
            String streamType = configInfo.getString("StreamType");
            return streamType.equals("main");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public int getRecordType() {
        try {
            String recordType = configInfo.getString("RecordType");
            // Any string other than EventRecord is treated as sequence. A missing key falls back
            // to event.
            if (recordType.equals("EventRecord")) {
                return zalnelio_RecordType_event;
            } else {
                return zalnelio_RecordType_sequence;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_RecordType_event;
    }

    public String getRecordTime() {
        // A null config or a missing key gives the full-day range 00:00-24:00.
        if (null != configInfo) {
            try {
                return configInfo.getString("TimeBlock_0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "00:00-24:00";
    }

    /**
     * Enable goes through enable(), so a missing flag is written as false. Missing RecordType,
     * StreamType or TimeBlock_0 makes the method return an empty string. The channel is written as
     * given.
     */
    public String saveParam(int channel) {
        try {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<RecordScheduleV2 Version=\"1.0\">" +
                    "    <ChannelID>" + channel + "</ChannelID>" +
                    "    <Enable>" + enable() + "</Enable>" +
                    "    <RecordType>" + configInfo.getString("RecordType") + "</RecordType>" +
                    "    <StreamType>" + configInfo.getString("StreamType") + "</StreamType>" +
                    "    <TimeBlock_0>" + configInfo.getString("TimeBlock_0") + "</TimeBlock_0>" +
                    "</RecordScheduleV2>";
            return xml;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
