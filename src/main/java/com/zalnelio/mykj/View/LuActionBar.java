/*
 * Custom title bar that inflates one layout holding two alternative bars. The normal bar has back,
 * an icon or text right button, a title and an expand arrow, and the edit bar has cancel,
 * select-all and its own title. setEdit decides which bar is visible, and leaving edit mode also
 * resets the select-all label. Button taps never change this state themselves: they only report to
 * the LuActionBarCallback given to setInterface, and the bar changes only when setEdit or
 * setSelectAll is called. Every constructor runs Init, and the other methods depend on the views
 * it looks up.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuActionBar extends FrameLayout{
    private Context m_context = null;
    private String mTitle = "";
    /**
     * Receiver of all button taps; it stays null until setInterface, and taps before then are
     * ignored.
     */
    private LuActionBarCallback mInterface = null;

    private View mNormalNavigateView = null;
    private ImageButton mBackBtn = null;
    private ImageButton mEditBtn = null;
    private Button mRightTextBtn = null;
    public TextView mNormalTitleView = null;
    private ImageView mExpandImgView = null;


    /**
     * Edit-mode bar; after each setEdit call exactly one of this and mNormalNavigateView is
     * visible.
     */
    private View mEditlNavigateView = null;
    private Button mCancelBtn = null;
    private Button mSelectBtn = null;
    private TextView mEditTitleView = null;

    private boolean isEdit = false;
    /**
     * Mirrors the state the select button label shows, so selectBtnAction can request the
     * opposite.
     */
    private boolean isSelectall = false;

    /**
     * Icons enableEdit uses for the enabled and disabled right button; both stay 0 until
     * setNormalRightBtnSrc sets them.
     */
    private int mRightNormalSrc = 0;
    private int mRightDisableSrc = 0;

    public LuActionBar(Context context) {
        super(context);
        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        m_context = context;

        View root_view = LayoutInflater.from(context).inflate(R.layout.view_lu_action_bar, this, true);

        mNormalNavigateView = root_view.findViewById(R.id.normal_title_layout);

        mBackBtn = root_view.findViewById(R.id.back_button);
        mEditBtn = root_view.findViewById(R.id.edit_button);
        mRightTextBtn = root_view.findViewById(R.id.right_text_button);
        mNormalTitleView = root_view.findViewById(R.id.title_textview);
        mExpandImgView = root_view.findViewById(R.id.expand_imageview);

        mEditlNavigateView = root_view.findViewById(R.id.edit_title_layout);
        mCancelBtn = root_view.findViewById(R.id.cancel_button);
        mSelectBtn = root_view.findViewById(R.id.select_button);
        mEditTitleView = root_view.findViewById(R.id.edit_title_textview);

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnAction(view);
            }
        });

        mEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editBtnAction(view);
            }
        });

        // The text variant of the right button sends the same edit request as the icon;
        // showNormalRightBtn and setNormalRightBtnText keep only one of the two visible.
        mRightTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                editBtnAction(view);
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBtnAction(view);
            }
        });

        mSelectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectBtnAction(view);
            }
        });

        // Field initializers run before the constructor body calls Init, so mTitle is still its
        // initial empty string here and both title views start empty.
        if (null != mTitle) {
            setTitle(mTitle);
        }
        // Starts in normal mode, which also sets the select button's label through
        // setSelectAll(false).
        setEdit(false);
    }

    public void setTitle(String title) {
        // The same text goes to both bars, so the title stays the same when setEdit swaps them.
        mTitle = title;
        if (null != mNormalTitleView) {
            mNormalTitleView.setText(mTitle);
            mEditTitleView.setText(mTitle);
        }
    }

    /**
     * The whole normal bar and the arrow share one listener, and the arrow is made visible here.
     */
    public void setExpandOnclickListener(View.OnClickListener listener) {
        mNormalNavigateView.setOnClickListener(listener);
        mExpandImgView.setOnClickListener(listener);

        mExpandImgView.setVisibility(VISIBLE);
    }

    /**
     * Showing the icon button hides the text button, but hiding the icon leaves the text button as
     * it was.
     */
    public void showNormalRightBtn(boolean is_show) {
        mEditBtn.setVisibility(is_show ? VISIBLE : GONE);

        if (is_show) {
            mRightTextBtn.setVisibility(GONE);
        }
    }

    public void showNormalRightTextBtn(boolean is_show) {
        mRightTextBtn.setVisibility(is_show ? VISIBLE : GONE);
    }

    public void showNormalLeftBtn(boolean is_show) {
        mBackBtn.setVisibility(is_show ? VISIBLE : GONE);
    }

    /**
     * Disabling swaps the icon to mRightDisableSrc and greys the text button. After the
     * one-argument setNormalRightBtnSrc both icons are the same, so only the enabled flag changes.
     */
    public void enableEdit(boolean is_enable) {
        mEditBtn.setEnabled(is_enable);
        mEditBtn.setImageResource(is_enable ? mRightNormalSrc : mRightDisableSrc);

        mRightTextBtn.setEnabled(is_enable);
        mRightTextBtn.setTextColor(ContextCompat.getColor(m_context, is_enable ? R.color.colorWhite : R.color.disableStateColor));
    }

    public void setNormalRightBtnSrc(int normal_src, int disable_src) {
        mRightNormalSrc = normal_src;
        mRightDisableSrc = disable_src;

        mEditBtn.setImageResource(normal_src);
        showNormalRightBtn(true);
    }

    public void setNormalRightBtnSrc(int resid) {
        setNormalRightBtnSrc(resid, resid);
    }

    /**
     * Reverse of showNormalRightBtn(true): the text button replaces the icon.
     */
    public void setNormalRightBtnText(String str) {
        mEditBtn.setVisibility(GONE);
        mRightTextBtn.setVisibility(VISIBLE);

        mRightTextBtn.setText(str);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only toggles which bar is visible. Leaving edit mode also resets select-all, while entering
     * it keeps the current label.
     */
    public void setEdit(boolean is_edit) {
        isEdit = is_edit;

        if (isEdit) {
            mNormalNavigateView.setVisibility(GONE);
            mEditlNavigateView.setVisibility(VISIBLE);
        } else {
            mNormalNavigateView.setVisibility(VISIBLE);
            mEditlNavigateView.setVisibility(GONE);
            setSelectAll(false);
        }
    }

    public void setSelectAll(boolean is_select) {
        isSelectall = is_select;

        if (isSelectall) {
            mSelectBtn.setText(m_context.getString(R.string.hw_un_select_all));
        } else {
            mSelectBtn.setText(m_context.getString(R.string.hw_select_all));
        }
    }

    public void setInterface(LuActionBarCallback iface) {
        mInterface = iface;
    }

    public void backBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willReturnBack();
        }
    }

    /**
     * Requests edit mode without entering it: a tap calls willEnterEditMode(true), but the bar
     * stays normal until setEdit(true) is called.
     */
    public void editBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willEnterEditMode(true);
        }
    }

    public void cancelBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willEnterEditMode(false);
        }
    }

    /**
     * Asks for the opposite of the current state; with isSelectall false it calls
     * willSelectAll(true), and the label flips only when setSelectAll is called back.
     */
    public void selectBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willSelectAll(!isSelectall);
        }
    }

    /**
     * Both background helpers recolour only the normal title and back icon and leave the edit bar
     * and right button untouched; they differ only in the background colour.
     */
    public void setWhiteBackground() {
        setBackgroundColor(ContextCompat.getColor(m_context, R.color.colorWhite));

        mNormalTitleView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.generalTextColor));
    }

    public void setClearBackground() {
        setBackgroundColor(ContextCompat.getColor(m_context, R.color.clearColor));

        mNormalTitleView.setTextColor(ContextCompat.getColor(m_context, R.color.generalTextColor));
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.generalTextColor));
    }

    /**
     * The color argument applies to both titles, while the back and edit icons are tinted white
     * whatever colour is passed.
     */
    public void setTitleColor(int color) {
        mNormalTitleView.setTextColor(color);
        mEditTitleView.setTextColor(color);
        mBackBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.colorWhite));
        mEditBtn.setColorFilter(ContextCompat.getColor(m_context, R.color.colorWhite));
    }

    /**
     * Each method is a request raised by a tap; the bar's visible state follows only once setEdit
     * or setSelectAll is called.
     */
    public interface LuActionBarCallback {
        public void willReturnBack();
        public void willEnterEditMode(boolean is_edit);
        public void willSelectAll(boolean is_select);
    }
}
