package com.zalnelio.mykj.View.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * One day of the calendar grid. Days of other months are dimmed, today is drawn in the highlight
 * colour, a day with recordings gets a dot under its number, and the selected day a filled
 * circle. A tap reports the cell through OnItemClick.
 */
public class DateWidgetDayCell extends View {

    public interface OnItemClick {
        void OnClick(DateWidgetDayCell item);
    }

    /**
     * Date of the cell as set by setData; the month is 0-based like Calendar.MONTH.
     */
    public int iDateYear = 0;
    public int iDateMonth = 0;
    public int iDateDay = 0;

    private boolean bToday = false;
    private boolean bHoliday = false;
    private boolean bRecord = false;
    private int iActiveMonth = 0;

    private OnItemClick itemClick = null;
    private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Calendar mDate = Calendar.getInstance();

    public DateWidgetDayCell(Context context, int iWidth, int iHeight) {
        super(context);
        setFocusable(true);
        setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight, 1));
    }

    /**
     * iMonth and iActiveMonth are 0-based. A cell whose month differs from iActiveMonth belongs to
     * the previous or next month and is drawn dimmed.
     */
    public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday, int iActiveMonth) {
        iDateYear = iYear;
        iDateMonth = iMonth;
        iDateDay = iDay;
        this.bToday = bToday;
        this.bHoliday = bHoliday;
        this.iActiveMonth = iActiveMonth;
        invalidate();
    }

    public void setRecordDay(boolean bRecord) {
        this.bRecord = bRecord;
        invalidate();
    }

    /**
     * Whether the day has recordings, as set by setRecordDay.
     */
    public boolean getRecord() {
        return bRecord;
    }

    /**
     * The cell's date at midnight.
     */
    public Calendar getDate() {
        mDate.clear();
        mDate.set(Calendar.YEAR, iDateYear);
        mDate.set(Calendar.MONTH, iDateMonth);
        mDate.set(Calendar.DAY_OF_MONTH, iDateDay);
        return mDate;
    }

    public void setItemClick(OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (itemClick != null) {
            itemClick.OnClick(this);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) * 0.4f;
        Context context = getContext();

        if (isSelected()) {
            pt.setStyle(Paint.Style.FILL);
            pt.setColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
            canvas.drawCircle(cx, cy, radius, pt);
        } else if (bToday) {
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(2);
            pt.setColor(ContextCompat.getColor(context, R.color.theamHighlightColor));
            canvas.drawCircle(cx, cy, radius, pt);
        }

        int textColor;
        if (isSelected()) {
            textColor = ContextCompat.getColor(context, R.color.colorWhite);
        } else if (iDateMonth != iActiveMonth) {
            textColor = ContextCompat.getColor(context, R.color.disableStateColor);
        } else if (bToday || bHoliday) {
            textColor = ContextCompat.getColor(context, R.color.theamHighlightColor);
        } else {
            textColor = ContextCompat.getColor(context, R.color.generalTextColor);
        }
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(textColor);
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setTextSize(getHeight() * 0.32f);
        float y = cy - (pt.descent() + pt.ascent()) / 2;
        canvas.drawText(String.format(Locale.ENGLISH, "%d", iDateDay), cx, y, pt);

        if (bRecord) {
            pt.setColor(isSelected() ? ContextCompat.getColor(context, R.color.colorWhite)
                    : ContextCompat.getColor(context, R.color.colorRed));
            canvas.drawCircle(cx, cy + radius * 0.7f, Math.max(3, radius * 0.1f), pt);
        }
    }
}
