/*
 * Describes one file listed on a remote camera or product. One of three init methods builds it,
 * according to the source: a JSON entry from a camera, a product file path, or a liteos file name.
 * Each init fills the name, size, display times, device path, a fileID and local target paths. It
 * then looks up fileID in the local SQLite file table and sets downloadState to 4 if a record
 * exists, 0 otherwise. fileID is thus the key that links a remote entry to its downloaded copy, so
 * its format must stay stable.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_RemoteFileModel {
    /**
     * Used for string resources and to reach the local file database.
     */
    Context m_context;

    // 在视频列表中的位置
    public int       positionInAdapter;
    /**
     * start time, format yyyyMMdd HH:mm:ss
     */
    public String    startTime;
    /**
     * Same layout as startTime; initWithDict parses it by fixed character positions.
     */
    public String    StopTime;
    public String    fileName;   // video file name
    public long      fileSize;
    public String    strFileSize;
    public String    fileTime;   // formatted time of video
    public String    devPath;    // the full path of video at dev
    public String    fileID;     // the unique id of video
    public String    localPath;
    public String    localTmpPath; // video download tmp path
    public String    localPreviewPath;
    public String    previewPath;

    public int downloadProgress = 0;
    public int downloadState;   // 0:not downloaded, 4:downloaded
    public int downloadTaskid;
    public long downloadSize;

    public String fileDescription;
    public int fileIcon;
    public String duration;
    public String createTime;   // video create time
    public String createDate;   // video create date
    public long timeInterval;   // seconds since 1970.1.1 0:0:0

    public zalnelio_RemoteFileModel(Context context) {
        super();
        this.m_context = context;
    }

    /**
     * startTime is cut by fixed positions: characters 0-3 give the year, 4-5 the month, 6-7 the
     * day, 9-10 the hour, 12-13 the minute and 15-16 the second. A shorter string or non-digit
     * characters throw from substring or parseInt.
     */
    public void initWithDict(JSONObject theDict, LuCameraModel camModel) throws JSONException{
        String strFileTime = null;
        String strLocalFileName = null;

        fileName = theDict.getString("FileName");
        fileSize = theDict.getLong("FileSize");
        strFileSize = LuUtils.stringFromBytes(fileSize);

        devPath = String.valueOf(theDict.getString("PathName")) + "/" + fileName;
        // Combines device id, size and name, so device "D1", size 2048 and file "a.mp4" give
        // "D1_2048_a.mp4".
        fileID = String.format(Locale.ENGLISH, "%s_%d_%s", camModel.devId, fileSize, fileName);

        // Images only set createTime and fileTime from SnapshotTime, leaving createDate, duration
        // and timeInterval unset.
        if (LuFileManager.isImage(fileName)) {
            startTime = theDict.getString("SnapshotTime");
            int nYear = Integer.parseInt(startTime.substring(0, 4));
            int nMonth = Integer.parseInt(startTime.substring(4, 6));
            int nDay = Integer.parseInt(startTime.substring(6, 8));
            int nHour = Integer.parseInt(startTime.substring(9, 11));
            int nMin = Integer.parseInt(startTime.substring(12, 14));
            int nSec = Integer.parseInt(startTime.substring(15, 17));
            strFileTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", nYear, nMonth, nDay, nHour, nMin, nSec);
            createTime = fileTime = strFileTime;
            strLocalFileName = String.format(Locale.ENGLISH, "%04d%02d%02d_%02d%02d%02d", nYear, nMonth, nDay, nHour, nMin, nSec);
        } else {
            this.startTime = theDict.getString("StartTime");
            this.StopTime = theDict.getString("StopTime");

            int nYear = Integer.parseInt(startTime.substring(0, 4));
            int nMonth = Integer.parseInt(startTime.substring(4, 6));
            int nDay = Integer.parseInt(startTime.substring(6, 8));
            int nHour = Integer.parseInt(startTime.substring(9, 11));
            int nMin = Integer.parseInt(startTime.substring(12, 14));
            int nSec = Integer.parseInt(startTime.substring(15, 17));
            strFileTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d:%02d", nYear, nMonth, nDay, nHour, nMin, nSec);
            fileTime = createTime = strFileTime;
            createDate = createTime.substring(0, 10);
            // Appends StopTime from index 9, its time-of-day part, so fileTime reads as a start
            // timestamp, then "~", then the stop time.
            fileTime = fileTime + "~" + StopTime.substring(9);

            Date startDate = DateUtil.parseStrToDate(startTime, "yyyyMMdd HH:mm:ss");
            Date stopDate = DateUtil.parseStrToDate(StopTime, "yyyyMMdd HH:mm:ss");
            // The difference is in milliseconds; dividing by 1000 truncates it to whole seconds
            // before formatting.
            long duration = stopDate.getTime() - startDate.getTime();
            this.duration = durationBySecond((int) (duration/1000));

            strLocalFileName = DateUtil.parseDateToStr(startDate,"yyyyMMdd_HHmmss");
            timeInterval = startDate.getTime() / 1000;
        }

        String fileDirPath = this.isImageFile() ? LuFileManager.IMAGE_FILE_PATH : LuFileManager.VIDEO_FILE_PATH;
        // The suffix is jpg for images, mp4 when the name ends in mp4, and prv for anything else.
        String strLocalSuffix = this.isImageFile() ? "jpg" : (this.fileName.endsWith("mp4") ? "mp4" : "prv");
        // Builds the local name as devId, "*MOV_", time stamp, two-digit channel (channel 3 gives
        // CH03), alias and suffix.
        String localFileName = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.%s", camModel.devId, strLocalFileName, camModel.channelNum, camModel.camAlias, strLocalSuffix);
        localPath = fileDirPath + "/" + localFileName;

        // An image is its own preview, so the preview points at the downloaded file.
        if (this.isImageFile())
            previewPath = localPath;
        else
            previewPath = LuFileManager.PREVIEW_FILE_PATH + "/" + localFileName;

        LuLocalFileModel fileInfo = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(fileID);
        if (fileInfo != null)
            downloadState = 4;
        else
            downloadState = 0;
    }

    /**
     * The device path holds no size or time, so size is shown as "0MB", createTime is taken from
     * the current time, and previewPath reuses the device path.
     */
    public void initWithProductModel( String filePathName, int productId) {
        fileName = LuFileManager.lastPathComponent(filePathName);
        fileSize = 0;
        strFileSize = "0MB";
        devPath = filePathName;
        fileID = String.format(Locale.ENGLISH, "%s_%d_%s", "ProductFile", productId, fileName);
        createTime = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        String fileDirPath = isImageFile() ?  LuFileManager.IMAGE_FILE_PATH : LuFileManager.VIDEO_FILE_PATH;
        localPath = LuFileManager.appendingPathComponent(fileDirPath, fileName);
        localTmpPath = localPath + ".tmp";

        previewPath = devPath;
        localPreviewPath = LuFileManager.appendingPathComponent(LuFileManager.THUMB_FILE_PATH, fileName);

        LuLocalFileModel fileInfo = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(fileID);
        if (fileInfo != null)
            downloadState = 4;
        else
            downloadState = 0;
    }

    // recorderID：时间戳（秒）左移32位后与videoId按位或
    public void initWithLiteosFile(String liteosFileName) {
        // The name is split on "_" into type, date and time parts, and each part is parsed only if
        // present. A type other than ring or motion leaves fileDescription and fileIcon unset.
        fileName = liteosFileName;
        fileSize = 0;
        strFileSize = "0MB";

        String[] nameComponents = liteosFileName.split("_");

        if (nameComponents.length > 0) {
            String typeStr = nameComponents[0];
            if (typeStr.equals("ring")) {
                fileDescription = m_context.getString(R.string.liteos_playback_filetype_ring);
                fileIcon = R.mipmap.eventtype_ring;
            } else if (typeStr.equals("motion")) {
                fileDescription = m_context.getString(R.string.liteos_playback_filetype_alarm);
                fileIcon = R.mipmap.eventtype_motion;
            }
        }

        if (nameComponents.length > 1) {
            String dateComponentStr = nameComponents[1];
            // The date part is dash-separated year, month and day, re-padded to yyyy-MM-dd.
            String[] dataComponents = dateComponentStr.split("-");
            int year = Integer.parseInt(dataComponents[0]);
            int month = Integer.parseInt(dataComponents[1]);
            int day = Integer.parseInt(dataComponents[2]);

            createDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
        }

        if (nameComponents.length > 2) {
            String timeComponentStr = nameComponents[2];

            int hour = Integer.parseInt(timeComponentStr.substring(0, 2));
            int min = Integer.parseInt(timeComponentStr.substring(2, 4));
            int sec = Integer.parseInt(timeComponentStr.substring(4, 6));

            createTime = String.format(Locale.ENGLISH, "%s %02d:%02d:%02d", createDate, hour, min, sec);

            // Skips the six time digits plus one separator, then parses the hex text before ")";
            // for a time part "123456(1a)" this leaves "1a)", then "1a", giving videoId 26.
            String videoIdComponentStr = timeComponentStr.substring(7);
            String[] videoIdComponents = videoIdComponentStr.split("\\)");
            videoId = Long.parseLong(videoIdComponents[0], 16);

            Date date = DateUtil.parseStrToDate(createTime, "yyyy-MM-dd HH:mm:ss");
            timeInterval = date.getTime() / 1000;
        }

        // The record ID, written as a decimal string, becomes fileID and the base name of the mp4,
        // temporary prv and jpg thumbnail files.
        liteosRecordID =  recorderIDFromDate(createTime, videoId);
        fileID = String.format("%s", liteosRecordID);
        String fileDirPath = isImageFile() ?  LuFileManager.IMAGE_FILE_PATH : LuFileManager.VIDEO_FILE_PATH;
        String videoFileName = liteosRecordID + ".mp4";
        localPath = LuFileManager.appendingPathComponent(fileDirPath, videoFileName);
        String videoTmpFileName = liteosRecordID + ".prv";
        localTmpPath = LuFileManager.appendingPathComponent(fileDirPath, videoTmpFileName);

        String thumbFileName = liteosRecordID + ".jpg";
        localPreviewPath = previewPath = LuFileManager.appendingPathComponent(LuFileManager.THUMB_FILE_PATH, thumbFileName);

        LuLocalFileModel fileInfo = LuLocalFileSQLiteOpenHelper.getInstance(m_context).queryFileByFileID(fileID);
        if (fileInfo != null)
            downloadState = 4;
        else
            downloadState = 0;
    }

    public long liteosRecordID;
    public long videoId;

    /**
     * Puts the seconds timestamp in the upper 32 bits and ORs videoId into the lower ones; with
     * videoId 26 the result is timestamp × 2^32 + 26.
     */
    public static long recorderIDFromDate(String strTime, long videoId) {
        Date date = DateUtil.parseStrToDate(strTime, "yyyy-MM-dd HH:mm:ss");
        long timeStamp = date.getTime() / 1000;
        long recorderID = (timeStamp << 32) | videoId;

        return recorderID;
    }

    /**
     * Negative input gives "00:00:00"; the hour field is dropped under one hour, so 125 gives
     * "02:05" and 3725 gives "01:02:05".
     */
    public String durationBySecond(int duration) {
        if (duration < 0) return "00:00:00";

        int hour = duration / 3600;
        int min  = (duration % 3600) / 60;
        int sec  = duration % 60;
        String durationStr;
        if (hour > 0) {
            durationStr = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        } else {
            durationStr = String.format(Locale.ENGLISH, "%02d:%02d", min, sec);
        }

        return durationStr;
    }


    /**
     * Depends on fileName, so the init methods assign fileName before calling it.
     */
    public boolean isImageFile() {
        return LuFileManager.isImage(fileName);
    }
}
