package com.zalnelio.mykj.View.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.zalnelio.mykj.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One weekday title cell above the calendar grid, showing the short weekday name of the device
 * locale. Saturday and Sunday use the highlight colour.
 */
public class DateWidgetDayHeader extends View {

    private final Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iWeekDay = -1;

    public DateWidgetDayHeader(Context context, int iWidth, int iHeight) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight, 1));
        pt.setTextAlign(Paint.Align.CENTER);
        pt.setTextSize(iHeight * 0.3f);
    }

    /**
     * iWeekDay is a Calendar weekday constant, e.g. Calendar.MONDAY.
     */
    public void setData(int iWeekDay) {
        this.iWeekDay = iWeekDay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iWeekDay < Calendar.SUNDAY || iWeekDay > Calendar.SATURDAY) {
            return;
        }
        boolean bHoliday = (iWeekDay == Calendar.SATURDAY || iWeekDay == Calendar.SUNDAY);
        pt.setColor(ContextCompat.getColor(getContext(), bHoliday ? R.color.theamHighlightColor : R.color.generalTextColor));
        String sDayName = DateFormatSymbols.getInstance().getShortWeekdays()[iWeekDay];
        float y = getHeight() / 2f - (pt.descent() + pt.ascent()) / 2;
        canvas.drawText(sDayName, getWidth() / 2f, y, pt);
    }
}
