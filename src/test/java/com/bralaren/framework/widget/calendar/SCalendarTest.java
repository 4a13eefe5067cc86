/*
 * Checks SCalendar, which moves between months by method calls rather than by swiping. Its own
 * children form the month grid that MCalendarTest.cells reads, and clicking a cell reports that
 * cell's date and marks the cell as selected.
 */
package com.bralaren.framework.widget.calendar;

import static com.bralaren.framework.widget.calendar.MCalendarTest.cells;
import static com.bralaren.framework.widget.calendar.MCalendarTest.firstRow;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SCalendarTest {

	@Test
	public void stepsMonthsAndPicksDays() {
		SCalendar calendar = new SCalendar(RuntimeEnvironment.getApplication());
		final List<Date> picked = new ArrayList<Date>();
		calendar.setOnCalendarClickListener(new ICalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, Date date) {
				picked.add(date);
			}
		});
		calendar.setDate(2024, 12);
		assertEquals("1 2 3 4 5 6 7", firstRow(cells(calendar)));

		calendar.gotoNextMonth();
		List<TextView> cells = cells(calendar);
		assertEquals("29 30 31 1 2 3 4", firstRow(cells));
		// the 15th is picked and shown as the selected day
		((View) cells.get(17).getParent()).performClick();
		// The picked day's text turns white to mark the selection.
		assertEquals(Color.WHITE, cells.get(17).getCurrentTextColor());
		// a trailing day of February
		assertEquals("1", cells.get(34).getText().toString());
		((View) cells.get(34).getParent()).performClick();
		// Cell 34 is 34 - 3 + 1 = 32 days counted from 1 January, which is 1 February. A click on
		// a trailing day reports that day's own date, with years counted from 1900 and months from
		// 0.
		assertEquals("[" + new Date(125, 0, 15) + ", " + new Date(125, 1, 1) + "]", picked.toString());

		calendar.gotoPrevMonth();
		calendar.gotoPrevMonth();
		assertEquals("27 28 29 30 31 1 2", firstRow(cells(calendar)));
	}
}
