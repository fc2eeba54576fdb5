package com.zalnelio.cloudsim;

/*
 * Stand-in for the 4G-router ("network device") API that LuNetworkDeviceCenter posts to, which can't
 * be had. A small HTTP server on 127.0.0.1; the app's setting "netdev.api.base" points at
 * <baseUrl()>, and the operations are JSON POSTs to <base>getDevInfo and <base>setDevAttrs,
 * answered from the routers' stored state with {"retCode": 0 ok, 1001 bad request, 1002 unknown
 * device}.
 *
 * getDevInfo {"deviceId": "id1,id2,"} -> {"retCode":0, "data":[{deviceId, data1 (JSON text of the
 *   router's state: ssidName, ssidPwd, ssidStatus, ssidHide, signal, reportInt, limitUpSpeed,
 *   limitDownSpeed), softVer, iccid, imei, status (1 online), ac (JSON text of the settings last
 *   sent, or null)}]} for the known routers among the ids.
 * setDevAttrs {"deviceId", "ac": JSON text} applies the settings to the router's state; "reboot":1
 * restarts it, "restore":1 puts it back to its factory state.
 *
 * Routers: R4AB00000001 and R4GB00000002.
 */

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LuRouterApiServer {

    private static final String[] SETTING_KEYS = {"ssidName", "ssidPwd", "ssidStatus", "ssidHide",
            "limitUpSpeed", "limitDownSpeed"};

    private static LuRouterApiServer sInstance;

    private final SimHttp mHttp;
    private final Map<String, Router> mRouters = new LinkedHashMap<>();

    private static class Router {
        String devId;
        String softVer;
        String iccid;
        String imei;
        String factorySsid;
        int status = 1;
        int reboots = 0;
        JSONObject state;
        JSONObject settings = null;
    }

    /** Starts the server (port 0 = any free port) with the routers in their factory state. */
    public static synchronized int start(int port) throws IOException {
        if (sInstance != null) {
            return sInstance.mHttp.port();
        }
        sInstance = new LuRouterApiServer(port);
        return sInstance.mHttp.port();
    }

    public static synchronized void stop() {
        if (sInstance != null) {
            sInstance.mHttp.stop();
            sInstance = null;
        }
    }

    /** "http://127.0.0.1:<port>/api/app/", the value for the setting netdev.api.base. */
    public static synchronized String baseUrl() {
        return sInstance == null ? null : "http://127.0.0.1:" + sInstance.mHttp.port() + "/api/app/";
    }

    public static List<String> logLines() {
        LuRouterApiServer s = sInstance;
        return s == null ? new java.util.ArrayList<String>() : s.mHttp.logLines();
    }

    private LuRouterApiServer(int port) throws IOException {
        mHttp = new SimHttp("routersim", port);
        addRouter("R4AB00000001", "R4AB_V1.2.7", "89860000000000000001", "860000000000001", "R4AB-5G1");
        addRouter("R4GB00000002", "R4GB_V2.0.3", "89860000000000000002", "860000000000002", "R4GB-5G2");
        mHttp.server().createContext("/", this::handle);
        mHttp.start();
    }

    private void addRouter(String devId, String softVer, String iccid, String imei, String ssid) {
        Router router = new Router();
        router.devId = devId;
        router.softVer = softVer;
        router.iccid = iccid;
        router.imei = imei;
        router.factorySsid = ssid;
        router.state = factoryState(ssid);
        mRouters.put(devId, router);
    }

    private static JSONObject factoryState(String ssid) {
        try {
            return new JSONObject()
                    .put("ssidName", ssid)
                    .put("ssidPwd", "12345678")
                    .put("ssidStatus", 1)
                    .put("ssidHide", 0)
                    .put("signal", -67)
                    .put("reportInt", 60)
                    .put("limitUpSpeed", 0)
                    .put("limitDownSpeed", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String op = SimHttp.operation(exchange);
        JSONObject reply;
        try {
            JSONObject body = new JSONObject(SimHttp.readBody(exchange));
            synchronized (mRouters) {
                if (op.equals("getDevInfo")) {
                    reply = getDevInfo(body);
                } else if (op.equals("setDevAttrs")) {
                    reply = setDevAttrs(body);
                } else {
                    reply = retCode(1001);
                }
            }
        } catch (JSONException e) {
            mHttp.log(op + " bad request: " + e.getMessage());
            reply = new JSONObject();
            try {
                reply.put("retCode", 1001);
            } catch (JSONException ignored) {
            }
        }
        mHttp.log(op + " -> " + reply.opt("retCode"));
        SimHttp.sendJson(exchange, reply.toString());
    }

    private static JSONObject retCode(int code) throws JSONException {
        return new JSONObject().put("retCode", code);
    }

    private JSONObject getDevInfo(JSONObject body) throws JSONException {
        JSONArray data = new JSONArray();
        for (String id : body.optString("deviceId").split(",")) {
            Router router = mRouters.get(id.trim());
            if (router == null) {
                continue;
            }
            JSONObject entry = new JSONObject();
            entry.put("deviceId", router.devId);
            entry.put("data1", router.state.toString());
            entry.put("softVer", router.softVer);
            entry.put("iccid", router.iccid);
            entry.put("imei", router.imei);
            entry.put("status", router.status);
            entry.put("ac", router.settings == null ? JSONObject.NULL : router.settings.toString());
            data.put(entry);
        }
        return retCode(0).put("data", data);
    }

    private JSONObject setDevAttrs(JSONObject body) throws JSONException {
        Router router = mRouters.get(body.optString("deviceId"));
        if (router == null) {
            return retCode(1002);
        }
        Object acValue = body.opt("ac");
        JSONObject ac = acValue instanceof JSONObject ? (JSONObject) acValue : new JSONObject(String.valueOf(acValue));
        if (ac.optInt("restore", 0) == 1) {
            router.state = factoryState(router.factorySsid);
            router.settings = null;
            mHttp.log(router.devId + " restored to factory state");
            return retCode(0);
        }
        if (router.settings == null) {
            router.settings = new JSONObject();
        }
        for (String key : SETTING_KEYS) {
            if (ac.has(key)) {
                router.state.put(key, ac.get(key));
                router.settings.put(key, ac.get(key));
            }
        }
        for (Iterator<String> it = ac.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!key.equals("reboot") && !key.equals("restore") && !router.settings.has(key)) {
                router.settings.put(key, ac.get(key));
            }
        }
        if (ac.optInt("reboot", 0) == 1) {
            router.reboots++;
            mHttp.log(router.devId + " rebooted (" + router.reboots + ")");
        }
        // the settings hold the Wi-Fi password, so only their names are logged
        mHttp.log(router.devId + " settings changed: " + ac.names());
        return retCode(0);
    }
}
