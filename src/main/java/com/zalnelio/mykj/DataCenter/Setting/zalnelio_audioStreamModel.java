/*
 * Edits a device's audio stream settings and its intercom mode, each kept as a JSON object.
 * Integer constants map to the string values stored in the JSON, and the two localized label lists
 * are ordered so that a list position equals the matching constant. saveParam patches the edited
 * audio values back into the original XML, while intercomSaveParam builds a fresh XML document
 * from the intercom mode. setAudioStreamInfo must run before the audio accessors; the intercom
 * methods need setIntercomModeInfo, except speakType, which has a fallback for null.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_audioStreamModel {
    /**
     * Talk is written as "HalfDuplex" and phone as "FullDuplex".
     */
    public static final int  zalnelio_SpeakType_talk = 1;
    public static final int  zalnelio_SpeakType_phone = 0;

    public static final int  zalnelio_audioMethod_line_in = 0;
    public static final int  zalnelio_audioMethod_microphone = 1;

    String originXML;
    public JSONObject audioStreamInfo;
    JSONObject intercomModeInfo;
    Context m_context;
    public List<String> audioMethodArr;
    public List<String> speakTypeArr;

    public zalnelio_audioStreamModel(Context context){
        this.m_context = context;
        // Position 0 is the line-in label and position 1 the microphone label, matching
        // zalnelio_audioMethod_line_in and zalnelio_audioMethod_microphone.
        this.audioMethodArr = Arrays.asList(m_context.getString(R.string.device_setting_audio_mothod_linein),this.m_context.getString(R.string.device_setting_audio_mothod_microphone));
        // Position 0 is phone and position 1 is talk, matching the values of the speak-type
        // constants.
        this.speakTypeArr = Arrays.asList(context.getString(R.string.speak_type_phone),context.getString(R.string.speak_type_talk));
    }

    public void setAudioStreamInfo(String originXML, JSONObject audioInfo){
        this.originXML = originXML;
        this.audioStreamInfo = audioInfo;
    }
    public void setIntercomModeInfo(JSONObject intercomModeInfo){
        this.intercomModeInfo = intercomModeInfo;

    }
    int audioMethod;
    /**
     * Values other than the two method constants change nothing.
     */
    public void setAudioMethod(int method){
       if (method==zalnelio_audioMethod_line_in){
           try {
               this.audioStreamInfo.put("AudioInMethod","line-in");
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }else if (method==zalnelio_audioMethod_microphone){
           try {
               this.audioStreamInfo.put("AudioInMethod","microphone");
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
    }
    public void setAudioInVolume(int volume){
        try {
            this.audioStreamInfo.put("AudioInVolume",volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setAudioOutVolume(int volume){
        try {
            this.audioStreamInfo.put("AudioOutVolume",volume);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void setSpeakType(int type){
        if (type==zalnelio_SpeakType_phone){
            try {
                this.intercomModeInfo.put("IntercomMode","FullDuplex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if (type==zalnelio_SpeakType_talk){
            try {
                this.intercomModeInfo.put("IntercomMode","HalfDuplex");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Returns talk when no intercom object was set and for any mode other than "FullDuplex", so
     * only "FullDuplex" maps to phone.
     */
    public int speakType(){
        if (intercomModeInfo==null){
            return zalnelio_SpeakType_talk;
        }
        try {
            if (intercomModeInfo.getString("IntercomMode").equals("FullDuplex")){
                return zalnelio_SpeakType_phone;
            }
            return zalnelio_SpeakType_talk;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_SpeakType_talk;
    }
    /**
     * Any present value other than "microphone" reads as line-in, but a missing key falls back to
     * microphone.
     */
    public int audioMethod(){

        try {
            if (audioStreamInfo.getString("AudioInMethod").equals("microphone")){
                return zalnelio_audioMethod_microphone;
            }
            return zalnelio_audioMethod_line_in;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return zalnelio_audioMethod_microphone;
    }
    public String audioCodec(){
        try {
            return this.audioStreamInfo.getString("AudioInCodec");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
    public int audioInVolume(){
        try {
            return audioStreamInfo.getInt("AudioInVolume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public int audioOutVolume(){
        try {
            return audioStreamInfo.getInt("AudioOutVolume");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
    public String saveParam() {

        StringBuffer xmlStringBuf = new StringBuffer(originXML);
        // AudioInCodec has no setter, so it is written back as read. Tags missing from the XML are
        // skipped, and a key the JSON lacks keeps its original text.
        final List<String> sortArr = Arrays.asList("AudioInMethod","AudioInCodec","AudioInVolume","AudioOutVolume");


        for (final String key:sortArr){
            try {
                xmlStringBuf = replaceValueForKey(audioStreamInfo, xmlStringBuf, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return xmlStringBuf.toString();
    }
    public String intercomSaveParam(){
        //<DeviceIntercomMode Version="1.0"><IntercomMode>HalfDuplex</IntercomMode></DeviceIntercomMode>
        try {
            // Returns an empty string if IntercomMode is missing.
            String xmlStr=String.format(Locale.ENGLISH,"<DeviceIntercomMode Version=\"1.0\"><IntercomMode>%s</IntercomMode></DeviceIntercomMode>",intercomModeInfo.getString("IntercomMode"));
            return  xmlStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";

    }
    private StringBuffer replaceValueForKey(JSONObject audioStreamInfo, StringBuffer xmlStringBuf, String ss) throws JSONException {
        String str1 = String.format(Locale.ENGLISH,"<%s>",ss);
        String str2 = String.format(Locale.ENGLISH,"</%s>",ss);
        int fromInd1 = xmlStringBuf.indexOf(str1);
        int endInd1 = xmlStringBuf.indexOf(str2);
        if (fromInd1<0){
            return xmlStringBuf;
        }
        // Only the first occurrence of the tag is replaced, from the start of its opening tag to
        // the end of its closing tag.
        return xmlStringBuf.replace(fromInd1,endInd1+str2.length(),str1+ audioStreamInfo.getString(ss)+str2);

        //<StreamType>VideoAndAudio</StreamType>
    }
}
