/*
 * Overlays a video tile with connection-state feedback: a LuConnectSubView filling the bounds and
 * a centered loading indicator. setConnectSate records the state, possibly remaps it, and posts a
 * message. The handler then runs doUpdateConnectSate, which sets the visibility of this view and
 * the indicator, fills tip text for error states, and passes the state to the sub-view. The int
 * constants are the state codes that LuConnectSubView also switches on.
 */
package com.zalnelio.mykj.DisplayManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Locale;

public class LuConnectView extends ViewGroup {

    /**
     * The message code for a pending state update. It is removed before each send so queued
     * updates collapse into one.
     */
    private static final int g_update_state_msg = 110;
    public static final int LuConnectViewState_play = 1;
    public static final int LuConnectViewState_connecting = 2;
    public static final int LuConnectViewState_loading = 3;
    public static final int LuConnectViewState_nocamera = 4;
    public static final int LuConnectViewState_pwd_error = 5;
    public static final int LuConnectViewState_no_auth = 6;
    public static final int LuConnectViewState_offline = 7;
    public static final int LuConnectViewState_pause = 8;

    /**
     * Static, so it applies to every instance. While true, an offline state is shown as
     * connecting.
     */
    public static boolean g_isFromPushEvent = false;
    public static boolean g_bEnableAddChannel = true;
    private static final String TAG = "LuConnectView";
    public int connectSate;
    private Context m_context = null;
    boolean needAddChannel;
    private String devAlias;
    private LuConnectView.LuConnectViewInterface mInterface = null;
    LuConnectSubView stateView = null;

    AVLoadingIndicatorView mLoadingView = null;

    public LuConnectView(Context context) {
        super(context);
        initLayout(context);
    }

    public LuConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LuConnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public LuConnectView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LuLog.d(TAG, "-----------initLayout---------");
        m_context = context;

        stateView = new LuConnectSubView(context);
        addView(stateView);


        mLoadingView = new AVLoadingIndicatorView(context);
        // These colors are static fields on LuFourBallIndicator, so they are shared by every
        // indicator and set again by each new view.
        LuFourBallIndicator.ball1Color = ContextCompat.getColor(m_context, R.color.ball1_color);
        LuFourBallIndicator.ball2Color = ContextCompat.getColor(m_context, R.color.ball2_color);
        LuFourBallIndicator.ball3Color = ContextCompat.getColor(m_context, R.color.ball3_color);
        LuFourBallIndicator.ball4Color = ContextCompat.getColor(m_context, R.color.ball4_color);

        // The indicator is chosen by fully qualified class name, and the name differs between the
        // two OEM values.
        if (LuUtils.g_current_oem == LuUtils.g_oem_zalnelio) {
            mLoadingView.setIndicator("com.zalnelio.mykj.DisplayManager.LuFourBallIndicator");
        } else if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            mLoadingView.setIndicator("com.hiplus.mykj.DisplayManager.LuFourBallIndicator");
        }
        mLoadingView.setIndicatorColor(ContextCompat.getColor(m_context, R.color.theamHighlightColor));

        addView(mLoadingView);

        // Starts in the no-camera state and applies it directly, not through the handler, so the
        // first state is in place before the view is attached.
        connectSate = LuConnectView.LuConnectViewState_nocamera;
        doUpdateConnectSate();
    }

    public void setInterface(LuConnectView.LuConnectViewInterface inter) {
        mInterface = inter;
    }

    /**
     * 设置状态
     */
    public void setConnectSate(int state) {
        // For example, with g_isFromPushEvent true, state 7 is stored as 2.
        this.connectSate = state;
        if (LuConnectView.g_isFromPushEvent) {
            if (connectSate == LuConnectViewState_offline) {
                this.connectSate = LuConnectViewState_connecting;
                LuLog.d("LuConnectView", "is push event and offline, conver it to connecting...");
            }
        }
        // Several calls before the handler runs produce a single doUpdateConnectSate. That call
        // reads connectSate at run time, so only the latest state is applied.
        this.mUIHandler.removeMessages(g_update_state_msg);
        this.mUIHandler.sendEmptyMessage(g_update_state_msg);
    }

    public void updatePreviewByPath(String fullPath) {
        LuLog.i(TAG, "connect state update preview..." + fullPath);
        this.stateView.updatePreviewByPath(fullPath);
    }

    /**
     * Built from the Callback-only constructor, so messages run on the looper of the thread that
     * constructs this view.
     */
    private Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == g_update_state_msg) {
                doUpdateConnectSate();
            }
            return false;
        }
    });


    public interface LuConnectViewInterface {
        void willAddChannel();
    }

    public void setDevAlias(String name) {
        this.devAlias = name;
    }

    private void doUpdateConnectSate() {
        LuLog.d(TAG, this.devAlias + " connect state is " + this.connectSate);

        // The background is reset on every update; the loading case then overrides it with
        // clearColor.
        setBackgroundColor(ContextCompat.getColor(m_context, R.color.liveview_display_color));
        switch (this.connectSate) {
            case LuConnectViewState_play:
                // Play hides the whole overlay so the video underneath is visible.
                stopAnimating();
                break;
            case LuConnectViewState_connecting:
                startAnimating();
                break;
            case LuConnectViewState_loading:
                startAnimating();
                LuConnectView.this.setBackgroundColor(ContextCompat.getColor(m_context, R.color.clearColor));
                break;
            case LuConnectViewState_nocamera:
                //加号
                this.showNoCamera();
                break;
            case LuConnectViewState_pwd_error:
            case LuConnectViewState_no_auth:
            case LuConnectViewState_offline:
                //显示离线信息
                this.showOfflineTip(this.connectSate);
                break;

            // Pause hides only the indicator and keeps the overlay visible, so the sub-view can
            // draw its pause icon.
            case LuConnectViewState_pause: {
                mLoadingView.setVisibility(INVISIBLE);
                setVisibility(VISIBLE);
            }
            break;
        }
        //更新状态
        stateView.setConnectSate(this.connectSate);
    }

    //显示加载框
    private void startAnimating() {
        mLoadingView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    //隐藏加载框
    private void stopAnimating() {
        // Hides the whole overlay as well as the indicator; startAnimating shows both again.
        setVisibility(INVISIBLE);
        mLoadingView.setVisibility(INVISIBLE);
    }

    //添加摄像机页面
    private void showNoCamera() {
        // Uses the indicator's hide() rather than setVisibility. The sub-view then draws the add
        // icon if adding is enabled.
        mLoadingView.hide();
        setVisibility(VISIBLE);
    }

    private void showOfflineTip(int errCode) {
        mLoadingView.hide();
        setVisibility(VISIBLE);
        // The tip text must be set before stateView.setConnectSate invalidates the sub-view. When
        // an alias is set, it goes on the first line and the message on the second.
        if (errCode == LuConnectViewState_pwd_error) {
            if (devAlias == null) {
                stateView.tipText = m_context.getString(R.string.global_invalid_pwd);
            } else {
                stateView.tipText = String.format(Locale.ENGLISH, "%s\n%s", devAlias, m_context.getString(R.string.global_invalid_pwd));
            }
        } else if (errCode == LuConnectViewState_no_auth) {
            if (devAlias == null) {
                stateView.tipText = m_context.getString(R.string.global_no_auth);
            } else {
                stateView.tipText = String.format(Locale.ENGLISH, "%s\n%s", devAlias, m_context.getString(R.string.global_no_auth));
            }
        } else {
            if (devAlias == null) {
                stateView.tipText = m_context.getString(R.string.global_not_online);
            } else {
                stateView.tipText = String.format(Locale.ENGLISH, "%s\n%s", devAlias, m_context.getString(R.string.global_not_online));
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        LuLog.d(TAG, ".........onLayout....." + w + " height " + h);
        stateView.layout(0, 0, w, h);
        //layout 加载view
        int loadWidth = 120 * w / 1080;
        if (loadWidth < 90) {
            loadWidth = 90;
        }
        if (loadWidth > 130) {
            loadWidth = 130;
        }
        int left = (w - loadWidth) / 2;
        int top = (h - loadWidth) / 2;
        mLoadingView.layout(left, top, left + loadWidth, top + loadWidth);

        ((LuFourBallIndicator) mLoadingView.getIndicator()).resetAnimals();
    }

}
