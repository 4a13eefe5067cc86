/*
 * Shows one tab page at a time inside a container, building each page on its first selection and
 * keeping it for reuse. onFindView finds the container and tab bar, then selects the initial tab.
 * onTabChanged, which the tab bar also calls back, hands off to showView, which hides every cached
 * page except the chosen one.
 */
package com.bralaren.framework.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.activity.ITabContext;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.utils.OSUtils;
import com.bralaren.framework.widget.MTabBar;

/**
 * 
 * <p>
 * Title: BaseClickedTabFragment.java
 * </p>
 * 
 * 
 * <p>
 * Description: 页签切换Frame继承它
 * </p>
 * 
 */
public abstract class BaseClickedTabFragment extends BaseFragment implements ITabContext {
	protected int curTabIndex;

	protected MTabBar tabBar;
	protected ViewGroup tabContainer;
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
		tabContainer = (ViewGroup) view.findViewById(getTabContainerResID());
		tabBar = (MTabBar) view.findViewById(getTabBarResID());

		if (tabBar != null)
			tabBar.setListener(this);

		viewList = new View[getTabCount()];
		// Starting at -1 makes the first onTabChanged call see a different index, so the initial
		// page gets built and shown; with index 0, -1 != 0 passes.
		curTabIndex = -1;
		onTabChanged(getInitializeTabIndex());
	}

	@Override
	protected void onBindListener() {

	}

	@Override
	public void onTabChanged(int index) {
		// Only indices below the tab count are shown, but the tab bar is updated even when the
		// index is unchanged or out of range.
		if ((curTabIndex != index) && (index < getTabCount())) {
			showView(index, viewList[index] == null ? getTabView(index)
					: viewList[index]);
		}

		if (tabBar != null)
			tabBar.setTabIndex(index);
	}

	protected void showView(int index, View view) {
		for (int i = 0; i < viewList.length; i++) {
			if (viewList[i] == null)
				continue;
			if (i == index)
				if (OSUtils.hasHoneycomb())
					viewList[i].setTranslationX(0);
				else
					viewList[i].setVisibility(View.VISIBLE);
			else {
				// On Honeycomb and later, hidden pages stay visible but are moved off-screen by
				// the screen width; earlier versions set them GONE.
				if (OSUtils.hasHoneycomb())
					viewList[i].setTranslationX(WindowManager.get()
							.getScreenWidth());
				else
					viewList[i].setVisibility(View.GONE);
			}
		}

		// A page is added to the container only once; a new page keeps its default offset and
		// visibility, so it appears in place.
		if (viewList[index] == null) {
			tabContainer.addView(view);
			viewList[index] = view;
		}
		curTabIndex = index;
	}

	protected abstract int getTabContainerResID();

	protected abstract int getTabBarResID();

	protected abstract int getTabCount();

	protected abstract View getTabView(int index);

}
