/*
 * Album title bar with the same normal/edit switch as LuActionBar, plus a filter button and two
 * segment buttons for pictures and videos. setEdit shows one bar at a time and resets select-all
 * when leaving edit mode. Taps only notify the LuAlbumActionBarCallback. What the bar shows
 * changes only when setEdit, setSelectAll or setSegmentIndex is called. Every constructor runs
 * Init, and the other methods rely on the views it looks up.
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

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

public class LuAlbumActionBar extends FrameLayout {
    private Context m_context = null;
    /**
     * Null until setInterface; every handler drops taps that arrive earlier.
     */
    private LuAlbumActionBarCallback mInterface = null;

    private View mNormalNavigateView = null;
    private ImageButton mBackBtn = null;
    private ImageButton mEditBtn = null;
    private ImageButton mFilterBtn = null;
    private LuAlbumSegmentBtn mPictureSegmentBtn = null;
    private LuAlbumSegmentBtn mVideoSegmentBtn = null;

    private View mEditlNavigateView = null;
    private Button mCancelBtn = null;
    private Button mSelectBtn = null;
    private TextView mEditTitleView = null;

    /**
     * These are the values reported through willSelectSegmentIndex and accepted by
     * setSegmentIndex.
     */
    public static final int g_pictureSegmentIndex = 0;      // 下面分段的序号
    public static final int g_videoSegmentIndex = 1;

    private boolean isEdit = false;
    private boolean isSelectall = false;

    public LuAlbumActionBar(Context context) {
        super(context);
        Init(context);
    }

    public LuAlbumActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public LuAlbumActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        m_context = context;

        View root_view = LayoutInflater.from(context).inflate(R.layout.view_lu_album_action_bar, this, true);

        mNormalNavigateView = root_view.findViewById(R.id.normal_title_layout);

        mBackBtn = root_view.findViewById(R.id.back_button);
        mEditBtn = root_view.findViewById(R.id.edit_button);
        mFilterBtn = root_view.findViewById(R.id.filter_button);
        // Segment titles are set in code, and pictures start selected, matching segment index 0.
        mPictureSegmentBtn = root_view.findViewById(R.id.picture_segment_btn);
        mPictureSegmentBtn.setTitleText(R.string.hw_user_album_picture_unit);
        mPictureSegmentBtn.setSelected(true);
        // A segment tap reports its index even when that segment is already selected; the
        // highlight only moves through setSegmentIndex.
        mPictureSegmentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mInterface) {
                    mInterface.willSelectSegmentIndex(g_pictureSegmentIndex);
                }
            }
        });

        mVideoSegmentBtn = root_view.findViewById(R.id.video_segment_btn);
        mVideoSegmentBtn.setTitleText(R.string.hw_user_album_video_unit);
        mVideoSegmentBtn.setSelected(false);
        mVideoSegmentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mInterface) {
                    mInterface.willSelectSegmentIndex(g_videoSegmentIndex);
                }
            }
        });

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

        mFilterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                filterBtnAction(view);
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

        // Starts in normal mode, with the select label reset through setSelectAll(false).
        setEdit(false);
    }

    public void showNormalRightBtn(boolean is_show) {
        mEditBtn.setVisibility(is_show ? VISIBLE : GONE);
    }

    public void showNormalLeftBtn(boolean is_show) {
        mBackBtn.setVisibility(is_show ? VISIBLE : GONE);
    }

    /**
     * Unlike LuActionBar, the icon image stays the same and is tinted with the title colour or the
     * disabled colour.
     */
    public void enableEdit(boolean is_enable) {
        mEditBtn.setEnabled(is_enable);

        int color = is_enable ? ContextCompat.getColor(m_context, R.color.action_bar_title_color) : ContextCompat.getColor(m_context, R.color.disableStateColor);
        mEditBtn.setColorFilter(color);
    }

    /**
     * Sets the icon and makes it visible in one step.
     */
    public void setNormalRightBtnSrc(int resid) {
        mEditBtn.setImageResource(resid);
        showNormalRightBtn(true);
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only one bar is visible after this. Entering edit mode keeps isSelectall, which the last
     * exit reset to false.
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

    public void setInterface(LuAlbumActionBarCallback iface) {
        mInterface = iface;
    }

    /**
     * Selects one segment and deselects the other; any index other than 0 or 1 is ignored and the
     * previous selection stays.
     */
    public void setSegmentIndex(int segment_index) {
        if (segment_index == g_pictureSegmentIndex) {
            mPictureSegmentBtn.setSelected(true);
            mVideoSegmentBtn.setSelected(false);
        } else if (segment_index == g_videoSegmentIndex) {
            mPictureSegmentBtn.setSelected(false);
            mVideoSegmentBtn.setSelected(true);
        }
    }

    /**
     * Affects only the two segments, each of which recolours its own title; the back, edit and
     * filter buttons are unchanged.
     */
    public void setEnable(boolean is_enable) {
        mPictureSegmentBtn.setEnabled(is_enable);
        mVideoSegmentBtn.setEnabled(is_enable);
    }

    public void showFilterBtn(boolean is_show) {
        mFilterBtn.setVisibility(is_show ? GONE : VISIBLE);
    }

    public void backBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willReturnBack();
        }
    }

    /**
     * Requests edit mode without switching bars; the switch happens when setEdit(true) is called.
     */
    public void editBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willEnterEditMode(true);
        }
    }

    /**
     * Forwards filter taps; the bar keeps no filter state of its own.
     */
    public void filterBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willFilteDevice();
        }
    }

    public void cancelBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willEnterEditMode(false);
        }
    }

    /**
     * Requests the opposite of the current state. With isSelectall true it calls
     * willSelectAll(false), and the label changes only once setSelectAll is called.
     */
    public void selectBtnAction(View view) {
        if (null != mInterface) {
            mInterface.willSelectAll(!isSelectall);
        }
    }

    /**
     * None of these five callbacks is triggered by the setters; each one comes from a tap.
     */
    public interface LuAlbumActionBarCallback {
        public void willReturnBack();
        public void willFilteDevice();
        public void willEnterEditMode(boolean is_edit);
        public void willSelectAll(boolean is_select);
        public void willSelectSegmentIndex(int segment_index);
    }
}
