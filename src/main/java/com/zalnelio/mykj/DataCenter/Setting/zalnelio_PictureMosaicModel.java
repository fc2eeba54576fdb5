/*
 * Holds a camera mosaic (masking) setting as a JSON tree and turns it back into Mosaic XML text. A
 * caller passes the raw XML and its parsed object to setMosaicInfo. The getters and setters then
 * read and edit mosaicInfo in place, and saveParam rebuilds the XML through enable and regionStr.
 * Up to four rectangles are kept under MosaicRegionList.Region, each with an ID from 1 to 4.
 * mosaicInfo must be set before setEnable, regionForIndex, setRegion or regionStr are called.
 */
package com.zalnelio.mykj.DataCenter.Setting;

import android.content.Context;
import android.graphics.RectF;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_PictureMosaicModel {
    /**
     * Stores the reference rather than a copy, so edits through this model also show in the
     * caller's JSON object.
     */
    public void setMosaicInfo(String originXML, JSONObject mosaicInfo) {
        this.originXML = originXML;
        this.mosaicInfo = mosaicInfo;
    }

    public void setMotionRegions(String configs, JSONObject motionRegions) {
        this.motionRegionsXML = configs;
        this.motionRegions = motionRegions;
    }

    /**
     * An unset mosaicInfo, or a missing or unreadable Enable entry, is read as false.
     */
    public boolean enable() {
        if (mosaicInfo == null) return false;
        try {
            return mosaicInfo.getBoolean("Enable");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setEnable(boolean enable) {
        try {
            mosaicInfo.put("Enable", (enable));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * idx is zero-based while stored IDs start at 1, so idx 0 finds ID 1. The array is scanned
     * rather than indexed because setRegion skips empty rectangles, so positions and IDs can
     * differ: with only regions 1 and 3 stored, ID 3 sits at position 1.
     */
    public RectF regionForIndex(int idx) {
        try {
            JSONArray array = mosaicInfo.getJSONObject("MosaicRegionList").getJSONArray("Region");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                int mosaicID = obj.getInt("ID");
                if (mosaicID == idx + 1) {
                    int topLeftX = obj.getInt("TopLeftX");
                    int topLeftY = obj.getInt("TopLeftY");
                    int bottomLeftX = obj.getInt("BottomRightX");
                    int bottomLeftY = obj.getInt("BottomRightY");
                    RectF region = new RectF(topLeftX, topLeftY, bottomLeftX, bottomLeftY);
                    return region;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A region that isn't found, a missing list or a malformed entry all give a RectF whose
        // edges are all zero. setRegion treats that rectangle as empty and would skip it again.
        return new RectF();
    }

    /**
     * Replaces the whole region list on each call. A rectangle with a width or height that isn't
     * positive counts as empty and is left out. Float edges are truncated to int, so a left edge
     * of 10.7 is stored as 10.
     */
    public void setRegion(RectF region1, RectF region2, RectF region3, RectF region4) {

        try {
            JSONArray _array = new JSONArray();

            if (!region1.isEmpty()) {
                JSONObject _region1 = new JSONObject();
                _region1.put("TopLeftX", (int) region1.left);
                _region1.put("TopLeftY", (int) region1.top);
                _region1.put("BottomRightX", (int) region1.right);
                _region1.put("BottomRightY", (int) region1.bottom);
                // The ID comes from the argument position, not the array slot, so regionForIndex
                // still finds region 2 when region 1 was empty.
                _region1.put("ID",1);
                _array.put(_region1);
            }

            if (!region2.isEmpty()) {
                JSONObject _region2 = new JSONObject();
                _region2.put("TopLeftX", (int) region2.left);
                _region2.put("TopLeftY", (int) region2.top);
                _region2.put("BottomRightX", (int) region2.right);
                _region2.put("BottomRightY", (int) region2.bottom);
                _region2.put("ID",2);
                _array.put(_region2);
            }

            if (!region3.isEmpty()) {
                JSONObject _region3 = new JSONObject();
                _region3.put("TopLeftX", (int) region3.left);
                _region3.put("TopLeftY", (int) region3.top);
                _region3.put("BottomRightX", (int) region3.right);
                _region3.put("BottomRightY", (int) region3.bottom);
                _region3.put("ID",3);
                _array.put(_region3);
            }

            if (!region4.isEmpty()) {
                JSONObject _region4 = new JSONObject();
                _region4.put("TopLeftX", (int) region4.left);
                _region4.put("TopLeftY", (int) region4.top);
                _region4.put("BottomRightX", (int) region4.right);
                _region4.put("BottomRightY", (int) region4.bottom);
                _region4.put("ID",4);
                _array.put(_region4);
            }


            // The list object is rebuilt from scratch, so any other keys under MosaicRegionList
            // are dropped.
            JSONObject _regionInfo = new JSONObject();
            _regionInfo.put("Region",_array);

            mosaicInfo.put("MosaicRegionList",_regionInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String originXML;
    public JSONObject mosaicInfo;
    String motionRegionsXML;
    public JSONObject motionRegions;
    Context m_context;

    public zalnelio_PictureMosaicModel(Context context) {
        this.m_context = context;

    }


    /**
     * enable falls back to false and regionStr to an empty string, so a missing region list still
     * gives a Mosaic element with an empty MosaicRegionList.
     */
    public String saveParam() {
        String enableStr = enable() == true ? "true" : "false";
        String regionListStr = regionStr();
        

        String temp = String.format("<Mosaic Version=\"1.0\"><Enable>%s</Enable><MosaicRegionList Version=\"1.0\">%s</MosaicRegionList></Mosaic>", enableStr, regionListStr);
        return temp;
    }


    /**
     * Adds one Region element per stored entry, in array order. If an entry lacks a field, the
     * loop stops and only the elements built so far are returned.
     */
    public String regionStr() {
        String regionListStr = "";
        try {
            JSONArray array = mosaicInfo.getJSONObject("MosaicRegionList").getJSONArray("Region");
            for (int i=0; i<array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String tmp = "<Region Version=\"1.0\"><ID>%d</ID><TopLeftX>%d</TopLeftX><TopLeftY>%d</TopLeftY><BottomRightX>%d</BottomRightX><BottomRightY>%d</BottomRightY></Region>";
                // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
                String temp = String.format(Locale.ENGLISH, tmp, obj.getInt("ID"), obj.getInt("TopLeftX"), obj.getInt("TopLeftY"), obj.getInt("BottomRightX"), obj.getInt("BottomRightY"));
                regionListStr = regionListStr + temp;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return regionListStr;
    }

}
