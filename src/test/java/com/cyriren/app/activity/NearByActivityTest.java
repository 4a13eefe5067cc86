package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.view.MapView;

@RunWith(RobolectricTestRunner.class)
public class NearByActivityTest {

	// a tap in the middle of the view
	static void tap(View view, long at) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(at, at + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The app on the device's fake clock, which starts at 0: the 5 s it waits between two location requests pass at once. */
	@Test
	@Config(instrumentedPackages = { "com.cyriren.", "backend." })
	public void listsPostsAroundTheFixUnderAMapCentredOnIt() throws Exception {
		String other = Host.register("other");
		Host.request("post/publish", "uid=" + other + "&content=in+beijing&lat=39.9&lng=116.4&city=");
		for (int i = 1; i <= 12; i++) {
			Host.publish(other, "near me " + i);
		}
		UserEntity.get().login(Host.register("me"));

		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		ActivityController<NearByActivity> controller = Robolectric.buildActivity(NearByActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class)).setup();
		final NearByActivity nearby = controller.get();
		final View list = nearby.findViewById(R.id.lstpost);
		// no fix yet: the error view, whose tap retries once the phone knows where it is
		Host.waitFor(() -> Host.texts(list).contains("加载失败"));
		Host.giveLocation(31.2300, 121.4730);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		View error = (View) list.findViewById(R.id.errorview_desc).getParent();
		while (!error.hasOnClickListeners()) {
			error = (View) error.getParent();
		}
		error.performClick();
		assertTrue(Host.texts(list).contains("正在加载…") && !Host.texts(list).contains("加载失败"));
		Host.waitFor(() -> Host.texts(list).contains("near me 12"));
		assertFalse(Host.texts(list).contains("in beijing"));

		GeoPoint centre = ((MapView) nearby.findViewById(R.id.uvmap)).getMapCenter();
		assertEquals(31.2300, centre.getLatitudeE6() / 1E6, 1E-5);
		assertEquals(121.4730, centre.getLongitudeE6() / 1E6, 1E-5);
		assertEquals("31.230000,121.473000", ((TextView) nearby.findViewById(R.id.tvaddr)).getText().toString());

		// a double tap on the title bar brings the list back to its top
		final ListView rows = Host.find(list, ListView.class);
		rows.setSelection(10);
		Host.waitFor(() -> rows.getFirstVisiblePosition() > 0);
		long now = SystemClock.uptimeMillis();
		View titleBar = nearby.findViewById(R.id.titlebar);
		tap(titleBar, now);
		tap(titleBar, now + 100);
		Host.waitFor(() -> rows.getFirstVisiblePosition() == 0);
		assertFalse(nearby.isFinishing());

		// the screen is left while its posts still count down: the list's expiry check goes with it
		int shown = rows.getAdapter().getCount();
		controller.pause().stop().destroy();
		ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS);
		assertEquals(shown, rows.getAdapter().getCount());
	}
}
