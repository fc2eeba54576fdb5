/*
 * Builds a centered dialog with two rows of cyclic wheels (year, month, day, hour and minute), one
 * row for a start moment and one for an end moment. The Builder takes both moments as "yyyy-MM-dd
 * HH:mm" strings, reads their digits at fixed positions to preselect each wheel, and on confirm
 * formats the wheel positions back into the same layout. The new pair goes to the
 * LuSearchTimeDialogCallback, if one was given, and the dialog closes. Cancel, back or a touch
 * outside closes it without a callback.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zalnelio.mykj.R;

import java.util.Locale;

public class LuSearchDateTimeDialog extends Dialog {

    public LuSearchDateTimeDialog(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    /**
     * Builder.create uses this constructor with R.style.MyDialogStyle.
     */
    public LuSearchDateTimeDialog(Context context, int theme) {
        super(context, theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    /**
     * Holds the context, the optional callback and the two time strings. create parses startTime
     * and endTime, and only the four-argument constructor sets them, so it must be used before
     * create.
     */
    public static class Builder {

        private Context m_context;

        private LuSearchTimeDialogCallback mInterface = null;

        /**
         * Confirm overwrites these with the chosen values, so a later create on the same Builder
         * preselects the last confirmed pair.
         */
        String startTime;
        String endTime;

        public Builder(Context context) {
            this.m_context = context;
        }

        public Builder(Context context, final String start, final String end,
                        LuSearchTimeDialogCallback callback) {
            m_context = context;
            mInterface = callback;
            startTime = start;
            endTime = end;
        }

        /**
         * Inflates the layout and preselects the ten wheels from the stored strings. It wires
         * cancel and confirm to the dialog it returns, then sizes and centers the window. The
         * dialog is not shown here.
         */
        public LuSearchDateTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LuSearchDateTimeDialog dialog = new LuSearchDateTimeDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_search_date_time, null);
            final WheelView date_year = layout.findViewById(R.id.date_year);
            final WheelView date_month = layout.findViewById(R.id.date_month);
            final WheelView date_day = layout.findViewById(R.id.date_day);
            final WheelView date_hour = layout.findViewById(R.id.date_hour);
            final WheelView date_minute = layout.findViewById(R.id.date_minute);
            final WheelView end_date_year = layout.findViewById(R.id.end_date_year);
            final WheelView end_date_month = layout.findViewById(R.id.end_date_month);
            final WheelView end_date_day = layout.findViewById(R.id.end_date_day);
            final WheelView end_date_hour = layout.findViewById(R.id.end_date_hour);
            final WheelView end_date_minute = layout.findViewById(R.id.end_date_minute);

            // Years 2000 to 2100 map to items 0 to 100 by subtracting 2000: a year of 2031 selects
            // item 31, and confirm adds 2000 back.
            DateNumericAdapter year_numeric_adapter = new DateNumericAdapter(m_context, 2000, 2100);
            date_year.setViewAdapter(year_numeric_adapter);
            date_year.setCurrentItem(Integer.parseInt(startTime.substring(0, 4)) - 2000);
            date_year.setCyclic(true);
            DateNumericAdapter months_numeric_adapter = new DateNumericAdapter(m_context, 1, 12);
            date_month.setViewAdapter(months_numeric_adapter);
            // Characters 5 and 6 hold the month. Items start at 0 for month 1, so "03" selects
            // item 2.
            date_month.setCurrentItem(Integer.parseInt(startTime.substring(5, 7)) - 1);
            date_month.setCyclic(true);
            DateNumericAdapter days_numeric_adapter = new DateNumericAdapter(m_context, 1, 31);
            date_day.setViewAdapter(days_numeric_adapter);
            // The day wheel offers 1 to 31 for every month and reads characters 8 and 9, again
            // offset by one.
            date_day.setCurrentItem(Integer.parseInt(startTime.substring(8, 10)) - 1);
            date_day.setCyclic(true);
            DateNumericAdapter hour_numeric_adapter = new DateNumericAdapter(m_context, 0, 23);
            date_hour.setViewAdapter(hour_numeric_adapter);
            // Hours (characters 11 and 12) and minutes (characters 14 and 15) start at 0, so the
            // parsed number is the item index itself.
            date_hour.setCurrentItem(Integer.parseInt(startTime.substring(11, 13)));
            date_hour.setCyclic(true);
            DateNumericAdapter minute_numeric_adapter = new DateNumericAdapter(m_context, 0, 59);
            date_minute.setViewAdapter(minute_numeric_adapter);
            date_minute.setCurrentItem(Integer.parseInt(startTime.substring(14, 16)));
            date_minute.setCyclic(true);
            // 结束时间
            DateNumericAdapter end_year_numeric_adapter = new DateNumericAdapter(m_context, 2000, 2100);
            // The end row repeats the start row's ranges, offsets and character positions, but
            // reads endTime.
            end_date_year.setViewAdapter(end_year_numeric_adapter);
            end_date_year.setCurrentItem(Integer.parseInt(endTime.substring(0, 4))-2000);
            end_date_year.setCyclic(true);
            DateNumericAdapter end_months_numeric_adapter = new DateNumericAdapter(m_context, 1, 12);
            end_date_month.setViewAdapter(end_months_numeric_adapter);
            end_date_month.setCurrentItem(Integer.parseInt(endTime.substring(5, 7)) - 1);
            end_date_month.setCyclic(true);
            DateNumericAdapter end_days_numeric_adapter = new DateNumericAdapter(m_context, 1, 31);
            end_date_day.setViewAdapter(end_days_numeric_adapter);
            end_date_day.setCurrentItem(Integer.parseInt(endTime.substring(8, 10)) - 1 );
            end_date_day.setCyclic(true);
            DateNumericAdapter end_hour_numeric_adapter = new DateNumericAdapter(m_context, 0, 23);
            end_date_hour.setViewAdapter(end_hour_numeric_adapter);
            end_date_hour.setCurrentItem(Integer.parseInt(endTime.substring(11, 13)));
            end_date_hour.setCyclic(true);
            DateNumericAdapter end_minute_numeric_adapter = new DateNumericAdapter(m_context, 0, 59);
            end_date_minute.setViewAdapter(end_minute_numeric_adapter);
            end_date_minute.setCurrentItem(Integer.parseInt(endTime.substring(14, 16)));
            end_date_minute.setCyclic(true);

            // Cancel dismisses without the callback and leaves startTime and endTime unchanged.
            layout.findViewById(R.id.cancel_button).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            layout.findViewById(R.id.confirm_button).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Locale.ENGLISH keeps the digits ASCII and zero-padded, so the result
                            // has the same character positions that create parses. Items 31, 2, 4,
                            // 8 and 30 give "2031-03-05 08:30".
                            startTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                                    date_year.getCurrentItem() + 2000,
                                    date_month.getCurrentItem() + 1,
                                    date_day.getCurrentItem() + 1,
                                    date_hour.getCurrentItem(),
                                    date_minute.getCurrentItem());
                            endTime = String.format(Locale.ENGLISH, "%04d-%02d-%02d %02d:%02d",
                                    end_date_year.getCurrentItem() + 2000,
                                    end_date_month.getCurrentItem() + 1,
                                    end_date_day.getCurrentItem() + 1,
                                    end_date_hour.getCurrentItem(),
                                    end_date_minute.getCurrentItem());
                            // The callback is optional. When it is null, the confirmed values stay
                            // only in the Builder's fields.
                            if (mInterface != null) {
                                mInterface.willSelectTime(startTime, endTime);
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            // Touching outside or pressing back cancels the dialog, which, like the cancel button,
            // skips the callback.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            // Centering here replaces the right gravity set in the constructor, and the window
            // wraps its content.
            w.setGravity(Gravity.CENTER);
            w.setAttributes(lp);

            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }
    }

    /**
     * Receives the confirmed start and end in the same "yyyy-MM-dd HH:mm" layout the Builder took
     * in. Only the confirm button calls it.
     */
    public interface LuSearchTimeDialogCallback {
        void willSelectTime(String start, String end);
    }
}
