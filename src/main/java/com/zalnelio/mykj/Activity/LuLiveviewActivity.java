/*
 * Drives one camera screen that shows live video, either for a single camera or for a saved mosaic
 * of channels, and can switch to remote playback of one channel's recordings. onCreate reads the
 * intent extras, sizes the camera manager's page and builds the views. onResume runs doViewAppear
 * and appearStartVideo, which wait for the camera to come online through the broadcast receiver
 * and then open the streams. Toolbar taps arrive in didSelectedControl, and the flags isLiveView,
 * isListen, isRecording and isAECSpeak decide which actions are allowed. Playback goes from
 * changePlaybackChannel through a background record search and a handler message to the ruler,
 * whose scroll end starts or seeks the stream; doBackAction tears everything down once.
 */
package com.zalnelio.mykj.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.zalnelio.mykj.Activity.Playback.LuRemoteFilesActivity;
import com.zalnelio.mykj.Activity.Settings.LuRootSettingActivity;
import com.zalnelio.mykj.DataCenter.LuCameraManageCenter;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuCloudTimeInfoModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.LuMosaicModel;
import com.zalnelio.mykj.DataCenter.LuPlaybackCenter;
import com.zalnelio.mykj.DisplayManager.LuConnectView;
import com.zalnelio.mykj.DisplayManager.LuDisplayManager;
import com.zalnelio.mykj.DisplayManager.LuDisplayView;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.ConstraintUtil;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuDefaultSetting;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.zalnelio.mykj.View.DateTimeDialog.NumericWheelAdapter;
import com.zalnelio.mykj.View.DateTimeDialog.WheelView;
import com.zalnelio.mykj.View.LuAlbumSegmentBtn;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.zalnelio.mykj.View.LuLandToolView;
import com.zalnelio.mykj.View.LuLinearLayoutButton;
import com.zalnelio.mykj.View.LuLiveBottomPopupView;
import com.zalnelio.mykj.View.LuLiveBottomView;
import com.zalnelio.mykj.View.LuLiveviewActionBar;
import com.zalnelio.mykj.View.LuLiveviewCallingView;
import com.zalnelio.mykj.View.LuPTZControlView;
import com.zalnelio.mykj.View.LuPTZToolView;
import com.zalnelio.mykj.View.LuSelectDeviceDialog;
import com.zalnelio.mykj.View.LuSelectItemDialog;
import com.zalnelio.mykj.View.RullerView.LuRecordControlRulerView;
import com.zalnelio.mykj.View.calendar.CalendarView;
import com.zalnelio.mykj.View.calendar.OnWheelChangedListener;
import com.zalnelio.mykj.View.calendar.UpdateCalendarInterface;
import com.smarx.notchlib.NotchScreenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The screen hosts many view and data-center callbacks at once. PermissionsDispatcher generates
 * LuLiveviewActivityPermissionsDispatcher from this annotation, and it handles the RECORD_AUDIO
 * request used by two-way talk.
 */
@RuntimePermissions
public class LuLiveviewActivity extends LuBasicActivity implements LuLiveBottomView.LuLiveBottomViewCallback, LuPTZToolView.LuPTZToolViewCallback, LuDisplayManager.LuDisplayManagerCallback, LuDataCenter.LuDataCenterInterface, LuLiveBottomPopupView.LuLiveBottomPopupViewCallback, LuPlaybackCenter.LuPlaybackCenterInterface, LuRecordControlRulerView.LuRecordControlRulerViewCallback, LuDisplayView.LuDisplayViewCallback, LuLiveviewActionBar.LuLiveviewActionBarCallback, LuLandToolView.LuLandToolViewCallback, LuPTZControlView.LuPTZControlViewCallback, LuRootSettingActivity.LuRootSettingActivityInterface, LuRemoteFilesActivity.LuRemoteFilesActivityInterface, LuLiveviewCallingView.LuLiveviewCallingViewCallback {

    /**
     * A listener set from outside through the static mInterface. It is told whenever the static
     * mosaic model has been changed here, so that the listener can persist it.
     */
    public static interface LuLiveviewActivityInterface {
        void willUpdateLocalMosaic();
    }

    /**
     * These are the what codes handled in handleMessage on the UI handler. Work that finishes on
     * other threads posts them so that view updates run on the main thread.
     */
    static final int g_save_video_failed_msg = 110;
    static final int g_save_video_succeed_msg = 111;
    static final int g_update_toolviews_msg = 112;
    static final int g_didLoadRecordInfoForDay_msg = 113;
    static final int g_reset_screen_sensor_msg = 114;

    /**
     * This is static, so it outlives the activity. doBackAction clears it, which stops further
     * mosaic-update notifications.
     */
    public static LuLiveviewActivityInterface mInterface = null;

    @BindView(R.id.segment_liveview_btn) View segmentLiveviewBtn;
    @BindView(R.id.segment_playback_btn) View segmentPlaybackBtn;
    @BindView(R.id.bottom_layout) LuLiveBottomView bottomLayout;
    @BindView(R.id.top_tool_layout) LuPTZToolView toolLayout;
    @BindView(R.id.display_layout) LuDisplayManager mDispLayout;
    @BindView(R.id.popup_layout) RelativeLayout popupLayout;
    @BindView(R.id.playback_layout) RelativeLayout playbackLayout;
    @BindView(R.id.ruler_layout) RelativeLayout rulerLayout;
    @BindView(R.id.tv_speed) TextView tv_speed;
    @BindView(R.id.rl_speed) RelativeLayout rl_speed;
    @BindView(R.id.constraintLayout) ConstraintLayout mConstraintLayout;

    LuLandToolView mLandRightView = null;
    LuLandToolView mLandBottomView = null;
    LuLandToolView mLandQualityView = null;
    LuPTZControlView mLandPTZView = null;
    LuLandToolView mLandPTZExpandView = null;
    LuLandToolView mLandSplitView = null;
    LuLiveBottomPopupView mPopupView = null;
    LuRecordControlRulerView mRulerView = null;
    LuDisplayView playbackDisplayView = null;
    LuLiveviewCallingView mCallingView;

    /**
     * This model must be set before the activity is launched without a "devid" extra, because
     * onCreate then reads its pageSize. setupSubviews reads its bindings when isMosaicMode is set.
     */
    public static LuMosaicModel mMosaicModel = null;

    @BindView(R.id.speak_imgview) ImageView speakImgView;
    AnimationDrawable speakAnimation = null;

    LuPlaybackCenter playbackCenter;

    private LuCameraManageCenter mCameraManager = LuCameraManageCenter.getInstance();
    /**
     * This is an absolute time in seconds at which the ruler should be positioned when record info
     * for a day arrives. A value of -1 or less means there is no pending target, and
     * doLoadRecordInfoForDay resets it to -1 once used.
     */
    long willPlaybackTime = -1;
    /**
     * This guard makes doBackAction run only once, although both onPause and explicit back actions
     * reach it.
     */
    boolean isDestroy = false;
    /**
     * While true, the broadcast receiver treats state changes of mCamModel as part of the initial
     * or password-retry connect flow. Once the camera is online it starts video and clears the
     * flag.
     */
    boolean bWaitOnline = false;
    /**
     * This is false until the first ruler scroll end opens a playback stream. While it is false,
     * snapshots, recording and speed changes are refused in playback, and the next scroll end
     * calls playbackStart instead of playbackSeek.
     */
    boolean didOpenPlayback = false;
    boolean isRecording = false;
    boolean isLiveView = true;
    /**
     * This is the channel requested through the "channel" extra. doPlaybackAction uses it only on
     * its first run and then resets it to -1.
     */
    int defaultPlaybackChannel = -1;
    String defaultPlaybackDatetime;
    /**
     * This one-shot flag lets appearStartVideo open streams or enter playback. downloadBtnAction
     * and settingBtnAction set it again so that returning from those screens restarts video.
     */
    boolean needAutoStartVideo = true ;
    boolean isListen = false;
    boolean isMosaicMode;
    boolean _isCallingMode;
    boolean bIgnoreHideTools;
    /**
     * This is the zfp type restored on toolLayout whenever the quality, night or PTZ panel closes.
     * LiteOS V2 devices use 3 instead of 0.
     */
    int defaultZFP = 0;
    /**
     * This is the playback rate shown as "xN". speedBtnAction cycles it 1, 4, 8, and stopPlayback
     * and changePlaybackChannel reset it to 1.
     */
    int _playbackSpeed;
    String spsFilePath;

    boolean _currentDeviceSupportSpeed = false;
    private LuCameraModel mCamModel;
    private Calendar m_calendar = Calendar.getInstance();
    private LuGlobalIntentReceiver mGlobalReceiver = null;
    /**
     * When set, the next onPause is skipped and the flag is cleared. It is set before opening
     * another screen or the permission dialog so that leaving briefly does not tear down streams.
     */
    private boolean ignoreOnStopEvent = false;
    /**
     * This counts connect attempts for a LiteOS V2 camera in the receiver. It starts at 1, so only
     * one automatic retry is made before the failure dialog.
     */
    int connectCount = 0;
    private boolean isLandscape = false;
    boolean isAECSpeak = false;
    /**
     * This is the device whose recording is running, used by startRecord(false) to stop it.
     * handleMessage clears it when the record UI resets.
     */
    private String recordDevID = null;
    private PopupWindow    calendarPopupWindow = null;

    /**
     * A value of -1 in selectHour or selectMinute means the calendar selection was never
     * initialized. showPlaybackCalendar then seeds all the fields from curDateStr and the current
     * clock.
     */
    private int selectYear = -1;
    private int selectMonth = -1;
    private int selectDay = -1;
    int   selectHour = -1;
    int   selectMinute = -1;
    private String selectTime;

    private TextView currentDateText;
    public CalendarView calendarView;
    private TextView time_select_date;

    /**
     * This is the camera whose password prompt is showing. onLuDialogCommit uses it for the
     * entered password, and onLuDialogCancel uses it to decide whether to leave.
     */
    private LuCameraModel mInvalidPasswordCamera = null;
    ConstraintUtil constraintUtil;
    /**
     * This is the binding whose tools and audio are currently applied. updateToolViewsForCamera
     * compares against it before overwriting it, and channel switching in playback sets it.
     */
    LuDisplayBindingInfo curBinding;
    /**
     * These ids tell onLuDialogCommit and onLuDialogCancel which of the two input dialogs produced
     * the result.
     */
    private final int LuDialogType_invalidPassword = 1;
    private final int LuDialogType_mosaic_name = 2;

    @Override
    protected int getContentView() {
        return R.layout.activity_lu_liveview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent extras are read in a fixed order. The camera model, page size and playback
        // date must all be known before setupSubviews binds display views and before
        // playbackCenter is created.
        super.onCreate(savedInstanceState);
        LuBasicApplication.g_enableNotification = false;
        applayCustomActionBar(getString(R.string.liveview_segment_liveview));
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(true);
        Intent intent = getIntent();
        _isCallingMode = intent.getBooleanExtra("isCallingMode", false);
        Bundle bundle = intent.getExtras();
        // spsFilePath, when present and pointing to an existing file, replaces the camera preview
        // image on the incoming-call overlay built by addCallingView.
        spsFilePath = bundle.getString("spsFilePath",null);
        String devID = intent.getStringExtra("devid");
        if (devID != null) {
            // If "devid" is absent or unknown, mCamModel stays null and the screen runs on the
            // static mMosaicModel instead.
            mCamModel = LuDataCenter.getInstance().camModelForDevID(devID);
        }
        defaultPlaybackChannel = intent.getIntExtra("channel", -1);
        isLiveView = intent.getBooleanExtra("isLiveView", true);
        isMosaicMode = intent.getBooleanExtra("isMosaicMode", false);
        defaultPlaybackDatetime = intent.getStringExtra("playbacktime");
        // Without a "playbacktime" extra, playback starts on the current moment, formatted as
        // "yyyy-MM-dd HH:mm:ss" to match the later parse.
        if (defaultPlaybackDatetime == null) {
            defaultPlaybackDatetime = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        }

        playbackCenter = new LuPlaybackCenter(m_context);
        playbackCenter.setCurDatetimeStr(defaultPlaybackDatetime);
        playbackCenter.setInterface(this);

        // The date string is parsed back to milliseconds and divided by 1000. The ruler target is
        // then placed 30 seconds earlier, so a parsed value of 1,000,000 s gives willPlaybackTime
        // 999,970.
        long nowTimestamp = DateUtil.parseStrToDate(defaultPlaybackDatetime, "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
        willPlaybackTime = nowTimestamp - 30;

        m_calendar.setTimeInMillis(System.currentTimeMillis());
        mCameraManager.resetChannel();
        if (mCamModel != null) {
            mCameraManager.addCamera(mCamModel);
            // The camera's channel count is rounded up to the next supported grid size. For
            // example, 1 channel gives 1, 3 gives 4, 7 gives 8, and 12 or more gives 16; a count
            // of 0 also falls into the 1 case.
            if (mCamModel.channelNum <= 1) {
                mCameraManager.updatePageSize(1);
            }else if (mCamModel.channelNum <= 4) {
                mCameraManager.updatePageSize(4);
            }else if (mCamModel.channelNum <= 6) {
                mCameraManager.updatePageSize(6);
            }else if (mCamModel.channelNum <= 8) {
                mCameraManager.updatePageSize(8);
            }else if (mCamModel.channelNum <= 9) {
                mCameraManager.updatePageSize(9);
            }else if (mCamModel.channelNum <= 10) {
                mCameraManager.updatePageSize(10);
            }else {
                mCameraManager.updatePageSize(16);
            }
        } else {
            // In mosaic mode the page size comes from the saved model, so mMosaicModel must not be
            // null here.
            mCameraManager.updatePageSize(mMosaicModel.pageSize);
        }

        // Only LiteOS V2 devices change the idle zfp type. showQualityView, showNightView and
        // willHidePopupView restore this value.
        if (mCamModel != null && mCamModel.isLiteosV2Device()) {
            defaultZFP = 3;
        }
        LuConnectView.g_bEnableAddChannel = true;
        setupSubviews();

        // The receiver listens for the app's own device-state broadcast. From API 26 it is
        // registered with RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered.
        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LuDeviceStateUpdateIntentAction");
        if (Build.VERSION.SDK_INT >= 26 ) {
            m_context.registerReceiver(mGlobalReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver, filter);
        }


        //如果是横屏旋转相机，则Activity也走横屏的View设定。
        int orientation = this.getResources().getConfiguration().orientation;

        // If the activity starts already in landscape, no configuration change will arrive. The
        // landscape layout is therefore applied directly here.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrientation(true);
        }
    }

    @Override
    public void applayCustomActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions( ActionBar.DISPLAY_SHOW_CUSTOM);
            mActionBar = new LuLiveviewActionBar(m_context);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(mActionBar,layoutParams);
            if (Build.VERSION.SDK_INT >= 21) {
                Toolbar parent = (Toolbar) mActionBar.getParent();
                parent.setContentInsetsAbsolute(0, 0);
                actionBar.setElevation(0);
            }
        }
        // Later code casts mActionBar to LuLiveviewActionBar everywhere, so this method must have
        // installed one before setupSubviews runs.
        LuLiveviewActionBar actionBarView = (LuLiveviewActionBar) mActionBar;
        actionBarView.showRefreshBtn(false);
        actionBarView.showSaveBtn(false);
        actionBarView.showChangeChannlBtn(false);
        actionBarView.setTitle(title);
        actionBarView.setInterface(this);
        actionBarView.setBlackBackground();
    }

    @Override
    protected void onResume(){
        // In calling mode the video does not start on resume. It starts only after the user
        // answers through callingAction.
        super.onResume();
        if (_isCallingMode == false) {
            doViewAppear();
        }
        // mIsFirstAppear is cleared only after doViewAppear has read it, so the online wait
        // happens on the first appearance only. In calling mode callingAction clears it.
        if (mIsFirstAppear == true && _isCallingMode == false) {
        mIsFirstAppear = false;
    }
    }

    @Override
    protected void onPause(){
        // Every pause tears the screen down through willReturnBack, unless ignoreOnStopEvent was
        // set just before a deliberate navigation or permission prompt. In that case only the flag
        // is consumed.
        super.onPause();
        LuLog.e(TAG,"onpause.....");
        if (ignoreOnStopEvent) {
            ignoreOnStopEvent = false;
        } else {
            willReturnBack();
        }
    }

    @Override
    protected void onDestroy() {
        // doBackAction may already have unregistered the receiver. The try/catch absorbs the
        // exception a second unregister would raise.
        if (mGlobalReceiver != null) {
            try {
                m_context.unregisterReceiver(mGlobalReceiver);
                mGlobalReceiver = null;
            } catch (Exception e) {
            }
        }
        playbackCenter.destroy();
        super.onDestroy();
    }

    @Override
    public void setupSubviews() {
        // This builds the view state from the fields onCreate filled. It sets up the tool strip
        // and the bottom controls, initializes the display grid with the camera manager's page
        // size, and binds either the mosaic layout or the manager's current devices.
        super.setupSubviews();
        toolLayout.setInterface(this);
        // Every channel starts the quality strip at level 5 until updateToolViewsForCamera applies
        // that channel's stored quality.
        toolLayout.setVideoQuality(5);

        selectLiveviewSegment(true);

        bottomLayout.updateControllers(mCamModel, true);
        bottomLayout.setInterface(this);
        speakAnimation = (AnimationDrawable) speakImgView.getDrawable();

        int pageSize = mCameraManager.pageSize;
        mDispLayout.initialize(m_context, pageSize, 16);
        mDispLayout.setInterface(this);
        if (isMosaicMode) {
            //显示mosaic
            Map<Integer, LuDisplayBindingInfo> binds =  mMosaicModel.bindingInfo();
            // This tracks the smallest bound widget index, so the first filled cell gets focus.
            // For example, keys {5, 2} on a 9-cell page select index 2.
            int viewIndex = pageSize - 1;
            for (Integer key : binds.keySet()) {
                LuDisplayBindingInfo info =  binds.get(key);
                int widgetIndex = key;
                mCameraManager.addChannel(info);
                info.playIndex = mCameraManager.converWidgetIndex2PlayIndex(widgetIndex);
                mCameraManager.sortChannels();
                mDispLayout.bindDevice(info, mDispLayout.displayViewAtIndex(widgetIndex));
                if (widgetIndex < viewIndex) {
                    viewIndex = widgetIndex;
                }
            }
            if (binds.size() > 0) {
                mDispLayout.selectDisplayViewAtIndex(viewIndex);
            }
        } else {
            //显示单个摄像机或多个摄像机
            List<LuDisplayBindingInfo> devs =  mCameraManager.curDevices;
            mDispLayout.bindingDevices(devs);
        }

        // Only a mosaic in live mode can be renamed and refreshed, so the save and refresh buttons
        // appear only here.
        if (isLiveView && isMosaicMode) {
            LuLiveviewActionBar actionBarView = (LuLiveviewActionBar) mActionBar;
            actionBarView.setTitle(mMosaicModel.name);
            actionBarView.showSaveBtn(true);
            actionBarView.showRefreshBtn(true);
        }

        if (_isCallingMode == true) {
            addCallingView() ;
        }
    }

    @Override
    public void willRefreshAction() {
        // The reconnect runs on a worker thread. The loading dialog is closed after a fixed 1500
        // ms whether or not any device has reconnected. The Handler uses the looper of the calling
        // thread, so the close runs there.
        mDialog.showLoad(m_context,null, 0,-1,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LuDataCenter.getInstance().autoReconnectDevices();
            }
        }).start();
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                mDialog.close();
                return false;
            }
        }).sendEmptyMessageDelayed(0, 1500);

    }

    @Override
    public void willChangeChannelAction() {
        // 显示单个摄像机的通道切换
       final List<LuDisplayBindingInfo> deviceArr =  mCameraManager.deviceArr;
       final List<String> dataSoure =  new ArrayList<>();
        for (LuDisplayBindingInfo info : deviceArr) {
            dataSoure.add(info.channelStr());
        }
        // curBinding must already be set, which updateToolViewsForCamera does on first focus, or
        // this lookup has no current value to mark.
        String curChannel = curBinding.channelStr();
        final LuSelectItemDialog.Builder builder = new LuSelectItemDialog.Builder(m_context, getString(R.string.liveview_playback_channel), dataSoure, curChannel, new LuSelectItemDialog.LuSelectItemDialogCallback() {
            @Override
            public void willSelectValue(String name) {
                LuDisplayBindingInfo bindingInfo = playbackCenter.bindInfo;
                LuDisplayBindingInfo selectInfo = deviceArr.get(dataSoure.indexOf(name));
                // Picking the channel already playing back does nothing, so the stream is not
                // restarted.
                if (selectInfo.camModel.devId.equals(bindingInfo.camModel.devId)
                        && selectInfo.channel == bindingInfo.channel) {
                    return;
                }
                int stateIndex = LuDeviceStateCenter.getInstance().stateForDevID(selectInfo.camModel.devId);
                // A device in state 4 gets the password prompt instead of a channel switch, the
                // same rule used by isSupportPlayback and didSelectedControl.
                if (stateIndex == 4) {
                    enterPasswordForCamera(selectInfo.camModel);
                } else {
                    // The old playback is closed and its view cleared before the new channel is
                    // bound. curBinding and the title then follow the new choice.
                    stopPlayback(true);
                    changePlaybackChannel(selectInfo);
                    curBinding = selectInfo;
                    LuLiveviewActionBar actionBarView = (LuLiveviewActionBar) mActionBar;
                    actionBarView.setTitle(curBinding.channelStr());
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void willSaveAction() {
        //mosaic模式的编辑名字
        final List<LuDialog.IptInFo> iptInfos = new ArrayList<>();
        // The current mosaic name is prefilled. onLuDialogCommit with LuDialogType_mosaic_name
        // validates and stores the result.
        iptInfos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.device_mosaic_edit_name_placehold), mMosaicModel.name));
        mDialog.showIpt(m_context, this, LuDialogType_mosaic_name, getString(R.string.device_mosaic_edit_name_title), false, iptInfos);
    }

    @Override
    public void willReturnBack() {
        // Streams are closed before the base class handles the back action.
        doBackAction();
        super.willReturnBack();
    }

    /**
     * This detaches from the data center and listeners, ends any recording, and closes live
     * streams or playback. Recording is stopped first so its file is closed while the stream still
     * runs. Live previews are captured before the streams close.
     */
    private void doBackAction() {
        if (isDestroy) {
            return;
        }
        isDestroy = true;

        LuDataCenter.getInstance().setInterface(null);
        mInterface = null;
        try { m_context.unregisterReceiver(mGlobalReceiver); } catch (Exception ex) {}
        mGlobalReceiver = null;
        if (isRecording) {
            startRecord(false);
        }
        if (isLiveView) {
            snapShotPreviews();
            startVideo(false);
        } else {
            stopPlayback(true);
        }

        // LiteOS V2 devices are connected explicitly by this screen (doViewAppear, the receiver),
        // so they are disconnected explicitly on leaving.
        if (mCamModel != null && mCamModel.isLiteosV2Device()) {
            LuDataCenter.getInstance().disConnectDevice(mCamModel.devId);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // The new orientation decides the layout. The land tool views are created lazily on the
        // first switch to landscape.
        super.onConfigurationChanged(config);
        boolean landscape = (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
        checkScreenOrientation(landscape);
    }

    public void checkScreenOrientation(boolean landscape) {
        // Portrait restores the action bar, navigation image, bottom tools and fullscreen button,
        // and hides the landscape columns. Landscape does the opposite and goes fullscreen. Both
        // paths then close the quality and PTZ panels and rebuild the constraints.
        if (!landscape) {
            LuLog.d(TAG,"default is landscape false");
            isLandscape = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideActionBar(false);
            findViewById(R.id.navigation_imgview).setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_tool_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.fullscreen_btn).setVisibility(View.VISIBLE);
            if (mLandRightView != null) {
                mLandRightView.setVisibility(View.GONE);
                // mLandBottomView is created together with mLandRightView in addLandToolView, so
                // checking one covers both.
                mLandBottomView.setVisibility(View.GONE);
            }
        } else {
            LuLog.d(TAG,"default is landscape true");
            isLandscape = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar(true);
            findViewById(R.id.navigation_imgview).setVisibility(View.GONE);
            findViewById(R.id.bottom_tool_layout).setVisibility(View.GONE);
            findViewById(R.id.fullscreen_btn).setVisibility(View.GONE);
            if (mLandRightView == null) {
                addLandToolView();
            }
            mLandRightView.setVisibility(View.VISIBLE);
            // In playback the right column switches to its playback buttons, and the bottom bar
            // with live controls stays hidden.
            mLandRightView.setPlaybackMode(!isLiveView);
            if (isLiveView) {
                mLandBottomView.setVisibility(View.VISIBLE);
            } else {
                mLandBottomView.setVisibility(View.GONE);
            }
        }
        // The speed button appears only in portrait playback for a device that supports fast
        // playback. In landscape the right column shows the speed instead.
        rl_speed.setVisibility(_currentDeviceSupportSpeed && !isLandscape && !isLiveView ? View.VISIBLE : View.GONE);
        showQualityView(false);
        showPTZView(false);
        relayoutDisplayview();
    }

    public void relayoutDisplayview() {

        // The constraints are rebuilt on every call for whichever layout is active, live display
        // or playback plus ruler. In portrait the video sits below the navigation image with ratio
        // "h,16:10", so a 1080 px width gives a 675 px height. In landscape it fills the parent.
        constraintUtil = new ConstraintUtil(mConstraintLayout);
        ConstraintUtil.ConstraintBegin constraintBegin = constraintUtil.begin();
        if (isLiveView) {
            constraintBegin.clear(R.id.display_layout);
            constraintBegin.Start_toStartOf(R.id.display_layout, R.id.constraintLayout);
            constraintBegin.End_toEndOf(R.id.display_layout, R.id.constraintLayout);
            if (isLandscape) {
                constraintBegin.Top_toTopOf(R.id.display_layout, R.id.constraintLayout);
                constraintBegin.Bottom_toBottomOf(R.id.display_layout, R.id.constraintLayout);
            } else {
                constraintBegin.Top_toBottomOf(R.id.display_layout, R.id.navigation_imgview);
                constraintBegin.setDimensionRatio(R.id.display_layout, "h,16:10");
            }
        } else {
            constraintBegin.clear(R.id.playback_layout);
            constraintBegin.Start_toStartOf(R.id.playback_layout, R.id.constraintLayout);
            constraintBegin.End_toEndOf(R.id.playback_layout, R.id.constraintLayout);
            if (isLandscape) {
                constraintBegin.Top_toTopOf(R.id.playback_layout, R.id.constraintLayout);
                constraintBegin.Bottom_toBottomOf(R.id.playback_layout, R.id.constraintLayout);
            } else {
                constraintBegin.Top_toBottomOf(R.id.playback_layout, R.id.navigation_imgview);
                constraintBegin.setDimensionRatio(R.id.playback_layout, "h,16:10");
            }

            // The ruler keeps full width and a fixed height from general_margin_60. In landscape
            // it overlays the bottom of the video; in portrait it sits under the tool strip.
            constraintBegin.clear(R.id.ruler_layout);
            constraintBegin.Start_toStartOf(R.id.ruler_layout, R.id.constraintLayout);
            constraintBegin.setWidth(R.id.ruler_layout, ViewGroup.LayoutParams.MATCH_PARENT);
            constraintBegin.setHeight(R.id.ruler_layout, (int) getResources().getDimension(R.dimen.general_margin_60));
            if (isLandscape) {
                constraintBegin.Bottom_toBottomOf(R.id.ruler_layout, R.id.constraintLayout);
            } else {
                constraintBegin.Top_toBottomOf(R.id.ruler_layout, R.id.top_tool_layout);

            }
        }
        constraintBegin.commit();
    }

    private void addCallingView() {
        // While the call overlay shows, the normal left button is hidden, so the call must be
        // answered or refused through callingAction.
        LuLiveviewActionBar actionBar = (LuLiveviewActionBar) mActionBar;
        actionBar.showNormalLeftBtn(false);
        String previewPath = null;
        // The overlay image is the passed spsFilePath only if that file still exists. Otherwise,
        // and when no path was passed, it uses the camera's own previewPath.
        if (spsFilePath == null) {
            previewPath = mCamModel.previewPath;
        } else {
            File file = new File(spsFilePath);
            if (file.exists()) {
                previewPath = spsFilePath;
            } else {
                previewPath = mCamModel.previewPath;
            }
        }
        mCallingView = new LuLiveviewCallingView(m_context,previewPath );
        // A 0×0 size with all four sides constrained makes the overlay stretch over the whole
        // constraint layout.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0,0);
        params.topToTop = R.id.constraintLayout;
        params.bottomToBottom = R.id.constraintLayout;
        params.startToStart = R.id.constraintLayout;
        params.endToEnd = R.id.constraintLayout;
        mCallingView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mCallingView.setLayoutParams(params);
        mCallingView.setInterface(this);

        mConstraintLayout.addView(mCallingView);
    }

    private void addLandSplitView() {
        // The split picker (tool type 2) is anchored to the bottom and end of land_right_view, so
        // it must be added after addLandToolView has created that view.
        mLandSplitView = new LuLandToolView(m_context, 2);
        mLandSplitView.setId(R.id.land_split_view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int)getResources().getDimension(R.dimen.general_margin_50));
        params.bottomToBottom = R.id.land_right_view;
        params.endToEnd = R.id.land_right_view;
        mLandSplitView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandSplitView.setLayoutParams(params);
        mLandSplitView.setInterface(this);

        mConstraintLayout.addView(mLandSplitView);
    }

    private void addLandQualityView() {

        // The quality panel (tool type 4) is a full-height column of fixed width pinned to the
        // right edge, where it replaces the right tool column while open.
        mLandQualityView = new LuLandToolView(m_context, 4);
        mLandQualityView.setId(R.id.land_quality_view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int)getResources().getDimension(R.dimen.general_margin_200),0);

        params.topToTop = R.id.constraintLayout;
        params.bottomToBottom = R.id.constraintLayout;
        params.endToEnd = R.id.constraintLayout;
        mLandQualityView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandQualityView.setLayoutParams(params);
        mLandQualityView.setInterface(this);
        mConstraintLayout.addView(mLandQualityView);

        //设定默认的质量
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        int quality = info.camModel.videoQualityForChannel(info.channel);
        mLandQualityView.setVideoQuality(quality);

    }

    private void addLandPTZView() {
        // The landscape PTZ pad is a fixed square placed above land_bottom_view. It also needs its
        // companion expand panel (type 3), a full-height right column.
        mLandPTZView = new LuPTZControlView(m_context, true);
        mLandPTZView.setId(R.id.land_ptz_view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int)getResources().getDimension(R.dimen.general_margin_120),(int)getResources().getDimension(R.dimen.general_margin_120));
        params.bottomToTop = R.id.land_bottom_view;
        params.startToStart = R.id.constraintLayout;
        params.setMargins((int)getResources().getDimension(R.dimen.general_margin_32),0,0,(int)getResources().getDimension(R.dimen.general_margin_16));
        mLandPTZView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandPTZView.setLayoutParams(params);
        mLandPTZView.setInterface(this);
        mConstraintLayout.addView(mLandPTZView);


        mLandPTZExpandView = new LuLandToolView(m_context, 3);
        mLandPTZExpandView.setId(R.id.land_ptz_expand_view);
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams((int)getResources().getDimension(R.dimen.general_margin_200),0);

        params2.topToTop = R.id.constraintLayout;
        params2.bottomToBottom = R.id.constraintLayout;
        params2.endToEnd = R.id.constraintLayout;
        mLandPTZExpandView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandPTZExpandView.setLayoutParams(params2);
        mLandPTZExpandView.setInterface(this);
        mConstraintLayout.addView(mLandPTZExpandView);

    }

    private void addLandToolView() {
        // The right column (type 0) is centred vertically at the right edge. It is created only on
        // the first landscape switch, so it copies the current listen and record states at
        // creation.
        mLandRightView = new LuLandToolView(m_context, 0);
        mLandRightView.setId(R.id.land_right_view);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams((int)getResources().getDimension(R.dimen.general_margin_50),ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd((int)getResources().getDimension(R.dimen.general_margin_30));

        params.topToTop = R.id.constraintLayout;
        params.bottomToBottom = R.id.constraintLayout;
        params.endToEnd = R.id.constraintLayout;
        mLandRightView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandRightView.setLayoutParams(params);
        mLandRightView.setInterface(this);
        mConstraintLayout.addView(mLandRightView);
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
        mLandRightView.setPlaybackMode(!isLiveView);
        // The playback speed shown in landscape starts from the current _playbackSpeed, because a
        // speed change may have happened in portrait.
        mLandRightView.setPlaybackSpeed(_playbackSpeed);

        // The bottom bar (type 1) spans from start to end with a 0 width. Its quality starts from
        // the focused channel's stored value when a view is focused.
        mLandBottomView = new LuLandToolView(m_context, 1);
        mLandBottomView.setId(R.id.land_bottom_view);
        ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(0,(int)getResources().getDimension(R.dimen.general_margin_50));
        params2.setMargins((int)getResources().getDimension(R.dimen.general_margin_30),0,0,(int)getResources().getDimension(R.dimen.general_margin_16));
        params2.startToStart = R.id.constraintLayout;
        params2.bottomToBottom = R.id.constraintLayout;
        params2.endToEnd = R.id.constraintLayout;
        mLandBottomView.setLayoutDirection(mConstraintLayout.getLayoutDirection());
        mLandBottomView.setLayoutParams(params2);
        mLandBottomView.setInterface(this);
        //设定默认的质量
        if (mDispLayout.curDisplayView != null) {
            LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
            int quality = info.camModel.videoQualityForChannel(info.channel);
            mLandBottomView.setVideoQuality(quality);
        }
        mConstraintLayout.addView(mLandBottomView);
    }

    @Override
    public void callingAction(boolean succeed) {
        // The overlay is removed in both outcomes. On success the action bar's back button
        // returns, and doViewAppear runs with mIsFirstAppear still true so the online wait
        // applies. On refusal the screen closes.
        _isCallingMode = false;
        mConstraintLayout.removeView(mCallingView);
        mCallingView = null;

        if (succeed == true) {
            LuLiveviewActionBar actionBar = (LuLiveviewActionBar) mActionBar;
            actionBar.showNormalLeftBtn(true);
            doViewAppear();
            mIsFirstAppear = false;
        } else {
            willReturnBack();
        }
    }

    private void doViewAppear() {
        // Only the first appearance of a single-camera screen waits for the camera. If offline, a
        // connecting dialog stays up, and the receiver, seeing bWaitOnline, calls appearStartVideo
        // once the camera is online. Only LiteOS V2 devices get an explicit connectDevice here.
        if (mIsFirstAppear && mCamModel != null) {
            if (mCamModel.isOnline()) {
                appearStartVideo();
            } else {
                mDialog.showLoad(m_context, null, 0, -1, getString(R.string.global_connecting));
                bWaitOnline = true;
                connectCount = 1;
                if (mCamModel.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                }
            }
        } else {
            appearStartVideo();
        }
    }

    private void appearStartVideo() {
        // Single-channel cameras are asked for their IR-cut, 4G, power and intercom settings
        // according to their features. The replies arrive later in didReceiveNotificationForName.
        List<LuCameraModel> camModels = mCameraManager.allCameras();
        for (LuCameraModel model : camModels) {
            if (model.channelNum == 1) {
                LuLog.d(TAG,"get ircut");
                DevicesManage.getInstance().cmd902(model.devId,"GET /Images/1/IrCutFilter","");
                if (model.is4GDevice()) {
                    DevicesManage.getInstance().cmd902(model.devId,"GET /Network/Interfaces/3/4GCardInfo","");
                }
                if (model.supportPower()) {
                    DevicesManage.getInstance().cmd902(model.devId,"GET /System/PowerConfig","");
                }
                if (model.supportAEC()) {
                    DevicesManage.getInstance().cmd902(model.devId,"GET /System/DeviceIntercomMode","");
                }
            }
        }
        // Streams open only once per needAutoStartVideo. Live video opens on a worker thread,
        // which is why startListen posts its UI changes. Playback is entered on the UI thread
        // because it builds views.
        if (needAutoStartVideo) {
            needAutoStartVideo = false;
            LuDataCenter.getInstance().setInterface(this);
            if (isLiveView) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startVideo(true);
                    }
                }).start();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doPlaybackAction();
                    }
                });
            }
        }
    }

    private void startVideo(boolean open) {
        startVideo(open, null);

    }

    /**
     * Every bound binding not in exceptInfos is opened or closed. willChange2LayoutType passes the
     * current binding so its stream keeps running across a switch to a single view.
     */
    private void startVideo(boolean open, List<LuDisplayBindingInfo> exceptInfos) {
        if (open) {
            List<LuDisplayBindingInfo> infos = mDispLayout.allBindingInfo();
            for (LuDisplayBindingInfo info : infos) {
                if (exceptInfos == null || exceptInfos.contains(info) == false) {
                    doStartVideo(true,info);
                }
            }
            // After opening, listening is restored from the stored global listen setting (device
            // id null). Closing ends listening and AEC talk before the video streams go.
            if (LuDefaultSetting.getListenStateForDevice(m_context,null)) {
                startListen(true);
            }
        } else {
            if (isListen) {
                startListen(false);
            }
            if (isAECSpeak) {
                startAECSpeak(false);
            }
            List<LuDisplayBindingInfo> infos = mDispLayout.allBindingInfo();
            for (LuDisplayBindingInfo info : infos) {
                if (exceptInfos == null || exceptInfos.contains(info) == false) {
                    doStartVideo(false,info);
                }
            }
        }
    }

    private void doStartVideo(boolean open, LuDisplayBindingInfo info) {
        // The identifier combines device id and channel and keys the display views. A stream is
        // opened only when the device is in state 3; otherwise nothing happens and the receiver
        // opens it later through doOnlineStartVideo.
        String identifier = LuCameraModel.identifyForDevid(info.camModel.devId, info.channel);
        if (open) {
            int connectState = LuDeviceStateCenter.getInstance().stateForDevID(info.camModel.devId);
            if (connectState == 3) {
                int quality = info.camModel.videoQualityForChannel(info.channel);
                LuLog.d(TAG,"open video: " + info.camModel.devId + " with channel " + info.channel + " and quality " + quality);
                mDispLayout.playWithIdentify(identifier);
                DevicesManage.getInstance().openVideoStream(info.camModel.devId,info.channel + "",quality + "",null);
            }
        } else {
            LuLog.d(TAG,"close video:" + info.camModel.devId + " with channel " + info.channel);
            DevicesManage.getInstance().closeVideoStream(info.camModel.devId,info.channel + "");
            mDispLayout.stopWithIdentify(identifier, 2);
            mDispLayout.updatePlayStateForCamera(info.camModel,info.channel);
        }
    }

    /**
     * 打开/关闭监听
     * @param listen true=打开监听
     */
    private void doStartListen(boolean listen,LuDisplayBindingInfo info) {
        // During AEC talk, listening only toggles remoteSpeakNotPlay: true when muting, false when
        // playing. Otherwise live mode opens or closes the channel's audio stream, and both modes
        // switch the audio decoder. Playback also calls playAudioClose, with false when listening
        // starts and true when it stops.
        if (listen) {
            if (isAECSpeak) {
                DevicesManage.getInstance().remoteSpeakNotPlay(false);
            } else {
                if (isLiveView) {
                    DevicesManage.getInstance().openAudioStream(info.camModel.devId, info.channel + "");
                }
                simpleStartListen(info.camModel.devId, true);
                if (!isLiveView) {
                    DevicesManage.getInstance().playAudioClose(info.camModel.devId, info.channel + "", false);
                }
            }
        } else {
            if (isAECSpeak) {
                DevicesManage.getInstance().remoteSpeakNotPlay(true);
            } else {
                if (isLiveView) {
                    DevicesManage.getInstance().closeAudioStream(info.camModel.devId, info.channel + "");
                }
                simpleStartListen(info.camModel.devId, false);
                if (!isLiveView) {
                    DevicesManage.getInstance().playAudioClose(info.camModel.devId, info.channel + "", true);
                }
            }
        }
    }

    private void startListen(boolean listen) {
        // Nothing happens if the state would not change or if there is no binding to apply it to.
        // In that case isListen is not updated either.
        if (isListen == listen) {
            return;
        }
        LuDisplayBindingInfo bindInfo = null;
        if (isLiveView) {
            if (mDispLayout.curDisplayView != null) {
                bindInfo = mDispLayout.curDisplayView.bindingInfo;
            }
        } else {
            bindInfo = playbackDisplayView.bindingInfo;
        }
        if (bindInfo == null) {
            return;
        }
        isListen = listen;
        doStartListen(isListen, bindInfo);
        // The selection icons update on the UI thread because startVideo(true), and thus this
        // method, can run on the worker thread from appearStartVideo.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isListen) {
                    bottomLayout.selectController("g_listenIdentifier");
                    if (mLandRightView != null) {
                        mLandRightView.selectController("g_listenIdentifier");
                    }
                } else {
                    bottomLayout.deSelectController("g_listenIdentifier");
                    if (mLandRightView != null) {
                        mLandRightView.deSelectController("g_listenIdentifier");
                    }
                }
            }
        });
    }

    private void simpleStartListen(String devid, boolean listen)
    {
        if (listen) {
            LuLog.d(TAG,"openAudioDecode simpleStartListen true");
            DevicesManage.getInstance().openAudioDecode(devid);
        } else {
            LuLog.d(TAG,"openAudioDecode simpleStartListen false");
            DevicesManage.getInstance().closeAudioDecode(devid);
        }
    }

    void startAECSpeak(boolean speak) {
        if (isAECSpeak == speak) {
            return;
        }
        // Without RECORD_AUDIO the method requests it and returns without toggling, so the user
        // must tap again after granting. ignoreOnStopEvent keeps the permission dialog's pause
        // from closing the screen.
        if (speak && LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
            ignoreOnStopEvent = true;
            LuLiveviewActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
            return;
        }
        LuDisplayBindingInfo bindInfo = null;
        if (mDispLayout.curDisplayView != null) {
            bindInfo = mDispLayout.curDisplayView.bindingInfo;
        }
        isAECSpeak = speak;
        doStartAECSpeak(isAECSpeak, bindInfo);
        if (isAECSpeak) {
            bottomLayout.selectController("g_speakAECIdentifier");
            if (mLandRightView != null) {
                mLandRightView.selectController("g_speakAECIdentifier");
            }
        } else {
            bottomLayout.deSelectController("g_speakAECIdentifier");
            if (mLandRightView != null) {
                mLandRightView.deSelectController("g_speakAECIdentifier");
            }
        }
    }

    void doStartAECSpeak(boolean speak,LuDisplayBindingInfo info) {
        // Starting full-duplex talk closes channel 0's normal audio stream, starts talk on channel
        // 0 and opens the remote speak stream. Remote audio is muted unless listening. Stopping
        // reverses this and, if listening, reopens audio through doStartListen; isAECSpeak is
        // already false there, so the non-AEC path runs.
        if (speak) {
            DevicesManage.getInstance().closeAudioStream(info.camModel.devId, "0");
            DevicesManage.getInstance().startTalkByChannel(info.camModel.devId, 0);
            DevicesManage.getInstance().speak(info.camModel.devId, "start");
            DevicesManage.getInstance().openRemoteSpeakStream(info.camModel.devId, 1, true);
            DevicesManage.getInstance().remoteSpeakNotPlay(!isListen);

        } else {
            DevicesManage.getInstance().stopTalkByChannel(info.camModel.devId, 0);
            DevicesManage.getInstance().speak(info.camModel.devId, "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(info.camModel.devId, isListen);
            if (isListen) {
                doStartListen(true,info);
            }
        }
    }

    //关闭当前视频
    private void closeCurrentChannel()
    {
        // Recording, listening and talk are ended before the current channel's stream closes. The
        // channel is then removed from the manager and its view cleared. The mosaic model is
        // resaved so the empty cell persists.
        if (isLiveView && mDispLayout.curDisplayView == null) {
            showMessage(m_context, getString(R.string.liveview_need_select_window));
            return;
        }
        if (isRecording) {
            startRecord(false);
        }
        if (isListen) {
            startListen(false);
        }
        if (isAECSpeak) {
            startAECSpeak(false);
        }
        doStartVideo(false, mDispLayout.curDisplayView.bindingInfo);
        mCameraManager.delChannel(mDispLayout.curDisplayView.bindingInfo);
        mDispLayout.clearCurrentBindingInfo();
        saveMosaicWithoutAlias();

    }

    void doOnlineStartVideo(final LuCameraModel model) {
        // This is called when a camera comes back online. It repeats the settings queries, then
        // reopens every channel of that camera still bound on screen.
        if (model.channelNum == 1) {
            DevicesManage.getInstance().cmd902(model.devId,"GET /Images/1/IrCutFilter","");
            if (model.is4GDevice()) {
                DevicesManage.getInstance().cmd902(model.devId,"GET /Network/Interfaces/3/4GCardInfo","");
            }
            if (model.supportPower()) {
                DevicesManage.getInstance().cmd902(model.devId,"GET /System/PowerConfig","");
            }
            if (model.supportAEC()) {
                DevicesManage.getInstance().cmd902(model.devId,"GET /System/DeviceIntercomMode","");
            }
        }
        for (int channel = 0; channel < model.channelNum; ++channel)
        {
            String identifier = LuCameraModel.identifyForDevid(model.devId, channel);
            LuDisplayBindingInfo info = mDispLayout.bindInfoForIdentify(identifier);
            if (info != null) {
                int quality = info.camModel.videoQualityForChannel(info.channel);
                LuLog.d(TAG,"open video: " + info.camModel.devId + " with channel " + info.channel + " and quality " + quality);
                mDispLayout.playWithIdentify(identifier);
                DevicesManage.getInstance().openVideoStream(info.camModel.devId, info.channel + "", quality + "", null);

                // If listening was kept for the focused channel and the device's stored listen
                // setting is on, isListen is cleared first. Otherwise startListen's equality check
                // would return early without resending the audio commands.
                if (isListen && LuDefaultSetting.getListenStateForDevice(m_context, model.devId) && mDispLayout.curDisplayView.bindingInfo == info
                ) {
                    isListen = false;
                    startListen(true);
                }
            }
        }
    }

    void doOfflineStopVideo(LuCameraModel model) {
        // This is called when a camera drops offline. Streams of its bound channels are closed and
        // their views stopped, but the bindings stay so doOnlineStartVideo can reopen them.
        for (int channel = 0; channel < model.channelNum; ++channel)
        {
            String identifier = LuCameraModel.identifyForDevid(model.devId, channel);
            LuDisplayBindingInfo info = mDispLayout.bindInfoForIdentify(identifier);
            if (info != null) {
                // Listening on the focused channel is stopped, and then isListen and the icons are
                // set back to on. This keeps the user's choice so that doOnlineStartVideo restores
                // audio when the camera returns.
                if (isListen && mDispLayout.curDisplayView.bindingInfo == info) {
                    startListen(false);
                    isListen = true;
                    if (mLandBottomView != null) {
                        mLandBottomView.selectController("g_listenIdentifier");
                    }
                    if (mLandRightView != null) {
                        mLandRightView.selectController("g_listenIdentifier");
                    }

                }
                if (isAECSpeak && mDispLayout.curDisplayView.bindingInfo == info) {
                    startAECSpeak(false);
                }
                DevicesManage.getInstance().closeVideoStream(info.camModel.devId,info.channel + "");
                mDispLayout.stopWithIdentify(identifier, 2);
            }
        }
    }

    public void stopPlayback(boolean clear) {
        // Listening stops even when no playback channel is bound. With clear false the last frame
        // stays visible, which the calendar uses when jumping to a new time. Resetting
        // didOpenPlayback makes the next ruler scroll end call playbackStart again.
        if (isListen) {
            startListen(false);
        }
        if (playbackCenter.bindInfo == null) {
            return;
        }
        DevicesManage.getInstance().playbackClose(playbackCenter.bindInfo.camModel.devId,playbackCenter.bindInfo.channel);
        if (clear) {
            playbackDisplayView.stopVideo();
            playbackDisplayView.clearVideo();
        }

        _playbackSpeed = 1;
        didOpenPlayback = false;
        tv_speed.setText("x"+_playbackSpeed);
        if (mLandRightView != null) {
            mLandRightView.setPlaybackSpeed(_playbackSpeed);
        }
    }

    public void pausePlayback(boolean pause) {
        // Audio decoding follows the pause state when listening. The decoder is stopped while
        // paused and restarted on resume, so audio does not continue over a frozen picture.
        LuDisplayBindingInfo bindInfo = playbackCenter.bindInfo;
        if (bindInfo == null) {
            return;
        }
        DevicesManage.getInstance().playbackPauseControl(bindInfo.camModel.devId, pause);
        if (pause) {
            if (isListen) {
                simpleStartListen(bindInfo.camModel.devId, false);
            }
            bottomLayout.selectController("g_pauseIdentifier");
        } else {
            if (isListen) {
                simpleStartListen(bindInfo.camModel.devId, true);
            }
            bottomLayout.deSelectController("g_pauseIdentifier");
        }
    }

    private void saveMosaicWithoutAlias() {
        // This writes the grid's current bindings and page size into the static mosaic model
        // without touching its name. It then notifies the listener so the change is stored.
        if (mMosaicModel == null) {
            return;
        }
        Map<Integer, LuDisplayBindingInfo> binds = mDispLayout.allBindingDict();
        mMosaicModel.pageSize = mCameraManager.pageSize;
        mMosaicModel.updateBindingInfo(binds);
        if (mInterface != null) {
            mInterface.willUpdateLocalMosaic();
        }
    }

    public void changePlaybackChannel(LuDisplayBindingInfo bindInfo) {
        // Live streams are closed and isLiveView is cleared before the new channel is bound to the
        // playback view. The channel button shows only when the manager knows more than one
        // channel.
        mDialog.showLoad(m_context,null, 0,-1,null);
        LuLog.d(TAG,"record_list will load....");
        startVideo(false);
        isLiveView = false;
        playbackCenter.setBindInfo(bindInfo);
        playbackDisplayView.setBindingInfo(bindInfo);
        playbackDisplayView.resumeVideo();
        playbackDisplayView.playVideo();
        playbackDisplayView.setPlaybackStatus(0);
        didOpenPlayback = false;

        LuLiveviewActionBar acttionView = (LuLiveviewActionBar) mActionBar;
        acttionView.setTitle(bindInfo.channelStr());
        acttionView.showChangeChannlBtn(mCameraManager.deviceArr.size() > 1);

        // Speed always restarts at x1 for a newly chosen channel. The speed button shows only if
        // the device supports fast playback and the screen is in portrait.
        _playbackSpeed = 1;
        _currentDeviceSupportSpeed = bindInfo.camModel.supportFastPlayback();
        rl_speed.setVisibility(_currentDeviceSupportSpeed && !isLandscape ? View.VISIBLE : View.GONE);
        tv_speed.setText("x"+_playbackSpeed);
        if (mLandRightView != null) {
            mLandRightView.setPlaybackSpeed(_playbackSpeed);
        }

        // The record search runs on a worker thread for the date already chosen, or for today if
        // none is set. Its result returns through didLoadRecordInfoForDay, which also closes the
        // loading dialog opened above.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (playbackCenter.curDateStr != null) {
                    playbackCenter.searchRecordInfoForDay(playbackCenter.curDateStr);
                } else {
                    playbackCenter.searchRecordInfoToday();
                }
            }
        }).start();
    }

    private void doSnapshotAction() {
        // Live mode uses the focused view, playback the playback view. In playback a snapshot is
        // refused until a stream has actually been opened.
        LuDisplayBindingInfo bindInfo = null;
        if (isLiveView) {
            bindInfo = mDispLayout.curDisplayView.bindingInfo;
        } else {
            bindInfo = playbackDisplayView.bindingInfo;
            if (!didOpenPlayback) {
                showMessage(m_context, getString(R.string.hw_device_record_cut_out_screen_fail));
                return;
            }
        }
        String pathDirectory = LuFileManager.IMAGE_FILE_PATH;
        String shortDateString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyyMMdd_HHmmss.SSS");
        // The file name packs device id, millisecond time, two-digit channel and alias, e.g.
        // "A1*MOV_<time>_CH03_Door.jpg" for channel 3 of a camera aliased Door. The same pattern
        // with a ".prv" suffix is used for recordings.
        final String filePath = LuFileManager.appendingPathComponent(pathDirectory, String.format(Locale.ENGLISH,"%s*MOV_%s_CH%02d_%s.jpg",bindInfo.camModel.devId, shortDateString,bindInfo.channel,bindInfo.camModel.camAlias));
        String curIdentify = LuCameraModel.identifyForDevid(bindInfo.camModel.devId, bindInfo.channel);
        Bitmap bm = null;
        if (isLiveView) {
            bm = mDispLayout.getBitmap(curIdentify);
        } else {
            bm = playbackDisplayView.getBitmap();
        }
        // Only when a frame could be grabbed is the file written and registered in the local-file
        // database with kind 0. Recordings register with 1, so the album can tell them apart.
        if (bm != null) {
            LuFileManager.saveBitmap(bm,filePath);
            LuLocalFileModel fileModel = new LuLocalFileModel(filePath, bindInfo.camModel.devId, 0, null);
            LuLocalFileSQLiteOpenHelper sqlHelper = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
            sqlHelper.insertModel(fileModel);
            showMessage(m_context, getString(R.string.liveview_snapshot_ok));
        }else {
            showMessage(m_context, getString(R.string.hw_device_record_cut_out_screen_fail));
        }
    }

    private void startRecord(final boolean start) {
        if (start) {
            // start record
            if (isRecording) {
                // isRecording is cleared only by the conversion callbacks, not by stopping, so a
                // new recording is refused with "converting" until the previous file finishes.
                showMessage(m_context, getString(R.string.record_converting));
                return;
            }
            // Playback recording needs an open stream, so it is refused until the ruler has
            // started playback.
            if (!isLiveView && !didOpenPlayback) {
                showMessage(m_context, getString(R.string.hw_device_record_video_fail));
                return;
            }
            showQualityView(false);
            isRecording = true;
            final LuDisplayBindingInfo info;
            if (isLiveView) {
                info = mDispLayout.curDisplayView.bindingInfo;
                mDispLayout.setRecordState(true);
            } else {
                info = playbackDisplayView.bindingInfo;
                playbackDisplayView.setRecordState(true);
            }

            String pathDirectory = LuFileManager.VIDEO_FILE_PATH;
            String shortDateString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyyMMdd_HHmmss");
            final String filePath = LuFileManager.appendingPathComponent(pathDirectory, String.format(Locale.ENGLISH,"%s*MOV_%s_CH%02d_%s.prv",info.camModel.devId, shortDateString,info.channel,info.camModel.camAlias));
            // The library records to the .prv path and later reports the converted MP4 through
            // OnMp4ConvertOver. The callbacks may come after the screen closed, so the failure
            // path posts to the UI handler only while not destroyed.
            DevicesManage.getInstance().startRecord(info.camModel.devId, info.channel, filePath, true,
                    new OnMp4ConvertOver() {

                        @Override
                        public void onFail() {
                            LuLog.d(TAG,"record onFail");
                            if (!isDestroy)
                                mUIHandler.sendEmptyMessage(g_save_video_failed_msg);
                            isRecording = false;
                        }

                        @Override
                        public void onSuccess(String mp4path) {
                            LuLog.d(TAG,"record onSuccess: " + mp4path);
                            // The camera is taken from info: recordDevID is cleared when the record UI
                            // resets, which can come before the conversion finishes.
                            LuLocalFileModel fileModel = new LuLocalFileModel(mp4path, info.camModel.devId, 1, null);
                            // Only a successful conversion adds the MP4 path to the local-file
                            // database. A failure leaves nothing registered.
                            LuLocalFileSQLiteOpenHelper sqlHelper = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
                            sqlHelper.insertModel(fileModel);
                            isRecording = false;
                        }

                        @Override
                        public void onProgress(int progressValue) {
                            LuLog.d(TAG,"record onProgress: " + progressValue);
                        }
                    });
            // The device is asked for an immediate key frame so the recording can start decoding
            // at once. Its channel path is 1-based, so channel 0 becomes
            // "/System/1/RemoteForceIFrame".
            String remoteForceIframe = "PUT /System/" + (info.channel + 1) + "/RemoteForceIFrame";
            DevicesManage.getInstance().cmd902(info.camModel.devId, remoteForceIframe, "");

            recordDevID = info.camModel.devId;
            bottomLayout.selectController("g_recIdentifier");
            if (mLandRightView != null) {
                mLandRightView.selectController("g_recIdentifier");
            }
        } else {
            // end record
            if (recordDevID != null) {
                // Stopping closes the device's recording and resets the record UI at once through
                // g_save_video_succeed_msg. The finished MP4 is registered later in onSuccess.
                DevicesManage.getInstance().stopRecord(recordDevID);
            }
            if (!isDestroy) {
                mUIHandler.sendEmptyMessage(g_save_video_succeed_msg);
            }
        }
    }

    /**
     * The landscape split picker is created on first show and afterwards only toggled visible or
     * gone.
     */
    private void showLandMultiView(boolean show) {
        if (!show) {
            if (mLandSplitView != null) {
                mLandSplitView.setVisibility(View.GONE);
            }
        } else {
            if (mLandSplitView == null) {
                addLandSplitView();
            }
            mLandSplitView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The quality, night and PTZ panels exclude one another. Opening quality closes PTZ and the
     * split picker, switches the tool strip to zfp 1 and deselects the night and PTZ buttons.
     * Closing restores defaultZFP. In landscape the quality column takes the place of the right
     * tool column.
     */
    private void showQualityView(boolean show) {
        if (!show) {
            toolLayout.setZfpType(defaultZFP);
            bottomLayout.deSelectController("g_qualityIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.deSelectController("g_qualityIdentifier");
            }
            if (mLandQualityView != null) {
                mLandQualityView.setVisibility(View.GONE);
            }
            if (isLandscape) {
                if (mLandRightView != null) {
                    mLandRightView.setVisibility(View.VISIBLE);
                }
            }

        } else {
            showPTZView(false);
            showLandMultiView(false);
            toolLayout.setZfpType(1);
            bottomLayout.selectController("g_qualityIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.selectController("g_qualityIdentifier");
            }
            if (isLandscape) {

                if (mLandQualityView == null) {
                    addLandQualityView();
                }
                mLandQualityView.setVisibility(View.VISIBLE);
                if (mLandRightView != null) {
                    mLandRightView.setVisibility(View.GONE);
                }
            }
            bottomLayout.deSelectController("g_nightIdentifier");
            bottomLayout.deSelectController("g_ptzIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.deSelectController("g_ptzIdentifier");
            }
            popupLayout.setVisibility(View.GONE);
            mDispLayout.setEnablePTZ(false);
        }
    }

    /**
     * Opening the night panel loads the focused camera's available modes and maps its current mode
     * to a tool-strip index: "NormalMode" 0, "color" 1, "intelligent" 2. An unknown mode leaves
     * the previous index. It also closes the other panels' selections and PTZ.
     */
    private void showNightView(boolean show) {
        if (!show) {
            toolLayout.setZfpType(defaultZFP);
            bottomLayout.deSelectController("g_nightIdentifier");
        } else {
            LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
            if (info.camModel.ircutModel != null) {
                toolLayout.setNightModeArr(info.camModel.ircutModel.nightModeArr());
                String curMode = info.camModel.ircutModel.nightMode();
                if (curMode.equals("NormalMode")) {
                    toolLayout.setNightMode(0);
                } else if (curMode.equals("color")) {
                    toolLayout.setNightMode(1);
                } else if (curMode.equals("intelligent")) {
                    toolLayout.setNightMode(2);
                }
            }
            toolLayout.setZfpType(2);
            bottomLayout.selectController("g_nightIdentifier");
            bottomLayout.deSelectController("g_qualityIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.deSelectController("g_qualityIdentifier");
            }
            bottomLayout.deSelectController("g_ptzIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.deSelectController("g_ptzIdentifier");
            }
            popupLayout.setVisibility(View.GONE);
            mDispLayout.setEnablePTZ(false);
        }
    }

    /**
     * Closing PTZ hides its popup and disables PTZ gestures on the display. Opening closes the
     * quality and split panels. In landscape it creates or shows the joystick and expand panel in
     * place of the right column, then points every PTZ view at the focused channel.
     */
    private void showPTZView(boolean show) {
        if (!show) {
            willHidePopupView();
            mDispLayout.setEnablePTZ(false);
            if (mLandPTZView != null) {
                mLandPTZView.setVisibility(View.GONE);
            }
            if (mLandPTZExpandView != null) {
                mLandPTZExpandView.setVisibility(View.GONE);
            }
            if (isLandscape) {
                if (mLandRightView != null) {
                    mLandRightView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            showQualityView(false);
            showLandMultiView(false);
            bottomLayout.deSelectController("g_qualityIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.deSelectController("g_qualityIdentifier");
            }
            bottomLayout.deSelectController("g_nightIdentifier");
            bottomLayout.selectController("g_ptzIdentifier");
            if (mLandBottomView != null) {
                mLandBottomView.selectController("g_ptzIdentifier");
            }
            if (isLandscape) {
                if (mLandPTZView == null) {
                    addLandPTZView();
                }
                mLandPTZView.setVisibility(View.VISIBLE);
                mLandPTZExpandView.setVisibility(View.VISIBLE);
                if (mLandRightView != null) {
                    mLandRightView.setVisibility(View.GONE);
                }
            }
            if (mLandPTZExpandView != null) {
                mLandPTZExpandView.setBindingInfo(mDispLayout.curDisplayView.bindingInfo);
            }
            if (mLandBottomView != null) {
                mLandBottomView.setBindingInfo(mDispLayout.curDisplayView.bindingInfo);
            }
            // The portrait popup is built once for the first channel, then only rebound, so later
            // channels reuse the same view.
            if (mPopupView == null) {
                mPopupView = new LuLiveBottomPopupView(m_context, mDispLayout.curDisplayView.bindingInfo);
                popupLayout.addView(mPopupView);
                mPopupView.setInterface(this);
            } else {
                mPopupView.setBindingInfo(mDispLayout.curDisplayView.bindingInfo);
            }
            popupLayout.setVisibility(View.VISIBLE);
            mDispLayout.setEnablePTZ(true);
        }
    }

    public void showPlaybackCalendar() {
        // On the first open, the selection is seeded from curDateStr ("yyyy-MM-dd": characters 0–4
        // year, 5–7 month, 8–10 day) and from the current clock for hour and minute. Later opens
        // keep the user's last picks.
        if (selectHour == -1 || selectMinute == -1) {
            LuLog.d(TAG, "curDateStr = " + playbackCenter.curDateStr);
            selectYear = Integer.parseInt(playbackCenter.curDateStr.substring(0, 4));
            selectMonth = Integer.parseInt(playbackCenter.curDateStr.substring(5, 7));
            selectDay = Integer.parseInt(playbackCenter.curDateStr.substring(8, 10));
            selectTime = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "HH:mm");
            selectHour = Integer.parseInt(selectTime.substring(0, 2));
            selectMinute = Integer.parseInt(selectTime.substring(3, 5));
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_remote_playback, null);
        currentDateText = view.findViewById(R.id.cur_date_textview);
        calendarView = view.findViewById(R.id.calendarview);
        String curDateStr = playbackCenter.curDateStr;
        // The header shows "yyyy-MM" from the same playback date, and the calendar opens on that
        // day with the month passed minus one.
        String curYearMonth = String.format(Locale.ENGLISH, "%s-%s", curDateStr.substring(0, 4), curDateStr.substring(5, 7));
        currentDateText.setText(curYearMonth);
        int curYear = Integer.parseInt(curDateStr.substring(0, 4));
        int curMonth = Integer.parseInt(curDateStr.substring(5, 7));
        int curDay = Integer.parseInt(curDateStr.substring(8, 10));
        calendarView.setInitSelectedCalender(curYear, curMonth - 1, curDay);
        // When the visible month changes, the record dots are cleared. If the month was never
        // searched, a search from its first day is started and didLoadRecordInfoForMonth paints it
        // later. Otherwise each '1' at index i of the cached string marks day i+1, so "0110" marks
        // days 2 and 3.
        calendarView.setUpdateCalendarInterface(new UpdateCalendarInterface() {
            @Override
            public void updateCalendar(int year, int month) {
                selectYear = year;
                selectMonth = month;
                LuLog.d(TAG," update calendar year " + year + " month " + month);
                calendarView.mRecordTimeInfo.nDayBits.clear();
                String yearAndMonth = String.format(Locale.ENGLISH, "%04d-%02d",year,month);
                if (!playbackCenter.hasLoadDataForMonth(yearAndMonth)) {
                    playbackCenter.searchRecordInfoForMonth(yearAndMonth + "-01");
                } else {
                    String validStr = playbackCenter.validDateDictM.get(yearAndMonth);
                    for (int i = 0, len = validStr.length(); i < len; ++i) {
                        String v = validStr.substring(i, i + 1);
                        if ("1".equals(v)) {
                            calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                        }
                    }
                    calendarView.mRecordTimeInfo.nYear = year;
                    calendarView.mRecordTimeInfo.nMonth = month;
                    calendarView.updateCalendar();
                }
            }

            @Override
            public void selectDay(int year, int month, int day, boolean bHasRecord) {
                selectYear = year;
                selectMonth = month;
                selectDay = day;
                LuLog.d(TAG,"select year " + year + " month " + month + " day " + day + " isrecord " + bHasRecord);
            }
        });

        setCalendarUpListeners(view);
        initTimePickerData(view);

        // The popup is focusable, so it takes touches until dismissed. The dismiss listener clears
        // the reference, so another open builds a fresh popup.
        calendarPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        calendarPopupWindow.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        calendarPopupWindow.setBackgroundDrawable(dw);
        calendarPopupWindow.setAnimationStyle(R.style.lu_popwindow_anim_style);
        calendarPopupWindow.showAtLocation(this.segmentPlaybackBtn, Gravity.BOTTOM, 0, 0);

        calendarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                calendarPopupWindow = null;
            }
        });
    }

    private void setCalendarUpListeners(View contentView) {
        // Month navigation and "today" delegate to the calendar view, which returns the new header
        // text shown here.
        contentView.findViewById(R.id.prev_month_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDateText.setText(calendarView.setPrevViewMonthItem());
            }
        });
        contentView.findViewById(R.id.next_month_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDateText.setText(calendarView.setNextViewMonthItem());
            }
        });
        contentView.findViewById(R.id.today_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDateText.setText(calendarView.setTodayViewItem());
            }
        });
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarPopupWindow != null) {
                    calendarPopupWindow.dismiss();
                    calendarPopupWindow = null;
                }
            }
        });
        contentView.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked day and time are joined and converted to whole seconds in
                // willPlaybackTime. An open stream is closed without clearing its frame, then
                // reopened when the ruler settles on the new position.
                final String strDate = String.format(Locale.ENGLISH, "%04d-%02d-%02d",selectYear,selectMonth,selectDay);
                String strTime = String.format(Locale.ENGLISH,"%02d:%02d:00", selectHour, selectMinute);
                boolean didLoad = playbackCenter.hasLoadDataForDay(strDate);
                if (didOpenPlayback) {
                    stopPlayback(false);
                    playbackDisplayView.setPlaybackStatus(0);
                }
                Date date = DateUtil.parseStrToDate(String.format(Locale.ENGLISH,"%s %s", strDate,strTime), "yyyy-MM-dd HH:mm:ss");
                willPlaybackTime = date.getTime() /  1000;
                LuLog.d(TAG,"willPlaybackTime " + willPlaybackTime);
                // For an already loaded day, the ruler is positioned directly at the offset from
                // curDateBaseTimeInterval, e.g. 30,600 s when that base lies 8.5 hours before the
                // pick. Otherwise the day is searched on a worker thread and
                // doLoadRecordInfoForDay applies willPlaybackTime.
                if (didLoad) {
                    playbackCenter.setCurDateStr(strDate);
                    mRulerView.setRecordInfoArr(playbackCenter.videoInfoDictM.get(strDate), (int) (willPlaybackTime - playbackCenter.curDateBaseTimeInterval));
                } else {
                    mDialog.showLoad(m_context,null, 0,-1,null);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playbackCenter.searchRecordInfoForDay(strDate);
                        }
                    }).start();
                }
                if (calendarPopupWindow != null) {
                    calendarPopupWindow.dismiss();
                    calendarPopupWindow = null;
                }
            }
        });
    }

    private void initTimePickerData(View contentView) {
        // The label shows the selection as formatted by PowerDateUtils, and the wheels keep it in
        // step as they turn.
        time_select_date = contentView.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
        time_select_date.setText(selectTime);

        WheelView hour = contentView.findViewById(R.id.hour);
        // Both adapters start at 0, so a wheel's item index equals its value. selectHour 9 selects
        // the item showing 9, and cyclic wheels wrap 23 to 0 and 59 to 0.
        hour.setViewAdapter(new NumericWheelAdapter(0, 23));
        hour.setCyclic(true);
        hour.setLabel(getString(R.string.global_hour_simple));

        hour.setCurrentItem(selectHour);
        hour.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                selectHour = newValue;
                selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
                time_select_date.setText(selectTime);

            }
        });
        WheelView mins = contentView.findViewById(R.id.minute);
        mins.setVisibility(View.VISIBLE);
        mins.setViewAdapter(new NumericWheelAdapter(0, 59));
        mins.setCyclic(true);
        mins.setLabel(getString(R.string.global_minute_simple));
        mins.setCurrentItem(selectMinute);
        mins.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectMinute = newValue;
                selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
                time_select_date.setText(selectTime);
            }
        });
    }

    @OnClick(R.id.rl_speed)
    public void speedBtnAction(View sender) {
        // Speed changes need an open playback stream. The cycle is 1→4→8→1; any other value, such
        // as one set by didControlPlaybackSpeed for other rates, is sent unchanged.
        if (!didOpenPlayback) {
            return;
        }
        LuDisplayBindingInfo info = playbackDisplayView.bindingInfo;
        if (info == null) {
            return;
        }
        if (_playbackSpeed == 1) {
            _playbackSpeed = 4;
        } else if (_playbackSpeed == 4) {
            _playbackSpeed = 8;
        } else if (_playbackSpeed == 8) {
            _playbackSpeed = 1;
        }
        // The device gets the new speed with the current position, written as the date without
        // dashes plus the ruler's time text, e.g. "yyyyMMdd HH:mm:ss". Its reply
        // RET_PLAYBACK_SPEED is handled in didReceiveNotificationForName.
        String datetime = playbackCenter.curDateStr.replace("-", "") + " " + mRulerView.mTimeTextView.getText().toString();
        LuLog.d(TAG,"sendPlayBackSpeed: " + _playbackSpeed + " strDate: " + datetime);
        DevicesManage.getInstance().playbackSpeed(info.camModel.devId, _playbackSpeed, datetime);
        tv_speed.setText("x"+_playbackSpeed);
        if (mLandRightView != null) {
            mLandRightView.setPlaybackSpeed(_playbackSpeed);
        }
    }

    @OnClick(R.id.fullscreen_btn)
    public void fullscreenBtnAction(View sender) {
        // Fullscreen is a landscape orientation request. onConfigurationChanged then switches the
        // layout through checkScreenOrientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @OnClick(R.id.segment_liveview_btn)
    public void liveviewAction(View sender) {
        // Returning to live from playback is ignored when already live. If the user changed
        // channel during playback, the manager moves to the page holding curBinding and rebinds
        // the grid so that channel is focused.
        if (isLiveView) {
            return;
        }
        isLiveView = true;
        bottomLayout.updateControllers(mCamModel, true);
        selectLiveviewSegment(true);
        if (curBinding != mDispLayout.curDisplayView.bindingInfo) {
            mCameraManager.updatePageByChannel(curBinding);
            mDispLayout.bindingDevices(mCameraManager.curDevices, curBinding);
        }
        LuLiveviewActionBar actionBar = (LuLiveviewActionBar ) mActionBar;
        if (isMosaicMode) {
            actionBar.showChangeChannlBtn(false);
            actionBar.showSaveBtn(true);
            actionBar.showRefreshBtn(true);
            actionBar.setTitle(mMosaicModel.name);
        } else {
            actionBar.showChangeChannlBtn(false);
            actionBar.setTitle(mDispLayout.curDisplayView.bindingInfo.channelStr());
        }
        // Playback is closed, its pause state reset and its view marked with status 4 before live
        // streams reopen. The playback view is then removed, so the next playback builds a new
        // one.
        stopPlayback(true);
        pausePlayback(false);
        if (playbackDisplayView != null) {
            playbackDisplayView.setPlaybackStatus(4);
        }
        startVideo(true);
        rl_speed.setVisibility(View.GONE);
        rulerLayout.setVisibility(View.GONE);
        toolLayout.setVisibility(View.VISIBLE);
        playbackLayout.setVisibility(View.GONE);
        if (playbackDisplayView != null) {
            playbackLayout.removeView(playbackDisplayView);
            playbackDisplayView = null;
        }
    }

    @OnClick(R.id.segment_playback_btn)
    public void playbackAction(View sender) {
        // Only a tap while in live mode enters playback; a second tap in playback is ignored.
        if (!isLiveView) {
            return;
        }
        doPlaybackAction();
    }

    void didControlPlaybackSpeed(LuDisplayBindingInfo info) {
        // Devices that are both LiteOS V2 and G4WS are reported at speed 8, whatever rate was
        // chosen, when the device confirms a speed change.
        if (info.camModel.isLiteosV2Device() == true && info.camModel.isG4WSDevice() == true) {
            _playbackSpeed = 8;
        }
        LuLog.d(TAG,"------setPlayBackSpeed" + _playbackSpeed + " with bind.channel: " + info.channel);
        DevicesManage.getInstance().changePlaybackSpeedSuccess(info.camModel.devId, info.channel, _playbackSpeed);
    }

    private void doPlaybackAction()  {
        // Playback needs a focused window and is refused while recording or during AEC talk, since
        // those hold the live stream.
        if (mDispLayout.curDisplayView == null) {
            showMessage(m_context, getString(R.string.liveview_need_select_window));
            return;
        }
        if (isRecording) {
            showMessage(m_context,getString(R.string.liveview_recording));
            return;
        }
        if (isAECSpeak) {
            showMessage(m_context,getString(R.string.liveview_speaking));
            return;
        }
        LuDisplayBindingInfo bindInfo = mDispLayout.curDisplayView.bindingInfo;
        // A channel requested by the intent overrides the focused one only if the same device has
        // that channel. The request is consumed on the first use.
        if (defaultPlaybackChannel != -1) {
            List<LuDisplayBindingInfo> allBinds = mCameraManager.deviceArr;
            for (LuDisplayBindingInfo info : allBinds) {
                if (info.channel == defaultPlaybackChannel && info.camModel.devId.equals(bindInfo.camModel.devId)) {
                    bindInfo = info;
                    break;
                }
            }
        }
        defaultPlaybackChannel = -1;

        if (!isSupportPlayback(bindInfo)) {
            return;
        }

        bottomLayout.updateControllers(mCamModel, false);
        selectLiveviewSegment(false);
        rulerLayout.setVisibility(View.VISIBLE);
        toolLayout.setVisibility(View.GONE);
        // The ruler and playback display are created lazily on first entry. The ruler is given the
        // time label it updates while scrolling.
        if (mRulerView == null) {
            mRulerView = new LuRecordControlRulerView(m_context,(TextView)findViewById(R.id.time_textview));
            mRulerView.setInterface(this);
            rulerLayout.addView(mRulerView);
        }
        if (playbackDisplayView == null) {
            playbackDisplayView = new LuDisplayView(m_context, true);
            playbackLayout.addView(playbackDisplayView);
            playbackDisplayView.setInterface(this);
        }
        playbackLayout.setVisibility(View.VISIBLE);
        LuLiveviewActionBar actionBar = (LuLiveviewActionBar) mActionBar;
        actionBar.showChangeChannlBtn(true);
        actionBar.showSaveBtn(false);
        actionBar.showRefreshBtn(false);
        // This applies the speed-button visibility kept from the previously used channel.
        // changePlaybackChannel recomputes it for the new one.
        rl_speed.setVisibility(_currentDeviceSupportSpeed && !isLandscape ? View.VISIBLE : View.GONE);
        changePlaybackChannel(bindInfo);
        showQualityView(false);
        showNightView(false);
    }

    private boolean isSupportPlayback(LuDisplayBindingInfo bindInfo) {
        if (bindInfo == null) {
            return false;
        }
        int connectState = LuDeviceStateCenter.getInstance().stateForDevID(bindInfo.camModel.devId);
        if (connectState == 4) {
            enterPasswordForCamera(bindInfo.camModel);
            return false;
        }
        return true;
    }

    void selectLiveviewSegment(boolean live)
    {
        // The two OEM layouts inflate different button classes for the segment control, so the
        // matching cast is chosen by the OEM setting.
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            ((LuAlbumSegmentBtn)segmentLiveviewBtn).setSelected(live);
            ((LuAlbumSegmentBtn)segmentPlaybackBtn).setSelected(!live);
        } else {
            ((LuLinearLayoutButton)segmentLiveviewBtn).setSelected(live);
            ((LuLinearLayoutButton)segmentPlaybackBtn).setSelected(!live);
        }
    }

    @Override
    public void didSelectedControl(String identifier, boolean selected) {
        LuLog.d(TAG,"didSelectedControl: " + identifier);
        if (isLiveView && mDispLayout.curDisplayView == null) {
            if (!identifier.equals("g_exiFullscrenIdentifier")) {
                showMessage(m_context, getString(R.string.liveview_need_select_window));
                return;
            }
        }
        LuDisplayBindingInfo bindInfo = mDispLayout.curDisplayView != null ? mDispLayout.curDisplayView.bindingInfo : null;
        if (bindInfo == null) {
            return;
        }
        int stateIndex = LuDeviceStateCenter.getInstance().stateForDevID(bindInfo.camModel.devId);
        if (stateIndex == 4) {
            enterPasswordForCamera(bindInfo.camModel);
            return;
        }
        if (isRecording)
        {
            if (identifier.equals("g_listenIdentifier") ||
                    identifier.equals("g_qualityIdentifier") ||
                    identifier.equals("g_dateIdentifier") ||
                    identifier.equals("g_downloadIdentifier") ||
                    identifier.equals("g_settingIdentifier") )
            {
                showMessage(m_context, getString(R.string.liveview_recording));
                return;
            }
        }
        switch (identifier) {
            case "g_ptzIdentifier":
                showPTZView(!selected);
                break;
            case "g_qualityIdentifier":
                showQualityView(!selected);
                break;
            case "g_multiScreenIdentifier":
                showLandMultiView(!selected);
                break;
            case "g_listenIdentifier":
            startListen(!selected);
            // The listen choice is saved globally after the toggle, and startVideo and
            // playbackStart use it later to restore listening.
            LuDefaultSetting.setListenStateForDevice(m_context, null, isListen);
            break;
            case "g_recIdentifier":
                startRecord(!selected);
                break;
            case "g_downloadIdentifier":
                downloadBtnAction();
                break;
            case "g_settingIdentifier":
                settingBtnAction();
                break;
            case "g_snapIdentifier":
                doSnapshotAction();
                break;
            case "g_dateIdentifier":
                showPlaybackCalendar();
                // The calendar popup is built first, so the month search result can paint its dots
                // through didLoadRecordInfoForMonth.
                playbackCenter.searchRecordInfoCurMonth();
            break;
            case "g_speedIdentifier":
                 speedBtnAction(null);
                 break;
            case "g_pauseIdentifier":
                pausePlayback(!selected);
            break;
            case "g_speakAECIdentifier":
                startAECSpeak(!selected);
                break;
            case "g_exiFullscrenIdentifier":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "g_nightIdentifier":
                showNightView(!selected);
                break;
            default:
                break;
        }
    }

    @Override
    public void longPressIdntifier(String identifier, boolean begin) {
        LuLog.d(TAG,"longPressIdntifier: " + identifier + " begin " + begin);
        if (mDispLayout.curDisplayView == null) {
            if (begin) {
            showMessage(m_context, getString(R.string.liveview_need_select_window));
            }
            return;
        }
        LuDisplayBindingInfo bindInfo = mDispLayout.curDisplayView.bindingInfo;
        if (bindInfo == null) {
             return;
        }

        if (begin) {
            if (bindInfo.camModel.supportAEC() && bindInfo.camModel.audioStreamModel.speakType() == 0) {
                return;
            }
            // The permission request runs on press and returns without talking, so the user must
            // press again after granting.
            if (LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
                ignoreOnStopEvent = true;
                LuLiveviewActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
                return;
            }
            int connectState = LuDeviceStateCenter.getInstance().stateForDevID(bindInfo.camModel.devId);
            if (connectState == 4) {
                enterPasswordForCamera(bindInfo.camModel);
                return;
            }
            if (isListen) {
               simpleStartListen(bindInfo.camModel.devId, false);
            }
            // Multi-channel devices number talk channels from 1, so channel 0 talks on channel 1,
            // while single devices use the channel as is.
            int channel = bindInfo.camModel.isMultiChannelDevice() ? bindInfo.channel + 1 : bindInfo.channel;
            DevicesManage.getInstance().startTalkByChannel(bindInfo.camModel.devId, channel);
            DevicesManage.getInstance().openRemoteSpeakStream(bindInfo.camModel.devId, 0, false);
            DevicesManage.getInstance().speak(bindInfo.camModel.devId, "start");

            speakImgView.setVisibility(View.VISIBLE);
            speakAnimation.start();
        } else {
            if (bindInfo.camModel.supportAEC() && bindInfo.camModel.audioStreamModel.speakType() == 0) {
                startAECSpeak(!isAECSpeak);
                return;
            }
            int channel = bindInfo.camModel.isMultiChannelDevice() ? bindInfo.channel + 1 : bindInfo.channel;
            DevicesManage.getInstance().speak(bindInfo.camModel.devId, "stop");
            DevicesManage.getInstance().stopTalkByChannel(bindInfo.camModel.devId, channel);
            DevicesManage.getInstance().closeRemoteSpeakStream(bindInfo.camModel.devId, false);

            speakImgView.setVisibility(View.GONE);
            speakAnimation.stop();
            if (isListen) {
                simpleStartListen(bindInfo.camModel.devId, true);
            }
        }
    }

    @Override
    public void willStartPTZ(boolean start, int direction) {
        // Direction codes map to 1 left, 2 right, 8 up and 4 down. Any other code sends nothing.
        // Start and stop go out with the camera's configured PTZ speed.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        String dir = null;
        if (direction == 1) {
            dir = "left";
        } else if (direction == 2) {
            dir = "right";
        }
        else if (direction == 8) {
            dir = "up";
        } else if (direction == 4) {
            dir = "down";
        }

        if (dir != null) {
            LuLog.d(TAG,(start ? "start" : "stop") + " ptz direct " + dir);
            DevicesManage.getInstance().ptzNormal(info.camModel.devId,info.channel + "",dir,info.camModel.ptzModel.speed() + "","0",(start ? "start" : "stop"));
        }
    }

    @Override
    public void changeVideoQuality(int quality) {
        // The new quality is shown on every quality control, stored per channel in the camera
        // model and sent to the device. updateToolViewsForCamera restores it on refocus.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        toolLayout.setVideoQuality(quality);
        if (mLandQualityView != null) {
            // mLandBottomView exists whenever mLandQualityView does, since the quality column is
            // created only in landscape after addLandToolView.
            mLandQualityView.setVideoQuality(quality);
            mLandBottomView.setVideoQuality(quality);
        }
        info.camModel.setVideoQualityForChannel(quality, info.channel);
        LuLog.i(TAG,"channel " + info.channelStr() + " quality " + quality);
        DevicesManage.getInstance().setDeviceImageQuality(info.camModel.devId,info.channel,quality + "");
    }

    @Override
    public void changeSplitValue(int split) {
        // A split value of 0 is used as "close current channel" rather than as a layout.
        if (split == 0) {
            closeCurrentChannel();
            return;
        }
        if (isRecording) {
            showMessage(m_context,getString(R.string.liveview_recording));
            return;
        }
        if (isAECSpeak) {
            showMessage(m_context,getString(R.string.liveview_speaking));
            return;
        }
        bIgnoreHideTools = true;
        LuDisplayBindingInfo curInfo = null;
        // Leaving a one-view layout keeps the channel it showed, so the grid rebinding can focus
        // it again.
        if (mCameraManager.pageSize == 1 && mDispLayout.curDisplayView != null) {
            curInfo = mDispLayout.curDisplayView.bindingInfo;
        }
        mCameraManager.updatePageSize(split);
        mDispLayout.allBindingInfo();
        // Entering a one-view layout makes the manager's page start at the focused channel before
        // bindings are rebuilt.
        if (split == 1 && mDispLayout.curDisplayView != null && mDispLayout.curDisplayView.bindingInfo != null) {
            mCameraManager.setCurDeviceForSplit1(mDispLayout.curDisplayView.bindingInfo);
        }
        // All streams close before the grid changes and reopen after rebinding, so no stream is
        // left attached to a removed view.
        startVideo(false);
        mDispLayout.changeLayout(split);
        mDispLayout.bindingDevices(mCameraManager.curDevices, curInfo);
        startVideo(true);
        toolLayout.setSplit(split);
        bIgnoreHideTools = false;
    }

    @Override
    public void changeNightMode(int mode) {
        // The chosen index is turned back into the IR-cut mode string. The whole IR-cut parameter
        // block is then sent as a PUT request, with a blank line ("\r\n\r\n") separating the
        // request line from its body.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        toolLayout.setNightMode(mode);
        if (mode == 0) {
            info.camModel.ircutModel.setNightMode("NormalMode");
        } else if (mode == 1) {
            info.camModel.ircutModel.setNightMode("color");
        } else if (mode == 2) {
            info.camModel.ircutModel.setNightMode("intelligent");
        }
        String nightMode = "PUT /Images/1/IrCutFilter\r\n\r\n"
                + info.camModel.ircutModel.saveParam();

        DevicesManage.getInstance().cmd902(info.camModel.devId,nightMode,"");
    }

    @Override
    public void focusOnDisplayView(LuDisplayView sender) {
        LuLog.i(TAG,"will focus on display .....");
        if (sender == null) {
            return;
        }
        LuDisplayBindingInfo info = sender.bindingInfo;
        if (info == null) {
            return;
        }
        LuLog.i(TAG,"did focus on display " + info.channelStr());
        int connectState = LuDeviceStateCenter.getInstance().stateForDevID(info.camModel.devId);
        if (connectState == 4) {
            return;
        }
        if (isLandscape && curBinding == info) {
            if (mLandBottomView.getVisibility() == View.VISIBLE) {
                showPTZView(false);
                showQualityView(false);
                showLandMultiView(false);
                mLandBottomView.setVisibility(View.GONE);
                mLandRightView.setVisibility(View.GONE);
            } else {
                mLandBottomView.setVisibility(View.VISIBLE);
                mLandRightView.setVisibility(View.VISIBLE);
            }
        }
        if (isMosaicMode) {
            LuLiveviewActionBar actionBar = (LuLiveviewActionBar ) mActionBar;
            actionBar.setTitle(mMosaicModel.name);
        } else {
            LuLiveviewActionBar actionBar = (LuLiveviewActionBar ) mActionBar;
            actionBar.setTitle(info.channelStr());
        }
        // Tool state follows the focused channel; this also moves listening to the new channel and
        // updates curBinding.
        updateToolViewsForCamera(info);
    }

    @Override
    public void willPlaybackByTime(final long time, final String dateStr) {
        LuLog.d(TAG,"will playback at date " + dateStr + " with time " + time);
        willPlaybackTime = time;
        mDialog.showLoad(m_context,null, 0,-1,null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                playbackCenter.searchRecordInfoForDay(dateStr);
            }
        }).start();
    }

    void enterPasswordForCamera(LuCameraModel model) {
        // The camera is remembered for onLuDialogCommit. The prompt is titled with its alias and
        // starts empty.
        List<LuDialog.IptInFo> iptInfos = new ArrayList<>();
        iptInfos.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
        mInvalidPasswordCamera = model;
        mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, model.camAlias, false, iptInfos);
    }

    void downloadBtnAction() {
        // Playback is closed and needAutoStartVideo set, so returning to this screen restarts it.
        // ignoreOnStopEvent keeps the pause caused by opening the file list from tearing the
        // screen down.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        needAutoStartVideo = true;
        stopPlayback(true);
        ignoreOnStopEvent = true;
        Bundle bundle = new Bundle();
        bundle.putString("devid",info.camModel.devId);
        bundle.putBoolean("isVideo",true);
        LuRemoteFilesActivity.mInterface = this;
        LuUtils.gotoActivity(m_context, LuRemoteFilesActivity.class, bundle);
    }

    void settingBtnAction() {
        // Live streams are closed and the panels hidden before the settings screen opens.
        // needAutoStartVideo restarts the streams on return, and ignoreOnStopEvent prevents the
        // full teardown in onPause.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        needAutoStartVideo = true;
        startVideo(false);
        showQualityView(false);
        showNightView(false);
        ignoreOnStopEvent = true;
        Bundle bundle = new Bundle();
        bundle.putString("devid",info.camModel.devId);
        bundle.putBoolean("isOffline", !info.camModel.isOnline());
        bundle.putBoolean("isFromLiveview", true);
        LuRootSettingActivity.mInterface = this;
        LuUtils.gotoActivity(LuLiveviewActivity.this, LuRootSettingActivity.class, bundle);
    }

    /**
     * The open/closed state of the PTZ, quality and night panels is read before updateControllers
     * rebuilds the buttons, so it can be reapplied for the new camera. A camera without PTZ gets
     * its PTZ popup closed.
     */
    private void updateToolViewsForCamera(LuDisplayBindingInfo bind) {
        if (bind == null) {
            return;
        }
        Map<String, Boolean> dict = new HashMap<>();
        dict.put("g_ptzIdentifier", bottomLayout.isSelectForIdentify("g_ptzIdentifier"));
        dict.put("g_qualityIdentifier", bottomLayout.isSelectForIdentify("g_qualityIdentifier"));
        dict.put("g_nightIdentifier", bottomLayout.isSelectForIdentify("g_nightIdentifier"));

        if (mPopupView != null) {
            mPopupView.setBindingInfo(bind);
        }
        if (mLandPTZExpandView != null) {
            mLandPTZExpandView.setBindingInfo(bind);
        }
        if (mLandBottomView != null) {
            mLandBottomView.setBindingInfo(bind);
        }
        // The quality control shows the stored quality of the newly focused channel, not the
        // previous one's.
        int quality = bind.camModel.videoQualityForChannel(bind.channel);
        toolLayout.setVideoQuality(quality);
        if (mLandQualityView != null) {
            mLandQualityView.setVideoQuality(quality);
            mLandBottomView.setVideoQuality(quality);
        }

        if (bind.camModel.ircutModel != null) {
            toolLayout.setNightModeArr(bind.camModel.ircutModel.nightModeArr());
            String curMode = bind.camModel.ircutModel.nightMode();
            if (curMode.equals("NormalMode")) {
                toolLayout.setNightMode(0);
            } else if (curMode.equals("color")) {
                toolLayout.setNightMode(1);
            } else if (curMode.equals("intelligent")) {
                toolLayout.setNightMode(2);
            }
        }
        if (isLiveView) {
            bottomLayout.updateControllers(bind.camModel, true);
            if (bind.camModel.supportPTZ()) {
                if (dict.get("g_ptzIdentifier")) {
                    bottomLayout.selectController("g_ptzIdentifier");
                    if (mLandBottomView != null) {
                        mLandBottomView.selectController("g_ptzIdentifier");
                    }
                }
            } else {
                willHidePopupView();
                mDispLayout.setEnablePTZ(false);
            }
            if (dict.get("g_qualityIdentifier")) {
                toolLayout.setZfpType(1);
                bottomLayout.selectController("g_qualityIdentifier");
                if (mLandBottomView != null) {
                    mLandBottomView.selectController("g_qualityIdentifier");
                }
            }
            if (dict.get("g_nightIdentifier")) {
                toolLayout.setZfpType(2);
                bottomLayout.selectController("g_nightIdentifier");
            }
        } else {
            bottomLayout.updateControllers(bind.camModel, false);
        }

        if (isListen) {
            bottomLayout.selectController("g_listenIdentifier");
            if (mLandRightView != null) {
                mLandRightView.selectController("g_listenIdentifier");
            }
            // When listening is on and focus moved, audio closes on the old binding and opens on
            // the new one, so audio always follows the focused channel. curBinding is updated only
            // at the end so this comparison still sees the old one.
            if (bind != curBinding) {
                doStartListen(false, curBinding);
                doStartListen(true, bind);
            }
        } else {
            bottomLayout.deSelectController("g_listenIdentifier");
            if (mLandRightView != null) {
                mLandRightView.deSelectController("g_listenIdentifier");
            }
        }
        if (isAECSpeak) {
            bottomLayout.selectController("g_speakAECIdentifier");
            if (mLandRightView != null) {
                mLandRightView.selectController("g_speakAECIdentifier");
            }
        } else {
            bottomLayout.deSelectController("g_speakAECIdentifier");
            if (mLandRightView != null) {
                mLandRightView.deSelectController("g_speakAECIdentifier");
            }
        }
        if (isRecording) {
            bottomLayout.selectController("g_recIdentifier");
            if (mLandRightView != null) {
                mLandRightView.selectController("g_recIdentifier");
            }
        } else {
            bottomLayout.deSelectController("g_recIdentifier");
            if (mLandRightView != null) {
                mLandRightView.deSelectController("g_recIdentifier");
            }
        }
        curBinding = bind;
    }

    void snapShotPreviews() {
        // Each live view's last frame is saved as its preview before the streams close in
        // doBackAction.
        mDispLayout.snapAllPreviwes();
    }

    @Override
    public void beginScroll() {

    }

    @Override
    public void didEnterExlusive(boolean enter, LuDisplayView view) {

    }

    /**
     * Changing focus is blocked during recording and talk, which belong to the focused view.
     * Re-selecting the same view is still allowed.
     */
    @Override
    public boolean enableSelectDisplayView(LuDisplayView sender) {
        if (isRecording && mDispLayout.curDisplayView != sender) {
            showMessage(m_context, getString(R.string.liveview_recording));
            return false;
        }
        if (isAECSpeak && mDispLayout.curDisplayView != sender) {
            showMessage(m_context,getString(R.string.liveview_speaking));
            return false;
        }
        return true;
    }

    @Override
    public void singleTapOnDisplayView(LuDisplayView sender) {
        // In landscape playback a tap toggles the ruler and right column together, giving an
        // unobstructed picture.
        if (!isLiveView && isLandscape) {
            if (rulerLayout.getVisibility() == View.VISIBLE) {
                rulerLayout.setVisibility(View.GONE);
                mLandRightView.setVisibility(View.GONE);
            } else {
                rulerLayout.setVisibility(View.VISIBLE);
                mLandRightView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void willChange2LayoutType(int type) {
        bIgnoreHideTools = true;
        LuDisplayBindingInfo curInfo = null;
        if (mCameraManager.pageSize == 1) {
            curInfo = mDispLayout.curDisplayView.bindingInfo;
        }
        mCameraManager.updatePageSize(type);
        if (type == 1 && mDispLayout.curDisplayView.bindingInfo != null) {
            mCameraManager.setCurDeviceForSplit1(mDispLayout.curDisplayView.bindingInfo);
        }
        toolLayout.setSplit(type);

        if (type == 1) {
            startVideo(false, Arrays.asList(mDispLayout.curDisplayView.bindingInfo));
            mDispLayout.changeLayout(type);
            mDispLayout.bindingDevices(mCameraManager.curDevices, curInfo);
        } else {
            startVideo(false, null);
            mDispLayout.changeLayout(type);
            mDispLayout.clearAllBindingInfo();
            mDispLayout.bindingDevices(mCameraManager.curDevices, null);
            startVideo(true, null);
        }
        bIgnoreHideTools = false;
    }

    @Override
    public void addChannelForDisplayView(LuDisplayView displayView, int widgetIndex) {
        if (isRecording) {
            showMessage(m_context, getString(R.string.liveview_recording));
            return;
        }
        if (isAECSpeak) {
            showMessage(m_context,getString(R.string.liveview_speaking));
            return;
        }
        final int playIndex = mCameraManager.converWidgetIndex2PlayIndex(widgetIndex);
        LuLog.d(TAG,"..............willAddChannel......." + displayView);
        LuSelectDeviceDialog.Builder builder = new LuSelectDeviceDialog.Builder(m_context, new LuSelectDeviceDialog.LuSelectDeviceDialogCallback() {
            @Override
            public void willSelectDevice(String devid, int channel) {
                LuLog.d(TAG,"will play " + devid + " with channel " + channel);
                LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
                LuDisplayBindingInfo bind = new LuDisplayBindingInfo(model, channel);
                mCameraManager.addChannel(bind);
                bind.playIndex = playIndex;
                mCameraManager.sortChannels();
                mDispLayout.bindDevice(bind, displayView);
                doStartVideo(true, bind);
                saveMosaicWithoutAlias();
                if (model.channelNum == 1) {
                    DevicesManage.getInstance().cmd902(model.devId,"GET /Images/1/IrCutFilter","");
                    if (model.is4GDevice()) {
                        DevicesManage.getInstance().cmd902(model.devId,"GET /Network/Interfaces/3/4GCardInfo","");
                    }
                    if (model.supportPower()) {
                        DevicesManage.getInstance().cmd902(model.devId,"GET /System/PowerConfig","");
                    }
                    if (model.supportAEC()) {
                        DevicesManage.getInstance().cmd902(model.devId,"GET /System/DeviceIntercomMode","");
                    }
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void digitZoomValueChanged(float value) {
        // Zoom changes from the display are mirrored on both PTZ panels that show the zoom level.
        if (mPopupView != null) {
            mPopupView.setDigitZoomValue(value);
        }
        if (mLandPTZExpandView != null) {
            mLandPTZExpandView.setDigitZoomValue(value);
        }
    }

    @Override
    public void willShowNextDisplayGroup(boolean flag) {
        LuLog.i(TAG,"will show next group: " + flag);
        if (!isLiveView) {
            return;
        }
        if (isRecording) {
            showMessage(m_context, getString(R.string.liveview_recording));
            return;
        }
        if (isAECSpeak) {
            showMessage(m_context,getString(R.string.liveview_speaking));
            return;
        }
        if ((flag && !mCameraManager.hasNextPage()) || (!flag && !mCameraManager.hasPrevPage())) {
            return;
        }
        if (flag) {
            startVideo(false);
            mDispLayout.bindingDevices(mCameraManager.nextPageDevices());
            startVideo(true);
        } else {
            startVideo(false);
            mDispLayout.bindingDevices(mCameraManager.prevPageDevices());
            startVideo(true);
        }
    }

    @Override
    public float willDigitZoomin() {
        return mDispLayout.zoomin();
    }

    @Override
    public float willDigitZoomout() {
        return mDispLayout.zoomout();
    }

    @Override
    public float getZoomscale() {
        return mDispLayout.zoomscale() ;
    }

    @Override
    public void updatePlaybackTimestamp(long timestamp) {
        if (isLiveView) {
            return;
        }
        int curSecond = (int) (timestamp - playbackCenter.curDateBaseTimeInterval);
        mRulerView.updateCurrentSecond(curSecond);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case g_didLoadRecordInfoForDay_msg:
            {
                String dateStr = (String)msg.obj;
                doLoadRecordInfoForDay(dateStr);
                break;
            }
            case g_save_video_succeed_msg:
                if (isLiveView) {
                    mDispLayout.setRecordState(false);
                } else {
                    playbackDisplayView.setRecordState(false);
                }
                bottomLayout.deSelectController("g_recIdentifier");
                if (mLandRightView != null) {
                    mLandRightView.deSelectController("g_recIdentifier");
                }
                recordDevID = null;
                showMessage(m_context, getString(R.string.hw_device_record_video_finish));
                break;
            case g_save_video_failed_msg:
                if (isLiveView) {
                    mDispLayout.setRecordState(false);
                } else {
                    playbackDisplayView.setRecordState(false);
                }
                bottomLayout.deSelectController("g_recIdentifier");
                if (mLandRightView != null) {
                    mLandRightView.deSelectController("g_recIdentifier");
                }
                recordDevID = null;
                showMessage(m_context, getString(R.string.hw_device_record_video_fail));
                break;
            case g_update_toolviews_msg:
            {
                LuDisplayBindingInfo bindInfo = (LuDisplayBindingInfo)msg.obj;
                updateToolViewsForCamera(bindInfo);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void didReceiveNotificationForName(String name, final String devid, JSONObject json) {
        LuLog.d(TAG,"didReceiveNotificationForName: " + name);

        if (isLiveView && mDispLayout.curDisplayView == null) {
            return;
        }
        if (isLiveView == false && playbackDisplayView == null) {
            return;
        }
        LuDisplayBindingInfo bindInfo = isLiveView ? mDispLayout.curDisplayView.bindingInfo : playbackDisplayView.bindingInfo;
        // A changed IR-cut setting refreshes the tool views only for the focused device, posted to
        // the UI thread through the handler.
        if (name.equals("/Images/1/IrCutFilter")) {
            if (devid == null || !devid.equals(bindInfo.camModel.devId)) {
                return;
            }
            Message msg = new Message();
            msg.obj = bindInfo;
            msg.what = g_update_toolviews_msg;
            mUIHandler.sendMessage(msg);
        } else if (name.equals("RET_PLAYBACK_SPEED")) {
            didControlPlaybackSpeed(bindInfo);
        } else if (name.equals("PowerConfig") || name.equals("_4GCardInfo")) {
            if (LuDataCenter.getInstance().camModelForDevID(devid) == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDispLayout.updateBatteryInfoForIdentify(LuCameraModel.identifyForDevid(devid, 0));
                }
            });
        } else if (name.equals("Device")) {//当摄像机重新上线之后
            // After a device comes back, its settings are queried again. On a LiteOS V2 screen the
            // speed support and button are recomputed, and the controls rebuild if the device is
            // the focused one.
            LuCameraModel model = LuDataCenter.getInstance().camModelForDevID(devid);
            if (model != null) {
                DevicesManage.getInstance().cmd902(model.devId,"GET /Images/1/IrCutFilter","");
                if (model.is4GDevice()) {
                    DevicesManage.getInstance().cmd902(model.devId,"GET /Network/Interfaces/3/4GCardInfo","");
                }
                if(model.supportPower()){
                    DevicesManage.getInstance().cmd902(model.devId,"GET /System/PowerConfig","");
                }
                if(model.supportAEC()){
                    DevicesManage.getInstance().cmd902(model.devId,"GET /System/DeviceIntercomMode","");
                }
            }
            if (mCamModel != null && mCamModel.isLiteosV2Device()) {
                _currentDeviceSupportSpeed = bindInfo.camModel.supportFastPlayback();
                rl_speed.setVisibility(_currentDeviceSupportSpeed && !isLandscape && !isLiveView ? View.VISIBLE : View.GONE);
            }
            if (devid.equals(bindInfo.camModel.devId)) {
                bottomLayout.updateControllers(bindInfo.camModel, isLiveView);
            }
        }
    }

    @Override
    public void willHidePopupView() {
        toolLayout.setZfpType(defaultZFP);
        bottomLayout.deSelectController("g_ptzIdentifier");
        if (mLandBottomView != null) {
            mLandBottomView.deSelectController("g_ptzIdentifier");
        }
        mDispLayout.setEnablePTZ(false);
        popupLayout.setVisibility(View.GONE);
    }

    @Override
    public void willSavePresetFile(String filePath) {
        // The preset image is the focused channel's current frame, passed with 30 as the save
        // argument. Nothing is written when no frame is available.
        LuDisplayBindingInfo info = mDispLayout.curDisplayView.bindingInfo;
        String curIdentify = LuCameraModel.identifyForDevid(info.camModel.devId, info.channel);
        Bitmap bm = mDispLayout.getBitmap(curIdentify);
        if (bm != null) {
            LuFileManager.saveBitmap(bm, filePath, 30);
        }
    }

    /**
     * A day with no records sets playback status 4. If a target time was pending, the ruler goes
     * there and the target is consumed.
     */
    private void doLoadRecordInfoForDay(String dateStr) {
        List<LuCloudTimeInfoModel> timeInfoArr = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);
        if (timeInfoArr == null || timeInfoArr.size() == 0) {
            playbackDisplayView.setPlaybackStatus(4);
        }
        LuLog.i(TAG,"didLoadRecordInfoForDay self.willPlaybackTime " + willPlaybackTime);
        if (willPlaybackTime > 0) {
            mRulerView.setRecordInfoArr(timeInfoArr, (int) (willPlaybackTime - playbackCenter.curDateBaseTimeInterval));
            willPlaybackTime = -1L;
        } else {
            // For today with no pending target, the ruler starts 120 s before the latest recording
            // end. With base B and a last end of B+36,000, it starts at second 35,880. With no
            // records it falls back to the current time, and other days pass -1 to the ruler.
            String todayString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()),"yyyy-MM-dd");
            if (todayString.equals(dateStr)) {
                long now = System.currentTimeMillis() / 1000;
                long lastTimestamp = 0;
                List<LuCloudTimeInfoModel> infos = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);
                if (infos != null) {
                    for (LuCloudTimeInfoModel model : infos) {
                        if (lastTimestamp < model.endTimeStamp) {
                            lastTimestamp = model.endTimeStamp;
                        }
                    }
                }
                if (lastTimestamp == 0) {
                    lastTimestamp = now;
                }
                lastTimestamp = lastTimestamp - playbackCenter.curDateBaseTimeInterval - 120;
                mRulerView.setRecordInfoArr(timeInfoArr, (int) lastTimestamp);
            } else {
                mRulerView.setRecordInfoArr(timeInfoArr, -1);
            }
        }
        // This closes the loading dialog opened by whichever path started the day search.
        mDialog.close();
    }

    @Override
    public void didLoadRecordInfoForMonth(String monthStr) {
        if (calendarView != null) {
            String numStr = playbackCenter.validDateDictM.get(monthStr.substring(0, 7));
            for (int i = 0, len = numStr == null ? 0 : numStr.length(); i < len; ++i) {
                String v = numStr.substring(i, i + 1);
                if ("1".equals(v)) {
                    calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                }
            }
            calendarView.mRecordTimeInfo.nYear = Integer.parseInt(monthStr.substring(0, 4));
            calendarView.mRecordTimeInfo.nMonth = Integer.parseInt(monthStr.substring(5, 7));
            calendarView.updateCalendar();
        }
     }

    @Override
    public void didLoadRecordInfoForDay(String dateStr) {
        Message msg = new Message();
        msg.what = g_didLoadRecordInfoForDay_msg;
        msg.obj = dateStr;
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void updateScrollDirection(boolean forward) {
        // Forward scrolling sets playback status 1 and backward 2 while the ruler moves.
        playbackDisplayView.setPlaybackStatus(forward ? 1 : 2);
    }

    @Override
    public void didEndScrollWithSecond(int second) {
        LuLog.i(TAG,"定位到位置 " + second);
        List<LuCloudTimeInfoModel> infos = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);
        boolean isIn = false;
        long timestamp = 0;
        long nowTimestamp = 0;
        if (infos != null) {
            for (LuCloudTimeInfoModel model : infos) {
                if (model.startSecond <= second && second <= model.endSecond) {
                    timestamp = model.startTimeStamp - model.startSecond + second;
                    LuLog.i(TAG,String.format(Locale.ENGLISH,"(%d, %d) will play %d", model.startTimeStamp, model.endTimeStamp, timestamp));
                    isIn = true;
                    break;
                }
            }
            // The latest end among the day's segments becomes the end time of a newly started
            // playback.
            for (LuCloudTimeInfoModel model : infos) {
                if (nowTimestamp < model.endTimeStamp) {
                    nowTimestamp = model.endTimeStamp;
                }
            }
        } else {
            LuLog.i(TAG,String.format(Locale.ENGLISH,"没有该日期(%s)的数据", playbackCenter.curDateStr));
        }
        LuDisplayBindingInfo _bindInfo = playbackCenter.bindInfo;
        if (infos != null && infos.size() > 0) {
            long timestamp2 = 0;
            if (isIn) {
                timestamp2 = timestamp;
            } else {
                // Outside any segment, a second of 86,400 or more wraps to 0 and the time is taken
                // from the day base.
                second = second >= 24 * 3600 ? 0 : second;
                timestamp2 = playbackCenter.curDateBaseTimeInterval + second;
            }
            String strDate = DateUtil.parseDateToStr(new Date(timestamp2 * 1000), "yyyyMMdd HH:mm:ss");
            playbackDisplayView.setPlaybackStatus(0);
            if (!didOpenPlayback) {
                didOpenPlayback = true;
                //结束时间
                String endDate = DateUtil.parseDateToStr(new Date(nowTimestamp * 1000), "yyyyMMdd HH:mm:ss");
                // The first scroll end starts playback from the chosen time to the day's last
                // recording end. The AOV flag is set according to whether the device is LiteOS V2,
                // and listening is restored from the saved setting.
                LuLog.d(TAG, "........start play...." + _bindInfo.playbackChannelStr() + " starttime " + strDate + " endtime " + endDate);

                if (_bindInfo.camModel.isLiteosV2Device()) {
                    DevicesManage.getInstance().setAov(true);
                }else {
                    DevicesManage.getInstance().setAov(false);
                }

                DevicesManage.getInstance().playbackStart(_bindInfo.camModel.devId, _bindInfo.channel, _bindInfo.camModel.channelNum, "all", strDate, endDate, "main");
                if (LuDefaultSetting.getListenStateForDevice(m_context, null)) {
                    startListen(true);
                }
            } else {
                String seekdatetime = strDate;
                if (_bindInfo.camModel.isLiteosV2Device()) {
                    //减去时区偏移
                    long seekTime = timestamp2 * 1000;
                    // LiteOS V2 devices also receive the seek time in milliseconds minus the local
                    // zone and DST offsets. At UTC+8 without DST, 28,800,000 ms is subtracted.
                    Calendar rightNow = Calendar.getInstance();
                    long timeZone = rightNow.get(Calendar.ZONE_OFFSET);
                    long dstOffset = rightNow.get(Calendar.DST_OFFSET);
                    seekTime = seekTime - (timeZone + dstOffset);
                    DevicesManage.getInstance().setAovSeekTime(seekTime);
                }
                DevicesManage.getInstance().playbackSeek(_bindInfo.camModel.devId, seekdatetime);
            }
        } else {
            LuLog.i(TAG,"该位置没有数据。。。。");
        }
    }

    @Override
    public void onLuDialogCommit(int type) {
        if (type == LuDialogType_mosaic_name) {
            final String name = ((String)mDialog.getIptStrs().get(0)).trim();
            if (name.length() == 0) {
                showMessage(m_context,getString(R.string.global_input_empty));
                return;
            }
            mMosaicModel.name = name;
            Map<Integer, LuDisplayBindingInfo> binds =  mDispLayout.allBindingDict();
            mMosaicModel.pageSize = mCameraManager.pageSize;
            mMosaicModel.updateBindingInfo(binds);
            LuLiveviewActionBar actionBarView = (LuLiveviewActionBar) mActionBar;
            actionBarView.setTitle(name);
            if (mInterface != null) {
                mInterface.willUpdateLocalMosaic();
            }
            mDialog.close();
        } else if (type == LuDialogType_invalidPassword) {
            // The password is stored for the remembered camera, and bWaitOnline lets the receiver
            // continue once the device reports a new state. LiteOS V2 devices connect; others
            // reconnect. When logged in, this runs in the background under a loading dialog.
            final String pwd = ((String)mDialog.getIptStrs().get(0)).trim();
            if (LuDataCenter.getInstance().isLogined()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null, 0, -1, null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mInvalidPasswordCamera.devId);
                        bWaitOnline = true;
                        connectCount = 1;
                        if (mInvalidPasswordCamera.isLiteosV2Device()) {
                            LuDataCenter.getInstance().connectDevice(mInvalidPasswordCamera.devId);
                        } else {
                            LuDataCenter.getInstance().reconnectDevice(mInvalidPasswordCamera.devId);
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        mDialog.close();
                    }
                }.execute();
            } else {
                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mInvalidPasswordCamera.devId);
                bWaitOnline = true;
                connectCount = 1;
                if (mInvalidPasswordCamera.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mInvalidPasswordCamera.devId);
                } else {
                    LuDataCenter.getInstance().reconnectDevice(mInvalidPasswordCamera.devId);
                }
            }
        }
    }

    @Override
    public void onLuDialogCancel(int type) {
        if (type == LuDialogType_invalidPassword) {
            mDialog.close();
            if (mInvalidPasswordCamera != null && mInvalidPasswordCamera.isLiteosV2Device()) {
                willReturnBack();
            }
        }
    }

    @Override
    public void didRemoveCamera(LuCameraModel model) {
        List<LuDisplayBindingInfo> binds = new ArrayList<>();
        for (int channel = 0; channel < model.channelNum; ++channel) {
            String identifier = LuCameraModel.identifyForDevid(model.devId, channel);
            LuDisplayBindingInfo info = mDispLayout.bindInfoForIdentify(identifier);
            if (info != null) {
                mCameraManager.delChannel(info);
                binds.add(info);
            }
        }
        mDispLayout.clearBindingInfo(binds);
        if (isMosaicMode == true) {
            Map<Integer, LuDisplayBindingInfo> binds2 = mDispLayout.allBindingDict();
            mMosaicModel.pageSize = mCameraManager.pageSize;
            mMosaicModel.updateBindingInfo(binds2);
            LuLiveviewActionBar actionBarView = (LuLiveviewActionBar) mActionBar;
            actionBarView.setTitle(mMosaicModel.name);
            if (mInterface != null) {
                mInterface.willUpdateLocalMosaic();
            }
        }
    }

    /**
     * The granted callback only logs. The action that asked for the permission must be repeated by
     * the user.
     */
    @SuppressLint("NeedOnRequestPermissionsResult")
    @NeedsPermission({Manifest.permission.RECORD_AUDIO})
    public void permissionSucceed() {
        LuLog.d(TAG,"permissionSucceed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LuLiveviewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.RECORD_AUDIO})
    public void permissionShowRationable(PermissionRequest request) {
        LuLog.d(TAG,"permissionShowRationable");
        request.proceed();
    }

    @OnPermissionDenied({Manifest.permission.RECORD_AUDIO})
    public void permissionDenied() {
        LuLog.d(TAG,"permissionDenied");
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission), getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                SettingPageUtils.GoToSetting(LuLiveviewActivity.this, 3000);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    @OnNeverAskAgain({Manifest.permission.RECORD_AUDIO})
    public void permissionAskAgain() {
        LuLog.d(TAG,"permissionAskAgain");
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission), getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                SettingPageUtils.GoToSetting(LuLiveviewActivity.this, 3000);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    @Override
    public void doubleTapOnDisplayView(LuDisplayView sender) {

    }

    /**
     * This reacts to device state broadcasts. For the screen's own camera, it only drives the
     * connect flow while bWaitOnline is set. Other cameras get their play state refreshed, and
     * their streams are reopened or closed as they go online (state 3) or offline (state 2).
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if (action.equals("LuDeviceStateUpdateIntentAction")) {
                final String devid = intent.getStringExtra("devid");
                final LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
                if (camModel == null) {
                    return;
                }
                if (mCamModel != null && devid.equals(mCamModel.devId)) {
                    if (bWaitOnline == false) {
                        return;
                    }
                    int state = LuDeviceStateCenter.getInstance().stateForDevID(devid);
                    // A LiteOS V2 disconnect triggers a retry while connectCount stays at 2 or
                    // less; starting at 1, that allows one retry before the failure dialog closes
                    // the screen. Other devices are reconnected on every disconnect.
                    if (state == 2) { // 断开
                        if (mCamModel.isLiteosV2Device()) {
                            connectCount++;
                            if (connectCount <= 2) {
                                LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                            } else {
                                mDialog.close();
                                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_add_connect_failed), new LuUtils.LuConfirmDialogInterface() {
                                    @Override
                                    public void didClickedOK() {
                                        willReturnBack();
                                    }

                                    @Override
                                    public void didClickedCancel() {

                                    }
                                });
                            }
                        } else {
                            LuDataCenter.getInstance().reconnectDevice(devid);
                        }
                    } else if (state == 4 && mCamModel.isLiteosV2Device()) { // 需要密码
                        mDialog.close();
                        enterPasswordForCamera(mCamModel);
                    } else if (mCamModel != null && mCamModel.isOnline()) {
                        bWaitOnline = false;
                        try {
                            mDialog.close();
                        } catch (Exception jex) {
                        }
                        appearStartVideo();
                    }
                } else {
                    mDispLayout.updatePlayStateForCamera(camModel, -1);
                    int connectState = LuDeviceStateCenter.getInstance().stateForDevID(devid);
                    if (isLiveView && connectState == 3) {
                        LuLog.i(TAG, devid + " 自动++上线++处理");
                        boolean doing = false;
                        // The camera comes online and its streams are reopened only if at least
                        // one of its channels is bound and stopped.
                        for (int channel = 0; channel < camModel.channelNum; ++channel) {
                            String identifier = LuCameraModel.identifyForDevid(camModel.devId, channel);
                            if (mDispLayout.isStopedForIdentify(identifier)) {
                                doing = true;
                                break;
                            }
                        }
                        if (doing) {
                            doOnlineStartVideo(camModel);
                        }
                    } else if (isLiveView && connectState == 2) {
                        LuLog.i(TAG, devid + " 自动--下线--处理");
                        boolean doing = false;
                        // The camera goes offline and its streams are closed only if at least one
                        // of its channels is still playing.
                        for (int channel = 0; channel < camModel.channelNum; ++channel) {
                            String identifier = LuCameraModel.identifyForDevid(camModel.devId, channel);
                            if (mDispLayout.isPlayingForIdentify(identifier)) {
                                doing = true;
                                break;
                            }
                        }
                        if (doing) {
                            doOfflineStopVideo(camModel);
                        }
                    }
                }
            }
		}
	}
}
