/*
 * Runs a LoadingActivity subclass under Robolectric that counts onApplyData calls, and checks the
 * visible text after each change between loading, error, content and blank. shown waits until the
 * loading view's fade animation has ended before reading every text under the window's decor view.
 */
package com.bralaren.framework.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.cyriren.Host;

/** The loading screen of an activity, with the app's loading, error and blank views. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	public static class Screen extends com.cyriren.activity.LoadingActivity {
		/**
		 * One load per onApplyData call; setup resumes the activity, which already makes it 1.
		 */
		int loads;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			TextView content = new TextView(this);
			content.setText("the content");
			setContentView(content);
		}

		@Override
		public void onApplyData() {
			super.onApplyData();
			loads++;
		}
	}

	/** What a person reads on the screen once the fades have run. */
	static String shown(Screen screen) throws Exception {
		// Reads the texts only when the loading view has no animation left running, so a
		// half-finished fade is not read.
		Host.waitFor(() -> screen.LoadingView.getAnimation() == null || screen.LoadingView.getAnimation().hasEnded());
		return Host.texts(screen.getWindow().getDecorView());
	}

	@Test
	public void loadsOnResumeThenShowsContentErrorOrBlank() throws Exception {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		assertEquals(1, screen.loads);
		assertEquals("正在加载…\n", shown(screen));

		screen.gotoError();
		assertTrue(shown(screen).startsWith("加载失败"));
		screen.ErrorView.performClick();
		assertEquals(2, screen.loads);
		assertEquals("正在加载…\n", shown(screen));

		screen.gotoSuccessful();
		assertEquals("the content\n", shown(screen));
		// A loaded screen is not loaded again when it comes back.
		controller.pause().resume();
		// Still 2: a screen in the successful state is not reloaded on resume.
		assertEquals(2, screen.loads);

		screen.onApplyData();
		screen.gotoBlank();
		assertEquals("暂无内容\n点击屏幕刷新\n", shown(screen));
		screen.BlankView.performClick();
		// The direct onApplyData call made 3 and the tap on the blank view made 4.
		assertEquals(4, screen.loads);
		assertEquals(LoadingActivity.LOADING, screen.getStatus());
	}

	@Test
	public void aSecondContentViewGetsItsOwnOverlays() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		TextView other = new TextView(screen);
		other.setText("other content");
		screen.setContentView(other);
		assertEquals("other content\n", Host.texts(screen.getWindow().getDecorView()));
		screen.onApplyData();
		assertEquals("正在加载…\n", shown(screen));
	}

	@Test
	public void aFailedLoadIsRetriedOnResume() throws Exception {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		screen.gotoError();
		// Unlike a successful screen, a screen left in the error state loads again on resume,
		// making 2.
		controller.pause().resume();
		assertEquals(2, screen.loads);
		assertEquals("正在加载…\n", shown(screen));
	}
}
