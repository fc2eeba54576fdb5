/*
 * Renders one device event message in a list: a title built from the event type, a timestamp, a
 * read or unread color, and a preview image loaded from a local snapshot file. setEdit toggles the
 * checkbox for multi-select, and setMsgModel fills everything from the message and its camera.
 * Snapshot files may still carry a "tmp" suffix, and the binder renames such a file to its final
 * name before loading it, so binding a row can change the file system.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.zalnelio_DevMessageModel;
import com.zalnelio.mykj.R;

import java.io.File;
import java.util.Locale;

public class LuMessageDetailItemViewHolde {
    public TextView titleTextView;
    public TextView detailTextView;
    public ImageView previewImageView;
    public ImageView checkImgView;
    public ImageView playbackImgView;

    public LuMessageDetailItemViewHolde(View topView){
        titleTextView = topView.findViewById(R.id.title_textview);
        detailTextView = topView.findViewById(R.id.detail_textview);
        previewImageView = topView.findViewById(R.id.preview_imageview);
        checkImgView = topView.findViewById(R.id.check_imageview);
        playbackImgView = topView.findViewById(R.id.flag_imgview);
    }

    /**
     * The checkbox's selected state mirrors msgModel.isSelected, set in setMsgModel.
     */
    public void setEdit(boolean isEdit){
        checkImgView.setVisibility(isEdit?View.VISIBLE:View.GONE);
    }
    zalnelio_DevMessageModel msgModel;

    public void setMsgModel(Context context,zalnelio_DevMessageModel model,LuCameraModel camModel){
        msgModel = model;
        checkImgView.setSelected(msgModel.isSelected);
        // event type 205: fever alert, 206: face check
        if (msgModel.eventtype == zalnelio_DevMessageModel.eDeviceChannelEventTypeTemperature){
            titleTextView.setText(String.format(Locale.ENGLISH,"%s %s %s",msgModel.personName,msgModel.typeStr(),msgModel.temperature));
        }else if (msgModel.eventtype == zalnelio_DevMessageModel.eDeviceChannelEventTypeFaceBlack){
            titleTextView.setText(String.format(Locale.ENGLISH,"%s %s",msgModel.personName,msgModel.typeStr()));
        }else {
            // Other events are labelled with the camera alias, so camModel is only read on this
            // branch.
            String camera_alias = camModel.camAlias;
            // Channels 0 and 1 keep the bare alias; higher ones show channel+1, so channel 2 gives
            // alias_CH03.
            if (msgModel.channel > 1) {
                camera_alias = String.format(Locale.ENGLISH,"%s_CH%02d",camera_alias,msgModel.channel+1);
            }
            titleTextView.setText(String.format(Locale.ENGLISH,"(%s) %s",camera_alias,msgModel.typeStr()));
        }
        detailTextView.setText(msgModel.datetimeStr);
        // Unread messages are drawn in red, read ones in the general text color.
        if (msgModel.readed){
            titleTextView.setTextColor(ContextCompat.getColor(context,R.color.generalTextColor));
            detailTextView.setTextColor(ContextCompat.getColor(context,R.color.generalTextColor));
        }else {
            titleTextView.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
            detailTextView.setTextColor(ContextCompat.getColor(context,R.color.colorRed));
        }

        boolean hasPreview = false;
        // An empty spsFilename skips the file check and goes straight to the default image below.
        if (msgModel.spsFilename.length() > 0){
            String tmp_filepath = msgModel.spsFilePath();
            File tmp_file = new File(tmp_filepath);
            // When the final file is missing but the path plus "tmp" exists, it is renamed into
            // place; if the rename fails, the exists check below still finds nothing and the
            // default is shown.
            if (!tmp_file.exists()){
                String tmp_filepath2 = tmp_filepath+"tmp";
                File tmp_file2 = new File(tmp_filepath2);
                if (tmp_file2.exists()){
                    tmp_file2.renameTo(new File(tmp_filepath));
                }
            }

            if (new File(tmp_filepath).exists()){
                Glide.with(context).load(tmp_filepath).fitCenter().into(previewImageView);
                hasPreview = true;
            }else {
                previewImageView.setImageResource(R.mipmap.default_preview);
            }
        }
        // Clearing Glide first stops an earlier load for a recycled row from replacing the default
        // image.
        if (!hasPreview){
            Glide.with(context).clear(previewImageView);
            previewImageView.setImageResource(R.mipmap.default_preview);
        }
    }
}
