package com.zalnelio.mykj.Activity.GunBall;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.Activity.LuBasicActivity;
import com.zalnelio.mykj.Activity.Settings.LuRootSettingActivity;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.DataCenter.LuDataCenter;
import com.zalnelio.mykj.DataCenter.LuDeviceStateCenter;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.DataCenter.LuLocalFileModel;
import com.zalnelio.mykj.DisplayManager.LuConnectView;
import com.zalnelio.mykj.DisplayManager.LuDisplayView;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.ConstraintUtil;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuBasicApplication;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLocalFileSQLiteOpenHelper;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.Tools.SettingPageUtils;
import com.zalnelio.mykj.View.LuActionBar;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.LuInputView;
import com.zalnelio.mykj.View.LuLiveBottomPopupView;
import com.zalnelio.mykj.View.zalnelio_TwoChannelToolView;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class LuTwoChannelLiveviewActivity extends LuBasicActivity
        implements LuDataCenter.LuDataCenterInterface,
        zalnelio_TwoChannelToolView.zalnelio_TwoChannelToolViewCallback,
        LuRootSettingActivity.LuRootSettingActivityInterface,
        LuLiveBottomPopupView.LuLiveBottomPopupViewCallback,
        LuDisplayView.LuDisplayViewCallback {


    /**
     * Portrait light toggle; its selected state mirrors isLightOn and is copied into the landscape
     * tool view when that view is built. It is hidden in landscape and on devices where
     * isLiteosV2Device is true.
     */
    @BindView(R.id.btn_led)
    ImageButton btn_led;
    @BindView(R.id.speak_imgview)
    ImageView speakImgView;
    /**
     * Shows the label chosen by setVideoQuality; hidden in landscape.
     */
    @BindView(R.id.tv_resolution)
    TextView tv_resolution;
    /**
     * Holds mLandToolView and is visible only in landscape, where both cards are constrained
     * against it.
     */
    @BindView(R.id.ll_land_tool)
    RelativeLayout ll_land_tool;
    /**
     * Holds the portrait tool view; its top edge also sets the height of the PTZ popup in
     * showPTZView.
     */
    @BindView(R.id.ll_tool)
    RelativeLayout ll_tool;

    /*双镜头*/
    @BindView(R.id.display_layout_ball)
    LuDisplayView display_layout_ball;
    /**
     * Shows channel 1. display_layout_ball shows channel 0, and it is the display used for PTZ,
     * digital zoom, preview snapshots and preset images.
     */
    @BindView(R.id.display_layout_gun)
    LuDisplayView display_layout_gun;
    /**
     * The cards wrap the two displays, get rounded corners only in landscape, and are the views
     * relayoutDisplayview constrains.
     */
    @BindView(R.id.card_gun)
    CardView card_gun;
    @BindView(R.id.card_ball)
    CardView card_ball;
    /**
     * Hosts the PTZ and zoom popup, pinned to the bottom of cl_root when shown.
     */
    @BindView(R.id.popup_layout)
    RelativeLayout popupLayout;
    /**
     * Visible only in landscape; tapping it forces portrait.
     */
    @BindView(R.id.btn_back)
    ImageButton btn_back;
    /**
     * Parent of both cards and of the land tool container; its constraints are rebuilt on each
     * rotation.
     */
    @BindView(R.id.constraintLayout)
    ConstraintLayout mConstraintLayout;

    /**
     * Recreated on each use, for the display cards or for the popup, so no constraint state is
     * kept between calls.
     */
    ConstraintUtil constraintUtil;

    /**
     * Created on the first PTZ request and reused afterwards with fresh binding info.
     */
    LuLiveBottomPopupView mPopupView = null;
    /**
     * Portrait tool view, always created in setupSubviews, so the control updates below call it
     * without a null check.
     */
    zalnelio_TwoChannelToolView mToolView;
    /**
     * Landscape tool view. It stays null until the first rotation to landscape, so every update
     * checks it for null first.
     */
    zalnelio_TwoChannelToolView mLandToolView;
    /**
     * Taken from speakImgView's drawable; it runs only while push-to-talk is held.
     */
    AnimationDrawable speakAnimation = null;

    /**
     * Model for the devid extra. Most methods use it without a null check, so the lookup in
     * onCreate must find the device.
     */
    public LuCameraModel mCamModel = null;
    /**
     * Local light state, flipped on each toggle and not read back from the device.
     */
    boolean isLightOn = false;

    /**
     * Set when teardown begins in doBackAction or didRemoveCamera. It blocks a second teardown and
     * keeps handleMessage and the record callbacks from updating the UI afterwards.
     */
    boolean isDestroyed;

    /**
     * Receives device state broadcasts; set to null once it has been unregistered.
     */
    private LuTwoChannelLiveviewActivity.LuGlobalIntentReceiver mGlobalReceiver = null;
    /**
     * True while the screen waits for the device to come online; the receiver ignores broadcasts
     * when it is false.
     */
    boolean bWaitOnline = false;
    /**
     * Lets appearStartVideo open the streams only once. Settings and playback set it back to true
     * so the streams reopen when the user returns.
     */
    boolean needAutoStartVideo = true;

    private boolean isLandscape = false;

    /**
     * Set when dual recording starts and cleared by the record callbacks, not by the stop request.
     */
    boolean isRecording = false;
    /**
     * Whether device audio playback is on; it also decides how AEC talk turns the device sound on
     * and off.
     */
    boolean isListen = false;

    /**
     * Codes the record callbacks post to mUIHandler for handleMessage. The password dialog
     * identifier also has the value 110, but it is only compared in the dialog callbacks, so the
     * two never meet.
     */
    static final int g_save_video_failed_msg = 110;
    static final int g_save_video_succeed_msg = 111;
    private static final int LuDialogType_invalidPassword = 110;

    /**
     * Set just before opening another screen or a permission request; the next onPause consumes it
     * and skips the teardown in willReturnBack.
     */
    private boolean ignoreOnStopEvent = false;
    private boolean supportAEC = false;//设备是否支持AEC对讲，true支持

    /**
     * Connect attempts for LiteOS V2 devices while waiting to go online. It starts at 1, and the
     * receiver's ++connectCount <= 2 allows one retry: the first failure gives 2 and reconnects,
     * the second gives 3 and shows the failure dialog.
     */
    int connectCount = 0;
    /**
     * Set when the user taps subscribe; isSupportPush continues the P2PList reply only when it is
     * set.
     */
    boolean isManuleSubscrib = false;

    /**
     * Changed only in startAECSpeak, and only once the microphone permission is present.
     */
    boolean isAECSpeak = false;//是否开启 AEC 对讲


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The model lookup must come before the title and setupSubviews, because both read
        // mCamModel straight away.
        super.onCreate(savedInstanceState);
        // Turns off the global notification flag and LuConnectView's add-channel option while this
        // screen is set up.
        LuBasicApplication.g_enableNotification = false;

        String devId = getIntent().getStringExtra("devid");
        mCamModel = LuDataCenter.getInstance().camModelForDevID(devId);

        // Only the g_oem_hiplus build puts the device alias in the title; other builds leave it
        // empty.
        if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            applayCustomActionBar(mCamModel.camAlias);
        } else {
            applayCustomActionBar("");
        }

        ((LuActionBar)mActionBar).setNormalRightBtnSrc(R.mipmap.two_ch_fullscreen);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        translucentStatusBar(true);

        ((LuActionBar)mActionBar).setTitleColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        LuConnectView.g_bEnableAddChannel = false;

        setupSubviews();

        //register
        mGlobalReceiver = new LuTwoChannelLiveviewActivity.LuGlobalIntentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("LuDeviceStateUpdateIntentAction");
        // From API 26 on, the receiver is registered with RECEIVER_EXPORTED; older versions use
        // the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            m_context.registerReceiver(mGlobalReceiver, filter, Context.RECEIVER_EXPORTED);
        }else{
            m_context.registerReceiver(mGlobalReceiver, filter);
        }


        // If the activity starts in landscape, the landscape layout is applied here, because
        // onConfigurationChanged only reports later rotations.
        int ori = getResources().getConfiguration().orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            checkScreenOrientation(true);
        }
    }


    @Override
    protected void onResume() {
        // Every resume calls doViewAppear. mIsFirstAppear is cleared afterwards, so only the first
        // appearance can wait for the device to come online.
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
        // A pause caused by a planned navigation or a permission prompt is skipped once; any other
        // pause counts as leaving and runs the full teardown.
        if (ignoreOnStopEvent) {
            ignoreOnStopEvent = false;
        } else {
            willReturnBack();
        }
    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver in case doBackAction has not done so; the exception from a
        // receiver that is already unregistered is swallowed.
        if (mGlobalReceiver != null) {
            try {
                m_context.unregisterReceiver(mGlobalReceiver);
                mGlobalReceiver = null;
            } catch (Exception e) {
            }
        }

        super.onDestroy();
    }

    @Override
    public void willReturnBack() {
        // Streams and recording are stopped before the base class handles leaving the screen.
        doBackAction();
        super.willReturnBack();
    }

    /**
     * handle when back action happened
     */
    void doBackAction() {
        // Only the first call does any work; later calls from onPause, onDestroy or the dialogs
        // return at once.
        if (isDestroyed) {
            return;
        }

        isDestroyed = true;

        // Detaches from LuDataCenter first so no more device notifications reach the activity
        // during teardown.
        LuDataCenter.getInstance().setInterface(null);
        try {
            m_context.unregisterReceiver(mGlobalReceiver);
        } catch (Exception e) {
        }

        mGlobalReceiver = null;
        // Recording stops before the streams close. Its callbacks post no UI message because
        // isDestroyed is already true.
        if (isRecording) {
            startRecord(false);
        }

        // The preview is captured before startVideo(false) clears the ball display.
        snapShotPreviews();
        startVideo(false);

        //LiteOS V2 设备离开时断开p2p
        if (mCamModel.isLiteosV2Device()) {
            LuDataCenter.getInstance().disConnectDevice(mCamModel.devId);
        }
    }

    @Override
    public void setupSubviews() {
        //set content
        speakAnimation = (AnimationDrawable) speakImgView.getDrawable();

        if (mCamModel.isLiteosV2Device()) {
            btn_led.setVisibility(View.GONE);
        }

        // Binding index 0 feeds the ball display and index 1 the gun display, the same channel
        // numbers the stream and record calls use.
        display_layout_ball.setBindingInfo(new LuDisplayBindingInfo(mCamModel, 0));
        display_layout_gun.setBindingInfo(new LuDisplayBindingInfo(mCamModel, 1));
        // The label shows channel 0's quality, since resBtnAction always sets both channels to the
        // same value.
        setVideoQuality(mCamModel.videoQualityForChannel(0));

        display_layout_ball.setInterface(this);
        display_layout_gun.setInterface(this);
        addToolView();
    }

    @Override
    public void onConfigurationChanged(Configuration cf) {
        super.onConfigurationChanged(cf);
        // Passes whether the new orientation is landscape; only orientation changes are handled
        // here.
        checkScreenOrientation(cf.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * `landscape` is true for landscape. Visibility and constraints are rebuilt for either orientation,
     * and relayoutDisplayview must run after isLandscape has been updated.
     */
    public void checkScreenOrientation(boolean landscape) {
        if (landscape == false) {// 竖屏
            LuLog.d(TAG, "default is landscape false");
            isLandscape = false;
            // Portrait shows the status bar by clearing FLAG_FULLSCREEN and adding
            // FLAG_FORCE_NOT_FULLSCREEN; the landscape branch does the reverse and also hides the
            // action bar.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); //显示状态栏
            hideActionBar(false);

            findViewById(R.id.ll_navigation).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tool).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_land_tool).setVisibility(View.GONE);

            findViewById(R.id.tv_ball).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_gun).setVisibility(View.VISIBLE);
            btn_back.setVisibility(View.GONE);
            // Portrait uses square card corners; landscape rounds them by general_margin_8.
            card_gun.setRadius(0);
            card_ball.setRadius(0);

        } else {// 全屏
            LuLog.d(TAG, "default is landscape true");
            isLandscape = true;

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //隐藏状态栏
            hideActionBar(true);

            findViewById(R.id.ll_navigation).setVisibility(View.GONE);
            findViewById(R.id.ll_tool).setVisibility(View.GONE);
            findViewById(R.id.ll_land_tool).setVisibility(View.VISIBLE);

            findViewById(R.id.tv_ball).setVisibility(View.GONE);
            findViewById(R.id.tv_gun).setVisibility(View.GONE);
            btn_back.setVisibility(View.VISIBLE);
            card_gun.setRadius(getResources().getDimension(R.dimen.general_margin_8));
            card_ball.setRadius(getResources().getDimension(R.dimen.general_margin_8));

            // The land tool view is built on the first landscape rotation and then kept. Its
            // controls are seeded from the current flags only at that moment, and after that each
            // action updates it.
            if (mLandToolView == null) {
                addLandToolView();
            }
        }

        // LiteOS V2 devices never show the light button; other devices show it only in portrait.
        if (mCamModel.isLiteosV2Device()) {
            btn_led.setVisibility(View.GONE);
        } else {
            btn_led.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }

        tv_resolution.setVisibility(isLandscape ? View.GONE : View.VISIBLE);

        //旋转后要重新layout display view的frame
        relayoutDisplayview();
    }


    public void relayoutDisplayview(){
        // Clears both cards and rebuilds their constraints from scratch, so none carry over from
        // the other orientation.
        constraintUtil = new ConstraintUtil(mConstraintLayout);
        ConstraintUtil.ConstraintBegin begin = constraintUtil.begin();

        begin.clear(R.id.card_ball);
        begin.Start_toStartOf(R.id.card_ball, R.id.constraintLayout);
        begin.Top_toTopOf(R.id.card_ball, R.id.constraintLayout);
        // Landscape: the ball card fills the parent from its start edge up to the land tool
        // container, with general_margin_10 on every side.
        if(isLandscape){
            begin.End_toStartOf(R.id.card_ball, R.id.ll_land_tool);
            begin.Bottom_toBottomOf(R.id.card_ball, R.id.constraintLayout);

            int margin10 = (int)getResources().getDimension(R.dimen.general_margin_10);
            begin.setMarginTop(R.id.card_ball, margin10);
            begin.setMarginBottom(R.id.card_ball, margin10);
            begin.setMarginStart(R.id.card_ball, margin10);
            begin.setMarginEnd(R.id.card_ball, margin10);
        }else{
            // Portrait: the ball card spans the full width, and 'h,16:9' derives its height from
            // the width, so a 1080-pixel width gives 607.5.
            begin.End_toEndOf(R.id.card_ball, R.id.constraintLayout);
            begin.setDimensionRatio(R.id.card_ball, "h,16:9");
            begin.setMarginTop(R.id.card_ball, (int)getResources().getDimension(R.dimen.general_margin_8));
        }

        begin.clear(R.id.card_gun);
        begin.End_toEndOf(R.id.card_gun, R.id.constraintLayout);
        // Landscape: the gun card sits at the end, its top aligned with the ball card, its start
        // with the tool container, and its bottom resting on the container's top.
        if(isLandscape){
            begin.Top_toTopOf(R.id.card_gun, R.id.card_ball);
            begin.Start_toStartOf(R.id.card_gun, R.id.ll_land_tool);
            begin.Bottom_toTopOf(R.id.card_gun, R.id.ll_land_tool);

            int margin10 = (int)getResources().getDimension(R.dimen.general_margin_10);
            begin.setMarginBottom(R.id.card_gun, margin10);
            begin.setMarginEnd(R.id.card_gun, margin10);
        }else{
            // Portrait: the gun card is stacked below the ball card at full width with the same
            // 16:9 ratio.
            begin.Start_toStartOf(R.id.card_gun, R.id.constraintLayout);
            begin.Top_toBottomOf(R.id.card_gun, R.id.card_ball);
            begin.setDimensionRatio(R.id.card_gun, "h,16:9");

            begin.setMarginTop(R.id.card_gun, (int)getResources().getDimension(R.dimen.general_margin_8));
        }
        // Nothing on screen changes until commit applies the rebuilt set.
        begin.commit();
    }


    void snapShotPreviews() {
        // Saves the ball display's current frame to the model's previewPath; nothing is written
        // when no frame is available.
        Bitmap bitmap = display_layout_ball.getBitmap();
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap, mCamModel.previewPath, 60);
        }
    }

    private void addToolView() {
        // The portrait view is built with 0 as its second argument. Only subscription is seeded,
        // because listen, record, light and talk are all off when setupSubviews runs.
        mToolView = new zalnelio_TwoChannelToolView(m_context, 0);
        mToolView.setId(R.id.two_channel_tool);
        mToolView.setInterface(this);

        if (mCamModel.isSubscribed) {
            mToolView.selectController("g_subscribIdentifier");
        }

        RelativeLayout.LayoutParams toolRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mToolView.setLayoutParams(toolRl);
        ll_tool.addView(mToolView);
    }

    private void addLandToolView() {
        // LiteOS V2 devices get 4 as the second argument and all others get 1; the value is passed
        // straight to the tool view.
        mLandToolView = new zalnelio_TwoChannelToolView(m_context, mCamModel.isLiteosV2Device() ? 4 : 1);
        mLandToolView.setId(R.id.two_channel_land_tool);
        mLandToolView.setVideoQuality(mCamModel.videoQualityForChannel(0));
        mLandToolView.setInterface(this);

        // Each toggle is seeded from current state, because this view did not exist while those
        // toggles were made in portrait.
        if (btn_led.isSelected()) {
            mLandToolView.selectController("g_lightIdentifier");
        }

        if (isRecording) {
            mLandToolView.selectController("g_recIdentifier");
        }

        if (isListen) {
            mLandToolView.selectController("g_listenIdentifier");
        }

        // The AEC mode is applied before the AEC control is selected or deselected.
        mLandToolView.setAECMode(supportAEC);
        if (isAECSpeak) {
            mLandToolView.selectController("g_speakAECIdentifier");
        } else {
            mLandToolView.deSelectController("g_speakAECIdentifier");
        }

        if (mCamModel.isSubscribed) {
            mLandToolView.selectController("g_subscribIdentifier");
        }

        RelativeLayout.LayoutParams landToolRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLandToolView.setLayoutParams(landToolRl);
        ll_land_tool.addView(mLandToolView);
    }


    @OnClick(R.id.btn_res)
    public void resBtnAction(View v) {
        // Cycles channel 0's quality 5 → 1 → 6 → 5, and any other stored value moves to 5; for
        // example, a stored 1 becomes 6 and the label shows the hd text.
        int videoQuality = mCamModel.videoQualityForChannel(0);

        int currentQuality;
        if (videoQuality == 5) {
            currentQuality = 1;
        } else if (videoQuality == 1) {
            currentQuality = 6;
        } else {
            currentQuality = 5;
        }

        if (mLandToolView != null) {
            mLandToolView.setVideoQuality(currentQuality);
        }

        setVideoQuality(currentQuality);

        // The model stores only channel 0's value, and doStartVideo later opens both streams with
        // it.
        mCamModel.setVideoQualityForChannel(currentQuality, 0);
        // The device takes the quality as a string for each of the two channels.
        DevicesManage.getInstance().setDeviceImageQuality(mCamModel.devId, 0, "" + currentQuality);
        DevicesManage.getInstance().setDeviceImageQuality(mCamModel.devId, 1, "" + currentQuality);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_two_channel_liveview;
    }

    public void setVideoQuality(int currentQuality) {
        // Values other than 5, 1 and 6 leave the label unchanged.
        if (currentQuality == 5) {//流畅
            tv_resolution.setText(R.string.liveview_quality_sd);
        } else if (currentQuality == 1) {//均衡
            tv_resolution.setText(R.string.liveview_quality_md);
        } else if (currentQuality == 6) {//高清
            tv_resolution.setText(R.string.liveview_quality_hd);
        }
    }

    // MARK: -View Appear
    private void doViewAppear() {
        // Only the first appearance can wait for the device. Later resumes go straight to
        // appearStartVideo, which reopens video only if needAutoStartVideo was set.
        if (mIsFirstAppear && mCamModel != null) {
            if (mCamModel.isOnline()) {
                appearStartVideo();
            } else {
                // The loading dialog stays until the receiver sees the device online or a password
                // error, or until it runs out of retries.
                mDialog.showLoad(m_context, null, 0, -1, getString(R.string.global_connecting));
                bWaitOnline = true;//通过广播方式通知是否上线
                connectCount = 1;

                // Only LiteOS V2 devices are connected here; for other devices the screen waits
                // for the state broadcast.
                if (mCamModel.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                }
            }
        } else {
            appearStartVideo();
        }
    }

    private void appearStartVideo() {
        // Asks for optional device info (4G card, power, intercom mode) on every appearance; the
        // replies come back through didReceiveNotificationForName.
        if (mCamModel.is4GDevice()) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/Interfaces/3/4GCardInfo", "");
        }

        if (mCamModel.supportPower()) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/PowerConfig", "");
        }

        if (mCamModel.supportAEC()) {
            DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /System/DeviceIntercomMode", "");
        }

        // Registers for notifications before the streams open; doBackAction and didRemoveCamera
        // remove the registration.
        if (needAutoStartVideo) {
            needAutoStartVideo = false;
            LuDataCenter.getInstance().setInterface(this);

            // The streams open on a new thread so the caller, a resume or a broadcast, returns at
            // once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startVideo(true);
                }
            }).start();
        }
    }

    //start & stop video
    private void startVideo(boolean isStarting) {
        // Stopping turns off listen and AEC talk first, so their audio handling ends before the
        // video streams close.
        if (isStarting) {
            doStartVideo(true);
        } else {
            if (isListen) {//if mute do mute opearation
                startListen(false);
            }

            if (isAECSpeak) {
                startAECSpeak(false);
            }

            doStartVideo(false);
        }
    }

    private void doStartVideo(boolean isStarting) {
        if (isStarting) {//do start the video play (add the renderer)
            // Streams open only when the state center reports 3 for the device; any other state
            // leaves both displays unchanged.
            int state = LuDeviceStateCenter.getInstance().stateForDevID(mCamModel.devId);

            if (state == 3) {//if online and channel = 0, open video
                int channel = 0;

                int quality = mCamModel.videoQualityForChannel(channel);
                LuLog.d(TAG, "open video: " + mCamModel.devId + " with channel " + channel + " and quality " + quality);

                //球机
                display_layout_ball.resumeVideo();
                display_layout_ball.playVideo();
                display_layout_ball.setConnectSate(2);

                //枪机
                display_layout_gun.resumeVideo();
                display_layout_gun.playVideo();
                display_layout_gun.setConnectSate(2);

                // Both channels, "0" and "1", open with channel 0's quality, so they always match.
                DevicesManage.getInstance().openVideoStream(mCamModel.devId, "0", quality + "", null);
                DevicesManage.getInstance().openVideoStream(mCamModel.devId, "1", quality + "", null);
            }
        } else {
            LuLog.d(TAG, "close video:" + mCamModel.devId + " with channel " + 0);
            // The device streams close first, then each display is stopped, cleared and refreshed
            // from its binding info.
            DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "0");
            DevicesManage.getInstance().closeVideoStream(mCamModel.devId, "1");
            display_layout_ball.stopVideo();
            display_layout_ball.setConnectSate(2);
            display_layout_ball.clearVideo();
            display_layout_ball.doUpdateBindingInfo();

            display_layout_gun.stopVideo();
            display_layout_gun.setConnectSate(2);
            display_layout_gun.clearVideo();
            display_layout_gun.doUpdateBindingInfo();
        }
    }

    //start & stop listen
    private void startListen(boolean isOpening) {
        // A request for the state already in place is ignored, so the audio is not opened or
        // closed twice and the tool controls are not toggled twice.
        if (isListen == isOpening) {
            return;
        }
        isListen = isOpening;
        doStartListen(isListen);

        // Both tool views are updated together so portrait and landscape show the same listen
        // state.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isListen) {
                    mToolView.selectController("g_listenIdentifier");
                    if (mLandToolView != null) {
                        mLandToolView.selectController("g_listenIdentifier");
                    }
                } else {
                    mToolView.deSelectController("g_listenIdentifier");
                    if (mLandToolView != null) {
                        mLandToolView.deSelectController("g_listenIdentifier");
                    }
                }
            }
        });
    }

    private void doStartListen(boolean start_listen) {
        if (start_listen) {
            // While AEC talk is on, doStartAECSpeak has already closed channel 0's audio stream,
            // so listening only switches remoteSpeakNotPlay: false plays the device sound and true
            // mutes it.
            if (isAECSpeak) {
                DevicesManage.getInstance().remoteSpeakNotPlay(false);
            } else {
                // Without AEC talk, channel 0's audio stream and the local decoder open and close
                // together.
                DevicesManage.getInstance().openAudioStream(mCamModel.devId, "0");
                simpleStartListen(mCamModel.devId, true);
            }
        } else {
            if (isAECSpeak) {
                DevicesManage.getInstance().remoteSpeakNotPlay(true);
            } else {
                DevicesManage.getInstance().closeAudioStream(mCamModel.devId, "0");
                simpleStartListen(mCamModel.devId, false);
            }
        }
    }

    private void simpleStartListen(String devid, boolean bListen) {
        // Switches only the local audio decoder and leaves the stream open; push-to-talk uses it
        // to pause playback while speaking.
        if (bListen) {
            LuLog.d(TAG, "openAudioDecode simpleStartListen true");
            DevicesManage.getInstance().openAudioDecode(devid);
        } else {
            LuLog.d(TAG, "openAudioDecode simpleStartListen false");
            DevicesManage.getInstance().closeAudioDecode(devid);
        }
    }

    //start & stop aec speak
    void startAECSpeak(boolean aecSpeak) {
        if (isAECSpeak == aecSpeak) {
            return;
        }
        //权限校验
        if (aecSpeak && LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
            ignoreOnStopEvent = true;
            LuTwoChannelLiveviewActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
            return;
        }

        // The flag changes before doStartAECSpeak runs. On stop it must already be false, so that
        // doStartListen(true) there reopens the audio stream instead of only unmuting.
        isAECSpeak = aecSpeak;
        doStartAECSpeak(isAECSpeak);

        // Both tool views show the new talk state.
        if (isAECSpeak) {
            mToolView.selectController("g_speakAECIdentifier");
            if (mLandToolView != null) {
                mLandToolView.selectController("g_speakAECIdentifier");
            }
        } else {
            mToolView.deSelectController("g_speakAECIdentifier");
            if (mLandToolView != null) {
                mLandToolView.deSelectController("g_speakAECIdentifier");
            }
        }

    }

    //start & stop aec speak
    void doStartAECSpeak(boolean start_aec_speaking) {
        if (start_aec_speaking) {
            //开启AEC对讲后关闭设备声音
            DevicesManage.getInstance().closeAudioStream(mCamModel.devId, "0");
            // AEC talk uses channel 0 and opens the remote speak stream with 1 and true;
            // push-to-talk uses 0 and false.
            DevicesManage.getInstance().startTalkByChannel(mCamModel.devId, 0);
            DevicesManage.getInstance().speak(mCamModel.devId, "start");
            DevicesManage.getInstance().openRemoteSpeakStream(mCamModel.devId, 1, true);
            //如果同时开启了[监听],AEC的时候看板不会再次下发播放设备声音,需要再次确保板子播放设备声音,如果speak模式需要保持默认
            DevicesManage.getInstance().remoteSpeakNotPlay(!isListen);
        } else {
            // Stopping reverses the start: it ends talk, sends "stop" and closes the remote speak
            // stream, passing whether listen is on.
            DevicesManage.getInstance().stopTalkByChannel(mCamModel.devId, 0);
            DevicesManage.getInstance().speak(mCamModel.devId, "stop");
            DevicesManage.getInstance().closeRemoteSpeakStream(mCamModel.devId, isListen);
            //AEC功能已经使板子停止了播放说话设备声音,如果[监听]也是打开状态 需要再次打开监听设备声音
            if (isListen) {
                doStartListen(true);
            }
        }
    }


    private void showPTZView(boolean show) {
        if (!show) {
            willHidePopupView();
        } else {
            // The popup covers the space below the top of ll_tool, but never less than
            // general_margin_300; for example, a 1800-pixel layout with the tool top at 1000 gives
            // 800, unless that dimension is larger.
            int height = Math.max(mConstraintLayout.getHeight() - ll_tool.getTop(), (int) getResources().getDimension(R.dimen.general_margin_300));
            constraintUtil = new ConstraintUtil(findViewById(R.id.cl_root));
            ConstraintUtil.ConstraintBegin begin = constraintUtil.begin();
            begin.clear(R.id.popup_layout);
            begin.Bottom_toBottomOf(R.id.popup_layout, R.id.cl_root);
            begin.Start_toStartOf(R.id.popup_layout, R.id.cl_root);
            begin.End_toEndOf(R.id.popup_layout, R.id.cl_root);
            begin.setHeight(R.id.popup_layout, height);
            begin.commit();

            // The popup is bound to the ball display, so PTZ and zoom act on channel 0 only.
            if (mPopupView == null) {
                mPopupView = new LuLiveBottomPopupView(m_context, display_layout_ball.bindingInfo);
                popupLayout.addView(mPopupView);
                mPopupView.setInterface(this);
            } else {
                mPopupView.setBindingInfo(display_layout_ball.bindingInfo);
            }

            popupLayout.setVisibility(View.VISIBLE);
            // PTZ gestures on the ball display are on only while the popup is visible;
            // willHidePopupView turns them off.
            display_layout_ball.setEnablePTZ(true);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignored once teardown has begun.
        if (isDestroyed)
            return;

        switch (msg.what) {
            // Both results reset recording on both displays and both tool views; the two cases
            // differ only in the text shown.
            case g_save_video_failed_msg:
                display_layout_ball.setRecordState(false);
                display_layout_gun.setRecordState(false);
                mToolView.deSelectController("g_recIdentifier");

                if (mLandToolView != null) {
                    mLandToolView.deSelectController("g_recIdentifier");
                }
                showMessage(m_context, getString(R.string.hw_device_record_video_fail));
                break;
            case g_save_video_succeed_msg:
                display_layout_ball.setRecordState(false);
                display_layout_gun.setRecordState(false);
                mToolView.deSelectController("g_recIdentifier");

                if (mLandToolView != null) {
                    mLandToolView.deSelectController("g_recIdentifier");
                }
                showMessage(m_context, getString(R.string.hw_device_record_video_finish));
                break;
            default:
                break;
        }
    }

    //start & stop record
    private void startRecord(boolean bstart) {
        if (bstart) {
            // The flag and both record overlays are set before the device call.
            isRecording = true;
            display_layout_ball.setRecordState(true);
            display_layout_gun.setRecordState(true);

            String recordDirectory = LuFileManager.VIDEO_FILE_PATH;
            // Both files share one timestamp to the second, so the pair can be matched; %02d turns
            // channel 1 into CH01.
            String timeString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss");

            String fileFormat_ball = "%s*MOV_%s_CH%02d_%s.prv";
            String fileFormat_gun = "%s*MOV_%s_CH%02d_%s.prv";

            String recordFile_ball = String.format(Locale.ENGLISH, fileFormat_ball, mCamModel.devId, timeString, 0, mCamModel.camAlias);
            String recordFile_gun = String.format(Locale.ENGLISH, fileFormat_gun, mCamModel.devId, timeString, 1, mCamModel.camAlias);

            String fullRecordPath_ball = LuFileManager.appendingPathComponent(recordDirectory, recordFile_ball);
            String fullRecordPath_gun = LuFileManager.appendingPathComponent(recordDirectory, recordFile_gun);

            // The callbacks reset isRecording and send the result message, which deselects the
            // record buttons. It is not sent once teardown has started.
            DevicesManage.getInstance().startDualRecord(mCamModel.devId, fullRecordPath_ball, fullRecordPath_gun, true, new OnMp4ConvertOver() {
                @Override
                public void onFail() {
                    LuLog.d(TAG, "record onFail");
                    isRecording = false;
                    if (!isDestroyed) {
                        mUIHandler.sendEmptyMessage(g_save_video_failed_msg);
                    }
                }

                @Override
                public void onSuccess(String recordFile) {
                    LuLog.d(TAG, "record onSuccess: " + recordFile);
                    // Only the single path passed to onSuccess is stored, with 1 as the third
                    // argument; snapshots pass 0.
                    LuLocalFileModel aModel = new LuLocalFileModel(recordFile, mCamModel.devId, 1, null);
                    LuLocalFileSQLiteOpenHelper sqLiteOpenHelper = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
                    sqLiteOpenHelper.insertModel(aModel);

                    isRecording = false;
                    if (!isDestroyed) {
                        mUIHandler.sendEmptyMessage(g_save_video_succeed_msg);
                    }
                }

                @Override
                public void onProgress(int process) {
                    LuLog.d(TAG, "record onProgress: " + process);
                }
            });

            // Asks both channels for a key frame right after recording starts.
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/1/RemoteForceIFrame", "");
            DevicesManage.getInstance().cmd902(mCamModel.devId, "PUT /System/2/RemoteForceIFrame", "");

            // Only the start path selects the record controls; the stop path waits for the
            // callback message.
            mToolView.selectController("g_recIdentifier");
            if (mLandToolView != null) {
                mLandToolView.selectController("g_recIdentifier");
            }
        } else {
            // The record callbacks send the result message that deselects the record controls.
            DevicesManage.getInstance().stopDualRecord();
        }
    }


    /**
     * 截图
     */
    public void snapBtnAction() {
        //球机
        String recordDirectory = LuFileManager.IMAGE_FILE_PATH;
        // A millisecond timestamp keeps quick repeated snapshots apart. Each channel takes its
        // own, so the two names can differ by a few milliseconds.
        String timeString = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS");
        String snapFileFormat = "%s*MOV_%s_CH%02d_%s.jpg";
        String snapFile_b = String.format(Locale.ENGLISH, snapFileFormat, mCamModel.devId, timeString, 0, mCamModel.camAlias);
        String fullSnapPath = LuFileManager.appendingPathComponent(recordDirectory, snapFile_b);
        Bitmap bitmap = display_layout_ball.getBitmap();

        // A missing ball frame is skipped without a message; the toast reflects only whether the
        // gun frame was saved.
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap, fullSnapPath);
            //save to database
            LuLocalFileModel aModel = new LuLocalFileModel(fullSnapPath, mCamModel.devId, 0, null);
            LuLocalFileSQLiteOpenHelper sqLiteOpenHelper = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
            sqLiteOpenHelper.insertModel(aModel);
        }

        //枪机
        String recordDirectory_gun = LuFileManager.IMAGE_FILE_PATH;
        String timeString_gun = DateUtil.parseDateToStr(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS");
        String snapFileFormat_gun = "%s*MOV_%s_CH%02d_%s.jpg";
        String snapFile_gun = String.format(Locale.ENGLISH, snapFileFormat_gun, mCamModel.devId, timeString_gun, 1, mCamModel.camAlias);
        String fullSnapPath_gun = LuFileManager.appendingPathComponent(recordDirectory_gun, snapFile_gun);

        Bitmap bitmapGun = display_layout_gun.getBitmap();

        if (bitmapGun != null) {
            LuFileManager.saveBitmap(bitmapGun, fullSnapPath_gun);
            //save to database
            LuLocalFileModel aModel_gun = new LuLocalFileModel(fullSnapPath_gun, mCamModel.devId, 0, null);
            LuLocalFileSQLiteOpenHelper sqLiteOpenHelper_gun = LuLocalFileSQLiteOpenHelper.getInstance(m_context);
            sqLiteOpenHelper_gun.insertModel(aModel_gun);

            showMessage(m_context, getString(R.string.liveview_snapshot_ok));
        } else {
            showMessage(m_context, getString(R.string.hw_device_record_cut_out_screen_fail));
        }
    }


    void settingBtnAction() {
        // Stops the streams and marks them for restart on return; ignoreOnStopEvent stops the
        // following onPause from running the teardown.
        needAutoStartVideo = true;
        startVideo(false);
        ignoreOnStopEvent = true;

        Bundle extras = new Bundle();
        extras.putString("devid", mCamModel.devId);
        extras.putBoolean("isOffline", !mCamModel.isOnline());
        extras.putBoolean("isFromLiveview", true);
        // The static mInterface lets the settings screen call back into this instance.
        LuRootSettingActivity.mInterface = this;

        LuUtils.gotoActivity(this, LuRootSettingActivity.class, extras);
    }

    void playbackBtnAction() {
        // Same hand-off as settings, without the static callback.
        needAutoStartVideo = true;
        startVideo(false);
        ignoreOnStopEvent = true;

        Bundle extras = new Bundle();
        extras.putString("devid", mCamModel.devId);
        extras.putBoolean("isFromLiveview", true);

        LuUtils.gotoActivity(this, LuTwoChannelPlaybackActivity.class, extras);
    }

    private void subscribBtnAction(boolean subscribing) {
        if (subscribing) {//订阅/布防
            // Subscribing needs state 3. It marks the request as manual and asks for the P2P list;
            // the P2PList reply continues in isSupportPush.
            int state = LuDeviceStateCenter.getInstance().stateForDevID(mCamModel.devId);
            if (state == 3) {
                isManuleSubscrib = true;
                mDialog.showLoad(m_context, null, 0, -1, null);
                DevicesManage.getInstance().cmd902(mCamModel.devId, "GET /Network/P2PV2", "");

            } else {
                // In any other state the state center's error text is shown, and state 2 also
                // triggers a reconnect.
                showMessage(m_context, LuDeviceStateCenter.getInstance().errorForDevid(mCamModel.devId));

                if (state == 2) {
                    LuDataCenter.getInstance().reconnectDevice(mCamModel.devId);
                }
            }
        } else {//取消订阅
            mDialog.showLoad(m_context, null, 0, -1, null);
            // Unsubscribing runs on a new thread; the UnSubscribResultOK or UnSubscribResultFail
            // notification closes the dialog through didSubscrib.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LuDataCenter.getInstance().unsubscribForDID(mCamModel.devId);
                }
            }).start();
        }
    }


    @OnClick(R.id.btn_led)
    public void ledBtnAction(View v) {
        // The toggle is local; the device's reply is not awaited.
        isLightOn = !isLightOn;

        if (mLandToolView != null) {
            if (isLightOn) {
                mLandToolView.selectController("g_lightIdentifier");
            } else {
                mLandToolView.deSelectController("g_lightIdentifier");
            }
        }

        btn_led.setSelected(isLightOn);

        // The command is a request line, a blank line, then an XML body, for example "PUT
        // /System/NightLedInfo\r\n\r\n<NightLedInfo><Enable>true</Enable><Duration>10</Duration></NightLedInfo>";
        // Duration is always 10.
        String sendKey = "PUT /System/NightLedInfo";
        sendKey += "\r\n\r\n";
        String sendContent = String.format("<NightLedInfo><Enable>%s</Enable><Duration>10</Duration></NightLedInfo>", isLightOn ? "true" : "false");
        sendKey += sendContent;
        DevicesManage.getInstance().cmd902(mCamModel.devId, sendKey, "");
    }

    public void ptzBtnAction(View v) {

    }

    @OnClick(R.id.btn_back)
    public void backBtnAction(View v) {
        // Forcing portrait rotates the screen, and the rotation restores the portrait layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    @Override
    public void singleTapOnDisplayView(LuDisplayView displayView) {

    }

    @Override
    public void addChannelForDisplayView(LuDisplayView displayView, int channelIdx) {
    }

    @Override
    public void doubleTapOnDisplayView(LuDisplayView displayView) {

    }

    @Override
    public void updatePlaybackTimestamp(long timestamp) {

    }

    @Override
    public void willShowNextDisplayGroup(boolean next) {

    }

    @Override
    public void didSelectedControl(String identifier, boolean selected) {
        // selected is the control's current state, so toggle actions get its negation: tapping an
        // unselected record control calls startRecord(true). Quality, settings, playback, snapshot
        // and light ignore it.
        switch (identifier) {
            case "g_qualityIdentifier":
                resBtnAction(null);
                break;
            case "g_recIdentifier":
                startRecord(!selected);
                break;
            case "g_settingIdentifier":
                settingBtnAction();
                break;
            case "g_playbackIdentifier":
                playbackBtnAction();
                break;
            case "g_ptzIdentifier":
                showPTZView(!selected);
                break;
            case "g_snapIdentifier":
                snapBtnAction();
                break;
            case "g_lightIdentifier":
                ledBtnAction(null);
                break;
            case "g_listenIdentifier":
                startListen(!selected);
                break;
            case "g_subscribIdentifier":
                subscribBtnAction(!selected);
                break;
            case "g_speakAECIdentifier":
                startAECSpeak(!selected);
                break;
            default:
                break;
        }
    }

    @Override
    public void longPressIdntifier(String identifier, boolean pressed) {
        if (pressed) {
            // On AEC devices with speak type 0 the press does nothing, and the release toggles AEC
            // talk instead, so the long press acts as a switch.
            if (mCamModel.supportAEC()
                    && mCamModel.audioStreamModel.speakType() == 0) {
                return;
            }

            // Without the microphone permission, the request starts and this press is abandoned.
            if (LuUtils.lacksPermission(m_context, Manifest.permission.RECORD_AUDIO)) {
                ignoreOnStopEvent = true;
                LuTwoChannelLiveviewActivityPermissionsDispatcher.permissionSucceedWithPermissionCheck(this);
                return;
            }

            int state = LuDeviceStateCenter.getInstance().stateForDevID(mCamModel.devId);
            // No talk is started while the device state is 4.
            if (state == 4) {
                return;
            }

            // Local playback pauses while speaking and resumes on release if listen is still on.
            if (isListen) {
                simpleStartListen(mCamModel.devId, false);
            }
            DevicesManage.getInstance().startTalkByChannel(mCamModel.devId, 0);
            DevicesManage.getInstance().openRemoteSpeakStream(mCamModel.devId, 0, false);
            DevicesManage.getInstance().speak(mCamModel.devId, "start");

            speakImgView.setVisibility(View.VISIBLE);
            speakAnimation.start();
        } else {
            if (mCamModel.supportAEC()
                    && mCamModel.audioStreamModel.speakType() == 0) {
                startAECSpeak(!isAECSpeak);
                return;
            }

            // The release undoes the press: it stops speaking, ends talk, closes the remote stream
            // and hides the speaking indicator.
            DevicesManage.getInstance().speak(mCamModel.devId, "stop");
            DevicesManage.getInstance().stopTalkByChannel(mCamModel.devId, 0);
            DevicesManage.getInstance().closeRemoteSpeakStream(mCamModel.devId, false);
            speakImgView.setVisibility(View.GONE);
            speakAnimation.stop();
            if (isListen) {
                simpleStartListen(mCamModel.devId, true);
            }
        }
    }

    @Override
    public void willEnterEditMode(boolean edit) {
        // Sensor landscape lets either landscape side be used; the rotation then applies the
        // landscape layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    @Override
    public void digitZoomValueChanged(float currentZoom) {
        // The zoom value goes to the popup only if the popup has been created.
        if (mPopupView != null) {
            mPopupView.setDigitZoomValue(currentZoom);
        }
    }

    @Override
    public void willHidePopupView() {
        // PTZ gestures on the ball display end when the popup is hidden.
        display_layout_ball.setEnablePTZ(false);
        popupLayout.setVisibility(View.GONE);
    }

    @Override
    public float willDigitZoomin() {
        // The popup's zoom buttons act on the ball display and get back its new scale.
        return display_layout_ball.zoomin();
    }

    @Override
    public float willDigitZoomout() {
        return display_layout_ball.zoomout();
    }

    @Override
    public float getZoomscale() {
        return display_layout_ball.zoomscale();
    }

    @Override
    public void willSavePresetFile(String file) {
        // Preset images come from the ball display's frame; nothing is saved when no frame is
        // available.
        Bitmap bitmap = display_layout_ball.getBitmap();
        if (bitmap != null) {
            LuFileManager.saveBitmap(bitmap, file, 30);
        }
    }

    @Override
    public void willStartPTZ(boolean start, int direction) {
        String direct = null;
        // Only single-direction values map to a command; any other value, such as 0x03, sends
        // nothing.
        if (direction == 0x01) {//left
            direct = "left";
        } else if (direction == 0x02) {//right
            direct = "right";
        } else if (direction == 0x08) {//top
            direct = "up";
        } else if (direction == 0x04) {//bottom
            direct = "down";
        }

        if (direct != null) {
            String log = start ? "start" : "stop";
            LuLog.d(TAG, log + " ptz direct " + direct);
            // Always channel "0", at the speed stored in the model's PTZ settings; start and stop
            // share the same call.
            DevicesManage.getInstance().ptzNormal(mCamModel.devId,
                    "0",
                    direct,
                    mCamModel.ptzModel.speed() + "",
                    "0",
                    start ? "start" : "stop");
        }
    }


    @Override
    public void didReceiveNotificationForName(final String name, final String devid, final JSONObject obj) {
        // Notifications for other devices are dropped here; devid must not be null.
        if (!devid.equals(mCamModel.devId)) {
            return;
        }

        // Power and 4G replies refresh the battery info on the ball display.
        if (name.equals("PowerConfig") || name.equals("_4GCardInfo")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    display_layout_ball.updateBatteryInfo();
                }
            });
        } else if (name.equals("P2PList")) {
            // A P2PList reply continues the subscribe flow with the model's supportPush flag.
            isSupportPush(LuDataCenter.getInstance().camModelForDevID(devid).supportPush, devid);
        } else if (name.equals("Motion")) {
            // A Motion reply leads straight to the background subscription.
            didReceiveAlarmInfoWithDID(devid);
        } else if (name.equals("SubscribResultOK")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    didSubscrib(true, true, devid);
                }
            });
        } else if (name.equals("UnSubscribResultOK")
                || name.equals("UnSubscribResultFail")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    didSubscrib(false, name.equals("UnSubscribResultOK"), devid);
                }
            });
        } else if (name.equals("SubscribResultFail")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    didSubscrib(true, false, devid);
                }
            });
        } else if (name.equals("DeviceIntercomMode")) {//是否支持aec对讲
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // AEC talk is offered only when the model supports AEC and its speak type is
                    // 0; both tool views switch mode together.
                    supportAEC = mCamModel.supportAEC() && mCamModel.audioStreamModel.speakType() == 0;
                    mToolView.setAECMode(supportAEC);
                    if (mLandToolView != null) {
                        mLandToolView.setAECMode(supportAEC);
                    }
                }
            });
        }
    }

    public void isSupportPush(boolean isSupport, final String devid) {
        // A supported device subscribes only after a manual request. LiteOS V2 devices subscribe
        // at once; others first fetch the detection configs their model supports, plus Motion, and
        // the Motion reply starts the subscription.
        if (isSupport) {//支持才刷订阅
            if (!isManuleSubscrib) {
                return;
            }

            if (mCamModel.isLiteosV2Device()) {
                didReceiveAlarmInfoWithDID(devid);
            } else {

                LuCameraModel tmodel = LuDataCenter.getInstance().camModelForDevID(devid);
                if (tmodel.supportPeopleDetect()) {
                    DevicesManage.getInstance().cmd902(devid, "GET /Pictures/1/PeopleDetect", "");
                }

                if (tmodel.supportFaceTemperatureDetect()) {
                    DevicesManage.getInstance().cmd902(devid, "GET /FaceTemperatureDetect/1/FaceTemperatureDetectConfig", "");
                    DevicesManage.getInstance().cmd902(devid, "GET /FaceTemperatureDetect/1/FaceTemperatureAbnormalAlarmConfig", "");
                }

                if (tmodel.supportFaceReco()) {
                    DevicesManage.getInstance().cmd902(devid, "GET /FaceReco/1/RecoRuleList", "");
                }

                DevicesManage.getInstance().cmd902(devid, "GET /Pictures/1/Motion", "");
            }
        } else {//设备不支持推送，提示用户
            // Push is not supported: the loading dialog closes and a dialog names the device and
            // the reason.
            mDialog.close();

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LuCameraModel aModel = LuDataCenter.getInstance().camModelForDevID(devid);
                    String title = String.format(Locale.ENGLISH, "%s(%s) %s", aModel.camAlias, aModel.devId, getString(R.string.device_subscrib_not_support));
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), title, null);
                }
            });
        }
    }

    public void didSubscrib(boolean isSubscrib, boolean state, final String devid) {
        // isSubscrib chooses subscribe or unsubscribe, and state tells whether it worked. Success
        // saves the flag on the model and updates both tool views; every path closes the loading
        // dialog.
        LuCameraModel tmodel = LuDataCenter.getInstance().camModelForDevID(devid);
        if (isSubscrib) {
            mDialog.close();
            if (state) {
                tmodel.setSubscribed(m_context, true);

                mToolView.selectController("g_subscribIdentifier");
                if (mLandToolView != null) {
                    mLandToolView.selectController("g_subscribIdentifier");
                }

                //注册成功就显示已布防
                if (mCamModel.isLiteosV2Device()) {
                    LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_ok_arming), null);
                } else {

                    // "Armed" is shown if alarm push or people-detect push is fully on. For
                    // example, alarm enabled with push off and no people-detect support shows the
                    // not-armed text.
                    boolean enableAlarm = tmodel.alarmModel.enable() && tmodel.alarmModel.enablePush();
                    boolean enaPeopleDetect = tmodel.supportPeopleDetect() && tmodel.peopleDetectModel.enable() && tmodel.peopleDetectModel.enablePush();

                    if (enableAlarm || enaPeopleDetect) {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_ok_arming), null);
                    } else {
                        LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_ok_noarming), null);
                    }
                }

            } else {
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_sub_failed), null);
            }
        } else {
            mDialog.close();

            if (state) {
                tmodel.setSubscribed(m_context, false);

                mToolView.deSelectController("g_subscribIdentifier");
                if (mLandToolView != null) {
                    mLandToolView.deSelectController("g_subscribIdentifier");
                }

                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_unsub_ok), null);
            } else {
                LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_unsub_failed), null);
            }
        }
    }

    /**
     * 后台订阅设备推送，失败时弹窗提示
     *
     * @param devid
     */
    void didReceiveAlarmInfoWithDID(final String devid) {
        final LuCameraModel camModel = LuDataCenter.getInstance().camModelForDevID(devid);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // subscribForDID runs on a new thread, and only a false result is reported here,
                // on the UI thread.
                if (!LuDataCenter.getInstance().subscribForDID(devid, camModel.pushSubkey)) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.close();
                            LuUtils.showOnlyOKDialog(m_context, getString(R.string.global_tip), getString(R.string.device_subscrib_sub_failed), null);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void didRemoveCamera(LuCameraModel aModel) {
        // Sets isDestroyed and detaches before finishing, so the doBackAction reached through the
        // next pause returns at once, without closing streams or taking a preview.
        isDestroyed = true;
        LuDataCenter.getInstance().setInterface(null);
        finish();
    }

    void showPwdErrorAlert() {
        // A single text field asks for the new password; the dialog identifier routes commit and
        // cancel to the handlers below.
        List<LuDialog.IptInFo> iptInfos = new ArrayList<LuDialog.IptInFo>();
        LuDialog.IptInFo info = new LuDialog.IptInFo(LuInputView.Type.LuInputViewType_text, getString(R.string.global_invalid_pwd), "");
        iptInfos.add(info);
        mDialog.showIpt(m_context, this, LuDialogType_invalidPassword, mCamModel.camAlias, false, iptInfos);
    }

    @Override
    public void onLuDialogCommit(int identifier) {
        if (identifier == LuDialogType_invalidPassword) {
            // The first input is the password, trimmed.
            final String pwd = mDialog.getIptStrs().get(0).trim();

            // When logged in, the update runs in an AsyncTask behind a loading dialog; otherwise
            // it runs directly. Both paths then resume waiting for the device with the connect
            // count back at 1.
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
            } else {
                LuDataCenter.getInstance().updateCameraInfo(null, pwd, null, null, mCamModel.devId);
                mDialog.close();
                bWaitOnline = true;
                connectCount = 1;

                if (mCamModel.isLiteosV2Device()) {
                    LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                }
            }
        }
    }


    @Override
    public void onLuDialogCancel(int identifier) {
        // Cancelling the password prompt leaves the screen.
        if (identifier == LuDialogType_invalidPassword) {
            mDialog.close();
            willReturnBack();
        }
    }

    public class LuPTZCmdThread extends Thread {
        private int direct = 0;
        boolean isRunning = false;
        static final int LuLiteosPTZCmd_left = 6;
        static final int LuLiteosPTZCmd_right = 2;

        LuPTZCmdThread(int d) {
            direct = d;
            isRunning = true;

            doSendPTZCmd();
        }

        public void setDirect(int d) {
            synchronized (this) {
                direct = d;
            }
        }

        @Override
        public void run() {
            while (isRunning) {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isRunning) {
                    doSendPTZCmd();
                }
            }
        }

        void doSendPTZCmd() {
        }
    }

    //设备状态变化广播：等待上线时处理重连、密码错误和开始播放
    class LuGlobalIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "LuDeviceStateUpdateIntentAction":
                    String devid = intent.getStringExtra("devid");
                    // Broadcasts for unknown devices or other devices are skipped, as are any that
                    // arrive while the screen is not waiting.
                    if (LuDataCenter.getInstance().camModelForDevID(devid) == null) {
                        break;
                    }

                    if (!devid.equals(mCamModel.devId)) {
                        break;
                    }

                    if (!bWaitOnline) {
                        break;
                    }

                    int state = LuDeviceStateCenter.getInstance().stateForDevID(devid);
                    // State 2: LiteOS V2 devices retry through connectDevice until connectCount
                    // passes 2 and then offer to leave; other devices call reconnectDevice on
                    // every such broadcast.
                    if (state == 2) {

                        if (mCamModel.isLiteosV2Device()) {
                            if (++connectCount <= 2) {
                                LuDataCenter.getInstance().connectDevice(mCamModel.devId);
                            } else {
                                mDialog.close();
                                LuUtils.showOnlyOKDialog(m_context,
                                        getString(R.string.global_tip),
                                        getString(R.string.device_add_connect_failed), new LuUtils.LuConfirmDialogInterface() {
                                            @Override
                                            public void didClickedOK() {
                                                willReturnBack();
                                            }

                                            @Override
                                            public void didClickedCancel() {

                                            }
                                        });
                            }
                            return;
                        }


                        LuDataCenter.getInstance().reconnectDevice(devid);
                    } else if (state == 4 && mCamModel.isLiteosV2Device()) {
                        mDialog.close();
                        showPwdErrorAlert();
                    } else {
                        // In any other state, video starts only once the model reports online, and
                        // waiting ends there; closing the dialog is wrapped so an exception from
                        // it cannot stop the start.
                        if (mCamModel != null && mCamModel.isOnline()) {
                            bWaitOnline = false;
                            try {
                                mDialog.close();
                            } catch (Exception e) {
                            }
                            appearStartVideo();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs when RECORD_AUDIO is granted. It only logs, so the talk or AEC request that asked for
     * it must be repeated.
     */
    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    public void permissionSucceed() {
        LuLog.d(TAG, "permissionSucceed");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to the generated dispatcher, which calls the annotated methods below.
        LuTwoChannelLiveviewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale(Manifest.permission.RECORD_AUDIO)
    public void permissionShowRationable(final PermissionRequest request) {
        LuLog.d(TAG, "permissionShowRationable");
        // Goes on with the request without showing a rationale.
        request.proceed();
    }

    @OnPermissionDenied(Manifest.permission.RECORD_AUDIO)
    public void permissionDenied() {
        LuLog.d(TAG, "permissionDenied");
        // On denial, offers to open the system settings page, passing 3000 to SettingPageUtils.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission), getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                SettingPageUtils.GoToSetting(LuTwoChannelLiveviewActivity.this, 3000);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }

    @OnNeverAskAgain(Manifest.permission.RECORD_AUDIO)
    public void permissionAskAgain() {
        LuLog.d(TAG, "permissionAskAgain");
        // Shows the same dialog as on denial, for when the user has blocked further prompts.
        LuUtils.showConfirmDialog(m_context, getString(R.string.global_tip), getString(R.string.need_record_audio_permission), getString(R.string.global_cancel), getString(R.string.global_goto), new LuUtils.LuConfirmDialogInterface() {
            @Override
            public void didClickedOK() {
                SettingPageUtils.GoToSetting(LuTwoChannelLiveviewActivity.this, 3000);
            }

            @Override
            public void didClickedCancel() {

            }
        });
    }
}
