/*
 * Builds a product record from a server JSON object, splitting its comma-separated "sources"
 * string into remote file models, and keeps those models' download state in step with the local
 * file database. The constructor fills filePathList, fileList and fileIDList in the same order, so
 * entry i of each list refers to the same source path. reloadFileState re-reads each file's state
 * from the database and can be called again whenever local files change. compareTo sorts products
 * in descending order of their time strings.
 */
package com.zalnelio.mykj.DataCenter;

import android.content.Context;

import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class zalnelio_ProductModel implements Serializable,Comparable<zalnelio_ProductModel>{
    public int index;//序号
    public String title;//标题
    public String detail;//详情
    public String iconUrl;//文件对应缩略图地址
    public int likes;
    public String createTime;
    public String onlineTime;

    public boolean didLiked = false;
    public int downloadState;
    /* 文件路径列表 */
    public List filePathList = new ArrayList<String>();

    /*文件列表*/
    public List<zalnelio_RemoteFileModel> fileList = new ArrayList<zalnelio_RemoteFileModel>();

    /**
     * IDs come from each file model after initWithProductModel, in the same reversed order as
     * fileList and filePathList.
     */
    public List<String> fileIDList = new ArrayList<String>();
    public int downloadProgress =0;

    public zalnelio_ProductModel(Context context,JSONObject object)throws JSONException{

        // getInt and getString throw JSONException when a key is missing, so "id", "title",
        // "remark", "icon", "likes", "createTime" and "sources" are required; onlineTime is
        // optional and stays null when absent or JSON null.
        this.index = object.getInt("id");
        this.title = object.getString("title");
        this.detail = object.getString("remark");
        this.iconUrl = object.getString("icon");
        this.likes = object.getInt("likes");
        this.createTime = object.getString("createTime");
        if (!object.isNull("onlineTime"))
            this.onlineTime = object.getString("onlineTime");
        List<zalnelio_RemoteFileModel> fileList = new ArrayList<zalnelio_RemoteFileModel>();
        String filepaths = object.getString("sources");
        // String.split drops trailing empty strings but keeps leading and middle ones, so "a,,b"
        // gives three entries with an empty middle one; the length check below skips it.
        String[] filePathArr = filepaths.split(",");
        if (filePathArr != null){
            // Walks the paths from last to first, so "a,b,c" yields files in the order c, b, a.
            for (int i = filePathArr.length - 1; i >= 0; i--) {

                String filePath = filePathArr[i];
                if (filePath.length() > 0){
                    zalnelio_RemoteFileModel fileModel = new zalnelio_RemoteFileModel(context);

                    // Relies on index already being read from "id" above.
                    fileModel.initWithProductModel(filePath,this.index);
                    fileList.add(fileModel);
                    this.filePathList.add(filePath);
                    this.fileIDList.add(fileModel.fileID);
                }

            }
        }
        this.fileList.addAll(fileList);



    }
    /**
     * A database record for the fileID marks the file succeeded and no record resets it to none,
     * overwriting any waiting or downloading state the file had.
     */
    public void reloadFileState(Context context){

        for (zalnelio_RemoteFileModel fileModel : this.fileList){
            LuLocalFileModel downModel = LuLocalFileSQLiteOpenHelper.getInstance(context).queryFileByFileID(fileModel.fileID);
            if (downModel != null){
                fileModel.downloadState = zalnelio_RemoteFileCenter.LuDownloadState_succeed;
            }
            else{
                fileModel.downloadState = zalnelio_RemoteFileCenter.LuDownloadState_none;
            }
        }
    }
    public boolean isDidLiked() {
        return didLiked;
    }

    public void setDidLiked(boolean didLiked) {
        this.didLiked = didLiked;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List getFileList() {
        return fileList;
    }

    public void setFileList(List fileList) {
        this.fileList = fileList;
    }

    @Override
    public int compareTo(zalnelio_ProductModel lvProModel) {

        // The argument is compared against this object, reversing natural order, so a greater
        // string sorts first: if this onlineTime is "2" and the other is "1", the result is
        // negative and this product comes first. onlineTime is used only when both are non-null;
        // otherwise createTime decides, and it must then be non-null on both sides.
        if (lvProModel.onlineTime != null && this.onlineTime != null){
            return lvProModel.onlineTime.compareTo(this.onlineTime);

        }
        return lvProModel.createTime.compareTo(this.createTime);
    }
}
