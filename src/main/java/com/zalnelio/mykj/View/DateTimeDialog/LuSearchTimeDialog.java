/*
 * Works like the date-time dialog but shows only hour and minute wheels for a start and an end
 * time of day. The Builder takes both times as "HH:mm" strings and preselects the wheels from
 * fixed character positions. On confirm it formats the wheel positions back to "HH:mm" and passes
 * the pair to the optional callback before dismissing. Cancel, back or a touch outside dismisses
 * without a callback.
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

public class LuSearchTimeDialog extends Dialog {

    public LuSearchTimeDialog(Context context) {
        super(context);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public LuSearchTimeDialog(Context context, int theme) {
        super(context, theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public static class Builder {

        private Context m_context;

        private LuSearchTimeDialogCallback mInterface = null;

        /**
         * These are "HH:mm" strings that create must have. Only the four-argument constructor sets
         * them, and confirm overwrites them.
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
         * Inflates the layout and preselects the four wheels. It attaches cancel and confirm
         * handlers, then centers the window and returns the dialog unshown.
         */
        public LuSearchTimeDialog create() {
            LayoutInflater inflater = (LayoutInflater) m_context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final LuSearchTimeDialog dialog = new LuSearchTimeDialog(m_context, R.style.MyDialogStyle);
            View layout = inflater.inflate(R.layout.dialog_search_time, null);
            final WheelView date_hour = layout.findViewById(R.id.date_hour);
            final WheelView date_minute = layout.findViewById(R.id.date_minute);
            final WheelView end_date_hour = layout.findViewById(R.id.end_date_hour);
            final WheelView end_date_minute = layout.findViewById(R.id.end_date_minute);

            DateNumericAdapter hour_numeric_adapter = new DateNumericAdapter(m_context, 0, 23);
            date_hour.setViewAdapter(hour_numeric_adapter);
            // Hours sit in characters 0 and 1 and minutes in 3 and 4. Both wheels start at 0, so
            // "07:45" selects items 7 and 45 directly.
            date_hour.setCurrentItem(Integer.parseInt(startTime.substring(0, 2)));
            date_hour.setCyclic(true);
            DateNumericAdapter minute_numeric_adapter = new DateNumericAdapter(m_context, 0, 59);
            date_minute.setViewAdapter(minute_numeric_adapter);
            date_minute.setCurrentItem(Integer.parseInt(startTime.substring(3, 5)));
            date_minute.setCyclic(true);
            // 结束时间
            DateNumericAdapter end_hour_numeric_adapter = new DateNumericAdapter(m_context, 0, 24);
            end_date_hour.setViewAdapter(end_hour_numeric_adapter);
            end_date_hour.setCurrentItem(Integer.parseInt(endTime.substring(0, 2)));
            end_date_hour.setCyclic(true);
            DateNumericAdapter end_minute_numeric_adapter = new DateNumericAdapter(m_context, 0, 59);
            end_date_minute.setViewAdapter(end_minute_numeric_adapter);
            end_date_minute.setCurrentItem(Integer.parseInt(endTime.substring(3, 5)));
            end_date_minute.setCyclic(true);

            // Cancel dismisses without the callback and leaves the stored times as they were.
            layout.findViewById(R.id.cancel_button).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            layout.findViewById(R.id.confirm_button).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Item indexes are the hour and minute values, zero-padded with ASCII
                            // digits: items 7 and 45 give "07:45".
                            startTime = String.format(Locale.ENGLISH, "%02d:%02d",
                                    date_hour.getCurrentItem(), date_minute.getCurrentItem());
                            endTime = String.format(Locale.ENGLISH, "%02d:%02d",
                                    end_date_hour.getCurrentItem(), end_date_minute.getCurrentItem());
                            // The callback is skipped when none was given, so the result then
                            // lives only in the Builder's fields.
                            if (mInterface != null) {
                                mInterface.willSelectTime(startTime, endTime);
                            }
                            dialog.dismiss();
                        }
                    });
            dialog.addContentView(layout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            dialog.setContentView(layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            lp.width = LayoutParams.WRAP_CONTENT;
            lp.height = LayoutParams.WRAP_CONTENT;
            // Center gravity here replaces the right gravity from the constructor, with the window
            // sized to its content.
            w.setGravity(Gravity.CENTER);
            w.setAttributes(lp);

            return dialog;
        }

        public Builder setContentView(View v) {
            return this;
        }
    }

    /**
     * Receives the confirmed start and end as "HH:mm" strings. It is called only from the confirm
     * button.
     */
    public interface LuSearchTimeDialogCallback {
        void willSelectTime(String start, String end);
    }
}
