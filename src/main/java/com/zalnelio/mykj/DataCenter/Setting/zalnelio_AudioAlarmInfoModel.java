/*
 * Holds a device's audio-alarm settings as one of two JSON layouts, together with the XML text
 * they were read from, and writes edits back into that XML. Each accessor checks the V1 object
 * first and falls back to the older one, so a non-null V1 object always wins, and each layout uses
 * its own key names, such as AudioVolume against Volume. The delay is exchanged with callers as an
 * index into delayArr, while the JSON holds seconds. Call a set...Info method before saveParam,
 * because saveParam edits the stored originXML in place.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_AudioAlarmInfoModel {
    /**
     * Indices into delayArr, not seconds; setDelay and delay convert between these and the 5, 10,
     * 20 or 30 seconds kept in the JSON.
     */
    public static final int zalnelio_AudioAlarmDelay_5s  = 0;
    public static final int zalnelio_AudioAlarmDelay_10s = 1;
    public static final int zalnelio_AudioAlarmDelay_20s = 2;
    public static final int zalnelio_AudioAlarmDelay_30s = 3;
    
    public JSONObject audioAlarmInfo;
    public JSONObject audioAlarmInfoV1;
    public List<String> delayArr;
    /**
     * Shared by both setters, so whichever of them ran last supplies the XML that saveParam edits.
     */
    String originXML;

    Context m_context;
    /**
     * Maps the type keys the device reports to localized labels; keys not in this map are shown
     * unchanged by the describing methods.
     */
    Map<String, String> audioTypeDict = new HashMap<>();
    
    public zalnelio_AudioAlarmInfoModel(Context context) {
        m_context = context;
        // Order must match the delay index constants, so position 2 is the label for
        // zalnelio_AudioAlarmDelay_20s.
        delayArr = Arrays.asList("5s", "10s", "20s", "30s");

        audioTypeDict.put("alarm", m_context.getString(R.string.device_setting_audio_alarm_type_alarm));
        audioTypeDict.put("dog", m_context.getString(R.string.device_setting_audio_alarm_type_dog));
        audioTypeDict.put("warning area", m_context.getString(R.string.device_setting_audio_alarm_type_warning_area));
        audioTypeDict.put("monitoring area", m_context.getString(R.string.device_setting_audio_alarm_type_monitoring_area));
        audioTypeDict.put("welcome", m_context.getString(R.string.device_setting_audio_alarm_type_welcome));
        audioTypeDict.put("Deep Water Warning", m_context.getString(R.string.device_setting_audio_alarm_type_deep_water_warning));
        audioTypeDict.put("Private territory", m_context.getString(R.string.device_setting_audio_alarm_type_private_territory));
        audioTypeDict.put("danger zone", m_context.getString(R.string.device_setting_audio_alarm_type_danger_zone));
        audioTypeDict.put("Valuable objects", m_context.getString(R.string.device_setting_audio_alarm_type_valuable_objects));
        audioTypeDict.put("High Warning", m_context.getString(R.string.device_setting_audio_alarm_type_high_warning));
        audioTypeDict.put("Private Parking", m_context.getString(R.string.device_setting_audio_alarm_type_private_parking));
        audioTypeDict.put("custom", m_context.getString(R.string.device_setting_audio_alarm_type_custom));
    }
    
    public void setAudioAlarmInfo(String originXML, JSONObject audioAlarmInfo) {
        this.originXML = originXML;
        this.audioAlarmInfo = audioAlarmInfo;
    }

    /**
     * Once this is given a non-null object, every getter, setter and saveParam uses the V1 keys
     * and ignores audioAlarmInfo.
     */
    public void setAudioAlarmInfoV1(String originXML, JSONObject audioAlarmInfo) {
        this.originXML = originXML;
        this.audioAlarmInfoV1 = audioAlarmInfo;
    }

    public void setEnable(boolean enable) {
        try {
            if (audioAlarmInfoV1 != null) {
                audioAlarmInfoV1.put("Enable", enable);
            } else if (audioAlarmInfo != null) {
                audioAlarmInfo.put("Enable", enable);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The same volume lands under AudioVolume in the V1 layout and under Volume in the older one;
     * nothing is written when neither object is set.
     */
    public void setVolume(int value) {
        try {
            if (audioAlarmInfoV1 != null) {
                audioAlarmInfoV1.put("AudioVolume", value);
            } else if (audioAlarmInfo != null) {
                audioAlarmInfo.put("Volume", value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * An index outside 0 to 3 matches no case and leaves the stored delay unchanged.
     */
    public void setDelay(int index) {
        try {
            if (audioAlarmInfoV1 != null) {
                switch (index) {
                    case zalnelio_AudioAlarmDelay_5s:
                        audioAlarmInfoV1.put("AudioOutputDelay", 5);
                        break;
                    case zalnelio_AudioAlarmDelay_10s:
                        audioAlarmInfoV1.put("AudioOutputDelay", 10);
                        break;
                    case zalnelio_AudioAlarmDelay_20s:
                        audioAlarmInfoV1.put("AudioOutputDelay", 20);
                        break;
                    case zalnelio_AudioAlarmDelay_30s:
                        audioAlarmInfoV1.put("AudioOutputDelay", 30);
                        break;
                }
            } else if (audioAlarmInfo != null) {
                switch (index) {
                    case zalnelio_AudioAlarmDelay_5s:
                        audioAlarmInfo.put("Delay", 5);
                        break;
                    case zalnelio_AudioAlarmDelay_10s:
                        audioAlarmInfo.put("Delay", 10);
                        break;
                    case zalnelio_AudioAlarmDelay_20s:
                        audioAlarmInfo.put("Delay", 20);
                        break;
                    case zalnelio_AudioAlarmDelay_30s:
                        audioAlarmInfo.put("Delay", 30);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAudioType(String audioName) {
        try {
            if (audioAlarmInfoV1 != null) {
                audioAlarmInfoV1.put("PeopleAudioType", audioName);
            } else if (audioAlarmInfo != null) {
                audioAlarmInfo.put("Type", audioName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when neither object is set or when the Enable key is missing or not a boolean.
     */
    public boolean enable() {
        if (audioAlarmInfo == null && audioAlarmInfoV1 == null) {
            return false;
        }
        
        try {
            if (audioAlarmInfoV1 != null) {
                return audioAlarmInfoV1.getBoolean("Enable");
            } else if (audioAlarmInfo != null) {
                return audioAlarmInfo.getBoolean("Enable");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
     
        return false;
    }
    
    /**
     * A missing key leaves delayV at 0, so the result falls to the 5-second index.
     */
    public int delay() {
        int delayV = 0;
        try {
            if (audioAlarmInfoV1 != null) {
                delayV = audioAlarmInfoV1.getInt("AudioOutputDelay");
            } else if (audioAlarmInfo != null) {
                delayV = audioAlarmInfo.getInt("Delay");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Rounds up to the next step: 15 seconds gives index 2 (20s), 7 gives index 1, and
        // anything above 20, for example 60, gives index 3.
        if (delayV <= 5) {
            return zalnelio_AudioAlarmDelay_5s;
        } else if (delayV <= 10) {
            return zalnelio_AudioAlarmDelay_10s;
        } else if (delayV <= 20) {
            return zalnelio_AudioAlarmDelay_20s;
        } else {
            return zalnelio_AudioAlarmDelay_30s;
        }
    }
    
    /**
     * Returns 0 when neither object is set or the volume key is missing.
     */
    public int volume() {
        try {
            if (audioAlarmInfoV1 != null) {
                return audioAlarmInfoV1.getInt("AudioVolume");
            } else if (audioAlarmInfo != null) {
                return audioAlarmInfo.getInt("Volume");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
     
        return 0;
    }

    /**
     * Returns the raw device key, not the label; falls back to "alarm" when neither object is set
     * or the key is missing.
     */
    public String audioType() {
        try {
            if (audioAlarmInfoV1 != null) {
                return audioAlarmInfoV1.getString("PeopleAudioType");
            } else if (audioAlarmInfo != null) {
                return audioAlarmInfo.getString("Type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "alarm";
    }
    
    /**
     * Same key lookup as audioType, then turned into a label; for example "dog" gives the
     * localized dog string, while a key outside the map is returned as it is.
     */
    public String audioTypeDescrib() {
        String key = "alarm";
        try {
            if (audioAlarmInfoV1 != null) {
                key = audioAlarmInfoV1.getString("PeopleAudioType");
            } else if (audioAlarmInfo != null) {
                key = audioAlarmInfo.getString("Type");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
     
        if (!audioTypeDict.containsKey(key)) {
            return key;
        }
        
        return audioTypeDict.get(key);
    }
    
    /**
     * Keeps input order and length, one label per key, passing unknown keys through unchanged.
     */
    public List<String> audioAlarmTypeDescribList(List<String> keys) {
        List<String> describList = new ArrayList<>();
        for (String key : keys) {
            if (!audioTypeDict.containsKey(key)) {
                describList.add(key);
                continue;
            }
            
            describList.add(audioTypeDict.get(key));
        }
        
        return describList;
    }

    /**
     * Returns an empty string when no settings object was set.
     */
    public String saveParam() {
        if (this.audioAlarmInfo == null && this.audioAlarmInfoV1 == null) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(originXML);
        if (this.audioAlarmInfoV1 != null) {
            // Only these elements are rewritten; every other part of originXML keeps its original
            // text.
            List<String> retainKeys = Arrays.asList("Enable", "PeopleAudioType", "CarAudioType", "FireAudioType",
                    "CryScreamAudioType", "PassengerInAudioType", "PassengerOutAudioType", "IntelligenceTrackAudioType",
                    "AudioOutputDelay", "AudioVolume");
            for (String key : retainKeys) {
                try {
                    // A key missing from the JSON throws here and is skipped, so the remaining
                    // keys are still written.
                    buffer = replaceValueForKey(this.audioAlarmInfoV1, buffer, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            List<String> retainKeys = Arrays.asList("Enable", "Type", "Delay", "Volume");
            for (String key : retainKeys) {
                try {
                    buffer = replaceValueForKey(this.audioAlarmInfo, buffer, key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String str = buffer.toString();
        return str;
    }

    /**
     * Replaces the span from the first bare opening tag to the first closing tag with a rebuilt
     * element, for example Volume 7 gives "<Volume>7</Volume>". The buffer is changed in place and
     * returned.
     */
    private StringBuffer replaceValueForKey(JSONObject audioAlarmInfo, StringBuffer buffer, String key) throws JSONException {
        String beignKey = String.format(Locale.ENGLISH,"<%s>", key);
        String endKey = String.format(Locale.ENGLISH,"</%s>", key);
        int startIndex = buffer.indexOf(beignKey);
        // An opening tag with attributes does not match "<key>", so such an element is left
        // untouched.
        if (startIndex < 0) {
            return buffer;
        }

        int endIndex = buffer.indexOf(endKey);
        // getString runs before replace, so a missing key throws without changing the buffer.
        return buffer.replace(startIndex, endIndex + endKey.length(), beignKey + audioAlarmInfo.getString(key) + endKey);
    }
}
