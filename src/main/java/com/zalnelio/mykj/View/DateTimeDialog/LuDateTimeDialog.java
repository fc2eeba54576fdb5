/*
 * Builds and shows three picker dialogs made of WheelView columns: a full date and time, a month,
 * week-number and weekday schedule, and a plain time of day. Each method creates an AlertDialog,
 * shows it, inflates its own layout and wires OK and Cancel. It then gives every wheel an adapter
 * and a starting index taken from a DateTimeVO. OK turns wheel indices back into numbers and hands
 * them to a LuDateTimeDialogInterface before dismissing, while Cancel only dismisses. Each method
 * returns the dialog it created, even when setup fails partway.
 */
package com.zalnelio.mykj.View.DateTimeDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zalnelio.mykj.R;

import java.util.List;

public class LuDateTimeDialog {

    /**
     * Receives the picked values; what each slot means depends on which dialog sends it, and slots
     * a dialog has no wheel for arrive as 0.
     */
    public interface LuDateTimeDialogInterface{
        public void didSelectDateTime(int year,int month,int day,int hour,int minute,int second);
    }

    /**
     * Shows a year, month, day, hour and minute picker seeded from dateTimeVO; its seconds are not
     * read, and the callback always gets 0 seconds.
     */
    public static AlertDialog dialogDateTime(final Context context, DateTimeVO dateTimeVO, final LuDateTimeDialogInterface callback){

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            // The title feature is requested before show(), since window features cannot be
            // requested once content has been added.
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // show() comes before setContentView below, because showing runs the dialog's own
            // setup, which would otherwise replace the custom layout.
            dlg.show();

            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_datetime_handler_dialog, null, false);

            final WheelView date_year = contentView.findViewById(R.id.date_year);
            final WheelView date_month =  contentView.findViewById(R.id.date_month);
            final WheelView date_day =  contentView.findViewById(R.id.date_day);
            final WheelView date_hour =  contentView.findViewById(R.id.date_hour);
            final WheelView date_minute =  contentView.findViewById(R.id.date_minute);

            Button btn_ok =  contentView.findViewById(R.id.btn_ok);
            Button btn_cancel =  contentView.findViewById(R.id.btn_cancel);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wheel indices are offsets from each adapter's start, so year index 24 gives
                    // 2024 and month index 0 gives 1 (January); hour and minute wheels start at 0
                    // and need no offset.
                    int year = date_year.getCurrentItem() + 2000;
                    int month = date_month.getCurrentItem() + 1;
                    int day = date_day.getCurrentItem() + 1;
                    int hour = date_hour.getCurrentItem();
                    int minute = date_minute.getCurrentItem();

                    callback.didSelectDateTime(year,month,day,hour,minute,0);
                    dlg.dismiss();


                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });

            // 101 entries, 2000 through 2100; a stored year of 2024 selects index 24, and the OK
            // handler adds the 2000 back.
            DateNumericAdapter dateNumericAdapter1 = new DateNumericAdapter(context,2000, 2100);
            date_year.setViewAdapter(dateNumericAdapter1);
            date_year.setCurrentItem(dateTimeVO.getYear() - 2000);
            date_year.setCyclic(true);

            DateNumericAdapter dateNumericAdapter2 = new DateNumericAdapter(context,1, 12);
            date_month.setViewAdapter(dateNumericAdapter2);
            date_month.setCurrentItem(dateTimeVO.getMonth() - 1);
            date_month.setCyclic(true);

            // The day wheel always holds 1 to 31, whatever month is selected; a stored day 15 maps
            // to index 14.
            DateNumericAdapter dateNumericAdapter3 = new DateNumericAdapter(context,1, 31);
            date_day.setViewAdapter(dateNumericAdapter3);
            date_day.setCurrentItem(dateTimeVO.getDay() - 1);
            date_day.setCyclic(true);

            DateNumericAdapter dateNumericAdapter4 = new DateNumericAdapter(context,0, 23);
            date_hour.setViewAdapter(dateNumericAdapter4);
            date_hour.setCurrentItem(dateTimeVO.getHour());
            date_hour.setCyclic(true);

            DateNumericAdapter dateNumericAdapter5 = new DateNumericAdapter(context,0, 59);
            date_minute.setViewAdapter(dateNumericAdapter5);
            date_minute.setCurrentItem(dateTimeVO.getMinute());
            date_minute.setCyclic(true);

            // The inflated layout becomes the dialog's content only after all wheels are set; any
            // exception above is printed and the dialog is still returned, possibly without this
            // layout.
            dlg.setContentView(contentView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dlg;
    }

    /**
     * Shows a six-wheel schedule picker whose items come from the supplied string lists, one list
     * per wheel. dateTimeVO fields are reused with other meanings: its year seeds the month wheel
     * (minus 1), its month the week-number wheel and its day the weekday wheel.
     */
    public static AlertDialog dialogWeek(final Context context, DateTimeVO dateTimeVO,List<String> monthArray,List<String> weekNumArray,List<String> weekArray,List<String> hourArray,List<String> minuteArray,List<String> secondArray, final LuDateTimeDialogInterface callback){

        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.show();

            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_week_handler_dialog, null, false);

            final WheelView date_month = contentView.findViewById(R.id.date_month);
            final WheelView date_week_number =  contentView.findViewById(R.id.date_week_number);
            final WheelView date_week =  contentView.findViewById(R.id.date_week);
            final WheelView date_hour =  contentView.findViewById(R.id.date_hour);
            final WheelView date_minute =  contentView.findViewById(R.id.date_minute);
            final WheelView date_second =  contentView.findViewById(R.id.date_second);

            Button btn_ok =  contentView.findViewById(R.id.btn_ok);
            Button btn_cancel =  contentView.findViewById(R.id.btn_cancel);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the month becomes a 1-based number; the other five values are raw wheel
                    // indices, not the strings shown, so the caller maps them back to its lists.
                    // They arrive in the callback's year, month, day, hour, minute and second
                    // slots in that order.
                    int month = date_month.getCurrentItem() + 1;
                    int weekNum = date_week_number.getCurrentItem();
                    int week = date_week.getCurrentItem();
                    int hour = date_hour.getCurrentItem();
                    int minute = date_minute.getCurrentItem();
                    int second = date_second.getCurrentItem();

                    callback.didSelectDateTime(month,weekNum,week,hour,minute,second);
                    dlg.dismiss();


                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });


            LuWheelAdapter wheelAdapter1 = new LuWheelAdapter(context,monthArray);
            date_month.setViewAdapter(wheelAdapter1);
            // The year field carries a 1-based month here, so a stored 3 selects index 2, matching
            // the +1 applied on OK.
            date_month.setCurrentItem(dateTimeVO.getYear() - 1);
            date_month.setCyclic(true);

            LuWheelAdapter wheelAdapter2 = new LuWheelAdapter(context,weekNumArray);
            date_week_number.setViewAdapter(wheelAdapter2);
            // Week number, weekday, hour, minute and second are stored as indices already and pass
            // through unchanged.
            date_week_number.setCurrentItem(dateTimeVO.getMonth());
            date_week_number.setCyclic(true);

            LuWheelAdapter wheelAdapter3 = new LuWheelAdapter(context,weekArray);
            date_week.setViewAdapter(wheelAdapter3);
            date_week.setCurrentItem(dateTimeVO.getDay());
            date_week.setCyclic(true);

            LuWheelAdapter wheelAdapter4 = new LuWheelAdapter(context,hourArray);
            date_hour.setViewAdapter(wheelAdapter4);
            date_hour.setCurrentItem(dateTimeVO.getHour());
            date_hour.setCyclic(true);

            LuWheelAdapter wheelAdapter5 = new LuWheelAdapter(context,minuteArray);
            date_minute.setViewAdapter(wheelAdapter5);
            date_minute.setCurrentItem(dateTimeVO.getMinute());
            date_minute.setCyclic(true);

            LuWheelAdapter wheelAdapter6 = new LuWheelAdapter(context,secondArray);
            date_second.setViewAdapter(wheelAdapter6);
            date_second.setCurrentItem(dateTimeVO.getSecond());
            date_second.setCyclic(true);

            dlg.setContentView(contentView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dlg;
    }

    /**
     * Shows only hour, minute and second wheels, seeded from the matching dateTimeVO fields.
     */
    public static AlertDialog dialogTime(final Context context, DateTimeVO dateTimeVO, final LuDateTimeDialogInterface callback){
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        try {
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlg.show();

            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_time_handler_dialog, null, false);

            final WheelView date_hour =  contentView.findViewById(R.id.date_hour);
            final WheelView date_minute =  contentView.findViewById(R.id.date_minute);
            final WheelView date_second =  contentView.findViewById(R.id.date_second);

            Button btn_ok =  contentView.findViewById(R.id.btn_ok);
            Button btn_cancel =  contentView.findViewById(R.id.btn_cancel);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int hour = date_hour.getCurrentItem();
                    int minute = date_minute.getCurrentItem();
                    int second = date_second.getCurrentItem();

                    // Each wheel starts at 0, so its index is the value itself; 0 fills the unused
                    // date slots.
                    callback.didSelectDateTime(0,0,0,hour,minute,second);
                    dlg.dismiss();


                }
            });
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
            // 24 hour entries and 60 each for minutes and seconds, the same ranges as the hour and
            // minute wheels of dialogDateTime.
            DateNumericAdapter dateNumericAdapter4 = new DateNumericAdapter(context,0, 23);
            date_hour.setViewAdapter(dateNumericAdapter4);
            date_hour.setCurrentItem(dateTimeVO.getHour());
            date_hour.setCyclic(true);

            DateNumericAdapter dateNumericAdapter5 = new DateNumericAdapter(context,0, 59);
            date_minute.setViewAdapter(dateNumericAdapter5);
            date_minute.setCurrentItem(dateTimeVO.getMinute());
            date_minute.setCyclic(true);

            DateNumericAdapter dateNumericAdapter6 = new DateNumericAdapter(context,0, 59);
            date_second.setViewAdapter(dateNumericAdapter6);
            date_second.setCurrentItem(dateTimeVO.getSecond());
            date_second.setCyclic(true);

            dlg.setContentView(contentView);
        }catch (Exception e){
            e.printStackTrace();
        }

        return dlg;
    }

}
