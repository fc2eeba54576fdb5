/*
 * A singleton wrapper around BLEManager that sends Wi‑Fi credentials and the phone's time zone to
 * a device over BLE. init(context) must run first. Callers then open Bluetooth and search, set
 * curDevice, and call connectAndWrite. That call stores Base64 copies of the SSID and password in
 * fields that connectListener reads later. After that, each device reply triggers the next write,
 * in the order SSID, password, time zone.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;

import com.zalnelio.mykj.Activity.AddDevice.LuResetDeviceActivity;
import com.zalnelio.mykj.Tools.LuBase64;
import com.zalnelio.mykj.Tools.LuLog;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.velleno.blelibrary.BLEManager;

import java.util.HashMap;
import java.util.TimeZone;

public class LuBluetoothLeManager {
    static final String TAG = "LuBluetoothLeManager";
    private Context m_context = null;
    private static LuBluetoothLeManager g_instance = null;
    BLEManager mBLEManager = null;
    public SearchResult curDevice = null;

    BluetoothStateListener stateListener;

    String base64SSID;
    String base64Pwd;

    /**
     * Creates the instance on the first call; it has no context until init runs.
     */
    public static LuBluetoothLeManager shareInstance() {
        if (g_instance == null) {
            g_instance = new LuBluetoothLeManager();

        }

        return g_instance;
    }

    /**
     * Every other method uses mBLEManager, which stays null until this runs. The connect listener
     * that drives the write chain is also registered here.
     */
    public void init(Context context) {
        this.m_context = context;
        mBLEManager = BLEManager.getInstance(this.m_context);
        mBLEManager.init();
        mBLEManager.initCallback();
        mBLEManager.setListener(connectListener);
    }

    public void onDestroy() {
        mBLEManager.onDestroy(null, stateListener, null);
    }

    public boolean isOpenBle() {
        return mBLEManager.isOpenBle();
    }

    public void openBle(BluetoothStateListener stateListener) {
        this.stateListener = stateListener;
        mBLEManager.openBLE(stateListener);
    }

    public void searchBle(SearchResponse searchResponse) {
        mBLEManager.searchBle(searchResponse);
    }

    /**
     * Stopping the search uses the same onDestroy call as teardown, with no device address and no
     * listener.
     */
    public void stopSearchBle() {
        mBLEManager.onDestroy(null, null, null);
    }

    public void connectAndWrite(String ssid, String pwd) {
        // Encodes the Wi‑Fi values held in LuResetDeviceActivity's static fields, using the
        // platform default charset, and keeps them for the listener.
        base64SSID = new String(LuBase64.getEncoder().encode(LuResetDeviceActivity.g_config_wifi_ssid.getBytes()));
        base64Pwd = new String(LuBase64.getEncoder().encode(LuResetDeviceActivity.g_config_wifi_pwd.getBytes()));
        // curDevice must already hold the chosen search result. The connect result arrives later
        // through connectListener.
        mBLEManager.connectBle(curDevice.getAddress());

    }

    public void disconnectBle() {
        if (curDevice != null) {
            mBLEManager.onDestroy(curDevice.getAddress(), stateListener, null);
        }
    }

    /**
     * Each reply with cmd 1 acknowledges the last value written and triggers the next one.
     */
    BLEManager.OnBLEConnectListener connectListener = new BLEManager.OnBLEConnectListener() {
        @Override
        public void onConnectSuccess(String deviceMAC) {
            LuLog.d(TAG, "setWifiSsid: " + base64SSID);
            mBLEManager.setWifiSsid(base64SSID);
        }

        @Override
        public void onConnectFailed(String error) {

        }

        @Override
        public void onLog(String content) {
            LuLog.d(TAG, "onLog: " + content);
        }

        @Override
        public void onRecvData(int cmd, int subCmd, HashMap<String, Object> data) {
            LuLog.d(TAG, "onRecvData cmd = " + cmd + " key = " + subCmd);
            if (cmd == 1) {
                if (subCmd == 1) {//wifi_ssid
                    LuLog.d(TAG, "setWifiPassword");
                    mBLEManager.setWifiPassword(base64Pwd);
                } else if (subCmd == 2) {//wifi_pwd
                    // Offset in minutes east of UTC at the current instant, including daylight
                    // saving; for example, UTC+8 gives 28800000 / 60000 = 480.
                    int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
                    LuLog.d(TAG, "setTimeZone: " + timeZone);
                    mBLEManager.setTimeZone(timeZone);
                } else if (subCmd == 3) {//time_zone
                    // subCmd 3 acknowledges the time zone and ends the sequence.
                    LuLog.d(TAG, "收到时区，数据传完了");
                }
            }
        }
    };
}
