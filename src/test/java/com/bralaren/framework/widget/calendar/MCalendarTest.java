/*
 * Drives MCalendar inside an activity. It starts on December 2024, swipes the inner ViewPager to
 * January 2025 with a fake drag, clicks a day cell and steps back two months, checking the shown
 * grid and the order of date-change and click callbacks. The static helpers find the page the
 * pager has scrolled to, flatten its day cells row by row, and run clock-and-draw frames until
 * scrolling settles. SCalendarTest reuses cells and firstRow on its own month view.
 */
package com.bralaren.framework.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralaren.framework.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MCalendarTest {

	/** The day cells (texts) of the month page the pager shows, row by row. */
	static List<TextView> shownCells(ViewGroup pager) {
		// The shown page is the child whose left edge equals the pager's horizontal scroll offset.
		// If no child matches, the pager is still between pages and the helper fails.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewGroup page = (ViewGroup) pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX()) {
				return cells(page);
			}
		}
		throw new AssertionError("no page shown");
	}

	static List<TextView> cells(ViewGroup month) {
		List<TextView> out = new ArrayList<TextView>();
		// The last child of a month page holds the grid, and each row holds cells whose first
		// child is the day TextView. With seven cells per row, index r * 7 + c addresses row r,
		// column c.
		ViewGroup content = (ViewGroup) month.getChildAt(month.getChildCount() - 1);
		for (int r = 0; r < content.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) content.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				out.add((TextView) ((ViewGroup) row.getChildAt(c)).getChildAt(0));
			}
		}
		return out;
	}

	/** Runs the frames (clock and drawing) until the pager has settled. */
	static void settle(View root) {
		// Forty rounds of 20 ms move the main looper clock on by 800 ms. Drawing each round lets
		// the pager's scroll step forward.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
	}

	static String firstRow(List<TextView> cells) {
		StringBuilder sb = new StringBuilder();
		// Joins the first seven cells with spaces, which is the first week shown in the grid.
		for (int i = 0; i < 7; i++) {
			sb.append(cells.get(i).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void swipeMonthsAndPickADay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MCalendar calendar = new MCalendar(activity);
		activity.setContentView(calendar);
		final List<String> events = new ArrayList<String>();
		final Date[] picked = new Date[1];
		calendar.setOnCalendarDateChangedListener(new ICalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				events.add(year + "-" + month);
			}
		});
		calendar.setOnCalendarClickListener(new ICalendar.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, Date date) {
				events.add("click " + row + "," + col);
				picked[0] = date;
			}
		});
		calendar.initialize(2024, 12);
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) calendar.getChildAt(0);
		// December 2024 starts on a Sunday
		assertEquals("1 2 3 4 5 6 7", firstRow(shownCells(pager)));

		// swipe to the left: January 2025, led by the last days of December
		pager.beginFakeDrag();
		// Six drags of a tenth of the width move the page 60 percent to the left, past halfway, so
		// ending the drag settles on the next month.
		for (int i = 0; i < 6; i++) {
			pager.fakeDragBy(-pager.getWidth() / 10f);
		}
		pager.endFakeDrag();
		settle(calendar);
		assertEquals(2025, calendar.getCurrentYear());
		assertEquals(1, calendar.getCurrentMonth());
		assertEquals("29 30 31 1 2 3 4", firstRow(shownCells(pager)));

		List<TextView> cells = shownCells(pager);
		// In a week starting 29 30 31 1, cell 17 is row 2, column 3, and 17 - 3 + 1 = 15 gives the
		// 15th. The click goes to the cell's container, the TextView's parent.
		View day15 = (View) cells.get(17).getParent();
		assertEquals("15", cells.get(17).getText().toString());
		day15.performClick();
		assertNotNull(picked[0]);
		// Date(125, 0, 15) counts years from 1900 and months from 0, so it is 15 January 2025.
		assertEquals(new Date(125, 0, 15), picked[0]);

		calendar.gotoPrevMonth();
		calendar.gotoPrevMonth();
		settle(calendar);
		// November 2024 starts on a Friday
		assertEquals("27 28 29 30 31 1 2", firstRow(shownCells(pager)));
		// The events are one change for initialize, one for the swipe, the click at row 2, column
		// 3, then one change per gotoPrevMonth. Months are reported from 1.
		assertEquals("[2024-12, 2025-1, click 2,3, 2024-12, 2024-11]", events.toString());
	}
}
