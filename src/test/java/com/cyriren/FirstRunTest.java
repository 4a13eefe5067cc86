/*
 * Drives a first launch from the splash screen through the guide, registration and location to the
 * home timeline, against the backend that Host starts. Another phone registers and publishes a
 * post close to the GPS fix the device is given, so the timeline has something to show. Each
 * activity is built from the start request of the one before it, and each screen, including each
 * fragment as it resumes, is printed.
 */
package com.cyriren;

import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.cyriren.app.activity.GuideActivity;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.activity.SplashActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	@Test
	public void firstRunGoesThroughGuideRegistrationAndLocationToTheTimeline() throws Exception {
		Host.backend();
		// The uid is cut out of the JSON answer by a regular expression that keeps the quoted
		// value after "uid":.
		String uid = Host.request("reg", "imei=other&imsi=other").replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1");
		Host.request("post/publish", "uid=" + uid + "&content=hello+nearby&lat=31.2304&lng=121.4737&city=");
		// The device's GPS fix lies within about a hundred metres of the post's coordinates.
		Host.giveLocation(31.2300, 121.4730);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Host.next fails unless the splash asked for the guide.
		GuideActivity guide = Host.next(splash, GuideActivity.class);
		Host.show("guide", guide.getWindow().getDecorView());
		guide.findViewById(R.id.btngo).performClick();
		// Only created, not started, so the fragment callback below is in place before any
		// fragment resumes.
		ActivityController<MainActivity> controller = Host.starting(guide, MainActivity.class).create();
		final MainActivity main = controller.get();
		final View home = main.findViewById(R.id.home);
		main.getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentResumed(FragmentManager fm, Fragment f) {
				// Prints each fragment's screen under its tag as it resumes.
				Host.show(f.getTag(), f.getView());
			}
		}, false);
		controller.start().resume().visible();
		// Host.waitFor turns the looper in 100 ms steps while the backend answers, until the
		// fragment tagged "regist" is gone.
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("regist") == null);
		assertTrue(UserEntity.get().isLogin());
		// The other phone's post must reach the timeline.
		Host.waitFor(() -> Host.texts(home).contains("hello nearby"));
		Host.show("home timeline", home);
		assertTrue(Host.texts(home).contains("还剩"));
	}
}
