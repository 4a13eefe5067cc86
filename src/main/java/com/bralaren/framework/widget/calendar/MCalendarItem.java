/*
 * Builds and fills one month's grid: a weekday header row, an optional separator line, and a block
 * of six rows of seven day cells. The layout is built once, on the first setDate, using the owning
 * MCalendar's settings. fillContent then writes a day number into each cell and stores the
 * matching Date in dates: first the previous month's trailing days, then this month, then the next
 * month's leading days. Cells are found by child index, so the header, separator and content order
 * must stay as built. A click works out its row and column from the view tree and reports the
 * stored Date.
 */
package com.bralaren.framework.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaren.framework.widget.base.MLinearLayout;

import java.util.Calendar;
import java.util.Date;

public class MCalendarItem extends MLinearLayout {
	protected MCalendar mCalendar;
	protected boolean mInitialized;
	protected int mYear;
	protected int mMonth;
	/**
	 * 42 cells cover any month: a 31-day month starting on Saturday needs 6 + 31 = 37 cells, which
	 * spans six rows.
	 */
	protected int ROWS_COUNT = 6;
	protected int COLS_COUNT = 7;
	/**
	 * Sized from the row and column counts at field init, so the array and the counts must change
	 * together.
	 */
	protected Date[][] dates = new Date[ROWS_COUNT][COLS_COUNT];
	protected ICalendar.OnCalendarClickListener onCalendarClickListener;

	public MCalendarItem(Context context) {
		super(context);
	}

	public void setContainer(MCalendar calendar) {
		mCalendar = calendar;
	}

	public void setOnCalendarClickListener(ICalendar.OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	@Override
	protected void initializeView(Context context) {
		super.initializeView(context);
		this.setOrientation(VERTICAL);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Needs setContainer() first, because every settings read goes through mCalendar.
	 */
	public void initialize() {
		if (!mInitialized) {
			mInitialized = true;
			int padding = mCalendar.getBorderPadding();
			setPadding(padding, padding, padding, padding);
			this.createTitle();
			this.createSeparator();
			this.createContent();
		}
	}

	public void setDate(int year, int month) {
		// Builds the layout before the first fill so that fillContent finds its cells.
		this.initialize();
		mYear = year;
		mMonth = month;
		this.fillContent();
	}

	public int getYear() {
		return mYear;
	}

	public int getMonth() {
		return mMonth;
	}

	public void refreshDate() {
		this.fillContent();
	}

	protected void createTitle() {
		LinearLayout title = new LinearLayout(getContext());
		title.setOrientation(HORIZONTAL);
		// Height weights of 0.9 for the header and 7 for the content split the space left after
		// the fixed-height separator.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 0.9f);
		title.setLayoutParams(params);
		this.addView(title);
		for (int i = 0; i < COLS_COUNT; i++) {
			TextView view = new TextView(getContext());
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			p1.gravity = Gravity.CENTER;
			view.setLayoutParams(p1);
			view.setGravity(Gravity.CENTER);
			view.setText(mCalendar.getTitleTexts()[i]);
			view.setTextSize(mCalendar.getTitleFontSize());
			int color = mCalendar.getTitleColor();
			if (mCalendar.getWeekendTitleColor() != 0) {
				// Columns 0 and 6 are Sunday and Saturday, since the grid follows Date.getDay
				// order.
				if (i == 0 || i == COLS_COUNT - 1) {
					color = mCalendar.getWeekendTitleColor();
				}
			}
			view.setTextColor(color);
			title.addView(view);
		}
	}

	protected void createSeparator() {
		if (mCalendar.isSeparatorShow()) {
			View sep = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mCalendar.getSeparatorHeight());
			sep.setLayoutParams(params);
			sep.setBackgroundColor(mCalendar.getSeparatorColor());
			this.addView(sep);
		}
	}

	protected void createContent() {
		LinearLayout content = new LinearLayout(getContext());
		content.setOrientation(VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 7);
		content.setLayoutParams(params);
		this.addView(content);
		for (int i = 0; i < ROWS_COUNT; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			row.setLayoutParams(params1);
			content.addView(row);
			for (int j = 0; j < COLS_COUNT; j++) {
				RelativeLayout col = new RelativeLayout(getContext());
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
				col.setLayoutParams(params2);
				row.addView(col);
				// Each cell gets its own listener, which finds its column as its index in the row
				// and its row as the row's index in the content block.
				col.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewGroup parent = (ViewGroup) v.getParent();
						int col = 0, row = 0, i;
						for (i = 0; i < parent.getChildCount(); i++) {
							if (v.equals(parent.getChildAt(i))) {
								col = i;
								break;
							}
						}
						ViewGroup pparent = (ViewGroup) parent.getParent();
						for (i = 0; i < pparent.getChildCount(); i++) {
							if (parent.equals(pparent.getChildAt(i))) {
								row = i;
								break;
							}
						}
						TextView tvdate = getDateTextView(row, col);
						if (tvdate != null) {
							// Empty text marks an adjacent-month day hidden by isLastMonthShow
							// being false, so clicks on it are ignored.
							if (!TextUtils.isEmpty(tvdate.getText())) {
								if (onCalendarClickListener != null) {
									onCalendarClickListener.onCalendarClick(row, col, MCalendarItem.this.dates[row][col]);
								}
							}
						}
					}
				});
			}
		}
	}

	protected void fillContent() {
		try {
			@SuppressWarnings("deprecation")
			Date calendarday = new Date(mYear - 1900, mMonth - 1, 1);
			int weekday = calendarday.getDay();
			int day = 1;
			// Length of the shown month; getDateNum takes the same minus-1900 year and 0-based
			// month as Date.
			int date = getDateNum(calendarday.getYear(), calendarday.getMonth());
			int nextmonthdate = 1;
			for (int i = 0; i < ROWS_COUNT; i++) {
				for (int j = 0; j < COLS_COUNT; j++) {
					// Only the first cell fills the leading days, all at once; when the month
					// starts on Sunday (weekday 0), there are none.
					if (i == 0 && j == 0 && weekday != 0) {
						// January wraps back to December of the previous year.
						int prevmonth = calendarday.getMonth() == 0 ? 11 : calendarday.getMonth() - 1;
						int prevyear = calendarday.getMonth() == 0 ? calendarday.getYear() - 1 : calendarday.getYear();
						int prevdate = getDateNum(prevyear, prevmonth);
						// Example: the 1st is a Wednesday (weekday 3) and the previous month has
						// 30 days, so startdate = 28 and columns 0-2 get 28, 29 and 30.
						int startdate = prevdate - weekday + 1;
						for (int w = 0; w < weekday; w++) {
							int prevdaydate = startdate + w;
							dates[0][w] = new Date(prevyear, prevmonth, prevdaydate);
							TextView tvLunar;
							RelativeLayout group = getDateView(0, w);
							group.setGravity(Gravity.CENTER);
							if (group.getChildCount() > 0) {
								tvLunar = (TextView) group.getChildAt(0);
							} else {
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
								tvLunar = new TextView(getContext());
								// The text size is set only when the view is created here; the
								// other branch sets it on every fill.
								tvLunar.setTextSize(mCalendar.getContentFontSize());
								tvLunar.setLayoutParams(params);
								tvLunar.setGravity(Gravity.CENTER);
								group.addView(tvLunar);
							}
							if (mCalendar.isLastMonthShow()) {
								tvLunar.setText(Integer.toString(prevdaydate));
							} else {
								tvLunar.setText(null);
							}
							if (isFlagDay(dates[0][w])) {
								tvLunar.setBackgroundResource(mCalendar.getFlagDayBgResId());
								tvLunar.setTextColor(mCalendar.getFlagDayFgColor());
								if (mCalendar.getFlagDayFontBold()) {
									tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								} else {
									tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
								}
							} else {
								tvLunar.setBackgroundColor(Color.TRANSPARENT);
								tvLunar.setTextColor(mCalendar.getLastMonthColor());
								tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
							}
						}
						// Jumps past the filled columns; the loop's j++ then resumes at column
						// weekday with day 1.
						j = weekday - 1;
					} else {
						TextView tvLunar;
						RelativeLayout group = getDateView(i, j);
						group.setGravity(Gravity.CENTER);
						if (group.getChildCount() > 0) {
							tvLunar = (TextView) group.getChildAt(0);
						} else {
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							tvLunar = new TextView(getContext());
							tvLunar.setLayoutParams(params);
							tvLunar.setGravity(Gravity.CENTER);
							group.addView(tvLunar);
						}
						tvLunar.setTextSize(mCalendar.getContentFontSize());
						// This month is used up, so the remaining cells count up from 1 in the
						// next month, with December wrapping to January of the next year.
						if (day > date) {
							if (calendarday.getMonth() == 11) {
								dates[i][j] = new Date(calendarday.getYear() + 1, 0, nextmonthdate);
							} else {
								dates[i][j] = new Date(calendarday.getYear(), calendarday.getMonth() + 1, nextmonthdate);
							}
							// Next-month days reuse the last-month visibility flag and color.
							if (mCalendar.isLastMonthShow()) {
								tvLunar.setText(Integer.toString(nextmonthdate));
							} else {
								tvLunar.setText(null);
							}
							if (isFlagDay(dates[i][j])) {
								tvLunar.setBackgroundResource(mCalendar.getFlagDayBgResId());
								tvLunar.setTextColor(mCalendar.getFlagDayFgColor());
								if (mCalendar.getFlagDayFontBold()) {
									tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
								} else {
									tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
								}
							} else {
								tvLunar.setBackgroundColor(Color.TRANSPARENT);
								tvLunar.setTextColor(mCalendar.getLastMonthColor());
								tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
							}
							nextmonthdate++;
						} else {
							dates[i][j] = new Date(calendarday.getYear(), calendarday.getMonth(), day);
							tvLunar.setText(Integer.toString(day));
							//判断是否当前日期
							if (mCalendar.getToday().getDate() == day
									&& mCalendar.getToday().getMonth() == calendarday.getMonth()
									&& mCalendar.getToday().getYear() == calendarday.getYear()) {
								// Today's cell takes the select style and skips the flag check, so
								// a flagged today shows as selected. Only current-month cells can
								// be highlighted this way.
								if (mCalendar.getSelectDayBgResId() != 0) {
									tvLunar.setBackgroundResource(mCalendar.getSelectDayBgResId());
								} else {
									tvLunar.setBackgroundColor(mCalendar.getSelectDayBgColor());
								}
								tvLunar.setTextColor(mCalendar.getSelectDayFgColor());
								tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
							} else {
								// The weekend color overrides the content color unless it is 0;
								// the flag style below wins over both.
								int color = mCalendar.getContentColor();
								if (mCalendar.getWeekendColor() != 0) {
									if (j == 0 || j == COLS_COUNT - 1) {
										color = mCalendar.getWeekendColor();
									}
								}
								if (isFlagDay(dates[i][j])) {
									tvLunar.setBackgroundResource(mCalendar.getFlagDayBgResId());
									tvLunar.setTextColor(mCalendar.getFlagDayFgColor());
									if (mCalendar.getFlagDayFontBold()) {
										tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
									} else {
										tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
									}
								} else {
									tvLunar.setBackgroundColor(Color.TRANSPARENT);
									tvLunar.setTextColor(color);
									tvLunar.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
								}
							}
							day++;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception stops the fill; it is printed, and the cells not yet reached keep
			// their old contents.
			e.printStackTrace();
		}
	}

	protected int getDateNum(int year, int month) {
		Calendar time = Calendar.getInstance();
		// Clearing first stops leftover fields such as the current day from rolling the month over
		// before the maximum is read.
		time.clear();
		time.set(Calendar.YEAR, year + 1900);
		time.set(Calendar.MONTH, month);// month为0-11
		// Example: year 100 becomes 2000 and month 1 is February, so the result is 29.
		return time.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	protected RelativeLayout getDateView(int row, int col) {
		// Child 0 is the header, child 1 is the separator when shown, and the content block
		// follows, so it sits at index 2 or 1.
		int index = mCalendar.isSeparatorShow() ? 1 : 0;
		index += 1;
		return (RelativeLayout) ((LinearLayout) ((LinearLayout) this.getChildAt(index)).getChildAt(row)).getChildAt(col);
	}

	protected TextView getDateTextView(int row, int col) {
		int index = mCalendar.isSeparatorShow() ? 1 : 0;
		index += 1;
		RelativeLayout viewLayout = (RelativeLayout) ((LinearLayout) ((LinearLayout) this.getChildAt(index)).getChildAt(row)).getChildAt(col);
		if (viewLayout != null) {
			// A cell has no TextView until its first fill, and then this returns null.
			if (viewLayout.getChildCount() > 0) {
				return (TextView) viewLayout.getChildAt(0);
			}
		}
		return null;
	}

	/**
	 * Matches on year, month and day only, skipping null entries; each call scans the whole list.
	 */
	protected boolean isFlagDay(Date date) {
		if (mCalendar.getDayFlags() != null) {
			for (int i = 0; i < mCalendar.getDayFlags().size(); i++) {
				Date d = mCalendar.getDayFlags().get(i);
				if (d != null) {
					if (d.getYear() == date.getYear()
							&& d.getMonth() == date.getMonth()
							&& d.getDate() == date.getDate()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
