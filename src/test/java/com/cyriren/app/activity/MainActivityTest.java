package com.cyriren.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;
import com.cyriren.R;

/** The main screen's sliding menu: off until the home timeline shows, then opened and closed. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A finger drawn from the left edge across two thirds of the screen. */
	static void dragFromLeftEdge(MainActivity main) throws Exception {
		View decor = main.getWindow().getDecorView();
		float y = decor.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= 10; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5 + i * decor.getWidth() / 15f, y, 0));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 5 + decor.getWidth() / 1.5f, y, 0));
	}

	/** Whether the menu's items can be seen once the slide has run. */
	static boolean menuShown(MainActivity main) {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return Host.texts(main.getWindow().getDecorView()).contains("附近");
	}

	/** The app on the device's fake clock, which starts at 0: the 5 s it waits between two location requests pass at once. */
	@Test
	@Config(instrumentedPackages = { "com.cyriren.", "backend." })
	public void theHomeTitleIconBackAndDragsOpenAndCloseTheMenu() throws Exception {
		Host.backend();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Until the phone is located, the menu cannot be dragged open.
		Host.waitFor(() -> main.findViewById(R.id.errorview_desc) != null && main.findViewById(R.id.errorview_desc).isShown());
		dragFromLeftEdge(main);
		assertFalse(menuShown(main));
		Host.giveLocation(31.2300, 121.4730);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		((View) main.findViewById(R.id.errorview_desc).getParent()).performClick();
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		View home = main.findViewById(R.id.home);
		home.findViewById(R.id.imgleft).performClick();
		assertTrue(menuShown(main));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(menuShown(main));
		assertFalse(main.isFinishing());

		dragFromLeftEdge(main);
		assertTrue(menuShown(main));
		home.findViewById(R.id.imgleft).performClick();
		assertFalse(menuShown(main));
	}
}
