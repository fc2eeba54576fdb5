/*
 * Keeps a single server instance behind the static methods: start builds it on the first call,
 * seeds the demo account, devices and product images, and registers one handler for every path,
 * while later calls only return the running port until stop clears the instance. Requests under
 * /files/ are served from the in-memory image map, with an optional single "bytes=from-to" range
 * answered by 206 or 416. A "captcha" request returns a PNG and records its code under the
 * captchaId. Every other operation is answered by answer while holding mLock, and the token-based
 * operations there reject with 401 unless the token maps to an account that still has a password.
 * The static test helpers read the same maps, so they return null until start has run.
 */
package com.zalnelio.cloudsim;

/*
 * Stand-in for the account/device cloud that LuDataCenter talks to, which can't be had. A small HTTP
 * server on 127.0.0.1: every operation is a JSON POST to <base>/<operation> (the app's setting
 * "cloud.api.base" points at it) and is answered from the server's state with {"code": ...}
 * (200 ok; 401 not logged in; 2101 account already registered; 2102 no such account; 2103 wrong
 * password; 2104 verification code wrong or expired; 2105 picture code wrong; 2201 device not in
 * the account; 2202 device already in the account; 2203 device owned by another account; 2204
 * wrong bind code; 2301 PC-client login code unknown or expired; 2401 unknown device secret).
 * The product operations answer with the {"retCode": ...} convention of that API family.
 *
 * State: accounts; e-mail/SMS verification codes (written to the log instead of being mailed or
 * texted; tests read them with lastVerificationCode); picture codes (captcha PNG, the code also
 * logged); each account's devices as the records LuCameraModel.initWithDict reads; device owners and
 * bind codes; products with likes and small image files served under /files/; temporary device
 * passwords by device secret; PC-client login codes.
 *
 * Seeded: account "demo@mail.example" / "demo123" with ZWYZ-000001-AAAAA and LWYZ-000006-FFFFF;
 * the device secret of every simulated camera is "QR-" + its DID.
 */

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class LuCloudServer {

    private static final long CODE_VALID_MS = 10 * 60 * 1000L;
    private static final long VMS_CODE_VALID_MS = 5 * 60 * 1000L;
    private static final long TEMP_PWD_VALID_MS = 30 * 60 * 1000L;
    private static final String[] SIM_DIDS = {"ZWYZ-000001-AAAAA", "ZWYZ-000002-BBBBB", "ZWYZ-000003-CCCCC",
            "ZWYZ-000004-DDDDD", "ZWVT-000005-EEEEE", "LWYZ-000006-FFFFF", "LWYZ-000007-GGGGG", "ZWVT-000008-IIIII", "ZWYZ-000009-HHHHH"};

    private static LuCloudServer sInstance;

    private final SimHttp mHttp;
    private final SecureRandom mRandom = new SecureRandom();
    private final Object mLock = new Object();

    private final Map<String, String> mPasswords = new LinkedHashMap<>();          // account -> password
    private final Map<String, String> mTokens = new HashMap<>();                   // token -> account
    private final Map<String, String[]> mCodes = new HashMap<>();                  // account#type -> {code, expiry}
    private final Map<String, String> mCaptchas = new HashMap<>();                 // captchaId -> code
    private final Map<String, List<JSONObject>> mDevices = new HashMap<>();        // account -> device records
    private final Map<String, String> mOwners = new HashMap<>();                   // did -> owner account
    private final Map<String, String> mBindCodes = new HashMap<>();                // did -> sCode
    private final Map<String, String> mSecrets = new HashMap<>();                  // did -> LiteOS secret (encrypt)
    private final Map<String, String> mDeviceSecrets = new HashMap<>();            // QR secret -> did
    private final Map<String, String[]> mTempPasswords = new HashMap<>();          // did -> {pwd, expiry}
    private final Map<String, String[]> mVmsCodes = new HashMap<>();               // cipherText -> {datetime, created, account}
    private final List<JSONObject> mProducts = new ArrayList<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();                // account -> last code sent
    private String mLastCaptchaCode = null;
    private int mNextDeviceId = 1;

    /** Starts the server (port 0 = any free port) with fresh state; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (sInstance != null) {
            return sInstance.mHttp.port();
        }
        System.setProperty("java.awt.headless", "true");
        sInstance = new LuCloudServer(port);
        return sInstance.mHttp.port();
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mHttp.stop();
            sInstance = null;
        }
    }

    /** "http://127.0.0.1:<port>/", the value for the setting cloud.api.base. */
    public static synchronized String baseUrl() {
        return sInstance == null ? null : "http://127.0.0.1:" + sInstance.mHttp.port() + "/";
    }

    /** The last verification code sent to this account (by "mail" or "SMS"), or null. */
    public static String lastVerificationCode(String account) {
        LuCloudServer s = sInstance;
        if (s == null) {
            return null;
        }
        synchronized (s.mLock) {
            return s.mLastCodes.get(account);
        }
    }

    /** The code drawn on the last captcha picture, or null. */
    public static String lastCaptchaCode() {
        LuCloudServer s = sInstance;
        return s == null ? null : s.mLastCaptchaCode;
    }

    /** The server's log lines (codes it "mailed", requests it answered). */
    public static List<String> logLines() {
        LuCloudServer s = sInstance;
        return s == null ? new ArrayList<String>() : s.mHttp.logLines();
    }

    /** A login code as a PC client would show it in its QR code: {"datetime", "cipherText"}. */
    public static JSONObject newVmsLoginCode() throws JSONException {
        LuCloudServer s = sInstance;
        if (s == null) {
            return null;
        }
        synchronized (s.mLock) {
            String datetime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
            String cipher = s.randomCode(24, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            s.mVmsCodes.put(cipher, new String[]{datetime, "" + System.currentTimeMillis(), null});
            s.mHttp.log("PC client login code " + cipher + " at " + datetime);
            return new JSONObject().put("datetime", datetime).put("cipherText", cipher);
        }
    }

    private LuCloudServer(int port) throws IOException {
        mHttp = new SimHttp("cloudsim", port);
        seed();
        mHttp.server().createContext("/", this::handle);
        mHttp.start();
    }

    private void seed() {
        try {
            mPasswords.put("demo@mail.example", "demo123");
            mDevices.put("demo@mail.example", new ArrayList<JSONObject>());
            for (String did : SIM_DIDS) {
                mDeviceSecrets.put("QR-" + did, did);
            }
            addRecord("demo@mail.example", "ZWYZ-000001-AAAAA", "Front door", "admin", "admin", 1);
            mOwners.put("ZWYZ-000001-AAAAA", "demo@mail.example");
            addRecord("demo@mail.example", "LWYZ-000006-FFFFF", "Garden", "123456", "123456", 6);

            String[][] products = {
                    {"Outdoor camera", "Weatherproof camera with colour night vision."},
                    {"Battery doorbell", "Video doorbell that runs for months on one charge."},
                    {"4G router", "Mobile router for places without a line."}};
            for (int i = 0; i < products.length; i++) {
                int id = i + 1;
                Color color = new Color(60 + 60 * i, 120, 200 - 50 * i);
                mFiles.put("product" + id + ".png", png(products[i][0], color, 160, 120));
                mFiles.put("product" + id + "_a.png", png(products[i][0] + " 1", color.darker(), 320, 240));
                mFiles.put("product" + id + "_b.png", png(products[i][0] + " 2", color.brighter(), 320, 240));
                JSONObject product = new JSONObject();
                product.put("id", id);
                product.put("title", products[i][0]);
                product.put("remark", products[i][1]);
                product.put("icon", "files/product" + id + ".png");
                product.put("sources", "files/product" + id + "_a.png,files/product" + id + "_b.png");
                product.put("likes", 3 * id);
                product.put("createTime", "2026-0" + id + "-01 10:00:00");
                product.put("onlineTime", i == 2 ? JSONObject.NULL : "2026-0" + id + "-02 10:00:00");
                mProducts.add(product);
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            String op = SimHttp.operation(exchange);
            JSONObject body = new JSONObject(SimHttp.readBody(exchange));
            if (op.equals("captcha")) {
                SimHttp.send(exchange, 200, "image/png", captcha(body.optString("captchaId")));
                return;
            }
            JSONObject reply;
            synchronized (mLock) {
                reply = answer(op, body);
            }
            mHttp.log(op + " -> " + (reply.has("code") ? reply.opt("code") : reply.opt("retCode")));
            SimHttp.sendJson(exchange, reply.toString());
        } catch (JSONException e) {
            mHttp.log("bad request: " + e.getMessage());
            SimHttp.sendJson(exchange, "{\"code\":400}");
        } catch (RuntimeException e) {
            mHttp.log("error: " + e);
            SimHttp.send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] data = mFiles.get(name);
        if (data == null) {
            SimHttp.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            int from = Integer.parseInt(parts[0].trim());
            int to = parts.length > 1 && parts[1].trim().length() > 0 ? Integer.parseInt(parts[1].trim()) : data.length - 1;
            to = Math.min(to, data.length - 1);
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                SimHttp.send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            byte[] part = new byte[to - from + 1];
            System.arraycopy(data, from, part, 0, part.length);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            SimHttp.send(exchange, 206, "image/png", part);
            return;
        }
        SimHttp.send(exchange, 200, "image/png", data);
    }

    private JSONObject answer(String op, JSONObject body) throws JSONException {
        switch (op) {
            case "login":
                return login(body);
            case "register":
                return register(body);
            case "resetPwd":
                return resetPwd(body);
            case "sendEmailCode":
                return sendCode(body, false);
            case "sendSmsCode":
                return sendCode(body, true);
            case "tempPassword":
                return tempPassword(body);
            case "productList":
                return productList(body);
            case "productLike":
                return productLike(body);
            default:
                break;
        }
        String account = mTokens.get(body.optString("token"));
        if (account == null || !mPasswords.containsKey(account)) {
            return code(401);
        }
        switch (op) {
            case "changePwd":
                return changePwd(account, body);
            case "deleteAccount":
                return deleteAccount(account, body);
            case "deviceList":
                return deviceList(account);
            case "addDevice":
                return addDevice(account, body);
            case "updateDevice":
                return updateDevice(account, body);
            case "updateDeviceAttr":
                return updateDeviceAttr(account, body);
            case "deleteDevice":
                return deleteDevice(account, body);
            case "checkDeviceMaster":
                return checkDeviceMaster(account, body);
            case "deviceMasterInfo":
                return deviceMasterInfo(body);
            case "bindDevice":
                return bindDevice(account, body);
            case "unbindDevice":
                return unbindDevice(body);
            case "setDeviceMaster":
                return setDeviceMaster(account, body);
            case "vmsLogin":
                return vmsLogin(account, body);
            default:
                return code(404);
        }
    }

    private static JSONObject code(int code) throws JSONException {
        return new JSONObject().put("code", code);
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject login(JSONObject body) throws JSONException {
        String account = body.optString("account");
        String pwd = mPasswords.get(account);
        if (pwd == null) {
            return code(2102);
        }
        if (!pwd.equals(body.optString("pwd"))) {
            return code(2103);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, account);
        return code(200).put("token", token).put("account", account);
    }

    /** type 1 = register, 2 = reset password / delete account. */
    private JSONObject sendCode(JSONObject body, boolean sms) throws JSONException {
        String account = body.optString("account");
        int type = body.optInt("type", 1);
        if (sms) {
            String expected = mCaptchas.remove(body.optString("captchaId"));
            if (expected == null || !expected.equalsIgnoreCase(body.optString("imgCode"))) {
                return code(2105);
            }
        }
        if (account.length() == 0 || account.contains("@") == sms) {
            return code(400);
        }
        boolean exists = mPasswords.containsKey(account);
        if (type == 1 && exists) {
            return code(2101);
        }
        if (type != 1 && !exists) {
            return code(2102);
        }
        String code = randomCode(6, "0123456789");
        mCodes.put(account + "#" + type, new String[]{code, "" + (System.currentTimeMillis() + CODE_VALID_MS)});
        mLastCodes.put(account, code);
        mHttp.log((sms ? "SMS to " : "mail to ") + account + ": verification code " + code
                + (type == 1 ? " (register)" : " (reset password / delete account)"));
        return code(200);
    }

    /** Checks and uses up a verification code. */
    private boolean takeCode(String account, int type, String code) {
        String[] entry = mCodes.get(account + "#" + type);
        if (entry == null || !entry[0].equals(code) || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
            return false;
        }
        mCodes.remove(account + "#" + type);
        return true;
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String account = body.optString("account");
        if (mPasswords.containsKey(account)) {
            return code(2101);
        }
        if (!takeCode(account, 1, body.optString("code"))) {
            return code(2104);
        }
        String pwd = body.optString("pwd");
        if (pwd.length() < 6) {
            return code(400);
        }
        mPasswords.put(account, pwd);
        mDevices.put(account, new ArrayList<JSONObject>());
        mHttp.log("registered " + account);
        return code(200);
    }

    private JSONObject resetPwd(JSONObject body) throws JSONException {
        String account = body.optString("account");
        if (!mPasswords.containsKey(account)) {
            return code(2102);
        }
        if (!takeCode(account, 2, body.optString("code"))) {
            return code(2104);
        }
        mPasswords.put(account, body.optString("pwd"));
        return code(200);
    }

    private JSONObject changePwd(String account, JSONObject body) throws JSONException {
        if (!mPasswords.get(account).equals(body.optString("oldPwd"))) {
            return code(2103);
        }
        mPasswords.put(account, body.optString("newPwd"));
        mTokens.values().removeIf(account::equals);
        return code(200);
    }

    private JSONObject deleteAccount(String account, JSONObject body) throws JSONException {
        if (!takeCode(account, 2, body.optString("code"))) {
            return code(2104);
        }
        mPasswords.remove(account);
        mDevices.remove(account);
        mTokens.values().removeIf(account::equals);
        Iterator<Map.Entry<String, String>> it = mOwners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue().equals(account)) {
                mBindCodes.remove(entry.getKey());
                it.remove();
            }
        }
        mHttp.log("deleted account " + account);
        return code(200);
    }

    private JSONObject vmsLogin(String account, JSONObject body) throws JSONException {
        String[] entry = mVmsCodes.get(body.optString("cipherText"));
        if (entry == null || entry[2] != null || !entry[0].equals(body.optString("datetime"))
                || Long.parseLong(entry[1]) + VMS_CODE_VALID_MS < System.currentTimeMillis()) {
            return code(2301);
        }
        entry[2] = account;
        mHttp.log("PC client " + body.optString("cipherText") + " logged in as " + account);
        return code(200);
    }

    // ---------------------------------------------------------------- devices

    private JSONObject findRecord(String account, String did) {
        List<JSONObject> list = mDevices.get(account);
        if (list != null) {
            for (JSONObject record : list) {
                if (record.optString("did").equals(did)) {
                    return record;
                }
            }
        }
        return null;
    }

    private JSONObject addRecord(String account, String did, String alias, String username, String pwd, int dtype)
            throws JSONException {
        JSONObject record = new JSONObject();
        record.put("id", mNextDeviceId++);
        record.put("did", did);
        record.put("alias", alias);
        record.put("username", username == null ? "" : username);
        record.put("pwd", pwd == null ? "" : pwd);
        record.put("dtype", dtype);
        if (dtype == 6 || dtype == 8) {
            String secret = mSecrets.get(did);
            if (secret == null) {
                secret = randomCode(16, "0123456789abcdef");
                mSecrets.put(did, secret);
            }
            record.put("encrypt", secret);
        } else {
            record.put("encrypt", JSONObject.NULL);
        }
        record.put("attr1", "");
        record.put("attr5", new JSONObject());
        mDevices.get(account).add(record);
        return record;
    }

    private JSONObject deviceList(String account) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject record : mDevices.get(account)) {
            data.put(record);
        }
        return code(200).put("data", data);
    }

    private JSONObject addDevice(String account, JSONObject body) throws JSONException {
        String did = body.optString("did");
        if (did.length() == 0) {
            return code(400);
        }
        JSONObject record = findRecord(account, did);
        if (record != null) {
            return code(2202).put("data", record);
        }
        record = addRecord(account, did, body.optString("alias", did), body.optString("username"),
                body.optString("pwd"), body.optInt("dtype", 1));
        mHttp.log(account + " added " + did);
        return code(200).put("data", record);
    }

    private JSONObject updateDevice(String account, JSONObject body) throws JSONException {
        JSONObject record = findRecord(account, body.optString("did"));
        if (record == null) {
            return code(2201);
        }
        for (String key : new String[]{"alias", "pwd", "username"}) {
            if (body.has(key) && !body.isNull(key)) {
                record.put(key, body.getString(key));
            }
        }
        return code(200);
    }

    private JSONObject updateDeviceAttr(String account, JSONObject body) throws JSONException {
        JSONObject record = findRecord(account, body.optString("did"));
        if (record == null) {
            return code(2201);
        }
        JSONObject attrs = body.optJSONObject("attr5");
        if (attrs != null) {
            JSONObject stored = record.getJSONObject("attr5");
            for (Iterator<String> it = attrs.keys(); it.hasNext(); ) {
                String key = it.next();
                stored.put(key, attrs.get(key));
            }
        }
        return code(200);
    }

    private JSONObject deleteDevice(String account, JSONObject body) throws JSONException {
        List<JSONObject> list = mDevices.get(account);
        String id = body.optString("id");
        String did = body.optString("did");
        for (JSONObject record : list) {
            if (record.optString("id").equals(id) || (id.length() == 0 && record.optString("did").equals(did))) {
                list.remove(record);
                String removed = record.optString("did");
                if (account.equals(mOwners.get(removed))) {
                    mOwners.remove(removed);
                    mBindCodes.remove(removed);
                }
                mHttp.log(account + " deleted " + removed);
                return code(200);
            }
        }
        return code(2201);
    }

    /** status: 1 owned by another account, 2 owned by another account and shared to this one,
     *  3 no owner, 4 owned by this account. */
    private JSONObject checkDeviceMaster(String account, JSONObject body) throws JSONException {
        String did = body.optString("did");
        String owner = mOwners.get(did);
        int status;
        if (owner == null) {
            status = 3;
        } else if (owner.equals(account)) {
            status = 4;
        } else {
            status = findRecord(account, did) != null ? 2 : 1;
        }
        return code(200).put("status", status);
    }

    private JSONObject deviceMasterInfo(JSONObject body) throws JSONException {
        String owner = mOwners.get(body.optString("did"));
        if (owner == null) {
            return code(2201);
        }
        return code(200).put("account", owner);
    }

    private JSONObject bindDevice(String account, JSONObject body) throws JSONException {
        String did = body.optString("did");
        String owner = mOwners.get(did);
        if (owner != null && !owner.equals(account)) {
            return code(2203);
        }
        JSONObject record = findRecord(account, did);
        if (record == null) {
            record = addRecord(account, did, body.optString("alias", did), body.optString("username"),
                    body.optString("pwd"), body.optInt("dtype", 1));
        }
        String sCode = randomCode(8, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        mOwners.put(did, account);
        mBindCodes.put(did, sCode);
        record.put("attr1", sCode);
        mHttp.log(account + " bound " + did + " with bind code " + sCode);
        String encrypt = record.isNull("encrypt") ? "" : record.getString("encrypt");
        return code(200).put("sCode", sCode).put("encrypt", encrypt).put("data", record);
    }

    /** Releases a device from its owner with the bind code the device itself reported. */
    private JSONObject unbindDevice(JSONObject body) throws JSONException {
        String did = body.optString("did");
        String sCode = mBindCodes.get(did);
        if (sCode == null || !sCode.equals(body.optString("sCode"))) {
            return code(2204);
        }
        String owner = mOwners.remove(did);
        mBindCodes.remove(did);
        if (owner != null && mDevices.containsKey(owner)) {
            mDevices.get(owner).remove(findRecord(owner, did));
        }
        mHttp.log(did + " released from " + owner);
        return code(200);
    }

    private JSONObject setDeviceMaster(String account, JSONObject body) throws JSONException {
        String did = body.optString("did");
        String owner = mOwners.get(did);
        if (owner != null && !owner.equals(account)) {
            return code(2203);
        }
        mOwners.put(did, account);
        return code(200);
    }

    private JSONObject tempPassword(JSONObject body) throws JSONException {
        String did = mDeviceSecrets.get(body.optString("secret"));
        if (did == null) {
            return code(2401);
        }
        String[] entry = mTempPasswords.get(did);
        if (entry == null || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
            entry = new String[]{randomCode(6, "0123456789"), "" + (System.currentTimeMillis() + TEMP_PWD_VALID_MS)};
            mTempPasswords.put(did, entry);
            mHttp.log("temporary password of " + did + ": " + entry[0]);
        }
        return code(200).put("msg", entry[0]);
    }

    // ---------------------------------------------------------------- products

    private JSONObject productList(JSONObject body) throws JSONException {
        int page = Math.max(1, body.optInt("page", 1));
        int pageSize = Math.max(1, body.optInt("pageSize", 10));
        int totalPage = (mProducts.size() + pageSize - 1) / pageSize;
        String base = "http://127.0.0.1:" + mHttp.port() + "/";
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(mProducts.size(), page * pageSize); i++) {
            JSONObject product = new JSONObject(mProducts.get(i).toString());
            product.put("icon", base + product.getString("icon"));
            StringBuilder sources = new StringBuilder();
            for (String source : product.getString("sources").split(",")) {
                sources.append(sources.length() > 0 ? "," : "").append(base).append(source);
            }
            product.put("sources", sources.toString());
            data.put(product);
        }
        JSONObject pageInfo = new JSONObject().put("curPage", page).put("totalPage", totalPage);
        return new JSONObject().put("retCode", 0).put("page", pageInfo).put("data", data);
    }

    private JSONObject productLike(JSONObject body) throws JSONException {
        for (JSONObject product : mProducts) {
            if (product.getInt("id") == body.optInt("id", -1)) {
                product.put("likes", product.getInt("likes") + 1);
                return new JSONObject().put("retCode", 0);
            }
        }
        return new JSONObject().put("retCode", 1);
    }

    // ---------------------------------------------------------------- pictures

    private byte[] captcha(String captchaId) throws IOException {
        String code = randomCode(4, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
        synchronized (mLock) {
            mCaptchas.put(captchaId, code);
            mLastCaptchaCode = code;
        }
        mHttp.log("picture code " + code);
        return png(code, new Color(230, 230, 210), 120, 44);
    }

    private byte[] png(String text, Color background, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 6; i++) {
            g.drawLine(mRandom.nextInt(width), mRandom.nextInt(height), mRandom.nextInt(width), mRandom.nextInt(height));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(28, height / 2)));
        g.drawString(text, 8, height / 2 + 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String randomCode(int length, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(mRandom.nextInt(alphabet.length())));
        }
        return sb.toString();
    }
}
