/*
 * Builds a toolbar view with three button panels: screen split count, night mode and video
 * quality. setZfpType shows one panel at a time. Init stores each button's value as its view tag,
 * and onClick passes that tag to the LuPTZToolViewCallback registered through setInterface. A
 * click never highlights a button by itself. The caller has to echo the chosen value back through
 * setSplit, setNightMode or setVideoQuality to move the selection.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zalnelio.mykj.R;

import java.util.List;

public class LuPTZToolView extends LuBasicView implements View.OnClickListener {
    /**
     * These night mode values serve as the night button tags and as the values setNightMode
     * compares against.
     */
    public static final int zalnelio_ToolNightMode_mormal = 0;
    public static final int zalnelio_ToolNightMode_color = 1;
    public static final int zalnelio_ToolNightMode_smart = 2;
    private Button normalNightBtn;
    private Button colorNightBtn;
    private Button smartNightBtn;
    private ImageButton split1Btn;
    private ImageButton split4Btn;
    private ImageButton split6Btn; // bound to split_10_btn
    private ImageButton split8Btn;
    private ImageButton split9Btn;
    private ImageButton split16Btn;
    private ImageButton splitCloseBtn;
    private LinearLayout nightmoddLayout;
    private LinearLayout qualitymoddLayout;
    private LinearLayout splitLayout;
    private Button sdModeBtn;
    private Button mdModeBtn;
    private Button hdModeBtn;
    private Context m_context = null;
    private LuPTZToolViewCallback mInterface = null;
    /**
     * The quality values are not in order (sd 5, md 1, hd 6), and they are only ever compared for
     * equality. Each one is also the tag of its button, so the callback receives exactly these
     * numbers.
     */
    public static final int zalnelio_VideoQuality_sd = 5;
    public static final int zalnelio_VideoQuality_md = 1;
    public static final int zalnelio_VideoQuality_hd = 6;

    private int videoQuality;
    /**
     * These values select which panel setZfpType shows.
     */
    public static final int zalnelio_PTZViewZFPType_split = 0;
    public static final int zalnelio_PTZViewZFPType_quality = 1;
    public static final int zalnelio_PTZViewZFPType_night = 2;
    public static final int zalnelio_PTZViewZFPType_none = 3;

    /**
     * Every constructor runs this after the superclass constructor and initAttrs, so all button
     * fields are set before any public method can be called.
     */
    private void Init(Context context){
        m_context    = context;
        LayoutInflater inflate = LayoutInflater.from(context);
        // Because attachToRoot is true, the layout's views become children of this view, and the
        // findViewById calls below search inside it.
        View v = inflate.inflate(R.layout.view_lu_ptztool,this,true);
        nightmoddLayout = v.findViewById(R.id.nightmode_layout);
        // A clickable panel consumes taps on its empty area, so they do not reach the view beneath
        // the toolbar.
        nightmoddLayout.setClickable(true);
        normalNightBtn = v.findViewById(R.id.normal_night_btn);
        normalNightBtn.setOnClickListener(this);
        // Night tags 0, 1 and 2 match zalnelio_ToolNightMode_mormal, _color and _smart, and they go
        // to changeNightMode unchanged.
        normalNightBtn.setTag(0);
        colorNightBtn = v.findViewById(R.id.color_night_btn);
        colorNightBtn.setOnClickListener(this);
        colorNightBtn.setTag(1);
        smartNightBtn = v.findViewById(R.id.smart_night_btn);
        smartNightBtn.setOnClickListener(this);
        smartNightBtn.setTag(2);

        qualitymoddLayout = v.findViewById(R.id.quality_layout);
        qualitymoddLayout.setClickable(true);
        sdModeBtn = v.findViewById(R.id.sd_mode_btn);
        sdModeBtn.setOnClickListener(this);
        sdModeBtn.setTag(zalnelio_VideoQuality_sd);
        mdModeBtn = v.findViewById(R.id.md_mode_btn);
        mdModeBtn.setOnClickListener(this);
        mdModeBtn.setTag(zalnelio_VideoQuality_md);
        hdModeBtn = v.findViewById(R.id.hd_mode_btn);
        hdModeBtn.setOnClickListener(this);
        hdModeBtn.setTag(zalnelio_VideoQuality_hd);

        splitLayout = v.findViewById(R.id.split_layout);
        splitLayout.setClickable(true);
        split1Btn = v.findViewById(R.id.split_1_btn);
        split1Btn.setOnClickListener(this);
        // Each split tag is the pane count the button requests. For example, tapping split_4_btn
        // calls changeSplitValue(4).
        split1Btn.setTag(1);
        split4Btn = v.findViewById(R.id.split_4_btn);
        split4Btn.setOnClickListener(this);
        split4Btn.setTag(4);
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
        splitCloseBtn = v.findViewById(R.id.split_close_btn);
        splitCloseBtn.setOnClickListener(this);
        // No button in setSplit checks for 0. Echoing the close value back therefore clears every
        // split highlight, and the close button itself is never marked selected.
        splitCloseBtn.setTag(0);

        // The split panel is the one visible when the view is first created.
        setZfpType(zalnelio_PTZViewZFPType_split);
    }

    /**
     * Only one panel shows at a time. zalnelio_PTZViewZFPType_none, or any unknown value, hides all
     * three.
     */
    public void setZfpType(int type){
        nightmoddLayout.setVisibility(type == zalnelio_PTZViewZFPType_night ? View.VISIBLE : View.GONE);
        qualitymoddLayout.setVisibility(type == zalnelio_PTZViewZFPType_quality ? View.VISIBLE : View.GONE);
        splitLayout.setVisibility(type == zalnelio_PTZViewZFPType_split ? View.VISIBLE : View.GONE);
    }

    /**
     * Until a callback is set, onClick drops every tap without effect.
     */
    public void setInterface(LuPTZToolViewCallback in)
    {
        this.mInterface = in;
    }

    public interface LuPTZToolViewCallback{
        void changeSplitValue(int value);
        void changeNightMode(int value);
        void changeVideoQuality(int value);
    }
    public LuPTZToolView(Context context) {
        super(context);
        Init(context);
    }

    public LuPTZToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
        Init(context);
    }
    public LuPTZToolView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initAttrs(context,attrs);
        Init(context);
    }
    private void initAttrs(Context context,AttributeSet attrs) {
    }

    /**
     * Clicks do not change selection, so the caller must call this with the chosen count. For
     * example, setSplit(10) highlights split6Btn, and any value without a button, such as 2,
     * leaves all six unselected.
     */
    public void setSplit(int value){
        split1Btn.setSelected(value == 1);
        split4Btn.setSelected(value == 4);
        split6Btn.setSelected(value == 10);
        split8Btn.setSelected(value == 8);
        split9Btn.setSelected(value == 9);
        split16Btn.setSelected(value == 16);
    }

    public void setNightMode(int value){
        if (normalNightBtn != null){
            normalNightBtn.setSelected(value == zalnelio_ToolNightMode_mormal);
            colorNightBtn.setSelected(value == zalnelio_ToolNightMode_color);
            smartNightBtn.setSelected(value == zalnelio_ToolNightMode_smart);
        }
    }

    /**
     * The normal button is never hidden here. The color and smart buttons are matched against
     * localized strings from the app resources, so the list must contain those exact display
     * texts. A null list throws NullPointerException.
     */
    public void setNightModeArr(List<String>  nightModeArr)
    {
        if (normalNightBtn != null){
            colorNightBtn.setVisibility(nightModeArr.contains(m_context.getString(R.string.device_setting_ircut_night_mode_color)) ? VISIBLE : GONE);
            smartNightBtn.setVisibility(nightModeArr.contains(m_context.getString(R.string.device_setting_ircut_night_mode_intelligent)) ? VISIBLE : GONE);
        }
    }

    /**
     * This returns true only after setSplit(1), whatever the user last tapped.
     */
    public boolean isSplitOne(){
        return split1Btn.isSelected();
    }

    /**
     * Any value other than 5, 1 or 6 falls back to sd. For example, setVideoQuality(2) stores 5
     * and highlights sdModeBtn.
     */
    public void setVideoQuality(int videoQuality) {
        if (videoQuality != zalnelio_VideoQuality_sd && videoQuality != zalnelio_VideoQuality_md && videoQuality != zalnelio_VideoQuality_hd) {
            videoQuality = zalnelio_VideoQuality_sd;
        }
        this.videoQuality = videoQuality;
        sdModeBtn.setSelected(videoQuality == zalnelio_VideoQuality_sd);
        mdModeBtn.setSelected(videoQuality == zalnelio_VideoQuality_md);
        hdModeBtn.setSelected(videoQuality == zalnelio_VideoQuality_hd);
    }

    @Override
    public void onClick(View view) {
        // Each case casts the tag to Integer, which works because Init gives every listed button
        // an int tag. A button without such a tag would throw ClassCastException here.
        switch (view.getId()){
            case R.id.color_night_btn:
            case R.id.smart_night_btn:
            case R.id.normal_night_btn:
                if (mInterface != null){
                    mInterface.changeNightMode((Integer) view.getTag());
                }
                break;
            case R.id.split_1_btn:
            case R.id.split_4_btn:
            case R.id.split_10_btn:
            case R.id.split_8_btn:
            case R.id.split_9_btn:
            case R.id.split_16_btn:
            case R.id.split_close_btn:
                if (mInterface != null){
                    mInterface.changeSplitValue((Integer) view.getTag());
                }
                break;
            case R.id.sd_mode_btn:
            case R.id.md_mode_btn:
            case R.id.hd_mode_btn:
                if (mInterface != null){
                    mInterface.changeVideoQuality((Integer) view.getTag());
                }
                break;
        }
    }
}
