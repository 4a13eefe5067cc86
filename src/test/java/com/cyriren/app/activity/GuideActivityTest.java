/*
 * Builds the guide screen and checks that its pager holds one page with the app name and the start
 * text. It then swipes left past that page, and expects the main screen to start, the guide to
 * finish and the current version to be stored as 1.1.1.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.activity.TabActivityTest;
import com.bralaren.framework.widget.viewpager.ViewPager;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.Preference;

/** The guide's pages: pulling past the last one goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void draggingPastTheLastPageOpensTheMainScreen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// Runs the work posted to the main looper before the pager is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.container);
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("cyriren\n开始使用\n", Host.texts(pager));
		// With a single page, this swipe is already past the last page.
		TabActivityTest.swipeLeft(guide, pager);
		Host.starting(guide, MainActivity.class);
		assertTrue(guide.isFinishing());
		assertEquals("1.1.1", Preference.getCurrentVersion());
	}
}
