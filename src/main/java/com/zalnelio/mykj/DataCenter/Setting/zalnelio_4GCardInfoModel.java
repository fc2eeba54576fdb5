/*
 * Wraps a JSON status object and reads its _4GSignalStrength and IMEI fields, returning 0 or an
 * empty string when no object has been set or the key is absent.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_4GCardInfoModel {
    String originXML;
    public JSONObject configInfo;

    Context m_context;

    public zalnelio_4GCardInfoModel(Context ctx) {
        m_context = ctx;
    }

    public void setConfigInfo(String originXML, JSONObject configInfo) {
        this.originXML = originXML;
        this.configInfo = configInfo;
    }

    /**
     * A missing or non-numeric _4GSignalStrength is caught, printed and yields 0.
     */
    public int signalStrength() {
        if (configInfo == null) {
            return 0;
        }
        int ret = 0;
        try {
            ret = configInfo.getInt("_4GSignalStrength");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }

    public String imei() {
        String ret = "";
        if (configInfo != null)
        {
            ret = configInfo.optString("IMEI", "");
        }
        return ret;
    }
}
