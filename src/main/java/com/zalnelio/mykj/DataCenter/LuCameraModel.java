/*
 * Holds one camera's identity, credentials, list-ordering state and capability data, and answers
 * feature questions from that data. Records are built from a locally saved JSON dictionary (the
 * JSON constructor), from a server dictionary (initWithDict, which goes through init), or directly
 * through init. Capability answers read the deviceCap JSON tree, the deviceInfo map filled by
 * setDeviceInfo, and the simpleDeviceCap map filled by setSimpleDeviceCap, so these answers depend
 * on which of those has been set. The static g_maxIndex is shared by every instance and gives new
 * records an orderIndex above all others seen. compareTo sorts records by orderIndex from high to
 * low.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;
import android.content.Intent;

import com.welteren.gcd10000.core.entity.ImageQualityVO;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_4GCardInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_AlarmInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_CarDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_CryDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_IRCutInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_NetCardInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PIRDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PTZConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PeopleTrackInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonDetectPlanModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerManageModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_SleepControlModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_TimeInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_audioStreamModel;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuCameraModel implements Serializable, Comparable<LuCameraModel> {
    /**
     * These JSON key names are used both by toJsonObject when writing and by the JSON constructor
     * when reading, so renaming one breaks the reading of data that was saved earlier.
     */
    private static final String g_devIdKey = "g_devIdKey";
    private static final String g_camAliasKey = "g_camAliasKey";
    private static final String g_camUsernameKey = "g_camUsernameKey";
    private static final String g_camPwdKey = "g_camPwdKey";
    private static final String g_orderIndexKey = "g_orderIndexKey";
    private static final String g_privacyKey = "g_privacyKey";
    private static final String g_ontopIndexKey = "g_ontopIndexKey";
    private static final String g_subscribStateKey = "g_subscribStateKey";
    private static final String g_pushSubKey = "g_pushSubKey";
    private static final String g_devTypeKey = "g_devTypeKey";
    /**
     * Device type codes stored in devType. The JSON constructor falls back to LuDeviceType_ipc
     * when no type was saved, and isLiteosDevice matches only LuDeviceType_liteos and
     * LuDeviceType_bat_doorbell.
     */
    public static final int LuDeviceType_ipc = 1;
    public static final int LuDeviceType_nvr = 2;
    public static final int LuDeviceType_dvr = 3;
    public static final int LuDeviceType_full = 4;
    public static final int LuDeviceType_alarm = 5;
    public static final int LuDeviceType_liteos = 6;
    public static final int LuDeviceType_bat_camera = 7;    //liteos电池摄像头
    public static final int LuDeviceType_bat_doorbell = 8;    //liteos电池门铃
    public static final int LuDeviceType_liteos_v2 = 9;
    public static final int LuDeviceType_other = 10;//其他，未知

    public static final int LiteosSettingCmd_openTalk = 0x100;
    public static final int LiteosSettingCmd_closeTalk = 0x101;
    public static final int LiteosSettingCmd_getSubkey = 0x04;
    public static final int LiteosSettingCmd_getDevInfo = 0x200;
    public static final int LiteosSettingCmd_setDevInfo = 0x201;
    public static final int LiteosSettingCmd_modifyPwd = 0x202;
    public static final int LiteosSettingCmd_hFlip = 0x203;
    public static final int LiteosSettingCmd_vFlip = 0x204;
    public static final int LiteosSettingCmd_getPIRInfo = 0x205;
    public static final int LiteosSettingCmd_setPIRInfo = 0x206;
    public static final int LiteosSettingCmd_resetDevice = 0x207;
    public static final int LiteosSettingCmd_formatSD = 0x208;
    public static final int LiteosSettingCmd_getLEDLight = 0x20a;  //获取电池摄像头LED
    public static final int LiteosSettingCmd_setLEDLight = 0x20b;//设置电池摄像头LED
    public static final int LiteosSettingCmd_searchDatelist = 0x300;
    public static final int LiteosSettingCmd_searchDayRecord = 0x301;
    public static final int LiteosSettingCmd_playSDByID = 0x302;
    public static final int LiteosSettingCmd_playSDByName = 0x303;
    public static final int LiteosSettingCmd_stopPlaySD = 0x304;
    public static final int LiteosSettingCmd_getSDFileThumb = 0x324;

    public static final int LiteosSettingCmd_ptz = 0x270;

    public static final int LiteosSettingCmd_playSiren = 0x211;
    public static final int LiteosSettingCmd_stopSiren = 0x212;
    public static final int LiteosSettingCmd_setLampState = 0x214;
    public static final int LiteosSettingCmd_getLampState = 0x218;
    public static final int LiteosSettingCmd_changeStream = 0x217;
    public static final int LiteosSettingCmd_getDuaLed = 0x219;    //获取电池摄像头灯状态(双色灯)
    public static final int LiteosSettingCmd_setDuaLed = 0x21a;    //设置电池摄像头灯状态(双色灯)
    /**
     * Highest orderIndex seen by any instance, kept across all instances. The JSON constructor and
     * init raise it, and init hands out ++g_maxIndex when no positive index is given, so a new
     * device gets an index above every existing one and sorts first.
     */
    private static int g_maxIndex = 0;

    public static final String g_defaultCameraPwd = "admin";
    public String username = "admin";

    public String devId = null;
    public String camAlias = "";
    public String camPwd = "admin";
    public String previewPath = null;
    public int devType;
    /**
     * Filled only by setDeviceInfo with the keys channel, model, vendor, serial_no, version and
     * dev_type. Values can be null when the intent lacks an extra. Stays null until setDeviceInfo
     * runs, and the isDVR, isNVR and isHVR checks then return false.
     */
    public Map<String, String> deviceInfo;
    //通道数
    public int channelNum = 1;
    //是不是为二次认证类型
    public boolean needAuth2 = false;
    //二次认证时需要验证的scode
    public String scode = null;
    //隐私模式
    public boolean isPrivacy = true;
    //top自定义
    public int ontopIndex = 0;
    //是否开启推送
    public boolean isSubscribed = false;
    //推送密钥
    public String pushSubkey = null;
    //是否支持推送服务
    public boolean supportPush = false;
    //设备消息数量和未读消息数量
    public int msgCount = 0;
    public int newMsgCount = 0;
    //设备排序（从大到小）
    public int orderIndex = 0;
    //消息加密密钥
    public String encrypt = null;
    //服务器返回的设备信息
    public JSONObject serverInfo = null;
    //服务器返回的自定义属性
    public JSONObject customAttrDict = null;
    //设备能力
    public JSONObject deviceCap = null;
    /**
     * Set only by setSimpleDeviceCap, and holds only the "ptz" entry that supportPTZ reads. Stays
     * null until that call.
     */
    private Map<String, String> simpleDeviceCap;
    /**
     * Per-channel image quality keyed by the channel number as a decimal string, for example "0".
     * Filled by setVideoQualityMap and read or changed by videoQualityForChannel and
     * setVideoQualityForChannel.
     */
    private Map<String, ImageQualityVO> videoQualityMap = new HashMap<String, ImageQualityVO>();

    //镜像模式
    public String mirrorMode = "disable";
    //红外设置
    public zalnelio_IRCutInfoModel ircutModel = null;
    //云台设置
    public zalnelio_PTZConfigModel ptzModel = null;
    //时间设置
    public zalnelio_TimeInfoModel timeInfoModel = null;
    // 4G卡信息
    public zalnelio_4GCardInfoModel cardInfoModel = null;
    // 无线网络
    public zalnelio_NetCardInfoModel wirelessModel = null;
    // 报警设置
    public zalnelio_AlarmInfoModel alarmModel = null;
    // 人形检测
    public zalnelio_PeopleDetectInfoModel peopleDetectModel = null;
    // 人形追踪
    public zalnelio_PeopleTrackInfoModel peopleTrackModel = null;
    // 电源
    public zalnelio_PowerConfigModel powerConfigModel = null;
    // 电源管理
    public zalnelio_PowerManageModel powerManageModel = null;
    // 睡眠控制
    public zalnelio_SleepControlModel sleepColtrolModel = null;
    //音频流
    public zalnelio_audioStreamModel audioStreamModel = null;
    // pir检测
    public zalnelio_PIRDetectInfoModel pirDetectModel = null;
    // 车辆检测
    public zalnelio_CarDetectInfoModel carDetectModel = null;
    // 哭声检测
    public zalnelio_CryDetectInfoModel cryDetectModel = null;
    // 多边形区域配置
    public zalnelio_PolygonConfigModel polygonCfgModel = null;
    // 区域检测计划
    public zalnelio_PolygonDetectPlanModel polygonPlanModel = null;

    /**
     * Leaves fields at their declared defaults. Callers are expected to follow with init or
     * initWithDict, which is where the setting sub-models get created.
     */
    public LuCameraModel() {

    }


    /**
     * Restores a record from the dictionary written by toJsonObject. The keys are read in order
     * inside one try block. If a key is missing, getString or getInt throws, the remaining fields
     * keep their defaults, and the exception is dropped. initModels still runs afterwards, so the
     * sub-models exist even then.
     */
    public LuCameraModel(Context context, JSONObject devDict) {
        try {
            // The alias is also written to LuDefaultSetting, keyed by devId, so other lookups by
            // device id see the same name.
            this.devId = devDict.getString(g_devIdKey);
            this.camAlias = devDict.getString(g_camAliasKey);
            LuDefaultSetting.setAliasForDevid(context, this.devId, this.camAlias);
            this.camPwd = devDict.getString(g_camPwdKey);
            this.username = devDict.getString(g_camUsernameKey);
            this.orderIndex = devDict.getInt(g_orderIndexKey);
            this.isPrivacy = devDict.getBoolean(g_privacyKey);
            this.ontopIndex = devDict.getInt(g_ontopIndexKey);
            this.isSubscribed = devDict.getBoolean(g_subscribStateKey);
            // Keeps the shared maximum at or above every loaded index, so a device added later
            // through init gets a higher index. For example, loading indexes 3 and 7 leaves
            // g_maxIndex at 7, and the next auto-assigned index is 8.
            if (this.orderIndex > g_maxIndex) {
                g_maxIndex = this.orderIndex;
            }
            // channelNum is not part of the saved dictionary. It comes from the per-device value
            // that setDeviceInfo stores in LuDefaultSetting.
            this.channelNum = LuDefaultSetting.getChannelNumberForDevice(context, this.devId);
            // Dictionaries saved without a type key are treated as IPC devices.
            if (devDict.has(g_devTypeKey)) {
                this.devType = devDict.getInt(g_devTypeKey);
            } else {
                this.devType = LuDeviceType_ipc;
            }
            if (devDict.has(g_pushSubKey)) {
                this.pushSubkey = devDict.getString(g_pushSubKey);
            }
            // The preview path is rebuilt rather than stored. identifyForDevid(devId, 0) gives
            // "devId_0", so a device "ABC" gets PREVIEW_FILE_PATH followed by "ABC_0".
            this.previewPath = LuFileManager.PREVIEW_FILE_PATH + identifyForDevid(this.devId, 0);
        } catch (JSONException e) {
        }
        // Runs after the try block, so the sub-models are created even when reading the dictionary
        // failed partway.
        this.initModels(context);
    }

    /**
     * Applies a server device dictionary. It goes through init first, then sets the encryption
     * key, serverInfo, the second-auth code and the custom attributes in attr5, which override the
     * privacy and on-top values that init loaded from local settings. Each step has its own try
     * block, so one missing field does not stop the later steps.
     */
    public void initWithDict(Context context, JSONObject dict) {
        // 从服务器获取的设备信息，会覆盖本地数据
        try {
            // If any of these five keys (or "id" or "dtype") is missing, the exception skips the
            // whole init call. devId, alias and password then keep their previous values, and
            // initModels does not run from here.
            String _devId = dict.getString("did");
            String _alias = dict.getString("alias");
            String _username = dict.getString("username");
            String _pwd = dict.getString("pwd");
            // An empty server username is replaced by the class default. The server "id" becomes
            // the order index, and init only auto-assigns an index when this value is zero or
            // negative.
            init(context, _devId, _alias, _username.length() == 0 ? "admin" : _username, _pwd, dict.getInt("id"), dict.getInt("dtype"));
        } catch (JSONException e) {
        }
        // isNull is true both for an absent key and for a JSON null, so either case leaves encrypt
        // unchanged.
        if (!dict.isNull("encrypt")) {
            try {
                this.encrypt = dict.getString("encrypt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Keeps the whole server dictionary by reference, including the fields not copied into
        // this object.
        this.serverInfo = dict;
        // A non-empty attr1 marks the device as needing a second authentication and stores that
        // code in scode. An empty string leaves needAuth2 and scode as they were.
        if (!dict.isNull("attr1")) {
            try {
                String scode = dict.getString("attr1");
                if (scode.length() > 0) {
                    this.needAuth2 = true;
                    this.scode = scode;
                }
            } catch (JSONException e) {
            }
        }
        try {
            // When attr5 is absent, the custom block is skipped and isPrivacy and ontopIndex keep
            // the values init read from LuDefaultSetting. When attr5 is present, each missing
            // entry resets its field to a default.
            this.customAttrDict = dict.isNull("attr5") ? null : dict.getJSONObject("attr5");

            if (this.customAttrDict != null) {  //自定义属性，用于本地保存一些设备数据
                //是否设置开启隐私模式
                if (!this.customAttrDict.isNull("privacy")) {
                    this.isPrivacy = this.customAttrDict.getBoolean("privacy");
                } else {
                    this.isPrivacy = true;
                }
                //设置ontop
                if (!this.customAttrDict.isNull("ontopindex")) {
                    this.ontopIndex = this.customAttrDict.getInt("ontopindex");
                } else {
                    this.ontopIndex = 0;
                }
                //是否设置了pushSubKey
                if (!this.customAttrDict.isNull("pushSubkey")) {
                    // The literal "error" is treated as no subkey and is stored as null. If attr5
                    // has no pushSubkey entry, the earlier value is kept.
                    this.pushSubkey = this.customAttrDict.getString("pushSubkey");
                    if (this.pushSubkey.equals("error")) {
                        this.pushSubkey = null;
                    }
                }
            }

        } catch (JSONException e) {
            // A type mismatch inside attr5, such as a non-boolean privacy value, resets both
            // fields to the same defaults used for absent entries.
            this.isPrivacy = true;
            this.ontopIndex = 0;
        }
    }

    /**
     * Passing -1 as the index means the record always gets a newly auto-assigned orderIndex from
     * g_maxIndex.
     */
    public void init(Context context, String dev_id, String camAlias, String username, String userPwd, int devType) {
        this.init(context, dev_id, camAlias, username, userPwd, -1, devType);
    }

    /**
     * Sets identity and credentials, assigns the order index, then loads channel count, on-top
     * index, privacy and subscription from LuDefaultSetting by devId, and finally creates the
     * sub-models. devId has to be set first, because every later lookup is keyed by it.
     */
    public void init(Context context, String dev_id, String camAlias, String username, String userPwd, int _g_maxIndex, int devType) {
        this.devId = dev_id;
        this.camAlias = camAlias;
        LuDefaultSetting.setAliasForDevid(context, this.devId, this.camAlias);
        // A null username becomes the class default. An empty string is kept here, and
        // initWithDict replaces it before calling.
        this.username = (username == null ? "admin" : username);
        this.previewPath = LuFileManager.PREVIEW_FILE_PATH + identifyForDevid(this.devId, 0);
        // A value of zero or less asks for a fresh index one above the current maximum. For
        // example, with g_maxIndex at 7, orderIndex becomes 8 and g_maxIndex also becomes 8.
        if (_g_maxIndex <= 0) {
            this.orderIndex = ++g_maxIndex;
        } else {
            this.orderIndex = _g_maxIndex;
        }
        // Only matters for an explicit index. An index of 12 with g_maxIndex at 8 raises the
        // maximum to 12, so later auto-assigned indexes start at 13.
        if (this.orderIndex > g_maxIndex) {
            g_maxIndex = this.orderIndex;
        }
        // A null password is stored as an empty string, so the length check below never meets
        // null.
        this.camPwd = (userPwd == null ? "" : userPwd);
        this.devType = devType;
        // This runs after devType is assigned, because isLiteosDevice reads it. For those device
        // types an empty password is replaced by the username.
        if (this.isLiteosDevice() && this.camPwd.length() == 0) {
            this.camPwd = this.username;
        }
        // These values come from local settings. initWithDict may then overwrite ontopIndex and
        // isPrivacy from the server's attr5.
        this.channelNum = LuDefaultSetting.getChannelNumberForDevice(context, this.devId);
        this.ontopIndex = LuDefaultSetting.getOntopIndexForDevice(context, this.devId);
        this.isPrivacy = LuDefaultSetting.getPrivacyForDevice(context, this.devId);
        this.isSubscribed = LuDefaultSetting.getSubscribStateForDevice(context, this.devId);
        // Every call replaces all sub-models with new instances, so any state held in the earlier
        // ones is dropped.
        this.initModels(context);
    }

    /**
     * Creates only the IR-cut, PTZ, time, wireless, alarm, people detect, people track, sleep and
     * audio-stream models. The 4G card, power, PIR, car, cry and polygon model fields stay null
     * here.
     */
    private void initModels(Context context) {
        this.ircutModel = new zalnelio_IRCutInfoModel(context);
        this.ptzModel = new zalnelio_PTZConfigModel(context);
        this.timeInfoModel = new zalnelio_TimeInfoModel(context);
        this.wirelessModel = new zalnelio_NetCardInfoModel(context);
        this.alarmModel = new zalnelio_AlarmInfoModel(context);
        this.peopleDetectModel = new zalnelio_PeopleDetectInfoModel(context);
        this.peopleTrackModel = new zalnelio_PeopleTrackInfoModel(context);
        this.sleepColtrolModel = new zalnelio_SleepControlModel(context);
        this.audioStreamModel = new zalnelio_audioStreamModel(context);
    }

    /**
     * Writes the fields that the JSON constructor reads back, under the same keys. channelNum and
     * previewPath are left out because the constructor rebuilds them. A JSONException ends the
     * writing early and returns the dictionary as filled so far.
     */
    public JSONObject toJsonObject(Context context) {
        JSONObject dict = new JSONObject();
        try {
            dict.put(g_devIdKey, this.devId);
            dict.put(g_camAliasKey, this.camAlias);
            dict.put(g_camUsernameKey, this.username);
            dict.put(g_camPwdKey, this.camPwd);
            dict.put(g_orderIndexKey, this.orderIndex);
            dict.put(g_privacyKey, this.isPrivacy);
            dict.put(g_ontopIndexKey, this.ontopIndex);
            dict.put(g_subscribStateKey, this.isSubscribed);
            dict.put(g_devTypeKey, this.devType);
            // The key is only written when a subkey exists, matching the constructor, which reads
            // it only when present.
            if (pushSubkey != null) {
                dict.put(g_pushSubKey, this.pushSubkey);
            }
        } catch (JSONException e) {
        }
        return dict;
    }

    /**
     * Online state is not stored here. It is looked up by devId in LuDeviceStateCenter on every
     * call.
     */
    public boolean isOnline() {
        return LuDeviceStateCenter.getInstance().isOnlineForDevID(this.devId);
    }

    /**
     * Returns true only for the state codes 2 and 5 from LuDeviceStateCenter. Any other code,
     * including ones that isOnline reports as not online, gives false here.
     */
    public boolean isOffline() {
        int state = LuDeviceStateCenter.getInstance().stateForDevID(this.devId);
        return (state == 2 || state == 5);
    }

    /**
     * Package-private access to the raw state code that isOffline tests.
     */
    int state() {
        return LuDeviceStateCenter.getInstance().stateForDevID(this.devId);
    }

    /**
     * Builds the list of audio alarm sounds the device offers, in a fixed order. Each flag under
     * AudioAlarmType adds its label only when its string value is exactly "true", which is
     * case-sensitive, unlike most other checks in this class.
     */
    public List<String> audioAlarmTypeList() {
        List<String> list = new ArrayList<String>();
        // "custom" is always the first entry, whatever the capabilities say.
        list.add("custom");
        // With no capability data, a fixed list of custom, alarm and dog is returned.
        if (this.deviceCap == null) {
            list.add("alarm");
            list.add("dog");
            return list;
        }
        // If any object on the path down to AudioAlarmType is missing, the exception handler adds
        // alarm and dog, giving the same result as having no capability data.
        try {
            JSONObject dict = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getJSONObject("AudioAlarmType");
            if (dict.has("Alarm") && dict.getString("Alarm").equals("true")) {
                list.add("alarm");
            }
            if (dict.has("dog") && dict.getString("dog").equals("true")) {
                list.add("dog");
            }
            if (dict.has("warning") && dict.getString("warning").equals("true")) {
                list.add("warning area");
            }
            if (dict.has("monitoring") && dict.getString("monitoring").equals("true")) {
                list.add("monitoring area");
            }
            if (dict.has("welcome") && dict.getString("welcome").equals("true")) {
                list.add("welcome");
            }
            if (dict.has("DeepWater") && dict.getString("DeepWater").equals("true")) {
                list.add("Deep Water Warning");
            }
            if (dict.has("PrivateTerritory") && dict.getString("PrivateTerritory").equals("true")) {
                list.add("Private territory");
            }
            if (dict.has("DangerZone") && dict.getString("DangerZone").equals("true")) {
                list.add("danger zone");
            }
            if (dict.has("ValuableObjects") && dict.getString("ValuableObjects").equals("true")) {
                list.add("Valuable objects");
            }
            if (dict.has("HighWarning") && dict.getString("HighWarning").equals("true")) {
                list.add("High Warning");
            }
            if (dict.has("PrivateParking") && dict.getString("PrivateParking").equals("true")) {
                list.add("Private Parking");
            }
        } catch (JSONException e) {
            // Appended to whatever entries were added before the exception.
            list.add("alarm");
            list.add("dog");
        }
        return list;
    }

    /**
     * Needs both ColorNight and IntelligentNight to be "true" in any letter case. If either key is
     * missing, the exception leaves that value at "FALSE" and the result is false.
     */
    public boolean supportNight() {
        if (this.deviceCap == null) {
            return false;
        }
        String oldColor = "FALSE";
        String newColor = "FALSE";
        try {
            oldColor = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("ColorNight").toUpperCase();
            newColor = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("IntelligentNight").toUpperCase();
        } catch (JSONException e) {
        }
        // For example, ColorNight "true" with IntelligentNight absent gives "TRUE" and "FALSE", so
        // the result is false.
        return (oldColor.equals("TRUE") && newColor.equals("TRUE"));
    }

    /**
     * SmartEvent can be either an object holding per-feature flags or a single string flag. For an
     * object, only its PeopleDetect entry counts. For a string, the string itself is compared with
     * "true" in any letter case.
     */
    public boolean supportPeopleDetect() {
        if (this.deviceCap == null) {
            return false;
        }
        Object object = null;
        try {
            object = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").get("SmartEvent");
        } catch (JSONException e) {
        }
        // getClass is compared exactly, so only a plain JSONObject takes the per-feature branch.
        if (object != null && object.getClass() == JSONObject.class) {
            String support = "FALSE";
            try {
                support = ((JSONObject) object).getString("PeopleDetect").toUpperCase();
            } catch (JSONException e) {
            }
            return support.equals("TRUE");
        } else if (object != null && ((String) object).toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }

    /**
     * Same two-form SmartEvent handling as supportPeopleDetect, but reads the PeopleTrack entry
     * when SmartEvent is an object.
     */
    public boolean supportPeopleTrack() {
        if (this.deviceCap == null) {
            return false;
        }
        Object object = null;
        try {
            object = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").get("SmartEvent");
        } catch (JSONException e) {
        }
        if (object != null && object.getClass() == JSONObject.class) {
            String support = "FALSE";
            try {
                support = ((JSONObject) object).getString("PeopleTrack").toUpperCase();
            } catch (JSONException e) {
            }
            return support.equals("TRUE");
        } else if (object != null && ((String) object).toUpperCase().equals("TRUE")) {
            return true;
        }
        return false;
    }

    /**
     * Multi-channel recorders, as set from deviceInfo dev_type, always report PTZ. Other devices
     * rely on the "ptz" extra stored by setSimpleDeviceCap. deviceCap is not used here.
     */
    public boolean supportPTZ() {
        boolean ret = false;
        if (isMultiChannelDevice()) {
            ret = true;
        } else if (simpleDeviceCap != null) {
            // The match is case-insensitive, so "yes" and "YES" both count. Any other value, such
            // as "no", gives false.
            ret = simpleDeviceCap.get("ptz").toUpperCase().equals("YES");
        }
        return ret;
    }

    /**
     * The H2H and H3H models always use the old UI. For other models, the new UI applies when
     * FunctionList.AppUI is a JSON object. A string value or a missing entry gives false.
     */
    public boolean isNewUI() {
        String model = this.deviceInfo.get("model");
        if (model.equals("H2H") || model.equals("H3H")) {
            return false;
        }
        boolean ret = false;
        if (this.deviceCap != null) {
            try {
                // Only the type of AppUI is checked here, not its contents.
                ret = (this.deviceCap.getJSONObject("FunctionList").get("AppUI").getClass().equals(JSONObject.class));
            } catch (JSONException e) {

            }
        }
        return ret;
    }

    /**
     * Reads FunctionList.ShakingHead, and a missing entry means unsupported. This is the same
     * pattern as the other FunctionList flag getters: the default string is used when the path is
     * missing, and the comparison ignores letter case.
     */
    public boolean isShakHead() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionList").getString("ShakingHead").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Reads FunctionList.Motor, and a missing entry means unsupported.
     */
    public boolean supportMortor() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionList").getString("Motor").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Reads the per-channel PTZ_Advance_Cruise flag under
     * FunctionListAboutChannel.ChannelList.Channel, and a missing entry means unsupported.
     */
    public boolean supportPTZCruise() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("PTZ_Advance_Cruise").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Reads the per-channel PTZ_Advance_Watch flag, and a missing entry means unsupported.
     */
    public boolean supportPTZWatch() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("PTZ_Advance_Watch").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Reads the per-channel MaskDetect flag, and a missing entry means unsupported.
     */
    public boolean supportFaceMaskDetect() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("MaskDetect").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Reads FunctionList.FaceFunction.FaceReco. If either level is missing, the result is
     * unsupported.
     */
    public boolean supportFaceReco() {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                support = deviceCap.getJSONObject("FunctionList").getJSONObject("FaceFunction").getString("FaceReco").toUpperCase();
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Looks up a named entry under FunctionList.Push. The entry can be a plain string flag or an
     * object whose Support string is the flag. An object without Support, or a missing entry,
     * gives false.
     */
    public boolean supportAICapWithName(String paramName) {
        boolean isSupport = false;
        if (this.deviceCap != null) {
            String support = "FALSE";
            try {
                Object param = deviceCap.getJSONObject("FunctionList").getJSONObject("Push").get(paramName);
                // A string entry such as "True" is used directly. Anything else is treated as an
                // object.
                if (param.getClass().equals(String.class)) {
                    support = ((String) param).toUpperCase();
                } else {
                    JSONObject dict = (JSONObject) param;
                    if (dict.has("Support")) {
                        support = dict.getString("Support").toUpperCase();
                    }
                }
            } catch (JSONException e) {
            }
            isSupport = support.equals("TRUE");
        }
        return isSupport;
    }

    /**
     * Uses the numeric AlarmOutCount rather than a flag. For example, a count of 1 gives true,
     * while 0 or a missing key gives false.
     */
    public boolean supportAudible() {
        boolean supportAudible = false;
        if (this.deviceCap != null) {
            try {
                int audioCount = this.deviceCap.getInt("AlarmOutCount");
                if (audioCount > 0) {
                    supportAudible = true;
                }
            } catch (JSONException e) {
            }
        }
        return supportAudible;
    }

    /**
     * Unlike the opt-in flags, the default here is "TRUE". Capability data without the per-channel
     * Audio key counts as supported, and only an explicit non-true value disables it. No
     * capability data at all still gives false.
     */
    public boolean supportAudioParam() {
        boolean support = false;
        if (this.deviceCap != null) {
            // The fallback applied when the path throws. The same default-true pattern is used by
            // AudioAlarm, G711u, AMR, WiredNetwork, Email, FTP and Motion.
            String haveAudio = "TRUE";
            try {
                haveAudio = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("Audio").toUpperCase();
            } catch (JSONException e) {
            }
            support = haveAudio.equals("TRUE");
        }
        return support;
    }

    /**
     * Defaults to supported when FunctionList.AudioAlarm is absent, as long as deviceCap exists.
     */
    public boolean supportAudioAlarm() {
        boolean support = false;
        if (this.deviceCap != null) {
            String audioAlarm = "TRUE";
            try {
                audioAlarm = this.deviceCap.getJSONObject("FunctionList").getString("AudioAlarm").toUpperCase();
            } catch (JSONException e) {
            }
            support = audioAlarm.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads AudioAlarmAudioFormat.G711u, and defaults to supported when that is absent.
     */
    public boolean supportG711U() {
        boolean support = false;
        if (this.deviceCap != null) {
            String g711u = "TRUE";
            try {
                g711u = this.deviceCap.getJSONObject("FunctionList").getJSONObject("AudioAlarmAudioFormat").getString("G711u").toUpperCase();
            } catch (JSONException e) {
            }
            support = g711u.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads AudioAlarmAudioFormat.AMR, and defaults to supported when that is absent.
     */
    public boolean supportAMR() {
        boolean support = false;
        if (this.deviceCap != null) {
            String amr = "TRUE";
            try {
                amr = this.deviceCap.getJSONObject("FunctionList").getJSONObject("AudioAlarmAudioFormat").getString("AMR").toUpperCase();
            } catch (JSONException e) {
            }
            support = amr.equals("TRUE");
        }
        return support;
    }

    /**
     * A missing TimeSnapshot entry is decided by channel count. Single-channel devices are assumed
     * to support it and others are not. With no capability data the result is false.
     */
    public boolean supportTimerSnap() {
        boolean timerSnap = false;
        if (this.deviceCap != null) {
            try {
                timerSnap = this.deviceCap.getJSONObject("FunctionList").getString("TimeSnapshot").toUpperCase().equals("TRUE");
            } catch (JSONException e) {
                // This fallback only runs when the lookup throws. An explicit "false" is kept as
                // false even on a single-channel device.
                if (this.channelNum == 1)
                    timerSnap = true;
            }
        }
        return timerSnap;
    }

    /**
     * Returns false when deviceCap is absent, when the SD entry is missing, or when it is anything
     * but "true" in any letter case.
     */
    public boolean supportSD() {
        if (this.deviceCap != null) {
            try {
                return this.deviceCap.getJSONObject("FunctionList").getString("SD").toUpperCase().equals("TRUE");
            } catch (JSONException e) {
            }
        }
        return false;
    }

    /**
     * Same channel-count fallback as supportTimerSnap, applied to FunctionList.WIFI.
     */
    public boolean supportWiFi() {
        boolean wifi = false;
        if (this.deviceCap != null) {
            try {
                wifi = this.deviceCap.getJSONObject("FunctionList").getString("WIFI").toUpperCase().equals("TRUE");
            } catch (JSONException e) {
                // For example, channelNum 1 with no WIFI key gives true, and channelNum 4 with no
                // WIFI key gives false.
                if (this.channelNum == 1)
                    wifi = true;
            }
        }
        return wifi;
    }

    /**
     * Reads FunctionList.WiredNetwork, and defaults to supported when absent.
     */
    public boolean supportWired() {
        boolean support = false;
        if (this.deviceCap != null) {
            String wired = "TRUE";
            try {
                wired = this.deviceCap.getJSONObject("FunctionList").getString("WiredNetwork").toUpperCase();
            } catch (JSONException e) {
            }
            support = wired.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads FunctionList.Email, and defaults to supported when absent.
     */
    public boolean supportEmail() {
        boolean emailSupport = false;
        if (this.deviceCap != null) {
            String email = "TRUE";
            try {
                email = this.deviceCap.getJSONObject("FunctionList").getString("Email").toUpperCase();
            } catch (JSONException e) {
            }
            emailSupport = email.equals("TRUE");
        }
        return emailSupport;
    }

    /**
     * Reads FunctionList.FTP, and defaults to supported when absent.
     */
    public boolean supportFTP() {
        boolean support = false;
        if (this.deviceCap != null) {
            String ftp = "TRUE";
            try {
                ftp = this.deviceCap.getJSONObject("FunctionList").getString("FTP").toUpperCase();
            } catch (JSONException e) {
            }
            support = ftp.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads the per-channel FaceTemperatureDetect flag, and defaults to unsupported.
     */
    public boolean supportFaceTemperatureDetect() {
        boolean support = false;
        if (this.deviceCap != null) {
            String temp = "FALSE";
            try {
                temp = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("FaceTemperatureDetect").toUpperCase();
            } catch (JSONException e) {
            }
            support = temp.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads the per-channel Motion flag, and defaults to supported when absent.
     */
    public boolean supportMotionAlarm() {
        boolean support = false;
        if (this.deviceCap != null) {
            String temp = "TRUE";
            try {
                temp = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("Motion").toUpperCase();
            } catch (JSONException e) {

            }
            support = temp.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads FunctionList.CorridorMode, and defaults to off.
     */
    public boolean isCorridorMode() {
        boolean support = false;
        if (this.deviceCap != null) {
            String temp = "FALSE";
            try {
                temp = this.deviceCap.getJSONObject("FunctionList").getString("CorridorMode").toUpperCase();
            } catch (JSONException e) {
            }
            support = temp.equals("TRUE");
        }
        return support;
    }

    /**
     * Reads FunctionList.PrivacyConfig, and defaults to unsupported.
     */
    public boolean supportPrivacyConfig() {
        boolean support = false;
        if (this.deviceCap != null) {
            String privacyConfigSupport = "FALSE";
            try {
                privacyConfigSupport = this.deviceCap.getJSONObject("FunctionList").getString("PrivacyConfig").toUpperCase();
            } catch (JSONException e) {

            }
            support = privacyConfigSupport.equals("TRUE");
        }
        return support;
    }

    /**
     * Sleep control is reported through FunctionList.AwakeSchedule, and defaults to unsupported.
     */
    public boolean supportSleepControl() {
        boolean support = false;
        if (this.deviceCap != null) {
            String supportString = "FALSE";
            try {
                supportString = this.deviceCap.getJSONObject("FunctionList").getString("AwakeSchedule").toUpperCase();
            } catch (JSONException e) {

            }
            support = supportString.equals("TRUE");
        }
        return support;
    }

    /**
     * Multi-channel recorders always report fast playback. Other devices read
     * FunctionListAboutChannel.FunctionListSdCard.fast_playback, which sits outside ChannelList,
     * unlike most per-channel flags.
     */
    public boolean supportFastPlayback() {
        if (isMultiChannelDevice()) {
            return true;
        }
        boolean support = false;
        if (this.deviceCap != null) {
            String supportString = "FALSE";
            try {
                supportString = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("FunctionListSdCard").getString("fast_playback").toUpperCase();

            } catch (JSONException e) {

            }
            support = supportString.equals("TRUE");
        }
        return support;
    }

    /**
     * Liteos V2 devices, as decided by LuDataCenter from the device id, count as 4G without
     * checking capabilities. Other devices read FunctionList._4G.
     */
    public boolean is4GDevice() {
        if (isLiteosV2Device()) {
            return true;
        }
        boolean own4G = false;
        if (this.deviceCap != null) {
            String have4G = "FALSE";
            try {
                have4G = this.deviceCap.getJSONObject("FunctionList").getString("_4G").toUpperCase();
            } catch (JSONException e) {
            }
            own4G = have4G.equals("TRUE");
        }
        return own4G;
    }

    /**
     * Liteos V2 devices always report power support. Otherwise FunctionList._4GConfig is read: an
     * object supplies Power.Support, and a string is used as the flag itself.
     */
    public boolean supportPower() {
        if (isLiteosV2Device()) {
            return true;
        }
        boolean isSupport = false;
        if (this.deviceCap != null) {
            Object once = null;
            String support = "FALSE";
            try {
                once = this.deviceCap.getJSONObject("FunctionList").get("_4GConfig");
            } catch (JSONException e) {
            }
            // When _4GConfig is an object but has no Power.Support, support stays "FALSE".
            // equalsIgnoreCase below means "True" and "TRUE" both count.
            if (once != null && once.getClass() == JSONObject.class) {
                try {
                    support = ((JSONObject) once).getJSONObject("Power").getString("Support");
                } catch (JSONException e) {
                }
            } else if (once != null) {
                support = (String) once;
            }
            isSupport = support.equalsIgnoreCase("TRUE");
        }
        return isSupport;
    }

    /**
     * Decided only from the channel count: exactly two channels returns true.
     */
    public boolean isGunBallDevice() {
        return (this.channelNum == 2);
    }

    /**
     * Reads FunctionList.Push.CryDetect as a string. The object form accepted by
     * supportAICapWithName is not handled here, so it gives false.
     */
    public boolean supportCryDetect() {
        boolean support = false;
        if (this.deviceCap != null) {
            String cryDetectSupport = "FALSE";
            try {
                cryDetectSupport = this.deviceCap.getJSONObject("FunctionList").getJSONObject("Push").getString("CryDetect").toUpperCase();
            } catch (JSONException e) {
            }
            support = cryDetectSupport.equals("TRUE");
        }
        return support;
    }

    /**
     * AEC can be an object, in which case only its AppNoAEC entry is read, or a plain string flag.
     * A missing entry or an object without AppNoAEC gives false.
     */
    public boolean supportAEC() {
        boolean own = false;
        if (this.deviceCap != null) {
            Object once = null;
            String aec = "FALSE";
            try {
                once = this.deviceCap.getJSONObject("FunctionList").get("AEC");
            } catch (JSONException e) {
            }
            // Compared case-insensitively after the branch, so "true" from either form counts.
            if (once != null && once.getClass() == JSONObject.class) {
                try {
                    aec = ((JSONObject) once).getString("AppNoAEC");
                } catch (JSONException e) {
                }
            } else if (once != null) {
                aec = (String) once;
            }
            own = aec.toUpperCase().equals("TRUE");
        }
        return own;
    }

    //车辆检测
    public boolean supportCarDetect() {
        boolean support = false;
        // Reads FunctionList.CarDetect, and defaults to unsupported.
        if (this.deviceCap != null) {
            String carDetectSupport = "FALSE";
            try {
                carDetectSupport = this.deviceCap.getJSONObject("FunctionList").getString("CarDetect").toUpperCase();
            } catch (JSONException e) {
            }
            support = carDetectSupport.equals("TRUE");
        }
        return support;
    }

    //动物检测
    public boolean supportAnimalDetect() {
        boolean support = false;
        // The animal detection check reads the FunctionList key PetDetect.
        if (this.deviceCap != null) {
            String PetDetectSupport = "FALSE";
            try {
                PetDetectSupport = this.deviceCap.getJSONObject("FunctionList").getString("PetDetect").toUpperCase();
            } catch (JSONException e) {
            }
            support = PetDetectSupport.equals("TRUE");
        }
        return support;
    }

    //多个osd设置
    public boolean supportMultiOSD() {
        boolean support = false;
        // Reads the per-channel multi_osd flag, and defaults to unsupported.
        if (this.deviceCap != null) {
            String multiOSDDetectSupport = "FALSE";
            try {
                multiOSDDetectSupport = this.deviceCap.getJSONObject("FunctionListAboutChannel").getJSONObject("ChannelList").getJSONObject("Channel").getString("multi_osd").toUpperCase();
            } catch (JSONException e) {
            }
            support = multiOSDDetectSupport.equals("TRUE");
        }
        return support;
    }

    /**
     * 录像计划v2
     */
    public boolean supportRecordPlanV2() {
        boolean support = false;
        // RecordPlanV2 can be a string flag, or an object whose Support string is the flag.
        if (this.deviceCap != null) {
            String os = "FALSE";
            try {
                Object once = this.deviceCap.getJSONObject("FunctionList").get("RecordPlanV2");
                // Anything that is not a String is treated as an object. An object without Support
                // throws and leaves the result false.
                if (once.getClass().equals(String.class)) {
                    os = ((String) once).toUpperCase();
                } else {
                    JSONObject dict = (JSONObject) once;
                    os = dict.getString("Support").toUpperCase();
                }
            } catch (JSONException e) {
            }
            support = os.equals("TRUE");
        }
        return support;
    }

    /**
     * 多边形移动侦测
     */
    public boolean supportPolygonRegion() {
        boolean support = false;
        // Requires FunctionList.DetectRegion to be an object containing PolygonRegion.Support set
        // to "true" in any letter case. A missing level at any depth gives false.
        if (this.deviceCap != null) {
            String os = "FALSE";
            try {
                Object once = this.deviceCap.getJSONObject("FunctionList").getJSONObject("DetectRegion");
                if (once.getClass().equals(JSONObject.class)) {
                    os = ((JSONObject) once).getJSONObject("PolygonRegion").getString("Support").toUpperCase();
                }
            } catch (JSONException e) {
            }
            support = os.equals("TRUE");
        }
        return support;
    }

    /**
     * 设备支持的流
     */
    public int streamCount() {
        // Two streams is the default, both with no capability data and with no StreamCount key. A
        // StreamCount that cannot be read as an int also leaves 2.
        int streamCount = 2;
        if (deviceCap != null) {
            try {
                if (deviceCap.has("StreamCount")) {
                    streamCount = deviceCap.getInt("StreamCount");
                }
            } catch (JSONException e) {

            }
        }
        return streamCount;
    }

    /**
     * dev_type comes from the intent extras stored by setDeviceInfo. The match is exact and
     * case-sensitive against "DVR".
     */
    public boolean isDVRDevice() {
        if (this.deviceInfo == null) {
            return false;
        }
        return this.deviceInfo.get("dev_type").equals("DVR");
    }

    public boolean isNVRDevice() {
        if (this.deviceInfo == null) {
            return false;
        }
        return this.deviceInfo.get("dev_type").equals("NVR");
    }


    public boolean isHVRDevice() {
        if (this.deviceInfo == null) {
            return false;
        }
        return this.deviceInfo.get("dev_type").equals("HVR");
    }

    /**
     * True when dev_type is NVR, DVR or HVR. It returns false until setDeviceInfo has run, which
     * makes supportPTZ and supportFastPlayback fall back to their capability checks.
     */
    public boolean isMultiChannelDevice() {
        return isNVRDevice() || isDVRDevice() || isHVRDevice();
    }

    /**
     * Only the liteos and battery doorbell type codes count. The battery camera and liteos V2
     * codes do not.
     */
    public boolean isLiteosDevice() {
        return this.devType == LuDeviceType_liteos || this.devType == LuDeviceType_bat_doorbell;
    }

    /**
     * Decided by LuDataCenter from the device id, not from devType.
     */
    public boolean isLiteosV2Device() {
        return LuDataCenter.isLiteosV2Device(this.devId);
    }

    /**
     * Requires both a liteos V2 device id and exactly one channel.
     */
    public boolean isG4WSDevice() {
        return this.isLiteosV2Device() && this.channelNum == 1;
    }

    /**
     * Builds the per-channel identifier "devid_channel". Locale.ENGLISH keeps the digits ASCII
     * whatever the device locale is. For example, "ABC" with channel 1 gives "ABC_1".
     */
    public static String identifyForDevid(String devid, int channelId) {
        return String.format(Locale.ENGLISH, "%s_%d", devid, channelId);
    }

    /**
     * Changes only the in-memory password. It is then saved by rewriting the whole local device
     * list taken from LuDataCenter, so the saved data follows whatever that list holds.
     */
    public void setCamPwd(Context context, String camPwd) {
        this.camPwd = camPwd;
        LuDefaultSetting.setLocalDeviceInfo(context, false, LuDataCenter.getInstance().localDeviceList());
    }

    /**
     * Updates the per-device alias entry and then saves the full local device list, in the same
     * way as setCamPwd.
     */
    public void setCamAlias(Context context, String camAlias) {
        this.camAlias = camAlias;
        LuDefaultSetting.setAliasForDevid(context, this.devId, camAlias);
        LuDefaultSetting.setLocalDeviceInfo(context, false, LuDataCenter.getInstance().localDeviceList());
    }

    /**
     * Stores the six device-info extras from the intent as deviceInfo, which replaces any earlier
     * map, and derives channelNum from "channel". All extras are logged first.
     */
    public void setDeviceInfo(Context context, Intent intent) {
        LuLog.d("LuCameraModel", "----------------setDeviceInfo--------begin-------" + this.devId);
        // getExtras is called here without a null check, so the intent is expected to carry
        // extras.
        for (String key : intent.getExtras().keySet()) {
            LuLog.d("LuCameraModel", "key " + key + " value = " + intent.getExtras().get(key));
        }
        LuLog.d("LuCameraModel", "----------------setDeviceInfo--------end-------" + this.devId);
        /**
         * <!-- 通道数 -->
         * <param name="channel" value="0" />
         * <!--型号 -->
         * <param name="model" value="" />
         * <!-- 设备制造商-->
         * <param name="vendor" value="" />
         * <!-- 序列号 -->
         * <param name="serial_no" value="" />
         * <!-- 当前固件版本 -->
         * <param name="version" value="" />
         * <!--设备类型 -->
         * <param name="dev_type" value="" />
         * */
        String channel = intent.getStringExtra("channel");
        String model = intent.getStringExtra("model");
        String vendor = intent.getStringExtra("vendor");
        String serialno = intent.getStringExtra("serial_no");
        String version = intent.getStringExtra("version");
        String devtype = intent.getStringExtra("dev_type");
        // A new map is built on every call, so keys from an earlier call never stay behind.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("channel", channel);
        paramMap.put("model", model);
        paramMap.put("vendor", vendor);
        paramMap.put("serial_no", serialno);
        paramMap.put("version", version);
        paramMap.put("dev_type", devtype);

        this.deviceInfo = paramMap;
        try {
            // The channel count is parsed from the "channel" string extra. For example, "4" gives
            // 4, while a null, empty or non-numeric value is caught and gives 1.
            this.channelNum = Integer.parseInt(channel);
        } catch (Exception e) {
            this.channelNum = 1;
        }
        // Saved per device so that the JSON constructor and init can restore channelNum without
        // the device being queried again.
        LuDefaultSetting.setChannelNumberForDevice(context, this.devId, this.channelNum);
    }

    /**
     * Replaces simpleDeviceCap with a map holding only the "ptz" extra, which may be null if the
     * intent lacks it.
     */
    public void setSimpleDeviceCap(Intent intent) {
        String ptz = intent.getStringExtra("ptz");
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("ptz", ptz);
        simpleDeviceCap = paramMap;
    }

    /**
     * Stores the image quality object from the "imageQuality" extra under the intent's "channel"
     * string. An object that is absent or has no video part is ignored, and any existing entry for
     * that channel is left as it was.
     */
    public void setVideoQualityMap(Intent intent) {
        ImageQualityVO imageQualityVO = (ImageQualityVO) intent.getExtras().get("imageQuality");
        if (imageQualityVO != null && imageQualityVO.getVideo() != null) {
            String channel = intent.getStringExtra("channel");
            // Removing before putting is the same as a plain replace, so each channel keeps at
            // most one entry.
            if (videoQualityMap.containsKey(channel))
                videoQualityMap.remove(channel);
            videoQualityMap.put(channel, imageQualityVO);
        }
    }

    /**
     * Looks the channel up by its decimal string, for example 2 becomes "2", matching the keys
     * written by setVideoQualityMap. Returns 5 when nothing is stored for that channel. Otherwise
     * it parses the stored quality string as an int.
     */
    public int videoQualityForChannel(int channelId) {
        if (videoQualityMap == null) {
            return 5;
        } else {
            ImageQualityVO imageQualityVO = videoQualityMap.get("" + channelId);
            if (imageQualityVO == null) {
                return 5;
            } else {
                return Integer.parseInt(imageQualityVO.getVideo().getQuality());
            }
        }
    }

    /**
     * Changes the stored quality object in place and writes the quality back as a string, for
     * example 3 becomes "3". videoQualityForChannel then returns the new value.
     */
    public void setVideoQualityForChannel(int quality, int channelId) {
        if (videoQualityMap != null) {
            ImageQualityVO imageQualityVO = videoQualityMap.get("" + channelId);
            ImageQualityVO.VideoVO videoVO = imageQualityVO.getVideo();
            videoVO.setQuality("" + quality);
            imageQualityVO.setVideo(videoVO);
        }
    }


    /**
     * Updates the field and saves the subscription state per device, which init reads back through
     * getSubscribStateForDevice.
     */
    public void setSubscribed(Context context, boolean is_subscribed) {
        this.isSubscribed = is_subscribed;
        LuDefaultSetting.setSubscribStateForDevice(context, this.devId, this.isSubscribed);
    }

    /**
     * Updates the field and saves it per device, which init reads back through
     * getOntopIndexForDevice.
     */
    public void setOntopIndex(Context context, int top_index) {
        this.ontopIndex = top_index;
        LuDefaultSetting.setOntopIndexForDevice(context, this.devId, this.ontopIndex);
    }

    /**
     * Saves the subkey through LuDefaultSetting.setLiteosSubkey, keyed by devId. Note that the
     * saved JSON only includes it when toJsonObject is called afterwards.
     */
    public void setPushSubkey(Context context, String subkey) {
        this.pushSubkey = subkey;
        LuDefaultSetting.setLiteosSubkey(context, this.pushSubkey, this.devId);
    }

    /**
     * Orders records by orderIndex from highest to lowest by returning another minus this. For
     * example, this 8 and another 3 gives -5, so the record with 8 sorts first, and equal indexes
     * give 0.
     */
    @Override
    public int compareTo(LuCameraModel another) { //按orderIndex倒序
        return another.orderIndex - this.orderIndex;
    }
}
