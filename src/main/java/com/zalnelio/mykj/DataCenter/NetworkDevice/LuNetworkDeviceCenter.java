/*
 * Keeps one process-wide in-memory map of network devices keyed by devId. init loads the map from
 * LuDefaultSetting, and every add, edit or delete writes the whole map back. init must run before
 * any other call, because it sets the Context used both for storage and for reading the API base
 * URL. getRouterDeviceInfo and setRouerInfoForDevice post JSON through postRequest. That call is a
 * synchronous OkHttp call which blocks the calling thread for up to its timeouts, so it is
 * unsuitable for Android's main thread. getRouterDeviceInfo writes the reply's status and settings
 * straight into the shared LuNetworkDevice objects held in the map.
 */
package com.zalnelio.mykj.DataCenter.NetworkDevice;

import android.content.Context;

import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuNetworkDeviceCenter {

    /**
     * Created eagerly at class load, so every caller shares this one instance and its map.
     */
    private static final LuNetworkDeviceCenter g_dataCenter = new LuNetworkDeviceCenter();

    public static LuNetworkDeviceCenter getInstance() {
        return g_dataCenter;
    }

    private static final String TAG = "LuNetworkDeviceCenter";

    private Context m_context;
    /**
     * Keyed by devId, so adding a device whose id is already present replaces the old entry.
     */
    private Map<String, LuNetworkDevice> deviceMap = new HashMap();

    /**
     * Clearing first means a repeated init drops devices no longer in storage instead of keeping
     * stale entries.
     */
    public void init(Context context) {
        m_context = context;

        List<LuNetworkDevice> list = LuDefaultSetting.getNetworkDeviceInfo(m_context, false);
        deviceMap.clear();
        for (LuNetworkDevice device : list) {
            deviceMap.put(device.devId, device);
        }
    }

    /**
     * A null id returns null directly instead of looking it up.
     */
    public LuNetworkDevice camModelForDevID(String devId) {
        if (devId == null) return null;

        if (!deviceMap.containsKey(devId)) return null;

        return deviceMap.get(devId);
    }

    /**
     * Returns a new list in HashMap order, which is not sorted; callers that need newest-first
     * order can sort it with LuNetworkDevice.compareTo.
     */
    public List<LuNetworkDevice> deviceList() {
        return new ArrayList<LuNetworkDevice>(deviceMap.values());
    }

    /**
     * Persists the full device list, not just the added one, so storage always mirrors the map.
     */
    public void addDevice(LuNetworkDevice device) {
        deviceMap.put(device.devId, device);

        List<LuNetworkDevice> list = new ArrayList<LuNetworkDevice>(deviceMap.values());
        LuDefaultSetting.setNetworkDeviceInfo(m_context, list);
    }

    /**
     * A null alias or location leaves that field unchanged, so either one can be edited alone.
     */
    public void editDevice(String devId, String alias, String location) {
        LuNetworkDevice camModel = deviceMap.get(devId);
        if (alias != null)
            camModel.camAlias = alias;

        if (location != null)
            camModel.location = location;

        List<LuNetworkDevice> list = new ArrayList<LuNetworkDevice>(deviceMap.values());
        LuDefaultSetting.setNetworkDeviceInfo(m_context, list);
    }

    public void deleteDevice(LuNetworkDevice device) {
        deviceMap.remove(device.devId);

        List<LuNetworkDevice> list = new ArrayList<LuNetworkDevice>(deviceMap.values());
        LuDefaultSetting.setNetworkDeviceInfo(m_context, list);
    }

    /**
     * Returns without any request when there are no devices. Otherwise it sends every id joined
     * with commas, each followed by one, so ids a and b give "a,b,". Each entry in the reply's
     * data array updates the matching device in place. A JSONException partway through stops the
     * loop, leaving earlier devices updated and later ones untouched.
     */
    public void getRouterDeviceInfo() {
        if (deviceMap.size() == 0) return ;

        StringBuffer devList = new StringBuffer();
        List<LuNetworkDevice> devices = deviceList();
        for (LuNetworkDevice device : devices) {
            devList.append(device.devId + ",");
        }

        JSONObject body = new JSONObject();
        try {
            body.put("deviceId", devList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject devInfoDict = this.postRequest("getDevInfo", body);
        if (devInfoDict != null) {
            try {
                JSONArray dataArray = devInfoDict.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); ++i) {
                    JSONObject deviceDict = dataArray.getJSONObject(i);

                    String deviceId = deviceDict.getString("deviceId");

                    LuNetworkDevice device = camModelForDevID(deviceId);
                    // The data1 field holds JSON text, so it is parsed into its own object before
                    // being stored.
                    String deviceInfoStr = deviceDict.getString("data1");
                    device.deviceInfo = new JSONObject(deviceInfoStr);
                    device.softVer = deviceDict.getString("softVer");
                    device.iccid = deviceDict.getString("iccid");
                    device.imei = deviceDict.getString("imei");
                    // A status of 1 means online; any other value marks the device offline.
                    device.isOnline = deviceDict.getInt("status") == 1;
                    // Reset to an empty object first, so when ac is absent or fails to parse the
                    // device ends up with empty settings rather than the previous ones or null.
                    device.settingInfo = new JSONObject();
                    if(!deviceDict.isNull("ac")) {
                        String settingStr = deviceDict.getString("ac");
                        try {
                            device.settingInfo = new JSONObject(settingStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends settingInfo as a JSON string under "ac", the same key getRouterDeviceInfo parses. It
     * returns -1 when there is no reply or no retCode, and the server's retCode otherwise.
     */
    public int setRouerInfoForDevice(LuNetworkDevice device) {
        JSONObject paramDict = new JSONObject();
        try {
            paramDict.put("deviceId", device.devId);
            paramDict.put("ac", device.settingInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int retCode = -1;
        JSONObject dict = this.postRequest("setDevAttrs", paramDict);
        if (dict != null) {
            try {
                retCode = dict.getInt("retCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return retCode;
    }

    /**
     * Returns the parsed reply, or null on any network or JSON parse failure. urlPath is appended
     * directly to the base, so a stored base value must end with a slash.
     */
    public JSONObject postRequest(String urlPath, JSONObject body) {
        // A value stored under this key overrides the built-in base address.
        String base = LuDefaultSetting.getStringForKey(m_context, "netdev.api.base");
        String url = (base != null ? base : "https://203.0.113.10/api/app/") + urlPath;

        try {
            Request.Builder builder = new Request.Builder();
            MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

            RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, body.toString());

            Request request1 = builder.url(url)
                    .post(requestBody).build();

            // request and response bodies may carry Wi-Fi credentials, so they are not logged
            LuLog.d(TAG, "will post request to url " + request1.url());

            // A new client is built for each call, with connect, read and write timeouts of 10
            // seconds each.
            OkHttpClient mOkHttpClient =new OkHttpClient().newBuilder()
                    .connectTimeout(10,TimeUnit.SECONDS)
                    .readTimeout(10,TimeUnit.SECONDS)
                    .writeTimeout(10,TimeUnit.SECONDS)
                    .build();

            Call  call= mOkHttpClient.newCall(request1);
            okhttp3.Response response = call.execute();
            // The body can be read only once, so it is kept as a string before parsing.
            String result = response.body().string();
            LuLog.d(TAG, "received result for " + urlPath);
            if (result != null) return new JSONObject(result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
