/*
 * The bottom control panel of the live view for one camera channel. It shows the pan-tilt bar at
 * first and swaps in the preset, sensor, digital zoom or cruise/watch panel when a toolbar button
 * is tapped; the exit button or the preset callback brings the bar back. Camera actions are built
 * as text commands of the form "PUT /PTZ/<channel+1>/..." with a Param1 line and are sent through
 * DevicesManage. Zoom steps, direction presses and preset snapshots are passed to the
 * LuLiveBottomPopupViewCallback set with setInterface. setBindingInfo must run before any tap or
 * touch that sends a command, since those read bindingInfo directly, and it also hides the toolbar
 * buttons the camera model cannot use.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuFileManager;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.Locale;

public class LuLiveBottomPopupView extends LuBasicView implements
    View.OnClickListener, LuLivePresetView.LuLivePresetViewCallback, LuLiveSensorView.LuLiveSensorViewCallback, LuPTZControlView.LuPTZControlViewCallback
{
    //MARK: Property Variable
    private LuDisplayBindingInfo bindingInfo; // ！！！只读

    //MARK: Private Variable
    private Context m_context = null;
    private LinearLayout exitLayout;
    LuLivePresetView presetView;
    LuLiveSensorView sensorView;
    RelativeLayout digitZoomLayout;
    LinearLayout ptzControlLayout;
    LinearLayout moreControlLayout;
    TextView zoomValueTextview;

    LinearLayout zoomLayout, focusLayout;

    public final static int zalnelio_popupType_ptz      = 0;  // 云台控制弹出框
    public final static int zalnelio_popupType_preset   = 1;  // 预置点控制弹出框
    public final static int zalnelio_popupType_more     = 2;  // 更多功能列表
    public final static int zalnelio_popupType_digitzoom= 3;  // 电子变倍（放大）控制栏

    LuLinearLayoutButton toolSensorBtn;
    LuLinearLayoutButton toolPresetBtn;
    LuLinearLayoutButton toolDigitZoomBtn;
    LuLinearLayoutButton toolMoreBtn;

    private LuLiveBottomPopupViewCallback mInterface = null;
    LuPTZControlView ptzView;


    //MARK: Init Method

    public LuLiveBottomPopupView(Context context) {
        // This constructor and the two attribute constructors leave bindingInfo unset until
        // setBindingInfo is called.
        super(context);
        Init(context);
    }

    public LuLiveBottomPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLiveBottomPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        Init(context);
    }

    /**
     * Init must run before setBindingInfo, because setBindingInfo hides buttons that Init looks
     * up.
     */
    public LuLiveBottomPopupView(Context context, LuDisplayBindingInfo bindingInfo) {
        super(context);
        Init(context);
        setBindingInfo(bindingInfo);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
    }

    private void Init( Context context)
    {
        m_context            = context;
        View layoutView = LayoutInflater.from(m_context).inflate(R.layout.view_lu_bottom_popup_view, this, true);

        exitLayout = layoutView.findViewById(R.id.exit_layout);
        // Starting state: only ptzControlLayout is visible. Every other panel starts gone, and
        // each tool button below swaps one panel in for the bar.
        exitLayout.setVisibility(View.GONE);
        layoutView.findViewById(R.id.exit_btn).setOnClickListener(this);

        presetView= findViewById(R.id.preset_view);
        presetView.setVisibility(View.GONE);
        // Registering a click listener makes the panel clickable, so taps on its background stop
        // there. onClick has no case for these ids, so such taps do nothing else.
        presetView.setOnClickListener(this);
        presetView.setInterface(this);


        sensorView = findViewById(R.id.sensor_view);
        sensorView.setVisibility(View.GONE);
        sensorView.setOnClickListener(this);
        sensorView.setInterface(this);

        digitZoomLayout = findViewById(R.id.zoom_control_layout);
        digitZoomLayout.setVisibility(View.GONE);
        digitZoomLayout.setOnClickListener(this);

        ptzControlLayout = findViewById(R.id.bottom_layout);
        ptzControlLayout.setVisibility(View.VISIBLE);
        ptzControlLayout.setOnClickListener(this);

        moreControlLayout = findViewById(R.id.more_control_layout);
        moreControlLayout.setVisibility(View.GONE);
        moreControlLayout.setOnClickListener(this);

        // 工具栏按钮
        toolSensorBtn = layoutView.findViewById(R.id.tool_sensor_btn);
        toolSensorBtn.setOnClickListener(this);
        toolPresetBtn = layoutView.findViewById(R.id.tool_preset_btn);
        toolPresetBtn.setOnClickListener(this);
        toolDigitZoomBtn = layoutView.findViewById(R.id.tool_digit_zoom_btn);
        toolDigitZoomBtn.setOnClickListener(this);
        toolMoreBtn = layoutView.findViewById(R.id.tool_more_btn);
        toolMoreBtn.setOnClickListener(this);

        layoutView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        // 巡航
        layoutView.findViewById(R.id.cruise_open_btn).setOnClickListener(this);
        layoutView.findViewById(R.id.cruise_close_btn).setOnClickListener(this);
        // 守望
        layoutView.findViewById(R.id.watch_open_btn).setOnClickListener(this);
        layoutView.findViewById(R.id.watch_close_btn).setOnClickListener(this);

        // 云台变焦及对焦控制
        ImageButton zoomInBtn = layoutView.findViewById(R.id.zoomin_btn);
        // The tag carries the command string that ptzNormalTouchListen passes to ptzNormal, so one
        // listener serves all four buttons.
        zoomInBtn.setTag("zoomin"); // 标识摄像头操作命令
        zoomInBtn.setOnTouchListener(ptzNormalTouchListen);

        ImageButton zoomOutBtn = layoutView.findViewById(R.id.zoomout_btn);
        zoomOutBtn.setTag("zoomout");
        zoomOutBtn.setOnTouchListener(ptzNormalTouchListen);

        ImageButton nearFocusBtn = layoutView.findViewById(R.id.focus_near_btn);
        nearFocusBtn.setTag("focus_near");
        nearFocusBtn.setOnTouchListener(ptzNormalTouchListen);

        ImageButton farFocusBtn = layoutView.findViewById(R.id.focus_far_btn);
        farFocusBtn.setTag("focus_far");
        farFocusBtn.setOnTouchListener(ptzNormalTouchListen);


        // These two buttons' view ids double as mZoomHandler message codes for the repeating zoom
        // step.
        layoutView.findViewById(R.id.digit_zoomout_btn).setOnTouchListener(digitZoomTouchListen);
        layoutView.findViewById(R.id.digit_zoomin_btn).setOnTouchListener(digitZoomTouchListen);
        zoomValueTextview = layoutView.findViewById(R.id.zoom_value_textview);


        ptzView = layoutView.findViewById(R.id.ptz_control_view);
        ptzView.setInterface(this);

        zoomLayout = layoutView.findViewById(R.id.zoom_layout);
        focusLayout= layoutView.findViewById(R.id.focus_layout);
    }

    public void setBindingInfo(LuDisplayBindingInfo bindingInfo) {
        this.bindingInfo = bindingInfo;
        // Forwards the same binding so the sensor panel addresses the same device and channel.
        if (this.sensorView != null) this.sensorView.setBindingInfo(this.bindingInfo);

        if (!this.bindingInfo.camModel.supportPTZCruise() && !this.bindingInfo.camModel.supportPTZWatch()) {// 不支持巡航和守望功能 隐藏更多（工具栏的）功能按钮
            toolMoreBtn.setVisibility(View.GONE);
        }

        // Cameras for which supportMortor is true keep the sensor button and lose the preset
        // button; all others keep the preset button and lose the sensor button, so exactly one of
        // the two remains.
        if (this.bindingInfo.camModel.supportMortor()) {
            toolPresetBtn.setVisibility(View.GONE);
        }else {
            toolSensorBtn.setVisibility(View.GONE);
        }

        // For isShakHead models, both the zoom row and the focus row are hidden.
        if (this.bindingInfo.camModel.isShakHead()) {
            zoomLayout.setVisibility(View.GONE);
            focusLayout.setVisibility(View.GONE);
        }
    }

    public void setInterface(LuLiveBottomPopupViewCallback callback) {
        mInterface = callback;
    }
    //MARK: Action Method

    public void setDigitZoomValue(float value) {
        // Posting instead of setting the text directly lets a caller on another thread have the
        // update applied on the looper mZoomHandler was created on. The value is boxed as a Float
        // and unboxed in handleMessage.
        Message msg = new Message();
        msg.what = g_updateDigitZoomValueMsg;
        msg.obj = value;
        mZoomHandler.sendMessage(msg);
    }


    // MARK: LuLivePresetViewCallback Method
    @Override
    public void willExitPreset() {
        // 隐藏预置点操作栏、显示云台操作
        presetView.setVisibility(View.GONE);
        // Also hides the sensor panel, so whichever of the two was open, the pan-tilt bar comes
        // back.
        sensorView.setVisibility(View.GONE);
        ptzControlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void willRemovePreset(int presetIndex) {
        // The channel is shifted from zero-based to one-based and the preset index from one-based
        // to zero-based. For example, channel 0 and presetIndex 3 give "PUT
        // /PTZ/1/Presets/Remove\r\n\r\nParam1=2".
        String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Presets/Remove",bindingInfo.channel+1);
        param = param+"\r\n\r\n"+ String.format(Locale.ENGLISH,"Param1=%d",(presetIndex-1) );

        DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");
    }

    @Override
    public void willAddPresetWithPosition(int position) {
        // 设置预置点
        String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Presets/Set",bindingInfo.channel+1);
        param = param+"\r\n\r\n"+ String.format(Locale.ENGLISH,"Param1=%d",(position-1) );

        LuLog.d(TAG, "Presets/Set: "+ param);

        DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");

        // 保存当前拍图
        String imagePath = LuFileManager.THUMB_FILE_PATH+ String.format(Locale.ENGLISH,"%s_%d_%d",bindingInfo.camModel.devId,bindingInfo.channel,position);

        // Unlike the command, the file name keeps the channel and position unshifted. For example,
        // channel 0 and position 3 give THUMB_FILE_PATH + "<devId>_0_3". The host saves the
        // snapshot under this path.
        if (mInterface != null) {
            mInterface.willSavePresetFile(imagePath);
        }

    }

    @Override
    public void willSetPreset(int position) {
        // 设置预置点
        String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Presets/Set",bindingInfo.channel+1);
        param = param+"\r\n\r\n"+ String.format(Locale.ENGLISH,"Param1=%d",(position-1) );

        DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");
        // The toast is shown right after the command is handed to cmd902.
        Toast.makeText(m_context, m_context.getString(R.string.liveview_ptz_preset_set_ok), Toast.LENGTH_SHORT).show();

    }

    @Override
    public void willDoingPreset(int position) {
        // 转到预置点
        String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Presets/Goto",bindingInfo.channel+1);
        // Goto uses the same path and Param1 numbering as Set, so a position saved with Set
        // returns to the same device slot.
        param = param+"\r\n\r\n"+ String.format(Locale.ENGLISH,"Param1=%d",(position-1) );
        DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");
        Toast.makeText(m_context, m_context.getString(R.string.liveview_ptz_preset_action_ok), Toast.LENGTH_SHORT).show();

    }

    // MARK: View.OnClickListener Method
    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id; ids with no case, such as the panel backgrounds,
        // fall through with no effect.
        switch (v.getId()) {

            case R.id.cancel_btn:
                 if (mInterface != null) {
                    mInterface.willHidePopupView();
                 }
                 break;
            // 巡航
            case R.id.cruise_open_btn:
             {
                 // Cruise and watch commands always send Param1=1; only the verb in the path
                 // differs between start and stop.
                 String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Cruise/StartCruise",bindingInfo.channel+1);
                 param = param+"\r\n\r\n"+ "Param1=1";
                 DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");

                 Toast.makeText(m_context, m_context.getString(R.string.global_open) + m_context.getString(R.string.liveview_ptz_cruise) + m_context.getString(R.string.global_succeed) , Toast.LENGTH_SHORT).show();
             }
                 break;
            case R.id.cruise_close_btn:
             {
                 String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Cruise/StopCruise",bindingInfo.channel+1);
                 param = param+"\r\n\r\n"+ "Param1=1";
                 DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");

                 Toast.makeText(m_context, m_context.getString(R.string.global_close) + m_context.getString(R.string.liveview_ptz_cruise) + m_context.getString(R.string.global_succeed) , Toast.LENGTH_SHORT).show();

             }

             break;
            // 守望
            case R.id.watch_open_btn:
             {
                 String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Watch/StartWatch",bindingInfo.channel+1);
                 param = param+"\r\n\r\n"+ "Param1=1";
                 DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");

                 Toast.makeText(m_context, m_context.getString(R.string.global_open) + m_context.getString(R.string.liveview_ptz_watch) + m_context.getString(R.string.global_succeed) , Toast.LENGTH_SHORT).show();
             }

                 break;
            case R.id.watch_close_btn:
             {
                 String param = String.format(Locale.ENGLISH,"PUT /PTZ/%d/Watch/StopWatch",bindingInfo.channel+1);
                 param = param+"\r\n\r\n"+ "Param1=1";
                 DevicesManage.getInstance().cmd902(bindingInfo.camModel.devId, param, "");

                 Toast.makeText(m_context, m_context.getString(R.string.global_close) + m_context.getString(R.string.liveview_ptz_watch) + m_context.getString(R.string.global_succeed) , Toast.LENGTH_SHORT).show();
             }

                break;

            case R.id.tool_preset_btn:
                presetView.setVisibility(View.VISIBLE);
                ptzControlLayout.setVisibility(View.GONE);
                break;

            case R.id.tool_digit_zoom_btn:
                if (mInterface != null) {
                    // Fills in the current scale before the panel appears, e.g. 2.0 shows "2.0x".
                    // Without a callback, the label keeps its earlier text.
                    float zoomvalue = mInterface.getZoomscale();
                    zoomValueTextview.setText(String.format(Locale.ENGLISH,"%.1fx", zoomvalue));
                }
                digitZoomLayout.setVisibility(View.VISIBLE);
                ptzControlLayout.setVisibility(View.GONE);
                // The digital zoom and more panels show the exit row, while the preset and sensor
                // panels leave it hidden.
                exitLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.tool_sensor_btn:
                sensorView.setVisibility(View.VISIBLE);
                ptzControlLayout.setVisibility(View.GONE);

                break;

            case R.id.tool_more_btn:
                moreControlLayout.setVisibility(View.VISIBLE);
                ptzControlLayout.setVisibility(View.GONE);
                exitLayout.setVisibility(View.VISIBLE);
                break;

            // 隐藏电子变倍及更多功能控制、显示云台操作
            case R.id.exit_btn:
                // Hides both panels that use the exit row, whichever one is open.
                digitZoomLayout.setVisibility(View.GONE);
                moreControlLayout.setVisibility(View.GONE);
                exitLayout.setVisibility(View.GONE);
                ptzControlLayout.setVisibility(View.VISIBLE);
                break;

        }

    }

    // MARK: LuLiveSensorViewCallback Method
    @Override
    public void willStartPTZ(boolean isStart, int direction) {
        // Passes sensor-panel direction presses on unchanged to the host.
        if (mInterface != null) {
            mInterface.willStartPTZ(isStart, direction);
        }
    }

    //MARK: Private Method
    View.OnTouchListener ptzNormalTouchListen= new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String cmdStr = (String) v.getTag(); // 标识摄像头操作命令
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:

                     LuLog.d(TAG,  "cmd: "+cmdStr+ " start");
                     // Start sends the model's speed and the zero-based channel as strings.
                     DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, ""+bindingInfo.channel, cmdStr, ""+bindingInfo.camModel.ptzModel.speed(), "0", "start");

                    break;
                // CANCEL is handled like UP, so the movement stops even when the gesture is taken
                // away from the button.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    LuLog.d(TAG,  "cmd: "+cmdStr+ " stop");
                     // Stop is sent with a fixed speed string of "5".
                     DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, ""+bindingInfo.channel, cmdStr, "5", "0", "stop");

                    break;
            }
            // Returning true consumes the whole gesture, so the button's own touch handling does
            // not run.
            return true;
        }
    };

    View.OnTouchListener digitZoomTouchListen = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 按下后开始连续变倍
                    if (mInterface != null) {
                        // The first step runs as soon as the handler processes the message.
                        // handleMessage then re-posts the same id, so the zoom keeps stepping
                        // while the button is held.
                        mZoomHandler.sendEmptyMessage(v.getId());
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 移除消息处理
                    mZoomHandler.removeMessages(v.getId());
                    break;
            }
            return true;

        }
    };

    /**
     * This code shares the what values with the two zoom-button view ids that the handler also
     * receives.
     */
    private static final int g_updateDigitZoomValueMsg = 1;
    public Handler mZoomHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each step re-posts itself 100 ms later, about ten steps per second while the
                // button is held. The float returned by the callback is not used here.
                case R.id.digit_zoomout_btn: {
                    mInterface.willDigitZoomout();
                    mZoomHandler.sendEmptyMessageDelayed(msg.what, 100);
                }
                    break;
                case R.id.digit_zoomin_btn: {
                    mInterface.willDigitZoomin();
                    mZoomHandler.sendEmptyMessageDelayed(msg.what, 100);
                }
                    break;
                case g_updateDigitZoomValueMsg:
                {
                    // obj is the Float boxed in setDigitZoomValue; one decimal is shown, e.g. 1.5
                    // becomes "1.5x".
                    float value = (float) msg.obj;
                    zoomValueTextview.setText(String.format(Locale.ENGLISH,"%.1fx", value));
                }
                    break;
            }
            return false;
        }
    });


    //MARK: Interface Protocol

    public interface LuLiveBottomPopupViewCallback {
        /**
         * Called by the cancel button.
         */
        void willHidePopupView();
        void willStartPTZ(boolean isStart, int direction);
        /**
         * Called on every 100 ms step while the matching button is held.
         */
        float willDigitZoomin();
        float willDigitZoomout();
        /**
         * Read once each time the digital zoom panel opens.
         */
        float getZoomscale();
        /**
         * Receives the thumbnail path built in willAddPresetWithPosition.
         */
        void willSavePresetFile(String imageName);
    }
}
