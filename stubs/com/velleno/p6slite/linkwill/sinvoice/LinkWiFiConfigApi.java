// Stand-in for the sound-wave Wi-Fi set-up library com.velleno.p6slite.linkwill.sinvoice (not served
// by any registry). Only the members the app calls. startSmartConfig turns the Wi-Fi name, Wi-Fi
// password and device password into a tone sequence (one tone per 4 bits) and plays it in passes,
// firing onSinVoicePlayStart / onSinVoicePlayEnd once per pass, until stopSmartConfig. The simulated
// LiteOS cameras in pairing mode hear the first complete pass (com.linkwil.sim.LiteosSim
// .hearSoundConfig) and join the Wi-Fi. Pass timing runs on the main looper.
package com.velleno.p6slite.linkwill.sinvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;

import com.linkwil.sim.LiteosSim;

public class LinkWiFiConfigApi {
    private static final String TAG = "LinkWiFiConfigApi";
    private static final int SAMPLE_RATE = 16000;
    private static final int TONE_MS = 40;
    private static final int BASE_FREQ_HZ = 1500;
    private static final int FREQ_STEP_HZ = 150;
    /** Silence after each pass before the next one starts. */
    private static final long PASS_GAP_MS = 1000;
    /** Upper bound on passes when the app never stops. */
    private static final int MAX_PASSES = 100;

    public interface PlayListener {
        void onSinVoicePlayStart();

        void onSinVoicePlayEnd();
    }

    private static LinkWiFiConfigApi g_instance = null;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayListener mListener = null;
    private AudioTrack mTrack = null;
    /** Counts sessions, so passes scheduled by a stopped session do nothing. */
    private int mSession = 0;
    private boolean mPlaying = false;

    private LinkWiFiConfigApi() {
    }

    public static synchronized LinkWiFiConfigApi getInstance() {
        if (g_instance == null) {
            g_instance = new LinkWiFiConfigApi();
        }
        return g_instance;
    }

    public void setListener(PlayListener listener) {
        mListener = listener;
    }

    /**
     * Starts playing. The second argument is unused (the app passes null); with loop false only
     * one pass is played.
     */
    public synchronized void startSmartConfig(Context context, Object unused, final String ssid, final String wifiPwd,
                                              final String devicePwd, final boolean loop) {
        stopSmartConfig();
        final int session = ++mSession;
        mPlaying = true;
        String payload = ssid + "\n" + wifiPwd + "\n" + devicePwd;
        final short[] pcm = encode(payload.getBytes(StandardCharsets.UTF_8));
        final long passMs = pcm.length * 1000L / SAMPLE_RATE;
        mTrack = createTrack(pcm);
        Log.d(TAG, "start: " + passMs + " ms per pass");
        mHandler.post(new Runnable() {
            int pass = 0;

            @Override
            public void run() {
                synchronized (LinkWiFiConfigApi.this) {
                    if (session != mSession || !mPlaying) {
                        return;
                    }
                }
                pass++;
                playPass();
                if (mListener != null) {
                    mListener.onSinVoicePlayStart();
                }
                final Runnable next = this;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LinkWiFiConfigApi.this) {
                            if (session != mSession || !mPlaying) {
                                return;
                            }
                        }
                        if (pass == 1) {
                            Log.d(TAG, "heard by a camera in pairing mode: " + LiteosSim.hearSoundConfig(ssid, wifiPwd, devicePwd));
                        }
                        if (mListener != null) {
                            mListener.onSinVoicePlayEnd();
                        }
                        if (loop && pass < MAX_PASSES) {
                            mHandler.postDelayed(next, PASS_GAP_MS);
                        }
                    }
                }, passMs);
            }
        });
    }

    /** Stops playing; no callbacks follow. May be called from any thread, also when idle. */
    public synchronized void stopSmartConfig() {
        mPlaying = false;
        mSession++;
        if (mTrack != null) {
            try {
                mTrack.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop: " + e);
            }
            mTrack.release();
            mTrack = null;
        }
    }

    private synchronized void playPass() {
        if (mTrack == null) {
            return;
        }
        try {
            mTrack.stop();
            mTrack.reloadStaticData();
            mTrack.play();
        } catch (IllegalStateException e) {
            Log.e(TAG, "play: " + e);
        }
    }

    /** A static track holding one pass; null when the platform has no audio output. */
    private static AudioTrack createTrack(short[] pcm) {
        try {
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, pcm.length * 2, AudioTrack.MODE_STATIC);
            track.write(pcm, 0, pcm.length);
            return track;
        } catch (RuntimeException e) {
            Log.e(TAG, "no audio output: " + e);
            return null;
        }
    }

    /** One tone per 4 bits, high half first, then a short silence. */
    static short[] encode(byte[] data) {
        int toneSamples = SAMPLE_RATE * TONE_MS / 1000;
        int gapSamples = (int) (SAMPLE_RATE * PASS_GAP_MS / 1000 / 4);
        short[] pcm = new short[data.length * 2 * toneSamples + gapSamples];
        int pos = 0;
        for (byte b : data) {
            int[] nibbles = {(b >> 4) & 0x0F, b & 0x0F};
            for (int nibble : nibbles) {
                double freq = BASE_FREQ_HZ + nibble * FREQ_STEP_HZ;
                for (int i = 0; i < toneSamples; i++) {
                    pcm[pos++] = (short) (Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE) * 12000);
                }
            }
        }
        return pcm;
    }
}
