/*
 * A FrameLayout base that derives a short log TAG from the runtime class name and offers a
 * repeating timer run through a Handler. startTimer resets mTimerCount, stores the period and
 * posts a MyRunnable. Each run calls timerAction and reposts itself for as long as mHandler is
 * non-null. stopTimer removes the pending runnable and clears both fields, which ends the chain.
 * Subclasses override timerAction for their per-tick work.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnelio.mykj.Tools.LuLog;

public class LuBasicView extends FrameLayout {
    public String TAG = this.getClass().getName();
    private Handler mHandler = null;
    private boolean isStartTimer = false;
    private LuBasicView.MyRunnable mRunnable = null;
    private int mTimerMSecond = 0;

    public int mTimerCount = 0;

    public LuBasicView(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public LuBasicView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public LuBasicView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        String name = this.getClass().getName();
        // Keeps only the text after the last dot, so com.zalnelio.mykj.View.LuAlbumToolView
        // becomes LuAlbumToolView; a name with no dot keeps the full name assigned at field
        // initialisation.
        if(name.lastIndexOf(".") > 0) {
            TAG = name.substring(name.lastIndexOf(".") + 1);
        }
    }

    public void startTimer(int nmsecond){
        mTimerCount = 0;
        mTimerMSecond = nmsecond;
        if(mHandler == null){
            // The no-argument Handler binds to the Looper of the thread calling startTimer, and
            // timerAction runs on that thread.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (isStartTimer) {
                        timerAction();
                    }
                }
            };
        }

        // A runnable is posted only when none exists. A second startTimer call while running
        // therefore resets the count and changes the period used by later reposts, but never
        // starts a second chain.
        if(mRunnable == null){
            mRunnable = new MyRunnable();
            mHandler.postDelayed(mRunnable,mTimerMSecond);
        }

    }

    public void stopTimer(){
        isStartTimer = false;
        LuLog.d(TAG,"stopTimer...");
        if(mRunnable != null) {
            // mHandler is nulled as well, because MyRunnable checks it before reposting, and the
            // next startTimer then builds a new handler.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mHandler = null;
        }
    }

    public void timerAction(){
        LuLog.d(TAG,"timer action...");
        mTimerCount ++;
    }

    private class MyRunnable implements Runnable {
        @Override
        public void run() {
            timerAction();
            if(mHandler != null) {
                mHandler.postDelayed(this, mTimerMSecond);
            }
        }
    }
}
