/*
 * A singleton that holds a flat list with one binding per camera channel and slices it into the
 * page currently on screen. curPage and pageSize pick the slice that doChange2CurrentPage copies
 * into curDevices. playIndex is renumbered to each binding's position in deviceArr when the page
 * size or the page-by-channel changes. pageSize must be set (via updatePageSize) before paging,
 * because the conversion and hasNextPage methods divide by it.
 */
package com.zalnelio.mykj.DataCenter;

import com.zalnelio.mykj.Tools.LuLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LuCameraManageCenter {
    private static final LuCameraManageCenter g_cameraManager = new LuCameraManageCenter();

    private static final String TAG = "LuCameraManageCenter";
    public int pageSize;
    /**
     * -1 means no page is chosen yet, so the first nextPageDevices moves to page 0.
     */
    int curPage = -1;

    public List<LuDisplayBindingInfo> deviceArr = new ArrayList<LuDisplayBindingInfo>();
    public List<LuDisplayBindingInfo> curDevices = new ArrayList<LuDisplayBindingInfo>();

    public static LuCameraManageCenter getInstance() {
        return g_cameraManager;
    }

    /**
     * A re-added camera first loses its old bindings and then gets new ones for channels
     * 0..channelNum-1 at the front of the list. Here playIndex equals the channel number, not the
     * list position.
     */
    public void addCamera(LuCameraModel cameraModel) {
        List<LuDisplayBindingInfo> rms = new ArrayList<>();
        for (LuDisplayBindingInfo item : deviceArr) {
            if (cameraModel.devId.equals(item.camModel.devId)) {
                rms.add(item);
            }
        }

        // Matches are collected first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        deviceArr.removeAll(rms);

        List<LuDisplayBindingInfo> newItems = new ArrayList<>();
        //holding all the channels of this camera. one camera , multi-channels
        for (int i = 0; i < cameraModel.channelNum; i++) {
            LuDisplayBindingInfo bindingInfo = new LuDisplayBindingInfo(cameraModel, i);

            bindingInfo.playIndex = i;
            newItems.add(bindingInfo);
        }

        deviceArr.addAll(0, newItems);

        updateLocalCache();
    }

    public void resetChannel() {
        deviceArr.clear();
        curDevices.clear();
        curPage = -1;
    }

    public void sortChannels() {
        // Uses LuDisplayBindingInfo's natural ordering; the loop only prints the result.
        Collections.sort(this.deviceArr);
        Collections.sort(this.curDevices);

        for (LuDisplayBindingInfo item : deviceArr) {
            System.out.printf("-----%s_%d at %d", item.camModel.devId, item.channel, item.playIndex);
        }
    }

    public void addChannel(LuDisplayBindingInfo bindingInfo) {
        // Appends to the full list and to the visible page without re-slicing the page.
        this.deviceArr.add(bindingInfo);
        this.curDevices.add(bindingInfo);

        updateLocalCache();
    }

    public void delChannel(LuDisplayBindingInfo bindingInfo) {
        this.deviceArr.remove(bindingInfo);
        this.curDevices.remove(bindingInfo);

        updateLocalCache();
    }

    public void updateLocalCache() {

        //后续存储数据在此
    }


    /**
     * @return 返回实际的设备列表索引
     */
    public int converWidgetIndex2PlayIndex(int widgetIndex) {
        // Example: curPage 2, pageSize 4, widget 1 gives 2*4+1 = 9.
        return curPage * pageSize + widgetIndex;
    }

    public int convertPlayIndex2WidgetIndex(int playIndex) {
        // Reverses the above within one page: 9 % 4 = 1.
        return playIndex % pageSize;
    }


    /**
     * Neither method checks bounds, so callers check hasPrevPage or hasNextPage first.
     */
    public List<LuDisplayBindingInfo> prevPageDevices() {
        --curPage;
        LuLog.d(TAG, "11current device page is " + curPage);
        return doChange2CurrentPage();
    }

    public List<LuDisplayBindingInfo> nextPageDevices() {
        ++curPage;
        LuLog.d(TAG, "22current device page is " + curPage);
        return doChange2CurrentPage();
    }

    public List<LuDisplayBindingInfo> doChange2CurrentPage() {

        // Example: with 10 bindings, pageSize 4 and curPage 2, startPos is 8 and pageCount is 2,
        // so the page shows positions 8–9. If the page is empty, null is returned and curDevices
        // keeps its old contents.
        int startPos = curPage * pageSize;
        if (startPos < deviceArr.size()) {
            int pageCount = deviceArr.size() - startPos;
            if (pageCount > pageSize) {
                pageCount = pageSize;
            }

            if (pageCount > 0) {
                this.curDevices.clear();
                // Copies the elements, so curDevices does not depend on the subList view.
                this.curDevices.addAll(deviceArr.subList(startPos, startPos + pageCount));

                return curDevices;
            }
        }

        return null;
    }

    public List<LuDisplayBindingInfo> updatePageSize(int newPageSize) {
        this.pageSize = newPageSize;

        int newIndex = 0;
        if (curDevices.size() > 0) {
            LuDisplayBindingInfo bindingInfo = curDevices.get(0);
            int pos = deviceArr.indexOf(bindingInfo);

            int newPageCount = pos + 1;

            // A ceiling division minus one, which picks the page holding the first visible
            // binding. Example: position 5 with a new size of 4 gives 6/4 + 1 - 1 = 1, the page
            // covering positions 4–7.
            newIndex = newPageCount / newPageSize + ((newPageCount % newPageSize) == 0 ? 0 : 1) - 1;
        }

        curPage = newIndex;
        LuLog.d(TAG, "33current device page is " + curPage);

        doChange2CurrentPage();

        // Renumbers playIndex to each binding's global position.
        for (int i = 0; i < deviceArr.size(); i++) {
            LuDisplayBindingInfo bindingInfo = deviceArr.get(i);
            bindingInfo.playIndex = i;
        }

        return curDevices;
    }

    public List<LuDisplayBindingInfo> updatePageByChannel(LuDisplayBindingInfo bindingInfo) {
        int newIndex = 0;
        if (curDevices.size() > 0) {
            int pos = deviceArr.indexOf(bindingInfo);

            int newPageCount = pos + 1;

            // Same page calculation as updatePageSize, but keyed on the given binding; with an
            // empty current page it falls back to page 0.
            newIndex = newPageCount / pageSize + ((newPageCount % pageSize) == 0 ? 0 : 1) - 1;
        }

        curPage = newIndex;
        LuLog.d(TAG, "44current device page is " + curPage);
        doChange2CurrentPage();

        for (int i = 0; i < deviceArr.size(); i++) {
            LuDisplayBindingInfo info = deviceArr.get(i);
            info.playIndex = i;
        }

        return curDevices;
    }

    public boolean hasNextPage() {
        // Ceiling of size/pageSize; for example, 10/4 gives 3 pages, so a next page exists while
        // curPage < 2.
        int totoalPageCount = deviceArr.size() / pageSize + ((deviceArr.size() % pageSize) == 0 ? 0 : 1);
        return curPage < totoalPageCount - 1;
    }

    public boolean hasPrevPage() {
        return curPage > 0;
    }


    /**
     * 返回不重复的全部摄像机
     */
    public List<LuCameraModel> allCameras() {

        List<LuCameraModel> cams = new ArrayList<LuCameraModel>();
        for (LuDisplayBindingInfo bindingInfo : deviceArr) {
            // contains relies on LuCameraModel.equals; cameras keep the order in which they first
            // appear.
            if (!cams.contains(bindingInfo.camModel)) {
                cams.add(bindingInfo.camModel);
            }
        }

        return cams;
    }

    /**
     * Only applies with one view per page, where the page index equals the list position. The
     * binding is matched by identity; if it is not found, curPage stays as it was, but curDevices
     * is still replaced.
     */
    public void setCurDeviceForSplit1(LuDisplayBindingInfo bindingInfo) {
        if (pageSize != 1) {
            return;
        }

        for (int i = 0; i < deviceArr.size(); i++) {
            LuDisplayBindingInfo item = deviceArr.get(i);
            if (item == bindingInfo) {
                this.curPage = i;
                break;
            }
        }

        this.curDevices.clear();
        this.curDevices.add(bindingInfo);
    }

}
