/*
 * A joystick pad for pan/tilt control. LuRockerView reports direction changes to shakeListener,
 * which swaps the background image for the direction, orientation and horizontal-only mode. It
 * also reports start and stop commands through the callback, with codes 1 left, 2 right, 4 down
 * and 8 up. Each new direction first sends a stop for the previous code and then a start for the
 * new one. onFinish sends a stop and restores the neutral image. onlyHorizontal can only be set
 * through a constructor, before Init reads it to choose the rocker mode.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class LuPTZControlView extends LuBasicView implements View.OnClickListener {

    private Context m_context = null;

    private boolean isLandscape = false;
    /**
     * No setter exists for this, so the rocker's direction mode chosen in Init stays fixed for the
     * view's lifetime.
     */
    private boolean onlyHorizontal = false;

    private LuPTZControlViewCallback mInterface = null;
    private ImageView bgImgView;
    LuRockerView rockerView;

    public LuPTZControlView(Context context) {
        super(context);
        Init(context);
    }

    public LuPTZControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuPTZControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuPTZControlView(Context context, boolean isLandscape) {
        super(context);
        // Both flags are assigned before Init because Init reads them to pick the rocker mode and
        // the landscape image.
        this.isLandscape = isLandscape;
        Init(context);
    }

    public LuPTZControlView(Context context, boolean isLandscape, boolean onlyHorizontal) {
        super(context);
        this.isLandscape = isLandscape;
        this.onlyHorizontal = onlyHorizontal;
        Init(context);
    }

    private void Init(Context context) {

        m_context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_lu_ptz_control, this, true);

        bgImgView = view.findViewById(R.id.bg_imgview);
        rockerView = view.findViewById(R.id.rocker_view);

        rockerView.setCallBackMode(LuRockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if(onlyHorizontal) {
            // shakeListener is a field initializer. It is assigned after the superclass
            // constructor returns and before this constructor body runs, so it is non-null here.
            rockerView.setOnShakeListener(LuRockerView.DirectionMode.DIRECTION_2_HORIZONTAL, shakeListener);
        }
        else {
            rockerView.setOnShakeListener(LuRockerView.DirectionMode.DIRECTION_4_ROTATE_45, shakeListener);
        }

        // In portrait, the background stays whatever the layout supplies until setLandscape or a
        // rocker event changes it.
        if(isLandscape) {
            bgImgView.setImageResource(onlyHorizontal ? R.mipmap.ptz_land_horizontal_normal : R.mipmap.ptz_land_normal);

        }

    }


    /**
     * Picks the neutral image for the orientation and mode, and sets the rocker radius to the
     * general_margin_20 dimension converted to int pixels.
     */
    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
        if(onlyHorizontal) {
            bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_horizontal_normal : R.mipmap.ptz_port_horizontal_normal);
        }
        else {
            bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_normal : R.mipmap.ptz_port_normal);
        }

        rockerView.setRockerRadius(
                (int) getResources().getDimension(R.dimen.general_margin_20)
        );



    }

    /**
     * A null listener is allowed, and every callback site checks for it.
     */
    public void setInterface(LuPTZControlViewCallback listener) {
        mInterface = listener;
    }


    @Override
    public void onClick(View v) {
        v.getId();

    }

    private void initAttrs(Context context, AttributeSet attrs) { }


    public interface LuPTZControlViewCallback {
        public void willStartPTZ(boolean start, int direct);
    }


    LuRockerView.OnShakeListener shakeListener = new LuRockerView.OnShakeListener() {

        // Holds the code of the last direction started, 0 before any. onFinish does not reset it,
        // so the next direction() sends one more stop with the same code before the new start.
        private int lastDirect = 0;

        @Override
        public void onStart() { }

        @Override
        public void onFinish() {
            LuLog.d(TAG, "LuRockerView.Direction onFinish");
            if(onlyHorizontal) {
                bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_horizontal_normal : R.mipmap.ptz_port_horizontal_normal);
            }
            else {
                // Releasing the stick restores the neutral image for the current orientation
                // before the stop is reported.
                bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_normal : R.mipmap.ptz_port_normal);
            }


            if(mInterface != null) {
                mInterface.willStartPTZ(false, lastDirect);
            }
        }


        @Override
        public void direction(LuRockerView.Direction direction) {

            // Stops the previous movement before starting the new one. On the very first event
            // lastDirect is still 0, so the listener gets willStartPTZ(false, 0).
            if(mInterface != null) {
                mInterface.willStartPTZ(false, lastDirect);
            }

            LuLog.d(TAG, "LuRockerView.Direction = " + direction + " value = " + direction.value);

            // Only these four directions are handled. Any other Direction value sends the stop
            // above with no start, and lastDirect and the image stay unchanged.
            switch (direction) {
                case DIRECTION_LEFT :
                    // The codes double per direction: left 1, right 2, down 4 and up 8. Each case
                    // stores its code for the next stop and sends it with start = true.
                    lastDirect = 1;
                    if(onlyHorizontal) {
                        bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_horizontal_left : R.mipmap.ptz_port_horizontal_left);
                    }
                    else {
                        bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_left : R.mipmap.ptz_port_left);
                    }
                    if(mInterface != null) {
                        mInterface.willStartPTZ(true, 1);
                    }
                    break;
                case DIRECTION_RIGHT:
                    lastDirect = 2;
                    if(onlyHorizontal) {
                        bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_horizontal_right : R.mipmap.ptz_port_horizontal_right);
                    }
                    else {
                        bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_right : R.mipmap.ptz_port_right);
                    }
                    if(mInterface != null) {
                        mInterface.willStartPTZ(true, 2);
                    }
                    break;
                case DIRECTION_DOWN:
                    lastDirect = 4;
                    // Down and up use the four-way images even when onlyHorizontal is set.
                    bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_down : R.mipmap.ptz_port_down);
                    if(mInterface != null) {
                        mInterface.willStartPTZ(true, 4);
                    }
                    break;
                case DIRECTION_UP:
                    lastDirect = 8;
                    bgImgView.setImageResource(isLandscape ? R.mipmap.ptz_land_up : R.mipmap.ptz_port_up);
                    if(mInterface != null) {
                        mInterface.willStartPTZ(true, 8);
                    }
                    break;

            }


        }
    };





}
