/*
 * Tests the two tab fragment kinds inside a minimal host activity. host hands a fragment to the
 * activity through a static field, builds the activity and runs the main looper so the fragment's
 * view exists. The clicked-tab fragment builds each page on its first click and moves pages by
 * translation. The switch-tab fragment uses a ViewPager and keeps the tab bar and current index in
 * step with both clicks and swipes. Both build their layouts with TabActivityTest helpers.
 */
package com.bralaren.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.activity.TabActivityTest;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.widget.MTabBar;
import com.bralaren.framework.widget.viewpager.ViewPager;

/** The two tab fragments in a host activity: a tab click and, with the pager, a swipe. */
@RunWith(RobolectricTestRunner.class)
public class TabFragmentTest {

	public static class HostActivity extends BaseFragmentActivity {
		/**
		 * Robolectric builds the activity itself, so host sets this static field just before each
		 * build; every call overwrites it.
		 */
		static Fragment sFragment;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			FrameLayout root = new FrameLayout(this);
			// The fragment transaction below adds into this id, so it must be set before the
			// commit.
			root.setId(android.R.id.primary);
			setContentView(root);
			getSupportFragmentManager().beginTransaction().add(android.R.id.primary, sFragment, "tabs").commit();
		}
	}

	static HostActivity host(Fragment fragment) {
		HostActivity.sFragment = fragment;
		HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
		// Runs the queued commit so the fragment's view exists when host returns.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	public static class ClickedTabs extends BaseClickedTabFragment {
		int made;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Builds the layout in code and then runs the find and bind steps directly.
			View view = TabActivityTest.tabLayout(getActivity(), new FrameLayout(getActivity()));
			onFindView(view);
			onBindListener();
			return view;
		}

		protected int getContentResId() { return 0; }
		protected int getTabContainerResID() { return android.R.id.tabcontent; }
		protected int getTabBarResID() { return android.R.id.tabs; }
		protected int getTabCount() { return 3; }
		/**
		 * Counts pages built so far, each as TabActivityTest.page(index).
		 */
		protected View getTabView(int index) { made++; return TabActivityTest.page(getActivity(), index); }
	}

	@Test
	public void clickedTabFragmentShowsTheClickedView() {
		ClickedTabs fragment = new ClickedTabs();
		host(fragment);
		MTabBar bar = (MTabBar) fragment.getView().findViewById(android.R.id.tabs);
		View first = fragment.getCurrentView();
		bar.getChildAt(1).performClick();
		assertEquals("page1", ((TextView) fragment.getCurrentView()).getText());
		// The selected page sits at x = 0, and the previous page has been moved one screen width
		// to the right.
		assertEquals(0, fragment.getCurrentView().getTranslationX(), 0);
		assertEquals(WindowManager.get().getScreenWidth(), first.getTranslationX(), 0);
		assertTrue(bar.getChildAt(1).isSelected());
		bar.getChildAt(0).performClick();
		// Returning to tab 0 shows the same view instance, so built pages are kept.
		assertSame(first, fragment.getCurrentView());
		assertFalse(bar.getChildAt(1).isSelected());
		// Only pages 0 and 1 were built; page 2 was never shown.
		assertEquals(2, fragment.made);
	}

	public static class SwitchTabs extends BaseSwitchTabFragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The same layout as ClickedTabs, but with a ViewPager as the container.
			View view = TabActivityTest.tabLayout(getActivity(), new ViewPager(getActivity()));
			onFindView(view);
			onBindListener();
			return view;
		}

		protected int getContentResId() { return 0; }
		protected int getTabContainerResID() { return android.R.id.tabcontent; }
		protected int getTabBarResID() { return android.R.id.tabs; }
		protected int getTabCount() { return 3; }
		protected View getTabView(int index) { return TabActivityTest.page(getActivity(), index); }
	}

	@Test
	public void switchTabFragmentFollowsClicksAndSwipes() {
		SwitchTabs fragment = new SwitchTabs();
		HostActivity activity = host(fragment);
		MTabBar bar = (MTabBar) fragment.getView().findViewById(android.R.id.tabs);
		ViewPager pager = (ViewPager) fragment.getView().findViewById(android.R.id.tabcontent);
		bar.getChildAt(1).performClick();
		// A tab click moved the pager to item 1.
		assertEquals(1, pager.getCurrentItem());
		TabActivityTest.swipeLeft(activity, pager);
		assertEquals(2, pager.getCurrentItem());
		// A swipe from item 1 to item 2 also updated the fragment's tab index and the selected
		// state in the bar.
		assertEquals(2, fragment.getCurrentTabIndex());
		assertTrue(bar.getChildAt(2).isSelected());
		assertFalse(bar.getChildAt(1).isSelected());
		assertEquals("page2", ((TextView) fragment.getCurrentView()).getText());
	}
}
