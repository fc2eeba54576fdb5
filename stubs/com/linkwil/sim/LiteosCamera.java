// Part of the stand-in for the native EasyCam SDK (LiteOS battery cameras and doorbells): one
// simulated camera with real state. Every LiteOS command (cmdId) is answered from, and stored in,
// this state: device info, password, flip, PIR, LED / lamp / siren / stream, PTZ, push subkey and
// the recordings on its SD card. Public methods are for com.linkwil.easycamsdk.EasyCamApi and
// LiteosSim; the static API for other stand-ins and harnesses is in LiteosSim.
package com.linkwil.sim;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;

public class LiteosCamera {

    /** One recording on the SD card. Times are local (the camera's clock follows the phone's zone). */
    public static class Recording {
        public final String fileName;
        public final long startMillis;
        public final int durationMs;
        public final long videoId;
        /** (start second << 32) | videoId: the id the app derives from the file name. */
        public final long recordId;
        public final int sizeKB;
        public final int year;
        public final int month;
        public final int day;

        Recording(boolean ring, Calendar start, int durationMs, long videoId) {
            this.year = start.get(Calendar.YEAR);
            this.month = start.get(Calendar.MONTH) + 1;
            this.day = start.get(Calendar.DAY_OF_MONTH);
            this.fileName = String.format(Locale.ENGLISH, "%s_%04d-%02d-%02d_%02d%02d%02d(%x).mp4",
                    ring ? "ring" : "motion", year, month, day, start.get(Calendar.HOUR_OF_DAY),
                    start.get(Calendar.MINUTE), start.get(Calendar.SECOND), videoId);
            this.startMillis = start.getTimeInMillis();
            this.durationMs = durationMs;
            this.videoId = videoId;
            this.recordId = ((startMillis / 1000) << 32) | videoId;
            this.sizeKB = durationMs / 1000 * 180;
        }
    }

    static final int RECORD_PAGE_SIZE = 20;
    static final int SD_TOTAL_MB = 30720;

    public final String did;
    public final boolean doorbell;

    private final Random mRandom = new Random();
    private String mPassword;
    private String mPairToken;
    private boolean mPairing;
    private long mOnlineAt;
    private int mEpoch;
    private String mSubkey;
    /** Keys of the 512 reply that 513 may change (timeZone, talkVol, ...). */
    private JSONObject mInfo;
    private String mWifiSsid;
    private int mWifiQuality;
    private int mBatPercent;
    private JSONObject mPir;
    private int mFlipH;
    private int mFlipV;
    private int mLedMode;
    private int mLedIntensity;
    private int mLampOn;
    private int mDualLedMode;
    private int mSiren;
    private int mStreamType;
    private int mPan;
    private int mTalking;
    private long mTalkBytes;
    private final List<Recording> mRecordings = new ArrayList<>();
    private long mNextVideoId = 1;

    LiteosCamera(String did, boolean doorbell, String password, String wifiSsid) {
        this.did = did;
        this.doorbell = doorbell;
        applyFactoryDefaults();
        mPassword = password;
        mPairToken = crcToken(password);
        mWifiSsid = wifiSsid;
        mPairing = false;
        mOnlineAt = 0;
        makeRecordings();
    }

    static String crcToken(String pwd) {
        CRC32 crc = new CRC32();
        crc.update(pwd.getBytes());
        return Long.toHexString(crc.getValue()).toUpperCase(Locale.ENGLISH);
    }

    private void applyFactoryDefaults() {
        mPassword = LiteosSim.FACTORY_PASSWORD;
        mSubkey = String.format(Locale.ENGLISH, "%08x%08x", mRandom.nextInt(), mRandom.nextInt());
        mInfo = new JSONObject();
        try {
            mInfo.put("versionName", doorbell ? "2.1.6" : "3.0.4");
            mInfo.put("timeDst", 0);
            mInfo.put("timeZone", 0);
            mInfo.put("talkVol", 80);
            mInfo.put("micVolume", 70);
            mInfo.put("ringVolume", 60);
            mInfo.put("ledSwitch", 1);
            mInfo.put("removeAlarm", 0);
            mInfo.put("powerFreq", 50);
            mInfo.put("recordMode", 0);
            mInfo.put("batType", 0);
            mInfo.put("audioSwitchRing", doorbell ? 1 : 0);
            mPir = new JSONObject();
            mPir.put("enable", 1);
            mPir.put("sensitivity", 2);
            mPir.put("weekBitmap", 0x7f);
            mPir.put("area", 1);
            for (String d : new String[]{"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}) {
                mPir.put("detectTime" + d, 0xffffff);
            }
            mPir.put("recordDuration", 15);
            mPir.put("loiteringTime", 5);
            mPir.put("aiDetType", 0);
            mPir.put("aiDetSensitivity", 1);
            JSONArray roi = new JSONArray();
            for (int row = 0; row < 18; row++) {
                roi.put(0xffffffff);
            }
            mPir.put("aiDetRoi", roi);
            mPir.put("pirSettingVersion", 2);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mWifiSsid = "";
        mWifiQuality = doorbell ? 58 : 72;
        mBatPercent = doorbell ? 64 : 87;
        mFlipH = 0;
        mFlipV = 0;
        mLedMode = 0;
        mLedIntensity = 50;
        mLampOn = 0;
        mDualLedMode = 0;
        mSiren = 0;
        mStreamType = 0;
        mPan = 0;
        mTalking = 0;
    }

    /** A few days of recordings in the current month, up to now. */
    private void makeRecordings() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        int[] daysBack = {10, 6, 3, 1, 0};
        for (int back : daysBack) {
            int day = today - back;
            if (day < 1) {
                continue;
            }
            int count = 2 + day % 3;
            for (int i = count - 1; i >= 0; i--) {
                Calendar start = (Calendar) now.clone();
                start.set(Calendar.MILLISECOND, 0);
                if (back == 0) {
                    start.add(Calendar.MINUTE, -(5 + 47 * i));
                    if (start.get(Calendar.DAY_OF_MONTH) != today) {
                        start = (Calendar) now.clone();
                        start.set(Calendar.HOUR_OF_DAY, 0);
                        start.set(Calendar.MINUTE, 0);
                        start.set(Calendar.SECOND, count - 1 - i);
                        start.set(Calendar.MILLISECOND, 0);
                    }
                } else {
                    start.set(Calendar.DAY_OF_MONTH, day);
                    start.set(Calendar.HOUR_OF_DAY, 20 - 4 * i - day % 3);
                    start.set(Calendar.MINUTE, (day * 7 + i * 13) % 60);
                    start.set(Calendar.SECOND, (i * 17 + day) % 60);
                }
                boolean ring = doorbell && i % 2 == 0;
                long videoId = mNextVideoId++;
                mRecordings.add(new Recording(ring, start, (8 + (int) (videoId * 5 % 9)) * 1000, videoId));
            }
        }
    }

    // ---------------------------------------------------------------- presence and pairing

    public synchronized boolean isOnline() {
        return !mPairing && System.currentTimeMillis() >= mOnlineAt;
    }

    public synchronized boolean isPairing() {
        return mPairing;
    }

    /** Raised each time the camera drops off its Wi-Fi (reset); sessions of an older epoch are dead. */
    public synchronized int epoch() {
        return mEpoch;
    }

    public synchronized boolean checkPassword(String pwd) {
        return mPassword.equals(pwd);
    }

    public synchronized String pairToken() {
        return mPairToken;
    }

    public synchronized String versionName() {
        return mInfo.optString("versionName");
    }

    public int devType() {
        return doorbell ? 1 : 0;
    }

    public String modelName() {
        return doorbell ? "LiteOS Doorbell" : "LiteOS Battery Camera";
    }

    public synchronized int wifiQuality() {
        return mWifiQuality;
    }

    public synchronized int batPercent() {
        return mBatPercent;
    }

    public synchronized int streamType() {
        return mStreamType;
    }

    /** Factory reset (reset button or cmdId 519): defaults, factory password, back to pairing mode. */
    public synchronized void factoryReset() {
        applyFactoryDefaults();
        mPairToken = crcToken(mPassword);
        mPairing = true;
        mEpoch++;
    }

    /**
     * Wi-Fi set-up heard by a camera in pairing mode (QR or sound): it takes the password, joins
     * the Wi-Fi and is on the LAN about two seconds later. False when not in pairing mode.
     */
    public synchronized boolean takeWifiConfig(String ssid, String wifiPwd, String devicePwd) {
        if (!mPairing) {
            return false;
        }
        if (devicePwd != null && devicePwd.length() > 0) {
            mPassword = devicePwd;
        }
        mPairToken = crcToken(mPassword);
        mWifiSsid = ssid == null ? "" : ssid;
        mPairing = false;
        mOnlineAt = System.currentTimeMillis() + 2000;
        return true;
    }

    // ---------------------------------------------------------------- media

    public synchronized byte[] liveFrame(long nowMillis, int width, int height) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(nowMillis));
        String state = (mStreamType == 0 ? "LIVE HD" : "LIVE LD") + (mLampOn == 1 ? "  lamp" : "")
                + (mSiren == 1 ? "  siren" : "") + (mPan != 0 ? "  pan " + mPan : "");
        return LiteosMedia.picture(width, height, doorbell ? Color.rgb(46, 125, 79) : Color.rgb(46, 92, 138),
                mFlipH == 1, mFlipV == 1, did, time, state);
    }

    public synchronized byte[] playbackFrame(Recording rec, int secondInFile, int width, int height) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(rec.startMillis + secondInFile * 1000L));
        return LiteosMedia.picture(width, height, doorbell ? Color.rgb(30, 80, 50) : Color.rgb(30, 60, 90),
                mFlipH == 1, mFlipV == 1, did, time, "SD " + rec.fileName);
    }

    public synchronized byte[] thumbnail(Recording rec) {
        String time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(rec.startMillis));
        return LiteosMedia.picture(160, 90, doorbell ? Color.rgb(30, 80, 50) : Color.rgb(30, 60, 90),
                mFlipH == 1, mFlipV == 1, did, time);
    }

    public synchronized Recording recording(String fileName) {
        for (Recording r : mRecordings) {
            if (r.fileName.equals(fileName)) {
                return r;
            }
        }
        return null;
    }

    public synchronized Recording recordingById(long recordId) {
        for (Recording r : mRecordings) {
            if (r.recordId == recordId) {
                return r;
            }
        }
        return null;
    }

    /** Talk audio from the phone (after cmdId 256); the camera counts what it played. */
    public synchronized void receiveTalk(int len) {
        if (mTalking == 1) {
            mTalkBytes += len;
        }
    }

    // ---------------------------------------------------------------- commands

    /** Answers one LiteOS command from the camera's state; the reply always holds cmdId and result. */
    public synchronized JSONObject command(JSONObject req) throws JSONException {
        int cmdId = req.getInt("cmdId");
        JSONObject resp = new JSONObject();
        resp.put("cmdId", cmdId);
        int result = 0;
        switch (cmdId) {
            case 4:
                resp.put("subkey", mSubkey);
                break;
            case 256:
            case 257:
                mTalking = cmdId == 256 ? 1 : 0;
                break;
            case 512:
                for (Iterator<String> it = mInfo.keys(); it.hasNext(); ) {
                    String k = it.next();
                    resp.put(k, mInfo.get(k));
                }
                resp.put("connectedWiFi", mWifiSsid);
                resp.put("wifiQuality", mWifiQuality);
                resp.put("sdTotalMB", SD_TOTAL_MB);
                resp.put("sdFreeMB", SD_TOTAL_MB - usedMB());
                resp.put("batPercent", mBatPercent);
                resp.put("supportCW2015", doorbell ? 0 : 1);
                JSONObject cap = new JSONObject();
                cap.put("dualLed", doorbell ? 0 : 1);
                cap.put("devType", devType());
                cap.put("supportPtz", doorbell ? 0 : 1);
                resp.put("capability", cap);
                break;
            case 513:
                for (String k : new String[]{"timeZone", "powerFreq", "langCode", "recordMode", "talkVol", "timeDst",
                        "removeAlarm", "batType", "audioSwitchRing", "ledSwitch", "ringVolume", "micVolume"}) {
                    if (req.has(k)) {
                        mInfo.put(k, intValue(req.get(k)));
                    }
                }
                break;
            case 514:
                if (mPassword.equals(req.optString("oldPsw", null)) && req.has("newPsw")) {
                    mPassword = req.getString("newPsw");
                    resp.put("changePswRet", 0);
                } else {
                    resp.put("changePswRet", -1);
                }
                break;
            case 515:
                mFlipH = 1 - mFlipH;
                break;
            case 516:
                mFlipV = 1 - mFlipV;
                break;
            case 517:
                for (Iterator<String> it = mPir.keys(); it.hasNext(); ) {
                    String k = it.next();
                    resp.put(k, mPir.get(k));
                }
                break;
            case 518:
                for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (mPir.has(k) && !k.equals("pirSettingVersion")) {
                        Object v = req.get(k);
                        mPir.put(k, v instanceof JSONArray ? v : intValue(v));
                    }
                }
                for (Iterator<String> it = mPir.keys(); it.hasNext(); ) {
                    String k = it.next();
                    resp.put(k, mPir.get(k));
                }
                break;
            case 519:
                break;
            case 520:
                mRecordings.clear();
                resp.put("formatRet", 0);
                break;
            case 522:
                resp.put("mode", mLedMode);
                resp.put("intensity", mLedIntensity);
                break;
            case 523:
                mLedIntensity = req.optInt("intensity", mLedIntensity);
                mLedMode = req.optInt("mode", mLedMode);
                break;
            case 529:
                mSiren = 1;
                break;
            case 530:
                mSiren = 0;
                break;
            case 532:
                mLampOn = req.optInt("onoff", mLampOn);
                break;
            case 535:
                mStreamType = req.optInt("streamType", mStreamType);
                break;
            case 536:
                resp.put("onoff", mLampOn);
                break;
            case 537:
                resp.put("mode", mDualLedMode);
                break;
            case 538:
                mDualLedMode = req.optInt("mode", mDualLedMode);
                break;
            case 624:
                int dir = req.optInt("PtzDirection", 0);
                if (dir == 6) {
                    mPan = Math.max(-175, mPan - 5);
                } else if (dir == 2) {
                    mPan = Math.min(175, mPan + 5);
                } else {
                    result = -1;
                }
                break;
            case 768:
                int bitmap = 0;
                for (Recording r : mRecordings) {
                    if (r.year == req.getInt("year") && r.month == req.getInt("month")) {
                        bitmap |= 1 << (r.day - 1);
                    }
                }
                resp.put("bitmap", bitmap);
                break;
            case 769:
                List<Recording> ofDay = new ArrayList<>();
                for (Recording r : mRecordings) {
                    if (r.year == req.getInt("year") && r.month == req.getInt("month") && r.day == req.getInt("day")) {
                        ofDay.add(r);
                    }
                }
                int page = Math.max(1, req.optInt("page", 1));
                JSONArray list = new JSONArray();
                for (int i = (page - 1) * RECORD_PAGE_SIZE; i < Math.min(ofDay.size(), page * RECORD_PAGE_SIZE); i++) {
                    list.put(ofDay.get(i).fileName);
                }
                resp.put("getRecordListRet", 0);
                resp.put("recordPage", page);
                resp.put("recordTotalNums", ofDay.size());
                resp.put("recordList", list);
                break;
            case 771:
                Recording rec = recording(req.optString("pbFileName"));
                if (rec == null) {
                    result = -6;
                } else {
                    resp.put("totalTime", rec.durationMs);
                }
                break;
            case 772:
            case 804:
                break;
            default:
                result = -1;
                break;
        }
        resp.put("result", result);
        return resp;
    }

    private int usedMB() {
        long kb = 0;
        for (Recording r : mRecordings) {
            kb += r.sizeKB;
        }
        return (int) ((kb + 1023) / 1024);
    }

    /** The device stores numbers; a JSON boolean (518 sends "enable" as one) is kept as 1 / 0. */
    private static Object intValue(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return v;
    }
}
