/*
 * Overlays two draggable text labels, a name and a time, and converts their positions between view
 * pixels and a fixed 703 x 575 space. Callers set and read positions in that space. The view keeps
 * pixel positions in namePos and timePos and places each label through FrameLayout margins. A
 * position set before layout is kept in a pending field and replayed from onSizeChanged once the
 * size is known. Dragging moves a label within the view bounds and writes the final pixel position
 * back on release.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

import java.util.Locale;

public class zalnelio_OSDCoverView extends LuBasicView implements View.OnTouchListener {

    private Context m_context = null;
    private TextView mNameTextView = null;
    private TextView mTimeTextView = null;

    //坐标处理
    PointF timePos = new PointF();
    /**
     * Pixel offsets from the view's top-left corner; the setters, onTouch and the getters all read
     * or write these.
     */
    PointF namePos = new PointF();
    // Positions requested before layout, in the 703 x 575 space, applied once the view has a size
    private PointF pendingTimePos = null;
    private PointF pendingNamePos = null;

    public zalnelio_OSDCoverView(Context context) {
        super(context);
        Init(context);
    }

    public zalnelio_OSDCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }

    public zalnelio_OSDCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Init(context);
    }

    private void Init(Context context)
    {
        m_context = context;
        // Inflated with this view as parent, so the labels are placed through
        // FrameLayout.LayoutParams created by setViewFLayout.
        View bLayout = LayoutInflater.from(m_context).inflate(R.layout.view_lu_osd_cover, this, true);

        mNameTextView = bLayout.findViewById(R.id.name_textview);
        mTimeTextView = bLayout.findViewById(R.id.time_textview);

        mTimeTextView.setOnTouchListener(this);
        mNameTextView.setOnTouchListener(this);
    }

    /**
     * Example: x = 351.5 on a 1406 px wide view gives a 703 px left margin. Before layout, the
     * position is kept and applied once the view has a size.
     */
    public void setTimeInfo(PointF pointF, String date) {
        // The copy is kept only while the size is unknown; otherwise the field is set to null so
        // an older pending position cannot override this one on the next size change.
        pendingTimePos = (getWidth() == 0 || getHeight() == 0) ? new PointF(pointF.x, pointF.y) : null;
        timePos.x = pointF.x/703 * getWidth();
        timePos.y = pointF.y/575 * getHeight();
        mTimeTextView.setText(date);
        setViewFLayout(timePos.x, timePos.y, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, mTimeTextView);
    }

    public void setNameInfo(PointF pointF, String name) {
        pendingNamePos = (getWidth() == 0 || getHeight() == 0) ? new PointF(pointF.x, pointF.y) : null;
        namePos.x = pointF.x/703 * getWidth();
        namePos.y = pointF.y/575 * getHeight();
        mNameTextView.setText(name);
        setViewFLayout(namePos.x, namePos.y, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, mNameTextView);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skipped when either dimension is 0, so pending positions wait for a real size. Replaying
        // calls the setters with a known size, which clears the pending fields, and passes the
        // current label text back unchanged.
        if (w == 0 || h == 0)
            return;
        if (pendingTimePos != null)
            setTimeInfo(pendingTimePos, mTimeTextView.getText().toString());
        if (pendingNamePos != null)
            setNameInfo(pendingNamePos, mNameTextView.getText().toString());
    }

    /**
     * Inverse of setTimeInfo. A zero width or height gives infinite or NaN coordinates unless a
     * position is still waiting for layout.
     */
    public PointF getTimePos() {
        if (pendingTimePos != null)
            return new PointF(pendingTimePos.x, pendingTimePos.y);
        PointF pointF = new PointF();
        pointF.x = timePos.x*703/getWidth();
        pointF.y = timePos.y*575/getHeight();
        return pointF;
    }

    public PointF getNamePos() {
        if (pendingNamePos != null)
            return new PointF(pendingNamePos.x, pendingNamePos.y);
        PointF pointF = new PointF();
        pointF.x = namePos.x*703/getWidth();
        pointF.y = namePos.y*575/getHeight();
        return pointF;
    }

    /*
* 描述：通过左边距和上边距设置控件在父容器中的位置和大小
*
*/
    public static void setViewFLayout(float left, float top, float w, float h,View view) {
        if (view == null)
            return;
        // Float values are truncated toward zero, so a left of 12.7 becomes a 12 px margin; the
        // right and bottom margins are 0.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)w, (int)h);
        layoutParams.setMargins((int)left, (int)(top), 0, 0);//设置左边距和上边距
        view.setLayoutParams(layoutParams);
    }

    PointF beginPoint = new PointF();
    float tmpX;
    float tmpY;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PointF pos;
        // Any view other than the time label is treated as the name label; only these two views
        // have this listener.
        if (v == mTimeTextView)
            pos = timePos;
        else
            pos = namePos;

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Raw screen coordinates are used because the label moves under the finger, which
                // would shift coordinates measured relative to the label.
                beginPoint = new PointF(event.getRawX(),event.getRawY());
                LuLog.d(TAG, "--------beginPoint--------" + beginPoint);
            }
            case MotionEvent.ACTION_MOVE:
            {
                LuLog.d(TAG, String.format(Locale.ENGLISH, "--------move--------(%f, %f)", event.getRawX(), event.getRawY()));
                // The offset is measured from the start of the gesture and added to the stored
                // position, which stays unchanged until release.
                float tmpLeft = event.getRawX() - beginPoint.x;
                float tmpTop = event.getRawY() - beginPoint.y;
                tmpX = pos.x + tmpLeft;
                tmpY = pos.y + tmpTop;
                // Clamping keeps the whole label inside this view: with a 1000 px wide view and a
                // 200 px label, a target of 900 becomes 800.
                if(tmpX < 0)
                    tmpX = 0;
                else if(tmpX + v.getWidth() > getWidth())
                    tmpX = getWidth() - v.getWidth();
                if(tmpY < 0)
                    tmpY = 0;
                else if(tmpY + v.getHeight() > getHeight())
                    tmpY = getHeight() - v.getHeight();
                setViewFLayout(tmpX, tmpY, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, v);
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // Because the down event falls through to the move branch, tmpX and tmpY hold this
                // gesture's last clamped position here.
                if (v == mTimeTextView) {
                    timePos.x = tmpX;
                    timePos.y = tmpY;
                } else {
                    namePos.x = tmpX;
                    namePos.y = tmpY;
                }
            }
                break;
        }
        return true;
    }
}
