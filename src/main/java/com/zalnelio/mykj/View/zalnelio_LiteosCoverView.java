/*
 * Lets the user drag out one rectangle over the view, shows it as a green outline only while the
 * finger is down, and reports it when the gesture ends. ACTION_DOWN records the start point,
 * ACTION_MOVE rebuilds drawingRect clamped to the view, and ACTION_UP or ACTION_CANCEL hides the
 * outline and passes drawingRect to callback. The rectangle is reported in view pixels, with no
 * conversion to another coordinate space.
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

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.LuLog;

public class zalnelio_LiteosCoverView extends View implements View.OnTouchListener {

    private static final String TAG = "LiteosCoverView";
    Context m_context;
    public interface zalnelio_LiteosCoverViewInterface {
        /**
         * Receives the final rectangle in view pixels, with left not greater than right and top
         * not greater than bottom; it is called on cancel as well as on release.
         */
        void didSelectRect(RectF rect);
    }
    int lineWidth = 2;
    public int mViewHeight;
    public int mViewWidth;
    PointF beginPoint = new PointF();
    PointF endPoint = new PointF();
    RectF drawingRect;
    public zalnelio_LiteosCoverViewInterface callback;

    private boolean bDrawing = false;

    private Paint mPaint;
    private Canvas mCanvas;
    private Paint m_clearPaint;
    boolean isMoving = false;
    public zalnelio_LiteosCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
        context.getResources().getDisplayMetrics();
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

        // Sizes are taken during drawing because they are 0 before layout; ACTION_MOVE clamps the
        // rectangle against them.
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

        // Once the gesture ends bDrawing is false, so the next redraw leaves the selection
        // undrawn.
        if (bDrawing) {
            mCanvas.drawRect(drawingRect, mPaint);
        }
    }

    /**
     * Only requests a redraw; its arguments are not stored.
     */
    public void setDrawRect(RectF rect, int index) {
        this.invalidate();
    }

    public void clearBtnAction() {
        //重置绘画属性
        beginPoint = new PointF();
        endPoint = new PointF();
        invalidate();
    }

    public void allBtnAction() {
        beginPoint = new PointF();
        endPoint = new PointF(mViewWidth,mViewHeight);
        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                isMoving = false;
                int index = 0;
                LuLog.i(TAG, "begin with index " + index);
                {
                    bDrawing = true;
                }

                // No break follows, so the down event also runs the move branch, which builds a
                // zero-size rectangle at the touch point; drawingRect is therefore set before any
                // release passes it to the callback.
                beginPoint = new PointF(event.getX(),event.getY());
            }
            case MotionEvent.ACTION_MOVE:
            {
                isMoving = true;
                if (bDrawing) {
                    endPoint = new PointF(event.getX(),event.getY());
                    // Ordering with min and max keeps the rectangle valid for drags in any
                    // direction. Each move allocates a new RectF, so a rectangle already handed to
                    // the callback is not changed by later gestures.
                    RectF rect = new RectF(Math.min(beginPoint.x,endPoint.x),
                            Math.min(beginPoint.y,endPoint.y),
                            Math.max(beginPoint.x,endPoint.x),
                            Math.max(beginPoint.y,endPoint.y));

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
                LuLog.i(TAG, "drawRectList[0] = " + drawingRect);
                bDrawing = false;
                invalidate();
                // callback is a public field and may be null, in which case the selection is only
                // logged.
                if (callback != null)
                    callback.didSelectRect(drawingRect);
            }
                break;
        }
        return true;
    }
}
