/*
 * Shows a bottom-sheet month calendar for picking a playback date, marking the days of the shown
 * month for which the playback center reports a valid record. The calendar starts from
 * playbackCenter's search year, month and day. The arrows step through months, and a tap on the
 * month label jumps back. When the calendar asks for another month, the code fetches that month's
 * record info from playbackCenter and refreshes the marked days on the UI thread. Picking a day
 * hands a yyyy-MM-dd string to the callback and closes the sheet.
 */
package com.zalnelio.mykj.View.liteos;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zalnelio.mykj.DataCenter.liteos.LuLiteosPlaybackCenter;
import com.zalnelio.mykj.R;
import com.zalnelio.mykj.Tools.DateUtil;
import com.zalnelio.mykj.Tools.LuUtils;
import com.zalnelio.mykj.View.LuDialog;
import com.zalnelio.mykj.View.calendar.CalendarView;
import com.zalnelio.mykj.View.calendar.UpdateCalendarInterface;

public class LuLiteosCalendarPopupView
{
    /**
     * Receives the chosen day as a zero-padded yyyy-MM-dd string, for example 2024-03-07.
     */
    public interface LuLiteosCalendarPopupViewCallback { void didSelectDate(String selectDate); }
    LuLiteosCalendarPopupViewCallback mInterface;
    Activity mActivity;

    private BottomSheetDialog bottomSheetDialog;
    private Context m_context;

    TextView tv_date;

    public LuLiteosCalendarPopupView(Context context, Activity activity, final LuLiteosPlaybackCenter playbackCenter, LuLiteosCalendarPopupViewCallback callback)
    {
        m_context = context;
        mActivity = activity;
        mInterface = callback;

        // Sets the static default time on CalendarView to 01:01:01 on the center's current date,
        // so curDateStr must be in yyyy-MM-dd form to match the parse pattern.
        CalendarView.defaultTime = DateUtil.parseStrToDate(playbackCenter.curDateStr + " 01:01:01", "yyyy-MM-dd HH:mm:ss").getTime();

        this.bottomSheetDialog = LuUtils.onCreateBottomDialog(context, R.layout.view_liteos_calendar_popup, true);
        bottomSheetDialog.setCancelable(true);

        final BottomSheetBehavior behavior = bottomSheetDialog.getBehavior();
        behavior.setHideable(false);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                // Every drag is turned back into the collapsed state, and with hiding disabled the
                // sheet cannot be swiped away; it closes by cancel or by the dismiss in selectDay.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
            }
        });

        final CalendarView calendarView = bottomSheetDialog.findViewById(R.id.calendar_view);
        calendarView.mRecordTimeInfo.nYear = playbackCenter.searchYear;
        calendarView.mRecordTimeInfo.nMonth = playbackCenter.searchMonth;
        // Probes every day number from 1 to 31 whatever the month's length, adding the days that
        // have records to nDayBits.
        for (int day = 1; day <= 31; day++) {
            String dateStr = String.format("%04d-%02d-%02d", playbackCenter.searchYear, playbackCenter.searchMonth, day);
            if (playbackCenter.isValidForDate(dateStr)) {
                calendarView.mRecordTimeInfo.nDayBits.add(day);
            }
        }
        // The view gets the month minus one, while the record info and the label use searchMonth
        // as it is; for March 2024 it receives 2024, 2 and the day.
        calendarView.setCurrentDate(playbackCenter.searchYear, playbackCenter.searchMonth - 1, playbackCenter.searchDay);
        calendarView.updateCalendar();

        bottomSheetDialog.findViewById(R.id.iv_prev_date).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // tv_date is assigned further down, but this runs only on a click after the
                // constructor has finished, so it is set by then.
                String str = calendarView.setPrevViewMonthItem();
                tv_date.setText(str);
            }
        });

        bottomSheetDialog.findViewById(R.id.iv_next_date).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String str = calendarView.setNextViewMonthItem();
                tv_date.setText(str);
            }
        });

        tv_date = bottomSheetDialog.findViewById(R.id.tv_date);
        String dateStr = String.format("%04d-%02d", playbackCenter.searchYear, playbackCenter.searchMonth);
        tv_date.setText(dateStr);
        tv_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String str = calendarView.setTodayViewItem();
                tv_date.setText(str);
            }
        });

        calendarView.setUpdateCalendarInterface(new UpdateCalendarInterface()
        {
            @Override
            public void updateCalendar(int Year, int Month)
            {
                // Shows a loader while the month is queried by its first day: Year 2024 and Month
                // 3 give 2024-03-01, so Month is one-based here.
                LuDialog.getInstance().showLoad(m_context, null, 0, -1, null);
                String dateStr = String.format("%04d-%02d-01", Year, Month);
                playbackCenter.searchRecordInfoForMonth(dateStr, new LuLiteosPlaybackCenter.LuLiteosPlaybackCenterInterface()
                {
                    @Override
                    public void onResult(int iRet)
                    {
                        // The result may arrive off the main thread, so closing the loader and
                        // touching views are posted to the UI thread.
                        mActivity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LuDialog.getInstance().close();
                                // A non-negative result counts as success, and the days are
                                // re-probed from the center's search year and month rather than
                                // the Year and Month passed in. A negative result shows a failure
                                // toast.
                                if (iRet >= 0) {
                                    calendarView.mRecordTimeInfo.nYear = playbackCenter.searchYear;
                                    calendarView.mRecordTimeInfo.nMonth = playbackCenter.searchMonth;
                                    for (int day = 1; day <= 31; day++) {
                                        String dateStr = String.format("%04d-%02d-%02d", playbackCenter.searchYear, playbackCenter.searchMonth, day);
                                        if (playbackCenter.isValidForDate(dateStr)) {
                                            calendarView.mRecordTimeInfo.nDayBits.add(day);
                                        }
                                    }
                                    calendarView.updateCalendar();
                                } else {
                                    Toast.makeText(context, R.string.liteos_playback_load_failed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void selectDay(int Year, int Month, int Day, boolean bCur)
            {
                // bCur is not used, and the sheet is dismissed only when a callback is set, so
                // without one a tap leaves it open.
                String selectDate = String.format("%04d-%02d-%02d", Year, Month, Day);
                if (mInterface != null) {
                    mInterface.didSelectDate(selectDate);
                    bottomSheetDialog.dismiss();
                }
            }
        });

    }
}
