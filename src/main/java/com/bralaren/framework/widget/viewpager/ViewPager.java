package com.bralaren.framework.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Paging container. The pages come from a PagerAdapter.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Page scroll and selection callbacks; state 0 idle, 1 dragging, 2 settling.
	 */
	public interface OnPageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener {
	}
}
