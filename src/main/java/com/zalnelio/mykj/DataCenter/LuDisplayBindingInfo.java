/*
 * Pairs a camera model with one of its channels for display, formats its labels and preview path,
 * and orders bindings by playIndex, which stays -1 until set.
 */
package com.zalnelio.mykj.DataCenter;

import com.zalnelio.mykj.Tools.LuFileManager;

import java.util.Locale;

public class LuDisplayBindingInfo implements Comparable<LuDisplayBindingInfo>{

    public LuCameraModel camModel;
    public int channel;

    public int playIndex;


    public LuDisplayBindingInfo(LuCameraModel model, int channel){
        camModel = model;
        this.channel = channel;
        playIndex = -1;
    }

    public String channelStr(){
        // The channel is shown one-based: alias Door with channel 0 gives Door(CH01).
        return String.format(Locale.ENGLISH,"%s(CH%02d)", camModel.camAlias, channel+1);
    }

    /**
     * One character per camera channel, 1 only at this channel: with four channels, channel 2
     * gives 0010.
     */
    public String playbackChannelStr(){
        String str = "";
        for (int i=0; i<camModel.channelNum; i++){
            if (i == channel) {
                str = str + "1";
            }
            else{
                str = str + "0";
            }
        }
        return str;
    }

    public String previewPath(){
        String path = null;
        String identity = LuCameraModel.identifyForDevid(camModel.devId, channel);
        path = LuFileManager.PREVIEW_FILE_PATH + identity;

        return path;
    }


    @Override
    public int compareTo(LuDisplayBindingInfo obj) {
        return playIndex - obj.playIndex;
    }
}
