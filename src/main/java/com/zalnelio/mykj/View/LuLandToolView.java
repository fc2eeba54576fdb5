/*
 * Builds one of several landscape video tool bars inside a single view, choosing the layout once
 * in Init from mType: a right-side bar, a bottom bar, a quality picker, a PTZ panel, a
 * split-screen picker, or a reduced right-side bar. Button presses become identifier strings or
 * integer tags and go to the LuLandToolViewCallback given to setInterface. PTZ presses go straight
 * to DevicesManage, using the stored LuDisplayBindingInfo. The owner pushes state back through
 * selectController, setVideoQuality, setBindingInfo, setPlaybackMode and setDigitZoomValue. Only
 * the chosen layout's widgets are bound, so each of these methods is meant for the bar types whose
 * widgets it touches.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zalnelio.mykj.DataCenter.LuDisplayBindingInfo;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.Locale;

/**
 * Widget fields stay null unless the layout chosen for mType binds them; for example ptzBtn is set
 * only for the bottom bar and sdModeBtn only for the quality picker.
 */
public class LuLandToolView extends LuBasicView implements View.OnClickListener {
    private ImageButton snapBtn;
    private ImageButton recordBtn;
    private ImageButton speakBtn;
    private ImageButton listenBtn;
    private ImageButton splitBtn;
    private ImageButton backBtn;

    // bottom tool bar
    TextView qualityTextView;
    ImageButton ptzBtn;

    //quality view
    Button sdModeBtn;
    Button mdModeBtn;
    Button hdModeBtn;

    //ptz view
    LinearLayout zoomLayout;
    ImageButton zoominBtn;
    ImageButton zoomoutBtn;
    LinearLayout focusLayout;
    ImageButton focusNearBtn;
    ImageButton focusFarBtn;

    //digit zoom view
    LinearLayout digitZoomLayout;
    ImageButton digitZoominBtn;
    ImageButton digitZoomoutBtn;
    TextView digitZoomValueTextView;


    // split mode view
    ImageButton split1Btn;
    ImageButton split4Btn;
    ImageButton split6Btn;
    ImageButton split8Btn;
    ImageButton split9Btn;
    ImageButton split16Btn;

    /**
     * Playback speed control; only the right-side bar binds it, so other bar types leave it null.
     */
    RelativeLayout rl_speed;
    TextView tv_speed;

    //global value
    LuDisplayBindingInfo bindingInfo;
    /**
     * Last quality applied to the picker, one of the codes 5, 1 or 6; written only when mType is
     * the quality picker.
     */
    private int videoQuality;
    //playback
    private int playbackSpeed;

    /**
     * Values for mType. They pick the layout inflated in Init and the branches that act in
     * setVideoQuality and setBindingInfo. Any other value leaves the view with no inflated
     * content.
     */
    public static final int LuLandViewtype_normal_right = 0;
    public static final int LuLandViewtype_normal_bottom = 1;
    public static final int LuLandViewtype_multi_screen = 2;
    public static final int LuLandViewtype_ptz = 3;
    public static final int LuLandViewtype_quality = 4;
    //liteos v2 全屏工具条
    public static final int LuLandViewtype_liteos_right = 5;

    /**
     * Defaults to the right-side bar; only the constructor taking an int type changes it. Init
     * reads it, so it must be assigned before Init runs.
     */
    private int mType = LuLandViewtype_normal_right;

    private Context m_context;
    /**
     * Receives user actions. Each click and touch path checks it for null, so the bar can be shown
     * before setInterface is called.
     */
    private LuLandToolViewCallback mInterface = null;

    /**
     * Implemented by the owner of the bar. The boolean given to didSelectedControl is the button's
     * current selected state, which a click does not change; the owner decides the new state and
     * reports it back through selectController or deSelectController.
     */
    public interface LuLandToolViewCallback {
        public void didSelectedControl(String identifier, boolean selected);
        public void changeVideoQuality(int type);
        public float getZoomscale();
        public void changeSplitValue(int splitCount);
        /**
         * Called with true on finger down and false on release or cancel of the hold-to-talk
         * button.
         */
        public void longPressIdntifier(String identifier, boolean bReal);
        /**
         * Called again every 100 ms while a digit-zoom button is held; the shown factor changes
         * only through setDigitZoomValue.
         */
        public float willDigitZoomin();
        public float willDigitZoomout();
    }

    public LuLandToolView(Context context) {
        super(context);
        m_context = null;
        mInterface = null;

        Init(context);
    }
    public LuLandToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = null;
        mInterface = null;
        initAttrs(context, attrs);

        Init(context);
    }
    public LuLandToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        m_context = null;
        mInterface = null;
        initAttrs(context, attrs);

        Init(context);
    }
    /**
     * The only constructor that can pick a layout other than the right-side bar; mType is assigned
     * before Init so the matching branch inflates.
     */
    public LuLandToolView(Context context, int type) {
        super(context);
        m_context = null;
        mInterface = null;

        mType = type;

        Init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs)
    {

    }

    /**
     * Inflates the layout for mType directly into this view (attachToRoot is true, so the returned
     * view is this one) and binds only that layout's widgets and listeners. Tags set here are the
     * values onClick later forwards: quality codes and split counts.
     */
    private void Init(Context context)
    {
        m_context = context;

        if (mType == LuLandViewtype_normal_right) {
            View  v = LayoutInflater.from(context).inflate(R.layout.view_lu_land_tool, this,true);
            backBtn = v.findViewById(R.id.back_btn);
            backBtn.setOnClickListener(this);
            snapBtn = v.findViewById(R.id.snap_btn);
            snapBtn.setOnClickListener(this);
            recordBtn = v.findViewById(R.id.record_btn);
            recordBtn.setOnClickListener(this);
            speakBtn = v.findViewById(R.id.speak_btn);
            // Hold-to-talk reports press and release instead of a click. Returning true consumes
            // ACTION_DOWN, which Android needs before it delivers the following UP or CANCEL to
            // this listener. CANCEL counts as release, so talking stops if the gesture is taken
            // away.
            speakBtn.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(mInterface != null) {
                                mInterface.longPressIdntifier("g_speakIdentifier", true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if(mInterface != null) {
                                mInterface.longPressIdntifier("g_speakIdentifier", false);
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });
            listenBtn = v.findViewById(R.id.listen_btn);
            listenBtn.setOnClickListener(this);
            splitBtn = v.findViewById(R.id.split_btn);
            splitBtn.setOnClickListener(this);
            rl_speed = v.findViewById(R.id.rl_speed);
            rl_speed.setOnClickListener(this);
            tv_speed = v.findViewById(R.id.tv_speed);
        }else if (mType == LuLandViewtype_normal_bottom) {
            //底部菜单
            View  v = LayoutInflater.from(context).inflate(R.layout.view_lu_land_bottom_tool, this,true);
            qualityTextView = v.findViewById(R.id.quality_btn);
            qualityTextView.setOnClickListener(this);
			ptzBtn = v.findViewById(R.id.ptz_btn);
            ptzBtn.setOnClickListener(this);
        }else if (mType == LuLandViewtype_quality) {
            //画质
            View  v = LayoutInflater.from(context).inflate(R.layout.view_lu_land_quality_tool, this,true);
			sdModeBtn = v.findViewById(R.id.sd_mode_btn);
            sdModeBtn.setOnClickListener(this);
            // Tags hold the quality codes forwarded by onClick and matched in setVideoQuality: 5
            // for the sd button, 1 for md, 6 for hd.
            sdModeBtn.setTag(5);
            mdModeBtn = v.findViewById(R.id.md_mode_btn);
            mdModeBtn.setOnClickListener(this);
            mdModeBtn.setTag(1);
            hdModeBtn = v.findViewById(R.id.hd_mode_btn);
            hdModeBtn.setOnClickListener(this);
            hdModeBtn.setTag(6);
        }else if (mType == LuLandViewtype_ptz) {
            //ptz
            View  v = LayoutInflater.from(context).inflate(R.layout.view_lu_land_ptz_tool, this,true);
            zoomLayout = v.findViewById(R.id.zoom_layout);
            digitZoomLayout = v.findViewById(R.id.digig_zoom_layout);
            focusLayout = v.findViewById(R.id.focus_layout);
            zoominBtn = v.findViewById(R.id.zoomin_btn);
            // The tag string is read back by ptzNormalTouchListen and sent as the PTZ command
            // name.
            zoominBtn.setTag("zoomin");
            zoominBtn.setOnTouchListener(ptzNormalTouchListen);
            zoomoutBtn = v.findViewById(R.id.zoomout_btn);
            zoomoutBtn.setTag("zoomout");
            zoomoutBtn.setOnTouchListener(ptzNormalTouchListen);
            focusNearBtn = v.findViewById(R.id.focus_near_btn);
            focusNearBtn.setTag("focus_near");
            focusNearBtn.setOnTouchListener(ptzNormalTouchListen);
            focusFarBtn = v.findViewById(R.id.focus_far_btn);
            focusFarBtn.setTag("focus_far");
            focusFarBtn.setOnTouchListener(ptzNormalTouchListen);
            digitZoominBtn = v.findViewById(R.id.digit_zoomin_btn);
            // No tag here: the digit-zoom listener uses the view id as the handler message code.
            digitZoominBtn.setOnTouchListener(digitZoomTouchListen);
            digitZoomoutBtn = v.findViewById(R.id.digit_zoomout_btn);
            digitZoomoutBtn.setOnTouchListener(digitZoomTouchListen);
            digitZoomValueTextView = v.findViewById(R.id.digit_zoom_value_textview);
        }else if (mType == LuLandViewtype_multi_screen) {
            //多屏切换
            View  v = LayoutInflater.from(context).inflate(R.layout.view_lu_land_split_tool, this,true);
            split1Btn = v.findViewById(R.id.split_1_btn);
            split1Btn.setOnClickListener(this);
            split1Btn.setTag(1);
            split4Btn = v.findViewById(R.id.split_4_btn);
            split4Btn.setOnClickListener(this);
            split4Btn.setTag(4);
            // split6Btn is bound to the split_10 view and tagged 10, so pressing it requests ten
            // panes.
            split6Btn = v.findViewById(R.id.split_10_btn);
            split6Btn.setOnClickListener(this);
            split6Btn.setTag(10);
            split8Btn = v.findViewById(R.id.split_8_btn);
            split8Btn.setOnClickListener(this);
            split8Btn.setTag(8);
            split9Btn = v.findViewById(R.id.split_9_btn);
            split9Btn.setOnClickListener(this);
            split9Btn.setTag(9);
            split16Btn = v.findViewById(R.id.split_16_btn);
            split16Btn.setOnClickListener(this);
            split16Btn.setTag(16);
            // The split button also exists on this bar, so onClick reports g_multiScreenIdentifier
            // with true from here and false from the right-side bar.
            splitBtn = v.findViewById(R.id.split_btn);
            splitBtn.setOnClickListener(this);
        }else if (mType == LuLandViewtype_liteos_right) {
            //liteos v2 全屏工具条
            View  v = LayoutInflater.from(context).inflate(R.layout.view_liteos_land_tool, this,true);
            backBtn = v.findViewById(R.id.back_btn);
            backBtn.setOnClickListener(this);
            snapBtn = v.findViewById(R.id.snap_btn);
            snapBtn.setOnClickListener(this);
            recordBtn = v.findViewById(R.id.record_btn);
            recordBtn.setOnClickListener(this);
            speakBtn = v.findViewById(R.id.speak_btn);
            speakBtn.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if(mInterface != null) {
                                mInterface.longPressIdntifier("g_speakIdentifier", true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if(mInterface != null) {
                                mInterface.longPressIdntifier("g_speakIdentifier", false);
                            }
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });
            listenBtn = v.findViewById(R.id.listen_btn);
            listenBtn.setOnClickListener(this);
        }
    }

    public void setInterface(LuLandToolViewCallback inter) {
        mInterface = inter;
    }

    /**
     * Playback hides split and talk and shows the speed control. Live shows talk, and shows split
     * unless the bound camera reports isLiteosV2Device; with no binding, split is shown. splitBtn
     * and speakBtn must be bound, which holds for the right-side bar. rl_speed is null-checked
     * because only that bar has it.
     */
    public void setPlaybackMode(boolean isPlayback) {
        if(isPlayback) {
            splitBtn.setVisibility(GONE);
            speakBtn.setVisibility(GONE);
            if(rl_speed != null)rl_speed.setVisibility(VISIBLE);
        }else{
            if (bindingInfo != null && bindingInfo.camModel.isLiteosV2Device()) {
                splitBtn.setVisibility(GONE);
            }else{
                splitBtn.setVisibility(VISIBLE);
            }
            speakBtn.setVisibility(VISIBLE);
            if(rl_speed != null)rl_speed.setVisibility(GONE);
        }
    }
    /**
     * Stores the speed and labels it with an x prefix, e.g. speed 2 shows "x2"; the label exists
     * only on the right-side bar.
     */
    public void setPlaybackSpeed(int speed) {
        playbackSpeed = speed;
        if(tv_speed != null) {
            tv_speed.setText("x" + speed);
        }
    }
    /**
     * Marks a button selected by identifier and ignores unknown identifiers. g_speakAECIdentifier
     * maps to speakBtn. The target button must belong to this instance's layout, e.g.
     * g_ptzIdentifier only on the bottom bar. A null identifier throws from the String switch.
     */
    public void selectController(String identifier) {
        switch (identifier) {
            case "g_ptzIdentifier":
                ptzBtn.setSelected(true);
                break;
            case "g_listenIdentifier":
                listenBtn.setSelected(true);
                break;
            case "g_speakAECIdentifier":
                speakBtn.setSelected(true);
                break;
            case "g_recIdentifier":
                recordBtn.setSelected(true);
                break;
            case "g_qualityIdentifier":
                qualityTextView.setSelected(true);
                break;
            default:
                break;
        }
    }
    /**
     * Mirror of selectController that clears the selected state, with the same identifier mapping
     * and preconditions.
     */
    public void deSelectController(String identifier) {
        switch (identifier) {
            case "g_ptzIdentifier":
                ptzBtn.setSelected(false);
                break;
            case "g_listenIdentifier":
                listenBtn.setSelected(false);
                break;
            case "g_speakAECIdentifier":
                speakBtn.setSelected(false);
                break;
            case "g_recIdentifier":
                recordBtn.setSelected(false);
                break;
            case "g_qualityIdentifier":
                qualityTextView.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Only the bottom bar and the quality picker react; other types ignore the call. The bottom
     * bar relabels its quality text for codes 5, 1 or 6 and keeps the old label for any other
     * code.
     */
    public void setVideoQuality(int type) {
        switch (mType) {
            case LuLandViewtype_ptz:
                break;
            case LuLandViewtype_normal_right:
                break;
            case LuLandViewtype_normal_bottom: {
                if (type == 5) {
                    qualityTextView.setText(R.string.liveview_quality_sd);
                } else if (type == 1) {
                    qualityTextView.setText(R.string.liveview_quality_md);
                } else if (type == 6) {
                    qualityTextView.setText(R.string.liveview_quality_hd);
                }
            }
                break;
            case LuLandViewtype_multi_screen:
                break;
            case LuLandViewtype_quality: {
                // The picker falls back to code 5 for any unknown value, e.g. type 3 becomes 5 and
                // only sdModeBtn ends up selected, so exactly one of the three buttons is
                // selected.
                if(type != 5
                    && type != 1
                    && type != 6){
                    type = 5;
                }
                videoQuality = type;
                sdModeBtn.setSelected(videoQuality == 5);
                mdModeBtn.setSelected(videoQuality == 1);
                hdModeBtn.setSelected(videoQuality == 6);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the binding that setPlaybackMode and the PTZ touch listener read later, then adjusts
     * visibility for this bar's type. binding must be non-null with a camModel for the PTZ,
     * right-side and bottom types, since those branches dereference it.
     */
    public void setBindingInfo(LuDisplayBindingInfo binding) {
        bindingInfo = binding;
        switch (mType) {
            case LuLandViewtype_ptz: {
                // Zoom and focus rows are hidden for models reporting isShakHead; the digit-zoom
                // row stays visible.
                zoomLayout.setVisibility(bindingInfo.camModel.isShakHead() ? GONE : VISIBLE);
                focusLayout.setVisibility(bindingInfo.camModel.isShakHead() ? GONE : VISIBLE);
            }
                break;
            case LuLandViewtype_normal_right: {
                splitBtn.setVisibility(bindingInfo.camModel.isLiteosV2Device() ? GONE : VISIBLE);
            }
                break;
            case LuLandViewtype_normal_bottom: {
                ptzBtn.setVisibility(bindingInfo.camModel.supportPTZ()? VISIBLE : GONE);
            }
                break;
            case LuLandViewtype_multi_screen:
                break;
            default:
                break;
        }
    }

    /**
     * Sends a start command for the pressed button's tag on finger down and a stop on release or
     * cancel, so the camera moves only while the button is held. Start uses the model's PTZ speed
     * and stop a fixed "5"; channel and speed travel as strings. bindingInfo must be set before
     * the PTZ bar is touched. Returning true keeps the rest of the gesture coming here.
     */
    View.OnTouchListener ptzNormalTouchListen = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            String tag = (String) v.getTag();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    LuLog.d(TAG, "cmd: " + tag + " start");
                    DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, "" + bindingInfo.channel, tag, "" + bindingInfo.camModel.ptzModel.speed(), "0", "start");
                }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    LuLog.d(TAG, "cmd: " + tag + " stop");
                    DevicesManage.getInstance().ptzNormal(bindingInfo.camModel.devId, "" + bindingInfo.channel, tag, 5 + "", "0", "stop");
                }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Press-and-hold repeat: finger down posts a message whose code is the button's view id, and
     * the handler turns it into a callback call plus a re-post 100 ms later. Release or cancel
     * removes pending messages with that id, which ends the loop. Nothing starts when no callback
     * is set.
     */
    View.OnTouchListener digitZoomTouchListen = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    if(mInterface != null) {
                        mZoomHandler.sendEmptyMessage(v.getId());
                    }
                }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                {
                    mZoomHandler.removeMessages(v.getId());
                }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Message code for a label update; it shares the what space with the view ids used for
     * repeating zoom.
     */
    private static final int g_updateDigitZoomValueMsg = 1;
    /**
     * Built without an explicit Looper, so it runs messages on the looper of the thread that
     * creates the view. Zoom messages reschedule themselves, so a one-second hold gives about ten
     * callback calls. Returning false lets Handler's own handleMessage run as well.
     */
    public Handler mZoomHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.digit_zoomin_btn:{
                    float value = mInterface.willDigitZoomin();
                    mZoomHandler.sendEmptyMessageDelayed(msg.what, 100);
                }
                    break;
                case R.id.digit_zoomout_btn:{
                    float value = mInterface.willDigitZoomout();
                    mZoomHandler.sendEmptyMessageDelayed(msg.what, 100);
                }
                    break;
                case g_updateDigitZoomValueMsg:{
                    // obj carries the Float boxed by setDigitZoomValue. It is formatted with one
                    // decimal and an English locale so the separator is a dot, e.g. 1.5 shows as
                    // "1.5x".
                    float value = (float) msg.obj;
                    digitZoomValueTextView.setText(String.format(Locale.ENGLISH, "%.1fx", value));
                }
                    break;
                default:
                    break;
            }

            return false;
        }
    });

    /**
     * Routes clicks from all bar types by view id. Toggle buttons pass their current selected
     * state; one-shot actions (back, snapshot, speed) pass false. Quality and split buttons
     * forward their integer tag, unboxed from the Integer set in Init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_exiFullscrenIdentifier", false);
                }
                break;
            case R.id.quality_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_qualityIdentifier", qualityTextView.isSelected());
                }
                break;
            case R.id.ptz_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_ptzIdentifier", ptzBtn.isSelected());
                }
                break;
            case R.id.listen_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_listenIdentifier", listenBtn.isSelected());
                }
                break;
            case R.id.record_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_recIdentifier", recordBtn.isSelected());
                }
                break;
            case R.id.snap_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_snapIdentifier", false);
                }
                break;
            case R.id.split_btn:
                if (mInterface != null) {
                    mInterface.didSelectedControl("g_multiScreenIdentifier",
                            mType == LuLandViewtype_multi_screen);
                }
                break;
            case R.id.rl_speed:
                if(mInterface != null) {
                    mInterface.didSelectedControl("g_speedIdentifier", false);
                }
                break;
            case R.id.sd_mode_btn:
            case R.id.md_mode_btn:
            case R.id.hd_mode_btn:
                if (mInterface != null) {
                    mInterface.changeVideoQuality((int)v.getTag());
                }
                break;
            case R.id.split_1_btn:
            case R.id.split_4_btn:
            case R.id.split_10_btn:
            case R.id.split_8_btn:
            case R.id.split_9_btn:
            case R.id.split_16_btn:
                if (mInterface != null) {
                    mInterface.changeSplitValue((int)v.getTag());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the new factor through mZoomHandler instead of setting the text directly, so callers
     * on another thread are served on the handler's thread, in posting order.
     */
    public void setDigitZoomValue(float value) {
        Message msg = new Message();
        msg.what = g_updateDigitZoomValueMsg;
        msg.obj = value;
        mZoomHandler.sendMessage(msg);
    }
}
