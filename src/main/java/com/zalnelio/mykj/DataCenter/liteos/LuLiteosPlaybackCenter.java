/*
 * Drives playback search for a camera through the EasyCamApi singleton. It asks for the days of a
 * month that have recordings, then for one day's record list page by page, and then fetches
 * missing thumbnails in batches. Each request registers a one-shot command-result callback for its
 * command id, removes that callback on the first reply, and then sends a JSON command on
 * loginHandler, so loginHandler must be set before any search. Month results fill validDateArrM
 * and day results fill videoInfoDictM, keyed by the yyyy-MM-dd string. Thumbnails are saved as
 * files and each arrival is reported through previewInterface; the constructor installs the global
 * thumbnail callback and destroy removes it.
 */
package com.zalnelio.mykj.DataCenter.liteos;

import android.content.Context;

import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;
import com.linkwil.easycamsdk.EasyCamApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosPlaybackCenter {

    /**
     * When left null, thumbnails are still saved to disk but no one is notified.
     */
    public LuLiteosPlaybackCenter.LuLiteosPlaybackCenterPreviewInterface previewInterface;

    /**
     * Result codes for starting record playback: zero means success and each negative value names
     * one failure.
     */
    public static final int START_PLAY_RECORD_RESULT_SUCCESS = 0;
    public static final int START_PLAY_RECORD_RESULT_TF_NOT_EXIST = -1;
    public static final int START_PLAY_RECORD_RESULT_FAIL_ALREADY_STARTED = -2;
    public static final int START_PLAY_RECORD_RESULT_OPEN_FILE_FAIL = -3;
    public static final int START_PLAY_RECORD_RESULT_EXCEED_MAX_CONNECTION = -4;
    public static final int START_PLAY_RECORD_RESULT_FAIL_UNKOWN = -5;
    public static final int START_PLAY_RECORD_RESULT_FAIL_FILE_NOT_EXIST = -6;
    public static final int START_PLAY_RECORD_RESULT_RECORDING = -7;
    public static final int START_PLAY_RECORD_RESULT_TF_CARD_FORMAT_ERR = -8;

    private static final String TAG = "LuLiteosPlaybackCenter";
    static final int _max_record_search_second = 15;

    /**
     * Login handle passed to every sendCommand; loadThumbnailsFromArray does nothing while it is
     * negative.
     */
    public int loginHandler;
    public int searchYear;
    public int searchMonth;
    public int searchDay;

    public String curDateStr;//eg:2018-07-24
    String curDatetimeStr;//eg: 2018-07-25 11:37:45

    public long curDateBaseTimeInterval; //0点零分零秒距1970.1.1的时间间隔

    public LuCameraModel mCamModel;

    private Object m_Lock = new Object();
    Context m_context = null;
    public LuLiteosPlaybackCenter(Context context) {
        m_context = context;

        // Each thumbnail is written to THUMB_FILE_PATH as fileId.jpg, overwriting any earlier
        // file; a write failure is only printed, and the listener is notified either way.
        EasyCamApi.getInstance().setmThumbnailRecvDataCallback(new EasyCamApi.OnThumbnailRecvDataCallback() {
            @Override
            public void recevieThumbnailData(int handle, long fileId, int fileSize, byte[] pData) {
                LuLog.i(TAG, "fileId = " + fileId + " filesize = " + fileSize);
                String fPath = LuFileManager.appendingPathComponent(LuFileManager.THUMB_FILE_PATH, String.valueOf(fileId) + ".jpg");
                try (FileOutputStream fos = new FileOutputStream(fPath)) {
                    fos.write(pData);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                if (previewInterface != null) {
                    previewInterface.didLoadPreview(fileId);
                }
            }
        });

    }


    /**
     * Only clears the global thumbnail callback; command callbacks already registered stay in
     * place until their reply arrives.
     */
    public void destroy() {
        EasyCamApi.getInstance().setmThumbnailRecvDataCallback(null);
    }

    /**
     * 查询一个月内含录像的日期
     */
    public void searchRecordInfoForMonth(String time, final LuLiteosPlaybackCenterInterface callback) {
        LuLog.d(TAG,"searchRecordInfoForMonth " + time);
        // Reads fixed positions, so time must begin with yyyy-MM-dd; for example 2018-07-24 gives
        // year 2018, month 7 and day 24, while a shorter or differently shaped string throws.
        searchYear = Integer.parseInt(time.substring(0, 4));
        searchMonth = Integer.parseInt(time.substring(5, 7));
        searchDay = Integer.parseInt(time.substring(8,10));
        // One-shot callback: it removes itself on the first reply for command 768.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int cmdId, String resultMessage, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);

                // Stays -1 if the reply carries a nonzero error code or the JSON fails to parse;
                // otherwise it takes the device's result value.
                int when = -1;
                LuLog.d(TAG, "mCmdCallback, handle = " + handle +"errCode = " + cmdId + " data = " + resultMessage + " seq = " + seq);
                if (cmdId == 0/*errCode*/) {
                    try {
                        JSONObject GetMonthRecordResp = new JSONObject(resultMessage);

                        /* month record search result */
                        int ResultRet = GetMonthRecordResp.getInt("result");
                        when = ResultRet;
                        if (ResultRet >= 0) {
                            // A negative bitmap is skipped entirely, and only the low 31 bits are
                            // read, one bit per day of the month.
                            int RecordBitmap = GetMonthRecordResp.getInt("bitmap");

                            /* 转换成为要的数据格式 */
                            if (RecordBitmap >= 0) {
                                // Bit idx marks day idx+1, so a bitmap of 5 (binary 101) adds days
                                // 01 and 03 of the searched month. validDateArrM is never cleared
                                // here, so dates from earlier searches remain and repeating a
                                // month appends its dates again.
                                for (int idx = 0; idx < 31; ++idx) {
                                    boolean validForDay = (((RecordBitmap >> idx) & 0x01) == 1 ? true : false);
                                    if (validForDay == true) {
                                        validDateArrM.add(String.format(Locale.ENGLISH,"%04d-%02d-%02d", searchYear, searchMonth, idx + 1));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                if (callback != null) {
                    callback.onResult(when);
                }

            }
        }, 768);

        // The request carries only the year and month; the parsed day is not sent.
        JSONObject object  = new JSONObject();
        try {
            object.put("cmdId", 768);
            object.put("year", searchYear);
            object.put("month", searchMonth);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        String msg = object.toString();
        // The command is sent only after the callback is registered, so even an immediate reply
        // finds it.
        EasyCamApi.getInstance().sendCommand(loginHandler, msg, msg.length(), 768);
    }

    /**
     * 查询某天内的录像文件信息
     */
    //时间格式必须为yyyy-MM-dd格式的字符串
    public void searchRecordInfoForDay(String time, int nPage, final LuLiteosPlaybackCenterInterface callback){
        LuLog.d(TAG, "searchRecordInfoForDay " + time);

        // Moves the base time to midnight of the searched day only when the day changes.
        if (null == curDateStr || !curDateStr.equals(time)) {
            setCurDateStr(time);
        }

        searchYear = Integer.parseInt(time.substring(0, 4));
        searchMonth = Integer.parseInt(time.substring(5, 7));
        searchDay = Integer.parseInt(time.substring(8,10));
        //当nPage == 1的情况清除原数据再添加
        if (nPage == 1) {
            // Page 1 starts a fresh list for the day; later pages append to the cached list.
            videoInfoDictM.remove(time);
        }

        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int cmdId, String resultMessage, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);

                // The callback reports -110 when the reply has an error code, when the start
                // result is negative, or when parsing fails before getRecordListRet is read.
                int when = -110;
                LuLog.d(TAG, "mCmdCallback, handle = " + handle +"errCode = " + cmdId + " data = " + resultMessage + " seq = " + seq);

                if (cmdId == 0/*errCode*/) {
                    try {
                        JSONObject getRecordListResp = new JSONObject(resultMessage);
                        /* start search result */
                        when = getRecordListResp.getInt("result");
                        // A negative start result sends -110 instead of the device value and
                        // returns before the final callback, so the caller is called exactly once.
                        if (when < 0) {
                            if (callback != null) {
                                callback.onResult(-110);
                            }
                            return;
                        }

                        /* get record list result */
                        when = getRecordListResp.getInt("getRecordListRet");
                        // Only a zero list result fills the cache; any other value is passed to
                        // the caller unchanged.
                        if (when == 0) {

                            /* get record list resposne */
                            getRecordListResp.getInt("recordPage");
                            getRecordListResp.getInt("recordTotalNums");
                            JSONArray recordInfoList = getRecordListResp.getJSONArray("recordList");

                            /* 将每条数据转化为hivideo_RemoteFileModel */
                            List<zalnelio_RemoteFileModel> recordArray = videoInfoDictM.get(time);
                            // No cached list yet, as on page 1 or a first search, so a new one is
                            // created.
                            if (recordArray == null) {
                                recordArray = new ArrayList<>();
                            }

                            final List<Long> needFetchTHumbnailInfoArray = new ArrayList<>();
                            for (int idx = 0; idx < recordInfoList.length(); idx++) {
                                String aFile = recordInfoList.getString(idx);
                                // Empty entries are skipped.
                                if (aFile.length() != 0) {
                                    zalnelio_RemoteFileModel aRemoteFile = new zalnelio_RemoteFileModel(m_context);
                                    aRemoteFile.initWithLiteosFile(aFile);
                                    // Each record goes to the front, so order within a page is
                                    // reversed and each later page lands before earlier ones;
                                    // pages holding A,B and then C give C,B,A.
                                    recordArray.add(0,aRemoteFile);
                                    File f = new File(aRemoteFile.previewPath);
                                    // Only records whose preview file is not yet on disk are
                                    // queued, also at the front.
                                    if (f.exists() == false) {
                                        needFetchTHumbnailInfoArray.add(0, aRemoteFile.liteosRecordID);
                                    }
                                }
                            }
                            // Put back every time, which is what stores a newly created list in
                            // the cache.
                            videoInfoDictM.put(time, recordArray);


                            // Thumbnail fetching runs on a new thread, so the result callback
                            // below is reached without waiting for it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    loadThumbnailsFromArray(needFetchTHumbnailInfoArray);
                                }
                            }).start();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onResult(when);
                }

            }
        }, 769);

        // Command 769 carries the year, month, day and page number.
        JSONObject object  = new JSONObject();
        try {
            object.put("cmdId", 769);
            object.put("year", searchYear);
            object.put("month", searchMonth);
            object.put("day", searchDay);
            object.put("page", nPage);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        String msg = object.toString();
        EasyCamApi.getInstance().sendCommand(loginHandler, msg, msg.length(), 769);
    }

    //加载录像文件夹的缩略图:每次最多5个
    void loadThumbnailsFromArray(final List<Long> dataArr){
        // Ends the batch chain when there is no valid login or the queue is empty.
        if (loginHandler < 0) {
            return;
        }
        if (dataArr.size() == 0) {
            return;
        }

        //取前面五个
        int loadCount = 5;
        // A batch holds at most 5 ids, so a queue of 12 ids goes out as 5, 5 and then 2.
        if (dataArr.size() < loadCount) {
            loadCount = dataArr.size();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", 804);
            object.put("thumbnailType", 1);
            JSONArray thumbnails = new JSONArray();
            List<Long> needFetchTHumbnailInfoArray = new ArrayList<>();
            for (int idx = 0; idx < loadCount; idx++) {
                // Ids are sent as strings.
                thumbnails.put(dataArr.get(idx).toString());
                needFetchTHumbnailInfoArray.add(dataArr.get(idx));
            }
            // Removing the sent ids from the shared list lets the next call move on to the next
            // batch; removeAll also drops any later duplicates of those ids.
            dataArr.removeAll(needFetchTHumbnailInfoArray);
            object.put("thumbnails", thumbnails);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //加载完成回调后加载其余的缩略图
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int cmdId, String resultMessage, int seq) {
                // Any reply, error or not, starts the next batch on a fresh thread, so each batch
                // waits for the previous batch's reply.
                EasyCamApi.getInstance().removeCommandResultCallback(this);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadThumbnailsFromArray(dataArr);
                    }
                }).start();
            }
        }, 804);

        String msg = object.toString();
        EasyCamApi.getInstance().sendCommand(loginHandler, msg, msg.length(), 804);

    }

    //按日期缓存的录像文件列表
    public Map<String, List<zalnelio_RemoteFileModel>> videoInfoDictM = new HashMap<>();

    /**
     * True only for dates gathered by month searches, in the yyyy-MM-dd form built there.
     */
    public boolean isValidForDate(String date){
        if (validDateArrM.contains(date)) {
            return true;
        }
        return false;
    }


    public boolean hasLoadDataForDay(String timeStr) {
        /*如果是当天的不算加载过，注意不能去掉，不然不能
        加载当天最新更新的视频数据*/
        String currentDayStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyy-MM-dd");
        // timeStr must be in yyyy-MM-dd form to match both today's string and the cache keys.
        if (currentDayStr.equals(timeStr)) {
            return false;
        }

        // A day counts as loaded once any page has been stored, even one with an empty list.
        return videoInfoDictM.containsKey(timeStr);
    }

    /*设置当前时间*/
    public void setCurDateStr(String curDate, String timeStr) {
        // curDate must be yyyy-MM-dd and timeStr HH:mm:ss; dividing getTime by 1000 turns the
        // parsed milliseconds into whole seconds, so 2018-07-24 with 00:00:00 gives that midnight
        // in seconds.
        curDateStr = curDate;
        curDatetimeStr = curDate + " " + timeStr;
        Date date = DateUtil.parseStrToDate(curDatetimeStr,"yyyy-MM-dd HH:mm:ss");
        curDateBaseTimeInterval = date.getTime() / 1000;
    }

    /**
     * Sets the base time to midnight of the given day.
     */
    public void setCurDateStr(String curDate) {
        setCurDateStr(curDate, "00:00:00");
    }

    public void setCurDatetimeStr(String datetimeStr) {
        // The base time stays at midnight of the date part while curDatetimeStr keeps the full
        // value: 2018-07-25 11:37:45 is kept as given, but the base is 2018-07-25 00:00:00.
        setCurDateStr(datetimeStr.substring(0, 10));
        curDatetimeStr = datetimeStr;
    }



    /******************rec list*******************/

    public List<String> validDateArrM = new ArrayList<>();//数组里的是请求到的录像bitmap返回的
    List<String> loadedDateArrM = new ArrayList<>();



    /**
     * Called once for each thumbnail received, with its file id.
     */
    public interface LuLiteosPlaybackCenterPreviewInterface {
        void didLoadPreview(long recordId);
    }

    /**
     * Gets one result code per search: the device's result, or -1 for a failed month search and
     * -110 for a failed day search.
     */
    public interface LuLiteosPlaybackCenterInterface
    {
        /**
         * 结果回调
         */
        void onResult(int result);
    }

}
