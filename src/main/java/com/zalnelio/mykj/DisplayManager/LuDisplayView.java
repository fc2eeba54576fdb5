/*
 * A single video cell that stacks, from bottom to top, a lazily created video monitor, an optional
 * battery/4G badge, a blinking record flag, and either a live connection overlay or a playback
 * status overlay. The bound channel info drives the overlay state through doUpdateBindingInfo.
 * playVideo creates the monitor and registers it with DevicesManage for the bound device and
 * channel, and stopVideo unregisters and removes it. The monitor reports drawn frames back through
 * didDisplayVideo, which moves playState to connected. Touches on the monitor and on the
 * connection overlay share one gesture detector, whose taps and flings are forwarded to the host
 * through LuDisplayViewCallback.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.widget.device.GestureDetector;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class LuDisplayView extends ViewGroup implements LuCustomMonitor.LuCustomMonitorCallback, LuConnectView.LuConnectViewInterface {
    private final static String TAG = "LuDisplayView";
    // 播放的状态
    public static final int LuVideoPlayState_failed = 0; // 播放失败
    public static final int LuVideoPlayState_connecting = 1; // 正在连接
    public static final int LuVideoPlayState_connected = 2; // 已经连上

    LuCustomMonitor mLiveMonitor = null;
    ImageView mRecordImageView = null;
    LuConnectView mConnectView = null;
    LuPlayBackStatusView mPlayackStateView = null;
    LuBatteryAnd4GView batteryAnd4GView = null;

    private boolean exclusive = false;
    private boolean selected = false;
    private boolean enablePTZ = false;
    private boolean recordState = false;

    public LuDisplayBindingInfo bindingInfo = null;
    /**
     * Starts as failed. didDisplayVideo drops frames while it is failed, so frames that arrive
     * after stopVideo cannot flip the cell back to connected.
     */
    public int playState = LuVideoPlayState_failed;
    /**
     * Every write in this class sets it to 0: play, stop, pause, resume and each displayed frame
     * all reset it.
     */
    int globalTimerCount = 0;
    /**
     * Set to true by pauseVideo and to false by resumeVideo; neither call changes the monitor's
     * registration.
     */
    boolean bIgnoreVideo = false;

    private Context m_context;
    /**
     * Horizontal pixel threshold used by onFling; drags of 20 px or less in either direction
     * switch nothing.
     */
    private static final int FLING_MIN_DISTANCE = 20;
    private GestureDetector gestureDetector;

    public static final String g_zoomValueChangedIntentAction = "g_zoomValueChangedIntentAction";

    public interface LuDisplayViewCallback {
        // 把 displayView 加入直播
        void addChannelForDisplayView(LuDisplayView displayView, int channel);
        // 刷新播放时间，只对回放有用
        void updatePlaybackTimestamp(long progress);
        // 双击
        void doubleTapOnDisplayView(LuDisplayView mDisplayView);
        // 单击
        void singleTapOnDisplayView(LuDisplayView mDisplayView);

        // 显示下/上一组画面
        void willShowNextDisplayGroup(boolean next);

        // 电子放大倍数的变化
        void digitZoomValueChanged(float zValue);
    }
    /**
     * May be null until setInterface runs; the gesture and zoom paths check it before calling.
     */
    LuDisplayViewCallback mInterface = null;

    /**
     * Only the two-argument constructor sets this. When true, the cell has mPlayackStateView and
     * no mConnectView or battery badge; when false, it is the reverse. Methods that touch one
     * overlay without a null check depend on this flag matching the mode they are called in.
     */
    private boolean isPlayback = false;
    public LuDisplayView(Context context) {
        super(context);
        initLayout(context, false);
    }
    public LuDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, false);
    }
    public LuDisplayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context, false);
    }
    public LuDisplayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context, false);
    }
    public LuDisplayView(Context context, boolean _isPlayback) {
        super(context);
        isPlayback = _isPlayback;
        initLayout(context, _isPlayback);
    }

    /**
     * Called from playVideo only when no monitor exists. Index 0 puts the monitor beneath every
     * overlay, and the immediate layout at the current size fills the cell without waiting for the
     * next layout pass.
     */
    private void initMonitor() {
        mLiveMonitor = new LuCustomMonitor(m_context);
        mLiveMonitor.setInterface(this);
        mLiveMonitor.setOnTouchListener(mTouchListener);
        // Pinch zoom on the monitor reports the factor derived by zoomscale, not the raw renderer
        // rate.
        mLiveMonitor.setZoomChangedListener(new Monitor.OnZoomChangedListener() {
            @Override
            public void onZoomChanged() {
                if (mInterface != null) {
                    mInterface.digitZoomValueChanged(zoomscale());
                }
            }
        });

        addView(mLiveMonitor, 0);
        mLiveMonitor.layout(0, 0, getWidth(), getHeight());
    }
    /**
     * Clearing the field lets the next playVideo build a fresh monitor.
     */
    private void deinitMonitor() {
        removeView(mLiveMonitor);
        mLiveMonitor = null;
    }

    /**
     * Children draw in the order they are added, so the battery badge, then the record flag, then
     * the mode overlay stack upward; initMonitor later inserts the monitor under all of them.
     */
    private void initLayout(Context context, boolean _isPlayback) {
        m_context = context;
        setBackgroundColor(ContextCompat.getColor(context, R.color.liveview_display_color));

        if (!_isPlayback) {
            batteryAnd4GView = new LuBatteryAnd4GView(context);
            batteryAnd4GView.setVisibility(GONE);
            addView(batteryAnd4GView);
        }

        mRecordImageView = new ImageView(context);
        mRecordImageView.setImageResource(R.mipmap.live_recordflag);
        mRecordImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mRecordImageView.setVisibility(GONE);
        addView(mRecordImageView);

        if (_isPlayback) {
            mPlayackStateView = new LuPlayBackStatusView(context);
            addView(mPlayackStateView);
        } else {
            mConnectView = new LuConnectView(context);
            // Tapping the placeholder asks the host to bind a channel, always passing channel 0
            // through willAddChannel.
            mConnectView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    willAddChannel();
                }
            });

            // The overlay shares the monitor's touch listener, so flings and taps work before any
            // video exists.
            mConnectView.setOnTouchListener(mTouchListener);

            addView(mConnectView);
        }
        gestureDetector = new GestureDetector(context, onGestureListener);

    }

    /**
     * The connection overlay calls back into this view, which reaches the host through
     * willAddChannel. The playback overlay is handed the host callback directly.
     */
    public void setInterface(LuDisplayViewCallback _interface) {
        mInterface = _interface;
        if (mConnectView != null) {
            mConnectView.setInterface(this);
        }
        if (mPlayackStateView != null) {
            mPlayackStateView.setInterface(_interface);
        }
    }

    /**
     * Converts the monitor's last YUV buffer at its stored width and height; returns null when no
     * monitor exists.
     */
    public Bitmap getBitmap() {
        if (mLiveMonitor == null) {
            return null;
        }

        Bitmap bmp = Monitor.convertBitmap(mLiveMonitor.m_yuvDatas, mLiveMonitor.m_width, mLiveMonitor.m_height);

        return bmp;
    }

    @Override
    public void didDisplayVideo() {
        if (playState == LuVideoPlayState_failed) {
            LuLog.d(TAG, "--------LuVideoPlayState_failed ignore it----------");
            return;
        }

        globalTimerCount = 0;

        if (playState != LuVideoPlayState_connected) {
            playState = LuVideoPlayState_connected;
        }
        if (!isPlayback && mConnectView.connectSate != 1) {
            LuLog.d(TAG, "--------LuConnectViewState_play----------");
            mConnectView.setConnectSate(1);
        } else if (isPlayback && mPlayackStateView.playBackStatusType == 0) {
            mPlayackStateView.setPlayBackStatusType(5);
        }
    }

    @Override
    public void updatePlaybackTimestamp(long progress) {
        if (isPlayback) {
            mInterface.updatePlaybackTimestamp(progress);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int l = 0;
        int b = 0;
        int w = right - left;
        int h = bottom - top;

        if (mConnectView != null) {
            mConnectView.layout(l, b, l + w, b + h);
        }

        if (mPlayackStateView != null) {
            mPlayackStateView.layout(l, b, l + w, b + h);
        }

        if (mLiveMonitor != null) {
            mLiveMonitor.layout(l, b, l + w, b + h);
        }

        // battery and record flag
        int offset = 12;
        int y = offset;
        if (batteryAnd4GView != null) {
            // Badge width is w*350/1170, clamped to 160 to 320, and its height keeps a 280:43
            // ratio. For w=1080: 323.07 clamps to 320, bh=320*43/280=49, and x=1080-320-12=748.
            int bw = (int)Math.max(Math.min(w * 350 / 1170.0f, 320.0f), 160.0f);
            int x = w - bw - offset;
            int bh = bw * 43 / 280;
            batteryAnd4GView.layout(x, y, x+bw, y+bh);

            // The record flag moves below the badge only while the badge is visible. With the
            // badge above, y=12+49+12=73.
            if (batteryAnd4GView.getVisibility() == VISIBLE) {
                y = batteryAnd4GView.getBottom() + offset;
            } else {
                batteryAnd4GView.layout(x, y, x+bw, y+bh);
            }
        }

        // Flag size is w*30/375, clamped to 35 to 50. For w=1080, 86.4 clamps to 50 and
        // imgX=1080-50-12=1018.
        float convert = w * 30 / 375.0f;
        int imgW = (int)Math.max(Math.min(convert, 50.0f), 35.0f);
        int imgX = w - imgW - offset;
        LuLog.d(TAG, "width " + w + " convert " + convert + "onLayout.....record falg " + imgW);
        mRecordImageView.layout(imgX,y,imgX + imgW,y + imgW);
    }

    @Override
    public boolean isSelected() {return selected;}
    @Override
    public void setSelected(boolean select) {
        selected = select;
        setBackground(select ? m_context.getDrawable(R.drawable.liveview_select_bg) : m_context.getDrawable(R.drawable.liveview_normal_bg));
    }
    public void setExclusive(boolean accuracy) {exclusive = accuracy;}
    public void setEnablePTZ(boolean enable) {enablePTZ = enable;}
    /**
     * Turning recording on starts the blink loop with mIsVisible false, so the first message sets
     * full alpha. Removing pending messages first stops repeated calls from running two blink
     * chains at double rate. Turning recording off hides the flag and ends the loop.
     */
    public void setRecordState(boolean record) {
        recordState = record;
        if (record) {
            mRecordImageView.setVisibility(VISIBLE);
            recordFlagHandler.mIsVisible = false;
            recordFlagHandler.removeMessages(0);
            recordFlagHandler.sendEmptyMessage(0);
        } else {
            mRecordImageView.setVisibility(GONE);
            recordFlagHandler.removeMessages(0);
        }
    }

    public void updatePreviewByPath(String path) {
        if (mConnectView != null) {
            mConnectView.updatePreviewByPath(path);
        }
    }
    /**
     * A request for state 3 marks playback as connecting. It is shown as state 2 instead unless
     * the overlay already shows 1 or 3. Only valid in live mode, because mConnectView is
     * dereferenced.
     */
    public void setConnectSate(int state) {
        if (state == 3) {
            playState = LuVideoPlayState_connecting;
            if (mConnectView.connectSate != 1 && mConnectView.connectSate != 3) {
                state = 2;
            }
        }
        mConnectView.setConnectSate(state);
    }

    /**
     * Playback mode only; mPlayackStateView is null in live cells.
     */
    public void setPlaybackStatus(int type) {
        mPlayackStateView.setPlayBackStatusType(type);
    }

    public void setBindingInfo(LuDisplayBindingInfo info) {
        // Same reference means no refresh. A caller that mutates the bound object in place must
        // call doUpdateBindingInfo itself.
        if (bindingInfo == info) {
            return;
        }

        bindingInfo = info;
        doUpdateBindingInfo();
    }

    /**
     * Refreshes the badge first, then picks one of three cases (unbound, offline, online) and sets
     * the overlay for the current mode.
     */
    public void doUpdateBindingInfo() {

        updateBatteryInfo();
        if (bindingInfo == null) {

            if (isPlayback) {
                mPlayackStateView.setPlayBackStatusType(4);
            } else {
                mConnectView.setDevAlias("");
                setConnectSate(4);
            }
            return;
        }

        if (!bindingInfo.camModel.isOnline()) {
            if (isPlayback) {
                mPlayackStateView.setPlayBackStatusType(4);
            } else {
                mConnectView.setDevAlias(bindingInfo.channelStr());
                mConnectView.updatePreviewByPath(bindingInfo.previewPath());

                // For an offline device, a device-state code of 0 or 1 shows overlay state 2; any
                // other code shows 7.
                int state = LuDeviceStateCenter.getInstance().stateForDevID(bindingInfo.camModel.devId);

                if (state != 0 && state != 1) {
                    setConnectSate(7);
                } else {
                    setConnectSate(2);
                }
            }
            return;
        }

        if (isPlayback) {
            mPlayackStateView.setPlayBackStatusType(0);
        } else {
            mConnectView.setDevAlias(bindingInfo.channelStr());
            mConnectView.updatePreviewByPath(bindingInfo.previewPath());

            // For an online device, device state 4 shows overlay 5, 6 shows 6, and anything else
            // shows 2.
            int state = LuDeviceStateCenter.getInstance().stateForDevID(bindingInfo.camModel.devId);
            if (state == 4) {
                setConnectSate(5);
            } else if (state == 6) {
                setConnectSate(6);
            } else {
                setConnectSate(2);
            }
        }
    }

    /**
     * Runs only in live mode with a binding. For gun-ball devices it runs only on channel 0.
     * Battery and signal are read only when the device state is 3; otherwise both stay -1 and the
     * badge hides.
     */
    public void updateBatteryInfo() {
        if (bindingInfo != null
                && (!bindingInfo.camModel.isGunBallDevice() || bindingInfo.channel == 0)
                && batteryAnd4GView != null) {
            int battery = -1;
            boolean charging = false;
            int signalStrength = -1;
            if (bindingInfo != null) {
                int devState = LuDeviceStateCenter.getInstance().stateForDevID(bindingInfo.camModel.devId);
                if (devState == 3) {
                    if (bindingInfo.camModel.supportPower() && bindingInfo.camModel.powerManageModel != null) {
                        battery = bindingInfo.camModel.powerManageModel.currentPower();
                        charging = bindingInfo.camModel.powerManageModel.isCharging();
                    }
                    if (bindingInfo.camModel.is4GDevice() && bindingInfo.camModel.cardInfoModel != null) {
                        signalStrength = bindingInfo.camModel.cardInfoModel.signalStrength();
                    }
                }
            }
            // The badge shows only for a positive reading. Battery 0 with signal -1 hides it.
            batteryAnd4GView.setVisibility((battery > 0 || signalStrength > 0) ? VISIBLE : GONE);
            batteryAnd4GView.setBatteryAnd4G(bindingInfo, battery, charging, signalStrength);
            LuLog.d(TAG, "request layout onLayout");
            // Calls onLayout directly so the record flag is repositioned at once around the
            // badge's new visibility.
            onLayout(false, getLeft(), getTop(), getRight(), getBottom());
        }
    }

    /**
     * playState becomes connecting synchronously. The monitor setup runs later in onPostExecute on
     * the UI thread, after an empty background step. If stopVideo runs first, playState is failed
     * and setup is skipped. bindingInfo must be non-null by then.
     */
    public void playVideo() {
        playState = LuVideoPlayState_connecting;
        globalTimerCount = 0;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (playState == LuVideoPlayState_failed) {
                    return;
                }
                if (mLiveMonitor == null) {
                    initMonitor();
                }
                mLiveMonitor.setDID(bindingInfo.camModel.devId);
                mLiveMonitor.setMchannel(bindingInfo.channel);

                // Registration makes DevicesManage feed this channel's audio/video to the monitor,
                // which in turn calls didDisplayVideo.
                DevicesManage.getInstance().regAVListener(bindingInfo.camModel.devId, bindingInfo.channel, mLiveMonitor);
            }

        }.execute();
    }

    public void stopVideo() {
        // Set failed first, so late frames and a pending playVideo post-execute are both ignored.
        playState = LuVideoPlayState_failed;
        globalTimerCount = 0;

        if (mLiveMonitor != null) {
            // Unregisters with the same device and channel used at registration, before clearing
            // them on the monitor.
            DevicesManage.getInstance().unregAVListener(bindingInfo.camModel.devId, bindingInfo.channel, mLiveMonitor);
            mLiveMonitor.setDID("");
            mLiveMonitor.setMchannel(-1);
        }

        // The monitor is removed from the hierarchy only in the deferred onPostExecute on the UI
        // thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                deinitMonitor();
            }

        }.execute();
    }

    public void pauseVideo() {
        // Only sets the flag and resets the counter; playState and the DevicesManage registration
        // stay unchanged.
        bIgnoreVideo = true;
        globalTimerCount = 0;

    }

    public void resumeVideo() {
        bIgnoreVideo = false;
        globalTimerCount = 0;
        // Going back to connecting lets the next drawn frame set connected again in
        // didDisplayVideo.
        playState = LuVideoPlayState_connecting;
    }

    public void clearVideo() {
        if (mLiveMonitor != null) {
            mLiveMonitor.clearDraw(true);
        }
    }

    /**
     * Zooms one step of 2 and converts the returned rate to a factor of 1 + rate/20; rate 10 gives
     * 1.5. Returns 0, not 1, when no monitor exists.
     */
    public float zoomin() {
        if (mLiveMonitor == null) {
            return 0.0f;
        }

        int rate = mLiveMonitor.zoomWithoutMotionEvent(true, 2);
        float zValue = 1 + rate/20.f;

        return zValue;
    }
    public float zoomout() {
        if (mLiveMonitor == null) {
            return 0.0f;
        }

        int rate = mLiveMonitor.zoomWithoutMotionEvent(false, 2);
        float zValue = 1 + rate/20.0f;

        return zValue;
    }

    /**
     * Same conversion as zoomin, read from the renderer's current rate; rate 0 gives 1.0.
     */
    public float zoomscale() {
        if (mLiveMonitor == null) {
            return 0.0f;
        }

        return 1 + mLiveMonitor.glRenderer.m_rate / 20.0f;
    }

    @Override
    public void willAddChannel() {
        if (mInterface != null) {
            mInterface.addChannelForDisplayView(this, 0);
        }
    }

    View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning the detector's result marks the event consumed whenever the detector
            // handles it.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            LuLog.d(TAG, ".......................onFling");
            float f = e2.getX() - e1.getX();
            if (f > FLING_MIN_DISTANCE) {

                if (mInterface != null) {
                    mInterface.willShowNextDisplayGroup(false);
                }
            } else if (f < -FLING_MIN_DISTANCE) {

                if (mInterface != null) {
                    mInterface.willShowNextDisplayGroup(true);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LuLog.d(TAG, ".......................onDoubleTap");

            // Double taps are forwarded only for a bound cell; single taps are forwarded even when
            // empty.
            if (mInterface != null && bindingInfo != null) {
                mInterface.doubleTapOnDisplayView(LuDisplayView.this);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            LuLog.d(TAG, ".......................onSingleTapConfirmed");
            if (mInterface != null) {
                mInterface.singleTapOnDisplayView(LuDisplayView.this);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            LuLog.d(TAG, "..............onLongPress");
        }

    };

    // 方向
    private void swipe2Direct(int direct) {
        if (!bindingInfo.camModel.supportPTZ()) {
            return;
        }
        LuLog.i(TAG, bindingInfo.channelStr() + " swipe direct " + direct);
        String command = null;
        String directStr = null;

        if (direct == 1) {
            directStr = m_context.getString(R.string.liveview_ptz_left);
            command = "left";
        } else if (direct == 2) {
            directStr = m_context.getString(R.string.liveview_ptz_right);
            command = "right";
        } else if (direct == 8) {
            directStr = m_context.getString(R.string.liveview_ptz_up);
            command = "up";
        } else if (direct == 4) {
            directStr = m_context.getString(R.string.liveview_ptz_down);
            command = "down";
        }

        if (command != null) {
            DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, "" + bindingInfo.channel, command, "" + bindingInfo.camModel.ptzModel.speed(), "0", "start");
            String finalCommand = command;
            // stop the PTZ movement shortly after it was started
            (new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, "" + bindingInfo.channel, finalCommand, "" + bindingInfo.camModel.ptzModel.speed(), "0", "stop");
                    return false;
                }
            })).sendEmptyMessageDelayed(0, 200);


            Toast.makeText(m_context, directStr, 0);

        }
    }

    // blinks the record flag every 500 ms
    class LuRecordFlagHandler extends Handler {
        public boolean mIsVisible = true;

        @Override
        public void handleMessage(Message msg) {
            if (mIsVisible) {
                LuLog.d(TAG, "recordFlagHandler hide");
                // Changing alpha rather than visibility keeps the flag's layout slot.
                mRecordImageView.setImageAlpha(0);
            } else {
                LuLog.d(TAG, "recordFlagHandler show");
                mRecordImageView.setImageAlpha(255);
            }
            mIsVisible = !mIsVisible;
            recordFlagHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

    private LuRecordFlagHandler recordFlagHandler = new LuRecordFlagHandler();
}
