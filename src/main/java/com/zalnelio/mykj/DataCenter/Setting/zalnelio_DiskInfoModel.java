/*
 * Wraps one disk's status JSON and turns its fields into display strings in megabytes or localized
 * text. setDiskInfo stores the data and sets isLoadOK when Disk.TotalCapacity reads as an integer.
 * Most accessors check that flag and return a placeholder otherwise. isFormating is the exception:
 * it reads the JSON directly. The caller sets isDVR to choose which no-disk message status shows.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;

import com.zalnelio.mykj.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_DiskInfoModel {
    /**
     * setDiskInfo only ever sets this to true, so once a load succeeds it stays true for later
     * calls.
     */
    public boolean isLoadOK = false;
    public boolean isDVR = false;
    public JSONObject diskInfo;
    String originXML;
    Context m_context;
    public zalnelio_DiskInfoModel(Context context) {
        m_context = context;
    }

    /**
     * Any failure, including a null object, is caught, so a missing Disk section only leaves
     * isLoadOK as it was.
     */
    public void setDiskInfo(String originXML, JSONObject diskInfo) {
        this.originXML = originXML;
        this.diskInfo = diskInfo;

        // Loaded only if the disk reports a total capacity
        try {
            diskInfo.getJSONObject("Disk").getInt("TotalCapacity");
            isLoadOK = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locale.ENGLISH keeps ASCII digits, so a capacity of 500000 is shown as "500000 MB" in every
     * locale.
     */
    public String totalCapacity() {
        if(!isLoadOK)
            return "0 MB";

        int capacity = 0;
        try {
            capacity = diskInfo.getJSONObject("Disk").getInt("TotalCapacity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.format(Locale.ENGLISH, "%d MB", capacity);
    }

    public String freeCapacity() {
        if(!isLoadOK)
            return "0 MB";

        // If AvailableCapacity is missing, capacity stays 0 and the result is "0 MB" even though
        // the disk loaded.
        int capacity = 0;
        try {
            capacity = diskInfo.getJSONObject("Disk").getInt("AvailableCapacity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return String.format(Locale.ENGLISH, "%d MB", capacity);
    }

    public String name() {
        if(!isLoadOK)
            return "";

        try {
            return diskInfo.getJSONObject("Disk").getString("DiskTypeName");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Does not check isLoadOK; a null diskInfo or a missing field lands in the broad catch and
     * gives false.
     */
    public boolean isFormating() {
        try {
            String status = diskInfo.getJSONObject("Disk").getString("DiskFormatStatus");
            if(status.equals("formatting")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Formatting takes priority: it is checked before the storage attribute, so a disk being
     * formatted always reports that state.
     */
    public String status() {
        if(!isLoadOK)
            return isDVR ? m_context.getString(R.string.device_setting_no_disk) : m_context.getString(R.string.device_setting_disc_nodisk);

        try {
            String status = diskInfo.getJSONObject("Disk").getString("DiskFormatStatus");
            if(status.equals("formatting")) {
                return m_context.getString(R.string.device_setting_disc_formating);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String status = diskInfo.getJSONObject("Disk").getString("DiskStorageAttribute");
            // Keys must match the device's values exactly, case included, as in
            // exceptionneedChangeDisk.
            Map<String, String> map = new HashMap<>();
            map.put("idle", m_context.getString(R.string.device_setting_disc_idle));
            map.put("writting", m_context.getString(R.string.device_setting_disc_writting));
            map.put("reading", m_context.getString(R.string.device_setting_disc_reading));
            map.put("diskexception", m_context.getString(R.string.device_setting_disc_diskexception));
            map.put("diskerror", m_context.getString(R.string.device_setting_disc_diskerror));
            map.put("readonly", m_context.getString(R.string.device_setting_disc_readonly));
            map.put("readwrite", m_context.getString(R.string.device_setting_disc_readwrite));
            map.put("nodisk", m_context.getString(R.string.device_setting_disc_nodisk));
            map.put("exceptionneedformat", m_context.getString(R.string.device_setting_disc_exceptionneedformat));
            map.put("exceptionneedChangeDisk", m_context.getString(R.string.device_setting_disc_exceptionneedChangeDisk));
            map.put("formatfailedneed", m_context.getString(R.string.device_setting_disc_formatfailedneed));
            map.put("reboot", m_context.getString(R.string.device_setting_disc_reboot));

            // An unknown attribute such as "spinning" is returned unchanged rather than
            // translated.
            return map.containsKey(status) ? map.get(status) : status;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }
}
