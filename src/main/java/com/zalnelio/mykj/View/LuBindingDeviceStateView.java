/*
 * Shows a state icon and a title from view_binding_device_state and switches the icon according to
 * a LuBindingState. setTitle and setState store their value and apply it only when the child views
 * exist. After inflating, Init re-applies a stored title or state that differs from its default.
 * The frame animation is taken from the drawable the image view starts with.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelio.mykj.R;

public class LuBindingDeviceStateView extends LuBasicView {

    private Context m_context = null;
    private ImageView mImageView = null;
    private TextView mTextView = null;

    public enum LuBindingState {
        LuBindingState_none,
        LuBindingState_doing,
        LuBindingState_ok,
    }

    AnimationDrawable connectAnimation = null;
    /**
     * -1 means no title has been set, and Init skips applying one in that case.
     */
    int titleResid = -1;
    LuBindingState bindingState = LuBindingState.LuBindingState_none;

    public LuBindingDeviceStateView(Context context) {
        super(context);
        Init(context);
    }

    public LuBindingDeviceStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);

    }

    public LuBindingDeviceStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);

    }

    private void Init(Context context) {

        this.m_context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_binding_device_state, this, true);

        mImageView = view.findViewById(R.id.state_imageview);
        mTextView = view.findViewById(R.id.title_textview);

        //设置逐帧动画
        connectAnimation =  (AnimationDrawable)mImageView.getDrawable();
        if(titleResid!=-1) {
            setTitle(titleResid);
        }
        if(bindingState!=LuBindingState.LuBindingState_none){
            setState(bindingState);
        }
    }

    public void setTitle(int resid){
        titleResid = resid;
        if(mTextView!=null) {
            mTextView.setText(resid);
        }
    }

    /**
     * Stores the state even before the image view exists, so Init can apply it later.
     */
    public void setState(LuBindingState state){
        bindingState = state;
        if(mImageView!=null) {
            // The doing state shows round_animation_icon and the ok state shows config_checked.
            // The none state leaves whatever image is already displayed.
            if(bindingState == LuBindingState.LuBindingState_doing) {
                mImageView.setImageResource(R.mipmap.round_animation_icon);
            } else if(bindingState == LuBindingState.LuBindingState_ok) {
                mImageView.setImageResource(R.mipmap.config_checked);
            }

        }
    }
}
