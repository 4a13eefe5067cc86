/*
 * Builds each of the four tab host kinds, clicked views, pager views, clicked fragments and pager
 * fragments, on a shared layout of a three-tab MTabBar over a container, and checks that tab
 * clicks and swipes select the right tab, page and fragment. tabLayout, page and swipeLeft are
 * shared helpers, and swipeLeft sends the touches through the activity so they take the normal
 * dispatch path. The tests idle the main looper so that posted work, such as fragment
 * transactions, has run before they assert.
 */
package com.bralaren.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.fragment.Fragment;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.widget.MTabBar;
import com.bralaren.framework.widget.viewpager.ViewPager;

/** The four tab hosts: a tab click and, where there is a pager, a swipe. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

	/**
	 * Framework ids, so each host finds the bar and container through the ids its getters return.
	 */
	static final int TABS = android.R.id.tabs;
	static final int CONTENT = android.R.id.tabcontent;

	/** A tab bar of three tabs above the container, as a host's layout would have them. */
	public static View tabLayout(Context context, View container) {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		MTabBar bar = new MTabBar(context);
		bar.setId(TABS);
		for (int i = 0; i < 3; i++) {
			TextView tab = new TextView(context);
			tab.setText("tab" + i);
			// Zero width and weight 1 give the three tabs equal widths, each 60 px high.
			bar.addView(tab, new LinearLayout.LayoutParams(0, 60, 1));
		}
		root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, 60);
		container.setId(CONTENT);
		// Zero height with weight 1 gives the container all the height below the bar.
		root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	public static TextView page(Context context, int index) {
		TextView view = new TextView(context);
		view.setText("page" + index);
		return view;
	}

	/** A finger drawn across the view from right to left, through the activity's window. */
	public static void swipeLeft(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The swipe runs along the view's vertical middle.
		float y = at[1] + view.getHeight() / 2f;
		// From 90% to 10% of the width, e.g. a 480 px wide view at x 0 is swiped from 432 to 48.
		float from = at[0] + view.getWidth() * 0.9f;
		float to = at[0] + view.getWidth() * 0.1f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten evenly spaced moves 10 ms apart; at i = 5 the finger is halfway, at 240 for the
			// example above.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		}
		// The up comes 10 ms after the last move, at the end point.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
		// No frame is drawn here, so the pager's settling scroll is stepped as drawing would.
		for (int i = 0; i < 20; i++) {
			// Twenty 50 ms steps give the pager one second to settle on the next page.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			view.computeScroll();
		}
	}

	static MTabBar bar(Activity activity) {
		return (MTabBar) activity.findViewById(TABS);
	}

	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return page(getActivity(), getId());
		}
	}

	public static class ClickedTabs extends BaseClickedTabActivity {
		/**
		 * Counts getTabView calls, to show that tab views are made on first use and then reused.
		 */
		int made;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(tabLayout(this, new FrameLayout(this)));
		}

		protected int getTabCount() { return 3; }
		protected int getTabContainerResID() { return CONTENT; }
		protected int getTabBarResID() { return TABS; }
		protected View getTabView(int index) { made++; return page(this, index); }
	}

	@Test
	public void clickedTabShowsItsViewAndKeepsTheOthers() {
		ClickedTabs activity = Robolectric.buildActivity(ClickedTabs.class).setup().get();
		View first = activity.getCurrentView();
		bar(activity).getChildAt(2).performClick();
		View third = activity.getCurrentView();
		assertEquals("page2", ((TextView) third).getText());
		assertEquals(0, third.getTranslationX(), 0);
		// The view left behind stays in the container and is moved off screen by one screen width.
		assertEquals(WindowManager.get().getScreenWidth(), first.getTranslationX(), 0);
		assertTrue(bar(activity).getChildAt(2).isSelected());
		assertFalse(bar(activity).getChildAt(0).isSelected());
		// Back to the first tab: its view is reused, not made again.
		bar(activity).getChildAt(0).performClick();
		assertSame(first, activity.getCurrentView());
		assertEquals(0, first.getTranslationX(), 0);
		// Only the first and third tabs were ever shown, so only two views were made.
		assertEquals(2, activity.made);
		assertEquals(2, ((ViewGroup) activity.findViewById(CONTENT)).getChildCount());
	}

	public static class SwitchTabs extends BaseSwitchTabActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(tabLayout(this, new ViewPager(this)));
		}

		protected int getTabCount() { return 3; }
		protected int getTabContainerResID() { return CONTENT; }
		protected int getTabBarResID() { return TABS; }
		protected View getTabView(int index) { return page(this, index); }
	}

	@Test
	public void switchTabFollowsClicksAndSwipes() {
		SwitchTabs activity = Robolectric.buildActivity(SwitchTabs.class).setup().get();
		// Lets the pager finish its posted setup before the tab click.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(CONTENT);
		bar(activity).getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(bar(activity).getChildAt(1).isSelected());
		swipeLeft(activity, pager);
		// The swipe moves the pager from page 1 to page 2, and the tab bar and current view
		// follow.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, activity.getCurrentTabIndex());
		assertTrue(bar(activity).getChildAt(2).isSelected());
		assertFalse(bar(activity).getChildAt(1).isSelected());
		assertEquals("page2", ((TextView) activity.getCurrentView()).getText());
	}

	public static class ClickedFragmentTabs extends BaseClickedTabFragmentActivity {
		final Fragment[] fragments = { new PageFragment(), new PageFragment(), new PageFragment() };

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(tabLayout(this, new FrameLayout(this)));
		}

		protected Fragment[] getFragmentList() { return fragments; }
		protected int getTabContainerResID() { return CONTENT; }
		protected int getTabBarResID() { return TABS; }
	}

	@Test
	public void clickedFragmentTabShowsOneFragment() {
		ClickedFragmentTabs activity = Robolectric.buildActivity(ClickedFragmentTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment[] f = activity.fragments;
		// The first tab's fragment is shown and resumed at start.
		assertTrue(f[0].isResumed());
		bar(activity).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(f[1], activity.getCurrentFragment());
		assertTrue(f[1].isResumed() && !f[1].isHidden());
		assertTrue(f[0].isHidden());
		// A fragment is only added when its tab is first chosen; the others are hidden, not
		// removed.
		assertFalse(f[2].isAdded());
		bar(activity).getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(f[0].isHidden());
		assertTrue(f[1].isHidden());
		// Going back to the first tab reuses it, so the manager still holds two fragments.
		assertEquals(2, activity.getFragmentManager().getFragments().size());
	}

	@Test
	public void clickedFragmentTabAfterRecreationIsTheRestoredFragment() {
		// recreate builds a new activity with new PageFragment instances, while the fragment
		// manager brings back the old ones.
		ClickedFragmentTabs activity = Robolectric.buildActivity(ClickedFragmentTabs.class).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment current = activity.getCurrentFragment();
		assertTrue(current.isResumed() && !current.isHidden());
		// The current fragment is the restored one found by tag, not a new instance from the
		// array.
		assertSame(activity.getFragmentManager().findFragmentByTag("ClickedTabFragmentActivity_0"), current);
	}

	public static class SwitchFragmentTabs extends BaseSwitchTabFragmentActivity {
		final Fragment[] fragments = { new PageFragment(), new PageFragment(), new PageFragment() };

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(tabLayout(this, new ViewPager(this)));
		}

		protected Fragment[] getFragmentList() { return fragments; }
		protected int getTabContainerResID() { return CONTENT; }
		protected int getTabBarResID() { return TABS; }
	}

	@Test
	public void switchFragmentTabFollowsClicksAndSwipes() {
		SwitchFragmentTabs activity = Robolectric.buildActivity(SwitchFragmentTabs.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(CONTENT);
		assertTrue(activity.fragments[0].isResumed());
		// The pager marks only its current page's fragment as visible to the user.
		assertTrue(activity.fragments[0].getUserVisibleHint());
		bar(activity).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertSame(activity.fragments[1], activity.getCurrentFragment());
		swipeLeft(activity, pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(bar(activity).getChildAt(2).isSelected());
		assertSame(activity.fragments[2], activity.getCurrentFragment());
		assertTrue(activity.fragments[2].isResumed());
		assertTrue(activity.fragments[2].getUserVisibleHint());
		// The page swiped away loses its visible hint.
		assertFalse(activity.fragments[1].getUserVisibleHint());
	}
}
