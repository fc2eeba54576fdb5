/*
 * Shows live video from one camera reached through EasyCamApi, and also serves as an incoming-call
 * screen when opened in calling mode. Startup binds the camera to the display manager and
 * registers the media and disconnect callbacks; it then either logs in at once or rings until the
 * call is accepted. A successful login opens the stream and fetches device info, which drives the
 * battery, LED and PTZ controls. Video frames feed once-a-second bitrate, fps and Wi-Fi readouts
 * through mUIHandler, and received audio goes through a frame queue into an AudioTrack and the
 * render side of the Apm echo canceller. Push-to-talk runs a microphone thread through the same
 * Apm, and doBackAction is the shared teardown that sets isDestroyed first so late callbacks and
 * messages stop.
 */
package com.zalnelio.mykj.Activity.Liteos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosDeviceInfoModel;
import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.DisplayManager.LuDisplayView;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.ConstraintUtil;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuBitmapUtils;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.zalnelio.mykj.View.LuLandToolView;
import com.zalnelio.mykj.View.LuPTZControlView;
import com.zalnelio.mykj.View.liteos.LuLiteosLiveviewPopupView;
import com.linkwil.audio_process.Apm;
import com.linkwil.easycamsdk.AACDecoder;
import com.linkwil.easycamsdk.EasyCamApi;
import com.linkwil.easycamsdk.IVPRect;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates LuLiteosLiveviewActivityPermissionsDispatcher from these
 * annotations; startSpeak and onRequestPermissionsResult route the RECORD_AUDIO request through
 * it.
 */
@RuntimePermissions
public class LuLiteosLiveviewActivity extends LuBasicActivity implements LuDisplayManager.LuDisplayManagerCallback, LuLandToolView.LuLandToolViewCallback, LuPTZControlView.LuPTZControlViewCallback {

    /**
     * Hosts the single video view; setupSubviews binds and plays it, and relayoutDisplayview
     * rewrites its constraints on every orientation change.
     */
    @BindView(R.id.display_layout)
    LuDisplayManager mDispLayout;

    @BindView(R.id.constraintLayout)
    ConstraintLayout mConstraintLayout;

    @BindView(R.id.ll_top_tool)
    LinearLayout ll_top_tool;

    @BindView(R.id.tv_bitrate)
    TextView tv_bitrate;

    @BindView(R.id.tv_fps)
    TextView tv_fps;

    @BindView(R.id.tv_battery)
    TextView tv_battery;

    @BindView(R.id.progress_battery)
    ProgressBar progress_battery;

    /**
     * Landscape overlays, created lazily the first time landscape is entered and afterwards only
     * shown or hidden; the PTZ one exists only for devices reporting supportPtz.
     */
    LuLandToolView mLandRightView = null;
    LuPTZControlView mLandPTZView = null;
    ConstraintUtil constraintUtil;
    ImageView iv_record,iv_audibute,speakImgView,iv_wifi_signal,iv_battery,iv_calling_head,iv_led,iv_ptz,iv_listen;
    TextView tv_resolution;
    AnimationDrawable speakAnimation = null;
    /**
     * Resolved from the "devid" extra in onCreate and dereferenced throughout without a null
     * check, so the extra must name a known camera.
     */
    public LuCameraModel mCamModel = null;
    /**
     * -1 means not logged in; loginDevice stores the handle returned by logIn and logoutDevice
     * resets it. The audio paths and getDeviceInfo skip their work while it is negative.
     */
    public int loginHandler = -1;
    /**
     * Filled from the reply to command 512 in getDeviceInfo; layout code reads it both before and
     * after that reply, and until then the fields keep the model's initial values.
     */
    public LuLiteosDeviceInfoModel devInfoModel = new LuLiteosDeviceInfoModel();

    /**
     * What values for mUIHandler handled in handleMessage; the bitrate message reposts itself
     * every second until teardown.
     */
    private final static int g_update_bitrate_msg = 110;
    private final static int g_update_wifisignal_msg = 111;
    private final static int g_update_devinfo_msg = 112;
    private final static int g_save_video_succeed_msg = 113;
    private boolean isLandscape = false;
    /**
     * isDestroyed is set only by doBackAction and gates callbacks and messages; isHD selects the
     * stream type in both logIn and command 535.
     */
    boolean isDestroyed,isRecording = false,isHD = true,isListen = false;
    String spsFilePath;
    private Apm mApm;
    /**
     * Received audio frames are buffered here, with capacity argument 60; AudioQueueProcess drains
     * it and release() frees its AudioTrack and decoder.
     */
    private IECAudioFrameQueue mAudioFrameQueue = new IECAudioFrameQueue(60);
    /**
     * Starts muted; the record thread keeps reading while this is true but discards every frame,
     * so talk data is sent only between press and release.
     */
    private boolean mIsMicrophoneMute = true;
    /**
     * Volatile because startSpeak's callback and doBackAction write it while the record thread's
     * loop reads it.
     */
    private volatile boolean mIsAudioRecordThreadRun = false;
    private Thread mAudioRecordThread;
    /**
     * Serializes the render-side Apm call in the queue's processing against other holders of this
     * lock.
     */
    private Object mApmSyncObj = new Object();
    private AudioQueueProcess mAudioQueueProcess;
    /**
     * Incremented before each talk frame is sent, so the first frame carries sequence 1.
     */
    int mSeq = 0;
    Ringtone mRingtone = null;
    /**
     * Once accept or reject sets mRingtoneStopped under this lock, the loader thread in
     * playCallingSound will not start playback even if it finishes loading afterwards.
     */
    private final Object mRingtoneLock = new Object();
    private boolean mRingtoneStopped = false;
    /**
     * _isCharging comes from the login result and is shown when the device-info message arrives.
     */
    boolean _isCallingMode,_isCharging;
    /**
     * Starts at -1 so the first reported quality always differs; masked values are never negative.
     */
    int _wifiQuality = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the application-wide notification flag on entry.
        LuBasicApplication.g_enableNotification = false;
        Intent intent = this.getIntent();
        _isCallingMode = intent.getBooleanExtra("isCallingMode", false);
        // getExtras() must be non-null here. A missing "spsFilePath" leaves the calling avatar to
        // fall back to the camera preview image.
        spsFilePath = intent.getExtras().getString("spsFilePath", null);
        String devId = intent.getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);
        applayCustomActionBar(mCamModel.camAlias);
        // In calling mode the back button stays hidden until acceptBtnAction restores it along
        // with the fullscreen icon.
        if (_isCallingMode) {
            ((LuActionBar) mActionBar).showNormalLeftBtn(false);
        } else {
            ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.liveview_fullscreen);
        }
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar(true);
        LuActionBar actionBar = (LuActionBar) mActionBar;
        actionBar.setTitleColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        // Views are set up before the callbacks are registered, so that frames arriving once the
        // stream opens can be counted and reported.
        setupSubviews();
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(mBrokenCallback);
        EasyCamApi.getInstance().setmVideoAndAudioRecvDataCallback(mMediaRecvCallback);
        // Starts the one-second readout loop that handleMessage keeps alive.
        mUIHandler.sendEmptyMessageDelayed(g_update_bitrate_msg,1000);
        // onConfigurationChanged fires only on later rotations, so a screen that is already
        // landscape at creation gets its layout applied here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrientation(true);
        }
        // Calling mode defers login until the user accepts; meanwhile only the ringtone runs.
        if (!_isCallingMode) {
            loginDevice();
        }
        else {
            playCallingSound(m_context);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void willReturnBack() {
        // Teardown runs before the base class handles the return.
        doBackAction();
        super.willReturnBack();
    }

    void doBackAction() {
        // Set first so handleMessage, the broken-connection callback and the record thread stop
        // acting while the rest of teardown runs.
        isDestroyed = true;
        mUIHandler.removeMessages(g_update_bitrate_msg);
        // Because isDestroyed is already true, this stop skips posting g_save_video_succeed_msg.
        if (isRecording) {
            startRecord(false);
        }
        mDispLayout.snapAllPreviwes();
        // The stream is closed and both EasyCamApi callbacks are detached before logout, so no
        // further frames or disconnect notices reach this activity.
        DevicesManage.getInstance().easyCamCloseStream(mCamModel.devId);
        EasyCamApi.getInstance().setmOnCameraRecvDataBrokenCallBack(null);
        EasyCamApi.getInstance().setmVideoAndAudioRecvDataCallback(null);
        logoutDevice();
        String identify = LuCameraModel.identifyForDevid(mCamModel.devId,0);
        mDispLayout.stopWithIdentify(identify,2);
        // The record thread sees this after its current read and releases the microphone.
        mIsAudioRecordThreadRun = false;
        if (mAudioQueueProcess != null) {
            mAudioQueueProcess.interrupt();
        }
        // Runs after the queue thread is interrupted; release() takes the track and codec locks,
        // so a concurrent write or render step finishes first.
        mAudioFrameQueue.release();
    }

    @Override
    public void setupSubviews() {
        // A 1 by 1 grid holding a single view.
        mDispLayout.initialize(m_context,1, 1);
        mDispLayout.setInterface(this);
        // Channel 0 throughout; identifyForDevid(devId, 0) is the key that later play, stop and
        // getBitmap calls use for this view.
        LuDisplayBindingInfo info = new LuDisplayBindingInfo(mCamModel,0);
        info.playIndex = 0;
        mDispLayout.bindingDevices(Arrays.asList(info));
        String identify = LuCameraModel.identifyForDevid(mCamModel.devId,0);
        mDispLayout.playWithIdentify(identify);
        iv_record = findViewById(R.id.iv_record);
        iv_audibute = findViewById(R.id.iv_audibute);
        tv_resolution = findViewById(R.id.tv_resolution);
        tv_resolution.setText(isHD ? "HD" : "LD");
        iv_listen = findViewById(R.id.iv_listen);
        iv_ptz = findViewById(R.id.iv_ptz);
        iv_led = findViewById(R.id.iv_led);
        iv_battery = findViewById(R.id.iv_battery);
        iv_wifi_signal = findViewById(R.id.iv_wifi_signal);
        speakImgView = findViewById(R.id.speak_imgview);
        speakAnimation = (AnimationDrawable) speakImgView.getDrawable();

        if (_isCallingMode) {
            findViewById(R.id.layout_calling).setVisibility(View.VISIBLE);
            iv_calling_head = findViewById(R.id.iv_calling_head);
            // The avatar prefers the image at spsFilePath and falls back to the camera's preview
            // file; if neither exists it keeps the layout's default.
            if (spsFilePath != null && new File(spsFilePath).exists()) {
                iv_calling_head.setImageBitmap(LuBitmapUtils.getBitmapPath(spsFilePath));
            } else if (new File(mCamModel.previewPath).exists()) {
                iv_calling_head.setImageBitmap(LuBitmapUtils.getBitmapPath(mCamModel.previewPath));
            }
            iv_calling_head.setClipToOutline(true);
            iv_calling_head.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // A corner radius of half the height rounds the short sides fully, e.g. a 120
                    // by 120 view with radius 60 becomes a circle.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2);
                }
            });
        }

        // Hold-to-talk: pressing starts speaking, and both release and cancel stop it, so a
        // gesture stolen by a parent still mutes the microphone.
        findViewById(R.id.iv_speak).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startSpeak(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        startSpeak(false);
                        break;
                }
                // Returning true claims the gesture at ACTION_DOWN, which is needed for the later
                // UP or CANCEL to reach this listener.
                return true;
            }
        });
        // Configures Apm and starts the queue thread once, for the activity's whole life.
        initAudioParam();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation reaches this method instead of recreating the activity, so it applies the
        // matching layout.
        checkScreenOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void checkScreenOrientation(boolean landscape){
        if (landscape == false) {           //竖屏
            LuLog.d(TAG,"default is landscape false");
            isLandscape = false;
            // Swaps the window flags so portrait shows the status bar and landscape is fullscreen.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideActionBar(false);
            findViewById(R.id.navigation_imgview).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_top_tool).setVisibility(View.VISIBLE);
            findViewById(R.id.gl_bottom_view).setVisibility(View.VISIBLE);
            if (mLandRightView != null) {
                mLandRightView.setVisibility(View.GONE);
            }
            if (mLandPTZView != null) {
                mLandPTZView.setVisibility(View.GONE);
            }
        } else {                                //横屏
            LuLog.d(TAG,"default is landscape true");
            isLandscape = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar(true);
            findViewById(R.id.navigation_imgview).setVisibility(View.GONE);
            findViewById(R.id.ll_top_tool).setVisibility(View.GONE);
            findViewById(R.id.gl_bottom_view).setVisibility(View.GONE);
            // Created once; later landscape entries reuse the same view.
            if (mLandRightView == null) {
                addLandToolView();
            }
            mLandRightView.setVisibility(View.VISIBLE);
            // The PTZ overlay is built only if device info already reports support; when the info
            // arrives later in landscape, handleMessage adds it.
            if (devInfoModel.supportPtz) {
                if (mLandPTZView == null) {
                    addLandPTZView();
                }
            }
            if (mLandPTZView != null) {
                mLandPTZView.setVisibility(View.VISIBLE);
            }
        }

        // LED and PTZ buttons appear only in portrait and only when the device reported the
        // feature.
        iv_led.setVisibility(devInfoModel.capacityDualLed && !isLandscape ? View.VISIBLE : View.GONE);
        iv_ptz.setVisibility(devInfoModel.supportPtz && !isLandscape ? View.VISIBLE : View.GONE);
        relayoutDisplayview();
    }

    public void relayoutDisplayview() {
        // A fresh ConstraintUtil is made on each call from the layout's current state.
        constraintUtil = new ConstraintUtil(mConstraintLayout);
        ConstraintUtil.ConstraintBegin constraintBegin = constraintUtil.begin();

        // Clearing first drops the previous orientation's constraints before the new set is
        // applied.
        constraintBegin.clear(R.id.display_layout);
        constraintBegin.Start_toStartOf(R.id.display_layout, mConstraintLayout.getId());
        constraintBegin.End_toEndOf(R.id.display_layout, mConstraintLayout.getId());

        if (isLandscape) {
            // Landscape pins all four sides to the parent so the video fills the screen.
            constraintBegin.Top_toTopOf(R.id.display_layout, mConstraintLayout.getId());
            constraintBegin.Bottom_toBottomOf(R.id.display_layout, mConstraintLayout.getId());

        } else {
            constraintBegin.Top_toBottomOf(R.id.display_layout, R.id.navigation_imgview);
            // In portrait the view sits under the navigation image with height taken from width at
            // 16:10, e.g. 1080 px wide gives 675 px high.
            constraintBegin.setDimensionRatio(R.id.display_layout, "h,16:10");
        }
        constraintBegin.commit();
    }

    private void addLandToolView () {
        // Placed at the end edge, centred vertically, 50 dp-dimension wide with a 30 dp-dimension
        // end margin.
        mLandRightView = new LuLandToolView(m_context,5);
        mLandRightView.setId(R.id.land_right_view);
        ConstraintLayout.LayoutParams ldParams = new ConstraintLayout.LayoutParams((int) getResources().getDimension(R.dimen.general_margin_50),
                ConstraintLayout.LayoutParams.WRAP_CONTENT);

        int margin30 = (int) getResources().getDimension(R.dimen.general_margin_30);

        ldParams.setMarginEnd(margin30);
        ldParams.topToTop = R.id.constraintLayout;
        ldParams.bottomToBottom = R.id.constraintLayout;
        ldParams.endToEnd = R.id.constraintLayout;

        mLandRightView.setLayoutDirection(mConstraintLayout.getLayoutDirection());

        mLandRightView.setLayoutParams(ldParams);
        mLandRightView.setInterface(this);
        mConstraintLayout.addView(mLandRightView);
        // A view created mid-session has to reflect listening and recording that were turned on in
        // portrait.
        if (isListen) {
            mLandRightView.selectController("g_listenIdentifier");
        } else {
            mLandRightView.deSelectController("g_listenIdentifier");
        }

        if (isRecording) {
            mLandRightView.selectController("g_recIdentifier");
        } else {
            mLandRightView.deSelectController("g_recIdentifier");
        }
    }

    private void addLandPTZView () {
        // Anchored to the bottom-start corner with 32 start and 50 bottom margins, in a 120 by 120
        // square.
        mLandPTZView = new LuPTZControlView(m_context,true, true);
        mLandPTZView.setId(R.id.land_ptz_view);
        ConstraintLayout.LayoutParams ldParams = new ConstraintLayout.LayoutParams((int) getResources().getDimension(R.dimen.general_margin_120),
                (int) getResources().getDimension(R.dimen.general_margin_120));

        ldParams.bottomToBottom = R.id.constraintLayout;
        ldParams.startToStart = R.id.constraintLayout;
        ldParams.setMargins((int) getResources().getDimension(R.dimen.general_margin_32), 0, 0, (int) getResources().getDimension(R.dimen.general_margin_50));

        mLandPTZView.setLayoutDirection(mConstraintLayout.getLayoutDirection());

        mLandPTZView.setLayoutParams(ldParams);
        mLandPTZView.setInterface(this);
        mConstraintLayout.addView(mLandPTZView);
    }

    /**
     * Called when the stream breaks; tears down on the UI thread and shows an alert whose OK
     * finishes the activity.
     */
    EasyCamApi.OnCameraRecvDataBrokenCallBack mBrokenCallback = new EasyCamApi.OnCameraRecvDataBrokenCallBack() {
        @Override
        public void recvDataBroken(int handle, int type, int samplerate) {
            // Checked before doing anything, so repeat notices after teardown do nothing.
            if (isDestroyed) return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doBackAction();
                    // Any exception from closing the loading dialog is ignored so the alert is
                    // still shown.
                    try {
                        mDialog.close();
                    } catch (Exception e) {

                    }
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.liveview_connect_break),
                            new LuUtils.LuConfirmDialogInterface() {
                                @Override
                                public void didClickedOK() {
                                    finish();
                                }
                                @Override
                                public void didClickedCancel() {

                                }
                            });
                }
            });
        }
    };

    void initAudioParam() {
        try {
            // Enables the high-pass filter, drift compensation, mobile echo cancellation in
            // speakerphone mode and low noise suppression, with voice detection off.
            mApm = new Apm(true, true, true, false, true, true, false);
            mApm.HighPassFilter(true);
            mApm.AECClockDriftCompensation(true);
            mApm.AECMSetSuppressionLevel(Apm.AECM_RoutingMode.Speakerphone);
            mApm.AECM(true);
            mApm.NSSetLevel(Apm.NS_Level.Low);
            mApm.NS(true);
            mApm.VAD(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The consumer thread is started here and stopped by doBackAction.
        mAudioQueueProcess = new AudioQueueProcess("LIVE_AUDIO");
        mAudioQueueProcess.start();
    }


    /**
     * Drains mAudioFrameQueue on its own thread; doBackAction interrupts it, and the loop ends on
     * the interrupted flag or when take throws InterruptedException.
     */
    private class AudioQueueProcess extends Thread {
        boolean interrupt;

        AudioQueueProcess(String s) {
            super(s);
        }

        @Override
        public void run() {
            interrupt = false;
            while ((!interrupt) && (!isInterrupted())) {
                try {
                    mAudioFrameQueue.take();
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    @Override
    public void changeVideoQuality(int value) {

    }

    @Override
    public void addChannelForDisplayView(LuDisplayView displayView, int channel) {

    }

    @Override
    public float willDigitZoomout() {
        return 0;
    }

    @Override
    public void focusOnDisplayView(LuDisplayView displayView) {

    }

    @Override
    public void changeSplitValue(int tag) {

    }

    @Override
    public void digitZoomValueChanged(float zoomValue) {

    }

    @Override
    public boolean enableSelectDisplayView(LuDisplayView displayView) {
        return false;
    }

    @Override
    public float willDigitZoomin() {
        return 0;
    }

    @Override
    public void willChange2LayoutType(int layout) {

    }

    @Override
    public void willEnterEditMode(boolean enter) {
        // Forcing sensor landscape causes a configuration change, which leads
        // onConfigurationChanged into the landscape layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void willShowNextDisplayGroup(boolean isLeft) {

    }

    @Override
    public void didEnterExlusive(boolean enter, LuDisplayView displayView) {

    }

    @Override
    public void singleTapOnDisplayView(LuDisplayView displayView) {
        // Nothing to toggle before landscape has been entered once; in portrait taps are ignored.
        if (mLandRightView == null) return;
        if (isLandscape) {
            // Both overlays are hidden or shown together, following the right toolbar's current
            // state.
            if (mLandRightView.getVisibility() == View.VISIBLE) {
                mLandRightView.setVisibility(View.GONE);
                if (mLandPTZView != null) {
                    mLandPTZView.setVisibility(View.GONE);
                }
            } else {
                mLandRightView.setVisibility(View.VISIBLE);
                if (mLandPTZView != null) {
                    mLandPTZView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public float getZoomscale() {
        return 0;
    }

    @Override
    public void didSelectedControl(String identifier, boolean select) {
        switch (identifier) {
            case "g_listenIdentifier":
                listenBtnAction(null);
                break;
            case "g_recIdentifier":
                // The record control is inverted: a control reported as selected stops recording
                // and an unselected one starts it.
                startRecord(!select);
                break;
            case "g_snapIdentifier":
                snapBtnAction(null);
                break;
            case "g_exiFullscrenIdentifier":
                // Requesting portrait triggers the configuration change that restores the portrait
                // layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    @Override
    public void longPressIdntifier(String identifier, boolean pressDown) {
        // Long-pressing the landscape talk control maps press and release onto startSpeak.
        startSpeak(pressDown);
    }

    void startSpeak(boolean start) {
        // Without the microphone permission a press only triggers the permission request and
        // returns; nothing is sent, so the user must press again after granting.
        if (start && LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
            LuLiteosLiveviewActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(LuLiteosLiveviewActivity.this);
            return;
        }
        // Command 256 on press and 257 on release; the same id is used to register the result
        // callback and to send.
        final int cmdId = start ? 256 : 257;
        // The callback is registered before sending, so a quick reply is not missed; it reacts to
        // any reply and does not look at the result code.
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int i, int i1, String s, int i2) {
                // One-shot: each press or release registers a fresh callback and removes it on its
                // first reply.
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                // The record thread is started when it is not running and kept running. Later
                // presses and releases only flip mIsMicrophoneMute.
                if (start) {
                    if (mIsAudioRecordThreadRun == false) {
                        mIsAudioRecordThreadRun = true;
                        mAudioRecordThread = new Thread(RecordAudioRunnable);
                        mAudioRecordThread.start();
                    }
                    mIsMicrophoneMute = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speakImgView.setVisibility(View.VISIBLE);
                            speakAnimation.start();
                        }
                    });
                } else {
                    mIsMicrophoneMute = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            speakImgView.setVisibility(View.GONE);
                            speakAnimation.stop();
                        }
                    });
                }
            }
        }, cmdId);
        // The payload is {"cmdId":256 or 257,"wu":"key"}.
        JSONObject wu = new JSONObject();
        try {
            wu.put("cmdId", cmdId);
            wu.put("wu", "key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = wu.toString();
        EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), cmdId);
    }


    /**
     * Plays received audio and feeds each played frame to Apm as the far-end reference for echo
     * cancellation.
     */
    private class IECAudioFrameQueue extends ECAudioFrameQueue {
        private AudioTrack mAudioTrack;
        /**
         * Output is fixed at 16 kHz mono 16-bit PCM, matching the talk and Apm frame format.
         */
        private int mAudioTrackMinBufSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        private final Object mAudioTrackSyncObj = new Object();
        private byte[] encPcmBuf = new byte[4096];
        private int encPcmBufLen = 0;
        private int aacEncFrameLen = 0;
        private final Object aacCodecSyncObj = new Object();
        private ByteBuffer mAACByteBuffer = ByteBuffer.allocateDirect(4096);
        private boolean aacCodecInited;


        IECAudioFrameQueue(int maxFrameCount) {
            super(maxFrameCount);
            // Created with twice the minimum buffer and started at once, so later writes stream
            // straight to the speaker.
            mAudioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC, 16000
                    , AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
                    , mAudioTrackMinBufSize * 2, AudioTrack.MODE_STREAM);
            mAudioTrack.play();
            // aacCodecInited lets release() call deinit exactly once.
            aacEncFrameLen = AACDecoder.getInstance().init(16000, 1);
            aacCodecInited = true;
        }

        /**
         * Safe to call repeatedly: the track is nulled and the flag cleared, so a second call does
         * nothing.
         */
        void release() {
            synchronized (mAudioTrackSyncObj) {
                if (mAudioTrack != null) {
                    mAudioTrack.stop();
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            }
            synchronized (aacCodecSyncObj) {
                if (aacCodecInited) {
                    AACDecoder.getInstance().deinit();
                    aacCodecInited = false;
                }
            }
        }

        /**
         * 160 samples of 16-bit audio, 320 bytes, which is 10 ms at 16 kHz.
         */
        private final int AEC_FRAME_SIZE = 160;
        private byte[] mAudioBuf = new byte[4096];
        private int mAudioBufSize = 0;
        short[] aecTmpIn = new short[AEC_FRAME_SIZE];

        private void processPCMAudioData(byte[] buf, int size, int rate, int bits) {
            // Frames arriving while not logged in are dropped.
            if (loginHandler < 0) {
                return;
            }
            // A chunk is appended only if the total stays below 4096; otherwise the whole chunk is
            // dropped, e.g. 4000 buffered plus 200 incoming discards the 200, while the bytes
            // already buffered are still processed below.
            if (mAudioBufSize + size < mAudioBuf.length) {
                System.arraycopy(buf, 0, mAudioBuf, mAudioBufSize, size);
                mAudioBufSize += size;
            }
            int offset = 0;
            // Consumes whole 320-byte frames, e.g. 700 bytes yield two frames and leave 60. When
            // not listening, frames are still consumed but discarded, so the buffer cannot fill
            // up.
            while (mAudioBufSize >= AEC_FRAME_SIZE * 2) {
                if (isListen) {
                    synchronized (mAudioTrackSyncObj) {
                        if (mAudioTrack != null) {
                            mAudioTrack.write(mAudioBuf, offset, AEC_FRAME_SIZE * 2);
                        }
                    }

                    // Reads the frame as 160 little-endian samples, which is the form
                    // ProcessRenderStream takes.
                    ByteBuffer.wrap(mAudioBuf, offset, AEC_FRAME_SIZE * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(aecTmpIn);
                    try {
                        synchronized (mApmSyncObj) {
                            if (mApm != null) {
                                mApm.ProcessRenderStream(aecTmpIn, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                offset += AEC_FRAME_SIZE * 2;
                mAudioBufSize -= AEC_FRAME_SIZE * 2;
            }

            // Moves the unconsumed tail, such as the 60 bytes above, to the front for the next
            // chunk.
            System.arraycopy(mAudioBuf, offset, mAudioBuf, 0, mAudioBufSize);
        }

        private boolean mGetAudioPayloadType = false;

        @Override
        protected boolean onTake(final byte[] audioBuffer, int audioBufferLen, int offset, long payloadType, int len) {
            // Frames taken while the activity is finishing are discarded; the method still returns
            // true.
            if (LuLiteosLiveviewActivity.this.isFinishing()) {
                return true;
            }
            if (mGetAudioPayloadType == false) {
                mGetAudioPayloadType = true;
            }
            // The whole received buffer goes to PCM processing with 16 kHz as the rate argument.
            processPCMAudioData(audioBuffer, audioBufferLen, 16000, 1);
            return true;
        }
    }

    /**
     * Microphone loop for talk mode: reads 10 ms frames, runs them through Apm capture processing
     * and sends them while logged in.
     */
    private Runnable RecordAudioRunnable = new Runnable() {
        private final int AEC_FRAME_SIZE = 160;
        private AudioRecord mRecorder;
        private int mAudioBufSize;

        @Override
        public void run() {
            // Urgent audio priority keeps reads on time so the recorder buffer does not overrun.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                // The recorder buffer is twice the platform minimum for 16 kHz mono 16-bit input.
                mAudioBufSize = AudioRecord.getMinBufferSize(16000
                        , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000
                        , AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
                        , mAudioBufSize * 2
                );
                short[] aecTmpIn = new short[AEC_FRAME_SIZE];
                final byte[] audioBuffer = new byte[AEC_FRAME_SIZE * 2];
                // Recording starts only for an initialized recorder, and the loop is entered only
                // if it is still initialized.
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.startRecording();
                }
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    while (mIsAudioRecordThreadRun) {
                        int nSize = mRecorder.read(audioBuffer, 0, AEC_FRAME_SIZE * 2);
                        // INVALID_OPERATION and BAD_VALUE skip the frame and keep looping, while a
                        // zero-length read or ERROR ends capture.
                        if (nSize != AudioRecord.ERROR_INVALID_OPERATION && nSize != AudioRecord.ERROR_BAD_VALUE) {
                            if ((nSize == 0) || (nSize == AudioRecord.ERROR)) {
                                break;
                            }
                            // Muted frames are still read, which keeps the recorder drained so the
                            // first unmuted frame is current audio.
                            if (mIsMicrophoneMute) {
                                continue;
                            }
                            ByteBuffer.wrap(audioBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(aecTmpIn);
                            // A 30 ms delay hint tells the echo canceller how far the capture lags
                            // the rendered reference.
                            mApm.SetStreamDelay(30);
                            mApm.ProcessCaptureStream(aecTmpIn, 0);
                            // Sending stops once logged out or torn down, even if the loop is
                            // still running.
                            if (loginHandler >= 0 && !isDestroyed) {
                                // Writes the processed samples back over the raw bytes, so the
                                // echo-cancelled frame is what gets sent.
                                ByteBuffer.wrap(audioBuffer).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(aecTmpIn);
                                LuLog.i(TAG, "send audio data...");
                                EasyCamApi.getInstance().sendTalkData(loginHandler, audioBuffer , audioBuffer.length, 0,++mSeq);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends capture; the cleanup below still runs.
                e.printStackTrace();
            }
            // The recorder is stopped only if initialized, then released.
            if (mRecorder != null) {
                if (mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    mRecorder.stop();
                }
                if (mRecorder != null) {
                    mRecorder.release();
                }
            }
            // Clearing the flag lets the next startSpeak start a new thread after this one has
            // ended on its own.
            mIsAudioRecordThreadRun = false;
        }
    };

    /**
     * Loads and starts the looping call tone on a background thread; acceptBtnAction and
     * rejectBtnAction stop it.
     */
    public void playCallingSound(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String packageName = context.getPackageName();
                    Uri uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.setting_devicecalling);
                    Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
                    // Looping is set before play so the tone repeats until accept or reject.
                    setRingtoneRepeat(ringtone);
                    synchronized (mRingtoneLock) {
                        // Accept or reject may have run while the tone was loading; the flag
                        // prevents it from starting afterwards.
                        if (mRingtoneStopped) {
                            return;
                        }
                        mRingtone = ringtone;
                        if (!mRingtone.isPlaying()) {
                            mRingtone.play();
                        }
                    }
                } catch (Exception e) {
                    Log.i("CustomService",
                            e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * Reaches Ringtone's private mLocalPlayer through reflection and sets it to loop; if the field
     * is missing or inaccessible, the exception is printed and the tone is left as it is.
     */
    private void setRingtoneRepeat(Ringtone ringtone) {
        try {
            Field field = Ringtone.class.getDeclaredField("mLocalPlayer");
            field.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) field.get(ringtone);
            if (mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected int getContentView() {
        return R.layout.activity_liteos_liveview;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages queued before teardown are ignored once isDestroyed is set.
        if (isDestroyed) return;
        switch (msg.what) {
            case g_update_bitrate_msg:
            {
                synchronized (bitrateLock) {
                    // Bytes counted in the last second, divided by 1024 and multiplied by 10, all
                    // in integer arithmetic, e.g. 51200 bytes gives 50 * 10 = 500 kbps. Both
                    // counters reset under bitrateLock, which the media callback also holds.
                    int bitrate = totalLen / 1024 * 10;

                    Locale locale = Locale.ENGLISH;
                    tv_bitrate.setText(String.format(locale, "%dkbps", bitrate));
                    tv_fps.setText(String.format(locale,"%dfps", totalFrame));
                    totalLen = 0;
                    totalFrame = 0;
                }
                // The loop reposts itself only while the screen is live; doBackAction also removes
                // any pending copy.
                if (!isDestroyed) {
                    mUIHandler.sendEmptyMessageDelayed(g_update_bitrate_msg ,1000);
                }
            }
                break;
            case g_update_wifisignal_msg:
                // arg1 carries the drawable resource chosen in updateWiFiQuality.
                iv_wifi_signal.setImageResource(msg.arg1);
                break;
            case g_update_devinfo_msg:
                updateBattery(devInfoModel.batPerCent,devInfoModel.supportCW2015,_isCharging);
                iv_led.setVisibility(devInfoModel.capacityDualLed && !isLandscape ? View.VISIBLE : View.GONE);
                iv_ptz.setVisibility(devInfoModel.supportPtz && !isLandscape ? View.VISIBLE : View.GONE);
                // Device info can arrive after landscape was entered; the PTZ overlay is then
                // created and given the right toolbar's visibility.
                if (isLandscape && devInfoModel.supportPtz && mLandPTZView == null) {
                    addLandPTZView();
                    if (mLandRightView != null) {
                        mLandPTZView.setVisibility(mLandRightView.getVisibility());
                    }
                }
                break;
            case g_save_video_succeed_msg:
                // Posted right after a stop request; resets the record indicator on the display,
                // the portrait button and the landscape control.
                LuDisplayManager dispView = findViewById(R.id.display_layout);
                dispView.setRecordState(false);
                iv_record.setSelected(false);
                if (mLandRightView != null) {
                    mLandRightView.deSelectController("g_recIdentifier");
                }
                showMessage(m_context,getString(R.string.hw_device_record_video_finish));
                break;
        }
    }
    /**
     * Receives every stream frame; audio is queued for playback and video feeds the bitrate, fps
     * and Wi-Fi readouts.
     */
    EasyCamApi.onVideoAndAudioRecvDataCallback mMediaRecvCallback = new EasyCamApi.onVideoAndAudioRecvDataCallback() {
        @Override
        public void recevieVideoAndAudioData(int theLoginHandler, byte[] frameData, int frameDataLen, int playloadType, long timeSstamp, int renderCount, int framecount, int isIFrame, int length, int errorCount, int videoWidth, int videoHeight, IVPRect[] ivpRects, String extra_data) {
            LuLog.e(TAG, "playloadType 数据类型："+playloadType +"--------"+frameDataLen + " wifiQuality = "+ errorCount);
            // 音频
            if (playloadType == 1) {
                try {
                    // Audio is queued only while listening, and any exception from the queue is
                    // ignored.
                    if (isListen == true) {
                        mAudioFrameQueue.add(frameData, frameDataLen, playloadType, timeSstamp, 0);
                    }
                } catch (Exception e) {

                }
            } else {
                // Shares bitrateLock with the once-a-second reset in handleMessage, so no frame is
                // counted and lost between read and reset.
                synchronized (bitrateLock) {
                    totalLen += frameDataLen;
                    totalFrame ++;
                }
                // The low 16 bits of errorCount serve as the Wi-Fi quality, e.g. 0x00010048 gives
                // 72 and the wifi_4 icon; a value of zero leaves the icon unchanged.
                if (errorCount != 0x00) {
                    updateWiFiQuality(errorCount & 0xffff);
                }
            }
        }
    };

    /**
     * Reset to zero every second by handleMessage after being shown.
     */
    int totalLen = 0,totalFrame = 0;
    Object bitrateLock = new Object();

    void updateWiFiQuality(int quality) {
        // Repeated values are dropped, so the UI thread gets a message only when the quality
        // changes.
        if (_wifiQuality == quality) return;
        _wifiQuality = quality;
        Message msg = new Message();
        msg.what = g_update_wifisignal_msg;
        // Bands of 20: up to 20 gives wifi_1, 21 to 40 wifi_2, 41 to 60 wifi_3, 61 to 80 wifi_4,
        // and above 80 wifi_5.
        if (quality <= 20) {
            msg.arg1 = R.mipmap.wifi_1;
        } else if (quality <= 40) {
            msg.arg1 = R.mipmap.wifi_2;
        } else if (quality <= 60) {
            msg.arg1 = R.mipmap.wifi_3;
        } else if (quality <= 80) {
            msg.arg1 = R.mipmap.wifi_4;
        } else  {
            msg.arg1 = R.mipmap.wifi_5;
        }
        mUIHandler.sendMessage(msg);
    }

    void updateBattery(int level,boolean supportCW2015,boolean charging) {
        // Charging takes precedence, showing the charge icon with no text or progress bar.
        if (charging) {
            iv_battery.setImageResource(R.mipmap.icon_dian_charge);
            tv_battery.setText("");
            progress_battery.setVisibility(View.GONE);
        } else {
            // With supportCW2015 the exact percentage is shown as text and progress; otherwise a
            // stepped icon is picked.
            if (supportCW2015) {
                iv_battery.setImageResource(R.mipmap.icon_dian_percent);
                tv_battery.setText(level+"%");
                progress_battery.setProgress(level);
                progress_battery.setVisibility(View.VISIBLE);
            } else {
                int resId = R.mipmap.icon_dian_0;
                // Steps: below 10 gives icon_dian_0, exactly 10 icon_dian_low, 11 to 39
                // icon_dian_1, 40 to 79 icon_dian_2, 80 to 99 icon_dian_3, and 100 or more
                // icon_dian_4.
                if (level < 10) {
                    resId = R.mipmap.icon_dian_0;
                } else if (level == 10) {
                    resId = R.mipmap.icon_dian_low;
                } else if (level < 40) {
                    resId = R.mipmap.icon_dian_1;
                } else if (level < 80) {
                    resId = R.mipmap.icon_dian_2;
                } else if (level < 100) {
                    resId = R.mipmap.icon_dian_3;
                } else {
                    resId = R.mipmap.icon_dian_4;
                }
                iv_battery.setImageResource(resId);
                tv_battery.setText("");
                progress_battery.setVisibility(View.GONE);
            }
        }
    }

    private void startRecord(boolean record){

        if (record) {
            // isRecording stays true from the start request until the converter reports success or
            // failure, so a new start in that window only shows the converting message.
            if (isRecording) {
                showMessage(m_context,getString(R.string.record_converting));
            } else {
                // Set before the SDK call, so a second tap during startup is caught by the check
                // above.
                isRecording = true;
                //开始录像
                LuDisplayManager dispView = findViewById(R.id.display_layout);
                dispView.setRecordState(true);
                String dir = LuFileManager.VIDEO_FILE_PATH;
                String timeString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyyMMdd_HHmmss");
                // Name pattern "<devId>*MOV_<yyyyMMdd_HHmmss>_CH00_<alias>.prv" in the video
                // directory.
                String filename = LuFileManager.appendingPathComponent(dir,String.format(Locale.ENGLISH,"%s*MOV_%s_CH%02d_%s.prv"
                        , mCamModel.devId, timeString,0,mCamModel.camAlias));
                DevicesManage.getInstance().easyCamStartRecord(mCamModel.devId, 0, filename, true, new OnMp4ConvertOver() {
                    @Override
                    public void onFail() {
                        LuLog.d(TAG, "record onFail");
                        isRecording = false;
                    }

                    @Override
                    public void onSuccess(String file) {
                        LuLog.d(TAG, "record onSuccess: " + file);
                        // A finished file is registered in the local file database with type 1;
                        // snapshots use 0.
                        LuLocalFileModel model = new LuLocalFileModel(file, mCamModel.devId, 1, null);
                        LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                        isRecording = false;
                    }

                    @Override
                    public void onProgress(int progress) {
                        LuLog.d(TAG, "record onProgress: " + progress);
                    }
                });
                iv_record.setSelected(true);
                if (mLandRightView != null) {
                    mLandRightView.selectController("g_recIdentifier");
                }
            }
        } else {
            // The saved message is posted right after the stop request, not when conversion ends;
            // isRecording is cleared only by onSuccess or onFail.
            DevicesManage.getInstance().easyCamStopRecord(mCamModel.devId);
            if (!isDestroyed)
                mUIHandler.sendEmptyMessage(g_save_video_succeed_msg);
        }
    }

    /**
     * Second step of the LED flow: sends command 536 and builds the LED popup from the mode and
     * intensity read by command 522 plus this reply's onoff.
     */
    void doLoadLedLampState(final int mode,final int intensity) {
        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                // On error the loading dialog opened by ledBtnAction is closed and a failure
                // message shown.
                if (errCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(m_context,R.string.global_loading_failed);
                            mDialog.close();
                        }
                    });
                    return;
                }
                try {
                    JSONObject resp = new JSONObject(data);
                    // Only onoff == 1 counts as on; any other value is off, and a missing key goes
                    // to the JSON failure path.
                    final boolean onoff = resp.getInt("onoff") == 1;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            DisplayMetrics metric = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metric);
                            // The last argument is the screen height minus the top tool row's y
                            // position.
                            LuLiteosLiveviewPopupView ledPopupView = new LuLiteosLiveviewPopupView(m_context, mCamModel,loginHandler,intensity,mode,onoff,(int)(metric.heightPixels-ll_top_tool.getY()));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(m_context,R.string.global_loading_failed);
                            mDialog.close();
                        }
                    });
                }
            }
        }, 536);
            // The request carries only {"cmdId":536}.
            String jsonStr = String.format(Locale.ENGLISH, "{\"cmdId\":%d}", 536);
            EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 536);
    }


    @OnClick({R.id.iv_snapshot})
    public void snapBtnAction(View view) {
        String filename = LuFileManager.IMAGE_FILE_PATH;
        // Milliseconds in the name keep rapid snapshots from sharing a file name.
        String timeString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyyMMdd_HHmmss.SSS");
        filename = LuFileManager.appendingPathComponent(filename,String.format(Locale.ENGLISH,"%s*MOV_%s_CH%02d_%s.jpg",mCamModel.devId,timeString,0,mCamModel.camAlias));
        String identify = LuCameraModel.identifyForDevid(mCamModel.devId,0);
        Bitmap bitmap = mDispLayout.getBitmap(identify);
        // The current frame of this camera's view is saved as a JPEG and registered with type 0;
        // with no frame available a failure message is shown instead.
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap,filename);
            LuLocalFileModel model = new LuLocalFileModel(filename,mCamModel.devId,0,null);
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
            showMessage(m_context,getString(R.string.liveview_snapshot_ok));
        } else {
            showMessage(m_context,getString(R.string.hw_device_record_cut_out_screen_fail));
        }
    }

    @OnClick({R.id.iv_record})
    public void recordBtnAction(View view) {
        // Toggles based on isRecording, so a tap while conversion is pending stops again instead
        // of starting.
        startRecord(!isRecording);
    }

    @OnClick(R.id.iv_audibute)
    public void audibuteBtnAction(View view) {
        // The button's selected state tracks whether command 529 was sent (sirenId 0, repeatTimes
        // -1), and the next tap sends 530. The state flips without waiting for a reply.
        if (iv_audibute.isSelected()) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmdId", 530);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = object.toString();
            EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 530);
            iv_audibute.setSelected(false);
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("cmdId", 529);
                object.put("sirenId", 0);
                object.put("repeatTimes", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = object.toString();
            EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 529);
            iv_audibute.setSelected(true);
        }
    }

    @OnClick(R.id.tv_resolution)
    public void resBtnAction(View view) {
        // Switching resolution is refused while recording.
        if (isRecording) {
            showMessage(m_context,R.string.liveview_recording);
            return;
        }
        isHD = !isHD;
        tv_resolution.setText(isHD ? "HD" : "LD");
        JSONObject object = new JSONObject();
        try {
            object.put("cmdId", 535);
            // streamType 0 for HD and 1 for LD; isHD also sets the stream type passed to the next
            // logIn.
            object.put("streamType", isHD ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = object.toString();
        EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 535);
    }

    @OnClick(R.id.iv_listen)
    public void listenBtnAction(View view) {
        //监听事件
        isListen = !isListen;
        iv_listen.setSelected(isListen);
        if (mLandRightView != null) {
            if (isListen) {
                mLandRightView.selectController("g_listenIdentifier");
            } else {
                mLandRightView.deSelectController("g_listenIdentifier");
            }
        }
    }

    @OnClick({R.id.iv_ptz})
    public void ptzBtnAction(View view) {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The popup's last argument is the screen height minus the top tool row's y position.
        LuLiteosLiveviewPopupView ptzPopupView = new LuLiteosLiveviewPopupView(m_context, mCamModel,loginHandler,(int)(metric.heightPixels-ll_top_tool.getY()));
    }

    @OnClick(R.id.iv_led)
    public void ledBtnAction(View view) {
        // Two chained requests: command 522 reads mode and intensity, then doLoadLedLampState
        // reads onoff. The loading dialog stays open until the second reply or the first failure.
        mDialog.showLoad(m_context, null, 0, -1, null);

        EasyCamApi.getInstance().addCommandResultCallback(new EasyCamApi.CommandResultCallback() {
            @Override
            public void onCommandResult(int handle, int errCode, String data, int seq) {
                EasyCamApi.getInstance().removeCommandResultCallback(this);
                if (errCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(m_context, R.string.global_loading_failed);
                            mDialog.close();
                        }
                    });
                    return;
                }
                try {
                    JSONObject resp = new JSONObject(data);
                    final int mode = resp.getInt("mode");
                    final int value = resp.getInt("intensity");
                    // Called from the result callback, so the second command is sent only after
                    // the first reply has been parsed.
                    doLoadLedLampState(mode, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(m_context, R.string.global_loading_failed);
                            mDialog.close();
                        }
                    });
                }
            }
        }, 522);
        String jsonStr = String.format(Locale.ENGLISH, "{\"cmdId\":%d}", 522);
        EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 522);
    }

    @OnClick(R.id.iv_reject)
    public void rejectBtnAction(View view) {
        // Setting mRingtoneStopped under the lock also stops a tone that is still loading from
        // starting later.
        synchronized (mRingtoneLock) {
            mRingtoneStopped = true;
            if (mRingtone != null) {
                mRingtone.stop();
                mRingtone = null;
            }
        }
        willReturnBack();
    }

    @OnClick(R.id.iv_accept)
    public void acceptBtnAction(View view) {
        // Stops the tone the same way as reject; then restores the normal action bar and logs in,
        // since onCreate skipped login in calling mode.
        synchronized (mRingtoneLock) {
            mRingtoneStopped = true;
            if (mRingtone != null) {
                mRingtone.stop();
                mRingtone = null;
            }
        }
        ((LuActionBar) mActionBar).showNormalLeftBtn(true);
        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.liveview_fullscreen);
        findViewById(R.id.layout_calling).setVisibility(View.GONE);
        loginDevice();
    }


    /**
     * PTZ
     */

    public class LuPTZCmdThread extends Thread {
        /**
         * Read by the run loop and changed through setDirect, so a direction change applies from
         * the next repeat.
         */
        private volatile int direct;
        volatile boolean isRunning;

        /**
         * Device codes: 6 for left and 2 for right.
         */
        static final int LuLiteosPTZCmd_left = 6;
        static final int LuLiteosPTZCmd_right = 2;

        /**
         * The first command is sent at once on the constructing thread; run() then repeats it.
         */
        LuPTZCmdThread(int paramDir) {
            this.direct = paramDir;
            isRunning = true;
            doSendPTZCmd();
        }

        public void setDirect(int direct) {
            synchronized (this) {
                this.direct = direct;
            }
        }

        @Override
        public void run() {
            // Resends the current direction every 500 ms while the button is held.
            while (isRunning) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Rechecked after the sleep, so a release during the sleep sends nothing more.
                if (isRunning) {
                    doSendPTZCmd();
                }
            }
        }

        void doSendPTZCmd() {
            JSONObject object = new JSONObject();
            try {
                object.put("cmdId", 624);
                object.put("PtzDirection", direct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jsonStr = object.toString();
            LuLog.i("ptz", "send ptz cmd: " + jsonStr);
            EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 624);
        }
    }

    /**
     * At most one repeat thread exists; a stop clears this field so the next press creates a new
     * one.
     */
    LuPTZCmdThread mPTZThread = null;

    @Override
    public void willStartPTZ(boolean start, int PTZDir){

        if (start) {
            // Direction 1 maps to left and 2 to right; any other value starts nothing.
            if (PTZDir == 1) {
                if (mPTZThread == null) {
                    mPTZThread = new LuPTZCmdThread(LuPTZCmdThread.LuLiteosPTZCmd_left);
                    mPTZThread.start();
                }
                // A press while a thread is already running only changes its direction.
                mPTZThread.setDirect(LuPTZCmdThread.LuLiteosPTZCmd_left);
            } else if (PTZDir == 2) {
                if (mPTZThread == null) {
                    mPTZThread = new LuPTZCmdThread(LuPTZCmdThread.LuLiteosPTZCmd_right);
                    mPTZThread.start();
                }
                mPTZThread.setDirect(LuPTZCmdThread.LuLiteosPTZCmd_right);
            }
        } else {
            if (mPTZThread != null) {
                mPTZThread.isRunning = false;
                mPTZThread = null;
            }
        }
    }

    /**
     * 登录相关处理
     */
    public void loginDevice(){
        // Shows the waking dialog, which getDeviceInfo's reply or doLoginFailedWithRet closes.
        mDialog.showLoad(m_context, null, 0, -1, getString(R.string.liveview_waking));
        // Registered before logIn so the result cannot arrive first; the callback removes itself
        // after one result.
        EasyCamApi.getInstance().addLogInResultCallback(new EasyCamApi.LoginResultCallback() {
            @Override
            public void onLoginResult(int loginHandler, int errCode, int connectType, int isCharging, int isWifi) {
                EasyCamApi.getInstance().removeLogInResultCallback(this);
                LuLog.e(TAG,"handle = " + loginHandler + " errorCode = "+errCode + " notificationToken = "+connectType + " isCharging = "+isCharging + " batPercent" + isWifi);
                // On failure the handle is dropped and the error handled on the UI thread.
                if (errCode != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            logoutDevice();
                            doLoginFailedWithRet(errCode);
                        }
                    });
                    return;
                }
                _isCharging = (isCharging == 1);
                doLoginSucceed();
            }
        }, 0);
        // The field is set from logIn's return value; the callback's parameter named loginHandler
        // shadows it and is not stored. The stream-type argument is 1 for LD and 0 for HD.
        loginHandler = EasyCamApi.getInstance().logIn(mCamModel.devId, mCamModel.camPwd
                , LuUtils.getBroadcastAddress(m_context), 0, 1, 1, !isHD ? 1 : 0, 7, 15);
    }
    public void logoutDevice(){
        // Safe to call repeatedly, because the handle is reset after the first logout.
        if (loginHandler >= 0) {
            EasyCamApi.getInstance().logOut(loginHandler);
            loginHandler = -1;
        }
    }
    public void doLoginSucceed(){
        DevicesManage.getInstance().easyCamOpenStream(loginHandler, mCamModel.devId, 1,  1);
        // Device info is requested on its own thread, after the stream open has been requested.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getDeviceInfo();
            }
        }).start();

    }
    public void doLoginFailedWithRet(final int failedRet){
        mDialog.close();
        // wrong password
        if (failedRet == -2) {
            showPwdErrorAlert();
        } else {
            final String promptsStr = getString(R.string.liveview_wake_device_failed);
            // The code is appended to the message, e.g. failure -3 shows "<message>(-3)".
            LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), String.format(Locale.ENGLISH,"%s(%d)",promptsStr,failedRet),
                    getString(R.string.global_cancel), getString(R.string.liveview_waking_try_again), new LuUtils.LuConfirmDialogInterface() {
                        @Override
                        public void didClickedCancel() {
                            willReturnBack();
                        }

                        @Override
                        public void didClickedOK() {
                            loginDevice();
                        }
                    });
        }
    }
    public void getDeviceInfo(){
        // Nothing is sent without a login handle.
        if (loginHandler < 0) return;
        EasyCamApi.getInstance().addCommandResultCallback(
                new EasyCamApi.CommandResultCallback() {
                    @Override
                    public void onCommandResult(int handle, int errCode, String data, int seq) {
                        EasyCamApi.getInstance().removeCommandResultCallback(this);
                        LuLog.d(TAG,"mCmdCallback, handle = " + handle+"errCode = "+errCode+ " data = "+data+" seq = "+seq);
                        if (errCode == 0) {
                            try {
                                JSONObject resp = new JSONObject(data);
                                int result = resp.getInt("result");
                                // Only a non-negative result fills devInfoModel and triggers the
                                // UI refresh.
                                if (result >= 0 ) {
                                    devInfoModel.init(m_context,resp);
                                    mUIHandler.sendEmptyMessage(g_update_devinfo_msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Closes the waking dialog whatever the outcome, including errors and
                        // parse failures.
                        mDialog.close();
                    }
                }, 512);

        String jsonStr = "{\"cmdId\":512}";
        EasyCamApi.getInstance().sendCommand(loginHandler, jsonStr, jsonStr.length(), 512);
        // The subkey is requested with command 4 only when the model lacks one; an empty reply is
        // ignored.
        if (mCamModel.pushSubkey == null) {
            EasyCamApi.getInstance().addCommandResultCallback(
                    new EasyCamApi.CommandResultCallback() {
                        @Override
                        public void onCommandResult(int handle, int errCode, String data, int seq) {
                            EasyCamApi.getInstance().removeCommandResultCallback(this);
                            LuLog.d(TAG,"loadCameraSubkey, handle = " + handle+"errCode = "+errCode+" seq = "+seq);
                            if (errCode == 0) {
                                try {
                                    JSONObject resp = new JSONObject(data);
                                    String subkey = resp.getString("subkey");
                                    if (subkey.length() > 0) {
                                        // The subkey is saved on the model and persisted through
                                        // the data center.
                                        mCamModel.setPushSubkey(m_context,subkey);
                                        LuDataCenter.getInstance().updateAttribute("pushSubkey", subkey, mCamModel);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, 4);
            String subkeyStr = "{\"cmdId\":4}";
            EasyCamApi.getInstance().sendCommand(loginHandler, subkeyStr, subkeyStr.length(), 4);
        }
    }

    public void showPwdErrorAlert() {
        List<LuDialog.IptInFo> ipts = new ArrayList<>();
        ipts.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text,getString(R.string.account_login_pwd_placehold),""));
        // Reuses the camera alias as the title; the result comes back through onLuDialogCommit or
        // onLuDialogCancel with this type.
        mDialog.showIpt(m_context,this, LuDialogType_invalidPassword,mCamModel.camAlias,false,ipts);
    }

    private final int LuDialogType_invalidPassword = 1;
    @Override
    public void onLuDialogCommit(final int type) {
        if (type == LuDialogType_invalidPassword) {
            final String pwd = mDialog.getIptStrs().get(0).trim();
            // With an account logged in, the password update runs in the background and login
            // retries when it finishes; otherwise it runs inline and login retries at once.
            if (LuDataCenter.getInstance().isLogined()){
                AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null, 0, -1, null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        // The trimmed password is passed in two argument slots here, against one
                        // slot in the branch without an account.
                        LuDataCenter.getInstance().updateCameraInfo(null, pwd,pwd, null, mCamModel.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        mDialog.close();
                        loginDevice();
                    }
                };
                task.execute();
            } else {
                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                mDialog.close();
                loginDevice();
            }
        }
    }

    @Override
    public void onLuDialogCancel(int type) {
        if (type == LuDialogType_invalidPassword) {
            mDialog.close();
            // Cancelling the password prompt leaves the screen through the normal teardown.
            willReturnBack();
        }
    }

    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void permissionSucceed() {
        // Only logs; permission is granted but no talk session starts, so the user presses the
        // talk button again.
        LuLog.d(TAG, "permissionSucceed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls one of the annotated methods
        // here.
        LuLiteosLiveviewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void permissionShowRationable(PermissionRequest request) {
        LuLog.d(TAG, "permissionShowRationable");
        // Proceeds straight to the system request without showing a rationale.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void permissionDenied() {
        LuLog.d(TAG, "permissionDenied");
        // Offers to open the app's settings page with request code 3000; Cancel does nothing.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission),
                getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        final int REQUEST_PERMISSION_SETTING = 3000;
                        SettingPageUtils.GoToSetting(LuLiteosLiveviewActivity.this, REQUEST_PERMISSION_SETTING);
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void permissionAskAgain() {
        LuLog.d(TAG, "permissionAskAgain");
        // Same dialog as permissionDenied, because after "never ask again" only the settings page
        // can grant the permission.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission),
                getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
                    @Override
                    public void didClickedOK() {
                        final int REQUEST_PERMISSION_SETTING = 3000;
                        SettingPageUtils.GoToSetting(LuLiteosLiveviewActivity.this, REQUEST_PERMISSION_SETTING);
                    }

                    @Override
                    public void didClickedCancel() {

                    }
                });
    }
}
