/*
 * Edits the settings of up to three video streams (main, sub 1 and sub 2), each held as a JSON
 * object together with the XML text it came from. curStreamID chooses which stream every getter,
 * setter and saveParam works on. Choice lists for resolution and frame-rate limits come from
 * capacityInfo, and they are always looked up through the capability entry that matches the main
 * stream's current resolution. saveParam writes the edited JSON values back into that stream's XML
 * by replacing tag contents. updateStreamInfo for a stream, and capacityInfo for the list and
 * limit methods, must be set before use.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_VideoStreamModel {

    /**
     * These values are compared with the "ID" field of each incoming stream object to decide which
     * slot it fills.
     */
    public static final int _main_stream_id = 1;
    public static final int _sub1_stream_id = 2;
    public static final int _sub2_stream_id = 3;

    //1主码流，2子码流,3
    public List<String> qualityArr;

    private String resolutionStr;
    /**
     * Selects the stream slot for all per-stream accessors and starts at the main stream; values
     * other than 1, 2 or 3 match no slot.
     */
    public  int curStreamID;
    Context m_context;
    public JSONObject mainStreamInfo;
    public JSONObject subStream1Info;
    public JSONObject subStream2Info;
    /**
     * Snapshots taken by re-parsing the JSON text, so later setter edits to the live objects do
     * not reach them.
     */
    public JSONObject mainStreamInfoCopy;
    public JSONObject subStream1InfoCopy;
    public JSONObject subStream2InfoCopy;
    String mainStreamXML;
    String subStream1XML;
    String subStream2XML;
    public JSONObject capacityInfo;


    public zalnelio_VideoStreamModel(Context context){
        qualityArr = new ArrayList<>();

        this.m_context =context;
        this.curStreamID =_main_stream_id;
        qualityArr.clear();
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality0));
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality1));
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality2));
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality3));
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality4));
        qualityArr.add(m_context.getString(R.string.device_setting_video_quality5));
    }


    /**
     * Routes the object by its ID into one of three slots, keeping the live object, a deep copy
     * and the XML from the first "<StreamConfig" to the end of the string; an ID outside 1 to 3
     * stores nothing.
     */
    public void updateStreamInfo(String originXML,JSONObject streamInfo){
        try {
            int streamID = streamInfo.getInt("ID");

            if (streamID==_main_stream_id){
                mainStreamInfo = streamInfo;
                mainStreamInfoCopy = new JSONObject(streamInfo.toString());
                // Trimming at "<StreamConfig" means saveParam later rebuilds only that element and
                // whatever follows it in the original text.
                int fromInd = originXML.indexOf("<StreamConfig");
                mainStreamXML = originXML.substring(fromInd);

            }
            else if (streamID==_sub1_stream_id){
                subStream1Info=streamInfo;
                subStream1InfoCopy = new JSONObject(streamInfo.toString());

                int fromInd = originXML.indexOf("<StreamConfig");
                subStream1XML = originXML.substring(fromInd);

            }else if (streamID==_sub2_stream_id){
                subStream2Info=streamInfo;
                subStream2InfoCopy = new JSONObject(streamInfo.toString());
                int fromInd = originXML.indexOf("<StreamConfig");
                subStream2XML = originXML.substring(fromInd);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public enum zalnelio_bitrateType{
        zalnelio_bitrateType_cbr,
        zalnelio_bitrateType_vbr
    }
    public enum  zalnelio_streamType{
        zalnelio_streamType_video,
        zalnelio_streamType_videoandaudio
    }
    zalnelio_streamType streamType;
    zalnelio_bitrateType bitrateType;
    private int framerate;
    private String codecName;
    private int maxFramerate;
    private int bitrate;

    public void setStreamType(zalnelio_streamType type){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }
        try {

            // Any type other than video-and-audio is stored as "Video"; streamType() reads the
            // same two strings back.
            streamInfo.put("StreamType",type == zalnelio_streamType.zalnelio_streamType_videoandaudio?"VideoAndAudio":"Video");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBitrateType(zalnelio_bitrateType type){
        JSONObject streamInfo =null;

        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }
        try {
            streamInfo.put("BitrateType",type == zalnelio_bitrateType.zalnelio_bitrateType_cbr?"CBR":"VBR");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setCodecName(String name){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }
        try {
            streamInfo.put("VideoCodecType",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setResolutionStr(String str){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        // The '*' is escaped because split takes a regular expression; "1920*1080" stores width
        // 1920 and height 1080, while any text without exactly two parts stores 0 and 0.
        String[] sep = str.split("\\*");
        int width=0,heigth=0;
        if (sep.length==2){
            width = Integer.parseInt(sep[0]);
            heigth = Integer.parseInt(sep[1]);
        }
        try {
            streamInfo.put("ResolutionWidth", width);
            // The key is spelled "ResolutionHeigth" here, in every read, in the capability lookups
            // and in saveParam's tag list, so the spelling must stay the same in all of them.
            streamInfo.put("ResolutionHeigth",heigth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void setFramerate(int frameRate){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            // The frame rate is stored scaled by 100, so 25 becomes 2500; framerate() divides by
            // 100 to undo it.
            streamInfo.put("FrameRate",frameRate*100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setQuality(int quality){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            streamInfo.put("FixedQuality",quality);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setBitrate(int bitrate){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            streamInfo.put("Bitrate",bitrate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public zalnelio_streamType streamType(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            return streamInfo .getString("StreamType").equals("VideoAndAudio") ? zalnelio_streamType.zalnelio_streamType_videoandaudio : zalnelio_streamType.zalnelio_streamType_video;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing StreamType reads as video-and-audio, while any present value other than
        // "VideoAndAudio" reads as video only.
        return  zalnelio_streamType.zalnelio_streamType_videoandaudio;

    }
    public zalnelio_bitrateType bitrateType(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            return streamInfo .getString("BitrateType").equals("CBR") ? zalnelio_bitrateType.zalnelio_bitrateType_cbr : zalnelio_bitrateType.zalnelio_bitrateType_vbr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing BitrateType reads as CBR, and any present value other than "CBR" reads as VBR.
        return  zalnelio_bitrateType.zalnelio_bitrateType_cbr;

    }
    public int bitrate(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            return streamInfo.getInt("Bitrate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 500 is returned when the stored Bitrate is missing or not an integer.
        return  500;

    }

    public List<String> bitrateArr(){
        // The main stream offers 13 numeric choices plus a localized custom entry (14 in all), and
        // both sub streams share 7 numeric choices plus the custom entry. Arrays.asList returns
        // fixed-size lists, so callers cannot add to or remove from them.
        String[] main_bitrateArr = {"128","256","512","1024","1536","2048","3072","4096","5120","6144","8192","10240","12288",m_context.getString(R.string.device_setting_video_bitrate_custom)};
        String[] subStream_bitrateARR = {"64","128","256","512","1024","1536","2048",m_context.getString(R.string.device_setting_video_bitrate_custom)};

        if (curStreamID==_main_stream_id){
            return Arrays.asList(main_bitrateArr);
        }
        return Arrays.asList(subStream_bitrateARR);
    }
    public int quality(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            return streamInfo.getInt("FixedQuality");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public String codecName(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        try {
            return streamInfo .getString("VideoCodecType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  "";
    }

    public JSONArray codecArr(){

        try {
            JSONObject codecInfo = capacityInfo.getJSONObject("CodecCapabilityList");
            JSONArray codecArr = codecInfo.getJSONArray("streamCodecCapability");
            return codecArr;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null, not an empty array, when capacityInfo lacks the codec list, so callers must check
        // for it.
        return  null;
    }

    public String resolutionStr(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        String str ="";
        try {
            str = String.format(Locale.ENGLISH,"%d*%d",streamInfo .getInt("ResolutionWidth"), streamInfo .getInt("ResolutionHeigth"));
            return str;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty string means a width or height was missing.
        return str;

    }
    public int framerate(){
        JSONObject streamInfo =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;

        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
        }

        // The cap is computed before the stream is read, so it is also the fallback result when
        // FrameRate is missing.
        int maxFrameRate = maxFramerate();

        try {
            int streamMaxFR = streamInfo.getInt("FrameRate")/100;
            // Clamps the stored rate to the capability limit; for example, a stored 3000 gives 30,
            // and with a limit of 25 the result is 25.
            return streamMaxFR<=maxFrameRate?streamMaxFR:maxFrameRate;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return maxFrameRate;
    }
    public int maxFramerate(){
        // The limit always comes from the main stream's resolution entry, even when curStreamID
        // selects a sub stream.
        JSONObject mainStreamCap = curMainStreamCapability();
        if (mainStreamCap!=null){

            try {
                int maxFR = mainStreamCap.getInt("MaxFrameRate");
                return maxFR;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 25 is used when no capability entry matches the main stream's resolution or the entry
        // has no MaxFrameRate.
        return 25;

    }

    /**
     * Scans the main-stream capability list linearly and returns the first entry whose "W*H" text
     * equals the main stream's current resolution. It returns null when nothing matches or any key
     * is missing.
     */
    public JSONObject curMainStreamCapability(){
        try {
            JSONObject mainStreamCapList = capacityInfo.getJSONObject("MainStreamCapabilityList");
            JSONArray mainStreamCapArr = mainStreamCapList.getJSONArray("MainStreamCapability");
            for (int i=0;i<mainStreamCapArr.length();i++){
                JSONObject tmp = mainStreamCapArr.getJSONObject(i);
                String str = String.format(Locale.ENGLISH,"%d*%d",tmp.getInt("ResolutionWidth"),tmp.getInt("ResolutionHeigth"));


                String str2 = String.format(Locale.ENGLISH,"%d*%d",mainStreamInfo.getInt("ResolutionWidth"),mainStreamInfo.getInt("ResolutionHeigth"));
                if (str.equals(str2)){
                    return tmp;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<String> resolutionArr(){
        List<String> arr = new ArrayList<>();
        // The main stream lists every capability resolution. Sub stream 1 uses
        // SubStreamCapabilityList and sub stream 2 uses SecondStreamCapabilityList, both taken
        // from the capability entry that matches the main stream's resolution.
        if (curStreamID==_main_stream_id){

            try {
                JSONObject mainStreamCapList = capacityInfo.getJSONObject("MainStreamCapabilityList");
                JSONArray mainStreamCapArr = mainStreamCapList.getJSONArray("MainStreamCapability");
                for (int i=0;i<mainStreamCapArr.length();i++){
                    JSONObject tmp = mainStreamCapArr.getJSONObject(i);
                    String str = String.format(Locale.ENGLISH,"%d*%d",tmp.getInt("ResolutionWidth"),tmp.getInt("ResolutionHeigth"));
                    // Entries are added one by one, so an error partway through the loop leaves a
                    // partial list rather than an empty one.
                    arr.add(str);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        else if (curStreamID==_sub1_stream_id){
            try {
                JSONObject curMainStreamCapInfo = curMainStreamCapability();
                // With no matching main-stream entry, sub streams get an empty choice list.
                if (curMainStreamCapInfo == null) return arr;
                JSONObject subStreamCapList = curMainStreamCapInfo.getJSONObject("SubStreamCapabilityList");
                JSONArray subStreamCapArr = subStreamCapList.getJSONArray("StreamCapability");
                for (int i=0;i<subStreamCapArr.length();i++){
                    JSONObject tmp = subStreamCapArr.getJSONObject(i);
                    String str = String.format(Locale.ENGLISH,"%d*%d",tmp.getInt("ResolutionWidth"),tmp.getInt("ResolutionHeigth"));
                    arr.add(str);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else if (curStreamID==_sub2_stream_id){
            try {
                JSONObject curMainStreamCapInfo = curMainStreamCapability();
                if (curMainStreamCapInfo == null) return arr;
                JSONObject subStreamCapList = curMainStreamCapInfo.getJSONObject("SecondStreamCapabilityList");
                JSONArray subStreamCapArr = subStreamCapList.getJSONArray("StreamCapability");
                for (int i=0;i<subStreamCapArr.length();i++){
                    JSONObject tmp = subStreamCapArr.getJSONObject(i);
                    String str = String.format(Locale.ENGLISH,"%d*%d",tmp.getInt("ResolutionWidth"),tmp.getInt("ResolutionHeigth"));
                    arr.add(str);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        return arr;
    }


    public String saveParam() {
        JSONObject streamInfo =null;
        String streamXML =null;
        if (curStreamID==_main_stream_id){
            streamInfo = mainStreamInfo;
            streamXML = mainStreamXML;
        }
        else if (curStreamID==_sub1_stream_id){
            streamInfo =subStream1Info;
            streamXML = subStream1XML;


        }else if (curStreamID==_sub2_stream_id){
            streamInfo =subStream2Info;
            streamXML = subStream2XML;

        }
        // Starts from the XML captured by updateStreamInfo for the current stream and replaces tag
        // contents in the order listed.
        StringBuffer xmlStringBuf = new StringBuffer(streamXML);
        // keyFrameInterval has no setter in this class, so its value is written back exactly as it
        // was received.
        final List<String> sortArr = Arrays.asList("StreamType","VideoCodecType","ResolutionWidth","ResolutionHeigth","FrameRate","BitrateType","Bitrate","FixedQuality","keyFrameInterval");


        for (final String key:sortArr){
            try {
                // A key that appears in the XML but is missing from the JSON throws here; that tag
                // keeps its original text and the loop continues with the next key.
                xmlStringBuf = replaceValueForKey(streamInfo, xmlStringBuf, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return xmlStringBuf.toString();
    }
    /**
     * The parameter shadows the field of the same name and is whichever stream object saveParam
     * passes. Only the first occurrence of the tag is replaced. Keys absent from the XML are left
     * alone.
     */
    private StringBuffer replaceValueForKey(JSONObject mainStreamInfo,StringBuffer xmlStringBuf,String ss) throws JSONException {
        String str1 = String.format(Locale.ENGLISH,"<%s>",ss);
        String str2 = String.format(Locale.ENGLISH,"</%s>",ss);
        int fromInd1 = xmlStringBuf.indexOf(str1);
        int endInd1 = xmlStringBuf.indexOf(str2);
        if (fromInd1<0){
            return xmlStringBuf;
        }
        // Replaces everything from the start of the opening tag to the end of the closing tag; for
        // example, <Bitrate>512</Bitrate> with a stored 1024 becomes <Bitrate>1024</Bitrate>,
        // since getString converts numbers to text.
        return xmlStringBuf.replace(fromInd1,endInd1+str2.length(),str1+ mainStreamInfo.getString(ss)+str2);

        //<StreamType>VideoAndAudio</StreamType>
    }

}
