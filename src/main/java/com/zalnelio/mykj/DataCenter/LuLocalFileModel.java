/*
 * Describes one local photo or video file for the file lists. The path constructor reads the file
 * on disk, writes a JPEG thumbnail into THUMB_FILE_PATH under the same name, and takes the
 * modified time as a yyyy-MM-dd HH:mm:ss string along with the size. It then fills the fields
 * through initFileModel, as the second constructor does with given values. The date helpers and
 * compareTo rely on that fixed date format.
 */
package com.zalnelio.mykj.DataCenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalnelio.mykj.Tools.LuFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LuLocalFileModel implements Comparable<LuLocalFileModel>{

    public String devid = null;
    public String fileID = null;
    public String fileName = null;
    public String filePath = null;
    public String previewPath = null;
    // 视频或图片创建时间 —— 以本地为主
    public String dateTime = null;
    public String videoDuration = null;
    // 文件大小 —— 以本地为主
    public long fileSize = 0;
    public boolean isVideo = false;
    public boolean isSelected = false;
    public int filetype = LuLocalFileType_photo;

    /**
     * The thumbnail method follows the file name (video frame or decoded image), while filetype
     * comes from the caller. A failed decode or write leaves no thumbnail but still records
     * previewPath.
     */
    public LuLocalFileModel(String path,String fileDevice,int filetype, String fileID){
        String name = LuFileManager.lastPathComponent(path);
        String previewPath = LuFileManager.appendingPathComponent(LuFileManager.THUMB_FILE_PATH, name);

        File file = new File(path);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String createTime = format.format(new Date(file.lastModified()));

        // 把缩略图保存在沙盒中，与截图类似，利用获取视频缩略图的方法
        if (LuFileManager.isVideo(name)) {
            Bitmap bitmap = LuFileManager.getMp4Bitmap(path);
            if (bitmap != null) {
                try (FileOutputStream fos = new FileOutputStream(previewPath)) {
                    // JPEG quality is 10 here and 20 for images below; a thumbnail of the same
                    // name is overwritten.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // 把缩略图保存在沙盒中
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null)
            {
                try (FileOutputStream fos = new FileOutputStream(previewPath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 20, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        long fileSize = 0;
        fileSize = file.length();

        // The default ID joins name and byte size: a.jpg with 2048 bytes gives a.jpg2048. A
        // non-null fileID replaces it.
        String fileidStr = name + Long.valueOf(fileSize).toString();
        if (fileID != null)
        {
            fileidStr = fileID;
        }
        // Video duration is fixed at 00:00 on this path.
        initFileModel(fileidStr, fileDevice, name, path, previewPath, createTime, "00:00", fileSize, filetype);
    }


    public LuLocalFileModel(String fileID, String fileDevice, String fileName, String filePath, String previewPath,
                     String dateTime , String videoDuration, long fileSize, int filetype){

        initFileModel(fileID, fileDevice, fileName, filePath, previewPath, dateTime,
                videoDuration, fileSize, filetype);
    }

    public void initFileModel(String fileID, String fileDevice, String fileName, String filePath, String previewPath,
                       String dateTime , String videoDuration, long fileSize, int filetype){

        this.fileID = fileID;
        devid = fileDevice;
        this.fileName = fileName;
        this.filePath = filePath;
        this.previewPath = previewPath;
        // 视频或图片创建时间 —— 以本地为主
        this.dateTime = dateTime;
        this.videoDuration = videoDuration;
        // 文件大小 —— 以本地为主
        this.fileSize = fileSize;
        this.filetype = filetype;
        // Set from filetype alone, not from the file name.
        isVideo = (this.filetype == LuLocalFileType_video);
    }

    public String descryption(){
        return String.format(Locale.ENGLISH, "fileid = %s, devid = %s filename = %s previewPath = %s",
                fileID, devid, fileName, previewPath);
    }

    @Override
    public int compareTo(LuLocalFileModel obj) {
        // The reversed comparison sorts newest first; string order matches time order because the
        // format is fixed-width and zero-padded.
        return obj.dateTime.compareTo(dateTime);
    }

    /**
     * The first ten characters are the yyyy-MM-dd part, and getFileTime takes HH:mm:ss after the
     * space; both assume the format set in the path constructor.
     */
    public String getFileDate(){
        return dateTime.substring(0,10);
    }
    public String getFileTime(){
        return dateTime.substring(11,dateTime.length());
    }

    /**
     * Removing the dashes turns yyyy-MM-dd into a yyyyMMdd number, so files from the same day
     * share one header ID.
     */
    public long getHeaderID(){
        String dateStr = getFileDate();
        dateStr = dateStr.replace("-","");
        long headerID = Long.parseLong(dateStr);
        return headerID;
    }

    public static final int LuLocalFileType_photo = 0;
    public static final int LuLocalFileType_video = 1;
}
