/*
 * Overlays playback with a status panel and a centred loading spinner, both created as children
 * during construction. Callers set an integer status with setPlayBackStatusType. The value is
 * stored, and a handler message later runs doUpdateConnectSate. That method chooses the visibility
 * of the spinner and of this view, then passes the status on to the panel. onLayout stretches the
 * panel over the whole view and sizes the spinner from the view's width.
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

/**
 *
 * @Description 界面状态视图
 *
 */
public class LuPlayBackStatusView extends ViewGroup {
    private static final String TAG = "LuPlayBackStatusView";

    private Context m_context = null;
    private LuDisplayView.LuDisplayViewCallback mInterface  = null;
    LuConnectSubView stateView = null;
    AVLoadingIndicatorView mLoadingView = null;


    public LuPlayBackStatusView(Context context) {
        super(context);
        initLayout(context);
    }

    public LuPlayBackStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public LuPlayBackStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public LuPlayBackStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LuLog.d(TAG, "-----------initLayout---------");
        m_context = context;
        setBackgroundColor(ContextCompat.getColor(context, R.color.clearColor));

        // The panel is marked for playback, given the no-recording message and added first, so the
        // spinner added afterwards is drawn above it.
        stateView = new LuConnectSubView(context);
        stateView.isPlayback = true;
        stateView.tipText = m_context.getString(R.string.hw_device_record_this_time_un_exist_record);
        addView(stateView);
        mLoadingView = new AVLoadingIndicatorView(context);
        // These ball colours are static fields, so every new instance rewrites them for all
        // LuFourBallIndicator users; they are assigned before setIndicator names the class.
        LuFourBallIndicator.ball1Color = ContextCompat.getColor(context, R.color.ball1_color);
        LuFourBallIndicator.ball2Color = ContextCompat.getColor(context, R.color.ball2_color);
        LuFourBallIndicator.ball3Color = ContextCompat.getColor(context, R.color.ball3_color);
        LuFourBallIndicator.ball4Color = ContextCompat.getColor(context, R.color.ball4_color);

        // The indicator is named by its fully qualified class name and chosen by the current OEM;
        // when neither OEM matches, setIndicator is not called here.
        if (LuUtils.g_current_oem == LuUtils.g_oem_zalnelio) {
            mLoadingView.setIndicator("com.zalnelio.mykj.DisplayManager.LuFourBallIndicator");

        }else if (LuUtils.g_current_oem == LuUtils.g_oem_hiplus) {
            mLoadingView.setIndicator("com.hiplus.mykj.DisplayManager.LuFourBallIndicator");

        }

        mLoadingView.setIndicatorColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
        addView(mLoadingView);
    }

    public void setInterface(LuDisplayView.LuDisplayViewCallback theInterface) {
        mInterface = theInterface;
    }

    /**
     * Holds one of the LuPlayBackStatusType_ constants below and is read only when the handler
     * runs doUpdateConnectSate.
     */
    int playBackStatusType;
    public static final int LuPlayBackStatusType_loading = 0; //06状态类型：加载
    public static final int LuPlayBackStatusType_forward = 1; //06状态类型：快进
    public static final int LuPlayBackStatusType_back = 2; //06状态类型：快退
    public static final int LuPlayBackStatusType_failure = 3; //06状态类型：失败
    public static final int LuPlayBackStatusType_fileNotExist = 4; //06状态类型：文件不存在

    public static final int LuPlayBackStatusType_playing = 5; //06状态类型：正在播放


    public enum LuPlayBackStatusType {
        ;
    }

    /**
     * Removing any pending update before posting a new one means rapid calls collapse into a
     * single refresh, which reads the latest stored type.
     */
    public void setPlayBackStatusType(int type) {
        playBackStatusType = type;
        mUIHandler.removeMessages(g_update_state_msg);
        mUIHandler.sendEmptyMessage(g_update_state_msg);
    }

    private static final int g_update_state_msg = 0x6e;
    /**
     * The Handler(Callback) constructor binds to the looper of the thread that creates the view,
     * so the view updates happen on that thread whichever thread sets the type.
     */
    private Handler mUIHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == g_update_state_msg) {
                doUpdateConnectSate();
            }
            return false;
        }
    });

    /**
     * 设置状态信息
     */
    private void doUpdateConnectSate() {
        LuLog.d(TAG, "playBackStatusType is " + playBackStatusType);
        // Values outside 0 to 5 leave both visibilities unchanged but are still passed to the
        // panel below.
        switch (playBackStatusType) {
            case LuPlayBackStatusType_loading:
                mLoadingView.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                break;
            case LuPlayBackStatusType_forward:
            case LuPlayBackStatusType_back:
            case LuPlayBackStatusType_failure:
            case LuPlayBackStatusType_fileNotExist:
                mLoadingView.setVisibility(GONE);
                setVisibility(VISIBLE);
                break;

            // Playing hides this whole view and leaves the spinner's own visibility as it was.
            case LuPlayBackStatusType_playing:
                setVisibility(GONE);
                break;

        }

        // The panel receives every type, including playing, after visibility has been set.
        stateView.setConnectSate(playBackStatusType);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed relative to this view, so only the width and height are used.
        int width = r - l;
        int height = b - t;

        stateView.layout(0, 0, width, height);
        int swidth = width;
        // The spinner's side is 120/1080 of the width, with a minimum of 90 px: a 1080-wide view
        // gives 120, while a 540-wide view gives 60, which is raised to 90.
        swidth = swidth * 120 / 1080;
        swidth = swidth < 90 ? 90 : swidth;

        // Centres the square spinner; for a 540 by 300 view with side 90, x = 225 and y = 105.
        int x = (width - swidth) / 2;
        int y = (height - swidth) / 2;

        mLoadingView.layout(x, y, x + swidth, y + swidth);
        ((LuFourBallIndicator)mLoadingView.getIndicator()).resetAnimals();
    }
}
