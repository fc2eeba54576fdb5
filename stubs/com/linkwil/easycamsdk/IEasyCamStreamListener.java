// Stand-in for com.linkwil.easycamsdk.IEasyCamStreamListener of the native EasyCam SDK: receives the
// frames of a session (live, or the SD file played after cmdId 771) from EasyCamApi.openStream.
package com.linkwil.easycamsdk;

public interface IEasyCamStreamListener {
    /**
     * payloadType 0 = JPEG video frame, 1 = PCM 16-bit mono 16 kHz audio, 16 = no progress update
     * (the end-of-file marker). timestamp = ms into the played file (live: ms since the stream
     * began); pbSessionNo = seq of the 771 command (0 for live); PBEnd = the file is finished.
     */
    void callback(int handle, byte[] data, int len, int payloadType, long timestamp, int seq, int width, int height,
                  int frameRate, int channel, int flags, IVPRect[] objs, String text, int pbSessionNo, boolean PBEnd);
}
