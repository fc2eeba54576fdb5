/*
 * Binds one remote file entry to a list row: name, time, type icon, download button and a preview
 * thumbnail loaded from a local file with Glide. configModel stores the model, fills every field,
 * then calls updatePreview, which reads the stored model's previewPath. updatePreview can be
 * called again later to refresh the thumbnail, but only after configModel has set a model.
 * setSelected recolors the name to mark the current row.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zalnelio.mykj.DataCenter.zalnelio_RemoteFileModel;
import com.zalnelio.mykj.R;

import java.io.File;

public class LuLiteosFileItemViewHolde {
    Context m_context;

    public View     view_top_line;
    public View     view_bottom_line;

    TextView        tv_name;
    TextView        tv_time;
    ImageView       iv_preview;
    ImageView       iv_icon;
    public ImageView       iv_download;

    zalnelio_RemoteFileModel fileModel = null;

    public LuLiteosFileItemViewHolde(Context context,View view) {
        m_context = context;

        view_top_line = view.findViewById(R.id.view_top_line);
        view_bottom_line = view.findViewById(R.id.view_bottom_line);
        tv_name = view.findViewById(R.id.tv_name);
        tv_time       = view.findViewById(R.id.tv_time);
        iv_preview = view.findViewById(R.id.iv_preview);
        iv_icon       = view.findViewById(R.id.iv_icon);
        iv_download = view.findViewById(R.id.iv_download);
    }

    public void configModel(zalnelio_RemoteFileModel model){
        fileModel = model;
        // Shows createTime from character 11 onward, so createTime must be at least 11 characters
        // long or substring throws.
        tv_time.setText(fileModel.createTime.substring(11));
        tv_name.setText(fileModel.fileDescription);
        iv_icon.setImageResource(fileModel.fileIcon);

        // download state 4: already downloaded
        iv_download.setVisibility((fileModel.downloadState == 4)?View.GONE:View.VISIBLE);
        // The model rides on the button's tag so a click listener on iv_download can tell which
        // file the row holds.
        iv_download.setTag(fileModel);
        updatePreview();
    }

    public void updatePreview(){
        File file = new File(fileModel.previewPath);
        if (file.exists()){
            Glide.with(m_context).load(fileModel.previewPath).into(iv_preview);
        }else {
            // Clearing cancels any pending Glide load on this possibly reused view, so that load
            // cannot replace the default image later.
            Glide.with(m_context).clear(iv_preview);
            iv_preview.setImageResource(R.mipmap.default_preview);
        }
    }

    public void setSelected(boolean is_selected){
        tv_name.setTextColor(ContextCompat.getColor(m_context
                ,(is_selected?R.color.theamHighlightColor:R.color.colorWhite)));
    }
}
