/*
 * Recorder callbacks: start, each recorded data chunk, then stop.
 */
package com.zalnelio.mykj.DisplayManager.audio;

/**
 *
 * @Description 录音事件回调接口
 *
 */
public interface RecordListener {

    void onStartRecord();

    void onRecordData(byte[] data);

    void onStopRecord();
}
