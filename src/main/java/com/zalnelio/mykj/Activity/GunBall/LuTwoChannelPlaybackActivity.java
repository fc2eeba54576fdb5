/*
 * Runs synchronized playback of recorded video from one device's two camera channels, channel 0
 * and channel 1, each shown in its own display view, with a time ruler, a calendar picker and tool
 * buttons for listening, speed, recording, snapshots and pause. On first appearance it waits for
 * the device to come online, then asks the playback center for the chosen day's record segments;
 * didLoadRecordInfoForDay places the ruler, and when scrolling ends didEndScrollWithSecond either
 * opens the playback session or seeks within it. State is shared through fields, not passed along:
 * willPlaybackTime carries a pending target time from onCreate or the calendar to the moment the
 * day's records arrive, and didOpenPlayback decides between start and seek. Teardown runs once
 * through doBackAction, guarded by isDestroyed, whether it comes from onPause, the back action or
 * a failed connection. A broadcast receiver drives reconnect attempts and password prompts while
 * bWaitOnline is set.
 */
package com.zalnelio.mykj.Activity.GunBall;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.hh.timeselector.timeutil.datedialog.PowerDateUtils;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuCloudTimeInfoModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DataCenter.LuPlaybackCenter;
import com.zalnelio.mykj.DisplayManager.LuConnectView;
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
import com.zalnelio.mykj.View.DateTimeDialog.NumericWheelAdapter;
import com.zalnelio.mykj.View.DateTimeDialog.WheelView;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.zalnelio.mykj.View.RullerView.LuRecordControlRulerView;
import com.zalnelio.mykj.View.calendar.CalendarView;
import com.zalnelio.mykj.View.calendar.OnWheelChangedListener;
import com.zalnelio.mykj.View.calendar.UpdateCalendarInterface;
import com.zalnelio.mykj.View.zalnelio_TwoChannelToolView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LuTwoChannelPlaybackActivity extends LuBasicActivity
        implements LuDataCenter.LuDataCenterInterface, zalnelio_TwoChannelToolView.zalnelio_TwoChannelToolViewCallback, LuDisplayView.LuDisplayViewCallback, LuPlaybackCenter.LuPlaybackCenterInterface, LuRecordControlRulerView.LuRecordControlRulerViewCallback {

    @BindView(R.id.btn_back)
    ImageButton btn_back;
    @BindView(R.id.card_gun)
    CardView card_gun;
    @BindView(R.id.card_ball)
    CardView card_ball;
    @BindView(R.id.tv_date)
    TextView tv_date;
    @BindView(R.id.ruler_layout)
    RelativeLayout ruler_layout;
    @BindView(R.id.ll_land_tool)
    RelativeLayout ll_land_tool;
    @BindView(R.id.constraintLayout)
    ConstraintLayout mConstraintLayout;
    @BindView(R.id.popup_layout)
    RelativeLayout popupLayout;
    @BindView(R.id.ll_tool)
    RelativeLayout ll_tool;


    /**
     * Display view for channel 0, placed in the ball card; created in setupSubviews.
     */
    LuDisplayView display_layout_ball;
    /**
     * Display view for channel 1, placed in the gun card; created in setupSubviews.
     */
    LuDisplayView display_layout_gun;
    LuRecordControlRulerView mRulerView = null;
    LuPlaybackCenter playbackCenter;

    /**
     * Start time in the form yyyy-MM-dd HH:mm:ss, taken from the intent extra or, when the extra
     * is absent, the current time.
     */
    String defaultPlaybackDatetime;

    ConstraintUtil constraintUtil;
    zalnelio_TwoChannelToolView mToolView;
    /**
     * Landscape tool view; null until the first switch to landscape creates it, so every update to
     * it is null-checked.
     */
    zalnelio_TwoChannelToolView mLandToolView;
    public LuCameraModel mCamModel = null;


    private LuGlobalIntentReceiver mGlobalReceiver = null;

    /**
     * True while the screen waits for the device to come online; the broadcast receiver ignores
     * state updates unless this is set.
     */
    boolean bWaitOnline = false;
    /**
     * needAutoStartVideo makes appearStartVideo start playback at most once; isDestroyed makes
     * doBackAction run its teardown at most once.
     */
    boolean isDestroyed, needAutoStartVideo = true;
    private boolean isLandscape = false;
    boolean isRecording = false;
    boolean isListen = false;
    /**
     * When true, the next onPause clears the flag and returns without tearing the screen down.
     */
    private boolean ignoreOnStopEvent = false;

    /**
     * Pending playback target in epoch seconds, or -1 for none; doLoadRecordInfoForDay consumes it
     * once and resets it to -1.
     */
    long willPlaybackTime = -1;

    private Calendar m_calendar = Calendar.getInstance();
    /**
     * False until playbackStart has been sent; decides whether a ruler stop opens a new session or
     * seeks in the open one, and speed changes are refused while false.
     */
    boolean didOpenPlayback = false;

    /**
     * Connection attempt counter for LiteosV2 devices; set to 1 when waiting begins and raised on
     * each state-2 update, so one reconnect is tried before the failure dialog.
     */
    int connectCount = 0;

    boolean isFromLiveview = false;

    private PopupWindow calendarPopupWindow = null;
    private TextView time_select_date;
    public CalendarView calendarView;
    TextView cur_date_textview;

    /**
     * Calendar selection; the time fields stay -1 until the calendar is first opened, which fills
     * them from the current day and clock.
     */
    private int selectYear = -1;
    private int selectMonth = -1;
    private int selectDay = -1;
    int selectHour = -1;
    int selectMinute = -1;
    private String  selectTime ;

    /**
     * Current playback speed multiplier; speedBtnAction cycles it through 1, 4 and 8, and start or
     * stop resets it to 1.
     */
    int _playbackSpeed ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* 不上报信息 */
        LuBasicApplication.g_enableNotification = false;
        // Notification reporting is switched off globally while this screen is open.
        Intent intent = getIntent();

        String deviceID = intent.getStringExtra("devid");

        // The camera model drives everything below; a device ID with no matching model leaves it
        // null.
        mCamModel = LuDataCenter.getInstance().camModelForDevID(deviceID);

        isFromLiveview = intent.getBooleanExtra("isFromLiveview", false);

        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            applayCustomActionBar(getString(R.string.device_playback));
        } else {
            applayCustomActionBar("");
        }

        ((LuActionBar) mActionBar).setNormalRightBtnSrc(R.mipmap.two_ch_fullscreen);

        NotchScreenManager.getInstance().setDisplayInNotch(this);
        this.translucentStatusBar(true);
        ((LuActionBar) mActionBar).setTitleColor(ContextCompat.getColor(m_context, R.color.colorWhite));

        // Turns off adding channels in connect views, a static setting shared with other screens.
        LuConnectView.g_bEnableAddChannel = false;

        defaultPlaybackDatetime = intent.getStringExtra("playbacktime");
        if (defaultPlaybackDatetime == null) {
            defaultPlaybackDatetime = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        }

        playbackCenter = new LuPlaybackCenter(m_context);
        // The playback center is bound to channel 0 of the device; playbackClose in stopPlayback
        // uses this binding.
        LuDisplayBindingInfo bindingInfo = new LuDisplayBindingInfo(mCamModel, 0);
        playbackCenter.setBindInfo(bindingInfo);

        playbackCenter.setCurDatetimeStr(defaultPlaybackDatetime);
        playbackCenter.setInterface(this);

        // Converts the start time to epoch seconds and backs off 30 seconds, so a start of
        // 12:00:00 aims the ruler at 11:59:30 once the day's records load.
        willPlaybackTime = DateUtil.parseStrToDate(defaultPlaybackDatetime, "yyyy-MM-dd HH:mm:ss").getTime() / 1000 - 30;
        m_calendar.setTimeInMillis(System.currentTimeMillis());

        setupSubviews();

        mGlobalReceiver = new LuGlobalIntentReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LuDeviceStateUpdateIntentAction");
        // On API 26 and later the receiver is registered with the exported flag; older versions
        // use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.registerReceiver(mGlobalReceiver, intentFilter,Context.RECEIVER_EXPORTED);
        } else {
            m_context.registerReceiver(mGlobalReceiver, intentFilter);
        }

        // A value of 2 is Configuration.ORIENTATION_LANDSCAPE; onConfigurationChanged does not
        // report the starting orientation, so a screen opened in landscape is laid out here.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == 2) {
            checkScreenOrientation(true);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_two_channel_playback;
    }

    @Override
    protected void onResume() {
        super.onResume();
        doViewAppear();
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LuLog.e(TAG, "onpause.....");
        // Unless the skip flag is set, leaving the foreground is treated as leaving the screen,
        // and playback and recording are torn down.
        if (ignoreOnStopEvent) {
            ignoreOnStopEvent = false;
            return;
        }
        this.willReturnBack();
    }

    @Override
    protected void onDestroy() {
        if (mGlobalReceiver != null) {
            // doBackAction may already have unregistered the receiver; the exception from a second
            // unregister is swallowed.
            try {
                m_context.unregisterReceiver(mGlobalReceiver);
                mGlobalReceiver = null;
            } catch (Exception e) {
            }
        }
        // Releases the playback center after the receiver is gone.
        playbackCenter.destroy();
        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        doBackAction();
        super.willReturnBack();
    }

    /**
     * Tears the session down in a fixed order: detach from data center callbacks, drop the
     * receiver, finish any recording, close playback and clear both views, then disconnect
     * LiteosV2 devices unless the screen was opened from the live view, which still needs the
     * connection.
     */
    void doBackAction() {
        // Repeated calls from onPause, the back action and dialogs return here, so teardown runs
        // once.
        if (isDestroyed) {
            return;
        }
        isDestroyed = true;
        LuDataCenter.getInstance().setInterface(null);
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {

        }
        mGlobalReceiver = null;
        if (isRecording) {
            startRecord(false);
        }

        stopPlayback(true);
        if (!isFromLiveview && mCamModel.isLiteosV2Device()) {
            LuDataCenter.getInstance().disConnectDevice(mCamModel.devId);
        }
    }

    @Override
    public void setupSubviews() {
        //初始化球机显示控件
        display_layout_ball = new LuDisplayView(m_context, true);

        card_ball.addView(display_layout_ball);

        // Channel 0 goes to the ball card and channel 1 to the gun card; the same pairing is used
        // by recording and snapshots.
        display_layout_ball.setBindingInfo(new LuDisplayBindingInfo(mCamModel, 0));

        //初始化枪机显示控件
        display_layout_gun = new LuDisplayView(m_context, true);

        card_gun.addView(display_layout_gun);

        display_layout_gun.setBindingInfo(new LuDisplayBindingInfo(mCamModel, 1));

        display_layout_ball.setInterface(this);
        display_layout_gun.setInterface(this);

        // The ruler writes its current time into tv_ruler_time; speedBtnAction reads that label
        // back when sending the speed command.
        mRulerView = new LuRecordControlRulerView(m_context, (TextView) this.findViewById(R.id.tv_ruler_time));
        mRulerView.setInterface(this);
        ruler_layout.addView(mRulerView);

        tv_date.setText(playbackCenter.curDateStr);

        addToolView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        checkScreenOrientation(landscape);
    }

    /**
     * 检测屏幕是否旋转
     */
    public void checkScreenOrientation(boolean landscape) {
        //竖屏
        if (!landscape) {
            LuLog.d(TAG, "default is landscape false");
            isLandscape = false;
            //取消全屏属性
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            hideActionBar(false);
            findViewById(R.id.ll_navigation).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tool).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_land_tool).setVisibility(View.GONE);
            findViewById(R.id.tv_ball).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_gun).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_date).setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.GONE);


        } else {//横屏
            LuLog.d(TAG, "default is landscape true");
            isLandscape = true;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //隐藏ActionBar
            hideActionBar(true);
            findViewById(R.id.ll_navigation).setVisibility(View.GONE);
            findViewById(R.id.ll_tool).setVisibility(View.GONE);
            findViewById(R.id.ll_land_tool).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_ball).setVisibility(View.GONE);
            findViewById(R.id.tv_gun).setVisibility(View.GONE);
            findViewById(R.id.rl_date).setVisibility(View.GONE);
            btn_back.setVisibility(View.VISIBLE);

            // The landscape tool view is created lazily and then reused on later rotations.
            if (mLandToolView == null) {
                addLandToolView();
            }


        }
        relayoutDisplayview();
    }

    /**
     * Rebuilds constraints for the two cards and the ruler from scratch, clearing each first so no
     * constraint from the other orientation survives. Portrait stacks ball then gun at full width
     * and 16:9, with the ruler under the date row. Landscape lets the ball card fill the layout,
     * pins a fixed-width 16:9 gun card to the top end as an overlay, and docks the ruler along the
     * bottom.
     */
    public void relayoutDisplayview() {
        constraintUtil = new ConstraintUtil(mConstraintLayout);
        ConstraintUtil.ConstraintBegin constraintBegin = constraintUtil.begin();
        /*
         * 设置球机布局
         */
        constraintBegin.clear(R.id.card_ball);
        constraintBegin.Start_toStartOf(R.id.card_ball, R.id.constraintLayout);
        constraintBegin.Top_toTopOf(R.id.card_ball, R.id.constraintLayout);

        if (isLandscape) {
            constraintBegin.End_toEndOf(R.id.card_ball, R.id.constraintLayout);
            constraintBegin.Bottom_toBottomOf(R.id.card_ball, R.id.constraintLayout);
        } else {
            constraintBegin.End_toEndOf(R.id.card_ball, R.id.constraintLayout);
            constraintBegin.setDimensionRatio(R.id.card_ball, "h,16:9");
            constraintBegin.setMarginTop(R.id.card_ball, (int) this.getResources().getDimension(R.dimen.general_margin_8));
        }

        /*
         * 设置枪机布局
         */
        constraintBegin.clear(R.id.card_gun);
        constraintBegin.End_toEndOf(R.id.card_gun, R.id.constraintLayout);
        if (isLandscape) {
            constraintBegin.Top_toTopOf(R.id.card_gun, R.id.constraintLayout);
            constraintBegin.setWidth(R.id.card_gun, (int) this.getResources().getDimension(R.dimen.general_margin_200));
            constraintBegin.setDimensionRatio(R.id.card_gun, "h,16:9");
        } else {
            constraintBegin.Start_toStartOf(R.id.card_gun, R.id.constraintLayout);
            constraintBegin.Top_toBottomOf(R.id.card_gun,R.id.card_ball);
            constraintBegin.setDimensionRatio(R.id.card_gun, "h,16:9");
            constraintBegin.setMarginTop(R.id.card_gun, (int) this.getResources().getDimension(R.dimen.general_margin_8));

        }

        /*
         * 设置ruler布局
         */
        constraintBegin.clear(R.id.ruler_layout);
        if (isLandscape) {
            constraintBegin.Bottom_toBottomOf(R.id.ruler_layout, R.id.constraintLayout);
            constraintBegin.Start_toStartOf(R.id.ruler_layout, R.id.constraintLayout);
            constraintBegin.End_toEndOf(R.id.ruler_layout, R.id.constraintLayout);
            constraintBegin.setHeight(R.id.ruler_layout, (int) this.getResources().getDimension(R.dimen.general_margin_60));
        } else {
            constraintBegin.Top_toBottomOf(R.id.ruler_layout, R.id.rl_date);
            constraintBegin.setHeight(R.id.ruler_layout, (int) this.getResources().getDimension(R.dimen.general_margin_60));
        }
        constraintBegin.commit();
    }

    /**
     * Portrait tool bar, created once in setupSubviews and used by every control update without a
     * null check.
     */
    private void addToolView() {
        mToolView = new zalnelio_TwoChannelToolView(m_context, 2);
        mToolView.setId(R.id.two_channel_tool);
        mToolView.setInterface(this);
        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mToolView.setLayoutParams(relayoutParams);
        ll_tool.addView(mToolView);
    }

    /**
     * The new landscape bar copies the current record, listen and speed state so it matches the
     * portrait bar at the moment it first appears.
     */
    private void addLandToolView() {
        mLandToolView = new zalnelio_TwoChannelToolView(m_context, 3);
        mLandToolView.setId(R.id.two_channel_land_tool);
        mLandToolView.setInterface(this);

        if (isRecording) {
            mLandToolView.selectController("g_recIdentifier");
        }
        if (isListen) {
            mLandToolView.selectController("g_listenIdentifier");
        }
        mLandToolView.setPlaybackSpeed(_playbackSpeed);

        RelativeLayout.LayoutParams relayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLandToolView.setLayoutParams(relayoutParams);

        ll_land_tool.addView(mLandToolView);
    }

    //region播放相关


    private void doViewAppear() {
        if (mIsFirstAppear) {

            if (mCamModel.isOnline()) {
                appearStartVideo();
            } else {
                mDialog.showLoad(m_context, null, 0, -1, getString(R.string.global_connecting));
                bWaitOnline = true;
                connectCount = 1;
                // Only LiteosV2 devices are connected from here; other devices rely on
                // reconnectDevice in the receiver.
                if (mCamModel.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                }
            }

        } else {
            appearStartVideo();
        }

    }

    private void appearStartVideo() {
        if (needAutoStartVideo) {
            needAutoStartVideo = false;
            // Registers for data center notifications just before starting, so RET_PLAYBACK_START
            // reaches didReceiveNotificationForName.
            LuDataCenter.getInstance().setInterface(this);
            new Thread(new Runnable() {
                public void run() {
                    startPlayback();
                }
            }).start();
        }
    }

    /**
     * Runs on a worker thread. Prepares both views, resets speed to 1 and starts a background
     * search for the current day's records, or today's when no day is set; the result comes back
     * through didLoadRecordInfoForDay, and the device session is opened only later by
     * didEndScrollWithSecond.
     */
    void startPlayback() {
        display_layout_ball.resumeVideo();
        display_layout_ball.playVideo();
        display_layout_ball.setPlaybackStatus(0);

        display_layout_gun.resumeVideo();
        display_layout_gun.playVideo();
        display_layout_gun.setPlaybackStatus(0);
        _playbackSpeed = 1;
        mToolView.setPlaybackSpeed(1);
        if(mLandToolView != null)
            mLandToolView.setPlaybackSpeed(_playbackSpeed);
        new Thread(new Runnable() {
            public void run() {
                if (playbackCenter.curDateStr != null) {
                    playbackCenter.searchRecordInfoForDay(playbackCenter.curDateStr);
                } else {
                    playbackCenter.searchRecordInfoToday();
                }
            }
        }).start();
    }

    /**
     * Stops listening first, then closes the device session for the bound channel and clears
     * didOpenPlayback, so the next ruler stop opens a fresh session. When shouldStopVideo is false
     * the display views are left running, as on day changes.
     */
    void stopPlayback(boolean shouldStopVideo) {
        if (isListen)
            startListen(false);
        DevicesManage.getInstance().playbackClose(playbackCenter.bindInfo.camModel.devId, playbackCenter.bindInfo.channel);
        if (shouldStopVideo) {
            display_layout_ball.stopVideo();
            display_layout_ball.clearVideo();
            display_layout_gun.stopVideo();
            display_layout_gun.clearVideo();
        }
        _playbackSpeed = 1;
        didOpenPlayback = false;
        mToolView.setPlaybackSpeed(1);
        if(mLandToolView != null)
            mLandToolView.setPlaybackSpeed(_playbackSpeed);
    }

    /**
     * Pauses or resumes the device session. Audio decoding is closed while paused and reopened on
     * resume without changing isListen, so the listen choice survives the pause.
     */
    public void pausePlayback(boolean pausePlayback) {
        DevicesManage.getInstance().playbackPauseControl(mCamModel.devId, pausePlayback);
        if (pausePlayback) {
            if (isListen)
                simpleStartListen(mCamModel.devId, false);
            mToolView.selectController("g_pauseIdentifier");
            if (mLandToolView != null)
                mLandToolView.selectController("g_pauseIdentifier");
        } else {
            if (isListen)
                simpleStartListen(mCamModel.devId, true);
            mToolView.deSelectController("g_pauseIdentifier");
            if(mLandToolView != null)
                mLandToolView.deSelectController("g_pauseIdentifier");
        }
    }

    /**
     * Toggling to the state already held is a no-op. The tool buttons are updated through
     * runOnUiThread so the method can be called from any thread.
     */
    private void startListen(boolean startListen) {
        if (isListen == startListen)
            return;
        isListen = startListen;

        doStartListen(startListen);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isListen) {
                    mToolView.selectController("g_listenIdentifier");
                    if(mLandToolView != null)
                        mLandToolView.selectController("g_listenIdentifier");
                } else {
                    mToolView.deSelectController("g_listenIdentifier");
                    if(mLandToolView != null)
                        mLandToolView.deSelectController("g_listenIdentifier");
                }
            }
        });
    }

    private void doStartListen(boolean startListen) {

        if (startListen) {
            simpleStartListen(mCamModel.devId, true);
        } else {
            simpleStartListen(mCamModel.devId, false);
        }
    }

    private void simpleStartListen(String deviceID, boolean startListen) {
        if (startListen) {
            LuLog.d(TAG, "openAudioDecode simpleStartListen true");
            DevicesManage.getInstance().openAudioDecode(deviceID);
        } else {
            LuLog.d(TAG, "openAudioDecode simpleStartListen false");
            DevicesManage.getInstance().closeAudioDecode(deviceID);
        }
    }

    /**
     * Handler message codes posted from the recording callbacks and from startRecord;
     * handleMessage ignores them after teardown.
     */
    static final int g_save_video_succeed_msg = 111;
    static final int g_save_video_failed_msg = 110;

    @Override
    public void handleMessage(Message msg) {
        if (isDestroyed)
            return;

        switch (msg.what) {
            // Both outcomes end recording in the same way: the record markers on both views and
            // both tool bars are cleared, and they differ only in the message shown.
            case g_save_video_failed_msg: {
                display_layout_ball.setRecordState(false);
                display_layout_gun.setRecordState(false);
                mToolView.deSelectController("g_recIdentifier");
                if(mLandToolView != null)
                    mLandToolView.deSelectController("g_recIdentifier");
                showMessage(m_context, getString(R.string.hw_device_record_video_fail));
            }
            break;
            case g_save_video_succeed_msg:
                display_layout_ball.setRecordState(false);
                display_layout_gun.setRecordState(false);
                mToolView.deSelectController("g_recIdentifier");
                if(mLandToolView != null)
                    mLandToolView.deSelectController("g_recIdentifier");
                showMessage(m_context, getString(R.string.hw_device_record_video_finish));
                break;
        }
    }

    /**
     * Starting writes one .prv file per channel, named devId*MOV_timestamp_CHnn_alias with nn 00
     * and 01, through startDualRecord. Stopping calls stopDualRecord and posts the success
     * message, which clears the record UI; on failure the callback posts the failure message from
     * whatever thread it runs on.
     */
    private void startRecord(boolean startRecord) {
        if (startRecord) {
            isRecording = true;
            display_layout_ball.setRecordState(true);
            display_layout_gun.setRecordState(true);
            String savePath = LuFileManager.VIDEO_FILE_PATH;
            String timeStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss");
            // The timestamp pattern yyyyMMdd_HHmmss has one-second resolution, and the CH00 and
            // CH01 suffixes keep the two files apart.
            String fileName = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.prv", mCamModel.devId, timeStr, 0, mCamModel.camAlias);
            String fileName1 = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.prv", mCamModel.devId, timeStr, 1, mCamModel.camAlias);
            String filePath = LuFileManager.appendingPathComponent(savePath, fileName);
            String filePath1 = LuFileManager.appendingPathComponent(savePath, fileName1);

            DevicesManage.getInstance().startDualRecord(mCamModel.devId, filePath,filePath1,true, new OnMp4ConvertOver() {
                @Override
                public void onFail() {
                    LuLog.d(TAG, "record onFail");
                    isRecording = false;
                    if (!isDestroyed)
                        mUIHandler.sendEmptyMessage(g_save_video_failed_msg);
                }

                @Override
                public void onSuccess(String path) {
                    LuLog.d(TAG, "record onSuccess: " + path);
                    // The finished file is stored in the local file database with type 1, while
                    // snapshots use type 0.
                    LuLocalFileModel model = new LuLocalFileModel(path, mCamModel.devId, 1, null);
                    LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
                    isRecording = false;
                }

                @Override
                public void onProgress(int progress) {
                    LuLog.d(TAG, "record onProgress: " + progress);
                }
            });
            // Sends a RemoteForceIFrame request for paths 1 and 2 through cmd902, one for each
            // stream, right after recording starts.
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/1/RemoteForceIFrame", "" );
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/2/RemoteForceIFrame", "" );
            mToolView.selectController("g_recIdentifier");
            if(mLandToolView != null)
                mLandToolView.selectController("g_recIdentifier");
        } else {
            DevicesManage.getInstance().stopDualRecord();
            if (!isDestroyed)
                mUIHandler.sendEmptyMessage(g_save_video_succeed_msg);
        }
    }

    /**
     * Saves a JPEG from each display view that has a frame, channel 0 first, and records each one
     * in the local file database. The success or failure message depends only on the channel 1
     * capture.
     */
    public void snapBtnAction() {

        String savePath = LuFileManager.IMAGE_FILE_PATH;
        // The millisecond pattern keeps the two snapshot names apart even when both are taken
        // within one second.
        String timeStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS");
        String fileName = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", mCamModel.devId, timeStr, 0, mCamModel.camAlias);
        String filePath = LuFileManager.appendingPathComponent(savePath, fileName);
        Bitmap bitmap = display_layout_ball.getBitmap();
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap, filePath);
            LuLocalFileModel model = new LuLocalFileModel(filePath, mCamModel.devId, 0, null);
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
        }

        savePath = LuFileManager.IMAGE_FILE_PATH;
        timeStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS");
        fileName = String.format(Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", mCamModel.devId, timeStr, 1, mCamModel.camAlias);
        filePath = LuFileManager.appendingPathComponent(savePath, fileName);
        bitmap = display_layout_gun.getBitmap();
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap, filePath);
            LuLocalFileModel model = new LuLocalFileModel(filePath, mCamModel.devId, 0, null);
            LuLocalFileSQLiteOpenHelper.getInstance(m_context).insertModel(model);
            showMessage(m_context, getString(R.string.liveview_snapshot_ok));
        } else {
            showMessage(m_context, getString(R.string.hw_device_record_cut_out_screen_fail));
        }
    }

    /**
     * Cycles the speed 1 to 4 to 8 and back to 1; any other value is left unchanged but still
     * sent. Ignored until a playback session has been opened.
     */
    private void speedBtnAction() {
        if (!didOpenPlayback)
            return;
        if (_playbackSpeed == 1) {
            _playbackSpeed = 4;
        } else if (_playbackSpeed == 4) {
            _playbackSpeed = 8;
        } else if (_playbackSpeed == 8) {
            _playbackSpeed = 1;
        }
        // Builds the position for the speed command: the yyyy-MM-dd day loses its dashes to become
        // yyyyMMdd, then a space and the ruler's current time label are appended.
        String strDate = playbackCenter.curDateStr.replace("-", "") + " " + mRulerView.mTimeTextView.getText().toString();
        LuLog.d(TAG, "sendPlayBackSpeed: " + String.valueOf(_playbackSpeed) + " strDate: " + strDate);
        DevicesManage.getInstance().playbackSpeed(mCamModel.devId, _playbackSpeed, strDate);
        mToolView.setPlaybackSpeed(_playbackSpeed);
        if(mLandToolView != null)
            mLandToolView.setPlaybackSpeed(_playbackSpeed);
    }

    //endregion

    @OnClick(R.id.btn_back)
    public void backBtnAction(View view) {
        // Returns from landscape by forcing portrait; onConfigurationChanged then restores the
        // portrait layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @OnClick(R.id.tv_date)
    public void dateBtnAction(View view) {
        // Builds and shows the calendar popup, then asks for the current month's records;
        // didLoadRecordInfoForMonth marks the days once they arrive.
        showPlaybackCalendar();
        playbackCenter.searchRecordInfoCurMonth();
    }

    @OnClick(R.id.btn_prev)
    public void prevBtnAction(View view) {
        loadDataForNextDay(false);
    }

    @OnClick(R.id.btn_next)
    public void nextBtnAction(View view) {
        loadDataForNextDay(true);
    }

    /**
     * Moves the day forward (true) or back (false) by 86400 seconds from the current day's base
     * time. An open session is closed and paused but the views are kept. The target is cleared to
     * -1, so the new day uses the default position chosen in doLoadRecordInfoForDay.
     */
    void loadDataForNextDay(boolean isUpDown) {
        long addSeconds = isUpDown ? (60 * 60 * 24) : (-60 * 60 * 24);
        long nextDateTimeInterval = playbackCenter.curDateBaseTimeInterval + addSeconds;

        Date date = new Date(nextDateTimeInterval * 1000);
        String dateStr = DateUtil.parseDateToStr(date, "yyyy-MM-dd");
        DateUtil.parseDateToStr(date, "HH:mm:ss");
        tv_date.setText(dateStr);
        boolean hasLoadData = playbackCenter.hasLoadDataForDay(dateStr);

        if (didOpenPlayback) {
            stopPlayback(false);
            pausePlayback(true);
            display_layout_ball.setPlaybackStatus(0);
            display_layout_gun.setPlaybackStatus(0);
        }
        willPlaybackTime = -1;
        LuLog.d(TAG, "willPlaybackTime " + nextDateTimeInterval);
        // An unseen day is searched on a worker thread behind a loading dialog, and the result
        // arrives through didLoadRecordInfoForDay; a cached day updates the ruler at once with no
        // position (-1).
        if (!hasLoadData) {
            mDialog.showLoad(m_context, null, 0, -1, null);
            new Thread(new Runnable() {
                public void run() {
                    playbackCenter.searchRecordInfoForDay(dateStr);
                }
            }).start();
        } else {
            playbackCenter.setCurDateStr(dateStr);
            mRulerView.setRecordInfoArr(playbackCenter.videoInfoDictM.get(dateStr), -1);
        }
    }


    @Override
    public void longPressIdntifier(String identifier, boolean longPressed) {

    }

    /**
     * isSelected is the control's state before the tap, so each toggle passes its negation: a
     * selected record button stops recording, an unselected one starts it.
     */
    @Override
    public void didSelectedControl(String identifier, boolean isSelected) {
        switch (identifier) {
            case "g_listenIdentifier":
                startListen(!isSelected);
                break;
            case "g_speedIdentifier":
                speedBtnAction();
                break;
            case "g_recIdentifier":
                startRecord(!isSelected);
                break;
            case "g_snapIdentifier":
                snapBtnAction();
                break;
            case "g_pauseIdentifier":
                pausePlayback(!isSelected);
                break;
        }
    }

    @Override
    public void digitZoomValueChanged(float value) {

    }

    @Override
    public void willEnterEditMode(boolean isEdit) {
        // Entering edit mode on a display view switches to sensor landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void willStartPTZ(boolean start, int ptzType) {

    }

    @Override
    public void addChannelForDisplayView(LuDisplayView displayView, int channel) {

    }

    @Override
    public void doubleTapOnDisplayView(LuDisplayView displayView) {

    }

    /**
     * In landscape a tap shows or hides the ruler and tool bar together; portrait ignores taps.
     */
    @Override
    public void singleTapOnDisplayView(LuDisplayView displayView) {
        if (isLandscape) {
            if (ruler_layout.getVisibility() == View.VISIBLE) {
                ruler_layout.setVisibility(View.GONE);
                ll_land_tool.setVisibility(View.GONE);
            } else {
                ruler_layout.setVisibility(View.VISIBLE);
                ll_land_tool.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void willShowNextDisplayGroup(boolean canDoAnimation) {

    }

    /**
     * Seeds the selection the first time only: year, month and day are parsed by position from a
     * yyyy-MM-dd day string, and hour and minute from the current clock. Later openings keep the
     * previous picks.
     */
    public void showPlaybackCalendar() {
        if (selectHour == -1 || selectMinute == -1) {
            //初始化默认选择的日期和时间
            LuLog.d(TAG, "curDateStr = " + playbackCenter.curDateStr);
            selectYear = Integer.parseInt(playbackCenter.curDateStr.substring(0, 4));
            selectMonth = Integer.parseInt(playbackCenter.curDateStr.substring(5, 7));
            selectDay = Integer.parseInt(playbackCenter.curDateStr.substring(8, 10));
            selectTime = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "HH:mm");
            selectHour = Integer.parseInt(selectTime.substring(0, 2));
            selectMinute = Integer.parseInt(selectTime.substring(3, 5));
        }

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = layoutInflater.inflate(R.layout.layout_remote_playback, null);

        cur_date_textview = contentView.findViewById(R.id.cur_date_textview);
        calendarView = contentView.findViewById(R.id.calendarview);


        String curDateStr = playbackCenter.curDateStr;
        String yearMonth = String.format(Locale.ENGLISH, "%s-%s", curDateStr.substring(0, 4), curDateStr.substring(5, 7));
        cur_date_textview.setText(yearMonth);
        // The calendar takes a zero-based month, hence the minus 1 after parsing positions 5 to 7.
        calendarView.setInitSelectedCalender(Integer.parseInt(curDateStr.substring(0, 4)), Integer.parseInt(curDateStr.substring(5, 7)) - 1, Integer.parseInt(curDateStr.substring(8, 10)));

        calendarView.setUpdateCalendarInterface(new UpdateCalendarInterface() {
            @Override
            public void updateCalendar(int year, int month) {
                selectYear = year;
                selectMonth = month;
                LuLog.d(TAG, " update calendar year " + year + " month " + month);
                calendarView.mRecordTimeInfo.nDayBits.clear();
                String yearMonth = String.format(Locale.ENGLISH, "%04d-%02d", year, month);

                if (!playbackCenter.hasLoadDataForMonth(yearMonth)) {
                    playbackCenter.searchRecordInfoForMonth(yearMonth + "-01");
                    return;
                }
                // Each character of the month's valid-day string stands for one day, and a "1"
                // marks day i+1; a string starting "011" marks days 2 and 3.
                String validDate = playbackCenter.validDateDictM.get(yearMonth);
                int len = validDate.length();
                for (int i = 0; i < len; ++i) {
                    if (("1").equals(validDate.substring(i, i + 1))) {
                        calendarView.mRecordTimeInfo.nDayBits.add(i + 1);
                    }
                }
                calendarView.mRecordTimeInfo.nYear = year;
                calendarView.mRecordTimeInfo.nMonth = month;
                calendarView.updateCalendar();
            }

            @Override
            public void selectDay(int year, int month, int day, boolean isRecord) {
                selectYear = year;
                selectMonth = month;
                selectDay = day;
                LuLog.d(TAG, "select year " + year + " month " + month + " day " + day + " isrecord " + isRecord);
            }
        });
        setCalendarUpListeners(contentView);
        initTimePickerData(contentView);
        // Focusable so touches outside the popup dismiss it; the dismiss listener drops the
        // reference so a later open builds a new popup.
        calendarPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        calendarPopupWindow.setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        calendarPopupWindow.setBackgroundDrawable(dw);

        calendarPopupWindow.setAnimationStyle(R.style.lu_popwindow_anim_style);
        calendarPopupWindow.showAtLocation(mConstraintLayout, Gravity.BOTTOM, 0, 0);
        calendarPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                calendarPopupWindow = null;
            }
        });
    }

    /**
     * Wires the popup buttons: month arrows and today update the calendar and the month label,
     * cancel dismisses, and confirm applies the chosen day and time.
     */
    private void setCalendarUpListeners(View parent) {
        View prevButton = parent.findViewById(R.id.prev_month_imageview);
        View nextButton = parent.findViewById(R.id.next_month_imageview);
        View todayButton = parent.findViewById(R.id.today_textview);
        View cancelButton = parent.findViewById(R.id.cancel_btn);
        View confirmButton = parent.findViewById(R.id.confirm_btn);

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_date_textview.setText(calendarView.setPrevViewMonthItem());
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_date_textview.setText(calendarView.setNextViewMonthItem());
            }
        });
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cur_date_textview.setText(calendarView.setTodayViewItem());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calendarPopupWindow != null) {
                    calendarPopupWindow.dismiss();
                    calendarPopupWindow = null;
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formats the picks as yyyy-MM-dd and HH:mm:00, so 9 and 5 become 09:05:00;
                // seconds are always zero.
                final String dateString = String.format(Locale.ENGLISH, "%04d-%02d-%02d",
                        selectYear, selectMonth, selectDay);

                final String timeString = String.format(Locale.ENGLISH, "%02d:%02d:00",
                        selectHour, selectMinute);
                boolean hasLoadData = playbackCenter.hasLoadDataForDay(dateString);

                if (didOpenPlayback) {
                    stopPlayback(false);
                    display_layout_ball.setPlaybackStatus(0);
                    display_layout_gun.setPlaybackStatus(0);
                }

                tv_date.setText(dateString);
                String dateTime = String.format(Locale.ENGLISH, "%s %s", dateString, timeString);
                Date date = DateUtil.parseStrToDate(dateTime, "yyyy-MM-dd HH:mm:ss");
                // The target becomes epoch seconds. For a cached day the ruler is placed at the
                // offset from the day's base time, so 09:05:00 gives 32700 seconds. Otherwise
                // doLoadRecordInfoForDay consumes the target after the search completes.
                willPlaybackTime = date.getTime() / 1000;
                LuLog.d(TAG, "willPlaybackTime " + willPlaybackTime);

                if (hasLoadData) {
                    playbackCenter.setCurDateStr(dateString);
                    mRulerView.setRecordInfoArr(playbackCenter.videoInfoDictM.get(dateString), (int) (willPlaybackTime - playbackCenter.curDateBaseTimeInterval));
                } else {
                    mDialog.showLoad(m_context, null, 0, -1, null);

                    new Thread(new Runnable() {
                        public void run() {
                            playbackCenter.searchRecordInfoForDay(dateString);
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

    /**
     * Two cyclic wheels, 0 to 23 hours and 0 to 59 minutes, start at the saved selection; each
     * change updates the selection fields and the time label shown above them.
     */
    private void initTimePickerData(View parent) {
        time_select_date =  parent.findViewById(R.id.time_select_date);
        selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
        time_select_date.setText(selectTime);

        //时
        WheelView wvHour = parent.findViewById(R.id.hour);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(0, 23);
        wvHour.setViewAdapter(numericWheelAdapter1);
        wvHour.setCyclic(true);
        wvHour.setLabel(getString(R.string.global_hour_simple));//添加文字
        wvHour.setCurrentItem(selectHour);

        wvHour.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectHour = newValue;
                selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
                time_select_date.setText(selectTime);
            }
        });

        //分
        WheelView wvMinute = parent.findViewById(R.id.minute);
        wvMinute.setVisibility(View.VISIBLE);
        NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(0, 59);
        wvMinute.setViewAdapter(numericWheelAdapter2);
        wvMinute.setCyclic(true);
        wvMinute.setLabel(getString(R.string.global_minute_simple));//添加文字
        wvMinute.setCurrentItem(selectMinute);

        wvMinute.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                selectMinute = newValue;
                selectTime = PowerDateUtils.getDateStr(selectHour, selectMinute);
                time_select_date.setText(selectTime);
            }
        });
    }



    /**
     * Listens for device state updates and acts only on the screen's own device while bWaitOnline
     * is set: state 2 retries the connection or gives up, state 4 on a LiteosV2 device asks for a
     * new password, and an online device ends waiting and starts playback.
     */
    class LuGlobalIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "LuDeviceStateUpdateIntentAction": {
                    String deviceID = intent.getStringExtra("devid");
                    LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(deviceID);
                    if (camModel != null && deviceID.equals(mCamModel.devId)) {

                        if (!bWaitOnline) {
                            return;
                        }

                        int deviceState = LuDeviceStateCenter.getInstance().stateForDevID(deviceID);

                        // For LiteosV2 devices connectCount starts at 1, so the first state-2
                        // update raises it to 2 and reconnects, and the second raises it to 3 and
                        // shows the failure dialog, whose OK leaves the screen. Other devices are
                        // reconnected on every state-2 update.
                        if (deviceState == 2) {
                            if (mCamModel.isLiteosV2Device()) {
                                connectCount += 1;
                                if (connectCount > 2) {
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
                                } else {
                                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                                }
                            } else {
                                LuDataCenter.getInstance().reconnectDevice(deviceID);
                            }
                            return;
                        }

                        if (deviceState == 4) {
                            if (mCamModel.isLiteosV2Device()) {
                                mDialog.close();
                                showPwdErrorAlert();
                                return;
                            }
                        }

                        // Going online ends waiting before playback starts, so later state updates
                        // are ignored.
                        if (mCamModel != null && mCamModel.isOnline()) {
                            bWaitOnline = false;
                            try {
                                mDialog.close();
                            } catch (Exception e) {

                            }
                            appearStartVideo();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Prompts for the device password in a single text field; the answer returns through
     * onLuDialogCommit or onLuDialogCancel.
     */
    void showPwdErrorAlert() {
        List<LuDialog.IptInFo> iptInfoArr = new ArrayList<LuDialog.IptInFo>();
        iptInfoArr.add(new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), ""));
        mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, mCamModel.camAlias, false, iptInfoArr);
    }

    /**
     * Dialog type for the password prompt; it shares the value 110 with the record-failure
     * message, but the two never meet because one arrives through dialog callbacks and the other
     * through the handler.
     */
    private final static int LuDialogType_invalidPassword = 110;

    @Override
    public void onLuDialogCommit(int dialogType) {
        if (dialogType == LuDialogType_invalidPassword) {
            final String pwd = mDialog.getIptStrs().get(0).trim();

            if (LuDataCenter.getInstance().isLogined()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        mDialog.showLoad(m_context, null, 0, -1, null);
                    }

                    @Override
                    protected Void doInBackground(Void... voids) {
                        LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        mDialog.close();
                        bWaitOnline = true;
                        connectCount = 1;
                        if (mCamModel.isLiteosV2Device()) {
                            LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                        }
                    }
                }.execute();
                return;
            }
            LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
            mDialog.close();
            bWaitOnline = true;
            connectCount = 1;
            if (mCamModel.isLiteosV2Device()) {
                LuDataCenter.getInstance().connectDevice(mCamModel.devId);
            }
        }
    }

    @Override
    public void onLuDialogCancel(int dialogType) {
        // Refusing to enter a password leaves the screen.
        if (dialogType == LuDialogType_invalidPassword) {
            mDialog.close();
            willReturnBack();
            return;
        }
    }

    @Override
    public void didReceiveNotificationForName(String notificationName, String deviceID, JSONObject dataDict) {
        // playbackStart opens channel 0 only; once the device reports the session started, channel
        // 1 is added to it.
        if (notificationName.equals("RET_PLAYBACK_START")) {
            LuLog.d(TAG, "--------------- 添加第二路流 ");
            DevicesManage.getInstance().playbackInsert(mCamModel.devId,1);
        }
        if (deviceID == null || !deviceID.equals(mCamModel.devId))
            return;

    }

    @Override
    public void didLoadRecordInfoForMonth(String month) {
        if (calendarView != null) {
            String validDate = playbackCenter.validDateDictM.get(month.substring(0, 7));
            int len = 0;
            if (validDate != null) {
                len = validDate.length();
            }
            for (int i = 0; i < len; i++) {
                if (("1").equals(validDate.substring(i, i + 1))) {
                    calendarView.mRecordTimeInfo.nDayBits.add(1 + i);
                }
            }
            calendarView.mRecordTimeInfo.nYear = Integer.parseInt(month.substring(0, 4));
            calendarView.mRecordTimeInfo.nMonth = Integer.parseInt(month.substring(5, 7));
            calendarView.updateCalendar();
        }
    }

    @Override
    public void didLoadRecordInfoForDay(final String day) {
        runOnUiThread(new Runnable() {
            public void run() {
                doLoadRecordInfoForDay(day);
            }
        });
    }

    private void doLoadRecordInfoForDay(String dateStr) {
        List<LuCloudTimeInfoModel> timeInfoArr = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);
        // With no segments for the day both views get playback status 4; the ruler is still
        // updated below and the loading dialog closed.
        if(timeInfoArr == null || timeInfoArr.size() == 0){
            display_layout_ball.setPlaybackStatus(4);
            display_layout_gun.setPlaybackStatus(4);
        }
        LuLog.i(TAG, "didLoadRecordInfoForDay self.willPlaybackTime " + willPlaybackTime);
        // A pending target is turned into seconds from the day's start and used once. Without one,
        // today opens near the latest recording and other days open with no position (-1).
        if (willPlaybackTime > 0) {
            mRulerView.setRecordInfoArr(timeInfoArr, (int) (willPlaybackTime - playbackCenter.curDateBaseTimeInterval));
            willPlaybackTime = -1;
        } else {
            String nowStr = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
            if (nowStr.equals(dateStr)) {
                long nowTimeInterval = System.currentTimeMillis() / 1000;
                List<LuCloudTimeInfoModel> timeInfoArr_playback = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);
                long lastEndTimeInterval = 0;
                if (timeInfoArr_playback != null) {
                    for (LuCloudTimeInfoModel timeInfo : timeInfoArr_playback) {
                        if (lastEndTimeInterval < timeInfo.endTimeStamp) {
                            lastEndTimeInterval = timeInfo.endTimeStamp;
                        }
                    }
                }
                if (lastEndTimeInterval == 0) {
                    lastEndTimeInterval = nowTimeInterval;
                }
                // 定位到最后一段录像结束前两分钟
                long defaultSecond = lastEndTimeInterval - playbackCenter.curDateBaseTimeInterval - 120;
                mRulerView.setRecordInfoArr(timeInfoArr, (int) defaultSecond);

            } else {
                mRulerView.setRecordInfoArr(timeInfoArr, -1);
            }
        }
        mDialog.close();
    }

    @Override
    public void updateScrollDirection(boolean reverseRewind) {
        // The views show status 1 while the ruler scrolls in reverse and 2 while it scrolls
        // forward.
        display_layout_ball.setPlaybackStatus(reverseRewind ? 1 : 2);
        display_layout_gun.setPlaybackStatus(reverseRewind ? 1 : 2);
    }

    @Override
    public void beginScroll() {

    }

    @Override
    public void updatePlaybackTimestamp(long value) {

    }

    @Override
    public void didEndScrollWithSecond(int second) {
        LuLog.i(TAG, "定位到位置 " + second);
        int seekSecond = second;
        long playStartTime = 0;
        long playEndTime = 0;
        List<LuCloudTimeInfoModel> timeInfoArr = playbackCenter.videoInfoDictM.get(playbackCenter.curDateStr);

        boolean didFound = false;
        if (timeInfoArr != null) {
            for (LuCloudTimeInfoModel timeInfoModel : timeInfoArr) {
                if (timeInfoModel.startSecond <= seekSecond && seekSecond <= timeInfoModel.endSecond) {
                    // A segment with startSecond 3600 and start timestamp T, seeked to second
                    // 3700, plays from T plus 100.
                    playStartTime = timeInfoModel.startTimeStamp - timeInfoModel.startSecond + seekSecond;
                    LuLog.i(TAG, String.format(Locale.ENGLISH, "(%d, %d) will play %d", timeInfoModel.startTimeStamp, timeInfoModel.endTimeStamp, playStartTime));
                    didFound = true;
                    break;
                }
            }
            // The end of the session is the latest segment end of the day, whichever segment is
            // being played.
            for (LuCloudTimeInfoModel timeInfoModel : timeInfoArr) {
                if (playEndTime < timeInfoModel.endTimeStamp) {
                    playEndTime = timeInfoModel.endTimeStamp;
                }
            }
        } else {
            LuLog.i(TAG, String.format(Locale.ENGLISH, "没有该日期(%s)的数据", playbackCenter.curDateStr));
        }

        if (timeInfoArr != null && timeInfoArr.size() > 0) {
            long jumpTime;
            if (didFound) {
                jumpTime = playStartTime;
            } else {
                if (seekSecond >= 60 * 60 * 24) {
                    seekSecond = 0;
                }
                jumpTime = playbackCenter.curDateBaseTimeInterval + seekSecond;
            }
            String seekDate = DateUtil.parseDateToStr(new Date(jumpTime * 1000), "yyyyMMdd HH:mm:ss");

            display_layout_ball.setPlaybackStatus(0);
            display_layout_gun.setPlaybackStatus(0);

            // Resuming first clears any pause, so seeking while paused continues playing.
            pausePlayback(false);
            // The first stop opens the session from the seek time to the day's last recorded
            // moment and restores listening when the saved setting asks for it; later stops seek
            // within the open session.
            if (!didOpenPlayback) {
                didOpenPlayback = true;
                String endDate = DateUtil.parseDateToStr(new Date(playEndTime * 1000), "yyyyMMdd HH:mm:ss");
                LuLog.d(TAG, "........start play.... starttime " + seekDate + " endtime " + endDate);
                DevicesManage.getInstance().playbackStart(mCamModel.devId, 0, 1, "all", seekDate, endDate, null);
                if(LuDefaultSetting.getListenStateForDevice(m_context, null)) {
                      startListen(true);
                }
            } else {
                DevicesManage.getInstance().playbackSeek(mCamModel.devId, seekDate);
            }
        } else {
            LuLog.i(TAG, "该位置没有数据。。。。");
        }

    }
}
