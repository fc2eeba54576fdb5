/*
 * Records microphone audio and plays the last recording back, using one of two modes chosen at
 * construction. In AMR mode, MediaRecorder writes an AMR-NB file and MediaPlayer replays it. In
 * the other mode, a PcmRecorder reports through the RecordListener callbacks, which encode each
 * PCM chunk with LuG711UEncoder and save it to a G.711 file next to a raw PCM file. Play then
 * streams the PCM file into an AudioTrack on a worker thread. startRecord and stopRecord bracket a
 * recording, play and stop bracket playback, and the isPlaying flag is shared between those calls
 * and the worker thread.
 */
package com.zalnelio.mykj.DisplayManager.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *
 * @Description 对讲录音
 *
 */
public class LuAMRAudioRecorder implements RecordListener{
    private static final String TAG = "LuAMRAudioRecorder";

    private MediaRecorder recorder = null;
    private MediaPlayer mMediaPlayer = null;
    private PcmRecorder mPCMRecorder = null;
    private AudioTrack mAudioTrack = null;
    /**
     * Path of the raw PCM file written during PCM recording and read by the playback thread.
     */
    public String pcmRecordPath = null;
    /**
     * Set to the AMR file by initAMRRecorder or to the G.711 file by onStartRecord; AMR playback
     * reads it.
     */
    public String destRecordPath = null;


    /**
     * Shared with the PCM playback thread, which checks it before each read, so stop() ends that
     * loop.
     */
    boolean isPlaying = false;
    int audioType;
    Context m_context;

    /**
     * Opened in onStartRecord, written in onRecordData, and closed and cleared in onStopRecord, so
     * the callbacks must arrive in that order.
     */
    private FileOutputStream mG711OutputStream;
    private FileOutputStream mPCMOutputStream;
    /**
     * Created on first use and then reused; because the cache paths are fixed, later recordings
     * reopen the same files.
     */
    private File mG711RecordFile = null;
    private File mPCMRecordFile = null;

    public static final int LuAudioRecorder_amr = 0;
    /**
     * Any type other than LuAudioRecorder_amr takes the PCM and G.711 path.
     */
    public static final int LuAudioRecorder_g711 = 1;

    public LuAMRAudioRecorder(Context context, int type) {
        super();
        audioType = type;
        m_context = context;
    }

    /**
     * AMR-NB at 8000 Hz into a fixed cache file, deleting any earlier recording first. A failed
     * prepare is printed and the recorder is released and cleared.
     */
    void initAMRRecorder()
    {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioSamplingRate(8000);

        File file = new File(m_context.getExternalCacheDir(), "tmp_audio.amr");

        if(file.exists())
            file.delete();

        destRecordPath = file.getAbsolutePath();
        recorder.setOutputFile(destRecordPath);

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    public void startRecord()
    {
        // In AMR mode, a recorder is prepared on first use or after stopRecord cleared it; if
        // prepare failed it stays null and nothing starts.
        if (audioType == LuAudioRecorder_amr) {
            if(recorder == null)
                initAMRRecorder();

            if(recorder != null)
                recorder.start();
        }else{
            // In PCM mode, the recorder is built with this object as its listener and kept until
            // stopRecord; start is skipped while it is already recording.
            if (mPCMRecorder == null) {
                mPCMRecorder = new PcmRecorder(1,8000,1);
                mPCMRecorder.setRecordListener(this);
            }
            if (!mPCMRecorder.isRecording())
                mPCMRecorder.start();
        }
    }

    public void stopRecord() {
        if (audioType == LuAudioRecorder_amr) {
            if(recorder != null){
                // Releasing and clearing the recorder makes the next startRecord build and prepare
                // a new one, which also deletes the previous AMR file.
                recorder.stop();
                recorder.release();
                recorder = null;
                System.gc();
            }
        }else{
            // Dropping the PcmRecorder after stopping means the next startRecord creates a new
            // one.
            if (mPCMRecorder != null && mPCMRecorder.isRecording()) {
                mPCMRecorder.stop();
                mPCMRecorder = null;
            }
        }

    }

    public void play() {
        // The flag is cleared only by stop(), so each play must be followed by stop() before the
        // next play can run.
        if (isPlaying)
            return;

        isPlaying = true;

        if (audioType ==  LuAudioRecorder_amr) {
            if(mMediaPlayer == null)
                mMediaPlayer = new MediaPlayer();

            if(destRecordPath != null)
            {

                // reset returns a reused player to idle so a new data source can be set after an
                // earlier stop.
                mMediaPlayer.reset();
                try
                {
                    mMediaPlayer.setDataSource(destRecordPath);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }else{
            if (mAudioTrack == null) {
                // Uses 8000 Hz mono 16-bit output with twice the minimum buffer in stream mode;
                // the track is created and started only when none exists, and stop() releases it.
                int minbuff = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);// 配置播放器 1.采样率
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minbuff * 2,
                        AudioTrack.MODE_STREAM);// 参数mode：STREAM流模式
                try {
                    mAudioTrack.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The file is read on a separate thread so play() returns at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FileInputStream in_s = null;
                    try {
                        in_s = new FileInputStream(pcmRecordPath);
                        // 640 bytes of 16-bit mono at 8000 Hz is 320 samples, or 40 ms per write;
                        // the loop ends at end of file or when stop() clears isPlaying.
                        byte[] buffer_byte = new byte[640];
                        int byteread;
                        while (isPlaying
                                && (byteread = in_s.read(buffer_byte)) > 0) {
                            mAudioTrack.write(buffer_byte, 0, byteread);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (in_s != null) {
                            try {
                                in_s.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        }
    }

    public void stop() {
        if (!isPlaying)
            return;
        isPlaying = false;

        if (audioType == LuAudioRecorder_amr) {
            // The MediaPlayer is stopped but kept; play resets and reuses it.
            if (mMediaPlayer != null)
                mMediaPlayer.stop();
        }else{
            if (mAudioTrack != null) {
                // Releasing and clearing the track makes the next play build a new one.
                mAudioTrack.stop();
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }

    }

    @Override
    public void onStartRecord() {
        // Deletes the earlier files and resets both paths; destRecordPath now points at the G.711
        // file, replacing any AMR path.
        File pcmFile = new File(m_context.getExternalCacheDir(), "tmp_audio.pcm");
        if(pcmFile.exists())
            pcmFile.delete();
        pcmRecordPath = pcmFile.getAbsolutePath();


        File g711file = new File(m_context.getExternalCacheDir(), "tmp_audio.g711");
        if(g711file.exists())
            g711file.delete();
        destRecordPath = g711file.getAbsolutePath();

        try {
            // Each FileOutputStream starts its file empty; if opening fails, the exception is only
            // printed.
            if (mG711RecordFile == null)
                mG711RecordFile = new File(destRecordPath);
            mG711OutputStream = new FileOutputStream(mG711RecordFile);

            if (mPCMRecordFile == null)
                mPCMRecordFile = new File(pcmFile.getAbsolutePath());
            mPCMOutputStream = new FileOutputStream(mPCMRecordFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRecordData(byte[] pcmData) {
        Log.d(TAG, "onRecordData " + pcmData.length);

        // pcm和g711两个文件分别保存
        byte[] g711Data = LuG711UEncoder.fromPCM(pcmData);
        // A write failure is printed, and recording carries on with the next chunk.
        try {
            mG711OutputStream.write(g711Data);
            mPCMOutputStream.write(pcmData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStopRecord() {
        try {
            // Flushing, closing and nulling both streams leaves the next onStartRecord to open
            // fresh ones.
            mG711OutputStream.flush();
            mG711OutputStream.close();
            mG711OutputStream = null;

            mPCMOutputStream.flush();
            mPCMOutputStream.close();
            mPCMOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
