/*
 * Runs an HTTP download queue on OkHttp that fetches one file at a time, resumes from a temporary
 * file and records finished files in the local file database. download adds models to
 * mDownloadQueue and notifies mDownloadLock; a loop thread started in the constructor waits on
 * that lock, takes the head of the queue when nothing is downloading, and hands it to a new worker
 * thread running doDownloadFile. mDownloadLock guards the queue, mDownloadingModel,
 * mDownloadingCall and most model state changes, and state changes are reported through
 * LuDownloadManagerCallback. When a worker ends it clears the current model and notifies the lock,
 * which lets the loop start the next file.
 */
package com.zalnelio.mykj.Tools;

import android.content.Context;
import android.util.Log;

import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LuDownloadManager {
    private static final String TAG = "LuDownloadManager";

    static LuDownloadManager g_downloadManager;
    /**
     * The first call creates the manager and starts its loop thread; every call replaces the
     * stored context, which doDownloadFile later uses to open the local file database.
     */
    public static LuDownloadManager getInstance(Context ctx) {
        if(g_downloadManager == null){
            g_downloadManager = new LuDownloadManager();
        }
        g_downloadManager.m_context = ctx;

        return g_downloadManager;
    }

    private Context m_context = null;

    /**
     * Pending downloads in FIFO order; the loop always takes index 0.
     */
    List<zalnelio_RemoteFileModel> mDownloadQueue = null;
    Object mDownloadLock = new Object();
    /**
     * The model handed to the worker; its call stays null until doDownloadFile creates the
     * request, which lets cancel tell a transfer in progress from one not yet sent.
     */
    private zalnelio_RemoteFileModel mDownloadingModel = null;
    private Call mDownloadingCall = null;
    private boolean isRunning = false;
    private OkHttpClient mClient;
    private LuDownloadManagerCallback mInterface = null;
    private LuDownloadManager(){
        mDownloadQueue = new ArrayList<>();
        mClient = new OkHttpClient.Builder().build();

        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadThread();
            }
        }).start();
    }

    public void setInterface(LuDownloadManagerCallback ctx){
        mInterface = ctx;
    }
    /**
     * True only after the worker has created the OkHttp call, not while the model is merely handed
     * over.
     */
    public boolean isDownloading(){
        return mDownloadingModel != null && mDownloadingCall != null;
    }
    private void downloadThread(){
        isRunning = true;
        while(isRunning){
            synchronized (mDownloadLock) {

                // 检查下载队列是否为空,空则等待
                if(mDownloadQueue.size() == 0){
                    try {
                        mDownloadLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Starting a worker only when mDownloadingModel is null keeps at most one transfer
                // running.
                if(mDownloadingModel == null && isRunning){
                    // 下载队列非空，从队列取出第一个任务
                    zalnelio_RemoteFileModel theModel = null;
                    if(mDownloadQueue.size() > 0){
                        theModel = mDownloadQueue.get(0);
                        mDownloadQueue.remove(0);
                    }

                    // A wake-up with nothing queued, such as the notify after the last file, goes
                    // straight back to waiting.
                    if(theModel == null){
                        continue;
                    }

                    mDownloadingModel = theModel;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doDownloadFile(mDownloadingModel);

                            // Runs after doDownloadFile returns for any outcome, so the slot is
                            // always freed for the next queued file.
                            synchronized (mDownloadLock) {

                                mDownloadingModel = null;
                                mDownloadingCall = null;
                                mDownloadLock.notify();
                            }
                        }
                    }).start();
                }
            }
        }

        mDownloadQueue.clear();
    }


    // 下载文件，完成后记入本地文件库
    private void doDownloadFile(zalnelio_RemoteFileModel remoteFileModel){

        // 获取文件url
        String theUrl = remoteFileModel.devPath;

        // 下载用的临时文件，已有的部分作为已下载大小
        File tmpFile;
        // Resumes from the temp file. With 4096 bytes cached and length 10000, the header is
        // "bytes=4096-".
        File cacheFile = new File(remoteFileModel.localTmpPath);
        // Bytes already in the temp file become the starting offset, so a partial download
        // continues instead of restarting.
        if(cacheFile.exists()){
            // update download Size
            remoteFileModel.downloadSize = cacheFile.length();
            Log.d(TAG,remoteFileModel.fileName+" cached downloadSize = "+remoteFileModel.downloadSize);
        }

        // 获取文件大小，使用网络取得
        long contentLength = getContentLength(theUrl);
        remoteFileModel.fileSize = contentLength;
        Log.i(TAG,remoteFileModel.fileName+" will download content length "+contentLength+" downloaded "+remoteFileModel.downloadSize);

        // 下载地址 和 指定下载任务的Range
        if(contentLength >= 0 && remoteFileModel.downloadSize >= contentLength){
            remoteFileModel.downloadSize = 0;
        }
        Request request = new Request.Builder()
                .addHeader("RANGE","bytes="+remoteFileModel.downloadSize+"-")
                .url(theUrl).build();

        // 发送请求
        Call call;
        // If cancel ran before the call existed it set state 0, so the worker stops here without
        // sending; otherwise the call is published under the lock so cancel can abort it.
        synchronized (mDownloadLock) {
            if(remoteFileModel.downloadState == 0){
                return;
            }
            call = mDownloadingCall = mClient.newCall(request);
        }

        try {
            // 写入缓存
            Response execute = call.execute();
            tmpFile = new File(remoteFileModel.localTmpPath);

            InputStream input = null;
            FileOutputStream output = null;

            try {
                input = execute.body().byteStream();
                // A non-success status is thrown into the catch below, which reports state 1.
                if(!execute.isSuccessful()){
                    throw new IOException("HTTP " + execute.code());
                }
                // Any status other than 206 means the server sent the whole body despite Range, so
                // the offset resets and the file is overwritten rather than appended.
                if(execute.code() != 206){
                    remoteFileModel.downloadSize = 0;
                }
                // Appends only when resuming from a non-zero offset.
                output = new FileOutputStream(tmpFile, remoteFileModel.downloadSize > 0);
                byte[] buffer = new byte[2048];
                int len = 0;

                while (true) {
                    // 正常读完即成功；读写出错时按已下载大小判断是否完成
                    boolean isSucceed = true;

                    try {

                        // 读文件并写入大小
                        len = input.read(buffer);
                        if(len != -1){
                            output.write(buffer,0,len);

                            // update size and notify view
                            synchronized (mDownloadLock) {
                                remoteFileModel.downloadSize += len;
                                remoteFileModel.downloadState = 2;
                                // Progress is a percentage of the known size, e.g. 5000 of 10000
                                // bytes gives 50; an unknown size reports 0.
                                int prog = remoteFileModel.fileSize > 0 ? (int) (remoteFileModel.downloadSize * 100 / remoteFileModel.fileSize) : 0;
                                remoteFileModel.downloadProgress = prog;
                                Log.i(TAG,"download progress "+prog);
                                if(mInterface != null){
                                    mInterface.updateDownloadState(remoteFileModel.downloadState,prog,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                                }
                            }
                            continue;
                        }

                    } catch (Exception rex) {
                        rex.printStackTrace();
                        // A read error, including one caused by cancel(), still counts as success
                        // once downloadSize has reached a known fileSize.
                        if(remoteFileModel.fileSize < 0 || remoteFileModel.downloadSize < remoteFileModel.fileSize){
                            isSucceed = false;
                        }
                    }

                    // Flushing before the rename makes sure all written bytes are in the temp file
                    // that becomes the final file.
                    output.flush();
                    if(isSucceed){
                        Log.i(TAG,"download finished..");
                        // 下载完成，更新下载状态
                        synchronized (mDownloadLock) {
                            // 下载完成，将临时文件移动到正式下载目录
                            if(!tmpFile.renameTo(new File(remoteFileModel.localPath))){
                                throw new IOException("rename failed: " + remoteFileModel.localPath);
                            }
                            remoteFileModel.downloadState = 4;
                            LuLocalFileModel localFileModel = new LuLocalFileModel(remoteFileModel.localPath,"ProductFile",remoteFileModel.isImageFile() ? 0 : 1,remoteFileModel.fileID);
                            localFileModel.fileName = remoteFileModel.fileName;
                            localFileModel.dateTime = remoteFileModel.createTime;
                            LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(localFileModel);
                            if(mInterface != null) {
                                mInterface.updateDownloadState(remoteFileModel.downloadState,1,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                            }
                        }
                    }else{
                        // A read error before the known size was reached, including one caused by
                        // cancel, ends here with state 1.
                        remoteFileModel.downloadState = 1;  // download failed
                        if(mInterface != null){
                            mInterface.updateDownloadState(remoteFileModel.downloadState,1,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                        }
                    }
                    break;
                }

            } catch (Exception ex) {

                // Catches failures from the status check, opening the output, the rename or the
                // database insert, and reports them as state 1.
                synchronized (mDownloadLock) {
                    ex.printStackTrace();
                    // download failed
                    remoteFileModel.downloadState = 1;
                    if(mInterface != null){
                        mInterface.updateDownloadState(remoteFileModel.downloadState,1,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                    }
                }

            } finally {
                if(output!=null)output.close();
                if(input!=null)input.close();
            }
        } catch (Exception fex) {
            // Reached when execute throws, for example after cancel aborts the call, or when
            // closing a stream fails.
            fex.printStackTrace();

            synchronized (mDownloadLock) {
                // download failed
                remoteFileModel.downloadState = 1;
                if(mInterface != null){
                    mInterface.updateDownloadState(remoteFileModel.downloadState,1,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                }
            }
        }
    }

    /**
     * download all NotDownloaded file
     * @param fileList
     */
    public void download(List<zalnelio_RemoteFileModel> fileList){
        // Duplicates are detected by fileID against the queue only.
        synchronized (mDownloadLock){
            Map<String,zalnelio_RemoteFileModel> aMap = new HashMap<>();

            for (zalnelio_RemoteFileModel remoteFileModel:mDownloadQueue
            ) {
                aMap.put(remoteFileModel.fileID,remoteFileModel);
            }

            for (zalnelio_RemoteFileModel remoteFileModel:fileList
            ) {

                if(aMap.containsKey(remoteFileModel.fileID)){
                    continue;
                }

                // Files already in state 4 are skipped; others are marked 3 and reported with
                // progress 0.
                if(remoteFileModel.downloadState != 4){
                    remoteFileModel.downloadState = 3;
                    mDownloadQueue.add(remoteFileModel);
                    if(mInterface != null) {
                        mInterface.updateDownloadState(remoteFileModel.downloadState,0,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                    }
                }
            }

            // The lock is notified even when nothing was added; the loop then finds no work and
            // waits again.
            mDownloadLock.notify();
        }
    }

    /**
     * download single model
     * @param remoteFileModel file to download
     */
    public void download(zalnelio_RemoteFileModel remoteFileModel){
        LuLog.i(TAG,"will download "+remoteFileModel.fileName);

        synchronized (mDownloadLock){
            Map<String,zalnelio_RemoteFileModel> aMap = new HashMap<>();

            for (zalnelio_RemoteFileModel tmpRemoteFileModel:mDownloadQueue
            ) {
                aMap.put(tmpRemoteFileModel.fileID,tmpRemoteFileModel);
            }

            // 已在队列中的不重复添加
            if(!aMap.containsKey(remoteFileModel.fileID) && remoteFileModel.downloadState != 4){
                remoteFileModel.downloadState = 3;
                mDownloadQueue.add(remoteFileModel);
                if(mInterface != null) {
                    mInterface.updateDownloadState(remoteFileModel.downloadState,0,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                }
            }

            mDownloadLock.notify();
        }
    }

    /**
     * cancel download the Model
     * @param remoteFileModel
     */
    public void cancel(zalnelio_RemoteFileModel remoteFileModel){
        LuLog.i(TAG,"will cancel download "+remoteFileModel.fileName);

        synchronized (mDownloadLock) {
            /** 判断要取消的是否正在下载的 **/
            if(mDownloadingModel != null &&  mDownloadingModel.fileID.equals(remoteFileModel.fileID)){
                if(mDownloadingCall != null){
                    mDownloadingCall.cancel();
                    mDownloadingCall = null;
                }else{
                    mDownloadingModel.downloadState = 0;
                    if(mInterface != null) {
                        mInterface.updateDownloadState(mDownloadingModel.downloadState,mDownloadingModel.downloadProgress,mDownloadingModel.fileID,mDownloadingModel.positionInAdapter);
                    }
                }
                return;
            }
            /** 不在下载的话，检查队列中是否有 **/
            zalnelio_RemoteFileModel theModel = null;
            for (zalnelio_RemoteFileModel tmpModel:mDownloadQueue){
                if(remoteFileModel.fileID.equals(tmpModel.fileID)){
                    theModel = tmpModel;
                    break;
                }
            }
            // A queued file is removed and reported as state 0 with its current progress; a file
            // neither current nor queued is left unchanged.
            if(theModel != null){
                mDownloadQueue.remove(theModel);

                remoteFileModel.downloadState = 0;
                if(mInterface != null) {
                    mInterface.updateDownloadState(remoteFileModel.downloadState,remoteFileModel.downloadProgress,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                }
            }
        }
    }

    /**
     * cancel all downloads
     */
    public void cancelAllDownload(){
        // Cancels the current file the same way as cancel, except that the not-yet-sent case sets
        // state 0 without a callback, then reports and clears every queued file.
        synchronized (mDownloadLock){
            // 取消当前下载

            if(mDownloadingCall != null){
                mDownloadingCall.cancel();
                mDownloadingCall = null;
            }else if(mDownloadingModel != null){
                mDownloadingModel.downloadState = 0;
            }

            for (zalnelio_RemoteFileModel remoteFileModel:mDownloadQueue
            ) {
                remoteFileModel.downloadState = 0;
                if(mInterface != null) {
                    mInterface.updateDownloadState(remoteFileModel.downloadState,remoteFileModel.downloadProgress,remoteFileModel.fileID,remoteFileModel.positionInAdapter);
                }
            }
            mDownloadQueue.clear();
        }
    }

    /**
     * get file length from download url
     * @param downloadUrl
     * @return file length, -1 on failure
     */
    private long getContentLength(String downloadUrl) {
        // The body is not read; only its declared length is used, which OkHttp gives as -1 when
        // the server sends none.
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        try {
            Response response = mClient.newCall(request).execute();
            if (response != null && response.isSuccessful()) {
                long contentLength = response.body().contentLength();
                response.close();
                return contentLength;
            }
            if (response != null) {
                response.close();
            }
        } catch (IOException e) {
            Log.d(TAG, "getContentLength exception: " + e.toString());
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * States as assigned here: 3 queued, 2 receiving, 4 finished, 1 failed, 0 cancelled; progress
     * is a percentage while receiving, 0 when queued and 1 on finish or failure.
     */
    public interface LuDownloadManagerCallback{
        void updateDownloadState(int state, int progress,String fileID,int position);

    }
}
