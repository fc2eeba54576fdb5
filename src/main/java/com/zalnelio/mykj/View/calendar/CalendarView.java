/*
 * Displays a month grid: a header row of seven weekday labels above rows of seven day cells. The
 * grid is built once when the view is constructed and then refilled in place.
 * FirstDateOfMonthCalendar is the shared cursor: navigation sets it to the 1st of the target
 * month, UpdateStartDateForMonth moves it back to the week start, and updateCalendar walks forward
 * one day per cell, flagging today, holidays and recorded days. Cell clicks and programmatic
 * selection leave only the chosen cell selected and report its date to the optional
 * UpdateCalendarInterface, which also hears about month changes.
 */
package com.zalnelio.mykj.View.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {
	/**
	 * Start time in milliseconds for the first month shown; -1 means the current time. It is read
	 * only by getCalendarStartDate during construction, so it must be set before the view is
	 * created.
	 */
	public static long defaultTime = -1;

	/**
	 * Days to flag for one month: nMonth is 1-based, matching the iMonth + 1 test in
	 * updateCalendar, and nDayBits holds day-of-month numbers looked up with contains.
	 */
	public class RecordTimeInfo {
		public int nYear;
		public int nMonth;

		public List<Integer> nDayBits;

		/**
		 * Navigation calls this so flags from the previous month are not carried over; the list is
		 * cleared in place, so the same list object stays in use.
		 */
		public void init() {
			this.nYear = 0;
			this.nMonth = 0;
			this.nDayBits.clear();
		}

		public RecordTimeInfo() {
			nDayBits = new ArrayList<>();
		}
	}

	private Context mContext = null;
	/**
	 * Every day cell in row order; updateCalendar gives consecutive dates in this order, so a
	 * cell's index equals its days since the grid start.
	 */
	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();
	/**
	 * After UpdateStartDateForMonth runs, this holds the date of the first grid cell, which can be
	 * a day of the previous month rather than the 1st.
	 */
	private Calendar FirstDateOfMonthCalendar = Calendar.getInstance(); // 当前月份第一天
	/**
	 * Refreshed only in getCalendarStartDate and setTodayViewItem, so the today highlight uses the
	 * date taken then.
	 */
	private Calendar ToadyCalendar = Calendar.getInstance(); // 系统当前时间
	private Calendar MainCalendar = Calendar.getInstance();
	private Calendar SelectedCalendar = Calendar.getInstance();
	private LinearLayout layContent = null;
	private int iFirstDayOfWeek = Calendar.SUNDAY; // 周头从星期几开始
	/**
	 * 0-based like Calendar.MONTH; getCurrentMonth and the listener calls add 1.
	 */
	private int iMonthViewCurrentMonth = 0; // 当前面板月
	private int iMonthViewCurrentYear = 0; // 当前面板年
	private int iDayCellSize = 110;

	public RecordTimeInfo mRecordTimeInfo = new RecordTimeInfo();
	private UpdateCalendarInterface mUpdateCalendar = null;

	/**
	 * Shared by every cell: copies the clicked date into SelectedCalendar, deselects the other
	 * cells, then reports the date with a 1-based month and the cell's record value.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell item) {
			SelectedCalendar.setTimeInMillis(item.getDate().getTimeInMillis());

			for (DateWidgetDayCell cell : days) {
				if (cell.equals(item)) {
					continue;
				} else {
					cell.setSelected(false);
				}
			}
			item.setSelected(true);

			if (mUpdateCalendar != null) {
				mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
						SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH),
						item.getRecord());
			}
		}
	};

	public CalendarView(Context context) {
		super(context);
		loadViews(context);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadViews(context);
	}

	private void loadViews(Context context) {
		mContext = context;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// E.g. a 1080 px wide screen gives 135 px cells, so a row of seven takes 945 px.
		iDayCellSize = metrics.widthPixels / 8;

		iFirstDayOfWeek = Calendar.SUNDAY;
		// The cells and layContent must exist before updateCalendar fills them below.
		addView(generateContentView());

		// getCalendarStartDate returns the object it mutates, so this assignment leaves the field
		// referring to the same calendar.
		FirstDateOfMonthCalendar = getCalendarStartDate();
		updateCalendar();
	}

	private LinearLayout createLayout(int iOrientation) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout lay = new LinearLayout(mContext);
		lay.setLayoutParams(params);
		lay.setOrientation(iOrientation);
		return lay;
	}

	private View generateContentView() {
		layContent = createLayout(LinearLayout.VERTICAL);
		generateCalendar(layContent);
		return layContent;
	}

	private void generateCalendar(LinearLayout parentView) {
		// Row count is fixed here from the month the field holds at construction; navigation
		// refills these same cells and never adds rows.
		parentView.addView(generateCalendarHeader());

		// Cleared because generateCalendarRow appends to days.
		days.clear();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
		int dayInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; e.g. a 31-day month starting on
		// Saturday gives (31 + 7 + 7) / 7 = 6, and the loop adds 7 rows, 49 cells.
		int iRowCount = (dayInMonth + dayInWeek + 7) / 7;
		for (int row = 0; row < (iRowCount + 1); row++) {
			parentView.addView(generateCalendarRow());
		}
	}

	private View generateCalendarHeader() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayHeader day = null;

		for (int day_of_week = 0; day_of_week < 7; day_of_week++) {
			day = new DateWidgetDayHeader(mContext, iDayCellSize, iDayCellSize);
			day.setData(DayStyle.getWeekDay(day_of_week, iFirstDayOfWeek));
			layRow.addView(day);
		}
		return layRow;
	}

	private View generateCalendarRow() {
		LinearLayout layRow = createLayout(LinearLayout.HORIZONTAL);
		DateWidgetDayCell day = null;
		for (int day_of_week = 0; day_of_week < 7; day_of_week++) {
			day = new DateWidgetDayCell(mContext, iDayCellSize, iDayCellSize);
			day.setItemClick(mOnDayCellClick);
			days.add(day);
			layRow.addView(day);
		}
		return layRow;
	}

	private Calendar getCalendarStartDate() {
		ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
		ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

		if (defaultTime != -1) {
			FirstDateOfMonthCalendar.setTimeInMillis(defaultTime);
		} else {
			FirstDateOfMonthCalendar.setTimeInMillis(System.currentTimeMillis());
		}

		// The 1st is set before UpdateStartDateForMonth aligns it back to the week start.
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

		UpdateStartDateForMonth();
		return FirstDateOfMonthCalendar;
	}

	public int getCurrentMonth() {
		return iMonthViewCurrentMonth + 1;
	}

	public int getCurrentYear() {
		return iMonthViewCurrentYear;
	}

	public void updateCalendar() {
		// Starts at the first grid cell and advances one day per cell, so leading and trailing
		// cells get dates from the neighbouring months.
		MainCalendar.setTimeInMillis(FirstDateOfMonthCalendar.getTimeInMillis());
		for (DateWidgetDayCell cell : days) {
			boolean bToday = false;
			int iYear = MainCalendar.get(Calendar.YEAR);
			int iMonth = MainCalendar.get(Calendar.MONTH);
			int iDay = MainCalendar.get(Calendar.DAY_OF_MONTH);
			int iWeekDay = MainCalendar.get(Calendar.DAY_OF_WEEK);
			if (ToadyCalendar.get(Calendar.YEAR) == iYear && ToadyCalendar.get(Calendar.MONTH) == iMonth
					&& ToadyCalendar.get(Calendar.DAY_OF_MONTH) == iDay) {
				bToday = true;
			}

			boolean bHoliday = true;
			// Weekends and January 1 count as holidays; every other date does not.
			if ((iMonth + 1) == 1 && (iDay == 1)) {
				bHoliday = true;
			} else if ((iWeekDay == Calendar.SATURDAY) || (iWeekDay == Calendar.SUNDAY)) {
				bHoliday = true;
			} else {
				bHoliday = false;
			}

			// Each cell's own year and month are compared, so cells from neighbouring months in
			// the grid are never flagged for the record month.
			if (iYear == mRecordTimeInfo.nYear && iMonth + 1 == mRecordTimeInfo.nMonth) {
				if (mRecordTimeInfo.nDayBits.contains(iDay)) {
					cell.setRecordDay(true);
				} else {
					cell.setRecordDay(false);
				}
			} else {
				cell.setRecordDay(false);
			}

			cell.setData(iYear, iMonth, iDay, bToday, bHoliday, iMonthViewCurrentMonth);
			MainCalendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		layContent.invalidate();
	}

	/**
	 * Records the panel month and year and formats them as yyyy-MM before shifting back to the
	 * week start, so the returned string names the month, not the grid's first date. E.g. with a
	 * Sunday start and the 1st on Wednesday (4): iDay = 4 - 1 = 3, three days back. With a Monday
	 * start, a 1st on Sunday gives -1, replaced by 6.
	 */
	public String UpdateStartDateForMonth() {
		iMonthViewCurrentMonth = FirstDateOfMonthCalendar.get(Calendar.MONTH);
		iMonthViewCurrentYear = FirstDateOfMonthCalendar.get(Calendar.YEAR);
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		String sDate = UpdateCurrentMonthDisplay();

		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		if (iStartDay == Calendar.MONDAY) {
			iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		} else if (iStartDay == Calendar.SUNDAY) {
			iDay = FirstDateOfMonthCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0) {
				iDay = 6;
			}
		}
		// Adding to DAY_OF_WEEK moves the date by whole days and can cross into the previous month
		// or year.
		FirstDateOfMonthCalendar.add(Calendar.DAY_OF_WEEK, -iDay);

		return sDate;
	}

	private String UpdateCurrentMonthDisplay() {
		// Locale.ENGLISH keeps ASCII digits whatever the device locale is.
		String stringDate = String.format(Locale.ENGLISH, "%04d-%02d", FirstDateOfMonthCalendar.get(Calendar.YEAR),
				FirstDateOfMonthCalendar.get(Calendar.MONTH) + 1);
		return stringDate;
	}

	/**
	 * Keeps the month and moves one year back. The three set calls place the calendar on the 1st
	 * of the target month, whatever grid-start date it held before.
	 */
	public String setPrevViewYearItem() {
		iMonthViewCurrentYear--;
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		// Records are cleared before the refill, so no flags from the old month appear in the new
		// grid.
		mRecordTimeInfo.init();
		String sDate = UpdateStartDateForMonth();
		updateCalendar();

		if (mUpdateCalendar != null) {
			// The listener receives a 1-based month.
			mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		}

		return sDate;
	}

	public String setPrevViewMonthItem() {
		iMonthViewCurrentMonth--;
		// Stepping back from January wraps to December of the previous year.
		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}

		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		mRecordTimeInfo.init();
		String sDate = UpdateStartDateForMonth();
		updateCalendar();

		if (mUpdateCalendar != null) {
			mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		}

		return sDate;
	}

	public String setNextViewMonthItem() {
		iMonthViewCurrentMonth++;
		// Stepping past December wraps to January of the next year.
		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}

		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		mRecordTimeInfo.init();
		String sDate = UpdateStartDateForMonth();
		updateCalendar();

		if (mUpdateCalendar != null) {
			mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		}

		return sDate;
	}

	public String setNextViewYearItem() {
		iMonthViewCurrentYear++;
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		mRecordTimeInfo.init();
		String sDate = UpdateStartDateForMonth();
		updateCalendar();

		if (mUpdateCalendar != null) {
			mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		}

		return sDate;
	}

	/**
	 * Jumps to the month holding the current time and selects today's cell. This fires selectDay
	 * before updateCalendar is reported, and unlike the other navigation methods it leaves
	 * mRecordTimeInfo as it is.
	 */
	public String setTodayViewItem() {
		ToadyCalendar.setTimeInMillis(System.currentTimeMillis());
		ToadyCalendar.setFirstDayOfWeek(iFirstDayOfWeek);
		FirstDateOfMonthCalendar.setTimeInMillis(ToadyCalendar.getTimeInMillis());
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, 1);
		FirstDateOfMonthCalendar.setFirstDayOfWeek(iFirstDayOfWeek);

		String sDate = UpdateStartDateForMonth();
		updateCalendar();

		// Passes the 0-based month, the same value updateCalendar handed to the cells.
		setInitSelectedCalender(iMonthViewCurrentYear, iMonthViewCurrentMonth, ToadyCalendar.get(Calendar.DAY_OF_MONTH));

		if (mUpdateCalendar != null) {
			mUpdateCalendar.updateCalendar(iMonthViewCurrentYear, iMonthViewCurrentMonth + 1);
		}

		return sDate;
	}

	public void setUpdateCalendarInterface(UpdateCalendarInterface calendar_interface) {
		mUpdateCalendar = calendar_interface;
	}

	/**
	 * Takes the first cell whose stored date matches; the callers here pass a 0-based month. Since
	 * the grid holds days of neighbouring months, such dates can match too. If no cell matches,
	 * the selection stays as it is and no callback fires.
	 */
	public void setInitSelectedCalender(int iYear, int iMonth, int iDay) {
		DateWidgetDayCell selectTarget = null;
		for (DateWidgetDayCell cell : days) {
			if (cell.iDateYear == iYear && cell.iDateMonth == iMonth && cell.iDateDay == iDay) {
				selectTarget = cell;
				break;
			}
		}

		if (selectTarget != null) {
			SelectedCalendar.setTimeInMillis(selectTarget.getDate().getTimeInMillis());
			for (DateWidgetDayCell cell : days) {
				if (cell.equals(selectTarget)) {
					continue;
				} else {
					cell.setSelected(false);
				}
			}
			selectTarget.setSelected(true);

			if (mUpdateCalendar != null) {
				mUpdateCalendar.selectDay(SelectedCalendar.get(Calendar.YEAR),
						SelectedCalendar.get(Calendar.MONTH) + 1, SelectedCalendar.get(Calendar.DAY_OF_MONTH),
						selectTarget.getRecord());
			}
		}
	}

	/**
	 * iMonth is 0-based. The grid start moves to the first cell of that month, and the cells are
	 * refilled before the selection search matches against the dates they hold.
	 */
	public void setCurrentDate(int iYear, int iMonth, int iDay) {
		iMonthViewCurrentMonth = iMonth;
		iMonthViewCurrentYear = iYear;

		// iDay must fall within the month: the calendar is lenient, so day 31 with February rolls
		// into March and the panel then shows March. Otherwise the day only feeds that resolution,
		// because UpdateStartDateForMonth resets it to 1.
		FirstDateOfMonthCalendar.set(Calendar.DAY_OF_MONTH, iDay);
		FirstDateOfMonthCalendar.set(Calendar.MONTH, iMonthViewCurrentMonth);
		FirstDateOfMonthCalendar.set(Calendar.YEAR, iMonthViewCurrentYear);

		UpdateStartDateForMonth();
		updateCalendar();
		setInitSelectedCalender(iYear, iMonth, iDay);
	}
}
