// Stand-in for com.linkwil.easycamsdk.IEasyCamMp4Stream of the native EasyCam SDK: receives the SD
// file being played as bytes to save (EasyCamApi.setMp4Listener), then the end of the transfer.
package com.linkwil.easycamsdk;

public interface IEasyCamMp4Stream {
    void onMp4Receive(int handle, byte[] data, int len, int payloadType, long timestamp, int seq, int width, int height,
                      int frameRate, int channel, int fileSize, int pbSessionNo, IVPRect[] objs, String text);

    void onPBEnd(boolean PBEnd);

    void onMp4End(boolean ok);
}
