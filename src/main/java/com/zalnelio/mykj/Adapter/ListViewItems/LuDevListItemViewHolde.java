/*
 * Binds one camera to a device list row: its alias, connection state text and icon, a preview
 * image, and action buttons tagged with the device id. updateModel stores the model and refreshes
 * every view from it and from the device state centre. The privacy button's listener is set once
 * in the constructor and works on whichever model was bound last. Both updateModel and the privacy
 * click end in updatePreview, which loads the saved preview through Glide or shows a default
 * image.
 */
package com.zalnelio.mykj.Adapter.ListViewItems;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.R;

import java.io.File;
import java.util.Locale;

public class LuDevListItemViewHolde {
    /**
     * Used for the Glide calls in updatePreview; updateModel takes its own context for strings.
     */
    private Context m_context;
    public TextView aliasTextView ;
    public TextView stateTextView ;
    public ImageView prewviewImageView;
    public ImageView stateImageView;
    public View settingBtn;
    public View sdfilesBtn;
    public ImageButton privacyBtn;
    public View playbackBtn;
    public View subscribBtn;
    /**
     * Null until updateModel runs, and replaced each time the row is rebound to another camera.
     */
    private LuCameraModel model = null;
    public ImageButton playBtn;

    public LuDevListItemViewHolde(Context context , View convertView)
    {
        m_context = context;
        aliasTextView = convertView.findViewById(R.id.alias_textview);
        stateTextView = convertView.findViewById(R.id.state_textview);
        prewviewImageView = convertView.findViewById(R.id.preview_imageview);
        stateImageView = convertView.findViewById(R.id.state_imageview);
        settingBtn = convertView.findViewById(R.id.setting_button);
        sdfilesBtn = convertView.findViewById(R.id.sdfile_button);
        privacyBtn = convertView.findViewById(R.id.privacy_btn);
        playbackBtn = convertView.findViewById(R.id.playback_button);
        subscribBtn = convertView.findViewById(R.id.subscrib_button);
        playBtn = convertView.findViewById(R.id.play_btn);

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips on the model at once, so the preview updates without waiting. The
                // background thread reads model.isPrivacy only when it runs, so it sends whatever
                // value is current at that moment.
                model.isPrivacy = !model.isPrivacy;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LuDataCenter.getInstance().updateAttribute("privacy" , model.isPrivacy  , model );
                    }
                }).start();
                updatePreview();
            }
        });
    }

    public void updateModel(Context context , LuCameraModel model)
    {
        this.model = model;

        aliasTextView.setText(model.camAlias);
        // Each action button carries the device id as its tag, so a click listener can read the
        // camera from the clicked view.
        settingBtn.setTag(model.devId);
        sdfilesBtn.setTag(model.devId);
        // The SD files button shows only for cameras with at most one channel for which neither
        // isLiteosDevice nor isLiteosV2Device is true.
        sdfilesBtn.setVisibility(model.channelNum<=1 && !model.isLiteosDevice() && !model.isLiteosV2Device()?View.VISIBLE:View.GONE);
        privacyBtn.setTag(model.devId);
        playbackBtn.setTag(model.devId);
        subscribBtn.setTag(model.devId);
        subscribBtn.setSelected(model.isSubscribed);
        playBtn.setTag(model.devId);
        updatePreview();

        int state = LuDeviceStateCenter.getInstance().stateForDevID(model.devId);

        // These devices take their online status from a separate boolean. When that is false,
        // state 0 still reads as connecting. The early return skips the switch below.
        if(model.isLiteosDevice() || model.isLiteosV2Device())
        {
            boolean bOnline  = LuDeviceStateCenter.getInstance().liteosStateForDevid(model.devId);
            if(bOnline)
            {
                // Locale.ENGLISH keeps the digits ASCII. With channelNum 4, the text is the online
                // string, a space, the channel string, a colon, a space and 4.
                stateTextView.setText(String.format(Locale.ENGLISH , "%s %s: %d" ,context.getString(R.string.global_online) , context.getString(R.string.device_channel_num) , model.channelNum  ));
                stateImageView.setImageResource(R.mipmap.icon_online);
            }
            else if (state == 0){
                stateTextView.setText(context.getString(R.string.global_connecting));
                stateImageView.setImageResource(R.mipmap.icon_offline);
            }
            else
            {
                stateTextView.setText(context.getString(R.string.global_offline));
                stateImageView.setImageResource(R.mipmap.icon_offline);
            }

            return;
        }

        // Values outside 0 to 6 leave the text and icon set for the previously bound model, which
        // a recycled row may still show.
        switch(state)
        {
            case 0:
            case 1:
            {
                stateTextView.setText(context.getString(R.string.global_connecting));
                stateImageView.setImageResource(R.mipmap.icon_offline);
            }
            break;

            case 2:
            {
                stateTextView.setText(context.getString(R.string.global_offline));
                stateImageView.setImageResource(R.mipmap.icon_offline);
            }
            break;

            case 3:
            {
                // When online, the row shows the sleeping text if the sleep model reports
                // sleeping; the online icon is used either way.
                if(model.sleepColtrolModel.isSleeping()) {
                    stateTextView.setText(context.getString(R.string.global_sleeping));
                }
                else
                {
                    stateTextView.setText(String.format(Locale.ENGLISH , "%s %s: %d" ,context.getString(R.string.global_online) , context.getString(R.string.device_channel_num) , model.channelNum  ));
                }
                stateImageView.setImageResource(R.mipmap.icon_online);
            }
            break;

            // Cases 4 and 6 show the online icon with their error text, while case 5 shows the
            // offline icon.
            case 4:
            {
                stateTextView.setText(context.getString(R.string.global_invalid_pwd));
                stateImageView.setImageResource(R.mipmap.icon_online);
            }
            break;

            case 5:
            {
                stateTextView.setText(context.getString(R.string.global_invalid_id));
                stateImageView.setImageResource(R.mipmap.icon_offline);
            }
            break;

            case 6:
            {
                stateTextView.setText(context.getString(R.string.global_no_auth));
                stateImageView.setImageResource(R.mipmap.icon_online);
            }
            break;

            default:
                break;
        }
    }

    private void updatePreview()
    {
        privacyBtn.setSelected(model.isPrivacy);
        // If privacy is on, or no file exists at previewPath, the row shows the default image.
        // clear cancels any earlier Glide load into this view, so that load cannot replace the
        // default later.
        if(model.isPrivacy || !new File(model.previewPath).exists()) {
            Glide.with(m_context).clear(prewviewImageView);
            prewviewImageView.setImageResource(R.mipmap.default_preview);
        }
        else
        {
            // The file's last-modified time goes into Glide's cache key. A preview rewritten at
            // the same path is therefore reloaded instead of served stale from the cache.
            ObjectKey signature = new ObjectKey(new File(model.previewPath).lastModified());
            Glide.with(m_context).load(model.previewPath).signature(signature)
                    .fitCenter()
                    .into(prewviewImageView);
        }
    }

    public LuCameraModel getModel()
    {
        return model;
    }
}
