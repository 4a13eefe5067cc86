/*
 * Shows a month calendar that pages sideways, one ViewPager page per month from 1970 through 30
 * years past the current year. Page position and date convert both ways as position = (year -
 * 1970) * 12 + month - 1. A small ring of MCalendarItem views is reused: position modulo the ring
 * size picks a view, which is then pointed at that page's year and month. The style fields here
 * are read by each item when it builds or fills its grid. Item clicks pass through an internal
 * listener, which can move "today" before forwarding, and page changes report the new year and
 * month.
 */
package com.bralaren.framework.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralaren.framework.utils.UnitUtils;
import com.bralaren.framework.widget.base.MRelativeLayout;
import com.bralaren.framework.widget.viewpager.PagerAdapter;
import com.bralaren.framework.widget.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.Date;

/**
 * 日历
 * 用法
 * <com.bralaren.framework.widget.calendar.MCalendar
 *		android:id="@+id/mCalendar1"
 *		android:layout_width="match_parent"
 *		android:layout_height="match_parent" />
 */
public class MCalendar extends MRelativeLayout {
	/**
	 * Year of page 0; every position-to-date conversion offsets from it.
	 */
	protected static final int YEAR_FROM = 1970;
	/**
	 * Static and overwritten in initializeView, so every constructed calendar writes the one value
	 * all instances share.
	 */
	protected static int YEAR_TO = 2050;
	protected ViewPager mViewPager;
	protected MCalendarItem[] mViews;
	/**
	 * Ring size for reusable page views; positions that differ by a multiple of this share one
	 * view.
	 */
	protected int mViewCount = 3;
	protected boolean mInitialized;
	/**
	 * Day drawn with the select style; only year, month and day are compared, so the time part is
	 * ignored.
	 */
	protected Date today = new Date();
	protected boolean mSetTodayOnClicked;
	protected ICalendar.OnCalendarClickListener onCalendarClickListener;
	protected ICalendar.OnCalendarDateChangedListener onCalendarDateChangedListener;
	/**
	 * Days drawn with the flag style; null flags nothing.
	 */
	protected ArrayList<Date> mDayFlags;
	/**
	 * Given in dip and converted to pixels once in initializeView; a value passed to the setter
	 * later is used as is, with no conversion.
	 */
	protected int borderPadding = 10;
	protected int titleColor = Color.BLACK;
	protected int titleFontSize = 18;
	/**
	 * Header texts, Sunday first, matching Date.getDay where 0 is Sunday; the array needs at least
	 * seven entries because the item reads one per column.
	 */
	protected String[] titleTexts = new String[]{"日", "一", "二", "三", "四", "五", "六"};
	protected boolean separatorShow = true;
	protected int separatorColor = Color.GRAY;
	protected int separatorHeight = 1;
	protected int contentColor = Color.BLACK;
	protected int contentFontSize = 18;
	protected boolean lastMonthShow = true;
	protected int lastMonthColor = Color.GRAY;
	/**
	 * A value of 0 turns the weekend override off, and the normal title or content color is used
	 * instead.
	 */
	protected int weekendTitleColor = Color.GREEN;
	protected int weekendColor = Color.GREEN;
	protected int selectDayBgColor = Color.BLUE;
	/**
	 * 0 means no resource, so selectDayBgColor is used for the background instead.
	 */
	protected int selectDayBgResId = 0;
	protected int selectDayFgColor = Color.WHITE;
	protected int flagDayBgResId = 0;
	protected int flagDayFgColor = Color.GREEN;
	protected boolean flagDayFontBold = true;

	public MCalendar(Context context) {
		super(context);
	}

	public MCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initializeView(Context context) {
		super.initializeView(context);
		//设定到当前年份加30年
		YEAR_TO = new Date().getYear() + 1900 + 30;
		// The three size fields hold dip values until this point; after it they hold pixels.
		borderPadding = UnitUtils.dip2pix(getContext(), borderPadding);
		titleFontSize = UnitUtils.dip2pix(getContext(), titleFontSize);
		contentFontSize = UnitUtils.dip2pix(getContext(), contentFontSize);
	}

	/**
	 * 初始化日历为当前日期
	 */
	public void initialize() {
		// Date.getYear counts from 1900 and getMonth is 0-based, so both are shifted to the
		// calendar year and a 1-12 month.
		int year = new Date().getYear() + 1900;
		int month = new Date().getMonth() + 1;
		this.initialize(year, month);
	}

	/**
	 * 初始化日历
	 *
	 * @param year
	 * @param month
	 */
	public void initialize(int year, int month) {
		// Runs once; later calls with another year and month are ignored, so move with
		// gotoPrevMonth or gotoNextMonth instead.
		if (!mInitialized) {
			mInitialized = true;
			// Allocated before the adapter is set, because instantiateItem indexes this array.
			mViews = new MCalendarItem[mViewCount];
			mViewPager = new ViewPager(getContext());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this.addView(mViewPager, params);

			mViewPager.setAdapter(new TabPagerAdapter());
			mViewPager.setOnPageChangeListener(new TabPageChangeListener());
			// Example: 1970 month 1 gives position 0; 1971 month 3 gives 12 + 2 = 14.
			mViewPager.setCurrentItem((year - YEAR_FROM) * 12 + month - 1);
		}
	}

	protected int getViewPagerCount() {
		// Counts both end years in full, twelve pages each.
		return (YEAR_TO - YEAR_FROM + 1) * 12;
	}

	public Date getToday() {
		return today;
	}

	public void setToday(Date date) {
		// Items not yet filled pick up the new date on their next fill; the rest are redrawn now.
		this.today = date;
		if (mViews != null) {
			for (int i = 0; i < mViews.length; i++) {
				if (mViews[i] != null) mViews[i].refreshDate();
			}
		}
	}

	/**
	 * Needs initialize() to have run, since mViewPager is created there; the index is clamped at
	 * page 0.
	 */
	public void gotoPrevMonth() {
		int index = mViewPager.getCurrentItem() - 1;
		if (index < 0) index = 0;
		mViewPager.setCurrentItem(index);
	}

	public void gotoNextMonth() {
		int index = mViewPager.getCurrentItem() + 1;
		// Clamped to the last page, December of YEAR_TO.
		if (index > this.getViewPagerCount() - 1) index = this.getViewPagerCount() - 1;
		mViewPager.setCurrentItem(index);
	}

	protected ICalendar.OnCalendarClickListener mCalendarClickListener = new ICalendar.OnCalendarClickListener() {
		@Override
		public void onCalendarClick(int row, int col, Date date) {
			// Moving today first means the caller's listener runs after the grid already shows the
			// clicked day as selected.
			if (mSetTodayOnClicked) {
				MCalendar.this.setToday(date);
			}
			if (MCalendar.this.onCalendarClickListener != null) {
				MCalendar.this.onCalendarClickListener.onCalendarClick(row, col, date);
			}
		}
	};

	public void setOnCalendarClickListener(ICalendar.OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(ICalendar.OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	public int getBorderPadding() {
		return borderPadding;
	}

	/**
	 * Read only when an item first builds itself, so it has no effect on items that already exist.
	 */
	public void setBorderPadding(int borderPadding) {
		this.borderPadding = borderPadding;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		// The title settings are used only when an item builds its header, so set them before
		// initialize().
		this.titleColor = titleColor;
	}

	public int getTitleFontSize() {
		return titleFontSize;
	}

	public void setTitleFontSize(int titleFontSize) {
		this.titleFontSize = titleFontSize;
	}

	public String[] getTitleTexts() {
		return titleTexts;
	}

	public void setTitleTexts(String[] titleTexts) {
		this.titleTexts = titleTexts;
	}

	public boolean isSeparatorShow() {
		return separatorShow;
	}

	/**
	 * Also decides which child index the items use to find their grid, so it must not change after
	 * items are built.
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

	/**
	 * The content and day-style settings are read on every fill, but setting one does not redraw;
	 * the change shows on the next setDate or refreshDate.
	 */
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

	public int getWeekendTitleColor() {
		return weekendTitleColor;
	}

	public void setWeekendTitleColor(int weekendTitleColor) {
		this.weekendTitleColor = weekendTitleColor;
	}

	public int getWeekendColor() {
		return weekendColor;
	}

	public void setWeekendColor(int weekendColor) {
		this.weekendColor = weekendColor;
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

	public int getFlagDayBgResId() {
		return flagDayBgResId;
	}

	public void setFlagDayBgResId(int flagDayBgResId) {
		this.flagDayBgResId = flagDayBgResId;
	}

	public int getFlagDayFgColor() {
		return flagDayFgColor;
	}

	public void setFlagDayFgColor(int flagDayFgColor) {
		this.flagDayFgColor = flagDayFgColor;
	}

	public boolean getFlagDayFontBold() {
		return flagDayFontBold;
	}

	public void setFlagDayFontBold(boolean flagDayFontBold) {
		this.flagDayFontBold = flagDayFontBold;
	}

	public ArrayList<Date> getDayFlags() {
		return mDayFlags;
	}

	public void setDayFlags(ArrayList<Date> dayFlags) {
		// Keeps the caller's list itself, so later edits to it show on the next fill of each item.
		this.mDayFlags = dayFlags;
		if (mViews != null) {
			for (int i = 0; i < mViews.length; i++) {
				if (mViews[i] != null) mViews[i].refreshDate();
			}
		}
	}

	public void setSetTodayOnClicked(boolean setTodayOnClicked) {
		// When true, clicking a day moves the select highlight to that day.
		mSetTodayOnClicked = setTodayOnClicked;
	}

	public int getCurrentYear() {
		// Example: position 14 gives 14 / 12 = 1, so 1971, and 14 % 12 = 2, so month 3.
		return mViewPager.getCurrentItem() / 12 + YEAR_FROM;
	}

	public int getCurrentMonth() {
		return mViewPager.getCurrentItem() % 12 + 1;
	}

	protected class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Same conversion as getCurrentYear and getCurrentMonth; the month passed on is
			// 1-based.
			int year = position / 12 + YEAR_FROM;
			int month = position % 12 + 1;
			if (onCalendarDateChangedListener != null) onCalendarDateChangedListener.onCalendarDateChanged(year, month);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Pages share the views in mViews; destroyItem does nothing, so views stay attached to the
	 * pager and are reused by position.
	 */
	protected class TabPagerAdapter extends PagerAdapter {

		public TabPagerAdapter() {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return MCalendar.this.getViewPagerCount();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Example with three views: positions 14 and 17 both use slot 2.
			MCalendarItem view = mViews[position % mViews.length];
			ViewPager viewpager = (ViewPager) container;
			if (view == null) {
				view = new MCalendarItem(getContext());
				view.setContainer(MCalendar.this);
				view.setOnCalendarClickListener(mCalendarClickListener);
				mViews[position % mViews.length] = view;
				// Only a newly created view is added; a reused one is already a child of the
				// pager.
				viewpager.addView(view, 0);
			}
			final int year = position / 12 + YEAR_FROM;
			final int month = position % 12 + 1;
			// Only the current page is filled at once. Other pages are filled after a 200 ms
			// delay, so a reused view shows its old month until then.
			if (position == viewpager.getCurrentItem()) {
				view.setDate(year, month);
			} else {
				final MCalendarItem v = view;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setDate(year, month);
					}
				}, 200);
			}
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}
}
