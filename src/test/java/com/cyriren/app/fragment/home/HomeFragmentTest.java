/*
 * Checks the home feed. One test covers pull-down refresh and paging by scrolling; the other
 * covers each post's countdown and its removal when its life ends, on Robolectric's main looper
 * clock. drag builds a slow vertical gesture from raw motion events sent to the activity.
 */
package com.cyriren.app.fragment.home;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Test
	public void pullingDownShowsANewPostAndScrollingToTheEndLoadsTheNextPage() throws Exception {
		String other = Host.register("other");
		// 21 posts are one more than the backend's page of 20, so with the newest first, "post 1."
		// is the one left for a second page. The trailing dot stops "post 1." from matching "post
		// 10." to "post 19." or "post 21.".
		for (int i = 1; i <= 21; i++) {
			Host.publish(other, "post " + i + ".");
		}
		MainActivity main = Host.home(Host.register("me"));
		final View home = main.findViewById(R.id.home);
		Host.waitFor(() -> Host.texts(home).contains("post 21."));

		Host.publish(other, "fresh post");
		// A drag from y 200 down to 460 is the pull-down that should bring in the new post.
		drag(main, 200, 460);
		Host.waitFor(() -> Host.texts(home).contains("fresh post"));

		// Each drag goes up from y 400 to 60, scrolling towards the end of the list. At most 30
		// drags are made, and the loop stops as soon as the oldest post shows.
		for (int i = 0; i < 30 && !Host.texts(home).contains("post 1."); i++) {
			drag(main, 400, 60);
			Host.waitFor(() -> true);
		}
		assertTrue(Host.texts(home).contains("post 1."));
	}

	/** The app and the backend stand-in on the device's fake clock, so 180 s can pass at once. */
	@Test
	@Config(instrumentedPackages = { "com.cyriren.", "backend." })
	public void eachPostCountsDownItsLifeAndIsRemovedWhenItEnds() throws Exception {
		String other = Host.register("other");
		Host.publish(other, "older post");
		// Sixty seconds pass between the two posts, so their remaining times should differ by 60.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Host.publish(other, "newer post");
		MainActivity main = Host.home(Host.register("me"));
		final View home = main.findViewById(R.id.home);
		Host.waitFor(() -> Host.texts(home).contains("newer post"));
		// Finds the newer post's countdown, then, across any lines, the older one's. Each
		// countdown sits two lines above its post text.
		Matcher left = Pattern.compile("还剩(\\d+)秒\n.*\nnewer post\n(?s:.*)还剩(\\d+)秒\n.*\nolder post").matcher(Host.texts(home));
		assertTrue(left.find());
		// Newer minus older must be 60 within 1 s, for example 180 and 120.
		assertTrue(Math.abs(Integer.parseInt(left.group(1)) - Integer.parseInt(left.group(2)) - 60) <= 1);

		// Another 125 s makes the older post 185 s old, past the 180 s life, while the newer one
		// is 125 s old and stays.
		ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
		Host.waitFor(() -> !Host.texts(home).contains("older post"));
		assertTrue(Host.texts(home).matches("(?s).*还剩\\d+秒\n.*\nnewer post\n.*"));
	}

	/** A finger drawn slowly down the middle of the screen from one height to another. */
	private static void drag(MainActivity main, int fromY, int toY) {
		main.getWindow().getDecorView().getViewRootImpl().touchModeChanged(true);	// as a finger on the screen does
		ShadowLooper.idleMainLooper();
		long down = SystemClock.uptimeMillis();
		// The gesture is a down at x 160, then ten moves 300 ms apart, each a tenth of the way
		// further, then an up at 3300 ms. For 200 to 460 the moves land at 226, 252 and so on up
		// to 460, with integer division.
		main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 160, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 300, MotionEvent.ACTION_MOVE, 160, fromY + (toY - fromY) * i / 10, 0));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(down, down + 3300, MotionEvent.ACTION_UP, 160, toY, 0));
	}
}
