/*
 * Turns touch drags and flings into changes of currentItem and draws the rows around it. Finger
 * moves go to doScroll, which adds to scrollingOffset and steps currentItem through
 * changeCurrentItem each time a whole row is passed. Flings and settling animations run in a
 * Scroller whose positions computeScroll turns into deltas from lastScrollY and also passes to
 * doScroll. When the motion ends, justify animates the leftover offset to the nearest row. Adapter
 * changes reach the view through dataObserver, which re-measures and redraws.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;
import com.zalnelio.mykj.View.calendar.OnWheelChangedListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical picker wheel. Items come from a WheelViewAdapter; the centre row is the current item.
 * Dragging or flinging moves the current item one row at a time, and each change is reported to
 * the changing listeners with the old and new item index. A cyclic wheel wraps from the last item
 * to the first; otherwise it stops at both ends. The label is drawn to the right of the centre
 * item.
 */
public class WheelView extends View {

    /**
     * Rows the measured height asks for; onMeasure wants five row heights plus the vertical
     * padding.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter = null;
    /**
     * Index into the adapter's items; only changeCurrentItem assigns it.
     */
    private int currentItem = 0;
    private boolean isCyclic = false;
    private String label = null;

    /**
     * Called in the order they were added, each time changeCurrentItem moves to a different item.
     */
    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    private Paint itemPaint;
    private Paint centerPaint;
    private Paint labelPaint;
    private Paint linePaint;
    /**
     * Row height in pixels, 2.2 times the 18sp text size, e.g. 54 px text on a density-3 screen
     * gives 118; it sets row spacing, measured size and the scroll step.
     */
    private int itemHeight;

    /**
     * Pixels the rows are moved from their resting place; positive moves them down, towards
     * earlier items. Stays within one row height.
     */
    private int scrollingOffset = 0;
    /**
     * Y of the last touch applied; it advances only by the whole pixels used, so fractions carry
     * over to the next move.
     */
    private float lastTouchY;
    /**
     * Scroller Y already passed to doScroll; set to 0 before each fling or startScroll, since both
     * start from 0.
     */
    private int lastScrollY;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    /**
     * Registered in setViewAdapter; onChanged re-measures because the count or the widest item may
     * have changed.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    /**
     * Shared by the three constructors; sizes follow the user's font scale through the sp unit.
     */
    private void initData(Context context) {
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        itemHeight = (int) (textSize * 2.2f);

        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(ContextCompat.getColor(context, R.color.generalDetailTextColor));

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The centre row's text is drawn 10% larger than the others.
        centerPaint.setTextSize(textSize * 1.1f);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.theamHighlightColor));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(textSize * 0.8f);
        labelPaint.setColor(ContextCompat.getColor(context, R.color.theamHighlightColor));

        linePaint = new Paint();
        linePaint.setColor(ContextCompat.getColor(context, R.color.generalDetailTextColor));
        linePaint.setStrokeWidth(1);

        scroller = new Scroller(context);
        // Release speed in pixels per second above which onTouchEvent flings instead of settling.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Moves dataObserver from the old adapter to the new one and clears the offset so the new rows
     * start at rest.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the items wraps on a cyclic wheel (-1 gives the last item) and is ignored
     * otherwise. Listeners hear of the change only when the item really changes.
     */
    public void setCurrentItem(int index) {
        // Stops a running fling or settle so computeScroll cannot move the wheel off the chosen
        // item.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        int count = itemsCount();
        // With no items the index is ignored and currentItem is left as it is.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into range, e.g. with 10 items -1 gives 9 and 23 gives 3.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At least two characters are allowed for, even for single-digit items.
        int maxLength = viewAdapter == null ? 2 : Math.max(viewAdapter.getMaximumLength(), 2);
        // Item texts are numbers or short words, so the width of "0" per character is enough.
        float textWidth = centerPaint.measureText("0") * Math.min(maxLength, 12);
        if (label != null) {
            // Room for the label on both sides keeps the item text centred with the label at its
            // right.
            textWidth += labelPaint.measureText(label) * 2 + itemHeight / 4;
        }
        // One extra row height of width as margin around the text.
        int wantWidth = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int wantHeight = itemHeight * DEF_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        int centerY = getHeight() / 2;
        int centerX = getWidth() / 2;

        // Two lines frame the centre row, drawn even when there are no items.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (count == 0) {
            return;
        }

        // Rows drawn on each side of the centre, one more than fit, so rows sliding in at the
        // edges show; e.g. height 590 and row 118 give 590/118/2+1 = 3, so i runs -3..3.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = viewAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            // Negative i rows sit above the centre; the whole set moves by scrollingOffset while
            // dragging.
            float rowCenter = centerY + i * itemHeight + scrollingOffset;
            // The centre paint goes by i, so it stays on currentItem's row while that row is
            // dragged off the centre.
            boolean isCenter = (i == 0);
            Paint paint = isCenter ? centerPaint : itemPaint;
            // Rows fade with their distance from the centre.
            float distance = Math.abs(rowCenter - centerY) / (float) (itemHeight * (half + 1));
            // Alpha never drops below 0.15 of full; e.g. half 3, row 118, a row 236 px away gives
            // 236/472 = 0.5, alpha 127.
            paint.setAlpha((int) (255 * Math.max(0.15f, 1 - distance)));
            // Moves the baseline so the text's glyphs are centred vertically on rowCenter.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
            if (isCenter && label != null) {
                float x = centerX + paint.measureText(text) / 2 + itemHeight / 8f;
                canvas.drawText(label, x, baseline, labelPaint);
            }
        }
        // Drawing leaves the shared paints at the last row's alpha; resetting them keeps the next
        // draw starting from full.
        centerPaint.setAlpha(255);
        itemPaint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed but ignored while disabled or without items.
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a fling where it is; the leftover offset is settled on release.
                scroller.forceFinished(true);
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                // Truncated to whole pixels, e.g. a 3.7 px move applies 3 and leaves 0.7 for the
                // next event.
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    lastTouchY += delta;
                    doScroll(delta);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                // The tracker lives for one gesture; the next event obtains a new one.
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // Unbounded fling from 0; the ends are enforced by doScroll, and a positive
                    // velocity (finger moving down) brings earlier items to the centre.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    postInvalidateOnAnimation();
                } else {
                    // A slow release only snaps to the nearest row.
                    justify();
                }
            }
            break;
        }
        return true;
    }

    /**
     * Moves the rows by delta pixels, stepping the current item once per whole row passed.
     */
    private void doScroll(int delta) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        scrollingOffset += delta;
        // Whole rows passed, truncated towards zero, e.g. row 100 and offset 180 give 1 step, so
        // currentItem - 1 becomes current and 80 px remain.
        int steps = scrollingOffset / itemHeight;
        int pos = currentItem - steps;
        if (!isCyclic) {
            if (pos < 0) {
                // At the first item no step is taken and the offset is clamped to 0 below.
                steps = currentItem;
                pos = 0;
            } else if (pos >= count) {
                // Negative steps that land exactly on the last item.
                steps = currentItem - count + 1;
                pos = count - 1;
            }
        }
        // Listeners run inside changeCurrentItem and may call setCurrentItem, which zeroes
        // scrollingOffset; the saved value keeps the drag's remainder.
        int offset = scrollingOffset;
        changeCurrentItem(pos);
        scrollingOffset = offset - steps * itemHeight;
        if (!isCyclic) {
            // The ends do not move past the centre row.
            if (currentItem == 0 && scrollingOffset > 0) {
                scrollingOffset = 0;
            }
            if (currentItem == count - 1 && scrollingOffset < 0) {
                scrollingOffset = 0;
            }
        }
        invalidate();
    }

    /**
     * Settles on the row nearest to the centre.
     */
    private void justify() {
        int target;
        if (scrollingOffset > itemHeight / 2) {
            // Past half a row the wheel finishes the row, e.g. row 100 and offset 70 give +30, so
            // doScroll steps one item back; offset 20 gives -20 back to rest.
            target = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            target = -itemHeight - scrollingOffset;
        } else {
            target = -scrollingOffset;
        }
        if (target == 0) {
            return;
        }
        lastScrollY = 0;
        // A 200 ms settle whose steps arrive through computeScroll.
        scroller.startScroll(0, 0, 0, target, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // The Scroller gives absolute positions; doScroll needs the change since the last
            // frame.
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0) {
                doScroll(delta);
            }
            if (scroller.isFinished() || y == scroller.getFinalY()) {
                scroller.forceFinished(true);
                // After a fling the wheel settles on a row; after a settle justify finds target 0
                // and the chain ends.
                justify();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }
}
