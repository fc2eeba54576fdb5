/*
 * Binds one remote-file entry to a list row. updateModel stores the model and fills in the preview
 * icon, the size and duration text, the name, the download state and the progress. Later,
 * updateDownloadState applies an event only when its file ID matches the stored model. Both paths
 * end in setDownloadState and setProgress, so stored fields and live events are drawn by the same
 * rules.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class LuRemoteFileItemViewHolde {
    private static final String TAG = "LuRemoteFileItem";
    /**
     * Set only by updateModel. updateDownloadState reads its fileID, so updateModel must run
     * before any download event reaches this holder.
     */
    zalnelio_RemoteFileModel fileModel;
    public ImageView previewImageView;
    public TextView filenameTextView;
    public TextView stateTextView;
    public ProgressBar progressBar;
    public ImageView downloadImageView;
    int downloadState;
    public TextView attrTextView;

    public LuRemoteFileItemViewHolde(View view) {
        filenameTextView = view.findViewById(R.id.filename_textview);
        stateTextView = view.findViewById(R.id.state_textview);
        attrTextView = view.findViewById(R.id.attr_textview);
        previewImageView = view.findViewById(R.id.preview_imageview);
        downloadImageView = view.findViewById(R.id.download_imageview);
        progressBar = view.findViewById(R.id.progressbar);
    
    }

    public void  setImageResid(int imageResid) {
        previewImageView.setImageResource(imageResid);
    }

    public void updateModel(Context context, zalnelio_RemoteFileModel fileModel1) {
        fileModel = fileModel1;
        // Image files show only the size. Other files show the duration, then a separator string
        // resource, then the size: a duration "00:30" and size "2.1MB" give "00:30" + separator +
        // "2.1MB".
        if (fileModel.isImageFile()) {
            setImageResid(R.mipmap.file_preview_img);
            attrTextView.setText(fileModel.strFileSize);
        }else {
            setImageResid(R.mipmap.file_preview);
            attrTextView.setText(fileModel.duration + context.getString(R.string.global_chinese_space_2) + fileModel.strFileSize);
        }
        filenameTextView.setText(fileModel.fileName);
        setDownloadState(fileModel.downloadState);
        setProgress(fileModel.downloadProgress);
    }

    public void updateDownloadState(Context context, int state, int progress, String fileID) {
        // fileID must be non-null because equals is called on it. An event for any other file
        // leaves this row untouched and is only logged.
        if (fileID.equals(fileModel.fileID)){
            setDownloadState(state);
            setProgress(progress);
        }else {
            LuLog.i("TAG", "download finished..888");
        }
    }

    public void setDownloadState(int state) {
        downloadState = state;
        // 2: 下载中, 3: 等待, 4: 已下载, 其他: 未下载
        progressBar.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        downloadImageView.setVisibility(View.VISIBLE);
        // States 2 and 3 mark the icon as selected, and state 4 hides it. Any other value
        // unselects it: state 4 followed by state 0 shows the icon again, unselected.
        switch (downloadState) {
            case 3:
                stateTextView.setText(R.string.lu_download_state_wait);
                downloadImageView.setSelected(true);
                break;
            case 2:
                stateTextView.setText(R.string.lu_download_state_waiting);
                downloadImageView.setSelected(true);
                break;
            case 4:
                stateTextView.setText(R.string.lu_download_state_downloaded);
                downloadImageView.setVisibility(View.GONE);
                break;
            default:
                stateTextView.setText(R.string.lu_download_state_not_download);
                downloadImageView.setSelected(false);
                break;
        }
    }

    public void setProgress(int progress) {
        // No range check happens here, and ProgressBar clamps the value to its own 0..max range.
        progressBar.setProgress(progress);
    }
}
