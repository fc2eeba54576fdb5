/*
 * Shows an incoming-call screen with an optional preview image and accept and reject buttons. It
 * starts a looping ringtone on a background thread as soon as the view is built. Either button, or
 * detaching the view, stops the ring; the buttons then report accept or reject to the callback. A
 * generation counter shared under the view's lock keeps a ringtone that finishes loading after a
 * stop from ever starting.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuBitmapUtils;

import java.io.File;
import java.lang.reflect.Field;

public class LuLiveviewCallingView extends LuBasicView {

    /**
     * Set only by the path constructor, before Init runs, so the other constructors never load an
     * image.
     */
    String previewPath = null;
    Ringtone mRingtone = null;
    private Context m_context = null;
    private LuLiveviewCallingViewCallback mInterface = null;
    /**
     * Each stopRingtone call increments this counter, which invalidates any playback thread that
     * captured an older value.
     */
    private int mRingGeneration = 0;


    public LuLiveviewCallingView(Context context, String previewPath) {
        super(context);
        this.previewPath = previewPath;
        Init(context);
    }
    public LuLiveviewCallingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLiveviewCallingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLiveviewCallingView(Context context) {
        super(context);
        Init(context);
    }
    private void Init(Context context) {
        m_context = context;
        View self = LayoutInflater.from(m_context).inflate(R.layout.view_liveview_calling,this, true);
        ImageView headView = self.findViewById(R.id.iv_calling_head);
        // The image is set only when a path is given and the file exists; otherwise the layout's
        // default image stays.
        if (previewPath != null) {
            File file = new File(previewPath);
            if (file.exists()) {
                Bitmap headimg = LuBitmapUtils.getBitmapPath(previewPath);
                headView.setImageBitmap(headimg);
            }
        }

        // The ring stops before the result is reported, even when no callback is set.
        self.findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                if (mInterface != null) {
                    mInterface.callingAction(false);
                }

            }
        });
        self.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRingtone();
                if (mInterface != null) {

                    mInterface.callingAction(true);
                }

            }
        });
        // Every constructor reaches this call, so ringing starts at construction.
        playCallingSound(m_context);
    }
    public void setInterface(LuLiveviewCallingViewCallback mInterface) {
        this.mInterface = mInterface;
    }

    /**
     * Uses the same lock as the playback thread. For example: construction captures generation 0;
     * reject is tapped before the thread takes the lock, raising the counter to 1; the thread then
     * sees the mismatch and returns without playing.
     */
    private synchronized void stopRingtone() {
        mRingGeneration++;
        if (mRingtone != null) {
            mRingtone.stop();
            mRingtone = null;
        }
    }

    /**
     * Stops the ring so it does not outlive the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRingtone();
    }
    public void playCallingSound(Context context) {
        final int generation;
        synchronized (this) {
            // Captured under the lock, so a stop issued later can be detected by comparing against
            // this value.
            generation = mRingGeneration;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The URI points at the app's own call_accepted raw resource by its numeric
                    // id.
                    Uri notification = Uri.parse("android.resource://" + context.getPackageName()
                            + "/raw/" + R.raw.call_accepted);


                    Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                            notification);
                    // Looping is set up before the ringtone is published or played.
                    setRingtoneRepeat(ringtone);
                    synchronized (LuLiveviewCallingView.this) {
                        // Drops this ringtone if a stop happened while it was being created.
                        if (generation != mRingGeneration) {
                            return;
                        }
                        mRingtone = ringtone;
                        if (!mRingtone.isPlaying()) {
                            mRingtone.play();
                        }
                    }
                } catch (Exception e) {
                    // Any failure is logged and swallowed, and the call screen stays silent.
                    Log.i("CustomService", e.getMessage(), e);
                }
            }
        }).start();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    }

    public interface LuLiveviewCallingViewCallback {
        void callingAction(boolean isAccept);
    }
    /**
     * 设置响铃循环
     */
    private void setRingtoneRepeat(Ringtone ringtone) {
        Field mLocalPlayer ;
        try {
            // Reads Ringtone's private mLocalPlayer through reflection and makes that player loop.
            // If the field is missing or cannot be read, the error is printed and the tone plays
            // once. If the field holds null, setLooping throws a NullPointerException, which the
            // playback thread's catch logs, and nothing plays.
            mLocalPlayer = Ringtone.class.getDeclaredField("mLocalPlayer");
            mLocalPlayer.setAccessible(true);
            MediaPlayer oriPlayer = (MediaPlayer) mLocalPlayer.get(ringtone);
            oriPlayer.setLooping(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }
}
