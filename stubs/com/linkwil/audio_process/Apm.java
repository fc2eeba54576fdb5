// Stand-in for com.linkwil.audio_process.Apm, the native echo-cancellation / noise-suppression
// module shipped with the EasyCam SDK. It keeps the settings it is given and passes the 16 kHz mono
// frames through unchanged (no signal processing is done here).
package com.linkwil.audio_process;

public class Apm {

    public enum AECM_RoutingMode {
        Speakerphone
    }

    public enum NS_Level {
        Low
    }

    private boolean mHighPass;
    private boolean mDriftCompensation;
    private AECM_RoutingMode mRoutingMode = AECM_RoutingMode.Speakerphone;
    private boolean mAecm;
    private NS_Level mNsLevel = NS_Level.Low;
    private boolean mNs;
    private boolean mVad;
    private int mStreamDelayMs;
    /** The last far-end (speaker) frame, the reference a real canceller works against. */
    private final short[] mRenderFrame = new short[160];

    /** Seven module switches; the callers pass (true, true, true, false, true, true, false). */
    public Apm(boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7) {
    }

    public void HighPassFilter(boolean enable) {
        mHighPass = enable;
    }

    public void AECClockDriftCompensation(boolean enable) {
        mDriftCompensation = enable;
    }

    public void AECMSetSuppressionLevel(AECM_RoutingMode mode) {
        mRoutingMode = mode;
    }

    public void AECM(boolean enable) {
        mAecm = enable;
    }

    public void NSSetLevel(NS_Level level) {
        mNsLevel = level;
    }

    public void NS(boolean enable) {
        mNs = enable;
    }

    public void VAD(boolean enable) {
        mVad = enable;
    }

    public void SetStreamDelay(int delayMs) {
        mStreamDelayMs = delayMs;
    }

    /** Takes a far-end frame (160 samples) as reference; the frame itself is left as it is. */
    public int ProcessRenderStream(short[] frame, int offset) {
        synchronized (mRenderFrame) {
            System.arraycopy(frame, 0, mRenderFrame, 0, Math.min(frame.length, mRenderFrame.length));
        }
        return 0;
    }

    /** Processes a near-end frame (160 samples) in place; here it passes through unchanged. */
    public int ProcessCaptureStream(short[] frame, int offset) {
        return 0;
    }
}
