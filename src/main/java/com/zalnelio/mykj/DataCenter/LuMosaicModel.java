/*
 * Holds one mosaic page: a virtual device ID, a name, its order and page size, privacy and on-top
 * settings, and a map from grid positions to camera channels. initWithIndex builds a fresh page,
 * and the JSON constructor and toJsonObject round-trip it with the same keys. updateBindingInfo
 * and bindingInfo convert between LuDisplayBindingInfo maps and the stored JSON. Privacy and
 * on-top changes go through setters that also save them in LuDefaultSetting under virtualDID,
 * which initWithIndex reads back.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuFileManager;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LuMosaicModel implements Serializable, Comparable<LuMosaicModel>{

    public String name = "";
    public int orderIndex = 0;
    public int pageSize = 0;
    public boolean isPrivacy = true;
    public int ontopIndex = 0;

    public String virtualDID;
    public String previewPath = null;
    private JSONObject bindInfoJson = null;

    public LuMosaicModel(){

    }

    /**
     * Fields are read in order inside one try, so a missing or mistyped key leaves that field and
     * every later one at its default. previewPath is set only when all keys were read.
     */
    public LuMosaicModel(Context context, JSONObject json){

        try {
            bindInfoJson = json.getJSONObject(g_mosaicDeviceKey);
            name = json.getString(g_mosaicNameKey);
            virtualDID = json.getString(g_mosaicDIDKey);
            orderIndex = json.getInt(g_orderIndexKey);
            isPrivacy = json.getBoolean(g_privacyKey);
            ontopIndex = json.getInt(g_ontopIndexKey);
            pageSize = json.getInt(g_pagesizeKey);
            previewPath = LuFileManager.PREVIEW_FILE_PATH + virtualDID + ".jpg";

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 3 gives virtual ID Mosaic_3, the localized title plus 3 as name, and page size 4.
     * Privacy and on-top come from saved settings for that ID, and bindings start empty.
     */
    public void initWithIndex(Context context, int index){

        orderIndex = index;
        pageSize = 4;
        virtualDID = String.format(Locale.ENGLISH, "Mosaic_%d", orderIndex);
        name = context.getString(R.string.device_mosaic_title) + " " + orderIndex;

        previewPath = LuFileManager.PREVIEW_FILE_PATH + virtualDID + ".jpg";
        isPrivacy = LuDefaultSetting.getPrivacyForDevice(context, virtualDID);
        ontopIndex = LuDefaultSetting.getOntopIndexForDevice(context, virtualDID);

        bindInfoJson = new JSONObject();

    }

    public JSONObject toJsonObject(Context context){

        JSONObject json = new JSONObject();
        try {
            json.put(g_mosaicDeviceKey, bindInfoJson);
            json.put(g_mosaicDIDKey, virtualDID);
            json.put(g_mosaicNameKey, name);
            json.put(g_orderIndexKey, orderIndex);
            json.put(g_privacyKey, isPrivacy);
            json.put(g_ontopIndexKey, ontopIndex);
            json.put(g_pagesizeKey, pageSize);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Replaces all earlier bindings. Each position becomes a string key with value
     * devid#@@@@#channel, so position 0 bound to channel 2 of device X is stored as 0 to X#@@@@#2.
     */
    public void updateBindingInfo(Map<Integer, LuDisplayBindingInfo> bindInfos){

        bindInfoJson = new JSONObject();

        for (Integer position: bindInfos.keySet()){

            LuDisplayBindingInfo bindInfo = bindInfos.get(position);
            String devid = bindInfo.camModel.devId;
            int channel = bindInfo.channel;

            String bindValue = String.format(Locale.ENGLISH, "%s#@@@@#%d", devid, channel);

            try {
                bindInfoJson.put(position.toString(), bindValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reverses updateBindingInfo. Values that do not split into exactly two parts, or whose device
     * LuDataCenter does not know, are skipped, and rebuilt bindings have playIndex -1.
     */
    public Map<Integer, LuDisplayBindingInfo> bindingInfo(){

        Map<Integer, LuDisplayBindingInfo> bindingInfoM = new HashMap<>();
        if (bindInfoJson != null)
        {
            Iterator<String> it = bindInfoJson.keys();
            // 遍历jsonObject数据，添加到Map对象
            while(it.hasNext()){
                String key = it.next();
                String value = "";
                try {
                    value = bindInfoJson.getString(key);
                    String[] values = value.split("#@@@@#");
                    if (values.length == 2)
                    {
                        String devid = values[0];
                        int channel = Integer.parseInt(values[1]);
                        LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
                        if (camModel != null)
                        {
                            LuDisplayBindingInfo bindingInfo = new LuDisplayBindingInfo(camModel, channel);
                            bindingInfoM.put(Integer.valueOf(key), bindingInfo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return bindingInfoM;
    }

    /**
     * Keeps virtualDID, orderIndex, privacy and on-top, resets name, page size and bindings as
     * initWithIndex does, and deletes the preview image file.
     */
    public void resetMosaic(Context context){

        pageSize = 4;
        name = context.getString(R.string.device_mosaic_title) + " " + orderIndex;
        bindInfoJson = new JSONObject();

        // 清除预览图片
        if (previewPath != null) {
            File file = new File(previewPath);
            file.delete();
        }
    }

    public void setIsPrivacy(Context mcontext, boolean isPrivacy) {
        // The value is saved under virtualDID, which is the key initWithIndex reads privacy back
        // from.
        this.isPrivacy = isPrivacy;
        LuDefaultSetting.setPrivacyForDevice(mcontext, virtualDID, isPrivacy);
    }

    public void setOntopIndex(Context mcontext, int ontopIndex){
        this.ontopIndex = ontopIndex;
        LuDefaultSetting.setOntopIndexForDevice(mcontext, virtualDID, ontopIndex);
    }

    @Override
    public int compareTo(LuMosaicModel model) {
        return orderIndex - model.orderIndex;
    }

    /**
     * JSON key names shared by the JSON constructor and toJsonObject; saved mosaics are read back
     * only under these exact names.
     */
    private static final String g_mosaicDeviceKey = "g_mosaicDeviceKey";
    private static final String g_mosaicDIDKey = "g_mosaicDIDKey";
    private static final String g_mosaicNameKey = "g_mosaicNameKey";
    private static final String g_orderIndexKey = "g_orderIndexKey";
    private static final String g_privacyKey  = "g_privacyKey";
    private static final String g_ontopIndexKey = "g_ontopIndexKey";
    private static final String g_pagesizeKey = "g_pagesizeKey";
}
