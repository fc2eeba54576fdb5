/*
 * Draws a joystick knob and turns finger movement into direction callbacks. Touch-down resets the
 * last direction and calls onStart, each move goes through moveRocker, which pins the knob inside
 * the view, works out the direction and reports changes, and release recentres the knob and calls
 * onFinish. mRockerX and mRockerY hold the knob's pixel position between touch handling and
 * onDraw.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Joystick knob. The knob follows the finger inside the view and springs back to the centre when
 * released. The pushed direction is worked out from the knob's position: with
 * DIRECTION_2_HORIZONTAL only left or right, with DIRECTION_4_ROTATE_45 left, right, up or down,
 * each covering the quarter around its axis. Near the centre the direction is DIRECTION_CENTER.
 * In CALL_BACK_MODE_STATE_CHANGE the listener hears a direction only when it changes; onStart
 * comes with the touch and onFinish with the release.
 */
public class LuRockerView extends View {

    public enum CallBackMode {
        CALL_BACK_MODE_STATE_CHANGE
    }

    public enum DirectionMode {
        DIRECTION_2_HORIZONTAL,
        DIRECTION_4_ROTATE_45
    }

    public enum Direction {
        DIRECTION_LEFT("left"),
        DIRECTION_RIGHT("right"),
        DIRECTION_UP("up"),
        DIRECTION_DOWN("down"),
        DIRECTION_CENTER("center");

        public final String value;

        Direction(String value) {
            this.value = value;
        }
    }

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    /**
     * Share of the free radius around the centre that counts as no direction.
     */
    private static final float DEAD_ZONE = 0.2f;

    /**
     * The only mode there is; with any other value moveRocker would report nothing.
     */
    private CallBackMode mCallBackMode = CallBackMode.CALL_BACK_MODE_STATE_CHANGE;
    private DirectionMode mDirectionMode = DirectionMode.DIRECTION_4_ROTATE_45;
    private OnShakeListener mOnShakeListener = null;
    /**
     * Last reported direction, compared in moveRocker so the same direction is not reported twice
     * in a row.
     */
    private Direction mLastDirection = Direction.DIRECTION_CENTER;

    private final Paint mRockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob radius in pixels; 0 means one sixth of the view's smaller side.
     */
    private int mRockerRadius = 0;
    /**
     * -1 means not placed yet; onDraw then puts the knob in the centre.
     */
    private float mRockerX = -1;
    private float mRockerY = -1;

    public LuRockerView(Context context) {
        this(context, null);
    }

    public LuRockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuRockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRockerPaint.setColor(Color.argb(0xB0, 0xFF, 0xFF, 0xFF));
        mRockerPaint.setStyle(Paint.Style.FILL);
    }

    public void setCallBackMode(CallBackMode mode) {
        mCallBackMode = mode;
    }

    /**
     * The direction mode is set together with the listener, so it only changes when a listener is
     * set.
     */
    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        mDirectionMode = directionMode;
        mOnShakeListener = listener;
    }

    public void setRockerRadius(int radius) {
        mRockerRadius = radius;
        invalidate();
    }

    private float rockerRadius() {
        // E.g. a 300 x 240 view gives a 40 px knob.
        return mRockerRadius > 0 ? mRockerRadius : Math.min(getWidth(), getHeight()) / 6f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRockerX = w / 2f;
        mRockerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mRockerX < 0) {
            mRockerX = getWidth() / 2f;
            mRockerY = getHeight() / 2f;
        }
        canvas.drawCircle(mRockerX, mRockerY, rockerRadius(), mRockerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Starting from centre means a touch in the dead zone reports nothing, while a
                // touch outside it reports its direction at once.
                mLastDirection = Direction.DIRECTION_CENTER;
                if (mOnShakeListener != null) {
                    mOnShakeListener.onStart();
                }
                moveRocker(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                moveRocker(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mRockerX = getWidth() / 2f;
                mRockerY = getHeight() / 2f;
                // Release reports no DIRECTION_CENTER through direction(); onFinish is the
                // listener's only signal of it.
                mLastDirection = Direction.DIRECTION_CENTER;
                invalidate();
                if (mOnShakeListener != null) {
                    mOnShakeListener.onFinish();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveRocker(float x, float y) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dx = x - cx;
        float dy = y - cy;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // The knob stays inside the view.
        float maxDistance = Math.max(1, Math.min(cx, cy) - rockerRadius());
        if (distance > maxDistance) {
            // The offset is shortened but keeps its direction, e.g. dx = 160, dy = 0 becomes dx =
            // 80.
            dx = dx * maxDistance / distance;
            dy = dy * maxDistance / distance;
            distance = maxDistance;
        }
        mRockerX = cx + dx;
        mRockerY = cy + dy;
        invalidate();

        Direction direction;
        // With 80 px of travel the dead zone is the inner 16 px.
        if (distance < maxDistance * DEAD_ZONE) {
            direction = Direction.DIRECTION_CENTER;
        } else if (mDirectionMode == DirectionMode.DIRECTION_2_HORIZONTAL) {
            direction = dx < 0 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT;
        } else if (Math.abs(dx) >= Math.abs(dy)) {
            direction = dx < 0 ? Direction.DIRECTION_LEFT : Direction.DIRECTION_RIGHT;
        } else {
            // Screen y grows downwards.
            direction = dy < 0 ? Direction.DIRECTION_UP : Direction.DIRECTION_DOWN;
        }

        if (mCallBackMode == CallBackMode.CALL_BACK_MODE_STATE_CHANGE && direction != mLastDirection) {
            mLastDirection = direction;
            if (mOnShakeListener != null) {
                mOnShakeListener.direction(direction);
            }
        }
    }
}
