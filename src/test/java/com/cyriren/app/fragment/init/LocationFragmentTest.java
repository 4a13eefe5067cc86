package com.cyriren.app.fragment.init;

import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {

	@Test
	public void withoutAFixTheErrorTellsWhyAndATapAfterAFixGoesHome() throws Exception {
		UserEntity.get().login(Host.register("me"));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View location = main.findViewById(R.id.uvlocation);
		Host.waitFor(() -> Host.texts(location).contains("定位失败,服务器没有对应的位置信息"));

		Host.giveLocation(31.2300, 121.4730);
		Thread.sleep(5000);	// the app asks for a new fix at most every 5 s of its clock, the JVM's
		((View) location.findViewById(R.id.errorview_desc).getParent()).performClick();
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		assertTrue(Host.texts(main.findViewById(R.id.home)).contains("发布"));
	}
}
