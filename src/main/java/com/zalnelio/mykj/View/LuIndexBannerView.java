/*
 * Vertical bar of index characters: setSelectAreaBeanList collects the distinct first characters
 * and asks for a new layout. onMeasure sizes the bar from their count, and onDraw spreads them
 * evenly over the real height. Touch maps the finger's height to a slot, highlights that character
 * and passes it to the listener, and lifting the finger clears the highlight.
 */
package com.zalnelio.mykj.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.Adapter.LuIndexSelectModel;
import com.zalnelio.mykj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical index bar beside an indexed list. It shows the first character of each distinct index
 * value, in list order, and reports the character under the finger while it is touched or slid.
 */
public class LuIndexBannerView extends View {

    public interface OnSlidedListener {
        void onSlided(String str);
    }

    private final List<String> mIndexArr = new ArrayList<>();
    private OnSlidedListener mListener = null;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no character is touched, so no character is highlighted.
     */
    private int mTouchIndex = -1;
    /**
     * Used only to size the bar; once laid out, slotHeight divides the actual height instead.
     */
    private final float mLetterHeight;

    public LuIndexBannerView(Context context) {
        this(context, null);
    }

    public LuIndexBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuIndexBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mLetterHeight = textSize * 1.6f;
    }

    /**
     * Takes the index characters from the rows; the rows themselves are not kept.
     */
    public void setSelectAreaBeanList(List<LuIndexSelectModel> list) {
        mIndexArr.clear();
        for (LuIndexSelectModel model : list) {
            // Each index value must be non-empty, as charAt(0) throws on an empty string. Values
            // "Boston", "Berlin", "Cairo" give the characters B and C.
            String letter = model.getIndexValue().charAt(0) + "";
            if (!mIndexArr.contains(letter)) {
                mIndexArr.add(letter);
            }
        }
        // The wanted height depends on how many characters there are, so a new layout is needed as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnSlidedListener(OnSlidedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants 1.5 character heights in width and one per character in height, plus padding;
        // resolveSize lets the parent's constraints override this.
        int wantWidth = (int) (mLetterHeight * 1.5f) + getPaddingLeft() + getPaddingRight();
        int wantHeight = (int) (mLetterHeight * mIndexArr.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    /**
     * Height of one character's slot; the characters share the view's height evenly.
     */
    private float slotHeight() {
        if (mIndexArr.isEmpty()) {
            return mLetterHeight;
        }
        // Height 520 with 10 px padding at top and bottom and 20 characters gives slots of 25 px.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mIndexArr.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = slotHeight();
        float x = getWidth() / 2f;
        for (int i = 0; i < mIndexArr.size(); i++) {
            mPaint.setColor(ContextCompat.getColor(getContext(),
                    i == mTouchIndex ? R.color.theamHighlightColor : R.color.generalDetailTextColor));
            float center = getPaddingTop() + slot * i + slot / 2;
            // Subtracting half of descent plus ascent moves the baseline so the glyph is centered
            // vertically in its slot.
            canvas.drawText(mIndexArr.get(i), x, center - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexArr.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // With 10 px top padding and 25 px slots, a touch at y = 60 maps to slot 2; the
                // clamp maps touches above or below the bar to the first or last character.
                int index = (int) ((event.getY() - getPaddingTop()) / slotHeight());
                index = Math.max(0, Math.min(mIndexArr.size() - 1, index));
                // Reported once per character, not on every move inside it.
                if (index != mTouchIndex) {
                    mTouchIndex = index;
                    if (mListener != null) {
                        mListener.onSlided(mIndexArr.get(index));
                    }
                    invalidate();
                }
            }
            // Consuming the down event keeps the move events coming to this view for the rest of
            // the gesture.
            return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchIndex = -1;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, go to the default View handling.
        return super.onTouchEvent(event);
    }
}
