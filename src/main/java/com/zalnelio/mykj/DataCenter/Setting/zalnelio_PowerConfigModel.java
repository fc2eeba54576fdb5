/*
 * Maps the device's numeric DeviceWorkMode field to and from the app's two work-mode choices, and
 * writes a change back into the device's original XML. setConfigInfo must run before setWorkMode
 * or saveParam, since both use the stored object and text. saveParam rewrites only the
 * DeviceWorkMode element and leaves the rest of originXML as received.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PowerConfigModel {

    /**
     * These values also serve as indexes into workModeArr, whose labels are listed in the same
     * order.
     */
    public static int zalnelio_PowerWorkMode_aov = 0;
    public static int zalnelio_PowerWorkMode_saving = 1;

    public List<String> workModeArr;
    public JSONObject configInfo;
    String originXML;
    Context m_context;


    public zalnelio_PowerConfigModel(Context context) {
        this.m_context = context;

        workModeArr = Arrays.asList(
                context.getString(R.string.power_manage_work_mode_aov),
                context.getString(R.string.power_manage_work_mode_saving)
        );
    }

    public void setConfigInfo(String originXML, JSONObject obj) {
        this.originXML = originXML;
        configInfo = obj;
    }

    /**
     * Device value 2 reads as saving and 4 as aov. A missing field defaults to 4, and any other
     * value also reads as aov.
     */
    public int workMode() {
        if (configInfo != null) {
            int mode = configInfo.optInt("DeviceWorkMode", 4);
            if (mode == 2) {
                return zalnelio_PowerWorkMode_saving;
            } else if (mode == 4) {
                return zalnelio_PowerWorkMode_aov;
            }
        }
        return zalnelio_PowerWorkMode_aov;
    }

    /**
     * The inverse of workMode: saving writes 2, and any other argument writes 4.
     */
    public void setWorkMode(int mode) {
        int real_mode = 4;
        if (mode == zalnelio_PowerWorkMode_saving) {
            real_mode = 2;
        }

        try {
            configInfo.put("DeviceWorkMode", real_mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String saveParam() {
        try {
            StringBuffer sbuf = new StringBuffer(this.originXML);
            this.replaceValueForKey(sbuf, "DeviceWorkMode", "<DeviceWorkMode>" + configInfo.opt("DeviceWorkMode") + "</DeviceWorkMode>");
            return sbuf.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return originXML;
    }


    /**
     * Finds the opening tag, with or without attributes, and then the first closing tag, and
     * replaces everything from the first through the second. For example,
     * <DeviceWorkMode>4</DeviceWorkMode> becomes the new element. With no opening tag the text is
     * returned unchanged.
     */
    private StringBuffer replaceValueForKey(StringBuffer sbuf, String key, String newValue) throws JSONException {
        String predix = String.format(Locale.ENGLISH, "<%s>", key);
        String suffix = String.format(Locale.ENGLISH, "/%s>", key);
        int index1 = sbuf.indexOf(predix);
        if (index1 < 0) {
            String predix2 = String.format(Locale.ENGLISH, "<%s ", key);
            index1 = sbuf.indexOf(predix2);
            if(index1<0) return sbuf;
        }

        int index2 = sbuf.indexOf(suffix);

        StringBuffer sbuffer = sbuf.replace(index1,
                index2 + suffix.length(), newValue);
        return sbuffer;
    }
}
