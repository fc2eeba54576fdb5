/*
 * Provides a strip of video-control buttons whose layout and button set depend on a type code
 * fixed at construction. Live-view types carry snapshot, record, talk, listen, subscribe, settings
 * and playback buttons. Live view adds a PTZ button, and the landscape types add a PTZ pad, a
 * resolution label and, outside liteosv2, a light button. Playback types carry snapshot, record,
 * listen, pause and speed. Clicks, talk touches and PTZ events become string identifiers sent to a
 * callback. Callers report selection state back through selectController and deSelectController,
 * and later clicks report that state.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class zalnelio_TwoChannelToolView extends LuBasicView implements View.OnClickListener, LuPTZControlView.LuPTZControlViewCallback, View.OnTouchListener{

    /**
     * Type codes accepted by the int constructor; they choose which layout Init inflates and which
     * buttons get wired.
     */
    public static final int zalnelio_TwoChannelViewType_liveview = 0;
    public static final int zalnelio_TwoChannelViewType_landscape = 1;
    public static final int zalnelio_TwoChannelViewType_playback  = 2;
    public static final int zalnelio_TwoChannelViewType_playback_land  = 3;
    public static final int zalnelio_TwoChannelViewType_landscape_liteosv2 = 4;
    /**
     * Stays at live view unless the int constructor sets it, because the other constructors call
     * Init without touching it.
     */
    private int mType = zalnelio_TwoChannelViewType_liveview;
    
    public interface zalnelio_TwoChannelToolViewCallback{
        public void didSelectedControl(String identifiter,boolean isSelected);
        public void longPressIdntifier(String identifier,boolean pressed);
        public void willStartPTZ(boolean start,int ptzType);
    }
    
    private Context m_context = null;
    
    /**
     * Receiver for every click, talk and PTZ event; each dispatch checks it for null, so events
     * before setInterface are dropped.
     */
    private zalnelio_TwoChannelToolViewCallback mInterface = null;
    /**
     * Button references stay null when the current type's layout does not wire them, so methods
     * touching a button assume a type that has it.
     */
    private View recordBtn = null;
    private View pauseBtn = null;
    private View listenBtn = null;
    private View speakBtn = null;
    private View subscribBtn = null;
    private View settingBtn = null;
    private View playbackBtn = null;
    private View ptzBtn = null;
    private View snapBtn = null;
    private View speedBtn = null;
    private View lightBtn = null;
    LuPTZControlView ptz_view = null;
    TextView tv_resolution = null;

    public zalnelio_TwoChannelToolView(Context context) {
        super(context);
        Init(context);
    }

    public zalnelio_TwoChannelToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        Init(context);
    }

    public zalnelio_TwoChannelToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context,attrs);
        Init(context);
    }

    /**
     * The only constructor that chooses a type; mType must be set before Init, because Init reads
     * it to pick the layout.
     */
    public zalnelio_TwoChannelToolView(Context context,int type) {
        super(context);
        mType = type;
        Init(context);
    }
    
    private void initAttrs(Context context, AttributeSet attrs){

    }
    
    private void Init(Context context){
        this.m_context = context;
        // The live-view, landscape and liteosv2 types share one branch; only live view uses the
        // portrait layout, and both landscape types inflate the landscape layout.
        if(mType == zalnelio_TwoChannelViewType_liveview
                || mType == zalnelio_TwoChannelViewType_landscape
                || mType == zalnelio_TwoChannelViewType_landscape_liteosv2){
            View rootView = LayoutInflater.from(m_context).inflate(mType == zalnelio_TwoChannelViewType_liveview?R.layout.view_two_channel_tool:R.layout.view_two_channel_land_tool, this, true);
            // snap
            snapBtn = rootView.findViewById(R.id.snap_btn);
            snapBtn.setOnClickListener(this);
            // rec
            recordBtn = rootView.findViewById(R.id.record_btn);
            recordBtn.setOnClickListener(this);
            // speak
            speakBtn = rootView.findViewById(R.id.speak_btn);
            // listening
            listenBtn = rootView.findViewById(R.id.listen_btn);
            listenBtn.setOnClickListener(this);
            // subscrib
            subscribBtn = rootView.findViewById(R.id.subscrib_button);
            subscribBtn.setOnClickListener(this);
            // setting
            settingBtn = rootView.findViewById(R.id.setting_button);
            settingBtn.setOnClickListener(this);
            // playback
            playbackBtn = rootView.findViewById(R.id.playback_button);
            playbackBtn.setOnClickListener(this);

            if (mType == zalnelio_TwoChannelViewType_liveview) {
                ptzBtn = rootView.findViewById(R.id.ptz_btn);
                ptzBtn.setOnClickListener(this);
            } else {
                // liteosv2 removes the light button from the grid; the lookup goes into a local
                // variable, so the lightBtn field stays null, which is why the light cases in
                // selectController and deSelectController check it.
                if (mType == zalnelio_TwoChannelViewType_landscape_liteosv2) {
                    // light
                    GridLayout gridLayoutTool = rootView.findViewById(R.id.girdlayout);
                    View lightBtn = rootView.findViewById(R.id.light_btn);
                    gridLayoutTool.removeView(lightBtn);
                } else {
                    // light
                    lightBtn = rootView.findViewById(R.id.light_btn);
                    lightBtn.setOnClickListener(this);
                }
                // The landscape PTZ pad reports back through willStartPTZ on this view.
                ptz_view = rootView.findViewById(R.id.ptz_view);
                ptz_view.setInterface(this);
                ptz_view.setLandscape(true);
                // 清晰度切换
                tv_resolution = rootView.findViewById(R.id.tv_resolution);
                tv_resolution.setOnClickListener(this);
            }

            // speakBtn was found above without any listener; this call attaches one and starts in
            // push-to-talk mode, where holding the button talks.
            setAECMode(false);
        } else if(mType == zalnelio_TwoChannelViewType_playback || mType == zalnelio_TwoChannelViewType_playback_land){
            View rootView = LayoutInflater.from(m_context).inflate(mType == zalnelio_TwoChannelViewType_playback?R.layout.view_two_channel_playback_tool:R.layout.view_two_channel_playback_land_tool, this, true);
            // snap
            snapBtn = rootView.findViewById(R.id.snap_btn);
            snapBtn.setOnClickListener(this);
            // rec
            recordBtn = rootView.findViewById(R.id.record_btn);
            recordBtn.setOnClickListener(this);
            // listening
            listenBtn = rootView.findViewById(R.id.listen_btn);
            listenBtn.setOnClickListener(this);
            // pause
            pauseBtn = rootView.findViewById(R.id.pause_btn);
            pauseBtn.setOnClickListener(this);
            // speed
            speedBtn = rootView.findViewById(R.id.speed_btn);
            speedBtn.setOnClickListener(this);
        }
    }
    
    public void setInterface(zalnelio_TwoChannelToolViewCallback callback){
        mInterface = callback;
    }

    /**
     * Only 4 and 8 get their own icon; any other speed, such as 2 or 0, shows the 1x icon.
     * speedBtn exists only in the playback types and must be an ImageButton.
     */
    public void setPlaybackSpeed(int speed) {
        if (speed == 4) {
            ((ImageButton)speedBtn).setImageResource(R.mipmap.two_ch_speed_4);
        } else if (speed == 8) {
            ((ImageButton)speedBtn).setImageResource(R.mipmap.two_ch_speed_8);
        } else {
            ((ImageButton)speedBtn).setImageResource(R.mipmap.two_ch_speed_1);
        }
    }

    // 设置AEC-aux模式---NO:按下-->说话
    //                YES:点击说话按钮
    public void setAECMode(boolean auxiliary){
        // Both listeners are cleared first so that only one input style is active at a time: click
        // in auxiliary mode, touch otherwise.
        speakBtn.setOnTouchListener(null);
        speakBtn.setOnClickListener(null);
        if (auxiliary)
        {
            speakBtn.setOnTouchListener(null);
            speakBtn.setOnClickListener(this);
        }
        else
        {
            speakBtn.setOnClickListener(null);
            speakBtn.setOnTouchListener(this);
        }
    }
    
    /**
     * Push-to-talk: a press sends longPressIdntifier with true, and a release or cancel sends
     * false. Returning true consumes the gesture from its down event on, so the up or cancel event
     * reaches this listener.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(this.mInterface != null){
                    this.mInterface.longPressIdntifier("g_speakIdentifier", true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(this.mInterface != null){
                    this.mInterface.longPressIdntifier("g_speakIdentifier", false);
                }
                break;
        }
        return true;
        
    }
    
    /**
     * Marks a button selected so its next click reports true. Identifiers match those onClick
     * sends, with talk under g_speakAECIdentifier rather than the push-to-talk name; unknown
     * identifiers are ignored, and only the light case tolerates a missing button.
     */
    public void selectController(String identifier){
        switch (identifier) {
            case "g_recIdentifier":
                recordBtn.setSelected(true);
                break;
            case "g_speakAECIdentifier":
                speakBtn.setSelected(true);
                break;
            case "g_listenIdentifier":
                listenBtn.setSelected(true);
                break;
            case "g_pauseIdentifier":
                pauseBtn.setSelected(true);
                break;
            case "g_subscribIdentifier":
                subscribBtn.setSelected(true);
                break;
            case "g_lightIdentifier":
                if (lightBtn != null) {
                    lightBtn.setSelected(true);
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Mirror of selectController that clears the selected flag; the same identifiers and null
     * rules apply.
     */
    public void deSelectController(String identifier){
        switch (identifier) {
            case "g_recIdentifier":
                recordBtn.setSelected(false);
                break;
            case "g_speakAECIdentifier":
                speakBtn.setSelected(false);
                break;
            case "g_listenIdentifier":
                listenBtn.setSelected(false);
                break;
            case "g_pauseIdentifier":
                pauseBtn.setSelected(false);
                break;
            case "g_subscribIdentifier":
                subscribBtn.setSelected(false);
                break;
            case "g_lightIdentifier":
                if (lightBtn != null) {
                    lightBtn.setSelected(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps quality codes 5, 1 and 6 to the SD, MD and HD labels; any other code leaves the label
     * as it is. tv_resolution exists only in the landscape types.
     */
    public void setVideoQuality(int quality) {
        if (quality == 5) {
            tv_resolution.setText(R.string.liveview_quality_sd);
        } else if (quality == 1) {
            tv_resolution.setText(R.string.liveview_quality_md);
        } else if (quality == 6) {
            tv_resolution.setText(R.string.liveview_quality_hd);
        }
    }
    
    @Override
    public void onClick(View view) {
        // Snapshot, PTZ, settings, playback and resolution are one-shot actions sent with false;
        // the others send their button's current selected flag, which only selectController and
        // deSelectController change.
        switch (view.getId()) {
            case R.id.snap_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_snapIdentifier", false);
                }
                break;
            case R.id.record_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_recIdentifier", recordBtn.isSelected());
                }
                break;
            case R.id.speak_btn:
                if (this.mInterface != null) {
                    // Reached only in auxiliary mode, when setAECMode(true) has put a click
                    // listener on the speak button.
                    this.mInterface.didSelectedControl("g_speakAECIdentifier", speakBtn.isSelected());
                }
                break;
            case R.id.listen_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_listenIdentifier", listenBtn.isSelected());
                }
                break;
            case R.id.ptz_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_ptzIdentifier", false);
                }
                break;
            case R.id.pause_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_pauseIdentifier", pauseBtn.isSelected());
                }
                break;
            case R.id.subscrib_button:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_subscribIdentifier", subscribBtn.isSelected());
                }
                break;
            case R.id.setting_button:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_settingIdentifier", false);
                }
                break;
            case R.id.playback_button:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_playbackIdentifier", false);
                }
                break;
            case R.id.speed_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_speedIdentifier", speedBtn.isSelected());
                }
                break;
            case R.id.light_btn:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_lightIdentifier", lightBtn.isSelected());
                }
                break;
            case R.id.tv_resolution:
                if (this.mInterface != null) {
                    this.mInterface.didSelectedControl("g_qualityIdentifier", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Relays PTZ start and stop events from ptz_view to the callback unchanged.
     */
    @Override
    public void willStartPTZ(boolean isStart, int ptzType) {
        if(this.mInterface != null){
            this.mInterface.willStartPTZ(isStart,ptzType);
        }
    }
}
