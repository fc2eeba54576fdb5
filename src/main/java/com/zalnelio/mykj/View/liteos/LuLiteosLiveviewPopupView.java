/*
 * Builds a bottom-sheet panel under a live view. The constructor picks one of two modes: a
 * horizontal pan rocker, or a lamp switch with a brightness slider. Both modes turn user input
 * into JSON command strings and send them through EasyCamApi on the stored login handle. In pan
 * mode, the rocker listener starts an inner thread on the first push, and that thread resends the
 * current direction every 500 ms until releasing the rocker clears its running flag. In lamp mode,
 * the switch sends power at once and the slider sends brightness when released; _ledValue,
 * _ledMode and _ledPower hold the state each command reads.
 */
package com.zalnelio.mykj.View.liteos;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalnelio.mykj.DataCenter.LuCameraModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuRockerView;
import com.linkwil.easycamsdk.EasyCamApi;

import org.json.JSONException;
import org.json.JSONObject;

public class LuLiteosLiveviewPopupView {
    private BottomSheetDialog bottomSheetDialog ;
    private Context m_context;
    RelativeLayout rl_ptz;
    ImageView iv_ptz_bg;
    LuRockerView rocker_view;
    LuCameraModel camModel;
    int _loginHandler;
    /**
     * Non-null only while the rocker is held; onFinish stops the thread and clears this, so the
     * next push starts a new one.
     */
    LuPTZCmdThread mPTZThread;
    /**
     * Attached only by the pan-mode constructor; in lamp mode iv_ptz_bg stays null and this
     * listener is never registered.
     */
    LuRockerView.OnShakeListener shakeListener = new LuRockerView.OnShakeListener() {
        @Override
        public void direction(LuRockerView.Direction direction) {
            LuLog.d("ptz", "LuRockerView.Direction = " + direction + " value = " + direction.value);
            switch (direction)
            {
                case DIRECTION_LEFT:
                    iv_ptz_bg.setImageResource(R.mipmap.ptz_port_horizontal_left);
                    // The first push creates the thread, whose constructor already sends one
                    // command. Later calls, including a switch between left and right while held,
                    // only change the direction the running thread repeats.
                    if (mPTZThread == null)
                    {
                        mPTZThread = new LuPTZCmdThread(LuPTZCmdThread.LuLiteosPTZCmd_left);
                        mPTZThread.start();
                    }
                    mPTZThread.setDirect(LuPTZCmdThread.LuLiteosPTZCmd_left);
                    break;

                case DIRECTION_RIGHT:
                    iv_ptz_bg.setImageResource(R.mipmap.ptz_port_horizontal_right);

                    if (mPTZThread == null)
                    {
                        mPTZThread = new LuPTZCmdThread(LuPTZCmdThread.LuLiteosPTZCmd_right);
                        mPTZThread.start();
                    }
                    mPTZThread.setDirect(LuPTZCmdThread.LuLiteosPTZCmd_right);
                    break;

                default:
                    break;
            }

        }

        @Override
        public void onStart() {

        }

        @Override   // 当手指释放摇杆，即摇杆复位后回调
        public void onFinish() {
            LuLog.d("ptz", "LuRockerView.Direction onFinish");
            iv_ptz_bg.setImageResource(R.mipmap.ptz_port_horizontal_normal);

            if (mPTZThread != null){
                // The thread is neither joined nor interrupted; it ends on its own at its next
                // flag check, within about 500 ms.
                mPTZThread.isRunning = false;
                mPTZThread = null;
            }
        }
    };

    ConstraintLayout layout_led_value;
    SeekBar seekBar;
    TextView tv_value;
    ImageView iv_switch;
    /**
     * Lamp state, set only by the second constructor; _ledMode is never changed here and is sent
     * back unchanged with each brightness command.
     */
    int _ledValue;
    int _ledMode;
    boolean _ledPower;
    /**
     * Pan-mode panel: the lamp fields keep their defaults and the lamp views are never looked up.
     */
    public LuLiteosLiveviewPopupView(Context context, LuCameraModel model, int loginHandler, int peekHeight) {
        m_context = context;

        bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.view_liteos_liveview_popup, R.style.TransparentBottomSheetEdit, true);
        bottomSheetDialog.setCancelable(true);
        BottomSheetBehavior behavior = bottomSheetDialog.getBehavior();
        behavior.setPeekHeight(peekHeight);
        behavior.setHideable(false);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                // Any drag snaps back to collapsed, which together with setHideable(false) keeps
                // the sheet at peekHeight for as long as it is shown.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // 强制为折叠状态
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        camModel = model;
        _loginHandler = loginHandler;

        rl_ptz = bottomSheetDialog.findViewById(R.id.rl_ptz);
        iv_ptz_bg = bottomSheetDialog.findViewById(R.id.iv_ptz_bg);
        rocker_view = bottomSheetDialog.findViewById(R.id.rocker_view);
        rocker_view.setCallBackMode(LuRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rocker_view.setOnShakeListener(LuRockerView.DirectionMode.DIRECTION_2_HORIZONTAL, shakeListener);

        // Dialog点击事件
        bottomSheetDialog.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Lamp-mode panel: hides the pan area, shows the switch row, and seeds the switch, slider and
     * label from the caller's current lamp state without sending anything.
     */
    public LuLiteosLiveviewPopupView(Context context, LuCameraModel model, int loginHandler, int ledValue, int ledMode, boolean ledPower, int peekHeight) {
        m_context = context;

        bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.view_liteos_liveview_popup, R.style.TransparentBottomSheetEdit, true);
        bottomSheetDialog.setCancelable(true);
        BottomSheetBehavior behavior = bottomSheetDialog.getBehavior();
        behavior.setPeekHeight(peekHeight);
        behavior.setHideable(false);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {

                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // 强制为折叠状态
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        camModel = model;
        _ledValue = ledValue;
        _ledMode = ledMode;
        _ledPower = ledPower;

        _loginHandler = loginHandler;
        bottomSheetDialog.findViewById(R.id.rl_ptz).setVisibility(View.GONE);
        bottomSheetDialog.findViewById(R.id.ll_led_switch).setVisibility(View.VISIBLE);

        tv_value = bottomSheetDialog.findViewById(R.id.tv_value);
        tv_value.setText(ledValue + "");

        iv_switch = bottomSheetDialog.findViewById(R.id.iv_switch);
        iv_switch.setImageResource(_ledPower ? R.mipmap.switcher_kai : R.mipmap.switcher_guan);
        iv_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the call, so setLampLedPower reads and sends the new
                // state.
                _ledPower = !_ledPower;
                setLampLedPower();
            }
        });

        layout_led_value = bottomSheetDialog.findViewById(R.id.layout_led_value);
        seekBar = bottomSheetDialog.findViewById(R.id.seekbar);
        // Set before the change listener is attached below, so this seed value is not sent to the
        // camera.
        seekBar.setProgress(_ledValue);

        tv_value = bottomSheetDialog.findViewById(R.id.tv_value);
        tv_value.setText(_ledValue + "");

        // The brightness row is shown only while the lamp is on; setLampLedPower repeats this
        // check after each toggle.
        if (_ledPower) {
            layout_led_value.setVisibility(View.VISIBLE);
        } else {
            layout_led_value.setVisibility(View.GONE);
        }

        // Dialog点击事件
        bottomSheetDialog.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Updates the label live on every move but sends nothing; the command goes out
                // once, in onStopTrackingTouch.
                _ledValue = i;
                tv_value.setText(_ledValue + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setLampIntensity();
            }
        });
    }

    /**
     * Sends command 523 with the slider's last value and the unchanged mode. For example,
     * releasing at 40 with mode 1 sends cmdId 523, intensity 40, mode 1. The same number is also
     * passed as sendCommand's command argument, and the length is the JSON string's character
     * count.
     */
    void setLampIntensity() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdId", 523);
            jsonObject.put("intensity", _ledValue);
            jsonObject.put("mode", _ledMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = jsonObject.toString();
        EasyCamApi.getInstance().sendCommand(_loginHandler, str, str.length(), 523);
    }

    /**
     * Sends command 532 with onoff 1 or 0 from the already flipped flag, then matches the
     * brightness row and switch icon to it. Turning off hides the slider; turning on shows it
     * again at its last value.
     */
    void setLampLedPower() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmdId", 532);
            jsonObject.put("onoff", _ledPower ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = jsonObject.toString();
        EasyCamApi.getInstance().sendCommand(_loginHandler, str, str.length(), 532);

        if (_ledPower) {
            layout_led_value.setVisibility(View.VISIBLE);
        } else {
            layout_led_value.setVisibility(View.GONE);
        }
        iv_switch.setImageResource(_ledPower ? R.mipmap.switcher_kai : R.mipmap.switcher_guan);
    }

    /**
     * Repeats a pan command while the rocker is held. The constructor sends the first command on
     * the caller's thread, run() sends again every 500 ms, and the loop ends once isRunning is
     * cleared. Both fields are volatile, so a change made on the UI thread is seen by the next
     * send.
     */
    public class LuPTZCmdThread extends Thread {
        volatile boolean isRunning;
        private volatile int direct;

        public void setDirect(int direct) {
            synchronized (this) {
                this.direct = direct;
            }
        }

        LuPTZCmdThread(int direct) {
            this.direct = direct;
            this.isRunning = true;
            doSendPTZCmd();
        }

        @Override
        public void run() {
            // An interrupt only cuts a sleep short; the loop continues until isRunning is false.
            while (isRunning) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Rechecked after the sleep, so a release during the wait sends no further
                // command.
                if (isRunning)
                    doSendPTZCmd();
            }
        }

        /**
         * Builds cmdId 624 with the current direct as PtzDirection. For example, holding right
         * sends PtzDirection 2 at once and then every 500 ms.
         */
        void doSendPTZCmd() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmdId", 624);
                jsonObject.put("PtzDirection", direct);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String str = jsonObject.toString();
            LuLog.i("ptz", "send ptz cmd: " + str);
            EasyCamApi.getInstance().sendCommand(_loginHandler, str, str.length(), 624);
        }

        /**
         * Values sent as PtzDirection for the two rocker directions handled in shakeListener.
         */
        static final int LuLiteosPTZCmd_left = 6;
        static final int LuLiteosPTZCmd_right = 2;
    }

}
