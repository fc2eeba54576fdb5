/*
 * Segment button whose title turns bold and changes colour, and whose underline appears, while it
 * is selected. Every constructor calls initAttrs before Init, because Init applies the title,
 * colours and sizes that initAttrs stores. After that, setSelected and setEnabled switch between
 * the three stored colours.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuAlbumSegmentBtn extends LuBasicView {

    private String mTitle;
    private float mFixWidth;
    private float mTitleSize;
    /**
     * These three hold colour values returned by TypedArray.getColor, not resource ids, and are
     * passed straight to setTextColor and setBackgroundColor.
     */
    private int mTextColorResid;
    private int mSelectTextColorResid;
    private int mDisableTextColorResid;

    private Context m_context = null;
    private TextView mTitleTextView = null;
    private ImageView mLineView = null;

    public LuAlbumSegmentBtn(Context context) {
        super(context);
        initAttrs(context, null);
        Init(context);
    }

    public LuAlbumSegmentBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the XML constructors pass attributes; the one-argument constructor reads none, so
        // the fields take the defaults given in initAttrs.
        initAttrs(context, attrs);
        Init(context);
    }


    public LuAlbumSegmentBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        Init(context);
    }

    private void Init(Context context)
    {
        m_context = context;

        View root_view = LayoutInflater.from(context).inflate(R.layout.view_lu_album_segment_btn, this, true);

        mTitleTextView = root_view.findViewById(R.id.title_textview);
        if (null != mTitle) {
            mTitleTextView.setText(mTitle);
        }
        mTitleTextView.setTextColor(mTextColorResid);

        mLineView = root_view.findViewById(R.id.bottom_line_view);
        // The underline always uses the selected colour, because it is shown only while selected.
        mLineView.setBackgroundColor(mSelectTextColorResid);

        // -1 is the default initAttrs stores when the attribute is missing, so in that case the
        // underline keeps its layout width.
        if (mFixWidth != -1) {
            ViewGroup.LayoutParams layout = mLineView.getLayoutParams();
            layout.width = (int)mFixWidth;
            mLineView.setLayoutParams(layout);
        }
        if (mTitleSize != -1) {
            // getDimension already returned pixels, so the size is applied in px rather than
            // scaled again.
            mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleSize);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LuLinearLayoutButton);

        mTitle = a.getString(10);
        // Missing dimensions come back as -1, the value Init checks before overriding the layout.
        mFixWidth = a.getDimension(2, -1);
        mTitleSize = a.getDimension(11, -1);

        mTextColorResid = a.getColor(9, ContextCompat.getColor(context, R.color.action_bar_title_color));
        mSelectTextColorResid = a.getColor(6, ContextCompat.getColor(context, R.color.action_bar_title_color));
        mDisableTextColorResid = a.getColor(1, ContextCompat.getColor(context, R.color.disableStateColor));

        a.recycle();
    }

    /**
     * Selected means bold title, selected colour and visible underline; otherwise normal weight,
     * normal colour and no underline.
     */
    @Override
    public void setSelected(boolean is_select) {
        if (is_select) {
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mTitleTextView.setTextColor(mSelectTextColorResid);
            showBottomLine(true);
        } else {
            mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mTitleTextView.setTextColor(mTextColorResid);
            showBottomLine(false);
        }
    }

    /**
     * Only the text colour follows the enabled state; the typeface and underline keep what
     * setSelected last set.
     */
    @Override
    public void setEnabled(boolean is_enable) {
        super.setEnabled(is_enable);
        if (is_enable) {
            mTitleTextView.setTextColor(mTextColorResid);
        } else {
            mTitleTextView.setTextColor(mDisableTextColorResid);
        }
    }

    public void showBottomLine(boolean is_show) {
        mLineView.setVisibility(is_show ? VISIBLE : GONE);
    }

    public void setTitleText(int libs_id) {
        mTitleTextView.setText(libs_id);
    }

    /**
     * The argument goes straight to setTextColor, so it must be a colour value, not a resource id.
     */
    public void setTitleColor(int color_id) {
        mTitleTextView.setTextColor(color_id);
    }
}
