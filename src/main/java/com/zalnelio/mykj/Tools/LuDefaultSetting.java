/*
 * Persists app settings in one private SharedPreferences store through static getter and setter
 * pairs, each opening the store, reading or writing a key, and committing right away. Fixed keys
 * hold global flags, account data, the server region and a token, while per-device values use a
 * key prefix with the device id or serial appended, so each device gets its own entry. Model lists
 * are turned into JSON arrays through each model's toJsonObject and JSON constructor, then stored
 * as Base64 text; Wi-Fi passwords and aliases each live in one JSON object under a single key. The
 * class keeps no state of its own, and the store is the only shared state.
 */
package com.zalnelio.mykj.Tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; a Context is needed only to reach the store, and any Context of the app
 * opens the same named preferences file.
 */
public class LuDefaultSetting {
    private static final String TAG = "LuDefaultSetting";

    /**
     * Name of the single preferences file every method uses; changing it would leave all
     * previously saved values unread.
     */
    private static final String preferenceName = "APPPreference";

    /**
     * Several keys below act as prefixes, joined to a device id or serial with no separator
     * (mosaic, channel number, on-top index, privacy, subscribe state, listen state, subkey); the
     * device list key also takes an optional "_cache" suffix.
     */
    private static final String g_isFirstLaunchKey = "g_isFirstLaunchKey";
    private static final String g_machineCodeKey = "g_machineCodeKey";
    private static final String g_userDeviceInfo = "g_userDeviceInfo";
    private static final String g_mosaicInfo = "g_mosaicInfo";
    /**
     * The stored key text differs from the constant's name; changing this text makes earlier saved
     * network lists unreadable.
     */
    private static final String g_NetworkDeviceInfo = "g_NetworkDeviceInfo1";
    private static final String g_lastSelectedDevid = "g_lastSelectedDevid";
    private static final String g_configedWifiInfoKey = "g_configedWifiInfoKey";
    private static final String g_aliasInfoKey = "g_aliasInfoKey";
    private static final String g_channel_number_Key = "g_channel_number_Key";
    private static final String g_ontopIndexKey = "g_ontopIndexKey";
    private static final String g_isPrivacyKey = "g_isPrivacyKey";
    private static final String g_subscribStateKey = "g_subscribStateKey";
    private static final String g_needSyncLocalDeviceKey = "g_needSyncLocalDeviceKey";
    private static final String g_needShowPrivacyKey = "g_needShowPrivacyKey";

    private static final String g_accountinfoKey = "g_accountinfoKey";
    private static final String g_loginAccountKey = "g_loginAccountKey";
    private static final String g_loginStateKey = "g_loginStateKey";
    private static final String g_serverRegionKey = "g_serverRegionKey";
    private static final String g_ListenStateKey = "g_ListenStateKey";

    private static final String g_logcatStateKey = "g_logcatStateKey";
    private static final String g_appInfoTokenKey = "g_appInfoTokenKey";
    private static final String g_liteos_subKey_Key = "g_liteos_subKey_Key";


    //是否第一次启动
    public static boolean isFirstLaunch(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to true while the key has never been written, so the first read after install
        // reports a first launch.
        return settings.getBoolean(g_isFirstLaunchKey, true);
    }

    public static void setIsFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(g_isFirstLaunchKey, isFirstLaunch);
        // commit writes to disk synchronously on the calling thread and its boolean result is
        // ignored, as in every setter here.
        editor.commit();
    }

    //机器码
    public static String getMachineCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Null until setMachineCode has stored a value.
        return settings.getString(g_machineCodeKey, null);
    }

    public static void setMachineCode(Context context, String machineCode) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(g_machineCodeKey, machineCode);
        editor.commit();
    }

    //本地设备列表
    public static List<LuCameraModel> getLocalDeviceInfo(Context context, boolean useCache) {
        List<LuCameraModel> cameraModels = new ArrayList<>();

        //使用缓存
        String useCacheStr = "";
        // The cached list is a separate entry, "g_userDeviceInfo_cache", independent of the main
        // "g_userDeviceInfo" list; both readers and writers must pass the same flag.
        if (useCache) {
            useCacheStr = "_cache";
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String deviceListString = settings.getString(g_userDeviceInfo + useCacheStr, null);

        if (deviceListString != null) {
            // Reverses the writer's encoding: Base64 text back to JSON array text, using the
            // platform default charset on both sides.
            deviceListString = new String(Base64.decode(deviceListString, Base64.DEFAULT));
            try {
                JSONArray jsonArray = new JSONArray(deviceListString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The model's JSON constructor does the field parsing, so the stored layout is
                    // whatever LuCameraModel.toJsonObject writes.
                    LuCameraModel cameraModel = new LuCameraModel(context, jsonObject);
                    cameraModels.add(cameraModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return cameraModels;
    }

    public static void setLocalDeviceInfo(Context context, boolean useCache, List<LuCameraModel> cameraModels) {
        //使用缓存
        String useCacheStr = "";
        if (useCache) {
            useCacheStr = "_cache";
        }

        JSONArray jsonArray = new JSONArray();
        // Each model serializes itself, and list order is kept, so getLocalDeviceInfo restores the
        // same order.
        for (LuCameraModel cameraModel : cameraModels) {
            jsonArray.put(cameraModel.toJsonObject(context));
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Overwrites the whole list; an empty input stores "[]", which reads back as an empty
        // list.
        editor.putString(g_userDeviceInfo + useCacheStr, Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT));
        editor.commit();
    }

    //马赛克列表
    public static List<LuMosaicModel> getMosaicList(Context context, String devid) {
        // Unlike the other list readers, this stays null when the device has no saved entry, so
        // callers can tell "never saved" from "saved empty".
        List<LuMosaicModel> mosaicModels = null;

        // Example: devid "A1" gives key "g_mosaicInfoA1"; a null devid gives "g_mosaicInfonull" by
        // string concatenation.
        String key = g_mosaicInfo + devid;

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String mosaicListString = settings.getString(key, null);

        if (mosaicListString != null) {
            mosaicListString = new String(Base64.decode(mosaicListString, Base64.DEFAULT));
            try {
                JSONArray jsonArray = new JSONArray(mosaicListString);

                mosaicModels = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LuMosaicModel mosaicModel = new LuMosaicModel(context, jsonObject);
                    mosaicModels.add(mosaicModel);
                }
            } catch (JSONException e) {
                // If the array text itself fails to parse the result is still null; a failure at a
                // later element leaves the models read so far.
                e.printStackTrace();
            }
        }

        return mosaicModels;
    }

    public static void setMosaicInfo(Context context, String devid, List<LuMosaicModel> mosaicModels) {
        JSONArray jsonArray = new JSONArray();
        for (LuMosaicModel mosaicModel : mosaicModels) {
            jsonArray.put(mosaicModel.toJsonObject(context));
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Written under the same prefix-plus-devid key that getMosaicList reads, replacing any
        // earlier list for that device.
        editor.putString(g_mosaicInfo + devid, Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT));
        editor.commit();
    }

    //局域网列表
    public static List<LuNetworkDevice> getNetworkDeviceInfo(Context context, boolean useCache) {
        List<LuNetworkDevice> networkDevices = new ArrayList<>();

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Same Base64 JSON-array format as the camera list, stored under one fixed key.
        String deviceListString = settings.getString(g_NetworkDeviceInfo, null);

        if (deviceListString != null) {
            deviceListString = new String(Base64.decode(deviceListString, Base64.DEFAULT));
            try {
                JSONArray jsonArray = new JSONArray(deviceListString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    LuNetworkDevice networkDevice = new LuNetworkDevice(context, jsonObject);
                    networkDevices.add(networkDevice);
                }
            } catch (JSONException e) {
                // As with the camera list, a bad element leaves a partial list and a missing entry
                // gives an empty one.
                e.printStackTrace();
            }
        }

        return networkDevices;
    }

    public static void setNetworkDeviceInfo(Context context, List<LuNetworkDevice> networkDevices) {
        JSONArray jsonArray = new JSONArray();
        for (LuNetworkDevice networkDevice : networkDevices) {
            jsonArray.put(networkDevice.toJsonObject(context));
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Replaces the whole saved network list with the given one.
        editor.putString(g_NetworkDeviceInfo, Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT));
        editor.commit();
    }

    //最后选中的DevID
    public static String lastSelectDevID(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return settings.getString(g_lastSelectedDevid, null);
    }

    public static void updateLastSelectDevID(Context context, String devid) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null devid deletes the entry, so lastSelectDevID returns null again.
        if (devid != null) {
            editor.putString(g_lastSelectedDevid, devid);
        } else {
            editor.remove(g_lastSelectedDevid);
        }
        editor.commit();
    }

    public static String getPasswordBySSID(Context context, String ssid) {

        // A null SSID, no stored map, a missing SSID or an unreadable map all yield an empty
        // string, never null.
        if (ssid == null) {
            return "";
        }

        String pwd = "";

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // The map is plain JSON text, not Base64, shaped as {ssid: password}, holding every saved
        // SSID under one key.
        String passwordInfo = settings.getString(g_configedWifiInfoKey, null);
        if (passwordInfo != null) {

            try {
                JSONObject jsonObject = new JSONObject(passwordInfo);

                if (jsonObject.has(ssid)) {
                    pwd = jsonObject.getString(ssid);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        LuLog.d(TAG, "ssid = " + ssid);
        return pwd;
    }

    public static void setPasswordToSSID(Context context, String ssid, String pwd) {
        // Null arguments leave the store unchanged; this method cannot delete a single SSID.
        if (ssid == null || pwd == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String passwordInfo = settings.getString(g_configedWifiInfoKey, null);

        JSONObject jsonObject = null;
        // Read-modify-write: the whole map is loaded, one entry is added or replaced, and the
        // whole map is written back.
        if (passwordInfo != null) {

            try {
                jsonObject = new JSONObject(passwordInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            jsonObject = new JSONObject();
        }

        try {
            // JSONObject.put replaces an existing value for the same SSID, so saving a network
            // again updates its password.
            jsonObject.put(ssid, pwd);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(g_configedWifiInfoKey, jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getAliasForDevid(Context context, String devid) {
        if (devid == null) {
            // A null devid, no stored map, a missing id or an unreadable map all give an empty
            // alias.
            return "";
        }

        String alias = "";

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Aliases use the same single-JSON-object layout as Wi-Fi passwords, keyed by device id.
        String aliasInfo = settings.getString(g_aliasInfoKey, null);
        if (aliasInfo != null) {

            try {
                JSONObject jsonObject = new JSONObject(aliasInfo);

                if (jsonObject.has(devid)) {
                    alias = jsonObject.getString(devid);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        LuLog.d(TAG, "devid = " + devid + " alias = " + alias);
        return alias;
    }

    public static void setAliasForDevid(Context context, String devid, String alias) {

        if (devid == null || alias == null) {
            return;
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String aliasInfo = settings.getString(g_aliasInfoKey, null);

        JSONObject jsonObject = null;
        // Same read-modify-write as setPasswordToSSID: load the map, put one alias, write it all
        // back.
        if (aliasInfo != null) {

            try {
                jsonObject = new JSONObject(aliasInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            jsonObject = new JSONObject();
        }

        try {
            jsonObject.put(devid, alias);

            SharedPreferences.Editor editor = settings.edit();
            editor.putString(g_aliasInfoKey, jsonObject.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据设备的deviceid存取通道数量
    public static int getChannelNumberForDevice(Context context, String deviceid) {
        // A device with no stored value reports one channel.
        int channelnum = 1;
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return settings.getInt(g_channel_number_Key + deviceid, channelnum);
    }

    public static void setChannelNumberForDevice(Context context, String deviceid, int channelnum) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (deviceid != null) {
            editor.putInt(g_channel_number_Key + deviceid, channelnum);
        } else {
            editor.remove(g_channel_number_Key + deviceid);
        }

        editor.commit();
    }

    public static int getOntopIndexForDevice(Context context, String deviceid) {
        // Defaults to 0 for devices with no stored index.
        int ontop = 0;
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return settings.getInt(g_ontopIndexKey + deviceid, ontop);
    }

    public static void setOntopIndexForDevice(Context context, String deviceid, int index) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (deviceid != null) {
            editor.putInt(g_ontopIndexKey + deviceid, index);
        } else {
            editor.remove(g_ontopIndexKey + deviceid);
        }

        editor.commit();
    }

    public static boolean getPrivacyForDevice(Context context, String deviceid) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Default is true, so a device with no stored flag reads as private.
        return settings.getBoolean(g_isPrivacyKey + deviceid, true);
    }

    public static void setPrivacyForDevice(Context context, String deviceid, boolean isPrivacy) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        if (deviceid != null) {
            editor.putBoolean(g_isPrivacyKey + deviceid, isPrivacy);
        } else {
            editor.remove(g_isPrivacyKey + deviceid);
        }

        editor.commit();
    }

    public static boolean getSubscribStateForDevice(Context context, String deviceid) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to false for devices never set.
        return settings.getBoolean(g_subscribStateKey + deviceid, false);
    }

    public static void setSubscribStateForDevice(Context context, String deviceid, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(g_subscribStateKey + deviceid, state);

        editor.commit();
    }



    public static boolean isNeedSyncLocalDevice(Context context) {
        return false;
    }

    public static void setNeedSyncLocalDevice(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Stored under its own key; isNeedSyncLocalDevice above does not read it.
        editor.putBoolean(g_needSyncLocalDeviceKey, state);
        editor.commit();
    }

    public static boolean isNeedShowPrivacy(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Default is true until setNeedShowPrivacy stores false.
        return settings.getBoolean(g_needShowPrivacyKey, true);
    }

    public static void setNeedShowPrivacy(Context context, boolean state) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(g_needShowPrivacyKey, state);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved, otherwise a map with "account" and, when present,
     * "password".
     */
    public static Map<String, String> getAccountInfo(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String accountInfo = settings.getString(g_accountinfoKey, null);
        if (accountInfo != null) {
            // split treats the separator as a regular expression, which here has no special
            // characters, and drops trailing empty parts. Example: "bob_####_pw" gives account
            // "bob" and password "pw"; "bob_####_" gives only account "bob"; "_####_pw" gives
            // account "" and password "pw".
            String[] tempArr = accountInfo.split("_####_");

            Map<String, String> map = new HashMap<>();

            if (tempArr.length > 0) {
                map.put("account", tempArr[0]);
            }

            if (tempArr.length > 1) {
                map.put("password", tempArr[1]);
            }

            return map;

        } else {
            return null;
        }
    }

    public static void setAccountInfo(Context context, String account, String password) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Both parts are joined with the separator that getAccountInfo splits on; a null argument
        // is stored as the text "null", and a separator inside the account would shift the split.
        editor.putString(g_accountinfoKey, account + "_####_" + password);

        editor.commit();
    }

    public static String getLastLoginAccount(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Empty string rather than null when no account has been recorded.
        return settings.getString(g_loginAccountKey, "");
    }

    public static void setLastLoginAccount(Context context, String account) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(g_loginAccountKey, account);

        editor.commit();
    }

    public static int getLastLoginState(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to 0 when no login state has been stored.
        return settings.getInt(g_loginStateKey, 0);
    }

    public static void setLastLoginState(Context context, int loginstate) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(g_loginStateKey, loginstate);

        editor.commit();
    }

    public static JSONObject getChinaCountryInfo() {
        // A new object is built on each call, so callers can change the result without affecting
        // later calls.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("area", 1);
            jsonObject.put("areaCode", 86);
            jsonObject.put("countryCode", "CN");
            jsonObject.put("countryName", "中国");
            jsonObject.put("id", 49);
            // The pattern accepts "86", then "1", one digit from 3 to 9 and nine more digits: 13
            // characters in all.
            jsonObject.put("phoneRegular", "^861[3456789]\\d{9}$");
            jsonObject.put("sms", 1);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static JSONObject getAmericaCountryInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("area", 3);
            jsonObject.put("areaCode", 1);
            jsonObject.put("countryCode", "US");
            jsonObject.put("countryName", "United States of America");
            jsonObject.put("id", 239);
            // The pattern accepts "1" followed by 6 to 11 digits: 7 to 12 characters in all.
            jsonObject.put("phoneRegular", "^1\\d{6,11}$");
            jsonObject.put("sms", 1);

            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves the current server region: a stored object is refreshed from the region table in
     * LuDataCenter when it carries a "code", returned as stored when it does not, and replaced by
     * a locale default when absent or unreadable. The refreshed entry and the default are both
     * written back through setServerRegion.
     */
    public static JSONObject getServerRegion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        String lastRegionInfoStr = settings.getString(g_serverRegionKey, null);

        if (lastRegionInfoStr != null) {
            try {
                JSONObject lastRegionObject = new JSONObject(lastRegionInfoStr);

                // The objects built by the country-info methods carry "areaCode" but no "code", so
                // a stored default skips the lookup and comes back unchanged.
                if (lastRegionObject.has("code")) {
                    int areaCode = lastRegionObject.getInt("code");

                    JSONObject serverRegionObject = LuDataCenter.getInstance().serverRegionObject;

                    boolean isFind = false;

                    // serverRegionObject maps group names to arrays of region entries; groups are
                    // scanned until the first entry whose "areaCode" equals the stored "code", and
                    // the outer break ends the search there.
                    for (Iterator iterator = serverRegionObject.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        JSONArray regionListInRegion = serverRegionObject.getJSONArray(key);

                        for (int i = 0; i < regionListInRegion.length(); i++) {
                            JSONObject regionInfo = regionListInRegion.getJSONObject(i);
                            if (regionInfo.getInt("areaCode") == areaCode){
                                // The matched table entry replaces the stored object, so later
                                // reads see the table's version; with no match the stored object
                                // is returned unchanged and nothing is written.
                                lastRegionObject = regionInfo;

                                setServerRegion(context, lastRegionObject);

                                isFind = true;
                                break;
                            }
                        }

                        if (isFind) {
                            break;
                        }
                    }

                    return lastRegionObject;
                } else {
                    return lastRegionObject;
                }
            }  catch (JSONException e) {
                // A JSONException here, such as a table entry without an integer "areaCode", falls
                // through to the locale default, which then overwrites the stored value.
                e.printStackTrace();
            }
        }

        //默认设置
        String languageCode = Locale.getDefault().getLanguage();
        LuLog.d(TAG, "language is " + languageCode);
        boolean isChinese = false;
        // getLanguage gives only the language part, so any Chinese locale, zh-TW as well as zh-CN,
        // selects the China info.
        if (languageCode.equals("zh")) {
            isChinese = true;
        }

        JSONObject defaultRegion;

        if (isChinese) {
            defaultRegion = getChinaCountryInfo();
        } else {
            defaultRegion = getAmericaCountryInfo();
        }

        // Saving the default means the next call takes the stored path instead of checking the
        // locale again.
        setServerRegion(context, defaultRegion);

        return defaultRegion;
    }

    public static void setServerRegion(Context context, JSONObject regionObject) {

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null region removes the entry, so the next getServerRegion falls back to the locale
        // default.
        if (regionObject != null) {
            editor.putString(g_serverRegionKey, regionObject.toString());
        } else {
            editor.remove(g_serverRegionKey);
        }

        editor.commit();
    }

    public static boolean getListenStateForDevice(Context context, String deviceID) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        // A null id reads the bare prefix key, one flag shared by all null-id calls; the default
        // is false.
        String key = g_ListenStateKey;
        if (deviceID != null) {
            key += deviceID;
        }

        return settings.getBoolean(key, false);
    }

    public static void setListenStateForDevice(Context context, String deviceID, boolean listen) {

        // Key built the same way as in getListenStateForDevice, so reader and writer agree for
        // null ids too.
        String key = g_ListenStateKey;
        if (deviceID != null) {
            key += deviceID;
        }

        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, listen);

        editor.commit();
    }

    public static boolean isOpenedLogcat(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Defaults to false until openLogcat stores true.
        return settings.getBoolean(g_logcatStateKey, false);
    }

    public static void openLogcat(Context context, boolean open) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(g_logcatStateKey, open);
        editor.commit();
    }

    public static String getAppToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Null until setAppToken has stored a token.
        return settings.getString(g_appInfoTokenKey, null);
    }

    public static void setAppToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(g_appInfoTokenKey, token);
        editor.commit();
    }

    public static String liteosSubkey(Context context, String serial) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // Key is the prefix plus the serial; the result is null when nothing is stored.
        String key = g_liteos_subKey_Key + serial;
        return settings.getString(key, null);
    }

    /**
     * The value comes first and the serial second; a null value removes the entry instead of
     * storing it.
     */
    public static void setLiteosSubkey(Context context, String key, String serial) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        String skey = g_liteos_subKey_Key + serial;
        if (key == null) {
            editor.remove(skey);
        } else {
            editor.putString(skey, key);
        }
        editor.commit();
    }

    /**
     * Raw access to any key of the same store; a key equal to one above, or starting with a
     * per-device prefix, reads that typed entry, and getString throws ClassCastException if the
     * stored value is not a string.
     */
    public static String getStringForKey(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }

    /**
     * The value comes before the key in the parameters; a null value deletes the key.
     */
    public static void setStringForKey(Context context, String value, String key) {
        SharedPreferences settings = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }
}
