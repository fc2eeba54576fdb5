/*
 * Lets the user drag out up to four rectangular detection regions over a view and draws them as
 * green outlines. Regions are stored in a fixed 703 x 575 coordinate space and converted to and
 * from the view's pixel size, which initData refreshes on every draw. A drag fills the slot after
 * curIndex: ACTION_DOWN opens it, ACTION_MOVE updates the live drawingRect, and ACTION_UP converts
 * and stores it. setDrawRect, clearBtnAction and allBtnAction let callers load, reset or fill the
 * slots, and each of them triggers a redraw.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class zalnelio_HumanDetecRegionCoverView extends View implements View.OnTouchListener {

    private static final String TAG = "humanRegion";
    Context m_context;
    private int screenHeight;
    int lineWidth = 2;
    /**
     * Index of the last filled slot, or -1 when none is filled; the next drag writes to curIndex +
     * 1.
     */
    int curIndex = -1;
    public int mViewHeight;
    public int mViewWidth;
    /**
     * Held in the 703 x 575 region space, not in view pixels; entries start as null and are
     * skipped when drawing.
     */
    RectF[] drawRectList = new RectF[4];
    PointF[] beginPoint = new PointF[4];
    PointF[] endPoint = new PointF[4];
    RectF drawingRect;
    private boolean bDrawing = false;


    private Paint mPaint;
    private Canvas mCanvas;
    private Paint m_clearPaint;

    public zalnelio_HumanDetecRegionCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        lineWidth = (int) context.getResources().getDimension(R.dimen.general_margin_1);
        m_clearPaint = new Paint();
        m_clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST));
        //设置事件监听
        setOnTouchListener(this);
    }

    private void clearView(Canvas canvas) {
        canvas.drawPaint(m_clearPaint);
    }

    private void initData(Canvas canvas) {
        mCanvas = canvas;
        if (mPaint == null)
            mPaint = new Paint();
        // Sizes are read here rather than in the constructor because getWidth and getHeight are 0
        // until layout; both conversion methods depend on these values.
        if (mViewHeight != getHeight() || mViewWidth != getWidth()) {
            mViewHeight = getHeight();
            mViewWidth = getWidth();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearView(canvas);
        initData(canvas);
        doDraw();
        super.onDraw(canvas);
    }

    public void doDraw() {
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.parseColor("#29FD2E"));
        mPaint.setStyle(Paint.Style.STROKE); //空心画笔

        for (RectF rect : drawRectList) {
            LuLog.d("human", "draw rect " + rect);
            if (rect != null && !rect.isEmpty()) {
                RectF rectF = converRectFromRegion(rect);
                // Right and bottom edges on or past the view border are pulled 2 px inside so the
                // 2 px stroke stays visible; a full-area region on a 1406 x 1150 view is drawn to
                // 1404 x 1148.
                mCanvas.drawRect(rectF.left,rectF.top,
                        rectF.right >= mViewWidth ? mViewWidth-2 : rectF.right,
                        rectF.bottom >= mViewHeight ? mViewHeight-2 : rectF.bottom,
                        mPaint);
            }
        }

        if (bDrawing) {
            mCanvas.drawRect(drawingRect, mPaint);
        }
    }

    /**
     * index must be 0 to 3 and rect must be non-null. An empty rect clears the slot but leaves
     * curIndex unchanged.
     */
    public void setDrawRect(RectF rect, int index) {

        drawRectList[index] = rect;
        if (!rect.isEmpty()) {
            this.curIndex = index;
        }

        this.invalidate();
    }

    public RectF getDrawRect(int index) {
        return drawRectList[index];
    }

    /**
     * Scales from region space to view pixels. On a 1406 x 1150 view, a region with left 100 and
     * top 115 maps to 200 and 230, and width and height scale by the same factors.
     */
    public RectF converRectFromRegion(RectF inputRect) {

        float x = inputRect.left;
        float y = inputRect.top;
        float w = inputRect.width();
        float h = inputRect.height();

        float left = (x) / 703 * mViewWidth;
        float top = (y) / 575 * mViewHeight;

        return new RectF(left,
                top,
                left + w / 703 * mViewWidth,
                top + h / 575 * mViewHeight);

    }

    /**
     * Inverse of converRectFromRegion: 200 px on a 1406 px wide view gives 100. mViewWidth and
     * mViewHeight must already be set by a draw, because a zero size makes the float division give
     * infinite values.
     */
    public RectF convertRectToRegion(RectF inputRect) {

        float x = inputRect.left;
        float y = inputRect.top;
        float w = inputRect.width();
        float h = inputRect.height();

        float left = (x) * 703/mViewWidth;
        float top = (y) * 575/mViewHeight;
        return new RectF(left,
                top,
                left + w * 703/mViewWidth,
                top + h * 575/mViewHeight);

    }

    public void clearBtnAction() {
        //重置绘画属性
        for (int i=0; i<4; i++) {
            beginPoint[i] = new PointF();
            endPoint[i] = new PointF();
            drawRectList[i] = new RectF();
        }
        curIndex = -1;
        invalidate();
    }

    public void allBtnAction() {

        for (int i=0; i<4; i++) {
            beginPoint[i] = new PointF();
            endPoint[i] = new PointF();
            drawRectList[i] = new RectF();
        }

        beginPoint[0] = new PointF();
        endPoint[0] = new PointF(mViewWidth,mViewHeight);
        // Slot 0 covers the whole region space, and setting curIndex to 0 makes the next drag use
        // slot 1.
        drawRectList[0] = new RectF(0,0,703,575);
        curIndex = 0;

        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                int index = curIndex + 1;
                LuLog.i(TAG, "begin with index " + index);
                // With four slots filled the new drag is refused with a toast, and returning false
                // reports the down event as not handled.
                if (index >= 4) {
                    bDrawing = false;
                    Toast.makeText(m_context, m_context.getString(R.string.device_setting_human_max_region), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    bDrawing = true;
                    curIndex = index;
                }

                // No break follows, so the down event also runs the move branch and immediately
                // starts a zero-size rectangle at the touch point.
                beginPoint[index] = new PointF(event.getX(),event.getY());
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (bDrawing) {
                    endPoint[curIndex] = new PointF(event.getX(),event.getY());
                    // min and max order the corners, so a drag up or to the left still gives a
                    // rectangle with positive width and height.
                    RectF rect = new RectF(Math.min(beginPoint[curIndex].x,endPoint[curIndex].x),
                            Math.min(beginPoint[curIndex].y,endPoint[curIndex].y),
                            Math.max(beginPoint[curIndex].x,endPoint[curIndex].x),
                            Math.max(beginPoint[curIndex].y,endPoint[curIndex].y));

                    //边界控制
                    if (rect.left < 0)
                        rect.left = 0;
                    if (rect.top < 0)
                        rect.top = 0;
                    if (rect.right > mViewWidth)
                        rect.right = mViewWidth;
                    if (rect.bottom > mViewHeight)
                        rect.bottom = mViewHeight;

                    drawingRect = rect;
                    invalidate();
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                if (bDrawing) {
                    // The rectangle is converted on release so that stored regions do not depend
                    // on the view's pixel size.
                    drawRectList[curIndex] = convertRectToRegion(drawingRect);
                }
                bDrawing = false;
                invalidate();
            }
            break;
        }
        return true;
    }
}
