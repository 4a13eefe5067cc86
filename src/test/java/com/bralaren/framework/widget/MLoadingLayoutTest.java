/*
 * Drives a loading layout through its states: showing it starts a load that ends in the error
 * view, a tap on that view loads again and brings the content, and a direct third load ends blank.
 * Each load is counted and settled half a second later on the main looper, so each check first
 * idles it for two seconds.
 */
package com.bralaren.framework.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;

@RunWith(RobolectricTestRunner.class)
public class MLoadingLayoutTest {

	/** Its first load fails, the next brings content, any later one finds nothing. */
	static class Loading extends MLoadingLayout {
		/**
		 * Number of onApplyData calls so far; it picks the state the delayed callback moves to.
		 */
		int loads;

		Loading() {
			super(RuntimeEnvironment.getApplication());
		}

		TextView text(String text) {
			TextView view = new TextView(getContext());
			view.setText(text);
			return view;
		}

		@Override
		protected View getLayoutView() {
			return text("content");
		}

		@Override
		protected View getLoadingView() {
			return text("loading");
		}

		@Override
		protected View getErrorView() {
			return text("error");
		}

		@Override
		protected View getBlankView() {
			return text("blank");
		}

		@Override
		public void onApplyData() {
			super.onApplyData();
			loads++;
			// Runs only when the main looper is idled past 500 ms, which later() covers with room
			// to spare.
			postDelayed(() -> {
				if (loads == 1) {
					gotoError();
				} else if (loads == 2) {
					gotoSuccessful();
				} else {
					gotoBlank();
				}
			}, 500);
		}
	}

	static void later() {
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void loadsWhenFirstShownThenErrorTapRetriesToContent() {
		Loading layout = new Loading();
		// Constructing the layout alone starts no load.
		assertEquals(0, layout.loads);
		Screen.show(layout);
		assertEquals("loading\n", Host.texts(layout));
		later();
		assertEquals("error\n", Host.texts(layout));
		// Tapping the error view starts the second load, and the loading view returns before the
		// delay runs.
		Screen.tap(layout.ErrorView);
		assertEquals("loading\n", Host.texts(layout));
		later();
		assertEquals("content\n", Host.texts(layout));
		layout.onApplyData();
		later();
		assertEquals("blank\n", Host.texts(layout));
		assertEquals(3, layout.loads);
	}
}
