package com.bralaren.framework.widget.calendar;

import java.util.Date;

/**
 * Listener types of the calendars.
 */
public interface ICalendar {
	interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, Date date);
	}

	interface OnCalendarDateChangedListener {
		/**
		 * @param month 1 to 12
		 */
		void onCalendarDateChanged(int year, int month);
	}
}
