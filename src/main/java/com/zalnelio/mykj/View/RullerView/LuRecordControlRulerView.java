/*
 * Shows a day of recordings as a horizontally scrolling time ruler and turns the scroll position
 * into a second of the day, from 0 to 86400. A HorizontalScrollView holds a content layout one day
 * of ruler plus one screen wide, and a RuleView draws the ticks at the current offset. Touch
 * events set flags. The first scroll change with a finger down opens a scroll session, and a
 * handler polls every 100 ms until the finger is up and scrolling has stopped, then reports the
 * second to the callback. Positions set in code go through the same handler as scroll messages and
 * never open a session.
 */
package com.zalnelio.mykj.View.RullerView;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelio.mykj.DataCenter.LuCloudTimeInfoModel;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuBasicView;

import java.util.List;

public class LuRecordControlRulerView extends LuBasicView implements View.OnScrollChangeListener, View.OnTouchListener {
    private static final String TAG = "LuRecordRulerView";
    private static final float _default_horizontal_space = 30.0f;
    private static final float _min_horizontal_space = 15.0f;
    private static final float _max_horizontal_space = 80.0f;
    private static final float _temp_horizontal_space = 4.0f;
    /**
     * Scale levels are minutes per ruler space. scaleLevel holds one of them and is also passed to
     * RuleView.minutesPerSpace.
     */
    private static final int HWScaleLevel_1Min = 1;
    private static final int HWScaleLevel_6Min = 6;
    private static final int HWScaleLevel_12Min = 12;


    private HorizontalScrollView mScrollView = null;
    private RelativeLayout mScrollViewContentLayout = null;
    private RuleView mRulerView = null;
    public TextView mTimeTextView = null;

    // scale
    private int scaleLevel = HWScaleLevel_1Min;
    private float basePinScale;
    private float lasthSpace;

    // scroll
    public boolean isScrolling = false;
    /**
     * Second last reported through tellDelegateEndScroll or set through updateCurrentSecond. It is
     * used to restore the position after a resize.
     */
    public int currentSecond = 0;
    /**
     * Second under the left edge, recomputed by every scrollViewDidScroll call.
     */
    private int index = 0;
    private Object scrollLock = new Object();

    private long mLastScrollTime = System.currentTimeMillis();
    /**
     * True while no finger is down, so it starts true. ACTION_DOWN clears it and an up event sets
     * it again.
     */
    private boolean isTouchCanceled = true;
    /**
     * True from the start of a scroll session until the handler sees the scroll has gone quiet.
     */
    private boolean isDoingScroll = false;
    private boolean isMultiTouch = false;


    private Context m_context = null;

    private LuRecordControlRulerViewCallback mInterface = null;

    /**
     * beginScroll fires once per session, updateScrollDirection fires on each scroll step of a
     * session, and didEndScrollWithSecond fires with the final second.
     */
    public interface LuRecordControlRulerViewCallback {
        void didEndScrollWithSecond(int second);
        void beginScroll();
        void updateScrollDirection(boolean isForward);
    }

    public void setInterface(LuRecordControlRulerViewCallback interFace)
    {
        this.mInterface = interFace;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        // Rotation can change the screen width that resizeContentSize adds. doScrollEnd clears
        // isScrolling first, because otherwise updateCurrentSecond would return without moving the
        // ruler.
        resizeContentSize();
        doScrollEnd();

        updateCurrentSecond(currentSecond);
    }

    public LuRecordControlRulerView(Context context, TextView timeTextView)
    {
        super(context);
        Init(context, timeTextView);
    }

    /**
     * Layout-inflated instances get no external label, so Init makes a detached one.
     */
    public LuRecordControlRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, null);
    }
    public LuRecordControlRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context, null);
    }

    private void Init(Context context, TextView timeTextView)
    {
        m_context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_lu_record_control_ruler, this, true);
        mScrollView = view.findViewById(R.id.horizontal_scrollview);
        mScrollViewContentLayout = view.findViewById(R.id.content_layout);
        mRulerView = view.findViewById(R.id.rulerview);
        // A fallback TextView lets later setText and setVisibility calls skip null checks.
        mTimeTextView = timeTextView != null ? timeTextView : new TextView(context);



        mTimeTextView.setVisibility(GONE);

        mRulerView.hSpace = _default_horizontal_space;
        mRulerView.minutesPerSpace = scaleLevel;

        mScrollView.setOnScrollChangeListener(this);
        mScrollView.setOnTouchListener(this);

        // Sizes the content a second later. resizeContentSize reads the screen width and the scale
        // state.
        mUIHandler.sendEmptyMessageDelayed(g_msg_resize_content_size, 1*1000);
    }

    public void setRecordInfoArr(List<LuCloudTimeInfoModel> cloudArr, int currentScrollSecond) {

        mRulerView.setRecordInfoArr(cloudArr);
        if (cloudArr != null && cloudArr.size() > 0) {
            LuCloudTimeInfoModel firstcloudInfo = cloudArr.get(0);
            int second = 0;
            // A value of -1 means "no position given", so the ruler opens at the first record's
            // start.
            if (currentScrollSecond == -1) {
                second = firstcloudInfo.startSecond;
            }
            else {
                second = currentScrollSecond;
            }
            // Converts seconds to pixels: seconds / 60 gives minutes, divided by scaleLevel gives
            // spaces, times hSpace gives pixels. For example, 3600 s at level 1 with hSpace 30
            // gives 1800 px.
            float offset = ((float)second / 60.0f) / scaleLevel * mRulerView.hSpace;

            // Scrolling to 0 when already at 0 may cause no scroll change, so the ruler is redrawn
            // directly.
            if (offset == 0) {
                scrollViewDidScroll();
            }
            else {
                mScrollView.setScrollX((int)offset);
            }

            mTimeTextView.setText(LuUtils.timeFormatFromSecond(second));

            // Reports this position; the scroll above is clamped to 0 while the content has no width yet.
            index = second;
            tellDelegateEndScroll();
        }
        else{
            // With no records, the ruler goes back to 0 and the callback is not told.
            mTimeTextView.setText(LuUtils.timeFormatFromSecond(0));
            mScrollView.setScrollX(0);
        }
    }

    private void resizeContentSize()
    {
        float minutes_per_day = 24 * 60;
        // Day width in pixels is (1440 / scaleLevel) spaces times hSpace, rounded up. Recomputing
        // hSpace from that width makes 1440 minutes map exactly onto hWidth. At level 1 with
        // hSpace 30 this gives 43200 px, and hSpace stays 30.
        float hWidth = (float) Math.ceil((minutes_per_day * mRulerView.hSpace / scaleLevel));
        mRulerView.hSpace = (minutes_per_day * scaleLevel * hWidth) / (minutes_per_day * minutes_per_day);

        float screen_width = m_context.getResources().getDisplayMetrics().widthPixels;

        // A scroll view's largest scrollX is content width minus its own width. Adding a screen
        // width lets the 24:00 mark reach the left edge when the view spans the screen.
        hWidth += screen_width;

        ViewGroup.LayoutParams linearParams = mScrollViewContentLayout.getLayoutParams();

        linearParams.width = (int)hWidth;
        mScrollViewContentLayout.setLayoutParams(linearParams);

        // Keeps the ruler at its current second; posted so the scroll runs once the new width is laid out.
        float offset = currentSecond / 60.0f / scaleLevel * mRulerView.hSpace;
        // arg2 is -1 so the handler leaves the time label unchanged.
        mUIHandler.obtainMessage(g_msg_update_content_offset, (int) offset, -1).sendToTarget();
        // Redraws at the current scrollX before the posted scroll has run.
        scrollViewDidScroll();
    }

    public void updateCurrentSecond(int scrollSecond) {
        // A user scroll in progress takes priority over positions pushed from outside.
        if (isScrolling) {
            return;
        }
        synchronized (scrollLock) {
            currentSecond = scrollSecond;
            // Same conversion as elsewhere. For example, 7200 s at level 6 with hSpace 30 gives
            // 7200 * 30 / 360 = 600 px.
            float offset = scrollSecond * mRulerView.hSpace / (scaleLevel * 60);

            Message msg = new Message();
            msg.what = g_msg_update_content_offset;
            msg.arg1 = (int) offset;
            // A non-negative arg2 tells the handler to show this second in the label.
            msg.arg2 = scrollSecond;
            mUIHandler.sendMessage(msg);
        }
    }

    private void tellDelegateEndScroll() {
        LuLog.i(TAG,".......end scroll.......");

        // Commits the second from the last scroll step as the reported position.
        currentSecond = index;
        if (mInterface != null) {
            mInterface.didEndScrollWithSecond(currentSecond);
        }
    }

    private void doScrollEnd()
    {
        mTimeTextView.setVisibility(GONE);
        isScrolling = false;
    }


    private void scrollViewWillBeginDragging()
    {
        // The lock and the isScrolling check make a session start only once, however many scroll
        // changes arrive.
        synchronized (scrollLock) {
            if (!isScrolling) {
                LuLog.i(TAG,"begin scroll.......");
                isScrolling = true;
                isDoingScroll = true;
                mTimeTextView.setVisibility(VISIBLE);
                // Starts the polling loop that ends the session in the handler.
                mUIHandler.sendEmptyMessageDelayed(g_msg_check_scroll_end, 100);

                if (mInterface != null) {
                    mInterface.beginScroll();
                }
            }
        }
    }

    private void scrollViewDidScroll()
    {
        int contentOffsetX = mScrollView.getScrollX();
        // Pixels back to seconds, rounded up. For example, scrollX 1800 at level 1 with hSpace 30
        // gives 1800 * 60 / 30 = 3600 s. The result is capped at the end of the day.
        float fSecond = (float) Math.ceil(scaleLevel * (float)contentOffsetX * 60.0f / mRulerView.hSpace);
        index = (int) fSecond;
        if (index > 24*60*60) {
            index = 24*60*60;
        }
        // The ruler still holds the previous offset as a negative value. A larger new scrollX
        // means the ruler moved forward in time.
        float fOffsetX = Math.abs(mRulerView.offset);
        boolean bForward = false;
        if (fOffsetX < contentOffsetX) {
            bForward = true;
        }
        else{
            bForward = false;
        }

        mRulerView.offset = -contentOffsetX;
        mRulerView.isScale = false;
        mRulerView.offsetIndex = index / 60; //不要四舍五入，只取整数
        mRulerView.minutesPerSpace = scaleLevel;
        mRulerView.invalidate();

        // Scrolls set in code redraw the ruler but update neither the label nor the direction.
        if (isScrolling) {
            mTimeTextView.setText(LuUtils.timeFormatFromSecond(index));
            if (mInterface != null) {
                mInterface.updateScrollDirection(bForward);
            }
        }

    }

    private void scrollViewDidEndDecelerating() {
        // Only a session reports a second. Otherwise the label is just hidden.
        if (isScrolling) {
            tellDelegateEndScroll();
        }
        doScrollEnd();
    }

    /**
     * Steps one level through 1, 6 and 12 minutes, growing or shrinking, and returns false at
     * either end. Only scaleLevel changes: content width and ruler drawing are left as they are.
     */
    private boolean enableChangeScaleLevelAsGrowup(boolean growup)
    {
        boolean bChanged = false;

        if (growup) {
            if (scaleLevel == HWScaleLevel_1Min) {
                scaleLevel = HWScaleLevel_6Min;
                bChanged = true;
            } else if (scaleLevel == HWScaleLevel_6Min) {
                scaleLevel = HWScaleLevel_12Min;
                bChanged = true;
            }
        }
        else{
            if (scaleLevel == HWScaleLevel_12Min) {
                scaleLevel = HWScaleLevel_6Min;
                bChanged = true;
            } else if (scaleLevel == HWScaleLevel_6Min) {
                scaleLevel = HWScaleLevel_1Min;
                bChanged = true;
            }
        }

        return bChanged;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // With no finger down and no session, the change comes from a scroll set in code, so only
        // a redraw is done. A fling after lifting the finger keeps isDoingScroll set and takes the
        // session path.
        if (isTouchCanceled && !isDoingScroll) {
            scrollViewDidScroll();
            return;
        }
        // Scroll changes during a two-finger gesture are ignored.
        if (isMultiTouch) return;

        // Each session scroll step pushes the idle deadline that the handler checks.
        mLastScrollTime = System.currentTimeMillis();
        if (!isScrolling) {
            scrollViewWillBeginDragging();
        }
        scrollViewDidScroll();
    }

    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case g_msg_update_content_offset:
                {
                    if (msg.arg2 >= 0) {
                        mTimeTextView.setText(LuUtils.timeFormatFromSecond(msg.arg2));
                    }
                    // This scroll triggers onScrollChange. With no finger down it only redraws.
                    mScrollView.scrollTo(msg.arg1, 0);
                }
                break;
                // Sets the content width to arg1 without recomputing hSpace.
                case g_msg_update_content_size:
                {
                    ViewGroup.LayoutParams linearParams = mScrollViewContentLayout.getLayoutParams();

                    linearParams.width = msg.arg1;
                    mScrollViewContentLayout.setLayoutParams(linearParams);
                }
                break;
                case g_msg_check_scroll_end: {

                    long curTime = System.currentTimeMillis();
                    // Treats the scroll as over after 200 ms with no scroll change. It ends here
                    // only if the finger is already up; otherwise it polls again in 100 ms.
                    if (curTime - mLastScrollTime >= 200 && isTouchCanceled) {
                        isDoingScroll = false;

                        // Stops any checks still queued so the session ends once.
                        if (!isDoingScroll && isTouchCanceled) {
                            scrollViewDidEndDecelerating();
                            mUIHandler.removeMessages(g_msg_check_scroll_end);
                        }
                    }
                    else {
                        mUIHandler.sendEmptyMessageDelayed(g_msg_check_scroll_end, 100);
                    }
                }
                break;
                case g_msg_resize_content_size:
                {
                    resizeContentSize();
                }
                break;
            }
        }
    };

    private static final int g_msg_update_content_offset = 1;
    private static final int g_msg_update_content_size = 2;
    private static final int g_msg_resize_content_size = 3;
    private static final int g_msg_check_scroll_end = 4;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int pointCount = event.getPointerCount();
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isTouchCanceled = false;
                break;

            // 多点触控
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second pointer marks a multi-touch gesture until the next up event.
                if (pointCount == 2) {
                    isMultiTouch = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                isTouchCanceled = true;
                // No session is running, so the gesture ends at once. A running session is ended
                // by the polling loop instead.
                if (!isDoingScroll) {
                    scrollViewDidEndDecelerating();
                    mUIHandler.removeMessages(g_msg_check_scroll_end);
                }

                if (isMultiTouch) {
                    mRulerView.isScale = false;
                    doScrollEnd();
                    // Ends the gesture and resizes, which scrolls back to currentSecond.
                    resizeContentSize();
                }
                isMultiTouch = false;
                break;
            default:
                break;
        }
        // Returning false lets the scroll view still handle the touch itself.
        return false;
    }

    /**
     * Gives the distance between the first two pointers divided by 10. It needs at least two
     * pointers, because getX(1) fails otherwise.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y) / 10;
    }

}
