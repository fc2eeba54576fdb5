/*
 * Builds a toolbar from an inflated layout with back, save, refresh and change-channel buttons. A
 * click on any of them is forwarded to the one registered callback, and clicks are ignored while
 * none is set. The host can set the title, hide or show each button, and switch between a white
 * and a black color scheme.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuLiveviewActionBar extends FrameLayout {

    private Context m_context = null;
    /**
     * Holds the last title given to setTitle. It starts as an empty string, and Init applies it.
     */
    private String mTitle = "";
    private LuLiveviewActionBarCallback mInterface = null;
    private View mNormalNavigateView = null;
    private ImageButton mBackBtn = null;
    private ImageButton mRefreshBtn = null;
    private ImageButton mSaveBtn = null;
    private Button mRightTextBtn = null;
    /**
     * Public, so hosts can style or read the title view directly.
     */
    public TextView mNormalTitleView = null;

    public LuLiveviewActionBar(@NonNull Context context) {
        super(context);
        Init(context);
    }

    public LuLiveviewActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuLiveviewActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }
    /**
     * The view lookups below work only after the layout has been inflated into this frame.
     */
    private void Init(Context context) {
        m_context = context;

        LayoutInflater.from(m_context).inflate(R.layout.view_liveview_action_bar,this,true);

        mNormalNavigateView = findViewById(R.id.normal_title_layout);
        mBackBtn = findViewById(R.id.back_button);
        mRefreshBtn = findViewById(R.id.refresh_btn);
        mSaveBtn = findViewById(R.id.save_btn);
        mRightTextBtn = findViewById(R.id.change_channel_btn);
        mNormalTitleView = findViewById(R.id.title_textview);

        // Each listener reads mInterface at click time, so the callback can be set or replaced
        // after construction.
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willReturnBack();
                }
            }
        });
        mSaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willSaveAction();
                }
            }
        });
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willRefreshAction();
                }
            }
        });
        mRightTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    mInterface.willChangeChannelAction();
                }
            }
        });


        // During construction mTitle is still the empty string, so this clears any text the layout
        // gave the title view.
        if (mTitle != null) {
            setTitle(mTitle);
        }

    }
    /**
     * Stores the title even if the view is missing, so it can be reapplied later.
     */
    public void setTitle(String title) {
        mTitle = title;
        if (mNormalTitleView != null) {
            mNormalTitleView.setText(title);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the bar.
     */
    public void showSaveBtn(boolean isShow) {
        mSaveBtn.setVisibility(isShow ? VISIBLE : GONE );
    }
    public void showRefreshBtn(boolean isShow) {
        mRefreshBtn.setVisibility(isShow ? VISIBLE : GONE );
    }
    /**
     * Controls change_channel_btn, which is the button held in mRightTextBtn.
     */
    public void showChangeChannlBtn(boolean isShow) {
        mRightTextBtn.setVisibility(isShow ? VISIBLE : GONE );
    }
    public void showNormalLeftBtn(boolean isShow) {
        mBackBtn.setVisibility(isShow ? VISIBLE : GONE );
    }

    public void setInterface(LuLiveviewActionBarCallback mInterface) {
        this.mInterface = mInterface;
    }

    public interface LuLiveviewActionBarCallback {
        void willSaveAction();
        void willRefreshAction();
        void willChangeChannelAction();
        void willReturnBack();
    }

    /**
     * Sets a white background and tints the title and back icon with the general text color. The
     * refresh and save icons are left unchanged.
     */
    public void setWhiteBackground() {
        setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        mNormalTitleView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.generalTextColor));
    }

    /**
     * Leaves the background as it is and tints the title, back, refresh and save controls white.
     * The change-channel button is not touched.
     */
    public void setBlackBackground() {
        mNormalTitleView.setTextColor(ContextCompat.getColor(m_context, R.color.colorWhite));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.colorWhite));
        mRefreshBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.colorWhite));
        mSaveBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.colorWhite));
    }
}
