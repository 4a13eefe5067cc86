/*
 * Shows tab pages in a swipeable pager, building each page lazily and caching it in viewList.
 * onFindView must create the view list before the adapter reads it, and must set up the pager
 * before the tab bar is linked to it. Selection flows both ways: a swipe fires onPageSelected,
 * which calls onTabChanged, and onTabChanged moves the pager and updates the tab bar. curTabIndex
 * skips repeat moves to the same page.
 */
package com.bralaren.framework.fragment;

import android.view.View;

import com.bralaren.framework.activity.ITabContext;
import com.bralaren.framework.widget.MTabBar;
import com.bralaren.framework.widget.viewpager.PagerAdapter;
import com.bralaren.framework.widget.viewpager.ViewPager;

/**
 * 
 * <p>
 * Title: BaseSwitchTabFragment.java
 * </p>
 * 
 * 
 * <p>
 * Description: 页签滑动切换Frame继承它
 * </p>
 * 
 */
public abstract class BaseSwitchTabFragment extends BaseFragment implements ITabContext {
	protected int curTabIndex;

	protected MTabBar tabBar;
	protected ViewPager tabContainer;
	protected View[] viewList;

	protected int getInitializeTabIndex() {
		return 0;
	}

	protected int getCurrentTabIndex() {
		return curTabIndex;
	}

	protected View getCurrentView() {
		return viewList[curTabIndex];
	}

	@Override
	protected void onFindView(View view) {
		tabContainer = (ViewPager) view.findViewById(getTabContainerResID());
		tabBar = (MTabBar) view.findViewById(getTabBarResID());

		initializeViewList();
		initializeViewPager();
		initializeTabBar();
	}

	protected void initializeViewList() {
		viewList = new View[getTabCount()];
	}

	protected void initializeViewPager() {
		tabContainer.setAdapter(new TabPagerAdapter());
		tabContainer.setOnPageChangeListener(new TabPageChangeListener());

		// -1 makes the first onTabChanged call move the pager to the initial index.
		curTabIndex = -1;
		onTabChanged(getInitializeTabIndex());
	}

	protected void initializeTabBar() {
		if (tabBar != null) {
			tabBar.setListener(this);
			tabBar.setViewPager(tabContainer);
		}
	}

	@Override
	public void onTabChanged(int index) {
		// After a swipe the pager is already at this index, so setCurrentItem asks for the page it
		// already shows; the tab bar updates either way.
		if (curTabIndex != index) {
			tabContainer.setCurrentItem(index);
			curTabIndex = index;
		}

		if (tabBar != null)
			tabBar.setTabIndex(index);
	}

	protected abstract int getTabContainerResID();

	protected abstract int getTabBarResID();

	protected abstract int getTabCount();

	protected abstract View getTabView(int index);

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			onTabChanged(position);
		}
	};

	private class TabPagerAdapter extends PagerAdapter {

		public TabPagerAdapter() {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, because instantiateItem returns the view.
			return view == object;
		}

		@Override
		public int getCount() {
			return getTabCount();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = viewList[position];
			ViewPager viewpager = (ViewPager) container;

			if (view == null) {
				view = getTabView(position);
				viewList[position] = view;

				// A page is added to the pager once, when first built; later calls return the
				// cached view.
				viewpager.addView(view, 0);
			}
			return view;
		}

		/**
		 * Nothing is removed here, so pages stay attached and cached after the pager scrolls away
		 * from them.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}
}
