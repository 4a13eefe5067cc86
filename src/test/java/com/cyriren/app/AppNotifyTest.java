package com.cyriren.app;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class AppNotifyTest {

	@Test
	public void anotherUsersAgreeMakesAZhiyinWhosePostShowsOnTheMenuAtTheNextPoll() throws Exception {
		Host.backend();
		String me = uid(Host.request("reg", "imei=me"));
		String other = uid(Host.request("reg", "imei=other"));
		String post = Host.request("post/publish", "uid=" + me + "&content=mine&lat=31.2304&lng=121.4737&city=")
				.replaceAll(".*\"post_id\":\"([^\"]+)\".*", "$1");
		UserEntity.get().login(me);
		Host.giveLocation(31.2300, 121.4730);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		final TextView badge = (TextView) main.findViewById(R.id.tvzhiyin_n);
		assertEquals(View.GONE, badge.getVisibility());

		Host.request("post/agree/set", "uid=" + other + "&post_id=" + post + "&post_uid=" + me);
		Host.request("post/publish", "uid=" + other + "&content=theirs&lat=31.2304&lng=121.4737&city=");
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}

	private static String uid(String reg) {
		return reg.replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1");
	}
}
