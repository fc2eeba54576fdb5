// Stand-in for the Bluetooth LE Wi-Fi provisioning library com.velleno.blelibrary (not served by any
// registry). Only the members the app calls (through LuBluetoothLeManager). The phone's Bluetooth
// radio is the platform BluetoothAdapter; the cameras on the air are the simulated cameras in
// pairing mode (sim.wifisetup.PairingCameras), each advertising "ZWBLE_<DID>". After a connect the
// camera acknowledges each value written, onRecvData(1, 1) for the SSID, (1, 2) for the password and
// (1, 3) for the time zone; with all three it leaves pairing mode and joins that Wi-Fi.
package com.velleno.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import sim.wifisetup.PairingCameras;

public class BLEManager {
    private static final String TAG = "BLEManager";
    private static final String ADVERT_PREFIX = "ZWBLE_";
    /** A search listens this long, reporting one advert per camera on the way. */
    private static final long SEARCH_DURATION_MS = 5000;
    private static final long ADVERT_DELAY_MS = 400;
    private static final long CONNECT_DELAY_MS = 300;
    private static final long ACK_DELAY_MS = 100;

    public interface OnBLEConnectListener {
        void onConnectSuccess(String deviceMAC);

        void onConnectFailed(String error);

        void onLog(String content);

        void onRecvData(int cmd, int subCmd, HashMap<String, Object> data);
    }

    private static BLEManager g_instance = null;

    private final Context mContext;
    private BluetoothAdapter mAdapter = null;
    private Handler mHandler = null;
    private OnBLEConnectListener mListener = null;
    private BluetoothStateListener mStateListener = null;

    /** The running search, null when none. */
    private SearchResponse mSearchResponse = null;
    /** Address of the camera connected to, and its DID; null when not connected. */
    private String mConnectedMac = null;
    private String mConnectedDid = null;
    /** Values the connected camera has received so far. */
    private String mSsid = null;
    private String mPwd = null;

    private BLEManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BLEManager getInstance(Context context) {
        if (g_instance == null) {
            g_instance = new BLEManager(context);
        }
        return g_instance;
    }

    public void init() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager != null ? manager.getAdapter() : null;
    }

    /** Callbacks to the app come on the main thread. */
    public void initCallback() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void setListener(OnBLEConnectListener listener) {
        mListener = listener;
    }

    public boolean isOpenBle() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /** Switches the radio on; the listener hears the state once the switch is done. */
    public void openBLE(final BluetoothStateListener stateListener) {
        mStateListener = stateListener;
        if (mAdapter != null && !mAdapter.isEnabled()) {
            try {
                mAdapter.enable();
            } catch (SecurityException e) {
                Log.e(TAG, "enable: " + e);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onBluetoothStateChanged(isOpenBle());
                }
            }
        }, CONNECT_DELAY_MS);
    }

    /**
     * Starts a search: onSearchStarted, one onDeviceFounded per camera advertising, then
     * onSearchStopped after SEARCH_DURATION_MS. With the radio off nothing is heard.
     */
    public void searchBle(final SearchResponse response) {
        cancelSearch();
        mSearchResponse = response;
        final List<String> dids = isOpenBle() ? PairingCameras.p2pDids() : new ArrayList<String>();
        post(new Runnable() {
            @Override
            public void run() {
                if (mSearchResponse == response) {
                    response.onSearchStarted();
                }
            }
        }, 0);
        for (int i = 0; i < dids.size(); i++) {
            final String did = dids.get(i);
            post(new Runnable() {
                @Override
                public void run() {
                    if (mSearchResponse == response) {
                        response.onDeviceFounded(new SearchResult(ADVERT_PREFIX + did, macForDid(did)));
                    }
                }
            }, ADVERT_DELAY_MS * (i + 1));
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (mSearchResponse == response) {
                    mSearchResponse = null;
                    response.onSearchStopped();
                }
            }
        }, SEARCH_DURATION_MS);
    }

    /** Connects to the camera with that address if it is still advertising. */
    public void connectBle(final String mac) {
        post(new Runnable() {
            @Override
            public void run() {
                String did = null;
                if (isOpenBle() && mac != null) {
                    for (String d : PairingCameras.p2pDids()) {
                        if (macForDid(d).equals(mac)) {
                            did = d;
                        }
                    }
                }
                if (did == null) {
                    log("connect " + mac + " failed");
                    if (mListener != null) {
                        mListener.onConnectFailed("device " + mac + " not found");
                    }
                    return;
                }
                mConnectedMac = mac;
                mConnectedDid = did;
                mSsid = null;
                mPwd = null;
                log("connected " + mac + " (" + ADVERT_PREFIX + did + ")");
                if (mListener != null) {
                    mListener.onConnectSuccess(mac);
                }
            }
        }, CONNECT_DELAY_MS);
    }

    public void setWifiSsid(String base64Ssid) {
        final String ssid = decode(base64Ssid);
        if (!isConnected() || ssid == null) {
            return;
        }
        mSsid = ssid;
        HashMap<String, Object> data = new HashMap<>();
        data.put("ssid", ssid);
        ack(1, data);
    }

    public void setWifiPassword(String base64Pwd) {
        final String pwd = decode(base64Pwd);
        if (!isConnected() || pwd == null) {
            return;
        }
        mPwd = pwd;
        HashMap<String, Object> data = new HashMap<>();
        data.put("password", pwd);
        ack(2, data);
    }

    /**
     * The last value: once the camera holds SSID, password and time zone it acknowledges, leaves
     * pairing mode and joins the Wi-Fi.
     */
    public void setTimeZone(int timeZoneMinutes) {
        if (!isConnected() || mSsid == null || mPwd == null) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("timezone", timeZoneMinutes);
        ack(3, data);
        final String did = mConnectedDid;
        final String ssid = mSsid;
        final String pwd = mPwd;
        post(new Runnable() {
            @Override
            public void run() {
                log(ADVERT_PREFIX + did + " joins Wi-Fi " + ssid);
                PairingCameras.joinWifiP2P(did, ssid, pwd, timeZoneMinutes);
            }
        }, ACK_DELAY_MS * 2);
    }

    /**
     * With a mac, disconnects from that camera; with no mac, cancels a running search. The state
     * listener given is forgotten in both cases. The third argument is unused (the app passes null).
     */
    public void onDestroy(String mac, BluetoothStateListener stateListener, Object unused) {
        if (stateListener != null && stateListener == mStateListener) {
            mStateListener = null;
        }
        if (mac == null) {
            cancelSearch();
            return;
        }
        if (mac.equals(mConnectedMac)) {
            log("disconnected " + mac);
            mConnectedMac = null;
            mConnectedDid = null;
            mSsid = null;
            mPwd = null;
        }
    }

    private void cancelSearch() {
        final SearchResponse response = mSearchResponse;
        if (response == null) {
            return;
        }
        mSearchResponse = null;
        post(new Runnable() {
            @Override
            public void run() {
                response.onSearchCanceled();
            }
        }, 0);
    }

    private boolean isConnected() {
        return mConnectedMac != null;
    }

    private void ack(final int subCmd, final HashMap<String, Object> data) {
        final String mac = mConnectedMac;
        post(new Runnable() {
            @Override
            public void run() {
                // A disconnect in between drops the reply.
                if (mListener != null && mac.equals(mConnectedMac)) {
                    mListener.onRecvData(1, subCmd, data);
                }
            }
        }, ACK_DELAY_MS);
    }

    private void log(String content) {
        Log.d(TAG, content);
        if (mListener != null) {
            mListener.onLog(content);
        }
    }

    private void post(Runnable r, long delayMs) {
        initCallback();
        mHandler.postDelayed(r, delayMs);
    }

    private static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A fixed, locally administered address per camera, made from the DID. */
    static String macForDid(String did) {
        CRC32 crc = new CRC32();
        crc.update(did.getBytes(StandardCharsets.UTF_8));
        long v = crc.getValue();
        return String.format(Locale.ENGLISH, "02:5A:%02X:%02X:%02X:%02X",
                (v >> 24) & 0xFF, (v >> 16) & 0xFF, (v >> 8) & 0xFF, v & 0xFF);
    }
}
