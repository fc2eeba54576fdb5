/*
 * A compound button that inflates a vertical or horizontal layout holding a title text and an icon
 * on the left or the right. It recolors or swaps that icon and the title when the button is
 * enabled, disabled, selected or deselected. Each constructor reads the styled attributes into
 * fields before calling Init, because Init picks its layout from the orientation read there and
 * applies the icon, colors and text size. setEnabled and setSelected share those fields: each
 * shows the state's image when one was given, or else tints both icons with the state's text
 * color.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuLinearLayoutButton extends LuBasicView {
    //MARK: Private Variable
    private Context m_context = null;
    private TextView mTitleTextView = null;
    private ImageView mLeftImageView = null;
    private ImageView mRightImageView = null;

    private  int mMode;                  // 图标位置：1 左侧，其他 右侧
    private  int mNormalResid;           // 正常状态下资源ID
    private  int mSelectedResid;         // 选中状态下资源ID
    private  int mDisableResid;          // 不可用状态下资源ID
    /**
     * This field and the two after it hold resolved color values from TypedArray.getColor, which
     * are passed straight to setTextColor and setColorFilter.
     */
    private  int mTextColorResid;       // 文字颜色
    private  int mSelectTextColorResid;  // 文字选中颜色
    private  int mDisableTextColorResid; // 文字不可用颜色

    private  String mTitle;                  // 标题文字
    private  int mTextBackgroundColorResid;

    private  String mOrientation;              // 布局方式

    /**
     * -1 means no size was given, and Init then keeps the text size from the layout.
     */
    private  float  mTitleSize = -1f;        // 标题文字大小


    //MARK: Init Method

    public LuLinearLayoutButton(Context context) {
        super(context);
        initAttrs(context, null);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        Init(context);
    }

    public LuLinearLayoutButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        Init(context);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by their position in the styleable array, so each index below must
        // match the order of R.styleable.LuLinearLayoutButton. With attrs null, as from the
        // one-argument constructor, every read falls back to its default.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LuLinearLayoutButton);
        mOrientation  = ta.getString(5);
        // Init compares against exactly "vertical"; any other string selects the horizontal
        // layout.
        if (mOrientation == null)  mOrientation = "vertical";

        // The default of 1 puts the icon on the left (see setContentMode).
        mMode         = ta.getInt(3, 1);

        // -1 marks a state with no image of its own; it is checked before the image is set in
        // Init, setEnabled and setSelected.
        mNormalResid  = ta.getResourceId(4,-1);
        mDisableResid = ta.getResourceId(0,-1);
        mSelectedResid= ta.getResourceId(7,-1);

        mTitle        = ta.getString(10);

        mTextBackgroundColorResid = ta.getColor(8, ContextCompat.getColor(context, R.color.clearColor));
        mTextColorResid = ta.getColor(9, ContextCompat.getColor(context, R.color.generalTextColor));

        mSelectTextColorResid = ta.getColor(6, ContextCompat.getColor(context, R.color.theamHighlightColor));
        mDisableTextColorResid = ta.getColor(1, ContextCompat.getColor(context, R.color.disableStateColor));

        // getDimension returns pixels, which is why Init applies the size with COMPLEX_UNIT_PX.
        mTitleSize = ta.getDimension(11, -1f);

        // Must come after the last read from ta.
        ta.recycle();
    }

    private void Init( Context context)
    {
        m_context            = context;

        View layoutView = null;
        int resId = mOrientation.equals("vertical") ? R.layout.view_lu_linearlayout_button_v : R.layout.view_lu_linearlayout_button;
        // Because attachToRoot is true, the inflated children are added to this view and
        // layoutView is this view, so the findViewById calls below search those children.
        layoutView           = LayoutInflater.from(m_context).inflate(resId, this, true);

        mTitleTextView       = layoutView.findViewById(R.id.title_textview);
        if (mTitle != null)  mTitleTextView.setText(mTitle);
        mTitleTextView.setTextColor(mTextColorResid);

        mTitleTextView.setBackgroundColor(mTextBackgroundColorResid);

        if (mTitleSize != -1f) mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTitleSize);

        mLeftImageView       = layoutView.findViewById(R.id.left_imageview);
        mRightImageView      = layoutView.findViewById(R.id.right_imageview);
        // Both icons get the same image; setContentMode then decides which one is seen.
        if (this.mNormalResid != -1) {
            mLeftImageView.setImageResource(mNormalResid);
            mRightImageView.setImageResource(mNormalResid);
        }


        setContentMode(mMode);

    }


    /**
     * Only 1 shows the left icon; any other value, e.g. 2 or 0, shows the right icon and hides the
     * left one.
     */
    public void setContentMode(int mode) {
        if (mode == 1) {
            mRightImageView.setVisibility(View.GONE);
            mLeftImageView.setVisibility(View.VISIBLE);
        }else {
            mRightImageView.setVisibility(View.VISIBLE);
            mLeftImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int _color;
        // Enabling restores the normal image and removes any tint. Without a normal image, the
        // icons are tinted with the normal text color instead.
        if (enabled) {
            _color = mTextColorResid;
            if (mNormalResid != -1) {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            }else{
                mLeftImageView.setColorFilter(_color);
                mRightImageView.setColorFilter(_color);
            }

        }else {
            _color = mDisableTextColorResid;
            // Without a disabled image, the current icon keeps its picture and is tinted with the
            // disabled color.
            if (mDisableResid != -1) {
                mLeftImageView.setImageResource(mDisableResid);
                mRightImageView.setImageResource(mDisableResid);
            }else {
                mLeftImageView.setColorFilter(_color);
                mRightImageView.setColorFilter(_color);
            }
        }
        mTitleTextView.setTextColor(_color);

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int _color;
        // Mirrors setEnabled using the selected image and color. When both methods are called, the
        // later call decides the icon and the title color.
        if (!selected) {
            _color = mTextColorResid;
            if (mNormalResid != -1) {
                mLeftImageView.setImageResource(mNormalResid);
                mRightImageView.setImageResource(mNormalResid);
                mLeftImageView.clearColorFilter();
                mRightImageView.clearColorFilter();
            }else{
                mLeftImageView.setColorFilter(_color);
                mRightImageView.setColorFilter(_color);
            }

        }else {
            _color = mSelectTextColorResid;
            if (mSelectedResid != -1) {
                mLeftImageView.setImageResource(mSelectedResid);
                mRightImageView.setImageResource(mSelectedResid);
            }else {
                mLeftImageView.setColorFilter(_color);
                mRightImageView.setColorFilter(_color);
            }
        }
        mTitleTextView.setTextColor(_color);

    }


    //MARK: Action Method

    public void setTitleText(int title) {
        // Takes a string resource id, not literal text.
        mTitleTextView.setText(title);
    }

    /**
     * Stores the three images for later state changes and shows the normal one on both icons at
     * once.
     */
    public void setImageResource(int normal, int disable, int selected) {
        mNormalResid = normal;
        mDisableResid = disable;
        mSelectedResid= selected;

        mLeftImageView.setImageResource(mNormalResid);
        mRightImageView.setImageResource(mNormalResid);
    }
}
