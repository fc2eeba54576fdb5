/*
 * Holds one network device's saved identity (id, alias, location, order stamp, model type) along
 * with live status and two JSON blobs that LuNetworkDeviceCenter fills from a server reply. Only
 * the five identity fields round-trip, through the JSONObject constructor and toJsonObject, which
 * share the same private key names; online state, versions and both blobs are never saved. Six of
 * the eight getters read a key from settingInfo first and fall back to deviceInfo. reportInt and
 * getSignal read deviceInfo only. When no source has a non-null value, a getter returns an empty
 * string, false or 0.
 */
package com.zalnelio.mykj.DataCenter.NetworkDevice;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LuNetworkDevice implements Serializable, Comparable<LuNetworkDevice>{

    /**
     * Values stored in type; a device built without a type keeps the r4ab default.
     */
    public static final int LuNetworkDeviceType_r4ab = 0;
    public static final int LuNetworkDeviceType_r4gb = 1;

    /**
     * These key names are written by toJsonObject and read back by the JSONObject constructor, so
     * renaming one makes previously saved devices unreadable.
     */
    private static final String g_orderIndexKey = "g_orderIndexKey";
    private static final String g_devIdKey = "g_devIdKey";
    private static final String g_camAliasKey = "g_camAliasKey";
    private static final String g_locationKey = "g_locationKey";
    private static final String g_typeKey = "g_typeKey";

    /**
     * Sort key for compareTo; the four-argument constructor sets it to the creation time in
     * milliseconds.
     */
    public long orderIndex = 0;
    public String devId = null;
    public String camAlias = "";
    public String location = "";

    /**
     * Runtime-only fields, refreshed by the server query and not included in toJsonObject.
     */
    public boolean isOnline = false;
    public JSONObject deviceInfo = new JSONObject();
    public String softVer = "";
    public String iccid = "";
    public String imei = "";

    /**
     * Stays null until settings are loaded; every getter null-checks it, and when it holds a key
     * its value wins over deviceInfo.
     */
    public JSONObject settingInfo = null;

    public int type = LuNetworkDeviceType_r4ab;

    /**
     * Restores a device saved by toJsonObject; a missing or mistyped key among the five is
     * rethrown as a RuntimeException, and the context is not read.
     */
    public LuNetworkDevice(Context context, JSONObject dict) {
        try {
            this.devId = dict.getString(g_devIdKey);
            this.camAlias = dict.getString(g_camAliasKey);
            this.location = dict.getString(g_locationKey);
            this.orderIndex = dict.getLong(g_orderIndexKey);
            this.type = dict.getInt(g_typeKey);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stamping orderIndex with the current time makes a newly added device sort ahead of older
     * ones.
     */
    public LuNetworkDevice(String theDevId, String theCamAlias, String theLocation, int theType) {
        this.devId = theDevId;
        this.camAlias = theCamAlias;
        this.location = theLocation;
        this.orderIndex = System.currentTimeMillis();
        this.type = theType;
    }


    /**
     * isNull is true for both a missing key and a JSON null, so either case falls through to the
     * next source; with settingInfo {"ssidName":"A"} and deviceInfo {"ssidName":"B"} the result is
     * "A".
     */
    public String wifiName() {
        if (settingInfo != null && !settingInfo.isNull("ssidName"))
            try {
                return settingInfo.getString("ssidName");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("ssidName"))
            try {
                return deviceInfo.getString("ssidName");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else
            return "";
    }

    public String wifiPwd() {
        if (settingInfo != null && !settingInfo.isNull("ssidPwd"))
            try {
                return settingInfo.getString("ssidPwd");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("ssidPwd"))
            try {
                return deviceInfo.getString("ssidPwd");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else
            return "";
    }

    /**
     * Only an integer value of exactly 1 yields true; 0 or any other number yields false, as does
     * a key absent from both objects.
     */
    public boolean getSSIDStatus() {
        if (settingInfo != null && !settingInfo.isNull("ssidStatus"))
            try {
                return settingInfo.getInt("ssidStatus") == 1 ? true : false;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("ssidStatus"))
            try {
                return deviceInfo.getInt("ssidStatus") == 1 ? true : false;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else
            return false;
    }

    public boolean getHideSSID() {
        if (settingInfo != null && !settingInfo.isNull("ssidHide"))
            try {
                return settingInfo.getInt("ssidHide") == 1 ? true : false;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("ssidHide"))
            try {
                return deviceInfo.getInt("ssidHide") == 1 ? true : false;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else
            return false;
    }

    /**
     * Reads only deviceInfo, because settingInfo is not consulted for this key.
     */
    public int reportInt() {
        if (deviceInfo != null && !deviceInfo.isNull("reportInt"))
            try {
                return deviceInfo.getInt("reportInt");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        return 0;
    }

    public int getSignal() {
        if (deviceInfo != null && !deviceInfo.isNull("signal"))
            try {
                return deviceInfo.getInt("signal");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        return 0;
    }

    /**
     * When neither branch applies, control falls out of the if chain to the trailing return 0.
     */
    public int getUploadSpeedLimit() {
        if (settingInfo != null && !settingInfo.isNull("limitUpSpeed"))
            try {
                return settingInfo.getInt("limitUpSpeed");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("limitUpSpeed"))
            try {
                return deviceInfo.getInt("limitUpSpeed");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        return 0;
    }

    public int getDownloadSpeedLimit() {
        if (settingInfo != null && !settingInfo.isNull("limitDownSpeed"))
            try {
                return settingInfo.getInt("limitDownSpeed");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        else if (deviceInfo != null && !deviceInfo.isNull("limitDownSpeed"))
            try {
                return deviceInfo.getInt("limitDownSpeed");
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        return 0;
    }

    /**
     * Writes exactly the five keys the JSONObject constructor reads, so the two are inverses; the
     * context is not used.
     */
    public JSONObject toJsonObject(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(g_devIdKey, this.devId);
            jsonObject.put(g_camAliasKey, this.camAlias);
            jsonObject.put(g_locationKey, this.location);
            jsonObject.put(g_orderIndexKey, this.orderIndex);
            jsonObject.put(g_typeKey, this.type);
        } catch (JSONException e) {
        }

        return jsonObject;
    }

    /**
     * Swapping the arguments to Long.compare reverses the order, so a device with orderIndex 200
     * sorts before one with 100.
     */
    @Override
    public int compareTo(LuNetworkDevice theDevice) {
        // newest first
        return Long.compare(theDevice.orderIndex, this.orderIndex);
    }
};
