/*
 * Lays out a month calendar as a vertical stack: a row of seven weekday headings, an optional
 * separator line, and a 6×7 grid of day cells. setDate, the month-step methods and setToday store
 * a year, month or selected day and then call fillContent. fillContent rewrites every cell's text,
 * colours and backing Date from those fields. A click on a cell finds its row and column from its
 * place in the view tree, selects that day and notifies the listener. Cells are located by child
 * index, so the order in which the title, separator and grid are added must match the lookups in
 * getDateView and getDateTextView.
 */
package com.bralaren.framework.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaren.framework.utils.UnitUtils;
import com.bralaren.framework.widget.base.MLinearLayout;

import java.util.Calendar;
import java.util.Date;

public class SCalendar extends MLinearLayout {

	private final static int ROWS_COUNT = 6;
	private final static int COLS_COUNT = 7;

	/**
	 * Backing date for each grid cell, indexed [row][column]; fillContent writes it and the click
	 * handler reads it, so it must cover the same 6×7 shape as the grid.
	 */
	private Date[][] dates;
	/**
	 * Day drawn with the selection colours; starts as the current moment and is replaced when a
	 * day cell is clicked or setToday is called.
	 */
	private Date today;

	private int borderPadding;
	private int titleColor;
	private int titleFontSize;
	private String[] titleTexts;
	private boolean separatorShow;
	private int separatorColor;
	private int separatorHeight;
	private int contentColor;
	private int contentFontSize;
	private boolean lastMonthShow;
	private int lastMonthColor;
	private int weekendColor;
	private int selectDayBgColor;
	private int selectDayBgResId;
	private int selectDayFgColor;

	/**
	 * Full year and a 1-based month (1–12); fillContent converts them to the Date class's
	 * 1900-offset year and 0-based month.
	 */
	private int mYear;
	private int mMonth;

	private ICalendar.OnCalendarClickListener onCalendarClickListener;

	public SCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCalendar(Context context) {
		super(context);
	}

	@Override
	protected void initializeView(Context context) {
		super.initializeView(context);

		titleFontSize = UnitUtils.dip2pix(getContext(), titleFontSize);
		contentFontSize = UnitUtils.dip2pix(getContext(), contentFontSize);

		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		initVariable();
		borderPadding = UnitUtils.dip2pix(getContext(), borderPadding);
		weekendColor = Color.RED;
		this.setPadding(borderPadding, borderPadding, borderPadding,
				borderPadding);

		// Adds the children in a fixed order: title at index 0, separator at index 1 only when
		// shown, then the grid; getDateView relies on this order.
		createTitle();
		createSeparator();
		createContent();
	}

	private void initVariable() {
		dates = new Date[ROWS_COUNT][COLS_COUNT];
		today = new Date();

		borderPadding = 10;
		titleColor = Color.BLACK;
		titleFontSize = 18;
		titleTexts = new String[] { "日", "一", "二", "三", "四", "五", "六", };
		separatorShow = true;
		separatorColor = Color.GRAY;
		separatorHeight = 1;
		contentColor = Color.BLACK;
		contentFontSize = 18;
		lastMonthShow = true;
		lastMonthColor = Color.GRAY;
		weekendColor = Color.GREEN;
		selectDayBgColor = Color.BLUE;
		selectDayBgResId = 0;
		selectDayFgColor = Color.WHITE;
	}

	private void createTitle() {
		LinearLayout title = new LinearLayout(getContext());
		title.setOrientation(LinearLayout.HORIZONTAL);
		// Weights split the height between the heading row (0.9) and the grid (7), giving each of
		// the six grid rows roughly the height of one heading row.
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 0.9f));
		addView(title);

		for (int i = 0; i < COLS_COUNT; i++) {
			TextView view = new TextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LayoutParams.MATCH_PARENT, 1f);
			params.gravity = Gravity.CENTER;
			view.setLayoutParams(params);
			view.setGravity(Gravity.CENTER);

			view.setText(getTitleTexts()[i]);
			view.setTextSize(getTitleFontSize());

			int color = getTitleColor();
			// Columns 0 and 6 are the weekend columns because the heading row starts on Sunday; a
			// weekend colour of 0 turns this tinting off.
			if ((getWeekendColor() != 0) && (i == 0 || i == COLS_COUNT - 1)) {
				color = getWeekendColor();
			}
			view.setTextColor(color);

			title.addView(view);
		}
	}

	/**
	 * Reuses the seven heading TextViews created by createTitle, so it needs at least seven
	 * entries in titleTexts and the heading row at child 0.
	 */
	private void refreshTitle() {
		LinearLayout title = (LinearLayout) this.getChildAt(0);

		for (int i = 0; i < COLS_COUNT; i++) {
			TextView view = (TextView) title.getChildAt(i);

			view.setText(getTitleTexts()[i]);
			view.setTextSize(getTitleFontSize());

			int color = getTitleColor();
			if ((getWeekendColor() != 0) && (i == 0 || i == COLS_COUNT - 1)) {
				color = getWeekendColor();
			}
			view.setTextColor(color);
		}
	}

	private void createSeparator() {
		if (isSeparatorShow()) {
			View sep = new View(getContext());
			sep.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, getSeparatorHeight()));
			sep.setBackgroundColor(getSeparatorColor());
			addView(sep);
		}
	}

	private void createContent() {
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0, 7f));
		addView(content);

		for (int i = 0; i < ROWS_COUNT; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1f));
			content.addView(row);

			for (int j = 0; j < COLS_COUNT; j++) {
				RelativeLayout col = new RelativeLayout(getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, LayoutParams.WRAP_CONTENT, 1f);
				col.setLayoutParams(params);
				row.addView(col);

				col.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Finds the clicked cell's column from its position in its row, then the
						// row from the row's position in the grid.
						ViewGroup parent = (ViewGroup) v.getParent();

						int col = 0;
						for (int i2 = 0; i2 < parent.getChildCount(); i2++) {
							if (v.equals(parent.getChildAt(i2))) {
								col = i2;
								break;
							}
						}
						ViewGroup pparent = (ViewGroup) parent.getParent();
						int row = 0;
						for (int i2 = 0; i2 < pparent.getChildCount(); i2++) {
							if (parent.equals(pparent.getChildAt(i2))) {
								row = i2;
								break;
							}
						}

						TextView tvdate = getDateTextView(row, col);

						// A cell with no TextView yet (no fill so far) or with blank text, for
						// example an adjacent-month day when lastMonthShow is false, ignores the
						// click.
						if (tvdate != null
								&& !TextUtils.isEmpty(tvdate.getText())) {
							// Refills the grid with the new selection before the listener runs, so
							// the listener sees the updated highlight.
							setToday(dates[row][col]);

							if (onCalendarClickListener != null)
								onCalendarClickListener.onCalendarClick(row,
										col, dates[row][col]);
						}
					}
				});
			}
		}
	}

	private void fillContent() {

		// The deprecated Date constructor takes year − 1900 and a 0-based month, so mMonth 3 in
		// 2024 becomes Date(124, 2, 1), which is 1 March 2024.
		Date calendarday = new Date(mYear - 1900, mMonth - 1, 1);
		// getDay returns 0 for Sunday through 6 for Saturday, which is also the column of the
		// month's first day.
		int weekday = calendarday.getDay();

		int day = 1;
		int lastDay = getDateNum(calendarday.getYear(), calendarday.getMonth());
		int nextMonthDay = 1;

		for (int i = 0; i < ROWS_COUNT; i++) {
			for (int j = 0; j < COLS_COUNT; j++) {
				// Runs once, at cell [0][0], when the month does not start on a Sunday; it fills
				// the leading cells of row 0 with the tail of the previous month.
				if (i == 0 && j == 0 && weekday != 0) {
					int year = (calendarday.getMonth() == 0 ? calendarday
							.getYear() - 1 : calendarday.getYear());
					int month = (calendarday.getMonth() == 0 ? 11
							: calendarday.getMonth() - 1);
					// Example: for March 2024, weekday is 5 and February has 29 days, so
					// firstShowDay is 29 − 5 + 1 = 25 and cells 0–4 show 25 to 29.
					int firstShowDay = getDateNum(year, month) - weekday + 1;

					for (int k = 0; k < weekday; k++) {
						int lastMonthDay = firstShowDay + k;

						RelativeLayout group = getDateView(0, k);
						group.setGravity(Gravity.CENTER);
						TextView view;
						if (group.getChildCount() > 0) {
							view = (TextView) group.getChildAt(0);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							view = new TextView(getContext());
							view.setTextSize(getContentFontSize());
							view.setLayoutParams(params);
							view.setGravity(Gravity.CENTER);
							group.addView(view);
						}
						if (isLastMonthShow())
							view.setText(Integer.toString(lastMonthDay));
						else
							view.setText(null);
						view.setTextColor(getLastMonthColor());
						view.setBackgroundColor(Color.TRANSPARENT);

						dates[0][k] = new Date(year, month, lastMonthDay);
					}

					// skip the cells of the first row already filled with the previous month
					j = weekday - 1;

					// After the loop increments j, filling resumes at column weekday, which holds
					// day 1; for March 2024 that is column 5.
					continue;
				}

				RelativeLayout group = getDateView(i, j);
				group.setGravity(Gravity.CENTER);
				TextView view;
				if (group.getChildCount() > 0) {
					view = (TextView) group.getChildAt(0);
				} else {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					view = new TextView(getContext());
					view.setLayoutParams(params);
					view.setGravity(Gravity.CENTER);
					group.addView(view);
				}
				view.setTextSize(getContentFontSize());

				// Days past the month's end spill into the next month; for March 2024 the 5
				// leading days plus 31 days fill 36 cells, leaving 6 for April 1–6.
				if (day <= lastDay) {
					dates[i][j] = new Date(calendarday.getYear(),
							calendarday.getMonth(), day);

					view.setText(Integer.toString(day));
					// The selected day is highlighted only when its day, month and year all match
					// the month being shown.
					if (getToday().getDate() == day
							&& getToday().getMonth() == calendarday.getMonth()
							&& getToday().getYear() == calendarday.getYear()) {
						view.setTextColor(getSelectDayFgColor());

						// A non-zero background resource takes precedence over the plain selection
						// colour.
						if (getSelectDayBgResId() != 0) {
							view.setBackgroundResource(getSelectDayBgResId());
						} else {
							view.setBackgroundColor(getSelectDayBgColor());
						}
					} else {
						int color = getContentColor();
						if ((getWeekendColor() != 0)
								&& (j == 0 || j == COLS_COUNT - 1)) {
							color = getWeekendColor();
						}
						view.setTextColor(color);

						view.setBackgroundColor(Color.TRANSPARENT);
					}

					day++;
				} else {
					Date curDate;
					// December wraps to January of the following year; both values stay in Date's
					// offset form.
					if (calendarday.getMonth() == 11) {
						curDate = new Date(calendarday.getYear() + 1, 0,
								nextMonthDay);
					} else {
						curDate = new Date(calendarday.getYear(),
								calendarday.getMonth() + 1, nextMonthDay);
					}
					dates[i][j] = curDate;

					// Shares the previous-month flag and colour, so leading and trailing cells are
					// shown or hidden together.
					if (isLastMonthShow())
						view.setText(Integer.toString(nextMonthDay));
					else
						view.setText(null);
					view.setTextColor(getLastMonthColor());
					view.setBackgroundColor(Color.TRANSPARENT);

					nextMonthDay++;
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private int getDateNum(int year, int month) {
		Calendar time = Calendar.getInstance();
		// Clearing the calendar first resets the day and time fields, so only the year and month
		// set below decide the result.
		time.clear();
		time.set(Calendar.YEAR, year + 1900);
		time.set(Calendar.MONTH, month);
		return time.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Assumes separatorShow still matches whether a separator was added at creation, since that
	 * decides whether the grid is child 1 or child 2.
	 */
	private RelativeLayout getDateView(int row, int col) {
		int i = 0;
		if (isSeparatorShow())
			i++;

		LinearLayout content = (LinearLayout) getChildAt(i + 1);
		LinearLayout rowView = (LinearLayout) content.getChildAt(row);
		return (RelativeLayout) rowView.getChildAt(col);
	}

	/**
	 * Returns null when the cell has no TextView yet, which the click handler treats as an empty
	 * cell.
	 */
	private TextView getDateTextView(int row, int col) {
		int i = 0;
		if (isSeparatorShow())
			i++;

		LinearLayout content = (LinearLayout) getChildAt(i + 1);
		LinearLayout rowView = (LinearLayout) content.getChildAt(row);
		RelativeLayout viewLayout = (RelativeLayout) rowView.getChildAt(col);

		return (viewLayout != null && viewLayout.getChildCount() > 0) ? ((TextView) viewLayout
				.getChildAt(0)) : null;
	}

	/**
	 * Shows the current month; getMonth is 0-based, hence the +1 to fit setDate's 1-based month.
	 */
	public void setDate() {
		int year = (new Date().getYear() + 1900);
		int month = (new Date().getMonth() + 1);

		setDate(year, month);
	}

	/**
	 * Expects a full year and a month from 1 to 12.
	 */
	public void setDate(int year, int month) {
		mYear = year;
		mMonth = month;

		fillContent();
	}

	public Date getToday() {
		return today;
	}

	/**
	 * Refills using the stored mYear and mMonth, so a month should already have been set through
	 * setDate.
	 */
	public void setToday(Date d) {
		today = d;

		fillContent();
	}

	/**
	 * Stepping back from January moves to December of the previous year.
	 */
	public void gotoPrevMonth() {
		if (mMonth == 1) {
			mYear--;
			mMonth = 12;
		} else {
			mMonth--;
		}
		fillContent();
	}

	/**
	 * Stepping forward from December moves to January of the next year.
	 */
	public void gotoNextMonth() {
		if (mMonth == 12) {
			mYear++;
			mMonth = 1;
		} else {
			mMonth++;
		}
		fillContent();
	}

	public void setOnCalendarClickListener(
			ICalendar.OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	/**
	 * Applies the value directly as pixels, while the default padding at construction is converted
	 * from dip first.
	 */
	public void setBorderPadding(int padding) {
		borderPadding = padding;

		this.setPadding(borderPadding, borderPadding, borderPadding,
				borderPadding);
	}

	public int getTitleColor() {
		return titleColor;
	}

	/**
	 * Heading setters that call refreshTitle take effect at once; the content and selection
	 * setters take effect only on the next fillContent.
	 */
	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;

		refreshTitle();
	}

	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;

		refreshTitle();
	}

	public String[] getTitleTexts() {
		return titleTexts;
	}

	public void setTitleTexts(String[] titleTexts) {
		this.titleTexts = titleTexts;

		refreshTitle();
	}

	public boolean isSeparatorShow() {
		return separatorShow;
	}

	/**
	 * Only changes the flag; no separator view is added or removed, and the flag is read by the
	 * grid lookups.
	 */
	public void setSeparatorShow(boolean separatorShow) {
		this.separatorShow = separatorShow;
	}

	public int getSeparatorColor() {
		return separatorColor;
	}

	public void setSeparatorColor(int separatorColor) {
		this.separatorColor = separatorColor;
	}

	public int getSeparatorHeight() {
		return separatorHeight;
	}

	public void setSeparatorHeight(int separatorHeight) {
		this.separatorHeight = separatorHeight;
	}

	public int getContentColor() {
		return contentColor;
	}

	public void setContentColor(int contentColor) {
		this.contentColor = contentColor;
	}

	public int getContentFontSize() {
		return contentFontSize;
	}

	public void setContentFontSize(int contentFontSize) {
		this.contentFontSize = contentFontSize;
	}

	public boolean isLastMonthShow() {
		return lastMonthShow;
	}

	public void setLastMonthShow(boolean lastMonthShow) {
		this.lastMonthShow = lastMonthShow;
	}

	public int getLastMonthColor() {
		return lastMonthColor;
	}

	public void setLastMonthColor(int lastMonthColor) {
		this.lastMonthColor = lastMonthColor;
	}

	public int getWeekendColor() {
		return weekendColor;
	}

	public void setWeekendColor(int weekendColor) {
		// Also applies to the Sunday and Saturday grid columns, but only from the next
		// fillContent.
		this.weekendColor = weekendColor;

		refreshTitle();
	}

	public int getSelectDayBgColor() {
		return selectDayBgColor;
	}

	public void setSelectDayBgColor(int selectDayBgColor) {
		this.selectDayBgColor = selectDayBgColor;
	}

	public int getSelectDayBgResId() {
		return selectDayBgResId;
	}

	public void setSelectDayBgResId(int selectDayBgResId) {
		this.selectDayBgResId = selectDayBgResId;
	}

	public int getSelectDayFgColor() {
		return selectDayFgColor;
	}

	public void setSelectDayFgColor(int selectDayFgColor) {
		this.selectDayFgColor = selectDayFgColor;
	}

}
