/*
 * Drives the location step of the main screen. First no location is supplied, so the error view
 * shows its failure text. Then a location is supplied, and a tap on the error view retries and
 * ends on the home fragment.
 */
package com.cyriren.app.fragment.init;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

	/** The app on the device's fake clock, which starts at 0: the 5 s it waits between two location requests pass at once. */
	@Test
	@Config(instrumentedPackages = { "com.cyriren.", "backend." })
	public void withoutAFixTheErrorTellsWhyAndATapAfterAFixGoesHome() throws Exception {
		UserEntity.get().login(Host.register("me"));

		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View location = main.findViewById(R.id.uvlocation);
		Host.waitFor(() -> Host.texts(location).contains("定位失败,服务器没有对应的位置信息"));

		Host.giveLocation(31.2300, 121.4730);
		// Another 5 s passes so that the next location request is not held back. The tap below
		// then goes to the parent of the error description, the view that takes the click.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		((View) location.findViewById(R.id.errorview_desc).getParent()).performClick();
		// Arrival home is detected by a fragment tagged "home" in the support fragment manager.
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		assertTrue(Host.texts(main.findViewById(R.id.home)).contains("发布"));
	}
}
