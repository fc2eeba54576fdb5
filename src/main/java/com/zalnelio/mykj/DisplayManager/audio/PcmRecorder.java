package com.zalnelio.mykj.DisplayManager.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.zalnelio.mykj.Tools.LuLog;

/**
 * Records 16-bit PCM from the microphone on its own thread and hands it to the RecordListener in
 * chunks of 40 ms: onStartRecord first, onRecordData per chunk, onStopRecord after the last
 * chunk. stop() returns once the listener has had onStopRecord.
 */
public class PcmRecorder {
    private static final String TAG = "PcmRecorder";

    private final int mAudioSource;
    private final int mSampleRate;
    private final int mChannelCount;

    private RecordListener mListener = null;
    private volatile boolean mIsRecording = false;
    private Thread mRecordThread = null;

    /**
     * audioSource is a MediaRecorder.AudioSource value (1 is the microphone), channelCount 1 for
     * mono or 2 for stereo.
     */
    public PcmRecorder(int audioSource, int sampleRate, int channelCount) {
        mAudioSource = audioSource;
        mSampleRate = sampleRate;
        mChannelCount = channelCount;
    }

    public void setRecordListener(RecordListener listener) {
        mListener = listener;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void start() {
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        mRecordThread.start();
    }

    /**
     * Ends the recording and waits for the recording thread to finish.
     */
    public void stop() {
        mIsRecording = false;
        Thread thread = mRecordThread;
        mRecordThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void record() {
        int channelConfig = (mChannelCount == 2) ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minBuffer = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        // 40 ms of samples per chunk, e.g. 640 bytes at 8000 Hz mono.
        int chunkSize = mSampleRate / 25 * 2 * mChannelCount;
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(mAudioSource, mSampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, chunkSize * 4));
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                LuLog.e(TAG, "AudioRecord not initialized");
                mIsRecording = false;
                return;
            }
            audioRecord.startRecording();
            if (mListener != null) {
                mListener.onStartRecord();
            }

            byte[] buffer = new byte[chunkSize];
            while (mIsRecording) {
                int read = audioRecord.read(buffer, 0, chunkSize);
                if (read > 0 && mListener != null) {
                    byte[] data = new byte[read];
                    System.arraycopy(buffer, 0, data, 0, read);
                    mListener.onRecordData(data);
                } else if (read < 0) {
                    LuLog.e(TAG, "read error " + read);
                    break;
                }
            }

            audioRecord.stop();
            if (mListener != null) {
                mListener.onStopRecord();
            }
        } catch (SecurityException | IllegalStateException | IllegalArgumentException e) {
            LuLog.e(TAG, "record failed: " + e);
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
            mIsRecording = false;
        }
    }
}
