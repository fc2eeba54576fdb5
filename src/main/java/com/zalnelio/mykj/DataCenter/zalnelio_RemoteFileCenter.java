/*
 * Drives browsing and downloading of remote image and video files for one camera device. Searches
 * send paged list commands through the device manager, and the JSON results handed to
 * handleRemoteFileArr are merged into imageArrM or videoArrM. Downloads run one at a time, with
 * downloadingFileModel as the active file and willDownloadFileArrM as a first-in-first-out queue,
 * both guarded by globalLock. Each download goes through stages: prepareDownloadFile asks the
 * device for a task, a START_DOWNLOAD broadcast supplies the task id and starts the transfer,
 * updateFileDownProgress accumulates bytes, and a REMOTE_IMAGE_DOWNLOAD_FINISH broadcast records
 * the file locally and advances the queue. initWithCamera must run before any device call, and
 * deInit undoes its registrations.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.welteren.gcd10000.core.P2PInterface.IFileDownloadListener;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.device.P2PNewDev;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_RemoteFileCenter implements IFileDownloadListener {
    public static final String TAG = "RemoteFileCenter";

//    0 初始状态
//    1 失败
//    2 下载中
//    3 下载等待中
//    4 下载完成


    public static final int LuDownloadState_none = 0;
    public static final int LuDownloadState_failed = 1;
    public static final int LuDownloadState_downloading = 2;
    public static final int LuDownloadState_wait = 3;
    public static final int LuDownloadState_succeed = 4;

    /**
     * Static, so it is shared by every instance: maps fileID to the device task id. START_DOWNLOAD
     * stores an entry, prepareDownloadFile reuses it for the same file, and the finish broadcast
     * removes it.
     */
    static Map<String, Integer> g_taskidDictM = new HashMap<String,Integer>();
    LuCameraModel mCamModel;
    Context m_context;
    boolean isDeinit = false;
    /**
     * One-based number of the last page requested; searchFirstPageWithFileType sets it to 0 so
     * that the next request asks for page 1.
     */
    int curPage = 1;
    /**
     * Sent to the device as the per-page count and used by handleRemoteFileArr to decide whether
     * more pages remain.
     */
    int pageSize = 15;
    public boolean hasMoreData = false;

    public List<zalnelio_RemoteFileModel> imageArrM = new ArrayList<zalnelio_RemoteFileModel>();
    public List<zalnelio_RemoteFileModel> videoArrM = new ArrayList<zalnelio_RemoteFileModel>();


    List<zalnelio_RemoteFileModel> willDownloadFileArrM = new ArrayList<zalnelio_RemoteFileModel>();
    /**
     * Non-null from the moment downloadFile or audoDownloadNextFile picks a file until finish,
     * conversion failure or cancel clears it; broadcasts and progress events act only on this
     * file.
     */
    zalnelio_RemoteFileModel downloadingFileModel;
    LuGlobalIntentReceiver mGlobalReceiver;
    /**
     * Guards downloadingFileModel and the queue across broadcast, device callback, caller and
     * delay threads.
     */
    Object globalLock = new Object();
    public interface zalnelio_RemoteFileCenterInterface {
        /**
         * position is the file's positionInAdapter, letting the listener update a single row.
         */
        public void  updateDownloadState(int downloadState,int progress,String fileID,int position);
    }
    zalnelio_RemoteFileCenterInterface mInterface;

    /**
     * Logs every extra, then dispatches on the action; DOWNLOAD and STOP_DOWNLOAD are registered
     * but fall through to default and do nothing.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LuLog.d(TAG, "----------action begin " + intent.getAction());
            for (String key : intent.getExtras().keySet()) {
                try {
                    LuLog.d(TAG, key + " = " + intent.getExtras().getString(key));
                }catch (Exception e) {
                    LuLog.d(TAG,"conver failed: " + key);
                }
            }
            LuLog.d(TAG, "----------action end----------");

            String v = intent.getAction();
            switch (v) {
                case "com.welteren.gcd10000.START_DOWNLOAD": {
                    int taskid;
                    try {
                        // A missing or non-numeric task_id makes parseInt throw
                        // NumberFormatException; the broadcast is then ignored, and the current
                        // file stays in the waiting state.
                        taskid = Integer.parseInt(intent.getStringExtra("task_id"));
                    } catch (NumberFormatException e) {
                        LuLog.e(TAG, "invalid task_id: " + intent.getStringExtra("task_id"));
                        break;
                    }
                    LuLog.i(TAG, "taskid = " + taskid);
                    synchronized (globalLock) {
                        // The task id is bound to whichever file is current; if none is current,
                        // for example after a cancel, the id is dropped.
                        if (downloadingFileModel != null) {
                            downloadingFileModel.downloadTaskid = taskid;
                            g_taskidDictM.put(downloadingFileModel.fileID, taskid);
                            doDownloadFile(downloadingFileModel);
                        }
                    }
                }
                break;
                // The task is stopped and its id forgotten before the file is recorded. Images and
                // .mp4 videos are stored at once; other videos are stored only when conversion
                // succeeds, and the queue advances when conversion ends either way.
                case "com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH": {

                    synchronized (globalLock) {
                        if (downloadingFileModel != null) {
                            doCancelDownloadFile(downloadingFileModel);
                            downloadingFileModel.downloadTaskid = 0;
                            g_taskidDictM.remove(downloadingFileModel.fileID);
                            if (!downloadingFileModel.isImageFile()){
                               if (downloadingFileModel.localPath.endsWith(".mp4")){
                                   // The third argument is 1 here for videos and 0 for images
                                   // further down, marking the kind of local record.
                                   LuLocalFileModel model = new LuLocalFileModel(downloadingFileModel.localPath,mCamModel.devId,1,downloadingFileModel.fileID);
                                   LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                                   doDownloadFinish();
                               }
                               else{
                                   //注册 mp4 转换回调
                                   final zalnelio_RemoteFileModel convertingModel = downloadingFileModel;
                                   // The listener is registered before the conversion call below
                                   // starts.
                                   P2PNewDev.getInstance().a(new OnMp4ConvertOver() {
                                       @Override
                                       public void onFail() {
                                           LuLog.i(TAG,"download convert onFail..");
                                           synchronized (globalLock) {
                                               if (downloadingFileModel != convertingModel) {
                                                   return;
                                               }
                                               convertingModel.downloadState = LuDownloadState_failed;
                                               if (mInterface != null) {
                                                   mInterface.updateDownloadState(convertingModel.downloadState, convertingModel.downloadProgress,convertingModel.fileID,convertingModel.positionInAdapter);
                                               }
                                               // Clears the slot here and advances the queue
                                               // directly, without the 200 ms delay thread that
                                               // doDownloadFinish uses.
                                               downloadingFileModel = null;
                                           }
                                           audoDownloadNextFile();
                                       }

                                       @Override
                                       public void onSuccess(String filePath) {
                                           LuLog.i(TAG,"download convert onSuccess..");
                                           synchronized (globalLock) {
                                               if (downloadingFileModel != convertingModel) {
                                                   return;
                                               }
                                               // Swaps the extension after the last dot for .mp4,
                                               // for example "clip.avi" becomes "clip.mp4", and
                                               // records that path.
                                               String mp4Path= downloadingFileModel.localPath.substring(0,downloadingFileModel.localPath.lastIndexOf("."))+".mp4";
                                               LuLocalFileModel model = new LuLocalFileModel(mp4Path,mCamModel.devId,1,downloadingFileModel.fileID);
                                               LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                                               // doDownloadFinish reads downloadingFileModel, so it
                                               // runs here while the lock is held and before
                                               // anything clears the field.
                                               doDownloadFinish();
                                           }
                                       }

                                       @Override
                                       public void onProgress(int progress) {
                                           LuLog.i(TAG,"download convert onProgress.." + progress);
                                       }

                                   });
                                   //将下载的文件转换为 mp4
                                   P2PNewDev.getInstance().b(downloadingFileModel.localPath, false);

                               }
                            }
                            else{
                                LuLocalFileModel model = new LuLocalFileModel(downloadingFileModel.localPath,mCamModel.devId,0,downloadingFileModel.fileID);
                                LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                                doDownloadFinish();
                            }
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Only stores the context; no receiver or listener is registered until initWithCamera.
     */
    public zalnelio_RemoteFileCenter(Context c) {
        m_context = c;
    }

    /**
     * Registers the broadcast receiver for four actions, using the flags overload from API 26 to
     * mark it not exported, and registers this object as the device manager's download listener
     * for the camera's devId so updateFileDownProgress receives byte counts.
     */
    public void initWithCamera(LuCameraModel c) {
        mCamModel = c;
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welteren.gcd10000.START_DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.STOP_DOWNLOAD");
        intentFilter.addAction("com.welteren.gcd10000.REMOTE_IMAGE_DOWNLOAD_FINISH");



        if (Build.VERSION.SDK_INT >= 26){
            m_context.registerReceiver(mGlobalReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else{
            m_context.registerReceiver(mGlobalReceiver, intentFilter);
        }

        DevicesManage.getInstance().regFileDownloadListener(mCamModel.devId,zalnelio_RemoteFileCenter.this);
    }


    public void deInit() {
        isDeinit = true;
        try{
            // unregisterReceiver throws if the receiver was never registered; swallowing that lets
            // the listener removal and cancel below still run.
            m_context.unregisterReceiver(mGlobalReceiver);
        }catch (Exception e) {

        }
        DevicesManage.getInstance().unregFileDownloadListener(mCamModel.devId,zalnelio_RemoteFileCenter.this);
        // Stops the active task and empties the queue, resetting each file's state and progress.
        cancelAllDownload();
    }

    public void setInterface(zalnelio_RemoteFileCenterInterface i) {
        mInterface = i;
    }


    /**
     * Any kind other than "video" is treated as images. A missing begin_time or end_time key is
     * concatenated as the text "null". The timezone offset is fixed at 480 minutes, and the
     * command is a request line, a blank line and the XML body.
     */
    public void setSearchAttribute(Map<String, String> dict, String kind) {
        String body;
        String cmdStr;
        if (kind.equals("video")) {
            body = "<RecordFileListAttribute Version=\"1.0\">"
                    + "<RecordFileCountPerPage>"
                    + pageSize
                    + "</RecordFileCountPerPage>"
                    + "<RecordFileSumCount>0</RecordFileSumCount>"
                    + "<begin_time>"
                    + (String) dict.get("begin_time")
                    + "</begin_time>"
                    + "<end_time>"
                    + (String) dict.get("end_time")
                    + "</end_time>"
                    + "<timezone_min_between_utc>480</timezone_min_between_utc>"
                    + "</RecordFileListAttribute>";

            cmdStr = "PUT /RecordFileList/Attribute\r\n\r\n" + body;

        }else{
            body = "<SnapshotFileListAttribute Version=\"1.0\">"
                    + "<SnapshotFileCountPerPage>"
                    + pageSize
                    + "</SnapshotFileCountPerPage>"
                    + "<SnapshotFileSumCount>0</SnapshotFileSumCount>"
                    + "<begin_time>"
                    + (String) dict.get("begin_time")
                    + "</begin_time>"
                    + "<end_time>"
                    + (String) dict.get("end_time")
                    + "</end_time>"
                    + "<timezone_min_between_utc>480</timezone_min_between_utc>"
                    + "</SnapshotFileListAttribute>";

            cmdStr = "PUT /SnapshotFileList/Attribute\r\n\r\n" + body;
        }
        LuLog.e(TAG, "set search attribute: " + cmdStr);
        DevicesManage.getInstance().cmd902(mCamModel.devId,cmdStr, "");

    }

    public void searchFirstPageWithFileType(String type) {
        // Resets to 0 so the call below requests page 1; it clears both lists whatever the type,
        // and hasMoreData stays true until a reply page comes back short.
        curPage = 0;
        hasMoreData = true;
        videoArrM.clear();
        imageArrM.clear();
        searchNextPageWithFileType(type);
    }

    public void searchNextPageWithFileType(String type) {
        // After a first-page call for videos, curPage is 1 and the command is "GET
        // /RecordFileList/Pages/1?Pathtype=1".
        curPage += 1;

        String body = String.format(Locale.ENGLISH,
                "GET /%s/Pages/%d?Pathtype=1",
                type.equals("video") ? "RecordFileList" : "SnapshotFileList",
                curPage);
        DevicesManage.getInstance().cmd902(mCamModel.devId,body, "");
    }


    /* 开始下载文件 */
    public void  prepareDownloadFile(zalnelio_RemoteFileModel rfm) {
        // Reuses a task id already known for this file, resets progress, and deletes any earlier
        // local copy before the device writes to localPath. The transfer itself starts only when
        // the START_DOWNLOAD broadcast supplies a task id.
        if (g_taskidDictM.containsKey(rfm.fileID) ) {
            rfm.downloadTaskid = g_taskidDictM.get(rfm.fileID);
        }
        rfm.downloadProgress = 0;
        rfm.downloadSize = 0;
        LuLog.i(TAG, String.format(Locale.ENGLISH, "prepare to download %s", rfm.fileName));
        File localFile = new File(rfm.localPath);
        if (localFile.exists()) {
            localFile.delete();
        }
        if (rfm.isImageFile ()) {
            DevicesManage.getInstance().startDownload(mCamModel.devId,rfm.devPath,"picture","0",rfm.localPath);
        } else {
            DevicesManage.getInstance().startDownload(mCamModel.devId,rfm.devPath,"video","0",rfm.localPath);
        }
    }

    public void doDownloadFile(zalnelio_RemoteFileModel rfm) {
        LuLog.d(TAG,mCamModel.devId + "will download file with taskid = " + rfm.downloadTaskid);
        // The task id is sent as its decimal string, e.g. 7 becomes "7".
        DevicesManage.getInstance().download(mCamModel.devId,"" + rfm.downloadTaskid, "start");
    }
    public void doCancelDownloadFile(zalnelio_RemoteFileModel rfm) {
        LuLog.d(TAG,mCamModel.devId + " will cancel download with taskid = " +rfm.downloadTaskid);
        // Sends "stop" for the task, then asks the device manager to stop the same task id.
        DevicesManage.getInstance().download(mCamModel.devId,"" + rfm.downloadTaskid, "stop");

        DevicesManage.getInstance().stopDownload(mCamModel.devId,"" + rfm.downloadTaskid);

    }
    /* 下载文件
  @return 0 表示开始下载，负数表示文件已下载、正在等待或正在下载
     */
    public int downloadFile(zalnelio_RemoteFileModel rfm) {
        // The checks run in this order, so an already-downloaded file is never queued, and a
        // queued or active file is not added twice. A new file goes to the end of the queue while
        // another is active. A file that starts at once is set to waiting, not downloading, until
        // the first progress event.
        synchronized (globalLock) {
            if (rfm.downloadState == LuDownloadState_succeed) {
                LuLog.e(TAG, rfm.fileName + " 文件已经下载完，不需要重复下载...");
                return -1;
            } else if (willDownloadFileArrM.contains(rfm)) {
                LuLog.e(TAG, rfm.fileName + " 文件正在等待下载...");
                return -2;
            } else if (downloadingFileModel == rfm) {
                LuLog.e(TAG, rfm.fileName +"文件正在下载...");
                return -3;
            } else if (downloadingFileModel != null) {
                willDownloadFileArrM.add(rfm);
                rfm.downloadState = LuDownloadState_wait;
                return -4;
            } else {
                downloadingFileModel = rfm;
                prepareDownloadFile(rfm);
                rfm.downloadState = LuDownloadState_wait;
                return 0;
            }
        }
    }

    public void audoDownloadNextFile() {
        synchronized (globalLock) {
            // Does nothing while a file is active, so only one task runs at a time; otherwise it
            // takes the head of the queue.
            if (downloadingFileModel != null) {
                return ;
            }
            if (willDownloadFileArrM.size() > 0) {
                downloadingFileModel = willDownloadFileArrM.get(0);
                downloadingFileModel.downloadState = LuDownloadState_wait;
                LuLog.e(TAG, "when auto download," + downloadingFileModel.fileName + " is first file");
                willDownloadFileArrM.remove(0);
                prepareDownloadFile(downloadingFileModel);
            }
        }
    }

    public int cancelDownloadFile(zalnelio_RemoteFileModel rfm) {
        synchronized (globalLock) {
            // Cancelling the active file stops its task, resets it, frees the slot, and starts the
            // next queued file 200 ms later on a separate thread, outside this lock.
            if (downloadingFileModel == rfm) {
                doCancelDownloadFile(rfm);
                LuLog.i(TAG,"will cancel download .....");
                rfm.downloadState = LuDownloadState_none;
                rfm.downloadProgress = 0;
                downloadingFileModel = null;
                LuLog.i(TAG,"did cancel download .....");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        audoDownloadNextFile();
                    }
                }).start();

            }
            else{
                // For any other file this removes it from the queue, or does nothing if it is not
                // queued; the file's state is set to none in both cases. The method returns 1 on
                // every path.
                willDownloadFileArrM.remove(rfm);
                rfm.downloadState = LuDownloadState_none;
            }
            return 1;
        }
    }

    public void cancelAllDownload() {
        synchronized (globalLock) {
            if (downloadingFileModel != null) {
                doCancelDownloadFile(downloadingFileModel);
                downloadingFileModel.downloadState = LuDownloadState_none;
                downloadingFileModel.downloadProgress = 0;
                downloadingFileModel = null;
            }
            // Queued files get the same reset as the active one before the queue is emptied.
            for (zalnelio_RemoteFileModel willfile: willDownloadFileArrM) {
                willfile.downloadState = LuDownloadState_none;
                willfile.downloadProgress = 0;
            }
            willDownloadFileArrM.clear();
        }
    }
    public void handleRemoteFileArr(JSONArray fileArr, String kind) {
        List<zalnelio_RemoteFileModel> arrM;
        if (kind.equals("video")) {
            arrM = videoArrM;
        }else{
            arrM = imageArrM;
        }
        // IDs are collected before the loop, so duplicates are checked against files from earlier
        // pages only, not against others in this same array.
        List<String> fileIDArrM = new ArrayList<String>();
        for (zalnelio_RemoteFileModel fm : arrM) {
            fileIDArrM.add(fm.fileID);
        }

        for (int i = 0; i < fileArr.length(); i++) {
            try {
                JSONObject dict = fileArr.getJSONObject(i);
                zalnelio_RemoteFileModel fm = new zalnelio_RemoteFileModel(m_context);
                fm.initWithDict(dict, mCamModel);
                if (fileIDArrM.contains(fm.fileID)) {
                    continue;
                }
                // Skipping zero-size entries also keeps fileSize non-zero for the percentage
                // division in updateFileDownProgress.
                if (fm.fileSize==0) {
                    continue;
                }
                arrM.add(fm);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Uses the raw array length, including skipped entries: 15 entries with a page size of 15
        // gives true, and 9 entries gives false.
        hasMoreData = !(fileArr.length() < pageSize);

    }
    @Override
    public void updateFileDownProgress(String devID, int size) {
        synchronized (globalLock) {
            if (mCamModel == null) {
                return;
            }
            if (downloadingFileModel == null) {
                return;
            }
            if (!devID.equals(mCamModel.devId)) {
                return;
            }

            // size is an increment added to downloadSize; with fileSize 2000 and a total of 500,
            // progress is 500 * 100 / 2000 = 25. Events for other devices, or with no active file,
            // are ignored above.
            downloadingFileModel.downloadState = LuDownloadState_downloading;
            downloadingFileModel.downloadSize += size;
            downloadingFileModel.downloadProgress = (int) (downloadingFileModel.downloadSize * 100 / downloadingFileModel.fileSize);
            if (mInterface != null) {
                mInterface.updateDownloadState(downloadingFileModel.downloadState, downloadingFileModel.downloadProgress,downloadingFileModel.fileID,downloadingFileModel.positionInAdapter);
            }
        }

    }
    /**
     * Takes no lock itself and reads downloadingFileModel, so callers must hold globalLock with a
     * current file set, as the finish broadcast does. It reports the last progress value as it
     * stands, then starts the next queued file 200 ms later on a new thread.
     */
    void doDownloadFinish() {
        downloadingFileModel.downloadState = LuDownloadState_succeed;

        if (mInterface != null) {
            LuLog.e(TAG,"..........will update down load state...doDownloadFinish.");
            mInterface.updateDownloadState(downloadingFileModel.downloadState, downloadingFileModel.downloadProgress,downloadingFileModel.fileID,downloadingFileModel.positionInAdapter);
        }
        downloadingFileModel = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audoDownloadNextFile();
            }
        }).start();
    }


    public boolean isDownloading() {
        // True while a file is active or any file is still queued.
        if (downloadingFileModel != null) {
            return true;
        }
        return willDownloadFileArrM.size() > 0;
    }

}
