/*
 * Keeps the account, the device lists and the device replies of the app in one place. Cloud
 * requests are built by body, sent by post and postJSON on the calling thread, and reduced to a
 * reply code by codeOf. Device traffic comes back through the IReceiveSettingListener callbacks:
 * XML replies are parsed by procElement into the models of the current list, and connection events
 * move states in LuDeviceStateCenter. Notifications reach the one registered interface on the main
 * thread. m_Lock guards the lists and sets, and most methods need the context that init stores.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.evvedor.Notifications;
import com.linkwil.easycamsdk.EasyCamApi;
import com.torbemex.ppcs_api.ZWDPSService;
import com.velleno.pushcore.PushConstants;
import com.velleno.pushcore.WiPNSDK;
import com.velleno.pushcore.aipn.PushMsgModel;
import com.welteren.gcd10000.core.P2PInterface.IReceiveSettingListener;
import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.global.DevicesOperate;
import com.zalnelio.mykj.DataCenter.NetworkDevice.LuNetworkDeviceCenter;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_4GCardInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_CryDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PIRDetectInfoModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PolygonDetectPlanModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerConfigModel;
import com.zalnelio.mykj.DataCenter.Setting.zalnelio_PowerManageModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's single data centre: the account and its device list on the cloud, the local
 * (no-account) device list, device connections and their states, the replies of the devices
 * (parsed into the camera models and handed to the one registered screen) and push subscription.
 */
public class LuDataCenter implements IReceiveSettingListener {

    private static final String TAG = "LuDataCenter";

    /**
     * Built together with the class, so getInstance needs no locking. init still has to run before
     * the methods that use the context.
     */
    private static final LuDataCenter g_dataCenter = new LuDataCenter();

    // 设置项：账号/设备云服务地址
    public static final String g_cloudApiBaseKey = "cloud.api.base";
    /**
     * Used when no setting is stored under g_cloudApiBaseKey.
     */
    private static final String g_defaultCloudApiBase = "https://cloud.example/api/";

    /**
     * The mode is none until a login method runs, server after loginAsServerMode and local after
     * loginAsLocalMode. currentList picks the local list only in local mode.
     */
    private static final int g_login_mode_none = 0;
    private static final int g_login_mode_server = 1;
    private static final int g_login_mode_local = 2;

    /**
     * DID prefix (the part before the first '-') -> device family. One table for every DID rule.
     */
    private static final Map<String, Integer> g_didPrefixTable = new HashMap<>();
    static {
        // Keys are matched against the text before the first '-' of a DID. familyForDid and
        // removeRSForLiteosID both read this table.
        g_didPrefixTable.put("LWYZ", LuCameraModel.LuDeviceType_liteos);
        g_didPrefixTable.put("ZWVT", LuCameraModel.LuDeviceType_liteos_v2);
    }

    /**
     * Elements that are lists even when the device sends only one of them.
     */
    private static final Set<String> g_listElementNames = new HashSet<>();
    static {
        // Without this table, a lone P2P child would become an object, and readers that call
        // optJSONArray, such as the P2PList branch, would find nothing.
        g_listElementNames.add("P2P");
        g_listElementNames.add("DevConnect");
        g_listElementNames.add("RecordFile");
        g_listElementNames.add("Region");
        g_listElementNames.add("Point");
    }

    /**
     * Receives every notification from postNotification and the push subscription results, always
     * on the main thread.
     */
    public interface LuDataCenterInterface {
        void didReceiveNotificationForName(String name, String devid, JSONObject params);
    }

    /**
     * code is the cloud reply code, or -1 when there is no reply. The type of result depends on
     * the request.
     */
    public interface LuHttpRequestCallback {
        void result(int code, Object result);
    }

    // 当前登录账号
    public String account = "";
    // 服务器区域表 { "<索引字母>": [ {countryName, areaCode, ...}, ... ] }
    public JSONObject serverRegionObject = null;

    /**
     * Set by init. Settings access, string lookups and the push receiver need it.
     */
    private Context m_context = null;
    private LuDataCenterInterface mInterface = null;
    /**
     * Every notification to the interface goes through this main-looper handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Guards both device lists, the two device sets and the lazy creation of the HTTP client.
     */
    private final Object m_Lock = new Object();

    private int mLoginMode = g_login_mode_none;
    /**
     * Sent as the token field of every cloud request once it is known. init loads it from settings
     * and logout clears it.
     */
    private String mToken = null;
    /**
     * The selected server region record. Only its areaCode is read here.
     */
    private JSONObject mRegionInfo = null;
    /**
     * Made by getImageIdentifyCode and sent back by getMoblieCode, so the SMS request refers to
     * the last captcha shown.
     */
    private String mCaptchaId = null;

    /**
     * Device list of the signed-in account. It is also saved as the server cache with
     * setLocalDeviceInfo(..., true).
     */
    private final List<LuCameraModel> mServerDeviceList = new ArrayList<>();
    /**
     * Devices kept without an account. They are saved with setLocalDeviceInfo(..., false), and
     * init loads them from there.
     */
    private final List<LuCameraModel> mLocalDeviceList = new ArrayList<>();

    // 主动断开的设备，忽略其随后的断线通知
    private final Set<String> mClosedDevices = new HashSet<>();
    // 正在主动断开的设备：状态中心此时回调的重连不执行
    private final Set<String> mDisconnectingDevices = new HashSet<>();

    /**
     * Built on first use by httpClient.
     */
    private OkHttpClient mHttpClient = null;

    public static LuDataCenter getInstance() {
        return g_dataCenter;
    }

    private LuDataCenter() {
    }

    /**
     * Loads the local list and the token from settings, reads the region, starts the push service
     * and listens for its push broadcasts. Registering with DevicesOperate is what routes
     * onReceiveSetting, onDeviceEvent and onConnectState to this object.
     */
    public void init(Context context) {
        m_context = context;

        LuDeviceStateCenter.getInstance().initDeviceStateCenter(context);
        DevicesOperate.getInstance().setCallBack(this);
        DevicesManage.getInstance().initAll();
        LuNetworkDeviceCenter.getInstance().init(context);

        synchronized (m_Lock) {
            mLocalDeviceList.clear();
            // Replaces the list rather than adding to it, so a second init leaves no duplicates.
            mLocalDeviceList.addAll(LuDefaultSetting.getLocalDeviceInfo(context, false));
        }
        mToken = LuDefaultSetting.getAppToken(context);
        initServerRegionObject();
        updateServerInfo();

        context.startService(new Intent(context, ZWDPSService.class));

        IntentFilter filter = new IntentFilter("com.torbemex.ppcs_api.PUSH_SUCCESS");
        BroadcastReceiver pushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Each push broadcast becomes a notification. A failure is only logged, so the
                // receiver does not throw.
                String payload = intent.getStringExtra("payload");
                String all = intent.getStringExtra("all");
                String content = intent.getStringExtra("content");
                try {
                    Notifications.getInstance(ctx).showNotifications(payload, spsInfoOfPush(all), content, true);
                } catch (Exception e) {
                    LuLog.e(TAG, "show push failed: " + e);
                }
            }
        };
        // From Android 13 on the receiver is registered with the not-exported flag; older versions
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(pushReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(pushReceiver, filter);
        }
    }

    /**
     * The SPS part ({DLInfo, FileName, FileSize}) of a DPS notification: either at the top level or
     * inside custom_content. Without one the whole text is handed on.
     */
    private static String spsInfoOfPush(String all) {
        if (all == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(all);
            JSONObject sps = object.optJSONObject("SPS");
            JSONObject custom = object.optJSONObject("custom_content");
            // A top-level SPS wins. custom_content is searched only when there is none, so
            // {"custom_content":{"SPS":{...}}} yields the text of the inner SPS object.
            if (sps == null && custom != null) {
                sps = custom.optJSONObject("SPS");
            }
            if (sps != null) {
                return sps.toString();
            }
        } catch (JSONException e) {
        }
        // Text that is not a JSON object, or that has no SPS, is passed on as it came.
        return all;
    }

    public void setInterface(LuDataCenterInterface l) {
        mInterface = l;
    }

    private void postNotification(final String name, final String devid, final JSONObject params) {
        // mInterface is read when the runnable runs, not when it is posted, so a screen set in
        // between still gets the message. With no interface the message is dropped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LuDataCenterInterface l = mInterface;
                if (l != null) {
                    l.didReceiveNotificationForName(name, devid, params);
                }
            }
        });
    }

    // ---------------------------------------------------------------- cloud requests

    private String cloudBaseUrl() {
        String base = LuDefaultSetting.getStringForKey(m_context, g_cloudApiBaseKey);
        if (base == null) {
            base = g_defaultCloudApiBase;
        }
        // A base without a trailing slash gets one, so a base ending in /api and one ending in
        // /api/ both give .../api/login for the login operation.
        return base.endsWith("/") ? base : base + "/";
    }

    private OkHttpClient httpClient() {
        synchronized (m_Lock) {
            if (mHttpClient == null) {
                // Connect, read and write each time out after 10 seconds, and the one client
                // serves every request.
                mHttpClient = new OkHttpClient().newBuilder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .build();
            }
            return mHttpClient;
        }
    }

    private Response post(String operation, JSONObject body) throws IOException {
        try {
            // The session token is added unless the caller already put one in. When no token is
            // held, none is sent.
            if (mToken != null && !body.has("token")) {
                body.put("token", mToken);
            }
        } catch (JSONException e) {
        }
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(cloudBaseUrl() + operation)
                .post(RequestBody.create(mediaType, body.toString()))
                .build();
        // passwords travel in the body, so only the operation is logged
        LuLog.d(TAG, "cloud request " + operation);
        // execute() is synchronous: the calling thread waits for the reply or a timeout, so every
        // cloud method here blocks its caller.
        return httpClient().newCall(request).execute();
    }

    /**
     * Posts one operation and returns the JSON reply, or null on a transport or JSON failure.
     */
    private JSONObject postJSON(String operation, JSONObject body) {
        // The response is closed by try-with-resources. A body that is not JSON, such as an error
        // page, ends as null, just like a network failure.
        try (Response response = post(operation, body)) {
            String text = response.body().string();
            return new JSONObject(text);
        } catch (IOException | JSONException e) {
            LuLog.e(TAG, operation + " failed: " + e);
        }
        return null;
    }

    private static int codeOf(JSONObject reply) {
        // -1 stands for no reply or no code, and errorForCode turns it into the network-error
        // text.
        return reply == null ? -1 : reply.optInt("code", -1);
    }

    private JSONObject body(Object... keyValues) {
        JSONObject body = new JSONObject();
        try {
            // The arguments are key, value pairs, and an odd trailing key is skipped: body("a", 1,
            // "b") gives {"a":1}. A null value is stored as JSONObject.NULL, so the key is still
            // sent.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
            }
        } catch (JSONException e) {
        }
        return body;
    }

    private int areaCode() {
        // 0 when no region is selected.
        return mRegionInfo == null ? 0 : mRegionInfo.optInt("areaCode", 0);
    }

    // ---------------------------------------------------------------- account

    public boolean isLogined() {
        // Only server mode counts. loginWithAccount stores the token but leaves the mode
        // unchanged, so loginAsServerMode must follow it.
        return mLoginMode == g_login_mode_server;
    }

    public int loginWithAccount(String account, String pwd) {
        JSONObject reply = postJSON("login", body("account", account, "pwd", pwd, "areaCode", areaCode()));
        int code = codeOf(reply);
        // The token and account are kept only on 200. Any other code leaves the previous session
        // as it was.
        if (code == 200) {
            mToken = reply.optString("token", null);
            LuDefaultSetting.setAppToken(m_context, mToken);
            this.account = account;
        }
        return code;
    }

    public void loginAsServerMode(String accountAndPwd) {
        // Split at the first "&&&&" only: "a&&&&b&&&&c" gives account a and password "b&&&&c".
        // Without the separator the password is empty.
        String[] arr = accountAndPwd.split("&&&&", 2);
        String acc = arr[0];
        String pwd = arr.length > 1 ? arr[1] : "";
        this.account = acc;
        LuDefaultSetting.setAccountInfo(m_context, acc, pwd);
        LuDefaultSetting.setLastLoginAccount(m_context, acc);
        // The last login state is 1 for server, 2 for local and 0 for none.
        // currentCamModelForDevID reads it when no login has run yet.
        LuDefaultSetting.setLastLoginState(m_context, 1);
        mLoginMode = g_login_mode_server;
    }

    public void loginAsLocalMode() {
        LuDefaultSetting.setLastLoginState(m_context, 2);
        mLoginMode = g_login_mode_local;
    }

    public void logout() {
        // Iterates over a copy, because disConnectDevice takes m_Lock. LiteOS devices are skipped
        // since they keep no connection (see probeLiteosDevice).
        for (LuCameraModel model : curDeviceArr()) {
            if (!model.isLiteosDevice()) {
                disConnectDevice(model.devId);
            }
        }
        mLoginMode = g_login_mode_none;
        mToken = null;
        this.account = "";
        LuDefaultSetting.setAppToken(m_context, null);
        LuDefaultSetting.setLastLoginState(m_context, 0);
        synchronized (m_Lock) {
            // Only the server list is cleared; the local list and its saved copy stay.
            mServerDeviceList.clear();
        }
    }

    public int registAccount(String account, String pwd, String code) {
        return codeOf(postJSON("register", body("account", account, "pwd", pwd, "code", code, "areaCode", areaCode())));
    }

    public int resetPwd(String account, String pwd, String code) {
        return codeOf(postJSON("resetPwd", body("account", account, "pwd", pwd, "code", code)));
    }

    /**
     * type 1 = register, 2 = reset password / delete account.
     */
    public int getEmailCode(String account, int type) {
        return codeOf(postJSON("sendEmailCode", body("account", account, "type", type)));
    }

    public int getMoblieCode(String account, String imgCode, int type) {
        return codeOf(postJSON("sendSmsCode", body("account", account, "imgCode", imgCode, "captchaId", mCaptchaId,
                "type", type, "areaCode", areaCode())));
    }

    public Bitmap getImageIdentifyCode() {
        // A new id for each image. getMoblieCode sends the latest one, so only the last captcha
        // shown can be answered.
        mCaptchaId = UUID.randomUUID().toString();
        try (Response response = post("captcha", body("captchaId", mCaptchaId))) {
            // Any HTTP status other than 200 gives no image. BitmapFactory returns null for bytes
            // that are not an image.
            if (response.code() != 200) {
                return null;
            }
            byte[] bytes = response.body().bytes();
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            LuLog.e(TAG, "captcha failed: " + e);
        }
        return null;
    }

    public int changeUserPwdByOldPwd(String oldPwd, String newPwd) {
        return codeOf(postJSON("changePwd", body("oldPwd", oldPwd, "newPwd", newPwd)));
    }

    public int deleteAccountWithCode(String code) {
        return codeOf(postJSON("deleteAccount", body("code", code)));
    }

    public int loginVMSClient(String datetime, String cipherText) {
        return codeOf(postJSON("vmsLogin", body("datetime", datetime, "cipherText", cipherText)));
    }

    public String errorForCode(int code) {
        return errorForCode(code, false);
    }

    public String errorForCode(int code, boolean isMobile) {
        int resId;
        // The codes come from codeOf. isMobile changes the text only for 2102 and 2104.
        switch (code) {
            case -1:
                return m_context.getString(R.string.global_net_error);
            case 401:
                resId = R.string.dc_error_not_login;
                break;
            case 2101:
                resId = R.string.dc_error_account_exists;
                break;
            case 2102:
                resId = isMobile ? R.string.dc_error_mobile_not_exist : R.string.dc_error_email_not_exist;
                break;
            case 2103:
                resId = R.string.dc_error_wrong_pwd;
                break;
            case 2104:
                resId = isMobile ? R.string.dc_error_sms_code : R.string.dc_error_email_code;
                break;
            case 2105:
                resId = R.string.dc_error_captcha;
                break;
            case 2201:
                resId = R.string.dc_error_device_not_in_account;
                break;
            case 2202:
                resId = R.string.dc_error_device_exists;
                break;
            case 2203:
                resId = R.string.dc_error_device_has_master;
                break;
            case 2204:
                resId = R.string.dc_error_bind_code;
                break;
            case 2301:
                resId = R.string.dc_error_vms_qrcode;
                break;
            case 2401:
                resId = R.string.dc_error_secret;
                break;
            default:
                // An unknown code is formatted into a generic message, so the number still reaches
                // the user.
                return m_context.getString(R.string.dc_error_unknown, code);
        }
        return m_context.getString(resId);
    }

    // ---------------------------------------------------------------- server region

    private void initServerRegionObject() {
        JSONObject table = new JSONObject();
        try {
            JSONObject[] records = {LuDefaultSetting.getChinaCountryInfo(), LuDefaultSetting.getAmericaCountryInfo()};
            for (JSONObject record : records) {
                // Records are grouped under the first letter of their countryCode: a code starting
                // with C goes into the array at key "C", which is created on first use.
                String index = record.getString("countryCode").substring(0, 1);
                JSONArray arr = table.optJSONArray(index);
                if (arr == null) {
                    arr = new JSONArray();
                    table.put(index, arr);
                }
                arr.put(record);
            }
        } catch (JSONException e) {
            // A record without countryCode stops the loop, and what was grouped before it is kept.
            e.printStackTrace();
        }
        serverRegionObject = table;
    }

    public String serverRegion() {
        return LuDefaultSetting.getServerRegion(m_context).optString("countryName", "");
    }

    /**
     * Re-reads the selected region; its area code goes with the account requests.
     */
    public void updateServerInfo() {
        // Called from init and whenever the region changes. Later requests use the new areaCode.
        mRegionInfo = LuDefaultSetting.getServerRegion(m_context);
        LuLog.d(TAG, "server region: " + areaCode() + " " + cloudBaseUrl());
    }

    public boolean onlySupportEmailRegister() {
        JSONObject region = LuDefaultSetting.getServerRegion(m_context);
        // SMS is offered only when the region record has sms equal to 1. A missing key means email
        // only.
        return region.optInt("sms", 0) != 1;
    }

    // ---------------------------------------------------------------- device list

    private List<LuCameraModel> currentList() {
        // Server mode and the no-login state both use the server list.
        return mLoginMode == g_login_mode_local ? mLocalDeviceList : mServerDeviceList;
    }

    /**
     * A linear search by devId. A null devid or no match gives null, and callers hold m_Lock while
     * it runs.
     */
    private static LuCameraModel findModel(List<LuCameraModel> list, String devid) {
        if (devid == null) {
            return null;
        }
        for (LuCameraModel model : list) {
            if (devid.equals(model.devId)) {
                return model;
            }
        }
        return null;
    }

    public LuCameraModel camModelForDevID(String devid) {
        synchronized (m_Lock) {
            // Looks only in the list of the current mode.
            return findModel(currentList(), devid);
        }
    }

    /**
     * Also answers before the screens ran (push path): then the list saved for the last login
     * state is searched.
     */
    public LuCameraModel currentCamModelForDevID(String devid) {
        LuCameraModel model = camModelForDevID(devid);
        // This runs only before any login mode is set. State 1 searches the saved server cache and
        // state 2 the local list loaded by init.
        if (model == null && mLoginMode == g_login_mode_none && m_context != null) {
            int state = LuDefaultSetting.getLastLoginState(m_context);
            if (state == 1) {
                model = findModel(LuDefaultSetting.getLocalDeviceInfo(m_context, true), devid);
            } else if (state == 2) {
                synchronized (m_Lock) {
                    model = findModel(mLocalDeviceList, devid);
                }
            }
        }
        return model;
    }

    public List<LuCameraModel> curDeviceArr() {
        synchronized (m_Lock) {
            // A copy, so callers can iterate without the lock while the list changes.
            return new ArrayList<>(currentList());
        }
    }

    public List<LuCameraModel> localDeviceList() {
        synchronized (m_Lock) {
            return new ArrayList<>(mLocalDeviceList);
        }
    }

    public List<LuCameraModel> onlyLocalDeviceList() {
        // Local devices whose devId is not also in the server list.
        List<LuCameraModel> list = new ArrayList<>();
        synchronized (m_Lock) {
            for (LuCameraModel model : mLocalDeviceList) {
                if (findModel(mServerDeviceList, model.devId) == null) {
                    list.add(model);
                }
            }
        }
        return list;
    }

    /**
     * Models already in the list are updated in place, so screens holding one keep a valid
     * instance.
     */
    public int loadDeviceList() {
        JSONObject reply = postJSON("deviceList", body());
        int code = codeOf(reply);
        if (code != 200) {
            return code;
        }
        // A missing data array counts as empty, which empties the server list.
        JSONArray records = reply.optJSONArray("data");
        if (records == null) {
            records = new JSONArray();
        }
        synchronized (m_Lock) {
            List<LuCameraModel> list = new ArrayList<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record == null) {
                    continue;
                }
                // Existing instances are reused by did. Devices missing from the reply are
                // dropped, and the order follows the reply.
                LuCameraModel model = findModel(mServerDeviceList, record.optString("did"));
                if (model == null) {
                    model = new LuCameraModel();
                }
                model.initWithDict(m_context, record);
                list.add(model);
            }
            mServerDeviceList.clear();
            mServerDeviceList.addAll(list);
            // The saved server cache is refreshed only after a 200 reply.
            LuDefaultSetting.setLocalDeviceInfo(m_context, true, mServerDeviceList);
        }
        return code;
    }

    private void saveLocalList() {
        synchronized (m_Lock) {
            LuDefaultSetting.setLocalDeviceInfo(m_context, false, mLocalDeviceList);
        }
    }

    public void addCamera2Local(LuCameraModel model) {
        synchronized (m_Lock) {
            // A device with the same devId is replaced, and the new model goes to the end.
            LuCameraModel old = findModel(mLocalDeviceList, model.devId);
            if (old != null) {
                mLocalDeviceList.remove(old);
            }
            mLocalDeviceList.add(model);
        }
        saveLocalList();
    }

    public void deleteDeviceFromLocal(String devid) {
        synchronized (m_Lock) {
            LuCameraModel model = findModel(mLocalDeviceList, devid);
            if (model != null) {
                mLocalDeviceList.remove(model);
            }
        }
        saveLocalList();
        // The disconnect happens even when the device was not in the list.
        disConnectDevice(devid);
    }

    private void putServerRecord(JSONObject record) {
        if (record == null) {
            return;
        }
        synchronized (m_Lock) {
            // Adds or refreshes one device from a server record and saves the server cache. The
            // add and bind calls use it.
            LuCameraModel model = findModel(mServerDeviceList, record.optString("did"));
            if (model == null) {
                model = new LuCameraModel();
                mServerDeviceList.add(model);
            }
            model.initWithDict(m_context, record);
            LuDefaultSetting.setLocalDeviceInfo(m_context, true, mServerDeviceList);
        }
    }

    /**
     * With flag the device is in the list right after 200 (or 2202: already in this account).
     */
    public int addCamera2Server(String did, String alias, String username, String pwd, int devType, boolean flag) {
        JSONObject reply = postJSON("addDevice", body("did", did, "alias", alias, "username", username,
                "pwd", pwd, "dtype", devType));
        int code = codeOf(reply);
        if (flag && (code == 200 || code == 2202)) {
            putServerRecord(reply.optJSONObject("data"));
        }
        return code;
    }

    /**
     * null leaves a value unchanged. The fourth argument is not used.
     */
    public int updateCameraInfo(String alias, String pwd, String username, String unused, String devid) {
        // Only a device in the current mode's list can be updated; otherwise the result is -1.
        LuCameraModel model = camModelForDevID(devid);
        if (model == null) {
            return -1;
        }
        if (alias != null) {
            model.camAlias = alias;
            // The alias is also stored per devid in settings.
            LuDefaultSetting.setAliasForDevid(m_context, devid, alias);
        }
        if (pwd != null) {
            model.camPwd = pwd;
        }
        if (username != null) {
            model.username = username;
        }
        // Without a server login only the local list is saved, and 200 is returned without a
        // request.
        if (!isLogined()) {
            saveLocalList();
            return 200;
        }
        // Null arguments go as JSON null. The server cache is saved whatever code comes back,
        // because the model was already changed above.
        int code = codeOf(postJSON("updateDevice", body("did", devid, "alias", alias, "pwd", pwd, "username", username)));
        synchronized (m_Lock) {
            LuDefaultSetting.setLocalDeviceInfo(m_context, true, mServerDeviceList);
        }
        return code;
    }

    /**
     * The server keeps these as the device's custom attributes (attr5).
     */
    public int updateAttribute(String key, Object value, LuCameraModel model) {
        try {
            if (model.customAttrDict == null) {
                model.customAttrDict = new JSONObject();
            }
            // A missing attribute table is created first, so the first key of a device also has a
            // place to go.
            model.customAttrDict.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (key.equals("privacy") && value instanceof Boolean) {
            // The privacy value is mirrored into settings for each device.
            LuDefaultSetting.setPrivacyForDevice(m_context, model.devId, (Boolean) value);
        }
        if (!isLogined()) {
            saveLocalList();
            return 200;
        }
        // The whole attribute object is sent, not only the changed key.
        return codeOf(postJSON("updateDeviceAttr", body("did", model.devId, "attr5", model.customAttrDict)));
    }

    public int deleteDeviceFromServer(String serverId, String devid) {
        int code = codeOf(postJSON("deleteDevice", body("id", serverId, "did", devid)));
        // Only a confirmed delete removes the device locally and disconnects it.
        if (code == 200) {
            synchronized (m_Lock) {
                LuCameraModel model = findModel(mServerDeviceList, devid);
                if (model != null) {
                    mServerDeviceList.remove(model);
                }
                LuDefaultSetting.setLocalDeviceInfo(m_context, true, mServerDeviceList);
            }
            disConnectDevice(devid);
        }
        return code;
    }

    // ---------------------------------------------------------------- binding

    public void checkDeviceMaster(String did, LuHttpRequestCallback cb) {
        // Runs on the calling thread and calls back before returning. The result is the status
        // value on 200, otherwise -1.
        JSONObject reply = postJSON("checkDeviceMaster", body("did", did));
        int code = codeOf(reply);
        cb.result(code, code == 200 ? reply.optInt("status", -1) : -1);
    }

    public void getDeviceMasterInfo(String did, LuHttpRequestCallback cb) {
        JSONObject reply = postJSON("deviceMasterInfo", body("did", did));
        int code = codeOf(reply);
        // The callback always gets an object, which holds account only on 200.
        JSONObject info = new JSONObject();
        if (code == 200) {
            try {
                info.put("account", reply.optString("account"));
            } catch (JSONException e) {
            }
        }
        cb.result(code, info);
    }

    public void bindDevid(String did, String alias, String username, String pwd, int devType, LuHttpRequestCallback cb) {
        JSONObject reply = postJSON("bindDevice", body("did", did, "alias", alias, "username", username,
                "pwd", pwd, "dtype", devType));
        int code = codeOf(reply);
        JSONObject result = new JSONObject();
        // On 200 the bound device joins the server list, and the callback gets sCode and encrypt.
        // Otherwise it gets an empty object.
        if (code == 200) {
            putServerRecord(reply.optJSONObject("data"));
            try {
                result.put("sCode", reply.optString("sCode"));
                result.put("encrypt", reply.optString("encrypt"));
            } catch (JSONException e) {
            }
        }
        cb.result(code, result);
    }

    public int unbindDevice(String did, String sCode) {
        return codeOf(postJSON("unbindDevice", body("did", did, "sCode", sCode)));
    }

    public int changeDevice2Master(String did) {
        return codeOf(postJSON("setDeviceMaster", body("did", did)));
    }

    // ---------------------------------------------------------------- other requests

    public JSONObject queryPruductList(int page, int pageSize) {
        return postJSON("productList", body("page", page, "pageSize", pageSize));
    }

    public JSONObject updatePruductLikes(int productId) {
        return postJSON("productLike", body("id", productId));
    }

    public JSONObject queryTempPasswordBySecret(String secret) {
        JSONObject reply = postJSON("tempPassword", body("secret", secret));
        // null unless the reply code is 200.
        return codeOf(reply) == 200 ? reply : null;
    }

    // ---------------------------------------------------------------- DID rules

    private static Integer familyForDid(String devid) {
        if (devid == null) {
            return null;
        }
        // The text before the first '-': "LWYZ-000006-ABC" looks up "LWYZ". A DID without '-' is
        // looked up whole.
        return g_didPrefixTable.get(devid.split("-")[0]);
    }

    public boolean isLiteosDevice(String devid) {
        // The model's own type wins. The prefix table is used only for devices that are not in the
        // current list.
        LuCameraModel model = camModelForDevID(devid);
        if (model != null) {
            return model.isLiteosDevice();
        }
        Integer family = familyForDid(devid);
        return family != null && family == LuCameraModel.LuDeviceType_liteos;
    }

    public static boolean isLiteosV2Device(String devid) {
        Integer family = familyForDid(devid);
        return family != null && family == LuCameraModel.LuDeviceType_liteos_v2;
    }

    /**
     * A LiteOS DID may come with "RS" after its prefix ("LWYZRS-000006-FFFFF"); the list keeps it
     * without. Other DIDs are returned unchanged.
     */
    public static String removeRSForLiteosID(String did) {
        if (did == null) {
            return null;
        }
        int index = did.indexOf('-');
        // index > 2 leaves room for a prefix before "RS". "ZWVTRS-1-A" stays unchanged, because
        // its prefix maps to LiteOS v2, not LiteOS.
        if (index > 2 && did.startsWith("RS", index - 2)) {
            String prefix = did.substring(0, index - 2);
            Integer family = g_didPrefixTable.get(prefix);
            if (family != null && family == LuCameraModel.LuDeviceType_liteos) {
                return prefix + did.substring(index);
            }
        }
        return did;
    }

    // ---------------------------------------------------------------- connections

    public void reconnectDevice(String devid) {
        synchronized (m_Lock) {
            // A reconnect asked for while disConnectDevice is reporting offline is ignored.
            // Otherwise the device is no longer treated as closed.
            if (mDisconnectingDevices.contains(devid)) {
                return;
            }
            mClosedDevices.remove(devid);
        }
        // LiteOS devices are only probed, never connected.
        if (isLiteosDevice(devid)) {
            probeLiteosDevice(devid);
            return;
        }
        startConnect(devid);
    }

    public void connectDevice(String devid) {
        synchronized (m_Lock) {
            // Clears the closed mark, so later drop notices count again.
            mClosedDevices.remove(devid);
        }
        startConnect(devid);
    }

    private void startConnect(String devid) {
        // a device being added is not in the list yet, one bound after Wi-Fi set-up has no password: its factory login
        LuCameraModel model = camModelForDevID(devid);
        String user = model != null ? model.username : "admin";
        // The default password is also used when the saved one is empty.
        String pwd = model != null && model.camPwd.length() > 0 ? model.camPwd : LuCameraModel.g_defaultCameraPwd;
        // Marked connecting first. onConnectState and deviceLoaded move it on later, and
        // deviceLoaded acts only from connecting or wait_param.
        LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.LuDeviceState_connecting, devid);
        DevicesManage.getInstance().connect(devid, user, pwd);
    }

    public void disConnectDevice(String devid) {
        // mClosedDevices makes onConnectState ignore the drop notice that follows.
        // mDisconnectingDevices is held only while the offline state is set, so a reconnect
        // triggered by that update is skipped.
        DevicesManage.getInstance().disconnect(devid);
        synchronized (m_Lock) {
            mClosedDevices.add(devid);
            mDisconnectingDevices.add(devid);
        }
        LuDeviceStateCenter.getInstance().updateState(LuDeviceStateCenter.LuDeviceState_offline, devid);
        synchronized (m_Lock) {
            mDisconnectingDevices.remove(devid);
        }
    }

    public void autoReconnectDevices() {
        autoReconnectDevices(true);
    }

    /**
     * force false: only the devices that are not online.
     */
    public void autoReconnectDevices(boolean force) {
        LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();
        for (LuCameraModel model : curDeviceArr()) {
            // LiteOS and LiteOS v2 devices are judged by their LiteOS flag, all others by the
            // state center's online check.
            boolean online = (model.isLiteosDevice() || model.isLiteosV2Device())
                    ? stateCenter.liteosStateForDevid(model.devId)
                    : stateCenter.isOnlineForDevID(model.devId);
            if (force || !online) {
                reconnectDevice(model.devId);
            }
        }
    }

    /**
     * LiteOS (EasyCam) devices keep no connection: a short login tells whether the device is
     * reachable. A wrong password still means it is there.
     */
    private void probeLiteosDevice(final String devid) {
        LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();
        // a screen holds a session with it: it is there, and a second login would disturb that screen
        if (EasyCamApi.getInstance().loginHandleFor(devid) >= 0) {
            stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_online, devid);
            stateCenter.updateLiteosState(true, devid);
            return;
        }
        stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_connecting, devid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuCameraModel model = camModelForDevID(devid);
                String pwd = model != null ? model.camPwd : "";
                // Results are kept by handle and filled from the SDK callback. The map's monitor
                // serves as both the lock and the wait signal.
                final Map<Integer, Integer> results = new HashMap<>();
                EasyCamApi.LoginResultCallback callback = new EasyCamApi.LoginResultCallback() {
                    @Override
                    public void onLoginResult(int handle, int errCode, int token, int isCharging, int batPercent) {
                        synchronized (results) {
                            results.put(handle, errCode);
                            results.notifyAll();
                        }
                    }
                };
                // The callback is added before logIn, so a fast result is not missed.
                EasyCamApi.getInstance().addLogInResultCallback(callback, 0);
                int handle = EasyCamApi.getInstance().logIn(devid, pwd, LuUtils.getBroadcastAddress(m_context), 0, 0, 0, 0, 7, 15);
                Integer errCode = null;
                if (handle >= 0) {
                    // Waits up to 15 s, in 500 ms steps, for the result of this handle. An
                    // interrupt ends the wait with no result.
                    long deadline = System.currentTimeMillis() + 15000;
                    synchronized (results) {
                        while (!results.containsKey(handle) && System.currentTimeMillis() < deadline) {
                            try {
                                results.wait(500);
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        errCode = results.get(handle);
                    }
                }
                // The callback is removed and the probe session closed whatever the outcome, since
                // only reachability was needed.
                EasyCamApi.getInstance().removeLogInResultCallback(callback);
                if (handle >= 0) {
                    EasyCamApi.getInstance().logOut(handle);
                }

                LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();
                // 0 means online and -2 a wrong password. Both show the device answered, so both
                // set the LiteOS flag. A failed logIn or a timeout with no result counts as
                // offline.
                if (errCode != null && (errCode == 0 || errCode == -2)) {
                    stateCenter.updateState(errCode == 0 ? LuDeviceStateCenter.LuDeviceState_online
                            : LuDeviceStateCenter.LuDeviceState_pwd_error, devid);
                    stateCenter.updateLiteosState(true, devid);
                } else {
                    boolean wasOnline = stateCenter.liteosStateForDevid(devid);
                    stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_offline, devid);
                    // updateLiteosState(false) retries by itself, so only a change is reported
                    if (wasOnline) {
                        stateCenter.updateLiteosState(false, devid);
                    }
                }
            }
        }).start();
    }

    // ---------------------------------------------------------------- push

    public boolean subscribForDID(final String devid, String pushSubkey) {
        return subscribe(devid, true);
    }

    public boolean unsubscribForDID(final String devid) {
        return subscribe(devid, false);
    }

    private boolean subscribe(final String devid, final boolean sub) {
        if (devid == null) {
            return false;
        }
        WiPNSDK sdk = WiPNSDK.getInstance();
        // With no subscription token yet, the DPS token is fetched and saved. Without one no
        // request is sent and false is returned.
        if (WiPNSDK.sub_token == null || WiPNSDK.sub_token.length() == 0) {
            String token = WiPNSDK.getDPSToken();
            if (token == null || token.length() == 0) {
                LuLog.e(TAG, "no push token, cannot subscribe " + devid);
                return false;
            }
            // ZWDPSService waits for the token under these names
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(m_context).edit();
            editor.putString(PushConstants.TOKEN_SAVE_NAME, token);
            editor.putString("DPS_TOKEN", token);
            editor.commit();
        }
        // AG_Name defaults to DPS when it is unset.
        if (sdk.AG_Name == null || sdk.AG_Name.length() == 0) {
            sdk.AG_Name = "DPS";
        }
        WiPNSDK.gAPP_Name = m_context.getPackageName();

        // The result arrives on the main looper. The action of the reply, when present, decides
        // subscribe or unsubscribe; otherwise the requested direction is used.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PushMsgModel model = (PushMsgModel) msg.obj;
                boolean ok = msg.what == PushConstants.NET_SUCCESS;
                boolean isSub = model == null ? sub : PushConstants.PUSH_ACT_SUB.equals(model.getAction());
                LuLog.d(TAG, devid + " " + (isSub ? "subscribe" : "unsubscribe") + " result " + msg.what
                        + (model == null ? "" : " " + model.getErrorCode()));
                // The name is SubscribResultOK or SubscribResultFail, or UnSubscribResultOK or
                // UnSubscribResultFail, sent with an empty params object.
                String name = isSub ? (ok ? "SubscribResultOK" : "SubscribResultFail")
                        : (ok ? "UnSubscribResultOK" : "UnSubscribResultFail");
                LuDataCenterInterface l = mInterface;
                if (l != null) {
                    l.didReceiveNotificationForName(name, devid, new JSONObject());
                }
            }
        };
        sdk.subOrUnSub(handler, devid, sub);
        // true only means the request was handed to the SDK. The outcome comes later through the
        // handler.
        return true;
    }

    /**
     * LiteOS devices push through the vendor's picture storage with the device's subkey; this
     * makes sure the model holds the subkey saved for it.
     */
    public String getShangYunSPSInfoForDevid(String devid) {
        LuCameraModel model = camModelForDevID(devid);
        String subkey = LuDefaultSetting.liteosSubkey(m_context, devid);
        if (model != null) {
            // The model's subkey wins, and the saved one fills it only when the model has none.
            // Without a model the saved subkey is returned as it is.
            if (model.pushSubkey == null && subkey != null) {
                model.pushSubkey = subkey;
            }
            subkey = model.pushSubkey;
        }
        return subkey;
    }

    // ---------------------------------------------------------------- device replies

    /**
     * Device XML -> JSON: children become keys, leaves their text, repeated elements (and the known
     * list elements) arrays. The root itself is not a key.
     */
    public JSONObject procElement(Element element) {
        JSONObject json = new JSONObject();
        for (Iterator<Element> it = element.elementIterator(); it.hasNext(); ) {
            Element child = it.next();
            String name = child.getName();
            // A child that has children becomes a nested object, and a leaf becomes its trimmed
            // text. Attributes are not read.
            Object value = child.elements().isEmpty() ? child.getTextTrim() : procElement(child);
            try {
                // A second child with the same name turns the value into an array:
                // <R><B>1</B><B>2</B></R> gives {"B":["1","2"]}. Values are only strings or
                // objects, so an existing JSONArray always comes from this step or from the list
                // branch.
                if (json.has(name)) {
                    Object old = json.get(name);
                    JSONArray arr;
                    if (old instanceof JSONArray) {
                        arr = (JSONArray) old;
                    } else {
                        arr = new JSONArray();
                        arr.put(old);
                        json.put(name, arr);
                    }
                    arr.put(value);
                } else if (g_listElementNames.contains(name)) {
                    JSONArray arr = new JSONArray();
                    arr.put(value);
                    json.put(name, arr);
                } else {
                    json.put(name, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    public void onReceiveSetting(String did, int cmd, String requestPath, String text) {
        if (did == null || text == null) {
            return;
        }
        // Anything before the first '<' is skipped. Text without '<' holds no XML and is dropped.
        int start = text.indexOf('<');
        if (start < 0) {
            LuLog.d(TAG, did + " reply without xml for " + requestPath);
            return;
        }
        // An XML declaration is skipped by restarting at the next '<' after "?>". Text that holds
        // only a declaration is dropped.
        if (text.startsWith("<?", start)) {
            int end = text.indexOf("?>", start);
            start = end < 0 ? -1 : text.indexOf('<', end);
            if (start < 0) {
                return;
            }
        }
        String xml = text.substring(start).trim();
        Element root;
        try {
            Document document = DocumentHelper.parseText(xml);
            root = document.getRootElement();
        } catch (DocumentException e) {
            LuLog.e(TAG, did + " bad reply xml for " + requestPath + ": " + e.getMessage());
            return;
        }
        String name = root.getName();
        JSONObject capacity = procElement(root);
        // The query string is cut off so the path rules in updateModelForReply match:
        // "/Pictures/1/Motion?x=1" becomes "/Pictures/1/Motion".
        String path = requestPath == null ? "" : requestPath;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }

        LuCameraModel model = camModelForDevID(did);
        // ResponseStatus replies only notify. A device that is not in the current list also
        // notifies without a model update.
        if (model != null && !name.equals("ResponseStatus")) {
            updateModelForReply(model, path, name, xml, root, capacity);
        }

        JSONObject params = new JSONObject();
        try {
            params.put("xml", xml);
            params.put("capacity", capacity);
        } catch (JSONException e) {
        }
        // The model is updated before this, so the receiver already reads the new values. The root
        // element name is the notification name.
        postNotification(name, did, params);
        // the live view waits for the request path of its IR-cut query
        if (name.equals("IrCutFilter") || name.equals("IrCutFillter")) {
            // A path such as /Images/2/IrCutFilter is passed on as it is; anything else is sent as
            // channel 1's path.
            postNotification(path.matches("/Images/\\d+/IrCutFilter") ? path : "/Images/1/IrCutFilter", did, params);
        }
    }

    /**
     * Puts a GET reply into the camera model before anyone is told.
     */
    private void updateModelForReply(LuCameraModel model, String path, String name, String xml, Element root, JSONObject capacity) {
        // The first matching branch wins. Path checks use String.matches, which must match the
        // whole path, so "/Pictures/1/Motion/RegionsV2" hits only the RegionsV2 branch.
        if (name.equals("IrCutFilter") || name.equals("IrCutFillter")) {
            model.ircutModel.setIRCutInfo(xml, capacity, model.deviceCap);
        } else if (path.startsWith("/System/DeviceCap")) {
            model.deviceCap = capacity;
        } else if (path.matches("/Pictures/\\d+/Motion/RegionsV2")) {
            model.alarmModel.setMotionRegions(xml, capacity);
        } else if (path.matches("/Pictures/\\d+/Motion") || name.equals("Motion")) {
            model.alarmModel.setAlarmInfo(xml, capacity);
        } else if (path.matches("/Pictures/\\d+/PeopleDetect(V1)?") || name.equals("PeopleDetect") || name.equals("PeopleDetectV1")) {
            model.peopleDetectModel.setHumanInfo(xml, capacity);
        } else if (path.equals("/Pictures/1/PeopleDetectStayTime")) {
            model.peopleTrackModel.setStaytimeInfo(xml, capacity);
        } else if (path.equals("/PTZ/1/WatchCarePreset")) {
            model.peopleTrackModel.setWatchCarInfo(xml, capacity);
        } else if (path.matches("/Pictures/\\d+/PIRDetect") || name.equals("PirDetect")) {
            // The models of optional features are created at their first reply.
            if (model.pirDetectModel == null) {
                model.pirDetectModel = new zalnelio_PIRDetectInfoModel(m_context);
            }
            model.pirDetectModel.setConfigInfo(xml, capacity);
        } else if (path.matches("/Alarm/\\d+/PolygonConfig")) {
            if (model.polygonCfgModel == null) {
                model.polygonCfgModel = new zalnelio_PolygonConfigModel(m_context);
            }
            model.polygonCfgModel.setHumanInfo(xml, capacity);
        } else if (path.matches("/Alarm/\\d+/PolygonSchedule")) {
            if (model.polygonPlanModel == null) {
                model.polygonPlanModel = new zalnelio_PolygonDetectPlanModel(m_context);
            }
            model.polygonPlanModel.setHumanInfo(xml, capacity);
        } else if (name.equals("PowerConfig")) {
            if (model.powerManageModel == null) {
                model.powerManageModel = new zalnelio_PowerManageModel(m_context);
            }
            model.powerManageModel.setConfigInfo(xml, capacity);
        } else if (name.equals("DevicePowerManageCfg")) {
            if (model.powerConfigModel == null) {
                model.powerConfigModel = new zalnelio_PowerConfigModel(m_context);
            }
            model.powerConfigModel.setConfigInfo(xml, capacity);
        } else if (name.equals("_4GCardInfo")) {
            if (model.cardInfoModel == null) {
                model.cardInfoModel = new zalnelio_4GCardInfoModel(m_context);
            }
            model.cardInfoModel.setConfigInfo(xml, capacity);
        } else if (name.equals("CryScreamDetect")) {
            if (model.cryDetectModel == null) {
                model.cryDetectModel = new zalnelio_CryDetectInfoModel(m_context);
            }
            model.cryDetectModel.setConfigInfo(xml, capacity);
        } else if (name.equals("AudioStream")) {
            model.audioStreamModel.setAudioStreamInfo(xml, capacity);
        } else if (name.equals("DeviceIntercomMode")) {
            model.audioStreamModel.setIntercomModeInfo(capacity);
        } else if (name.equals("DeviceSleepInfo")) {
            model.sleepColtrolModel.setSleepInfo(xml, capacity);
        } else if (name.equals("P2PList")) {
            // the push registration of the device is the P2P entry whose UUID holds '#'
            boolean support = false;
            JSONArray entries = capacity.optJSONArray("P2P");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                // Any entry whose UUID holds '#' is enough. No P2P array means no push support.
                if (entry != null && entry.optString("UUID").contains("#")) {
                    support = true;
                }
            }
            model.supportPush = support;
        } else if (path.equals("/PTZ/1/Config") && xml.contains("<PTZConfigChannel")) {
            // The channel is either the root itself or its direct child. When it is the root, or
            // missing, the whole table is passed; otherwise the channel's own table is passed.
            Element channel = root.getName().equals("PTZConfigChannel") ? root : root.element("PTZConfigChannel");
            JSONObject config = (channel == root || channel == null) ? capacity : procElement(channel);
            model.ptzModel.setConfigInfo(xml, channel, config);
        } else if (name.equals("Time")) {
            model.timeInfoModel.updateCGITimeInfo(xml, capacity);
        }
    }

    @Override
    public void onDeviceEvent(String did, Intent data) {
        if (did == null || data == null || data.getAction() == null) {
            return;
        }
        String action = data.getAction();
        // The event is the part after the last '.': "x.y.RET_AUTH" gives RET_AUTH, and an action
        // without '.' is used whole.
        String event = action.substring(action.lastIndexOf('.') + 1);
        LuCameraModel model = camModelForDevID(did);
        LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();

        switch (event) {
            case "RET_GET_DEVICE_INFO":
                if (model != null) {
                    model.setDeviceInfo(m_context, data);
                    // Device info and capabilities arrive as separate events. Whichever comes
                    // second calls deviceLoaded.
                    if (model.deviceCap != null) {
                        deviceLoaded(did, model);
                    }
                }
                break;
            case "RET_GET_DEVICE_CAP":
                if (model != null) {
                    JSONObject cap = capabilityOf(data);
                    // A capability event without parsable XML keeps the old table. A ptz extra
                    // also fills in the simple capabilities.
                    if (cap != null) {
                        model.deviceCap = cap;
                    }
                    if (data.getStringExtra("ptz") != null) {
                        model.setSimpleDeviceCap(data);
                    }
                    if (model.deviceInfo != null) {
                        deviceLoaded(did, model);
                    }
                }
                break;
            case "RET_GET_NETCARD_INFO":
                if (model != null) {
                    model.wirelessModel.setNetWorkInfo(data);
                }
                break;
            case "RET_GET_NETCFG":
                if (model != null) {
                    Serializable network = data.getSerializableExtra("network");
                    // Entries are matched by type; types other than wired and wireless are passed
                    // over.
                    if (network instanceof List) {
                        for (Object o : (List<?>) network) {
                            NetworkVO vo = (NetworkVO) o;
                            if ("wired".equals(vo.getType())) {
                                model.wirelessModel.setWiredInfo(null, vo);
                            } else if ("wireless".equals(vo.getType())) {
                                model.wirelessModel.setWirelessInfo(null, vo);
                            }
                        }
                    }
                }
                break;
            case "RET_GET_DEVICE_SYS_TIME":
                if (model != null) {
                    Serializable time = data.getSerializableExtra("calendar");
                    if (time instanceof GregorianCalendar) {
                        model.timeInfoModel.updateSDKTimeInfo((GregorianCalendar) time);
                    }
                }
                break;
            case "RET_GET_MIRROR_MODE":
                if (model != null && data.getStringExtra("mode") != null) {
                    model.mirrorMode = data.getStringExtra("mode");
                }
                break;
            case "RET_GET_IMAGE_QUALITY":
                if (model != null) {
                    model.setVideoQualityMap(data);
                }
                break;
            case "RET_PLAYBACK_START":
            case "RET_PLAYBACK_SPEED":
                // only what the device accepted
                String accepted = data.getStringExtra("result");
                // A missing result counts as accepted.
                if (accepted == null || accepted.equals("ok")) {
                    postNotification(event, did, new JSONObject());
                }
                break;
            case "RET_AUTH":
                // a device being added answered the check: it is there
                String result = data.getStringExtra("result");
                // Only a device still waiting for parameters is moved to online; devices in other
                // states keep their state.
                if ((result == null || result.equals("ok"))
                        && stateCenter.stateForDevID(did) == LuDeviceStateCenter.LuDeviceState_wait_param) {
                    stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_online, did);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The capability table of a RET_GET_DEVICE_CAP event: the device's capability XML.
     */
    private JSONObject capabilityOf(Intent data) {
        String text = data.getStringExtra("xml");
        // null when there is no XML extra or the XML is bad, so the caller keeps the previous
        // table.
        int start = text == null ? -1 : text.indexOf('<');
        if (start < 0) {
            return null;
        }
        try {
            return procElement(DocumentHelper.parseText(text.substring(start)).getRootElement());
        } catch (DocumentException e) {
            LuLog.e(TAG, "bad capability: " + e.getMessage());
        }
        return null;
    }

    /**
     * Info and capabilities are in: the device is online ("Device" tells the live view).
     */
    private void deviceLoaded(String did, LuCameraModel model) {
        LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();
        int state = stateCenter.stateForDevID(did);
        // Acts only from connecting or wait_param, so a repeated info or capability event does not
        // post "Device" again.
        if (state != LuDeviceStateCenter.LuDeviceState_wait_param && state != LuDeviceStateCenter.LuDeviceState_connecting) {
            return;
        }
        stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_online, did);
        // A LiteOS v2 device has its LiteOS flag set when it comes online.
        if (model.isLiteosV2Device() && !stateCenter.liteosStateForDevid(did)) {
            stateCenter.updateLiteosState(true, did);
        }
        postNotification("Device", did, new JSONObject());
    }

    @Override
    public void onConnectState(String did, int state) {
        if (did == null) {
            return;
        }
        LuDeviceStateCenter stateCenter = LuDeviceStateCenter.getInstance();
        // 1 and 2 go to the state center's contact state. 4, 5 and 6 set pwd_error, invalid_id and
        // no_auth. Any other value is ignored.
        switch (state) {
            case 1:
                stateCenter.updateContactState(1, did);
                break;
            case 2:
                synchronized (m_Lock) {
                    // A disconnect this object asked for is not reported as a drop.
                    if (mClosedDevices.contains(did)) {
                        return;
                    }
                }
                int before = stateCenter.stateForDevID(did);
                stateCenter.updateContactState(2, did);
                // A LiteOS v2 device loses its flag only when it drops while still connecting or
                // waiting for parameters.
                if (isLiteosV2Device(did) && stateCenter.liteosStateForDevid(did)
                        && (before == LuDeviceStateCenter.LuDeviceState_connecting || before == LuDeviceStateCenter.LuDeviceState_wait_param)) {
                    stateCenter.updateLiteosState(false, did);
                }
                break;
            case 4:
                stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_pwd_error, did);
                // A wrong password still means the LiteOS v2 device answered, so its flag is set.
                if (isLiteosV2Device(did) && !stateCenter.liteosStateForDevid(did)) {
                    stateCenter.updateLiteosState(true, did);
                }
                break;
            case 5:
                stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_invalid_id, did);
                break;
            case 6:
                stateCenter.updateState(LuDeviceStateCenter.LuDeviceState_no_auth, did);
                break;
            default:
                break;
        }
    }
}
