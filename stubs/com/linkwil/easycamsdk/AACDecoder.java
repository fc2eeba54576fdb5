// Stand-in for com.linkwil.easycamsdk.AACDecoder of the native EasyCam SDK. The simulated LiteOS
// cameras send PCM audio, so nothing is decoded; init reports the PCM frame length in bytes.
package com.linkwil.easycamsdk;

public class AACDecoder {
    private static final AACDecoder sInstance = new AACDecoder();

    private int mFrameLen = 0;

    public static AACDecoder getInstance() {
        return sInstance;
    }

    /** Returns the length in bytes of one decoded frame: 1024 samples of 16 bits per channel. */
    public synchronized int init(int sampleRate, int channels) {
        mFrameLen = 1024 * 2 * channels;
        return mFrameLen;
    }

    public synchronized void deinit() {
        mFrameLen = 0;
    }
}
